package com.zenrivio.csp.common.api;

import android.content.Context;
import android.os.Looper;

import com.zenrivio.csp.common.api.exception.CspGeneralException;
import com.zenrivio.csp.common.constants.CoreContextParams;
import com.zenrivio.csp.common.constants.CspErrorType;
import com.zenrivio.csp.common.interfaces.IApi;
import com.zenrivio.csp.common.interfaces.IDeviceIdChangeListener;
import com.zenrivio.csp.common.interfaces.IErrorInfo;
import com.zenrivio.csp.common.interfaces.IServiceConnectionListener;
import com.zenrivio.csp.core.internal.constants.Constants;
import com.zenrivio.csp.internal.base.CSPConnectionHandler;
import com.zenrivio.csp.internal.base.errorexception.CspErrorInfo;
import com.zenrivio.csp.libs.logger.LogUtils;
import com.zenrivio.csp.libs.logger.Tracer;
import com.zenrivio.csp.internal.base.utils.EnvUtils;
import com.zenrivio.csp.internal.base.utils.InstruUtils;

import app.crypto.CryptoStore;

import java.util.HashMap;

/**
 *
 *   This class represents the connection to CSP service which is used as a fascade to communicate with CSP
 *   API modules. <br>Client code needs to have the instance of this class to gain the access of CSP core apis.
 *   It can be obtained by calling {@link CspApiClient.Builder#build()} method.
 */
public class CspApiClient {

    /**
     * Constant for tag
     */
    private static final String TAG = CspApiClient.class.getSimpleName();

    /**
     * Registered CSP API implemented modules
     */
    private HashMap<String, IApi> apis = new HashMap<>();

    /**
     * Application context
     */
    private final Context mContext;

    /**
     * Caller's service connection handler
     */
    private IServiceConnectionListener mServiceConnectionListener;

    /**
     * Caller's device id change listener
     */
    private IDeviceIdChangeListener mDeviceIdChangeListener;

    /**
     * Caller's context parameter collection status
     */
    private HashMap<CoreContextParams,Boolean> contextParamsCollectionStatus;

    /**
     * Creates instance of CSP client with provided builder instance
     *
     * @param builder Instance of {@link CspApiClient.Builder}
     */
    private CspApiClient(CspApiClient.Builder builder) {
        // Keeps only the application context, so the client does not hold on to an Activity or
        // Service passed to the builder. build() has already rejected a null context.
        mContext = builder.mContext.getApplicationContext();
        mServiceConnectionListener = builder.mServiceConnectionListener;
        mDeviceIdChangeListener = builder.mDeviceIdChangeListener;
        // The builder's map is copied, so a later addAPI on the same builder does not change
        // this client's map.
        apis = new HashMap<>(builder.apis);
        // Also copied, so a later addContextParamsCollectionStatus call does not change this
        // client.
        contextParamsCollectionStatus = new HashMap<>(builder.contextParamsCollectionStatus);
    }

    /**
     * This should be called when current client is being used by the calling application.
     * Connects asynchronously.
     */
    public void connect() {
        Tracer.i(TAG, "connect() called");
        // Returns at once. The outcome is reported through the connection handler, which tracks
        // this client instance.
        CSPConnectionHandler.getInstance(mContext).connectAsync(mContext,this);
    }

    /**
     * Connects in a blocking way and returns the ConnectionResult instance.
     * Must not be called on the application main thread.
     * @param timeout amount of time in milliseconds, it will wait for the connection to happen
     * @throws CspGeneralException if called on the main thread
     * @return ConnectionResult
     * @see ConnectionResult
     */
    public ConnectionResult blockingConnect(long timeout) throws CspGeneralException {
        Tracer.i(TAG, "blockingConnect() called");

        // The caller is on the main thread only when its thread id equals the main looper's thread
        // id.
        final long mainTid = Looper.getMainLooper().getThread().getId();
        final long myTid = Thread.currentThread().getId();
        Tracer.d(TAG, "mainTid = "+ mainTid + " myTid = " + myTid);
        // Waiting for the service on the main thread would stall the UI for up to the timeout, so
        // the call is refused before any connection attempt.
        if ( myTid == mainTid) {
            throw new CspGeneralException("Connection Exception","ICSPClientService getSDK can't be called in application main thread!");
        }

        // The timeout is passed through unchanged, in milliseconds.
        return CSPConnectionHandler.getInstance(mContext).connect(mContext,this,timeout);
    }

