/*
 * Defines two public string constants whose values are their names in camel case.
 */
package com.lanvalia.shopter.gcm;

public class QuickstartPreferences {

    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";

}
