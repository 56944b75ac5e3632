/*
 * Shows the about screen's contact rows and an intranet section whose layout follows whether a
 * stored intranet key exists. setIntranetLoginStatus picks the logged-in or logged-out layout in
 * onCreate, onRestart and after each logout. The logged-in path asks the server to confirm the
 * session, then either builds the menu grid from the returned list or logs out and re-evaluates.
 * Menu items and the login row set web_url and hand off to openCordovaWeb. Contact rows open
 * dialogs that offer an action, copying to the clipboard, or both.
 */
package com.welnonex.pushapp.ui.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.welnonex.pushapp.PermissionActivity;
import com.welnonex.pushapp.api.Api;
import com.welnonex.pushapp.entity.MenuBean;
import com.welnonex.pushapp.utils.annotation.InjectView;
import com.welnonex.pushapp.utils.net.SimpleCallback;
import com.welnonex.pushapp.utils.sp.DsedjSP;

import java.util.List;

import mo.gov.dsedj.www.R;

import org.apache.commons.lang3.StringUtils;

public class AboutUsActivity extends PermissionActivity implements View.OnClickListener {
    public final static String TAG = AboutUsActivity.class.getSimpleName();

    @InjectView(R.id.intranet_menu_layout)
    GridLayout intranet_menu_layout;
    @InjectView(R.id.intranet_layout)
    RelativeLayout intranet_layout;
    @InjectView(R.id.tel_layout)
    LinearLayout tel_layout;
    @InjectView(R.id.fax_layout)
    LinearLayout fax_layout;
    @InjectView(R.id.email_layout)
    LinearLayout email_layout;
    @InjectView(R.id.web_layout)
    LinearLayout web_layout;
    @InjectView(R.id.address_layout)
    LinearLayout address_layout;
    @InjectView(R.id.intra_loginid)
    TextView intra_loginid;

    /**
     * Clears the grid before adding, so repeated status checks do not pile up duplicate items. An
     * empty list still leaves the logout entry.
     */
    public void addIntranetMenu(List<MenuBean> menus) {
        if (intranet_menu_layout.getChildCount() != 0)
            intranet_menu_layout.removeAllViews();

        for(int i = 0; i < menus.size(); i ++) {
            final MenuBean bean = menus.get(i);
            View item = LayoutInflater.from(this).inflate(R.layout.activity_about_us_item, intranet_menu_layout, false);
            TextView title = item.findViewById(R.id.title);
            title.setText(bean.title);
            item.setTag(bean);
            // The URL comes from the view's tag and the title from the captured bean; both refer
            // to the same MenuBean.
            item.setOnClickListener(v -> {
                MenuBean b = (MenuBean)v.getTag();
                // web_url and web_title are not declared in this class and must be set before
                // openCordovaWeb is called.
                web_url = b.url;
                web_title = bean.title;
                openCordovaWeb();
            });
            intranet_menu_layout.addView(item);
        }

        // trailing logout entry
        View item = LayoutInflater.from(this).inflate(R.layout.activity_about_us_item, intranet_menu_layout, false);
        TextView title = item.findViewById(R.id.title);
        title.setText("登出");
        item.setOnClickListener(v -> {
            Api.intranetLogout();
            DsedjSP.newInstance().clearIntraUser();
            setIntranetLoginStatus();
        });
        intranet_menu_layout.addView(item);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Re-checks when returning from another activity, such as the login page opened from
        // intranet_layout, so the section matches the stored key as it is now.
        setIntranetLoginStatus();
    }

    public void setIntranetLoginStatus() {
        // A missing, empty or whitespace-only "intrakey" counts as logged out.
        if (StringUtils.isBlank(DsedjSP.newInstance().getString("intrakey", null))) {
            setIntranetLogout();
        } else {
            setIntranetLogin();
        }
    }

