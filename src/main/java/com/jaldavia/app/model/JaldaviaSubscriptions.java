/*
 * Holds four subscription lists (flash, warning, flood, splash), mapped by field name.
 */
package com.jaldavia.app.model;

import java.util.List;

public class JaldaviaSubscriptions {
    public List<Subscription> flash;
    public List<Subscription> warning;
    public List<Subscription> flood;
    public List<Subscription> splash;
}
