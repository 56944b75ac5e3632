/*
 * Menu entry with title variants and links.
 */
package com.welnonex.pushapp.entity;

import com.welnonex.pushapp.utils.LocalizationUtils;

import lombok.Data;

@Data
public class MenuBean {
    public long id;
    public String p_title;
    public String title;
    public String msg_subject;
    public String e_title;
    public String url;
    public String realurl;
    public String icon;
    public String fitTitle;
    public String appsrunmethod;

    /**
     * Named apart from Lombok's getFitTitle, which returns the stored field; passes title, null,
     * e_title, p_title to LocalizationUtils.get.
     */
    public String getfitTitle(){

        return LocalizationUtils.get(title, null, e_title, p_title);
    }


}
