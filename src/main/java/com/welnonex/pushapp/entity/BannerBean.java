/*
 * Serializable holder for one banner entry; Lombok @Data generates accessors, equals, hashCode and
 * toString.
 */
package com.welnonex.pushapp.entity;

import java.io.Serializable;

import lombok.Data;

@Data
public class BannerBean implements Serializable {
    public String id;
    public String title;
    public String icon;
    public String url;
    public String appsrunmethod;
}
