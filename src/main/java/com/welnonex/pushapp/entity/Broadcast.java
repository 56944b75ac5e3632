/*
 * Public-field holder for a broadcast message, without Lombok accessors or Serializable.
 */
package com.welnonex.pushapp.entity;

public class Broadcast {
    public String alert;
    public String button;
    public String url;
    public String date;
    public String image;
}
