package app.task;

/** Result of one API task: the first argument is a status ("" or the HTTP code), the second the body or message. */
public interface ResponseCallback {
    void onSuccess(Object status, Object body);

    void onError(Object status, Object message);
}
