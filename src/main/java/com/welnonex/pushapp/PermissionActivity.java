/*
 * Gates QR scanning and login behind runtime permissions through EasyPermissions, then launches
 * the scanner or the Cordova web screen. Callers set web_url and web_title before a launch. The
 * launch copies them into the intent and then resets them.
 */
package com.welnonex.pushapp;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.welnonex.pushapp.ui.activity.CordovaWebActivity;
import com.welnonex.pushapp.ui.activity.QRCodeActivity;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class PermissionActivity extends BasicActivity {
    protected  String []PERMISSION_QRCODE = { android.Manifest.permission.CAMERA };
    protected  String []PERMISSION_LOGIN = { android.Manifest.permission.CAMERA , android.Manifest.permission.ACCESS_FINE_LOCATION};

    public String web_url="", web_title = null;

    /**
     * If the permission is missing, this call only requests it. Once the user grants it,
     * EasyPermissions calls this method again through the matching request code 1001, and that
     * second call starts the scanner.
     */
    @AfterPermissionGranted(1001)
    public void showQRcode() {
        if (!EasyPermissions.hasPermissions(this, PERMISSION_QRCODE)) {
            EasyPermissions.requestPermissions(this, "掃描二維碼需要打開相機和閃光燈的權限", 1001, PERMISSION_QRCODE);
        } else {
            startActivity(new Intent(this, QRCodeActivity.class));
        }
    }


    public void openCordovaWeb(){
        Intent intent = new Intent(this, CordovaWebActivity.class);
        intent.putExtra("WEB_URL", web_url);
        if (null!=web_title) intent.putExtra("WEB_TITLE", web_title);
        // Reset after being copied into the intent so a later launch doesn't reuse this URL or
        // title.
        web_url="";
        web_title=null;
        startActivity(intent);
    }

    @AfterPermissionGranted(1002)
    protected void showLogin() {
        if (!EasyPermissions.hasPermissions(this, PERMISSION_LOGIN)) {
            EasyPermissions.requestPermissions(this, "登陸需要打开相机和定位功能", 1002, PERMISSION_LOGIN);
        } else {
            Intent intent = new Intent(this, CordovaWebActivity.class);
            intent.putExtra("WEB_URL", web_url);
            if (null!=web_title) intent.putExtra("WEB_TITLE", web_title);
            web_url="";
            web_title=null;
            startActivity(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result is what lets EasyPermissions rerun the method annotated with the
        // same request code.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

}
