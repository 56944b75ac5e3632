/*
 * Base activity that applies theme and locale, holds a loading dialog and configures a shared
 * toolbar layout. attachBaseContext and onCreate set up locale and theme before any view exists.
 * setContentView then injects views and, for every activity except MainActivity, hides the toolbar
 * slots and turns left0 into a back button that finishes the activity. The setButton, setBack and
 * setToolbarTitle helpers look views up by id and do nothing when the current layout lacks them.
 */
package com.welnonex.pushapp;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.akexorcist.localizationactivity.core.LocalizationActivityDelegate;
import com.android.tu.loadingdialog.LoadingDialog;
import com.welnonex.pushapp.ui.StyleUtils;
import com.welnonex.pushapp.ui.activity.MainActivity;
import com.welnonex.pushapp.utils.annotation.InjectUtils;

import mo.gov.dsedj.www.R;

public class BasicActivity extends AppCompatActivity{
    /**
     * Built in onCreate with no message, and it can't be dismissed with back or an outside tap, so
     * code that shows it must also dismiss it.
     */
    protected Dialog progressDialog;
    protected LocalizationActivityDelegate localizationDelegate = new LocalizationActivityDelegate(this);
    public Dialog getProgressDialog() {
        return progressDialog;
    }

    public void setProgressDialog(Dialog progressDialog) {
        this.progressDialog = progressDialog;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void attachBaseContext(Context newBase) {


        // From API 17 on, the locale goes in as an override configuration on the unwrapped
        // context. Older versions get a context wrapped by the delegate instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            applyOverrideConfiguration(localizationDelegate.updateConfigurationLocale(newBase));
            super.attachBaseContext(newBase);
        } else {
            super.attachBaseContext(localizationDelegate.attachBaseContext(newBase));
        }
    }


    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Injection runs after super.setContentView so the views it looks up already exist.
        InjectUtils.inject(this);


        if (getClass()!= MainActivity.class){
            setViewInvisible(findViewById(R.id.left0));
            setViewInvisible(findViewById(R.id.right0));
            setViewInvisible(findViewById(R.id.toolbar_title));
            setViewGone(findViewById(R.id.right1));
            setViewGone(findViewById(R.id.left1));
            // Runs after left0 was made invisible and sets it back to VISIBLE with the back icon,
            // so the back button shows on the left.
            setBack();
        }else {
            setViewInvisible(findViewById(R.id.left1));
            // Not null-checked like the other lookups, so MainActivity's layout must contain a
            // toolbar view.
            findViewById(R.id.toolbar).setBackgroundResource(android.R.color.transparent);
        }

    }

    public void setViewGone(View view){
        if (null!=view){
            // Collapses the view by zeroing its layout width and leaves its visibility and height
            // unchanged.
            view.getLayoutParams().width = 0;
        }
    }

    public void setViewInvisible(View view){
        if (null!=view){
            view.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Theme and locale are set before super.onCreate so the views it creates use them.
        setTheme(StyleUtils.getTheme());
        localizationDelegate.onCreate();
        super.onCreate(savedInstanceState);
        progressDialog = new LoadingDialog.Builder(this).setShowMessage(false).setCancelable(false).setCancelOutside(false).create();
    }

    public void setButton(int viewId, int imageId, View.OnClickListener listener, int visibility){
        ImageView view = findViewById(viewId);
        if (null!=view){
            view.setImageResource(imageId);
            if (null!=listener) view.setOnClickListener(listener);
            view.setVisibility(visibility);
            int height = view.getLayoutParams().height;
            // Makes the button square from its layout height. For example, a height of 48 px gives
            // a width of 48. If the height is MATCH_PARENT (-1) or WRAP_CONTENT (-2), the width
            // takes that same mode.
            view.getLayoutParams().width = height;
        }
    }

    public void setButton(int viewId, int imageId, View.OnClickListener listener){
        setButton(viewId, imageId, listener, View.VISIBLE);
    }

    public void setButton(int viewId, int imageId){
        setButton(viewId, imageId, null, View.VISIBLE);
    }

    public void setBack(int imageId, View.OnClickListener listener){
        setButton(R.id.left0, imageId, listener);
    }

    public void setBack(int imageId){
        setBack(imageId, view -> {
            finish();
        });
    }

    public void setBack(){
        setBack(R.mipmap.back_3x);
    }

    public void setToolbarTitle(String title){
        TextView textView = findViewById(R.id.toolbar_title);
        if (null!=textView) {
            textView.setText(title);
            // Made visible here because setContentView hides the title on screens other than the
            // main one.
            textView.setVisibility(View.VISIBLE);
        }
    }

    public void setToolbarTitleSize(float size){
        TextView textView = findViewById(R.id.toolbar_title);
        if (null!=textView)  textView.setTextSize(size);
    }
}
