package com.zenrivio.csp.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.zenrivio.csp.internal.base.CspCoreService;
import com.zenrivio.csp.internal.base.CspInitializer;
import com.zenrivio.csp.libs.logger.Tracer;
import com.zenrivio.csp.internal.base.scheduler.CspTaskScheduler;

/**
 * Runs CSP initialization and the next scheduled task each time it is started. Intents are handled
 * one at a time on the IntentService worker thread, and their contents are not read.
 */
public class CSPClientService extends IntentService
{
	private final String TAG = CSPClientService.class.getSimpleName();

	/**
	 * Constructor
	 */
	public CSPClientService()
	{
		super(CSPClientService.class.getSimpleName());
	}

	/**
	 * The IntentService calls this method from the default worker thread with
	 * the intent that started the service. After CSPCore initializes, this
	 * method lets the CSP modules init their tasks and then runs
	 * executeNextTask().
	 */
	@Override
	public void onHandleIntent(Intent intent)
	{
		Context context = this.getApplicationContext();
		try
		{

			if (CspInitializer.getInstance(context).initialize())
			{
				Tracer.i(TAG,
						"CspInitialization successful. Proceeding with Send module receivers to init tasks if any");

				// Send the CSP modules to init any tasks they have to
				CspCoreService.getInstance(getApplicationContext())
						.initModuleTask();
				Tracer.i(TAG, "initModuleTask done. Going to executeNextTask");
				// Determine if tasks should be run and then do it
				CspTaskScheduler
						.getInstance(getApplicationContext())
						.executeNextTask(getApplicationContext());
				Tracer.i(
						TAG,
						"ExecuteNextTask over. Leaving wake lock and ClientService(IntentService) will shut down.");
			} else
			{
				Tracer.i(TAG,
						"CspInitialization not successful. Skipping executingNextAvailable task");
			}

		} catch (Exception e)
		{
			// Every exception ends here and is only logged, so a failed run neither crashes the
			// service nor retries.
			Tracer.e(TAG, "Exception in onHandleIntent :" + e.getMessage());
		}
		// After getting to the end, the IntentService will terminate.
	}
}
