/*
 * Wraps SharedPreferences with typed getters and savers that all go through the protected
 * sharedPreferences field. newInstance lazily creates one shared object for the default file and
 * needs ContextUtils to be initialised first. Each save writes with apply. Maps are stored as
 * Base64 text of their Java serialisation and read back as Serializable, and any read failure
 * returns the caller's default.
 */
package com.welnonex.pushapp.utils.sp;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.welnonex.pushapp.entity.ServiceBean;
import com.welnonex.pushapp.utils.ContextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Map;

/**
 * SharedPreferences access. newInstance() is the file PREFERENCES_DEFAULT; DsedjSP and ServiceSP
 * point sharedPreferences at their own files.
 */
public class SPUtils {
    /**
     * Created on the first newInstance call and reused after that.
     */
    private static SPUtils SP_UTILS = null;

    protected SharedPreferences sharedPreferences;

    /**
     * synchronized so two threads calling at once cannot each create an instance.
     */
    public static synchronized SPUtils newInstance() {
        if (SP_UTILS == null) {
            SP_UTILS = new SPUtils();
            // ContextUtils.getContext() is null before ContextUtils.init runs, and this line would
            // then throw.
            SP_UTILS.sharedPreferences = ContextUtils.getContext().getSharedPreferences("PREFERENCES_DEFAULT", Context.MODE_PRIVATE);
        }
        return SP_UTILS;
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String defValue) {
        return sharedPreferences.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sharedPreferences.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return sharedPreferences.getInt(key, defValue);
    }

    public void save(String key, String value) {
        // apply writes to disk in the background, but reads made right after it already see the
        // new value.
        sharedPreferences.edit().putString(key, value).apply();
    }

    public void save(String key, boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    public void save(String key, int value) {
        sharedPreferences.edit().putInt(key, value).apply();
    }

    /**
     * Stores the map (a Serializable map such as LinkedHashMap) as Base64 of its Java
     * serialisation; read it back with getSerializable.
     */
    public void save(String key, Map<Long, ServiceBean> value) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        } catch (IOException e) {
            // Writing fails when any key or value in the map cannot be serialised, and the key is
            // named in the message.
            throw new IllegalArgumentException("not serializable: " + key, e);
        }
        // NO_WRAP keeps the text on one line, and getSerializable decodes it with the same flag.
        save(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
    }

    /**
     * The object stored with save(key, map), or defValue when missing or unreadable.
     */
    public Serializable getSerializable(String key, Serializable defValue) {
        String value = sharedPreferences.getString(key, null);
        if (value == null) {
            return defValue;
        }
        // A plain string saved under this key fails to decode or deserialise, so it falls to the
        // catch and returns defValue.
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(value, Base64.NO_WRAP)))) {
            // The caller has to cast the result back to the map type it saved.
            return (Serializable) in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return defValue;
        }
    }
}
