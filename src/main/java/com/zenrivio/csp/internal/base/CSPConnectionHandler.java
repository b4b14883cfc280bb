/*
 * Keeps one process-wide handler that connects API clients to the core once its initializer has
 * finished, and tracks which clients are connected. connect holds a fair lock; if initialization
 * has not finished, it queues an init task on a single-thread executor and waits on the class
 * monitor up to the timeout, and the task notifies that monitor when done. A successful connect
 * records the client, writes its context-param statuses to the CDC property store, initializes
 * each of its APIs, starts the core service and reports through the client's listener. disconnect
 * removes the client under the same lock, the async variants run either call on BackgroundWorker,
 * and device id changes are sent to every connected client's listener.
 */
package com.zenrivio.csp.internal.base;

import android.content.Context;

import com.zenrivio.csp.common.api.ConnectionResult;
import com.zenrivio.csp.common.api.CspApiClient;
import com.zenrivio.csp.common.constants.CoreContextParams;
import com.zenrivio.csp.common.interfaces.IApi;
import com.zenrivio.csp.common.interfaces.IServiceConnectionListener;
import com.zenrivio.csp.internal.base.concurrency.BackgroundWorker;
import com.zenrivio.csp.internal.base.enrollment.context.CdcPropertyStore;
import com.zenrivio.csp.libs.logger.Tracer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

public class CSPConnectionHandler {

	/**
	 * Keyed by client with its toString as value; iterating a synchronized map needs its monitor,
	 * which updateDeviceIdChangeToClients takes.
	 */
	private Map<CspApiClient, String> mConnectedClients = Collections.synchronizedMap(new HashMap<CspApiClient, String>());
	/**
	 * Volatile so the double-checked locking in getInstance publishes a fully built instance.
	 */
	private static volatile CSPConnectionHandler instance;

	/**
	 * Changed only through setIsServiceInitialized; connect does not read it.
	 */
	private AtomicBoolean isServiceInitialized = new AtomicBoolean(false);
	private Context mContext;
	/**
	 * Static, but assigned in the constructor, which getInstance runs once.
	 */
	private static CspInitializer mCspInitializer;
	private static ExecutorService executorTaskInitializer;

	/**
	 * Fair, so connect and disconnect run one at a time in arrival order; a connect waiting for
	 * initialization also holds up disconnects for up to its timeout.
	 */
	private ReentrantLock lock = new ReentrantLock(true);

	private CSPConnectionHandler(final Context context) {
		// Keeps the application context rather than the context passed in.
		mContext = context.getApplicationContext();
		mCspInitializer = CspInitializer.getInstance(mContext);
		executorTaskInitializer = Executors.newFixedThreadPool(1);
	}

	/**
	 * The context matters only on the first call; later calls return the existing instance and
	 * ignore it.
	 */
	public static CSPConnectionHandler getInstance(final Context context) {
		Tracer.i(TAG, "CSPConnectionHandler get instance");
		if (instance == null) {
			synchronized (CSPConnectionHandler.class) {
				if (instance == null) {
					Tracer.i(TAG, "CSPConnectionHandler get instance new instance");
					instance = new CSPConnectionHandler(context);
				}
			}
		}

		Tracer.i(TAG, "CSPConnectionHandler returning instance");
		return instance;
	}

	private static final String TAG = "CSPConnectionHandler";

