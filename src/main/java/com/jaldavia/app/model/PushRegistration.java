/*
 * Plain fields describing a device for push registration, serialized by field name; useFcm starts
 * as true.
 */
package com.jaldavia.app.model;

public class PushRegistration {
    public String device;
    public String platform;
    public String os;
    public String version;
    public String app;
    public String timezone;
    public String language;
    public String token;
    public int metric;
    public boolean useFcm = true;
    public String id;
    public boolean premium;
}
