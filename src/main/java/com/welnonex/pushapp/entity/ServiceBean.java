/*
 * Serializable service entry; id is a boxed Long, so it may be null.
 */
package com.welnonex.pushapp.entity;

import com.welnonex.pushapp.utils.LocalizationUtils;

import java.io.Serializable;

import lombok.Data;

@Data
public class ServiceBean implements Serializable {

    public Long id;
    public String title;
    public String icon;
    public String url;
    public String e_title;
    public String p_title;
    public String fitTitle;
    public String msg_digest;
    public String appsrunmethod;

    /**
     * Distinct from Lombok's getFitTitle; computes from LocalizationUtils.get(title, null,
     * e_title, p_title) instead of the fitTitle field.
     */
    public String getfitTitle(){

        return LocalizationUtils.get(title, null, e_title, p_title);
    }
}
