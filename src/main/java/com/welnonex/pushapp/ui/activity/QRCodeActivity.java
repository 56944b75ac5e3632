/*
 * Scans QR codes with a ZBarView and hands the decoded text to the result screen. The scan view is
 * looked up and set as this activity's delegate in onCreate. Preview and recognition start in
 * onStart, stop in onStop, and the view is released in onDestroy, so the camera runs only while
 * the screen is visible. On success it vibrates, opens QRCodeResultActivity with the text in the
 * "result" extra, and finishes. Brightness callbacks add or strip a darkness hint in the scan box
 * tip. A gallery result with the matching request code decodes the first returned image path.
 */
package com.welnonex.pushapp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zbar.ZBarView;

import com.welnonex.pushapp.BasicActivity;

import mo.gov.dsedj.www.R;

/**
 * 二维码
 */
public class QRCodeActivity extends BasicActivity implements QRCodeView.Delegate{

    private static final String TAG = QRCodeActivity.class.getSimpleName();
    /**
     * Extra key under which a photo picker returns its list of selected paths; onActivityResult
     * reads it.
     */
    private static final String EXTRA_SELECTED_PHOTOS = "EXTRA_SELECTED_PHOTOS";
    // 请求码
    private static final int REQUEST_CODE_CHOOSE_QRCODE_FROM_GALLERY = 666;

    protected ZBarView mZBarView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code);
        mZBarView = findViewById(R.id.zbarview);
        mZBarView.setDelegate(this);
        //设置标题栏
        setToolbarTitle(getString(R.string.Qrcode_title));
    }

    @Override
    public void onStart() {
        super.onStart();
        mZBarView.startCamera();  // 打开后置摄像头开始预览，但是并未开始识别
        mZBarView.startSpotAndShowRect(); // 显示扫描框，并开始识别
    }

    @Override
    public void onStop() {
        // Stopped before super.onStop, so the preview is shut down while the activity is still in
        // its stopped transition.
        mZBarView.stopCamera(); // 关闭摄像头预览，并且隐藏扫描框
        super.onStop();
    }

    @Override
    public void onDestroy() {
        mZBarView.onDestroy(); // 销毁二维码扫描控件
        super.onDestroy();
    }

    /**
     * 振动
     */
    public void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Vibrates for 200 milliseconds as feedback for a successful scan.
        vibrator.vibrate(200);
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        Log.i(TAG, "result:" + result);
        vibrate();
        Intent intent = new Intent(this, QRCodeResultActivity.class);
        intent.putExtra("result", result);
        startActivity(intent);
        // Finishes after starting the result screen, so going back does not return to this
        // scanner.
        finish();
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
        // 这里是通过修改提示文案来展示环境是否过暗的状态，接入方也可以根据 isDark 的值来实现其他交互效果
        String tipText = mZBarView.getScanBoxView().getTipText();
        // This hint text doubles as a marker: the contains check stops it being appended again on
        // repeated dark callbacks.
        String ambientBrightnessTip = "环境过暗，请打开闪光灯";
        if (isDark) {
            if (!tipText.contains(ambientBrightnessTip)) {
                mZBarView.getScanBoxView().setTipText(tipText + ambientBrightnessTip);
            }
        } else {
            if (tipText.contains(ambientBrightnessTip)) {
                // Cuts at the first occurrence of the hint, so "Scan code" + hint becomes "Scan
                // code"; any text after the hint is dropped as well.
                tipText = tipText.substring(0, tipText.indexOf(ambientBrightnessTip));
                mZBarView.getScanBoxView().setTipText(tipText);
            }
        }
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        Log.e(TAG, "打开相机出错");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The scan rectangle is shown again whenever any activity result returns, whatever the
        // result code.
        mZBarView.showScanRect();
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_CHOOSE_QRCODE_FROM_GALLERY) {
                // Only element 0 of the returned path list is decoded; further selections are
                // ignored.
                String picturePath = data.getStringArrayListExtra(EXTRA_SELECTED_PHOTOS).get(0);
                mZBarView.decodeQRCode(picturePath);
            }
        }
    }
}
