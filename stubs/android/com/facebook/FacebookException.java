/* Stand-in for the Facebook sign-in SDK: a failed login. */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
