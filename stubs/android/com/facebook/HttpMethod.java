/* Stand-in for the Facebook sign-in SDK: the method of a graph request. */
package com.facebook;

public enum HttpMethod {
    GET, DELETE
}
