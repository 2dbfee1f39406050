package com.jaldavia.app.model;

import j4.c_2;

/**
 * Keys are capitalized to match the incoming JSON.
 */
public class WarningElement {
    @c_2("Title")
    public String title;

    @c_2("MobileTitle")
    public String mobileTitle;

    @c_2("Color")
    public String color;
}
