/*
 * Builds the tiles of a service grid. It inflates the tile layouts and sizes each tile's image as
 * a square one tenth of the screen width. A service tile's click either opens the bean's URL in an
 * external viewer, loads it in the host activity's web view, or shows a QR code. Invisible
 * placeholder tiles can pad the last grid row.
 */
package com.welnonex.pushapp.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welnonex.pushapp.PermissionActivity;
import com.welnonex.pushapp.entity.ServiceBean;
import com.welnonex.pushapp.utils.ScreenUtils;

import mo.gov.dsedj.www.R;

public class ServiceViewUtils {

    // Pads the grid with invisible placeholder cells so the last row is filled
    public static void fullGridLayout(Context context, GridLayout glServices, int columnCount, int tileCount) {
        // Pads the grid with columnCount - tileCount placeholder cells, but only when tileCount is
        // between 1 and columnCount - 1. For example, columnCount 4 and tileCount 1 adds 3 cells.
        if (tileCount > 0 && tileCount < columnCount) {
            for (int i = 0; i < columnCount - tileCount; i++) {
                View child = LayoutInflater.from(context).inflate(R.layout.activity_main_service, glServices, false);
                View titleTv =child.findViewById(R.id.title);
                titleTv.setVisibility(View.INVISIBLE);
                View contentIv = child.findViewById(R.id.image);
                contentIv.setVisibility(View.INVISIBLE);
                View buttonIv = child.findViewById(R.id.button);
                buttonIv.setVisibility(View.INVISIBLE);
                // Children are inflated with attachToRoot false, so each placeholder is added
                // explicitly here.
                glServices.addView(child);
            }
        }

    }

    /**
     * Returns an unattached add tile, which the caller must add to a group; the listener goes on
     * the whole tile, not only its image.
     */
    public static View getAddServiceView(Context context, ViewGroup glServices, View.OnClickListener onClickListener) {
        float imageW = getImageWidth(context);
        View child = LayoutInflater.from(context).inflate(R.layout.activity_main_add_service, glServices, false);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int)imageW, (int)imageW);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        ImageView iv = child.findViewById(R.id.image);
        iv.setLayoutParams(lp);
        child.setOnClickListener(onClickListener);
        return child;
    }

    /**
     * An altImageResId of 0 hides the corner button. Any other id shows that drawable on the
     * button, tags it with the bean and gives it onClickListener, separately from the tile's own
     * click.
     */
    public static View getServiceView(final PermissionActivity context, ViewGroup glServices, final ServiceBean obj, int altImageResId, View.OnClickListener onClickListener) {

        float imageW = getImageWidth(context);
        View child = LayoutInflater.from(context).inflate(R.layout.activity_main_service, glServices, false);
        final TextView titleTv = child.findViewById(R.id.title);
        titleTv.setText(obj.getfitTitle());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int)imageW, (int)imageW);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        ImageView contentIv = child.findViewById(R.id.image);
        contentIv.setLayoutParams(lp);
        // If the icon fails to load, Glide shows the hot_4_3x mipmap instead.
        Glide.with(context).load(obj.icon).error(R.mipmap.hot_4_3x).into(contentIv);
        ImageView buttonIv = child.findViewById(R.id.button);
        if (altImageResId == 0) {
            buttonIv.setVisibility(View.GONE);
        } else {
            // lp is the same object already set on the image, so this top margin of dp_10 still
            // takes effect.
            lp.setMargins(0,(int) context.getResources().getDimension(R.dimen.dp_10),0,0);
            buttonIv.setImageResource(altImageResId);
            buttonIv.setOnClickListener(onClickListener);
            buttonIv.setTag(obj);
        }
        // The click handler below reads the bean back from this tag rather than from obj.
        child.setTag(obj);
        View.OnClickListener clickListener = v -> {
                    ServiceBean serviceBean = (ServiceBean) v.getTag();
                    // An appsrunmethod of "_blank" hands the URL to an ACTION_VIEW intent. Any
                    // other value, including null, stores the URL and title on the activity and
                    // then calls openCordovaWeb.
                    if ("_blank".equals(serviceBean.appsrunmethod)) {
                        Uri uri = Uri.parse(serviceBean.url);
                        Intent toWebIntent = new Intent(Intent.ACTION_VIEW, uri);
                        context.startActivity(toWebIntent);
                    } else {
                        context.web_url = serviceBean.url;
                        context.web_title = serviceBean.getfitTitle();
                        context.openCordovaWeb();
                    }
                };
        View.OnClickListener showQRClick = v -> {
            context.showQRcode();
        };
        // A msg_digest equal to "[SCANTEACHCODE]" makes the tile show the QR code instead of
        // opening its URL.
        child.setOnClickListener( "[SCANTEACHCODE]".equals(obj.msg_digest) ? showQRClick : clickListener);
        return child;
    }
    /**
     * Passes 0 and a null listener, so the tile has no corner button.
     */
    public static View getServiceView(final PermissionActivity context, ViewGroup glServices, final ServiceBean obj) {
        return getServiceView(context, glServices, obj, 0, null);
    }


    /**
     * For example, a width of 1080 px gives 108, which callers truncate to int.
     */
    public static float getImageWidth(Context context){
        return  ScreenUtils.widthPixels /10f;
    }

}