    public void setIntranetLogin() {
        intra_loginid.setVisibility(View.VISIBLE);
        intra_loginid.setText(DsedjSP.newInstance().getString("intra_loginid", ""));
        intranet_menu_layout.setVisibility(View.VISIBLE);
        intranet_layout.setVisibility(View.GONE);
        // The dialog is shown before the asynchronous check; onFinally dismisses it whether the
        // check succeeds or fails.
        progressDialog.show();
        Api.intranetCheck(new SimpleCallback<Boolean>(this) {
            @Override
            public void onSuccess(String msg, Boolean data) {
                Log.i(TAG, "intranetCheck:"+ data);
                // A false result means the session is no longer valid. The code then logs out,
                // clears the stored user and re-evaluates, which shows the logged-out layout once
                // the key reads as blank.
                if (data) {
                    Api.getIntranetMenu(new SimpleCallback<List<MenuBean>>(AboutUsActivity.this) {
                        @Override
                        public void onSuccess(String msg, List<MenuBean> data) {
                            addIntranetMenu(data);
                        }
                    });
                } else {
                    Api.intranetLogout();
                    DsedjSP.newInstance().clearIntraUser();
                    setIntranetLoginStatus();
                }

            }

            @Override
            public void onFinally() {
                progressDialog.dismiss();
            }
        });
    }

    public void setIntranetLogout() {
        intra_loginid.setVisibility(View.GONE);
        intranet_menu_layout.setVisibility(View.GONE);
        intranet_layout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        setToolbarTitle(getString(R.string.about_us_title));

        tel_layout.setOnClickListener(this);
        fax_layout.setOnClickListener(this);
        email_layout.setOnClickListener(this);
        web_layout.setOnClickListener(this);
        address_layout.setOnClickListener(this);

        setIntranetLoginStatus();

        intranet_layout.setOnClickListener(v -> {
            // Opens the intranet login page; web_title is not set on this path.
            web_url = "https://portal.agency.example/space/inc/app_login_page.jsp";
            openCordovaWeb();
        });

    }

    public void setClipboard(String value) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // "Label" is only the clip's description; the copied text is value.
        ClipData clip = ClipData.newPlainText("Label", value);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * Item 0 runs the given action and item 1 copies value. Cancel has a null listener, so it only
     * dismisses the dialog.
     */
    public void alert(String title, String value, String option, Runnable runnable) {
        String[] items = new String[]{option, getString(R.string.about_us_copy)};
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(title).setItems(items, (dialogInterface, i) -> {
            if (i == 0) {
                runnable.run();
            } else {
                setClipboard(value);
            }
        }).setPositiveButton(R.string.about_us_cancel, null).create();
        dialog.show();
    }

    /**
     * Copy-only variant: the single item copies value.
     */
    public void alert(String title, String value) {
        String[] items = new String[]{getString(R.string.about_us_copy)};
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(title).setItems(items, (dialogInterface, i) -> {
            setClipboard(value);
        }).setPositiveButton(R.string.about_us_cancel, null).create();
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // For fax, the dialog title includes the area prefix but the copied value does not.
        if (v.getId() == R.id.tel_layout) {
            alert("5550 0100", "5550 0100", getString(R.string.about_us_call), () -> {
                Uri uri = Uri.parse("tel:" + "5550 0100");
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call itself.
                Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                startActivity(intent);
            });
        } else if (v.getId() == R.id.fax_layout) {
            alert("(853)5550 0199", "5550 0199");
        } else if (v.getId() == R.id.email_layout) {
            alert("webmaster@agency.example", "webmaster@agency.example");
        } else if (v.getId() == R.id.web_layout) {
            alert("https://www.agency.example", "https://www.agency.example", getString(R.string.about_us_open), () -> {
                Uri uri = Uri.parse("https://www.agency.example");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            });
        } else if (v.getId() == R.id.address_layout) {
            alert(getString(R.string.about_us_address), getString(R.string.about_us_address));
        }
    }
}
