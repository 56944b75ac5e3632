/*
 * Maps the FONT_SIZE preference to a theme: 1 gives Medium, 2 gives Large, and any other value or
 * a missing key gives AppTheme.
 */
package com.welnonex.pushapp.ui;

import com.welnonex.pushapp.utils.sp.SPUtils;

import mo.gov.dsedj.www.R;

public class StyleUtils {

    public static int getTheme() {
        int themeType = SPUtils.newInstance().getInt("FONT_SIZE", 0);
        if (themeType == 1) {
            return R.style.Medium_AppTheme;
        }
        if (themeType == 2) {
            return R.style.Large_AppTheme;

        }
        return R.style.AppTheme;
    }


}
