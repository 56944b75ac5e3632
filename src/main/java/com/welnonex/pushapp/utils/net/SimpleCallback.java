package com.welnonex.pushapp.utils.net;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.welnonex.pushapp.utils.LocalizationUtils;

/**
 * Result of a ThreadUtils.executeUI call, delivered on the main thread.
 */
public abstract class SimpleCallback<T> {
    private static final String TAG = "SimpleCallback";

    public Activity activity;

    public SimpleCallback(Activity activity) {
        this.activity = activity;
    }

    public abstract void onSuccess(String message, T data);

    /**
     * By default tells the user the request failed.
     */
    public void onCatchExceptionAfter(Exception exception) {
        Log.e(TAG, "request failed", exception);
        String text = LocalizationUtils.get("網絡請求失敗", "网络请求失败", "Request failed", "O pedido falhou");
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs after onSuccess or onCatchExceptionAfter.
     */
    public void onFinally() {
    }
}
