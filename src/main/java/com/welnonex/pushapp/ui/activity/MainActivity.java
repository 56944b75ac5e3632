/*
 * Builds and runs the app's home screen: a banner carousel, a notice strip, a hot-service grid, a
 * common-service grid, and a side drawer with server-supplied menu rows and the signed-in user's
 * details. onCreate wires the fixed click handlers and calls initData, whose single request fills
 * each section through setBanner, setService, setMenu and setNotice. Login state depends on the
 * stored portalkey value, and setLoginStatus switches the drawer between setLogin and setLogout.
 * Lifecycle methods keep one push broadcast receiver registered while visible, onRestart consumes
 * one-shot flags, and onAttachedToWindow checks the server for an app update.
 */
package com.welnonex.pushapp.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.AppUtils;
import com.bumptech.glide.Glide;
import com.welnonex.pushapp.App;
import com.welnonex.pushapp.PermissionActivity;
import com.welnonex.pushapp.api.Api;
import com.welnonex.pushapp.entity.BannerBean;
import com.welnonex.pushapp.entity.MainData;
import com.welnonex.pushapp.entity.MenuBean;
import com.welnonex.pushapp.entity.Notice;
import com.welnonex.pushapp.entity.ServiceBean;
import com.welnonex.pushapp.ui.ServiceViewUtils;
import com.welnonex.pushapp.ui.adapter.BannerAdapterExt;
import com.welnonex.pushapp.utils.ContextUtils;
import com.welnonex.pushapp.utils.LocalizationUtils;
import com.welnonex.pushapp.utils.annotation.InjectView;
import com.welnonex.pushapp.utils.net.SimpleCallback;
import com.welnonex.pushapp.utils.sp.DsedjSP;
import com.welnonex.pushapp.utils.sp.SPUtils;
import com.welnonex.pushapp.utils.sp.ServiceSP;
import com.google.firebase.messaging.FirebaseMessaging;
import com.urbanairship.UAirship;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mo.gov.dsedj.www.R;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.cordova.LOG;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * The fields marked InjectView hold the views with the given ids, while progressDialog, web_url,
 * web_title, showLogin and setToolbarTitle are inherited and used throughout.
 */
public class MainActivity extends PermissionActivity {

    public static final String TAG = MainActivity.class.getSimpleName();
    @InjectView(R.id.left0)
    View left0;
    @InjectView(R.id.right0)
    ImageView right0;
    @InjectView(R.id.right1)
    ImageView right1;
    @InjectView(R.id.common_service_layout)
    GridLayout common_service_layout;
    @InjectView(R.id.hot_service_layout)
    GridLayout hot_service_layout;
    @InjectView(R.id.banner)
    Banner banner;
    @InjectView(R.id.drawerLayout)
    DrawerLayout drawerLayout;
    @InjectView(R.id.drawer_top)
    LinearLayout drawer_top;
    @InjectView(R.id.user_layout)
    RelativeLayout user_layout;
    @InjectView(R.id.gidname_layout)
    RelativeLayout gidname_layout;
    @InjectView(R.id.logout)
    TextView logout;
    @InjectView(R.id.gidname)
    TextView gidname;
    @InjectView(R.id.username)
    TextView username;
    @InjectView(R.id.ocode)
    TextView ocode;
    @InjectView(R.id.menu_login)
    RelativeLayout menu_login;
    @InjectView(R.id.menu_setting)
    View menu_setting;
    @InjectView(R.id.test_menu_login)
    View test_menu_login;
    @InjectView(R.id.main_bg)
    ImageView main_bg;
    @InjectView(R.id.toolbar_title)
    TextView toolbar_title;
    @InjectView(R.id.hot_service)
    TextView hot_service;

    @InjectView(R.id.more_layout)
    View more_layout;
    @InjectView(R.id.menu_about)
    View menu_about;
    @InjectView(R.id.menu_index)
    View menu_index;
    @InjectView(R.id.marquee_view)
    ViewFlipper marquee_view;

