/*
 * Holds four string constants naming error conditions; there is no logic.
 */
package com.lornedor.lornedor.utils;

public class AnswersHelper {
    public static final String NO_SOCIAL_ACCOUNT = "NO_SOCIAL_NETWORK";
    public static final String NO_LOCATION_SERVICE = "NO_LOCATION_SERVICE";
    public static final String CONNECTION_ERROR = "CONNECTION_ERROR";
    public static final String ERROR = "ERROR";
}
