/*
 * Stand-in for the BGAQRCode library's ZBar module (cn.bingoogolapple.qrcode.zbar, not served by
 * any registry here): the scanner view a layout inflates; all behaviour is QRCodeView's.
 */
package cn.bingoogolapple.qrcode.zbar;

import android.content.Context;
import android.util.AttributeSet;

import cn.bingoogolapple.qrcode.core.QRCodeView;

public class ZBarView extends QRCodeView {

    public ZBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
