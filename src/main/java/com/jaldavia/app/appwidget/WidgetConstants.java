/*
 * Declares an empty final class with no fields, constructors or methods.
 */
package com.jaldavia.app.appwidget;

public final class WidgetConstants {
}
