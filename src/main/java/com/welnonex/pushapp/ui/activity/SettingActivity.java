/*
 * Builds the settings screen; each row's second child view shows the current value, and tapping
 * the row acts on it. Choosing a language or font size saves it, through LocalizationUtils or the
 * FONT_SIZE preference, then restarts the task at MainActivity after 500 ms so the choice applies.
 * The push row mirrors PUSH_STATUS in a checkbox; a toggle saves the flag and calls
 * UAirshipAutopilot.setPushEnabled. The protocol row opens TermsPrivacyActivity. The version row
 * shows the installed versionName and, after repeated taps, copies the stored channelId to the
 * clipboard.
 */
package com.welnonex.pushapp.ui.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.welnonex.pushapp.BasicActivity;
import com.welnonex.pushapp.UAirshipAutopilot;
import com.welnonex.pushapp.utils.LocalizationUtils;
import com.welnonex.pushapp.utils.annotation.InjectView;
import com.welnonex.pushapp.utils.net.ThreadUtils;
import com.welnonex.pushapp.utils.sp.SPUtils;

import java.util.Arrays;
import java.util.Locale;

import mo.gov.dsedj.www.R;

public class SettingActivity extends BasicActivity {


    @InjectView(R.id.container)
    LinearLayout container;

    @InjectView(R.id.language_layout)
    RelativeLayout language_layout;

    @InjectView(R.id.font_layout)
    RelativeLayout font_layout;

    @InjectView(R.id.push_layout)
    RelativeLayout push_layout;

    @InjectView(R.id.protocol_layout)
    RelativeLayout protocol_layout;

    @InjectView(R.id.version_layout)
    RelativeLayout version_layout;

    /**
     * Counts taps on the version row; it is never reset while the activity lives.
     */
    int clickCount = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        //设置标题栏
        setToolbarTitle(getString(R.string.menu_setting));
        // Each row expects its value view at child index 1, so the layouts must keep that child
        // order.
        TextView language_value = (TextView) language_layout.getChildAt(1);
        String[] languages = getResources().getStringArray(R.array.language_name_list);
        language_value.setText(LocalizationUtils.get(languages[0], "", languages[2], languages[1]));
        language_layout.setOnClickListener((view) -> {
            new AlertDialog.Builder(this).setTitle(R.string.setting_select_language).
                    setItems(languages, (dialog, which) -> {
                        // The dialog index maps to a fixed list (0 Traditional Chinese, 1
                        // PT_LOCALE, 2 English), so language_name_list must list its names in that
                        // order.
                        LocalizationUtils.setLanguage(Arrays.asList(Locale.TRADITIONAL_CHINESE, LocalizationUtils.PT_LOCALE, Locale.ENGLISH).get(which));
                        // The task restarts after a 500 ms delay rather than at once.
                        ThreadUtils.delayUI(this, 500, () -> LocalizationUtils.makeRestartActivityTask(this, MainActivity.class));
                    }).show();
        });

        TextView font_value = (TextView) font_layout.getChildAt(1);
        // The stored level is used directly as an index into font_size_list; the default is 0, and
        // a saved value outside the array would throw.
        int font_level = SPUtils.newInstance().getInt("FONT_SIZE", 0);
        String[] font_sizes = getResources().getStringArray(R.array.font_size_list);
        font_value.setText(font_sizes[font_level]);
        font_layout.setOnClickListener((view) -> {
            new AlertDialog.Builder(this).setTitle(R.string.setting_font_size).setItems(
                    font_sizes, (dialog, which) -> {
                        // Saves the chosen list index, which is the value read back above as
                        // font_level.
                        SPUtils.newInstance().save("FONT_SIZE", which);
                        ThreadUtils.delayUI(this, 500, () -> LocalizationUtils.makeRestartActivityTask(this, MainActivity.class));
                    }).show();
        });

        boolean push_status = SPUtils.newInstance().getBoolean("PUSH_STATUS", true);
        CheckBox push_checkbox = (CheckBox) push_layout.getChildAt(1);
        push_checkbox.setChecked(push_status);
        // The listener is attached after the initial setChecked, so showing the saved state does
        // not save it again or call setPushEnabled.
        push_checkbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SPUtils.newInstance().save("PUSH_STATUS", isChecked);
            UAirshipAutopilot.setPushEnabled(isChecked);
        });
        push_layout.setOnClickListener((view) -> {
            // Flipping the checkbox here fires the listener above, so a row tap saves and applies
            // the new push state.
            push_checkbox.setChecked(!push_checkbox.isChecked());
        });

        protocol_layout.setOnClickListener((view) -> {
            startActivity(new Intent(this, TermsPrivacyActivity.class));
        });

        PackageManager packageManager = getPackageManager();
        // Shown as "1.0" if the package lookup throws, since the exception is swallowed.
        String versionName = "1.0";
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
        }
        TextView version_value = (TextView) version_layout.getChildAt(1);
        version_value.setText("v " + versionName);
        version_layout.setOnClickListener((view) -> {
            // Post-increment compares before counting: taps one to six see 0 to 5, so the copy
            // starts on the seventh tap and repeats on every tap after.
            if (clickCount++ > 5) {
                String channelId = SPUtils.newInstance().getString("channelId");
                copyToClipboard(this, channelId);
            }
        });
    }

    /**
     * Puts the text on the system clipboard as plain text with the label "Label".
     */
    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("Label", text);
        clipboardManager.setPrimaryClip(clipData);
    }
}
