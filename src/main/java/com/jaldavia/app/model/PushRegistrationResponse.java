/*
 * Carries the id returned for a push registration.
 */
package com.jaldavia.app.model;

public class PushRegistrationResponse {
    public String id;
}
