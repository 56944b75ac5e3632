/*
 * Stand-in for the LoadingDialog library (com.android.tu.loadingdialog, not served by any registry
 * here): a modal dialog with a spinning ProgressBar, built in code, made by its Builder.
 */
package com.android.tu.loadingdialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private static final String DEFAULT_MESSAGE = "Loading...";

        private final Context context;
        private boolean showMessage = true;
        private boolean cancelable = false;
        private boolean cancelOutside = false;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Whether a text line shows under the spinner (default true).
         */
        public Builder setShowMessage(boolean showMessage) {
            this.showMessage = showMessage;
            return this;
        }

        /**
         * Whether back cancels the dialog (default false).
         */
        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Whether a touch outside cancels the dialog (default false; needs cancelable).
         */
        public Builder setCancelOutside(boolean cancelOutside) {
            this.cancelOutside = cancelOutside;
            return this;
        }

        public LoadingDialog create() {
            LoadingDialog dialog = new LoadingDialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            int padding = dp(20);
            LinearLayout content = new LinearLayout(context);
            content.setOrientation(LinearLayout.VERTICAL);
            content.setGravity(Gravity.CENTER);
            content.setPadding(padding, padding, padding, padding);
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.argb(0xCC, 0x33, 0x33, 0x33));
            background.setCornerRadius(dp(8));
            content.setBackground(background);

            ProgressBar progressBar = new ProgressBar(context);
            progressBar.setIndeterminate(true);
            content.addView(progressBar, new LinearLayout.LayoutParams(dp(48), dp(48)));

            if (showMessage) {
                TextView message = new TextView(context);
                // The text is fixed in this stub, whereas the library's Builder lets callers set
                // it with setMessage.
                message.setText(DEFAULT_MESSAGE);
                message.setTextColor(Color.WHITE);
                message.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.topMargin = dp(10);
                content.addView(message, params);
            }

            dialog.setContentView(content);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            // Touch-outside first: Dialog.setCanceledOnTouchOutside(true) also makes it cancelable,
            // and setCancelable(false) afterwards still blocks both ways of cancelling.
            dialog.setCanceledOnTouchOutside(cancelOutside);
            dialog.setCancelable(cancelable);
            return dialog;
        }

        private int dp(float value) {
            return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                    context.getResources().getDisplayMetrics()));
        }
    }
}
