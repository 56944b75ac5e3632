/*
 * Body text variants with Lombok accessors.
 */
package com.welnonex.pushapp.entity;

import com.welnonex.pushapp.utils.LocalizationUtils;

import lombok.Data;

@Data
public class TermsPrivacyBean {
    public String msg_body;
    public String e_msg_body;
    public String p_msg_body;
    public String fit_msg_body;

    /**
     * Lombok skips generating this getter, so the stored fit_msg_body is bypassed for
     * LocalizationUtils.get(msg_body, null, e_msg_body, p_msg_body).
     */
    public String getFit_msg_body(){

        return LocalizationUtils.get(msg_body, null, e_msg_body, p_msg_body);
    }


}
