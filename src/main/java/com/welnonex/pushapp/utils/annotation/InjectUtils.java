/*
 * Binds views into fields by reflection. Each field marked with InjectView has its id looked up
 * with findViewById, and the view found is written into that field. The Activity version searches
 * the activity's own view tree. The Fragment version searches the given root view and scans two
 * classes: the fragment's runtime class and its direct superclass. An id with no matching view
 * leaves the field null. A field that cannot be written is logged by name and stops binding with
 * an unchecked exception.
 */
package com.welnonex.pushapp.utils.annotation;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;

import java.lang.reflect.Field;

/**
 * View 注入
 */
public class InjectUtils {
    /**
     * 注入到 Activity
     */
    public static void inject(Activity activity) throws RuntimeException {

        // Only fields declared on the runtime class are scanned, so annotated fields inherited
        // from a base activity are not bound.
        Class<? extends Activity> value = activity.getClass();
        // 得到所有成员变量
        Field[] declaredFields = value.getDeclaredFields();
        for (Field field : declaredFields) {
            // 找出被注入的属性
            if (field.isAnnotationPresent(InjectView.class)) {
                // 找 Id
                InjectView annotation = field.getAnnotation(InjectView.class);
                View viewById = activity.findViewById(annotation.value());

                try {
                    // Needed so private annotated fields can be written; without it set throws and
                    // binding aborts.
                    field.setAccessible(true);
                    // Fails when the field's declared type cannot hold the view found, for example
                    // a non-View field type.
                    field.set(activity, viewById);
                } catch (Exception e) {
                    Log.d("InjectUtils", field.getName() + "有問題");
                    throw new RuntimeException();

                }
            }
        }

    }

    /**
     * 注入到 Fragment
     */
    public static void inject(Fragment fragment, View view) throws RuntimeException {
        // The first pass covers the fragment class's own fields.
        _inject(fragment, fragment.getClass(), view);
        // The second pass covers only the direct superclass; annotated fields declared further up
        // are never bound.
        _inject(fragment, fragment.getClass().getSuperclass(), view);
    }

    /**
     * Fields are read from value but written on fragment, so value must be the fragment's class or
     * one of its superclasses.
     */
    public static void _inject(Fragment fragment, Class value, View view) throws RuntimeException {


        // 得到所有成员变量
        Field[] declaredFields = value.getDeclaredFields();
        for (Field field : declaredFields) {
            // 找出被注入的属性
            if (field.isAnnotationPresent(InjectView.class)) {
                // 找 Id
                InjectView annotation = field.getAnnotation(InjectView.class);
                View viewById = view.findViewById(annotation.value());

                try {
                    field.setAccessible(true);
                    field.set(fragment, viewById);
                } catch (Exception e) {
                    Log.d("InjectUtils", field.getName() + "有問題");
                    throw new RuntimeException();
                }
            }
        }

    }
}