    @InjectView(R.id.notice_layout)
    LinearLayout notice_layout;
    /**
     * Storage write permission, requested in onAttachedToWindow with request code 1000 when it is
     * not yet held.
     */
    private final String[] PERMISSION_GENERAL = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Static flag read in onRestart: when true it is reset and the common grid is rebuilt from the
     * locally stored selection, so setting it before this activity restarts causes exactly one
     * rebuild.
     */
    public static boolean RELOAD_USER_SERVICE = false;

    /**
     * Shows the strip only when the list has at least one item; on null or empty the layout keeps
     * the GONE state set in onCreate. One inflated row per notice is appended to the ViewFlipper,
     * and tapping anywhere on the strip opens the notice list rather than a single notice.
     */
    private void setNotice(List<Notice> notices) {
        if (CollectionUtils.isNotEmpty(notices)) {
            notice_layout.setVisibility(View.VISIBLE);
            for (int i = 0; i < notices.size(); i++) {
                View view = View.inflate(this, R.layout.activity_main_notice, null);
                TextView textView = view.findViewById(R.id.text);
                textView.setText(notices.get(i).getfitTitle());
                marquee_view.addView(view);
            }
            notice_layout.setOnClickListener(v -> {
                Intent intent = new Intent(MainActivity.this, NoticeListActivity.class);
                startActivity(intent);
            });
        }
    }