    /**
     *
     * This should be called when the caller's {@link Context} instance wants to disconnect.<br>
     * Disconnects asynchronously.
     */
    public void disconnect() {
        Tracer.i(TAG, "disconnect() called");
        CSPConnectionHandler.getInstance(mContext).disconnectAsync(mContext,this);
    }

    /**
     * Returns addressed {@link IApi} where key is {@link IApi#getApiName()}
     * @return HashMap of modules registered with CSP API with key as the API module name (returned from
     * {@link IApi#getApiName()})
     */
    public HashMap<String, IApi> getAPIs() {
        // Returns the live map, not a copy. Changes to it affect isApiAdded and
        // validateCspApiClient.
        return apis;
    }

    /**
     * @return application context
     */
    public Context getApplicationContext() {
        return mContext;
    }

    /**
     * Returns the Context Parameters for which Information need to be collected
     * @return HashMap {@link CoreContextParams} with their status
     */
    public HashMap<CoreContextParams,Boolean> getContextParamsCollectionStatus() {
        return contextParamsCollectionStatus;
    }

    /**
     * Returns the device id change listener instance which is supplied by caller
     * during initialization of {@link com.zenrivio.csp.common.api.CspApiClient}
     * @return current listener
     */
    public IDeviceIdChangeListener getDeviceIdChangeListener() {
        return mDeviceIdChangeListener;
    }

    /**
     * Returns the connection listener instance which is supplied by caller
     * during initialization of {@link com.zenrivio.csp.common.api.CspApiClient}
     * @return current listener
     */
    public IServiceConnectionListener getServiceConnectionListener() {
        return mServiceConnectionListener;
    }

    /**
     * This method can be used to find whether given {@link IApi} is addressed or not
     * @param api - instance of implementation which inherits IApi
     * @return true if API is added, false otherwise, false means this connection can't be used to address
     * given API
     */
    public boolean isApiAdded(IApi api) {
        // A null map counts as no module added. A null api throws NullPointerException from
        // getApiName().
        return apis != null ? apis.containsKey(api.getApiName()) : false;
    }

    /**
     * This method gives the status of whether SDK is connected with CSP service or not
     *
     * @return true if SDK is connected with service
     */
    public boolean isConnected() {
        // Connection state is kept by the shared handler and keyed by this client, not stored in
        // the client.
        return CSPConnectionHandler.getInstance(mContext).isClientConnected(this);
    }

    /**
     * This method will validate whether API can be addressed by this client and if service is available
     * @param api API to be addressed
     * @return NULL if API can be addressed
     */
    public IErrorInfo validateCspApiClient(IApi api) {
        // Null means the client may be used. Connection is checked first, so a disconnected client
        // reports "Service not connected" even when the module is also missing. Both failures use
        // INVALID_INPUT, so only the description tells them apart.
        CspErrorInfo errorInfo = null;
        if (!isConnected()) {
            errorInfo = new CspErrorInfo();
            errorInfo.setErrorType(CspErrorType.INVALID_INPUT);
            errorInfo.setErrorDescription("\u200bService not connected");
        } else if(!isApiAdded(api)) {
            errorInfo = new CspErrorInfo();
            errorInfo.setErrorType(CspErrorType.INVALID_INPUT);
            errorInfo.setErrorDescription("\u200bAPI module was not added");
        }
        return errorInfo;

    }

    /**
     * @return this SDK version
     */
    public static String getVersion() {
        if (Constants.SDK_VERSION_NAME.compareTo("[MAJORVERSION].[MINORVERSION].[BUILDNUMBER].0") == 0)
            Constants.SDK_VERSION_NAME = "2.7.0.0";
        return Constants.SDK_VERSION_NAME;
    }

