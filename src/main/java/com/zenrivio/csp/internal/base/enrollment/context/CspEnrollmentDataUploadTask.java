/*
 * Runs the upload of context enrollment data as a scheduled task. The scheduler calls execute,
 * which clears any manual frequency and forces a sync with the stored trigger flag, falling back
 * to the heartbeat flag, then maps the outcome to a task status. getFrequency picks the next
 * interval: a manually set task frequency if it is zero or more, otherwise the
 * contextUploadInterval from policy. It falls back to 259200 when no policy or no positive
 * interval is found.
 */
package com.zenrivio.csp.internal.base.enrollment.context;

import android.content.Context;

import com.zenrivio.csp.internal.base.CspTokenKeyStore;
import com.zenrivio.csp.libs.logger.Tracer;
import com.zenrivio.csp.internal.base.policy.CspPolicyClientV2;
import com.zenrivio.csp.internal.base.policy.CspPolicyInfo;
import com.zenrivio.csp.internal.base.scheduler.CspScheduledTask;
import com.zenrivio.csp.internal.base.scheduler.ETaskStatus;
import com.zenrivio.csp.internal.base.scheduler.ETaskType;
import com.zenrivio.csp.internal.constants.ContextEnrollmentTriggerFlag;
import com.zenrivio.csp.internal.constants.PolicyLookup;

public class CspEnrollmentDataUploadTask extends CspScheduledTask
{
	//contextUploadInterval policy field 
	private static final long THREE_DAYS = 86400 * 3;
	private static final String TAG = CspEnrollmentDataUploadTask.class.getSimpleName(); 
	private Context mContext;
	/**
	 * Last task frequency recorded by getFrequency; it is -1 after execute, and only a positive
	 * value takes part in the minimum taken there.
	 */
	private long prevFrequency;
	private String mContextTriggerFlag;
	
	public CspEnrollmentDataUploadTask(Context context)
	{  
	   	mContext = context;
	}

	@Override
	public ETaskType getTaskType()
	{
		return ETaskType.ENROLLMENT_DATA_UPLOAD_TASK;
	}

	@Override
	public ETaskStatus execute()
	{
		Tracer.i(TAG,"CspEnrollmentDataUploadTask::Execute()");
		
		//Clear any frequency information that is set
		setTaskFrequency(-1);
		// Resetting both to -1 makes the next getFrequency call skip the manual branch and read
		// the interval from policy.
		setPrevTaskFrequency(-1);
		String trFlag = getTriggerFlag();
		
		//Default to heartbeat flag if not found
		if(null == trFlag || trFlag.isEmpty())
			trFlag = ContextEnrollmentTriggerFlag.HEARTBEAT.getValue();
		
		Tracer.i(TAG,"CspEnrollmentDataUploadTask - Execute() : context flag :" + trFlag);
		CspContextEnrollModel enrModel = new CspContextEnrollModel(mContext);
		try
		{
			enrModel.forceSync(trFlag);			
			// The flag is cleared only after a successful sync; on failure it stays set, so a
			// retry reuses it.
			setTriggerFlag("");
			return ETaskStatus.TaskSucceeded;
		}
		catch (Exception e)
		{	
			Tracer.e(TAG, "Exception in execute() : " + e.getMessage());
			setErrorInfo(enrModel.getCspErrorInfo());
			// Network failures are recognised only by the text of the exception message; any other
			// exception, or a null message, gives TaskFailed.
			if(e.getMessage() != null && e.getMessage().contains("Network Error"))
				return ETaskStatus.NetworkError;
			else
				return ETaskStatus.TaskFailed;	
		}
	}
	

	public long getPrevTaskFrequency()
	{
		return prevFrequency;
	}
	
	public void setPrevTaskFrequency(long p)
	{
		prevFrequency = p;
	}
	
	//Return custom task frequency if any, or else return the contextUploadInterval policy
	@Override
	public long getFrequency()
	{
		Tracer.i(TAG,"CspEnrollmentDataUploadTask::GetFrequency()");
		long freq;
		
		freq = getTaskFrequency();
		//Task Frequency has got higher priority! if its value is < 0 then use the policy based frequency
		if(freq >= 0)
		{
		    // Lowers the stored task frequency to the smaller of itself and a positive previous
		    // value, then records it as previous, yet returns freq as read before this step.
		    // Example: previous 600 and task frequency 900 sets both to 600 but returns 900.
		    if(getPrevTaskFrequency() > 0)
		    	setTaskFrequency(getPrevTaskFrequency() < getTaskFrequency() ? getPrevTaskFrequency() : getTaskFrequency());
			setPrevTaskFrequency(getTaskFrequency());
			Tracer.i(TAG,"Returning manually set frequency as : " + freq);
			return freq;
		}
				
		// appId stays null when no token store is found, and the policy lookup is then made with
		// null.
		CspTokenKeyStore tokenStore = CspTokenKeyStore.getTokenKeyStore(mContext,"00000000-0000-0000-0000-000000000000");
        String appId = null;
        if(tokenStore != null)
        	appId = tokenStore.getAppId();
        
        CspPolicyClientV2 policyAgent = getCspPolicyClientV2();
		policyAgent.setParent(this);
		CspPolicyInfo policyInfo = policyAgent.getSerializedPolicy(appId, PolicyLookup.cacheThenDefault);
			
		if(policyInfo == null)
		{
			Tracer.i(TAG,"Failed to get policy for appid: "+ appId);
			return THREE_DAYS; //default frequency
		}
		
		freq = policyInfo.getPolicy().getGeneralSettings().getContextUploadInterval();
		if(freq <= 0)
		{
			Tracer.i(TAG, "contextUploadInterval : " + freq + ", returning default frequency : " + THREE_DAYS);
			freq = THREE_DAYS;
		}
		else
			Tracer.i(TAG, "returning frequency : "+ freq);
			
		return freq;

	}
	
	public CspPolicyClientV2 getCspPolicyClientV2()
	{
		return new CspPolicyClientV2(mContext,true);		
	}


	public void setTriggerFlag(String f)
	{
		// Locks on the class object, so get and set calls on every instance of this task share one
		// lock.
		synchronized (CspEnrollmentDataUploadTask.class)
		{
			mContextTriggerFlag = f;
		}
	}
	
	public String getTriggerFlag()
	{
		synchronized (CspEnrollmentDataUploadTask.class)
		{
			return mContextTriggerFlag;
		}
	}
	
	@Override
	public String getName()
	{
	   return "EnrollmentDataUploadTask";
	}
}
