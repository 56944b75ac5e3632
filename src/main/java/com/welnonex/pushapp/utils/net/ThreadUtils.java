package com.welnonex.pushapp.utils.net;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtils {
    private static final String TAG = "ThreadUtils";
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    /**
     * Runs the work in the background, then hands its result (onSuccess) or exception
     * (onCatchExceptionAfter) to the callback on the main thread, followed by onFinally. A null
     * callback only runs the work.
     */
    @SuppressWarnings("unchecked")
    public static void executeUI(SimpleCallback callback, NetRunnable runnable) {
        EXECUTOR.execute(() -> {
            Object result = null;
            Exception exception = null;
            try {
                result = runnable.run();
            } catch (Exception e) {
                exception = e;
            }
            if (callback == null) {
                if (exception != null) {
                    Log.w(TAG, "background work failed", exception);
                }
                return;
            }
            final Object data = result;
            final Exception error = exception;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (error == null) {
                    callback.onSuccess("", data);
                } else {
                    callback.onCatchExceptionAfter(error);
                }
                callback.onFinally();
            });
        });
    }

    /**
     * Runs the runnable on the main thread after ms milliseconds.
     */
    public static void delayUI(Activity activity, long ms, Runnable runnable) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, ms);
    }
}
