/*
 * Holds one app-wide constant, a language override set to null.
 */
package com.jaldavia.app;

public final class AppConstants {
    public final static String LANGUAGE_OVERRIDE = null;
}
