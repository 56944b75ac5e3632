/*
 * Serializable notice with title variants and a digest; Lombok @Data builds accessors.
 */
package com.welnonex.pushapp.entity;

import com.welnonex.pushapp.utils.LocalizationUtils;

import java.io.Serializable;

import lombok.Data;

@Data
public class Notice implements Serializable {
    public String title;
    public String e_title;
    public String p_title;
    public String msg_digest;
    public String fitTitle;

    /**
     * Ignores the fitTitle field and returns LocalizationUtils.get(title, null, e_title, p_title).
     */
    public String getfitTitle(){

        return LocalizationUtils.get(title, null, e_title, p_title);
    }
}
