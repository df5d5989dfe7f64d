package longAction;

/**
 * Receives the outcome of a LongRunningActionDispatcher's action on the UI thread: the result, or
 * the exception that the action threw.
 */
public interface LongRunningActionCallback<T> {
	void onLongRunningActionFinished(T result, Exception exception);
}
