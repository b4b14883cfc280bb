/*
 * Sends a user feedback request to a URL stored in preferences and picks a QA or a regular
 * endpoint method by a stored flavor flag. The work starts from post, not execute. post hands the
 * request to the superclass, keeps the callback and runs a thread. That thread serializes the
 * FeedbackRequest, builds a Retrofit client for the stored URL and enqueues the chosen call.
 * Outcomes reach the callback as success with a null body, as an HTTP or transport error message,
 * or as an exception message posted to the main thread.
 */
package app.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.zenrivio.safeconnect.framework.retrofit.ApiEndpointInterface;
import com.zenrivio.safeconnect.framework.retrofit.request.BaseRequest;
import com.zenrivio.safeconnect.framework.retrofit.request.FeedbackRequest;

import api.ApiClient;
import app.logging.LoggerFacade;
import com.zenrivio.safeconnect.framework.datastorage.PolicyPreferenceStore;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import app.task.RequestTask;
import app.task.ResponseCallback;

public final class FeedbackSender extends RequestTask {

  private static final String TAG = "PostFeedback";

  private Context context;
  private ResponseCallback callback;

  public FeedbackSender(Context context) {
    this.context = context;
  }

  public static FeedbackSender newInstance(Context context) {
    return new FeedbackSender(context);
  }

  /**
   * execute is a no-op here: it sends nothing and never calls the callback, so a caller has to use
   * post with a request.
   */
  @Override
  public void execute(ResponseCallback callback) {
    //nothing to do
  }

  @Override
  public void post(ResponseCallback callback, final BaseRequest request) {
    // The superclass post runs first, on the caller's thread, before this class starts its own
    // thread.
    super.post(callback, request);
    this.callback = callback;
    Thread thread = new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          // The stored feedback URL (not ApiCredentials) is the whole endpoint.
          String FEEDBACK_URL = getServerUrl();
          // A request that is not a FeedbackRequest throws ClassCastException here. It is
          // logged and reported to the callback as an error.
          FeedbackRequest feedbackRequest = (FeedbackRequest) request;
          String data = new Gson().toJson(feedbackRequest);
          if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
            LoggerFacade.debug(TAG, "MSC.RetroAPI.Feedback URL = " + FEEDBACK_URL +
                ", MSC.RetroAPI.Feedback.request = " + data);
          }

          // The serialized request is passed along with the URL, and a new client is built on
          // every post.
          ApiEndpointInterface apiService =
              ApiClient.createRetrofit(context, FEEDBACK_URL, data, 3).create(ApiEndpointInterface.class);

          Call<Void> call;

          // The flag is read when each post runs, so a change in preferences affects the next
          // send. Both branches send the same request object; only the endpoint method differs.
          if (PolicyPreferenceStore.getInstance(context).isMscProductFlavorQa()) {
            call = apiService.postQAFeedback(feedbackRequest);
          } else {
            call = apiService.postFeedback(feedbackRequest);
          }

          call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
              if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                LoggerFacade.debug(TAG, "MSC.RetroAPI.Feedback.onResponse.posted? " + response.isSuccessful());
              }
              if (response.isSuccessful()) {
                if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                  LoggerFacade.debug(TAG, "MSC.RetroAPI.Feedback.onResponse.response = " + response.body());
                }
                // Call<Void> leaves the body null, so onSuccess always receives null here.
                callback.onSuccess("", response.body());
              } else {
                if (LoggerFacade.isLoggable(TAG, Log.ERROR)) {
                  LoggerFacade.error(TAG, "MSC.RetroAPI.Feedback.onResponse.response.code() = " + response.code() + ", response.body() = " + response.message());
                }
                callback.onError("", response.message());
              }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
              if (LoggerFacade.isLoggable(TAG, Log.ERROR)) {
                LoggerFacade.error(TAG, "MSC.RetroAPI.Feedback.request failed, error = " + t.getMessage(), t);
              }
              callback.onError("", t.getMessage());
            }
          });
        } catch (Exception e) {
          LoggerFacade.error(TAG, "MSC.RetroAPI.Feedback.Exception = " + e.getMessage());
          // Posted to the main looper, so in this path the callback runs on the main thread rather
          // than on the worker thread.
          new Handler(Looper.getMainLooper()).post(() -> callback.onError("", e.getMessage()));
        }
      }
    });
    thread.start();
  }

  /**
   * Gets the URL for Feedback service
   *
   * @return The URL for feedback service
   */
  private String getServerUrl() {
    // Read from preferences on each post, so an updated URL is used by the next send without
    // creating a new sender.
    return PolicyPreferenceStore.getInstance(context).getFeedbackUrl();
  }
}
