/* Stand-in for the Facebook sign-in SDK: the answer to a graph request (the callers read nothing from it). */
package com.facebook;

public class GraphResponse {
    GraphResponse() {
    }
}