    /**
     * The click listener expects each clicked view's tag to be its BannerBean. An appsrunmethod of
     * "_blank" opens the URL in whatever app handles ACTION_VIEW; any other value, including null,
     * loads it in CordovaWebActivity through the WEB_URL extra.
     */
    private void setBanner(List<BannerBean> bannerBeans) {
        BannerAdapterExt bannerAdapter = new BannerAdapterExt(this, bannerBeans, v -> {
            BannerBean bean = (BannerBean) v.getTag();
            if ("_blank".equals(bean.appsrunmethod)) {
                Uri uri = Uri.parse(bean.url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            } else {
                Intent intent = new Intent(MainActivity.this, CordovaWebActivity.class);
                intent.putExtra("WEB_URL", bean.url);
                startActivity(intent);
            }
        });

        banner.setAdapter(bannerAdapter)
                .setIndicator(new CircleIndicator(this))
                .addBannerLifecycleObserver(this);//添加生命周期观察者

    }

    /**
     * Rebuilds a grid from scratch: existing children are removed, one tile per bean is added in
     * list order, and only the common grid gets a trailing tile that opens ServiceActivity.
     * tileCount includes that extra tile, so 5 common services give fullGridLayout 4 columns and 6
     * tiles. With an empty list the common grid still holds the single more-services tile (count
     * 1), while the hot grid gets count 0.
     */
    private void setService(List<ServiceBean> serviceBeans, GridLayout gridLayout) {

        if (gridLayout.getChildCount() != 0) {
            gridLayout.removeAllViews();
        }
        System.out.println("services.size:" + serviceBeans.size());
        for (int i = 0; i < serviceBeans.size(); i++) {
            View serviceView = ServiceViewUtils.getServiceView(this, gridLayout, serviceBeans.get(i));
            gridLayout.addView(serviceView);
        }
        int tileCount = serviceBeans.size();

        if (common_service_layout == gridLayout) ///common_service_layout 有“更多服务”图标
        {
            ++tileCount;
            View moreServiceView = ServiceViewUtils.getAddServiceView(this, common_service_layout, v -> {
                Intent intent = new Intent(MainActivity.this, ServiceActivity.class);
                startActivity(intent);
            });
            common_service_layout.addView(moreServiceView);
        }

        ServiceViewUtils.fullGridLayout(this, gridLayout, 4, tileCount);
    }

    /**
     * Inserts one drawer row per entry at child index 3, after the first three existing children
     * of drawer_top; addView throws if fewer than three exist. The list is reversed in place
     * first, so repeated insertion at one index restores server order: for A,B,C the reversed
     * C,B,A inserts C, then B before C, then A before B, giving A,B,C. The caller's list is left
     * reversed.
     */
    private void setMenu(List<MenuBean> menuBeans) {
        Collections.reverse(menuBeans);
        for (MenuBean bean : menuBeans) {
            RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.menu_item, drawer_top, false);
            TextView textView = relativeLayout.findViewById(R.id.title);
            textView.setText(bean.getfitTitle());

            ImageView imageView = relativeLayout.findViewById(R.id.image);
            // Icons load asynchronously from the entry's icon URL, and a failed load shows the
            // built-in hot-menu image.
            Glide.with(this).load(bean.icon).error(R.mipmap.menu_hot_3x).into(imageView);

            drawer_top.addView(relativeLayout, 3);
            relativeLayout.setTag(bean);
            // A "_blank" entry opens externally; any other entry stores its URL and title in the
            // inherited web_url and web_title fields before calling showLogin.
            relativeLayout.setOnClickListener(v -> {
                MenuBean menuBean = (MenuBean) v.getTag();
                if ("_blank".equals(menuBean.appsrunmethod)) {
                    Uri uri = Uri.parse(menuBean.url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } else {
                    web_url = menuBean.url;
                    web_title = menuBean.getfitTitle();
                    showLogin();
                }
            });
        }
    }

    /**
     * The icon follows the stored PUSH_NOW flag, which counts as true when never saved. The last
     * applied value is cached as the view's tag. The image is replaced only when the flag differs,
     * or on the first call while the tag is still null, so repeated broadcasts with an unchanged
     * flag do nothing.
     */
    private void refreshPushMessage() {
        boolean pushNow = SPUtils.newInstance().getBoolean("PUSH_NOW", true);
        Boolean tag = (Boolean) right1.getTag();
        if (null == tag || tag != pushNow) {
            right1.setImageResource(pushNow ? R.mipmap.promotion_update_new_3x : R.mipmap.promotion_update_3x);
            right1.setTag(pushNow);
        }
    }

    /**
     * Acts only on Android 13 and later, where notifications need the runtime POST_NOTIFICATIONS
     * permission. It launches the system request through requestPermissionLauncher unless the
     * permission is already held or the system reports that a rationale should be shown; in those
     * two cases it does nothing.
     */
    private void askNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                // Notifications are already allowed.
            } else if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                // No rationale UI is shown.
            } else {
                requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
            }
        }
    }

    // The permission result is not used.
    private final ActivityResultLauncher<String> requestPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
    });

    /**
     * Static helper called from initData's onFinally. Unlike askNotificationPermission, it also
     * covers versions before Android 13, where no runtime permission exists, by sending the user
     * to settings when notifications are switched off for the app. Nothing happens when
     * notifications are already permitted.
     */
    public static void requestNotificationPermission(Activity activity) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            if (ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) {

                boolean shouldShowRequestPermissionRationale =
                        ActivityCompat.shouldShowRequestPermissionRationale(
                                activity, android.Manifest.permission.POST_NOTIFICATIONS);

                // After a refusal (rationale flag set), the settings screen is opened. Otherwise the
                // permission is requested directly with request code 100.
                if (shouldShowRequestPermissionRationale) {
                    enableNotification(activity);
                } else {
                    // The result arrives through the activity's onRequestPermissionsResult with
                    // request code 100, not through requestPermissionLauncher.
                    ActivityCompat.requestPermissions(activity,
                            new String[]{android.Manifest.permission.POST_NOTIFICATIONS},
                            100
                    );
                }
            }
        } else {
            if (!NotificationManagerCompat.from(activity).areNotificationsEnabled()) {
                enableNotification(activity);
            }
        }
    }


    /**
     * Opens the app's notification settings page. If starting it throws any exception, the trace
     * is printed and the general app details page for this package opens instead. The fallback
     * start is not wrapped, so a failure there propagates to the caller.
     */
    public static void enableNotification(Context context) {
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
            intent.putExtra(Settings.EXTRA_CHANNEL_ID, context.getApplicationInfo().uid);

            // Plain string extras carrying the same package and uid, for settings screens that
            // read these keys rather than the Settings constants.
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);

            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // Fall back to the app details settings screen.
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
            intent.setData(uri);
            context.startActivity(intent);

        }
    }

    /**
     * Unregistering before registering keeps exactly one receiver active even when onResume runs
     * again without onStop in between. The icon is refreshed here because broadcasts sent while
     * stopped were missed. MAIN_ACTIVITY_ON_RESUME is a process-wide flag, true from here until
     * onStop.
     */
    @Override
    protected void onResume() {
        super.onResume();
        unregisterReceiver();
        registerReceiver();
        refreshPushMessage();
        App.MAIN_ACTIVITY_ON_RESUME = true;

    }

    /**
     * The receiver is dropped at onStop rather than onPause, so push broadcasts still update the
     * icon while the screen is paused but visible.
     */
    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver();
        App.MAIN_ACTIVITY_ON_RESUME = false;
    }

    /**
     * Null whenever no receiver is registered. unregisterReceiver resets it, so each registration
     * builds a new instance.
     */
    BroadcastReceiver receiver = null;

    private void registerReceiver() {
        // Refresh the push message icon when a push broadcast arrives. Only senders holding the
        // app's signature permission reach the receiver.
        IntentFilter intentFilter = new IntentFilter();
        // Only this custom action is filtered, and the receiver ignores the intent's contents and
        // just re-reads PUSH_NOW.
        intentFilter.addAction("RECEIVE_DSEJ_AIRSHIP");

        if (null == receiver) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    refreshPushMessage();
                }
            };
        }
        registerReceiver(receiver, intentFilter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
    }

    /**
     * Failures from the framework call are logged rather than thrown, for example the
     * IllegalArgumentException for a receiver that is not registered. The finally block clears the
     * field either way, so the next registerReceiver call starts fresh.
     */
    private void unregisterReceiver() {
        if (this.receiver != null) {
            try {
                unregisterReceiver(this.receiver);
            } catch (Exception e) {
                LOG.e(TAG, "Error unregistering network receiver: " + e.getMessage(), e);
            } finally {
                this.receiver = null;
            }
        }
    }


    /**
     * Runs when the user returns to this activity and handles several one-shot signals in order: a
     * pending rebuild of the common grid, a login or role-change action stored in DsedjSP, then
     * either opening the broadcast list or verifying the stored portal session. Each flag or
     * action is cleared when it is acted on, so it fires once.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        Log.v(TAG, ">>>>>>>>>>>>>>>>>>>onRestart");
        if (RELOAD_USER_SERVICE) {
            RELOAD_USER_SERVICE = false;
            setUserServices();
        }
        String action = DsedjSP.newInstance().getString("action", "");
        // Both actions lead to the same refresh, the login panel plus a server reload of common
        // services. clearAction then removes the stored action, so a later restart does nothing.
        if ("loginPortal".equals(action)) {
            setLoginStatus(true);
            DsedjSP.newInstance().clearAction();
        } else if ("changeRole".equals(action)) {
            setLoginStatus(true);
            DsedjSP.newInstance().clearAction();
        }

        // FIRST_BLOOD becomes true once initData's request has finished, so none of these checks
        // run before the main data has loaded at least once. SHOW_BROADCAST takes priority;
        // CHECK_PORTAL is considered only on a restart where the broadcast list was not opened.
        if (App.FIRST_BLOOD) {
            if (App.SHOW_BROADCAST) {
                App.SHOW_BROADCAST = false;
                Intent intent = new Intent(MainActivity.this, BroadcastListActivity.class);
                startActivity(intent);
            } else if (App.CHECK_PORTAL) {
                App.CHECK_PORTAL = false;
                String portalKey = DsedjSP.newInstance().getString("portalkey", null);
                // Only a non-blank stored portal key is checked. When the server reports it
                // invalid, the session is ended on the server and locally, and
                // setLoginStatus(true) switches the drawer to the logged-out view and reloads
                // common services.
                if (StringUtils.isNotBlank(portalKey)) {
                    progressDialog.show();
                    Api.portalCheck(new SimpleCallback<Boolean>(this) {
                        @Override
                        public void onSuccess(String message, Boolean bean) {
                            Log.i(TAG, "portalCheck:" + bean);
                            if (!bean) {
                                Api.portalLogout();
                                DsedjSP.newInstance().clearDsedjUser();
                                setLoginStatus(true);
                            }
                        }

                        @Override
                        public void onFinally() {
                            progressDialog.dismiss();
                        }
                    });

                }

            }
        }
        // Runs on every restart, whatever the checks above did.
        DsedjSP.newInstance().displayDsedjInfo();
    }

    /**
     * Rebuilds the common grid from the selection stored by ServiceSP alone, with no network call;
     * tiles follow the map's value order.
     */
    public void setUserServices() {
        Map<Long, ServiceBean> userServices = ServiceSP.newInstance().getUserService();

        List<ServiceBean> services = new ArrayList<>(userServices.values());
        setService(services, common_service_layout);
    }

    /**
     * Loads everything on the home screen in one request. A section is drawn only when its list is
     * present, so a missing field leaves that section unchanged, while the common grid is always
     * rebuilt by merging the server's commonService with the selection in ServiceSP.
     * setLoginStatus(false) runs as soon as the request starts, not when it completes, so the
     * drawer state appears without waiting and without a second service request.
     */
    public void initData() {
        progressDialog.show();
        Api.getMainApi(new SimpleCallback<MainData>(this) {
            @Override
            public void onSuccess(String message, MainData bean) {
                if (null != bean.bannerBeans) {
                    setBanner(bean.bannerBeans);
                }
                if (null != bean.hotService) {
                    setService(bean.hotService, hot_service_layout);
                }

                if (null != bean.menus) {
                    setMenu(bean.menus);
                }

                if (null != bean.notices) {
                    setNotice(bean.notices);
                }

                Map<Long, ServiceBean> userServices = ServiceSP.newInstance().getUserService(bean.commonService);
                List<ServiceBean> services = new ArrayList<>(userServices.values());
                setService(services, common_service_layout);

            }


            // Marks the first load as done, which enables the one-shot checks in onRestart, and
            // asks for notification permission only after the loading dialog is dismissed.
            @Override
            public void onFinally() {
                progressDialog.dismiss();
                App.FIRST_BLOOD = true;
                MainActivity.requestNotificationPermission(activity);
            }
        });
        setLoginStatus(false);
    }

    /**
     * Removes from service, in place, every entry whose key is absent from valid, using the
     * iterator's remove so the map is not changed behind the loop. For service keys 1,2,3 and
     * valid keys 2,3,4, only key 1 is removed, and key 4 is not added.
     */
    public void filterExpired(Map<Long, ServiceBean> valid, Map<Long, ServiceBean> service) {
        for (Iterator<Map.Entry<Long, ServiceBean>> it = service.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Long, ServiceBean> item = it.next();
            if (!valid.containsKey(item.getKey())){
                it.remove();
            }
        }
    }

    /**
     * Copies entries in the source map's iteration order into a new LinkedHashMap. The size test
     * runs before each copy, so the result holds at most seven entries: with ten entries the loop
     * copies seven, sees 7 > 6 and returns, and with four it copies all four. The source map is
     * not modified.
     */
    public Map<Long, ServiceBean> getDefaultService(Map<Long, ServiceBean> service) {

        Map<Long, ServiceBean> temp = new LinkedHashMap<>();
        for (Iterator<Map.Entry<Long, ServiceBean>> it = service.entrySet().iterator(); it.hasNext(); ) {
            if (temp.size() > 6) return temp;
            Map.Entry<Long, ServiceBean> item = it.next();
            temp.put(item.getKey(), item.getValue());
        }
        return temp;
    }

    /**
     * A null or blank stored portal key means logged out. The flag decides whether common services
     * are fetched again: initData passes false because its own request already draws them, while
     * role-change, login action, logout and a failed session check pass true.
     */
    public void setLoginStatus(boolean needRefreshCommonService) {

        String portalKey = DsedjSP.newInstance().getString("portalkey", null);
        if (StringUtils.isBlank(portalKey)) {
            setLogout();
        } else {
            setLogin();
        }
        if (needRefreshCommonService) {
            refreshCommonService();
        }

    }

    /**
     * Fetches the server's common services and redraws the common grid from ServiceSP's merge of
     * that map with the stored selection. The loop only prints the count and titles to standard
     * output, and onFinally dismisses the progress dialog.
     */
    public void refreshCommonService() {
        progressDialog.show();
        Api.getCommonService(new SimpleCallback<Map<Long, ServiceBean>>(this) {
            @Override
            public void onSuccess(String message, Map<Long, ServiceBean> bean) {
                if (bean != null) {
                    System.out.println(bean.size());
                    for (Map.Entry<Long, ServiceBean> item : bean.entrySet()) {
                        System.out.println(item.getValue().title);
                    }
                }
                Map<Long, ServiceBean> userServices = ServiceSP.newInstance().getUserService(bean);
                List<ServiceBean> services = new ArrayList<>(userServices.values());
                setService(services,common_service_layout);
            }

            @Override
            public void onFinally() {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Fills the drawer's user panel from DsedjSP. LocalizationUtils.get chooses which of the
     * listed keys to read for the group name and user name, and any missing value shows as "--".
     */
    public void setLogin() {

        String gidnameStr = DsedjSP.newInstance().getString(LocalizationUtils.get("gidname_c", null, "gidname_e", "gidname_p"), "--");
        String usernameStr = DsedjSP.newInstance().getString(LocalizationUtils.get("name_c", null, "name_e", "name_p"), "--");
        String ocodeStr = DsedjSP.newInstance().getString("ocode", "--");

        user_layout.setVisibility(View.VISIBLE);
        menu_login.setVisibility(View.GONE);
        gidname.setText(gidnameStr);
        username.setText(usernameStr); // 使用者名称
        ocode.setText(ocodeStr);

        // Tapping the group name points web_url at the role-change page and calls showLogin;
        // web_title keeps whatever value it had.
        gidname_layout.setOnClickListener(v -> {
            web_url = Api.APP_CHANGEROLE_PAGE_URL;
            showLogin();
        });

        // Logout asks for confirmation first. On Yes it ends the portal session and clears the
        // stored user. setLoginStatus(true) then finds no portal key, shows the login entry and
        // reloads common services.
        logout.setOnClickListener(v -> {
            new AlertDialog.Builder(MainActivity.this)
                    .setTitle(getString(R.string.do_logout))
                    .setPositiveButton(getString(R.string.Yes), (dialog, which) -> {
                        Api.portalLogout();
                        DsedjSP.newInstance().clearDsedjUser();
                        setLoginStatus(true);
                    })
                    .setNegativeButton(getString(R.string.Cancel), null).create().show();
        });
    }

    /**
     * Hides the user panel and shows the login entry, whose click sets the login page URL and
     * title before calling showLogin. Each call sets the listener again, replacing the previous
     * one.
     */
    public void setLogout() {
        user_layout.setVisibility(View.GONE);
        menu_login.setVisibility(View.VISIBLE);
        menu_login.setOnClickListener(v -> {
            web_url = Api.APP_LOGIN_PAGE_URL;
            web_title = getString(R.string.login_dsej);
            showLogin();
        });
    }


    /**
     * Sets up push services, binds every fixed click handler, then starts initData. Firebase token
     * retrieval only logs the outcome, and the Airship push listener only logs each received
     * message.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                return;
            }

            // The registration token itself is not written to the output.
            System.out.println("-------token received");
        });
        UAirship.shared().getPushManager().addPushListener((message, notificationPosted) -> {
            Log.w(TAG, message.toString());
        });

        left0.setOnClickListener(v -> drawerLayout.openDrawer(Gravity.START));
        menu_setting.setOnClickListener(v -> {
            Intent intent = new Intent(MainActivity.this, SettingActivity.class);
            startActivity(intent);
        });
        // The test entry is hidden, so its handler that loads the bundled asset page cannot be
        // reached from the UI.
        test_menu_login.setVisibility(View.GONE);
        test_menu_login.setOnClickListener(v -> {
            web_url = "file:///android_asset/www/index.html";
            showLogin();
        });
        setToolbarTitle(getString(R.string.main_title));

        more_layout.setOnClickListener(v -> {
            Intent intent = new Intent(MainActivity.this, ServiceActivity.class);
            startActivity(intent);
        });
        menu_about.setOnClickListener(v -> {
            Intent intent = new Intent(MainActivity.this, AboutUsActivity.class);
            startActivity(intent);
        });
        right0.setOnClickListener(v -> {
            web_url = Api.SEARCH_URL;
            showLogin();
        });
        right1.setOnClickListener(v -> {
            Intent intent = new Intent(MainActivity.this, BroadcastListActivity.class);
            startActivity(intent);
        });
        menu_index.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(Api.INDEX_URL));
            startActivity(intent);
        });
        // Hidden until setNotice finds at least one notice.
        notice_layout.setVisibility(View.GONE);
        initData();
        drawerLayout.setScrimColor(getResources().getColor(R.color.menu_bg));
    }

    /**
     * Runs once the window is attached: it requests storage permission if missing, then asks the
     * server for the current app version. Data.Version, Data.Link and Data.ForceUpdate drive the
     * prompt. A ForceUpdate of "0" gives an optional prompt, and any other value gives a blocking
     * one.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!EasyPermissions.hasPermissions(this, PERMISSION_GENERAL)) {
            // 进行权限请求
            EasyPermissions.requestPermissions(this, "需要讀取SD卡權限", 1000, PERMISSION_GENERAL);
        }
        Api.getVersion(new SimpleCallback<JSONObject>(this) {
            @Override
            public void onSuccess(String message, JSONObject bean) {
                JSONObject data = (JSONObject) bean.get("Data");
                String version = data.getString("Version");
                String link = data.getString("Link");
                String force = data.getString("ForceUpdate");
                // The version check compares dotted version names part by part, a missing part
                // counting as 0. For example, an installed "1.2.6" against a server "1.10" compares
                // 2 with 10, so the prompt is shown.
                Double versionCode = Double.valueOf(ContextUtils.getAppVersionCode());
                // Each dotted part must be a plain integer, since Integer.parseInt below throws
                // NumberFormatException on anything else.
                String[] appVersionParts = AppUtils.getAppVersionName().split("\\.");


                // A server version with a dot is compared against the installed version name. One
                // without a dot is compared against the version code. A server "2.1" against an
                // installed "2.1.0" gives equal parts, so nothing is shown.
                if (version.contains(".")) {
                    String[] versionParts = version.split("\\.");
                    int compare = 0;
                    for (int i = 0; compare == 0 && i < Math.max(appVersionParts.length, versionParts.length); i++) {
                        compare = Integer.compare(i < appVersionParts.length ? Integer.parseInt(appVersionParts[i]) : 0,
                                i < versionParts.length ? Integer.parseInt(versionParts[i]) : 0);
                    }
                    // A result of zero or more means the installed version is the same or newer,
                    // so no prompt is shown.
                    if (compare >= 0) return;
                } else {
                    // Both sides are compared as doubles: a server "12" against version code 11
                    // goes on to the prompt, while a code of 12 or more returns.
                    if (versionCode >= Double.valueOf(version)) return;
                }

                // Once the user cancels an optional update, CANCEL_UPDATE stays true and later
                // optional prompts are skipped, but a forced update is still shown.
                if (SPUtils.newInstance().getBoolean("CANCEL_UPDATE", false) && "0".equals(force)) {
                    return;
                }


                if ("0".equals(force)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setTitle(getString(R.string.NeedAppVersion));
                    builder.setCancelable(false);
                    builder.setPositiveButton(getString(R.string.Yes), (dialog, which) -> {
                        Uri uri = Uri.parse(link);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivityForResult(intent, 1);
                    });
                    builder.setNegativeButton(getString(R.string.Cancel), (dialog, which) -> SPUtils.newInstance().save("CANCEL_UPDATE", true));
                    builder.show();
                } else {
                    AlertDialog dialog = new AlertDialog.Builder(MainActivity.this).setTitle(getString(R.string.ForceUpdateApp)).setCancelable(false).setPositiveButton(getString(R.string.Yes), null)
                            .setNegativeButton(getString(R.string.Cancel), null).create();
                    // Buttons are rebound so the dialog stays open: positive opens the link, negative exits the app.
                    dialog.setOnShowListener(shownDialog -> {
                        Button positive = ((AlertDialog) shownDialog).getButton(AlertDialog.BUTTON_POSITIVE);
                        Button negative = ((AlertDialog) shownDialog).getButton(AlertDialog.BUTTON_NEGATIVE);
                        positive.setOnClickListener(v -> {
                            Uri uri = Uri.parse(link);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        });
                        negative.setOnClickListener(v -> {
                            // System.exit ends the whole process, not just this activity, so
                            // during a forced update the app cannot be used without following the
                            // link.
                            System.exit(0);
                        });
                    });
                    dialog.show();
                }

            }
        });

    }
}
