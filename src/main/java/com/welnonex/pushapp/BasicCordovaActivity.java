/*
 * Cordova host activity that applies the stored language and a theme before the screen is created,
 * installs a web view subclass that can report page starts, and sets up a toolbar of image buttons
 * and a title after every setContentView. attachBaseContext runs first and overrides the
 * configuration with the delegate's locale, and onCreate then sets the theme and the delegate
 * before Cordova's own onCreate. makeWebView keeps the CordovaWebViewExt in appView, and onMessage
 * forwards "onPageStarted" messages to the listener set on it. setContentView hides the toolbar
 * slots and then shows the back button again in left0.
 */
package com.welnonex.pushapp;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.akexorcist.localizationactivity.core.LocalizationActivityDelegate;
import com.welnonex.pushapp.ui.StyleUtils;
import com.welnonex.pushapp.utils.annotation.InjectUtils;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.CordovaWebViewImpl;

import mo.gov.dsedj.www.R;

/**
 * Cordova counterpart of BasicActivity: same theme, locale and toolbar calls, plus a web view that
 * reports page starts.
 */
public class BasicCordovaActivity extends CordovaActivity {
    protected LocalizationActivityDelegate localizationDelegate = new LocalizationActivityDelegate(this);

    /**
     * Hides CordovaActivity.appView with the subclass type; makeWebView sets both to the same object.
     */
    protected CordovaWebViewExt appView;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The locale-adjusted configuration is applied as an override before the base context is
        // attached, so resources this activity loads use the stored language.
        applyOverrideConfiguration(localizationDelegate.updateConfigurationLocale(newBase));
        super.attachBaseContext(newBase);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(StyleUtils.getTheme());
        localizationDelegate.onCreate();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected CordovaWebView makeWebView() {
        // Cordova calls this to build its web view, and keeping the instance here lets onMessage
        // and callers of setPageListener reach the subclass without a cast.
        appView = new CordovaWebViewExt(makeWebViewEngine());
        return appView;
    }

    /**
     * Cordova posts "onPageStarted" (data = url) here when a page starts loading.
     */
    @Override
    public Object onMessage(String id, Object data) {
        // appView is null until makeWebView has run, and pageListener stays null until
        // setPageListener is called; in either case nothing is forwarded, but the message still
        // goes on to super.
        if ("onPageStarted".equals(id) && appView != null && appView.pageListener != null) {
            appView.pageListener.onPageStarted();
        }
        return super.onMessage(id, data);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        InjectUtils.inject(this);
        // As BasicActivity: setBack must come after hiding left0, since setButton shows it again.
        setViewInvisible(findViewById(R.id.left0));
        setViewInvisible(findViewById(R.id.right0));
        setViewInvisible(findViewById(R.id.toolbar_title));
        setViewGone(findViewById(R.id.right1));
        setViewGone(findViewById(R.id.left1));
        setBack();
    }

    public void setViewGone(View view) {
        if (null != view) {
            // Only the width in the layout params changes, with no requestLayout call; the view
            // keeps its visibility and needs layout params from the inflated layout.
            view.getLayoutParams().width = 0;
        }
    }

    public void setViewInvisible(View view) {
        if (null != view) {
            view.setVisibility(View.INVISIBLE);
        }
    }

    public void setButton(int viewId, int imageId, View.OnClickListener listener, int visibility) {
        ImageView view = findViewById(viewId);
        if (null != view) {
            view.setImageResource(imageId);
            // A null listener leaves any listener set earlier in place.
            if (null != listener) view.setOnClickListener(listener);
            view.setVisibility(visibility);
            // Square button, as in BasicActivity.
            view.getLayoutParams().width = view.getLayoutParams().height;
        }
    }

    public void setButton(int viewId, int imageId, View.OnClickListener listener) {
        setButton(viewId, imageId, listener, View.VISIBLE);
    }

    public void setButton(int viewId, int imageId) {
        setButton(viewId, imageId, null, View.VISIBLE);
    }

    public void setBack(int imageId, View.OnClickListener listener) {
        setButton(R.id.left0, imageId, listener);
    }

    public void setBack(int imageId) {
        // By default the back button closes this activity.
        setBack(imageId, view -> finish());
    }

    public void setBack() {
        setBack(R.mipmap.back_3x);
    }

    public void setToolbarTitle(String title) {
        TextView textView = findViewById(R.id.toolbar_title);
        if (null != textView) {
            textView.setText(title);
            textView.setVisibility(View.VISIBLE);
        }
    }

    @FunctionalInterface
    public interface PageListener {
        void onPageStarted();
    }

    /**
     * Cordova's web view with a listener for page starts (fed by onMessage above).
     */
    public static class CordovaWebViewExt extends CordovaWebViewImpl {
        /**
         * Package-private, so the activity's onMessage reads it directly; it is null until
         * setPageListener is called.
         */
        PageListener pageListener;

        public CordovaWebViewExt(CordovaWebViewEngine engine) {
            super(engine);
        }

        public void setPageListener(PageListener pageListener) {
            this.pageListener = pageListener;
        }
    }
}
