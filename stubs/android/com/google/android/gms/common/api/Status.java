/* Stand-in for the Google sign-in services: the outcome of a call (the callers read nothing from it). */
package com.google.android.gms.common.api;

public class Status {
}
