/*
 * Singleton over the private "PREFERENCES_SERVICES" store. It keeps a map of services per user
 * under a key built from the login values in DsedjSP. Saving and reading both recompute that key
 * at call time, so the map used follows whichever user is currently stored.
 */
package com.welnonex.pushapp.utils.sp;

import android.content.Context;
import android.content.SharedPreferences;

import com.welnonex.pushapp.entity.ServiceBean;
import com.welnonex.pushapp.utils.ContextUtils;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class ServiceSP extends SPUtils {
    private static ServiceSP USER_SERVICE_SP;

    public static synchronized ServiceSP newInstance() {
        if (USER_SERVICE_SP == null) {
            USER_SERVICE_SP = new ServiceSP();
            USER_SERVICE_SP.sharedPreferences = ContextUtils.getContext().getSharedPreferences("PREFERENCES_SERVICES", Context.MODE_PRIVATE);
        }
        return USER_SERVICE_SP;
    }

    /**
     * Removes the service maps of every user, not just the current one.
     */
    public void clear() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.apply();
        editor.commit();
    }

    public String getUserKey() {
        String ocode = DsedjSP.newInstance().getString("ocode", "default");
        String gid = DsedjSP.newInstance().getString("gid", "default");
        // Example: login "u1", gid "g2", ocode "o3" gives "u1_g2_o3"; with all three missing it
        // gives "default_default_default".
        String key = DsedjSP.newInstance().getString("portal_loginid", "default") + "_" + gid + "_" + ocode;
        System.out.println("userkey:" + key);
        return key;
    }

    public void saveUserService(Map<Long, ServiceBean> userService) {
        save(getUserKey(), userService);
    }

    public Map<Long, ServiceBean> getUserService(Serializable serializable) {
        // The second argument is passed straight to getSerializable; the result is cast to the map
        // type.
        return (Map<Long, ServiceBean>) getSerializable(getUserKey(), serializable);
    }

    public Map<Long, ServiceBean> getUserService() {
        // The cast selects the Serializable overload; a LinkedHashMap fits both overloads, so
        // without it the call is ambiguous.
        return getUserService((Serializable) new LinkedHashMap<Long, ServiceBean>());
    }

    /**
     * Returns the stored map if present, otherwise the given fallback, otherwise a new empty
     * LinkedHashMap, so it never returns null.
     */
    public Map<Long, ServiceBean> getUserService(Map<Long, ServiceBean> serializable) {
        Map<Long, ServiceBean> services = getUserService((Serializable) null);
        if (services != null) {
            return services;
        } else if (serializable != null) {
            return serializable;
        }
        return new LinkedHashMap<>();
    }
}
