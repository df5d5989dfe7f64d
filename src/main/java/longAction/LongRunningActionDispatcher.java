package longAction;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

/**
 * Runs an action off the UI thread behind a progress dialog, then dismisses the dialog and hands
 * the result, or the exception, to the callback on the UI thread.
 */
public class LongRunningActionDispatcher<T> {

	private final Context context;
	private final LongRunningActionCallback<T> callback;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public LongRunningActionDispatcher(Context context, LongRunningActionCallback<T> callback)
	{
		this.context = context;
		this.callback = callback;
	}

	public void startLongRunningAction(final Callable<T> action, String title, String message)
	{
		final ProgressDialog dialog = ProgressDialog.show(context, title, message, true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				T result = null;
				Exception exception = null;
				try {
					result = action.call();
				} catch (Exception e) {
					exception = e;
				}
				final T finalResult = result;
				final Exception finalException = exception;
				handler.post(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
						callback.onLongRunningActionFinished(finalResult, finalException);
					}
				});
			}
		}).start();
	}
}
