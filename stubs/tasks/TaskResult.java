package tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Stand-in for Firebase's Task (Firebase is not served). The work runs later on the main looper,
 * and so does every listener: never inside addOnCompleteListener.
 */
public class TaskResult<T> {
	public interface OnComplete<T> {
		void onComplete(TaskResult<T> task);
	}

	private final Handler main = new Handler(Looper.getMainLooper());
	private final List<OnComplete<T>> listeners = new ArrayList<>();
	private boolean complete;
	private T result;
	private Exception exception;

	/** A task that runs work later on the main looper. */
	public static <T> TaskResult<T> run(Callable<T> work) {
		TaskResult<T> task = new TaskResult<>();
		task.main.post(() -> {
			try {
				task.result = work.call();
			} catch (Exception e) {
				task.exception = e;
			}
			task.complete = true;
			for (OnComplete<T> listener : task.listeners) {
				listener.onComplete(task);
			}
			task.listeners.clear();
		});
		return task;
	}

	public TaskResult<T> addOnCompleteListener(OnComplete<T> listener) {
		if (complete) {
			main.post(() -> listener.onComplete(this));
		} else {
			listeners.add(listener);
		}
		return this;
	}

	public boolean isSuccessful() {
		return complete && exception == null;
	}

	public T getResult() {
		return result;
	}

	public Exception getException() {
		return exception;
	}
}