	public ConnectionResult connect(final Context context, final CspApiClient client, final long timeout) {

		lock.lock();

		// Stays 4 when context or client is null or initialization has not finished after the
		// wait.
		ConnectionResult connectionStatus = new ConnectionResult(4);

		try {
			Tracer.d(TAG, "inside connect sync");
			if (context != null && client != null) {

				if (!mCspInitializer.getInitializedStatus()) {

					// Each connect made before initialization finishes queues another init task;
					// the single executor thread runs them in order.
					executorTaskInitializer.execute(taskCspInit);

					synchronized (CSPConnectionHandler.class) {
						try {
							Tracer.i(TAG, "Inside connect synchonized block");
							// Checked under the monitor: an initialization that already finished has
							// already notified.
							if (!mCspInitializer.getInitializedStatus()) {
								// The timeout is in milliseconds (connectAsync passes 6000, six
								// seconds); a timeout of 0 waits until notified. Because the lock
								// admits one connect at a time, at most one connect waits here.
								CSPConnectionHandler.class.wait(timeout);
							}
							Tracer.i(TAG, "After connect wait over");
						} catch (InterruptedException e) {
							Tracer.e(TAG, "Interrupted Exception in Connect :" + e.getMessage());
						}

					}

				}

				// Read again after the wait, which may have ended by timeout with initialization
				// still unfinished.
				boolean status = mCspInitializer.getInitializedStatus();

				Tracer.i(TAG, "Connected status = " + status);
				if (status) {
					connectionStatus = new ConnectionResult(0);
					Tracer.i(TAG, "Connected client map size = " + mConnectedClients.size());
					// Connecting the same client again replaces its entry, so the map size does
					// not change.
					mConnectedClients.put(client, client.toString());
					Tracer.i(TAG, "Adding new client to connected map = " + mConnectedClients.size());

					// setting ContextParams collection status to CDCPropertyStore
					if (client.getContextParamsCollectionStatus() != null
							&& !client.getContextParamsCollectionStatus().isEmpty()) {
						CdcPropertyStore cdcStore = new CdcPropertyStore(context);

						for (CoreContextParams contextParam : client.getContextParamsCollectionStatus().keySet()) {
							// Values are stored as strings; a null status becomes "null".
							cdcStore.set(contextParam.getValue(),
									String.valueOf(client.getContextParamsCollectionStatus().get(contextParam)));
						}
					}
					Tracer.i(TAG, "CDC propertystore set complete");
					// Initialize each API registered with the client
					HashMap<String, IApi> apis = client.getAPIs();
					Tracer.i(TAG, "Apis size=" + apis.size());
					for (Map.Entry<String, IApi> entry : apis.entrySet()) {
						String apiName = entry.getKey();
						Tracer.i(TAG, "Initializing api :" + apiName);
						IApi api = entry.getValue();
						// APIs are initialized with the caller's context, not the stored
						// application context.
						api.init(context);
						Tracer.i(TAG, "Initialization of api :" + apiName + " completed");
					}

					Tracer.i(TAG, "APIs initialization complete");
					CspCoreService cspCoreService = CspCoreService.getInstance(context);
					// Runs on every successful connect, not only the first.
					cspCoreService.start();
					Tracer.i(TAG, "CspCoreService started");
				}

				// The listener runs on the calling thread while the lock is held.
				IServiceConnectionListener serviceConnectionListener = client.getServiceConnectionListener();
				Tracer.i(TAG, "Getting service connection listener = " + serviceConnectionListener);
				if (serviceConnectionListener != null) {
					if (status) {
						serviceConnectionListener.onSuccess(connectionStatus);
					} else {
						serviceConnectionListener.onFailure(connectionStatus);
					}
				}

			}
		} finally {
			lock.unlock();
		}

		return connectionStatus;
	}

	/**
	 * Uses a six-second wait; the ConnectionResult is discarded, so the outcome arrives only
	 * through the client's listener.
	 */
	public void connectAsync(final Context context, final CspApiClient client) {
		Runnable connectAsync = new Runnable() {

			@Override
			public void run() {

				connect(context, client, 6000L);

			}
		};

		BackgroundWorker.submit(connectAsync);

	}

	/**
	 * Reports 7 when the client was connected and is removed, 2 when it was not connected; with a
	 * null context or client, no listener is called.
	 */
	public void disconnect(final Context context, final CspApiClient client) {
		try {
			lock.lock();

			if (context != null && client != null) {

				IServiceConnectionListener serviceConnectionListener = client.getServiceConnectionListener();
				if (mConnectedClients.containsKey(client)) {
					mConnectedClients.remove(client);

					if (serviceConnectionListener != null) {
						serviceConnectionListener
								.onSuccess(new ConnectionResult(7));
					}
				} else if (serviceConnectionListener != null) {
					serviceConnectionListener.onFailure(new ConnectionResult(2));
				}
			}
		} finally {
			lock.unlock();
		}
	}

	public void disconnectAsync(final Context context, final CspApiClient client) {
		Runnable disconnectAsync = new Runnable() {

			@Override
			public void run() {

				disconnect(context, client);

			}
		};

		BackgroundWorker.submit(disconnectAsync);

	}

	/**
	 * Notifies while holding the monitor, so the check in connect, also made under the monitor,
	 * cannot miss it: if initialize finishes first, connect sees the status and skips the wait.
	 */
	Runnable taskCspInit = new Runnable() {

		@Override
		public void run() {
			Tracer.i(TAG, "Inside connect runnable task");
			mCspInitializer.initialize();

			synchronized (CSPConnectionHandler.class) {
				Tracer.i(TAG, "Connect runnable task synchronized block");
				CSPConnectionHandler.class.notify();
			}

		}
	};

	public boolean isClientConnected(final CspApiClient client) {
		return mConnectedClients.containsKey(client);
	}

	public boolean isServiceInitialized() {
		return isServiceInitialized.get();
	}

	public void setIsServiceInitialized(final boolean serviceInitialized) {
		this.isServiceInitialized.set(serviceInitialized);
	}

	/**
	 * Copies the keys under the map's monitor and calls listeners outside it, so a listener may
	 * connect or disconnect without breaking the iteration.
	 */
	public void updateDeviceIdChangeToClients(final String deviceId) {
		List<CspApiClient> clients;
		synchronized (mConnectedClients) {
			clients = new ArrayList<>(mConnectedClients.keySet());
		}
		if (clients.size() > 0) {
			for (CspApiClient cspApiClient : clients) {
				if (cspApiClient != null && cspApiClient.getDeviceIdChangeListener() != null) {
					cspApiClient.getDeviceIdChangeListener().onDeviceIdChange(deviceId);
				}
			}
		}
	}

}
