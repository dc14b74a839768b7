package com.wellaren.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background work off the main thread with its result delivered on it. Tasks run one after another
 * on a single background thread, in the order they were started.
 */
public abstract class AsyncLoadTask {
    public enum TaskStatus { PENDING, RUNNING, FINISHED }

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public volatile TaskStatus status = TaskStatus.PENDING;

    protected void onPreExecute() {
    }

    protected abstract Object doInBackground();

    protected void onPostExecute(Object result) {
    }

    protected void onCancelled() {
    }

    /** Runs onPreExecute here, doInBackground in the background, then onPostExecute on the main thread. */
    public final void execute() {
        status = TaskStatus.RUNNING;
        onPreExecute();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Object result = doInBackground();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                        status = TaskStatus.FINISHED;
                    }
                });
            }
        });
    }
}
