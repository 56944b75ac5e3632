/*
 * Follows a teacher-card scan from the main screen's common service tile, through the camera
 * permission request and the scanner, to the result screen, and checks that a failed card request
 * leaves that screen without a toast or page content. main() reaches the main screen as a later
 * start does, and tile() waits for the common grid to load, then finds a tile by its text. The
 * first test feeds the scanner view a generated QR picture from a file, so decoding, the card
 * request and the "scan again" loop all run without a camera.
 */
package com.welnonex.pushapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.bingoogolapple.qrcode.zbar.ZBarView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.welnonex.pushapp.ui.activity.MainActivity;
import com.welnonex.pushapp.ui.activity.QRCodeActivity;
import com.welnonex.pushapp.ui.activity.QRCodeResultActivity;
import com.welnonex.pushapp.utils.net.NetUtil;
import com.welnonex.pushapp.utils.sp.SPUtils;

import java.io.File;
import java.io.FileOutputStream;

import mo.gov.dsedj.www.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QrScanTest {
    /** A later start: launcher, broadcast list, its back button. */
    static MainActivity main() {
        // FIRST_BLOOD false skips the terms screen, so launch lands on the broadcast list, whose
        // left0 button opens the main screen.
        SPUtils.newInstance().save("FIRST_BLOOD", false);
        Activity list = AppRun.launch();
        list.findViewById(R.id.left0).performClick();
        return AppRun.next(list);
    }

    /** The loaded common service tile showing the title. */
    static View tile(Activity main, String title) {
        ViewGroup grid = main.findViewById(R.id.common_service_layout);
        // More than one child means the loaded tiles are in; the loop below returns the first tile
        // whose text contains title and ends only on a match.
        AppRun.await(() -> grid.getChildCount() > 1);
        for (int i = 0; ; i++) {
            if (AppRun.screenText(grid.getChildAt(i)).contains(title)) return grid.getChildAt(i);
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scannedPictureShowsTheCardAndScanAgainOpensTheScanner() throws Exception {
        MainActivity main = main();
        tile(main, "Scan teacher card").performClick();
        // The tile asks for CAMERA first; after the grant, delivering request code 1001 opens the
        // scanner.
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.onRequestPermissionsResult(1001, new String[]{Manifest.permission.CAMERA}, new int[]{0});
        QRCodeActivity scanner = AppRun.next(main);

        // The camera's part: a picture of the card's code, decoded by the scanner view.
        BitMatrix code = new QRCodeWriter().encode("T123456", BarcodeFormat.QR_CODE, 200, 200);
        // Pixels are row-major: index i is x = i % 200, y = i / 200, so i = 401 is x 1, y 2; set
        // modules are opaque black and the rest -1, opaque white.
        int[] pixels = new int[200 * 200];
        for (int i = 0; i < pixels.length; i++) pixels[i] = code.get(i % 200, i / 200) ? 0xff000000 : -1;
        File file = File.createTempFile("card", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(pixels, 200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ((ZBarView) scanner.findViewById(R.id.zbarview)).decodeQRCode(file.getPath());

        // A decoded code finishes the scanner and opens the result screen, which then waits for
        // the card request to answer.
        Activity result = AppRun.next(scanner);
        assertTrue(scanner.isFinishing());
        // The stand-in answers the card only to a rightly signed request.
        AppRun.await(() -> AppRun.screenText(result.getWindow().getDecorView()).contains("CHAN TAI MAN"));
        // "Scan again" finishes the result screen and opens a new scanner.
        result.findViewById(R.id.scan_again).performClick();
        assertTrue(result.isFinishing());
        assertTrue(AppRun.next(result) instanceof QRCodeActivity);
    }

    @Test
    public void failedCardRequestLeavesTheResultScreenQuiet() {
        QRCodeActivity scanner = Robolectric.buildActivity(QRCodeActivity.class).setup().get();
        String server = System.getProperty(NetUtil.SERVER_PROPERTY);
        // The server property is pointed at an address where the connection fails and is restored
        // in finally, so other tests keep the shared server.
        System.setProperty(NetUtil.SERVER_PROPERTY, "http://127.0.0.1:1");
        try {
            scanner.onScanQRCodeSuccess("T123456");
            QRCodeResultActivity result = AppRun.next(scanner);
            AppRun.await(() -> !result.getProgressDialog().isShowing());
            // After the failed request the progress dialog closes, no toast appears, and the web
            // view is never given data to show.
            assertNull(ShadowToast.getLatestToast());
            assertNull(shadowOf((WebView) result.findViewById(R.id.webview)).getLastLoadDataWithBaseURL());
        } finally {
            System.setProperty(NetUtil.SERVER_PROPERTY, server);
        }
    }
}