    /**
     * Builder class to build on instance of{@link CspApiClient}<br>
     *
     * After setting all the attribute of the builder than {@link CspApiClient} instance can be obtained
     * by calling {@link #build()}
     */
    public static class Builder {
        /**
         * Map of Added APIs. Key is module name mapped with module instance
         */
        private HashMap<String, IApi> apis = new HashMap<>();

        /**
         * Map of Added dynamic context parameters. Key is {@link CoreContextParams} mapped with its interested status
         */
        private HashMap<CoreContextParams,Boolean> contextParamsCollectionStatus = new HashMap<>();

        /**
         * Caller's provided context
         */
        private final Context mContext;

        /**
         * Caller's provided service connection listener instance
         */
        private IServiceConnectionListener mServiceConnectionListener;

        /**
         * Caller's provided device id change listener instance
         */
        private IDeviceIdChangeListener mDeviceIdChangeListener;

        /**
         * Creates a builder for {@link CspApiClient}
         *
         * @param context Caller's context
         */
        public Builder(Context context) {
            mContext = context;
        }

        /**
         * Adds the provided instance of implemented API module. A module with the same name replaces the earlier one.
         *
         * @param api Instance of the API module
         * @return Builder instance with module added.
         */
        public Builder addAPI(IApi api) {
            // Keyed by getApiName(). A null api throws NullPointerException here, and a null name
            // is stored under the null key, which build() rejects.
            apis.put(api.getApiName(),api);
            return this;
        }

        /**
         * Add particular dynamic context param which are available at run time
         * @param param Dynamic context parameters
         * @param isInterested Caller's intention to collect particular parameter
         * @return Current builder instance
         */
        public Builder addContextParamsCollectionStatus(CoreContextParams param, boolean isInterested) {
            // Setting the same parameter again overwrites the earlier status.
            contextParamsCollectionStatus.put(param,isInterested);
            return this;
        }

        /**
         *  The implementation of this interface needs to be provided or else device id change listener callback will not be triggered.
         *
         * @param listener The listener instance to look out for device id change.
         * @return Current builder instance
         */
        public Builder addDeviceIdChangeListener(IDeviceIdChangeListener listener) {
            mDeviceIdChangeListener = listener;
            return this;
        }

        /**
         * Add service connection listener
         * @param listener - Listener for the service connection
         * @return Current builder instance
         */
        public Builder addServiceConnectionListener(IServiceConnectionListener listener) {
            mServiceConnectionListener = listener;
            return this;
        }

        /**
         * Construction of client is done with the last config provided using the builder instance.<br>
         * Every added API module must be non-null and match the SDK version.
         * @return CspApiClient instance build
         * @throws CspGeneralException if the context is null or a module version does not match
         */
        public CspApiClient build() throws CspGeneralException {
            // Checked before initUtils(), because every utility initialised there uses the
            // context.
            if (mContext == null) {
                throw new CspGeneralException("Set Context object is null",
                        "Set Context object is null");
            }
            // Runs before the module checks, so the utilities stay initialised even when build()
            // then throws.
            initUtils();

            // An empty map passes and builds a client with no modules.
            for (String apiName : apis.keySet()) {
                // A null name or module throws NullPointerException rather than
                // CspGeneralException.
                if (apiName == null || apis.get(apiName) == null) {
                    Tracer.e(TAG,"Added API was null");
                    throw new NullPointerException("Added API is null");
                }
                if (apis.get(apiName).getVersion().compareTo(CspApiClient.getVersion()) != 0) {
                    Tracer.e(TAG,"API Version mismatch");
                    // The exception text carries the failing module's class name, not its API
                    // name.
                    throw new CspGeneralException("Version mismatch for module", apis.get(apiName).getClass().getSimpleName());
                }
            }
            // The new client takes copies of this builder's maps.
            return new CspApiClient(this);
        }

        /**
         * Called on every build(). LogUtils is set up first because the crypto store setup reads
         * the log setting from it.
         */
        public void initUtils(){
            // initialize the log utility first
            LogUtils.init(mContext);

            // Initialize crypto store
            CryptoStore.Companion.initialize(mContext, LogUtils.isLogEnabled(mContext), true);

            // initialize the env utility
            EnvUtils.init(mContext);

            // initialize the instru utility
            InstruUtils.init(mContext);
        }
    }
}
