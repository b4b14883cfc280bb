/*
 * Gates incoming telemetry using a policy read from the cached CSP policy, then sends each item to
 * full reporting or to aggregation. The inner PolicyEngine holds three pieces of policy state: the
 * function-call aggregation switch, a component-to-flag map and an event-type-to-threshold map.
 * refresh() replaces all three together. load() must succeed before onHandleFunctionCall and
 * onHandleRawEvent do anything; it refreshes the policy once and registers this object with the
 * dispatcher, and each later callback to onNewEvent reloads the policy. Raw events flagged for
 * aggregation go through the aggregation model, which returns a running count; comparing that
 * count with the type's threshold decides whether a full report is still sent.
 */
package com.zenrivio.csp.internal.base.telemetry;

import android.content.Context;

import com.zenrivio.csp.internal.base.CspComponent;
import com.zenrivio.csp.internal.base.eventdispatcher.CspEventContext;
import com.zenrivio.csp.internal.base.eventdispatcher.CspEventIdentity;
import com.zenrivio.csp.internal.base.eventdispatcher.CspEventPacket;
import com.zenrivio.csp.internal.base.eventdispatcher.CspInternalEventRegistration;
import com.zenrivio.csp.internal.base.eventdispatcher.IEventDispatcher;
import com.zenrivio.csp.internal.base.eventdispatcher.IEventsListener;
import com.zenrivio.csp.libs.logger.Tracer;
import com.zenrivio.csp.internal.base.policy.CspPolicyClientV2;
import com.zenrivio.csp.internal.base.policy.CspPolicyInfo;
import com.zenrivio.csp.internal.base.policy.PolicyUtils;
import com.zenrivio.csp.internal.constants.BooleanMethodReturnType;
import com.zenrivio.csp.internal.constants.PolicyLookup;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class CspEventHandler implements  IEventsListener {
	private static final String TAG = CspEventHandler.class.getSimpleName();
    Context mContext;
    private PolicyEngine policyEngine;
    private CspAggregationModel aggregationModel;
    /**
     * Set only by a successful dispatcher registration in load() and cleared by unload(); both
     * handle methods drop every event while it is false.
     */
    boolean isLoaded;
    IEventDispatcher eventDispatcher;
    /**
     * Random key generated on each registering load(); unload() passes it to the dispatcher and
     * skips all of its work when it is null or empty.
     */
    private String policyToken;

    /**
     * The engine's maps start null and its switch starts false, so no flag or threshold is found
     * until load() or onNewEvent triggers refresh().
     */
    public CspEventHandler(Context context, CspAggregationModel model) {
        mContext = context;
        aggregationModel = model;
        policyEngine = new PolicyEngine(context);
    }

    // reports the raw event in full to the analytics model
    public void doFullReport(CspTelemetryOrigin origin, CspTelemetryRawEvent event)
    {
        Tracer.i(TAG,"Doing full report for" +event.getName());
        // A new report object is built for each event; ConvertToCSPReport validates, converts and
        // posts it, returning false for an invalid origin or event or when no analytics model
        // exists.
        CspTelemetryReport rep = new CspTelemetryReport(mContext);
        rep.ConvertToCSPReport(origin, event);
    }

    /**
     * Builds a fresh policy client on every call, and refresh() calls this each time the policy is
     * reloaded.
     */
    public CspPolicyClientV2 getCspPolicyClientV2() {
        return new CspPolicyClientV2(mContext,false);
    }

    /**
     * refresh() swaps in new map and switch objects instead of mutating the existing ones, which
     * is why each getter copies the field into a local before the null check and both lookups, so
     * all three act on the same map.
     */
    public class PolicyEngine
    {
        ConcurrentHashMap<String, Integer> mComponentToFlag;
        ConcurrentHashMap<String, Integer> mEventTypeToThresold;
        AtomicBoolean mIsFCAggregationEnabled = new AtomicBoolean(false);

        public PolicyEngine(Context c)
        {
        }

        /**
         * Tries the exact component first, then the "default" entry. Returns null when there is no
         * map or neither key is present, and onHandleRawEvent then drops the event. Example: with
         * map {default=1, net=0}, "net" gives 0 and "ui" gives 1.
         */
        public  Integer getComponentFlag(String component)
        {
            ConcurrentHashMap<String, Integer> componentToFlag = mComponentToFlag;
            if (componentToFlag != null) {
                if (componentToFlag.containsKey(component)) {
                    return componentToFlag.get(component);
                } else if (componentToFlag.containsKey("default")) {
                    // fall back to the default component flag
                    return componentToFlag.get("default");
                }
            }

            return null;
        }

        /**
         * Same lookup order as getComponentFlag but keyed by event type; a null result means an
         * aggregated event never gets a full report.
         */
        public  Integer getThreshold(String event)
        {
            ConcurrentHashMap<String, Integer> eventTypeToThreshold = mEventTypeToThresold;
            if (eventTypeToThreshold != null) {
                if (eventTypeToThreshold.containsKey(event)) {
                    return eventTypeToThreshold.get(event);
                } else if (eventTypeToThreshold.containsKey("default")) {
                    return eventTypeToThreshold.get("default");
                }
            }


            return null;
        }

        /**
         * The component argument is not consulted; the single global switch from the last
         * refresh() decides for every component.
         */
        public boolean isFCAggregationEnabled(String component)
        {
            return mIsFCAggregationEnabled.get();
       }

        public void setmIsFCAggregationEnabled(boolean isFCAggregationEnabled) {
            mIsFCAggregationEnabled.set(isFCAggregationEnabled);
        }
        /**
         * Reads the policy for the fixed app id from cache only. If the policy, its body or its
         * general settings are absent, all three fields are reset, so function calls and raw
         * events are dropped until a later refresh finds a policy.
         */
        public void refresh()
        {
            Tracer.i(TAG, "reloading the policy");
            CspPolicyClientV2 clientpol = getCspPolicyClientV2();
            CspComponent comp = new CspComponent("telemetry", "telpolicyengine = ");
            clientpol.setParent(comp);
             CspPolicyInfo policy =  clientpol.getSerializedPolicy("00000000-0000-0000-0000-000000000000",PolicyLookup.cache);
            if (policy != null && policy.getPolicy()!=null && policy.getPolicy().getGeneralSettings()!=null) {
                Tracer.i(TAG, "Got cached policy for csp appid.");
                // A new AtomicBoolean replaces the old one rather than calling set(), so any value
                // given to setmIsFCAggregationEnabled before this refresh is overwritten.
                mIsFCAggregationEnabled = new AtomicBoolean(policy.getPolicy().getGeneralSettings().isFunctionCallAggregation());

                mComponentToFlag = PolicyUtils.parsePolicyElementForAppAndFillMap(policy.getPolicy().getGeneralSettings().getComponentsToFlag());
                mEventTypeToThresold= PolicyUtils.parsePolicyElementForAppAndFillMap(policy.getPolicy().getGeneralSettings().getEventTypestothreshold());
                Tracer.i(TAG, "isFCAggregationEnabled:" + mIsFCAggregationEnabled.get() + ", componenttoflag:" + policy.getPolicy().getGeneralSettings().getComponentsToFlag()+", eventthreshold:"+policy.getPolicy().getGeneralSettings().getEventTypestothreshold());
            } else {
                Tracer.e(TAG, "No cached policy found for CSP Appid.So telemetry sdk will be in OFF conditon");
                mIsFCAggregationEnabled = new AtomicBoolean(false);
                mComponentToFlag = null;
                mEventTypeToThresold =null;
            }
        }
    }

    /**
     * Requires a successful load(). A null origin or call, or the aggregation switch being off,
     * drops the call before it reaches the aggregation model.
     */
    public void onHandleFunctionCall(CspTelemetryOrigin origin, CspTelemetryFunctionCall fc)
    {
        if (!isLoaded || origin == null || fc == null)
            return;
        // decide if we need to aggregate
        //get the global flag for fc aggregation
       if (!policyEngine.isFCAggregationEnabled(origin.getComponent())) {
            Tracer.i(TAG, "FCAggregation is disabled.So dropping fc event.");
            return;
        }

        if (aggregationModel != null) {
            aggregationModel.postFunctionCall(origin, fc);
        }
    }


    /**
     * Requires a successful load(). The component's flag picks the path: null or 0 drops the
     * event, 1 sends a full report and 2 aggregates. Any other value matches no case, so nothing
     * happens.
     */
    public void onHandleRawEvent(CspTelemetryOrigin origin, CspTelemetryRawEvent event)
    {
        if (!isLoaded || origin == null || event == null)
            return;

        Integer flag = policyEngine.getComponentFlag(origin.getComponent());
        if (flag != null ) {
            switch (flag) {
                case 0:
                    Tracer.i(TAG, "Events disabled for component:" +origin.getComponent());
                    break;
                case 1:
                    Tracer.i(TAG, "Full reporting for component:" +origin.getComponent());
                    doFullReport(origin, event);
                    break;
                case 2:  // Aggregate
	               if (aggregationModel == null) {
                           Tracer.e(TAG, "Aggregation model is empty.So dropping");
                           break;
                       }
                   Tracer.i(TAG,"doing aggregation for component:" +origin.getComponent());
                    //call aggregation for this event and then decide if we have to generate full report for this event bucket
                    BooleanMethodReturnType<Long> res = aggregationModel.postRawEvent(origin, event);
                    // Example with a threshold of 3 for the event's type: counts 1 to 3 each also
                    // get a full report, while count 4 and above are only aggregated. A false
                    // result, or no threshold for the type or for "default", means no full report.
                    if (res.isResult()) {
                        //do full reporting
                        Long count = res.getValue();
                        Integer threshold = policyEngine.getThreshold(event.getType());
                        if (threshold != null && count <= threshold) {
                            doFullReport(origin, event);
                        } else {
                            Tracer.i(TAG, "Threshold crossed" + count +".So no full reporting for event" + event.getName());
                        }

                    }
                    break;
            }
        }
    }

    /**
     * Every event delivered to this listener reloads the policy; load() registers it for policy
     * refresh. The packet and context are not read, and true is always returned.
     */
    @Override
    public boolean onNewEvent (CspEventPacket data, CspEventContext context)
    {
        if (policyEngine != null)
            policyEngine.refresh();


        return true;
    }

    public void setPolicyEngine(PolicyEngine engine)
    {
        policyEngine=engine;
    }

    /**
     * Does nothing unless load() produced a token; with a token, the dispatcher reference and
     * isLoaded are cleared even when the dispatcher is already null.
     */
    public void unload()
    {
        Tracer.i(TAG,"unloading eventhandler");
        if(policyToken!= null && !policyToken.isEmpty())
        {
            if (eventDispatcher != null) {
                eventDispatcher.internalUnregister(policyToken);
            }
            eventDispatcher = null;
            isLoaded = false;
        }
    }
    /**
     * Returns at once if already loaded. The policy is refreshed before registration, so it is
     * current even when registration fails. isLoaded becomes true only if internalRegister accepts
     * the registration under the new token, and a null dispatcher leaves it false.
     */
    public boolean load(IEventDispatcher dispatch)
    {
        if (isLoaded)
            return true;

        eventDispatcher= dispatch;

        policyEngine.refresh();
        if (eventDispatcher != null) {
            Tracer.i(TAG,"trying to register with eventdispatcher for policy refresh");
            CspInternalEventRegistration registration = new CspInternalEventRegistration();
            registration.setListener(this);
            CspEventContext ctx = new CspEventContext();
            // The registration data and identity built here (category core, id policyrefresh, the
            // fixed app ids) describe the registration under which the dispatcher calls
            // onNewEvent.
            ctx.setRegistrationData("telemetry.csppolicy");
            registration.setContext(ctx);
            CspEventIdentity identity = new CspEventIdentity();
            identity.setPpAppId("00000000-0000-0000-0000-000000000000");
            identity.setEventAppid("00000000-0000-0000-0000-000000000000");
            identity.setId("policyrefresh");
            identity.setCategory("core");
            registration.setIdentity(identity);

            policyToken = UUID.randomUUID().toString();
            isLoaded = eventDispatcher.internalRegister(registration,policyToken);

        } else
        {
            Tracer.e(TAG, "Dispatch object is empty");
        }
        if (!isLoaded) {
            Tracer.e(TAG, "load failure" );
        }
        return isLoaded;
    }

}
