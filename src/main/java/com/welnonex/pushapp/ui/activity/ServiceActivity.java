/*
 * Lets the user choose which services appear in their own section. initData loads the catalogue
 * from the server and takes the user's selection from ServiceSP, which is given the server's
 * commonService. It then fills two grids: the user's services with a delete icon, and the
 * remaining catalogue with an add icon. Each tap moves a service between the maps, saves
 * userServices, rebuilds both grids and sets MainActivity.RELOAD_USER_SERVICE. LinkedHashMaps keep
 * the tiles in insertion order.
 */
package com.welnonex.pushapp.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.GridLayout;

import com.welnonex.pushapp.PermissionActivity;
import com.welnonex.pushapp.api.Api;
import com.welnonex.pushapp.entity.MainData;
import com.welnonex.pushapp.entity.ServiceBean;
import com.welnonex.pushapp.ui.ServiceViewUtils;
import com.welnonex.pushapp.utils.annotation.InjectView;
import com.welnonex.pushapp.utils.net.SimpleCallback;
import com.welnonex.pushapp.utils.sp.ServiceSP;

import java.util.LinkedHashMap;
import java.util.Map;

import mo.gov.dsedj.www.R;

/**
 * 所有服务
 */
public class ServiceActivity extends PermissionActivity {

    @InjectView(value = R.id.my_service_layout)
    GridLayout my_service_layout;

    @InjectView(value = R.id.all_service_layout)
    GridLayout all_service_layout;

    /**
     * Full service catalogue keyed by service id, filled from the server's allService.
     */
    private Map<Long, ServiceBean> services = new LinkedHashMap<>();
    /**
     * The user's chosen services keyed by id; replaced as a whole on load and persisted after
     * every change.
     */
    private Map<Long, ServiceBean> userServices = new LinkedHashMap<>();

    private void setUserService() {
        // The listener relies on each tile's tag holding its ServiceBean to know which id to
        // remove.
        setGridLayout(my_service_layout, userServices, R.mipmap.delete_3x, (View view) -> {
            ServiceBean serviceBean = (ServiceBean) view.getTag();
            userServices.remove(serviceBean.id);
            ServiceSP.newInstance().saveUserService(userServices);
            // Both grids are rebuilt, because a service removed here must reappear among the
            // addable ones.
            setUserService();
            setAllService();
            MainActivity.RELOAD_USER_SERVICE = true;
        });
    }

    public void setGridLayout(GridLayout gridLayout, Map<Long, ServiceBean> services, int imageResourceId, View.OnClickListener onClickListener) {
        // Clearing first lets the grids be rebuilt on every change without duplicating tiles.
        gridLayout.removeAllViews();
        for (Map.Entry<Long, ServiceBean> entry : services.entrySet()) {
            gridLayout.addView(ServiceViewUtils.getServiceView(this, gridLayout, entry.getValue(), imageResourceId, onClickListener));
        }
        ServiceViewUtils.fullGridLayout(this, gridLayout, 4, services.size());
    }

    private void setAllService() {
        // Works on a copy, so hiding the user's services never changes the catalogue. Example:
        // catalogue {1,2,3} with user {2} shows tiles 1 and 3.
        Map<Long, ServiceBean> unusedServices = new LinkedHashMap<>();
        unusedServices.putAll(services);
        for (Long id : userServices.keySet()) {
            unusedServices.remove(id);
        }
        setGridLayout(all_service_layout, unusedServices, R.mipmap.add_3x, (View view) -> {
            ServiceBean serviceBean = (ServiceBean) view.getTag();
            // Keyed by id, so adding a service that is already chosen overwrites it instead of
            // duplicating it.
            userServices.put(serviceBean.id, serviceBean);
            ServiceSP.newInstance().saveUserService(userServices);
            setUserService();
            setAllService();
            MainActivity.RELOAD_USER_SERVICE = true;
        });
    }

    public void initData() {
        progressDialog.show();
        Api.getAllService(new SimpleCallback<MainData>(this) {
            @Override
            public void onSuccess(String R_Code, MainData result) {
                // The user map is set before the catalogue is filled; setAllService only runs
                // after the catalogue has been merged in.
                userServices = ServiceSP.newInstance().getUserService(result.commonService);
                setUserService();
                // A null allService leaves the catalogue as it is, but the add grid is still
                // rebuilt.
                if (result.allService != null) {
                    services.putAll(result.allService);
                }
                setAllService();
            }

            @Override
            public void onFinally() {
                progressDialog.dismiss();
            }
        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service);
        //设置标题栏
        setToolbarTitle(getString(R.string.service_title));
        initData();
    }

}
