/* Stand-in for the event reporting SDK's login event: its method, success and attributes. */
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

public class LoginEvent {
    private final Map<String, Object> mAttributes = new LinkedHashMap<>();

    public LoginEvent putMethod(String method) {
        return putCustomAttribute("method", method);
    }

    public LoginEvent putSuccess(boolean success) {
        mAttributes.put("success", success);
        return this;
    }

    /**
     * No limits on key length, value length or attribute count are checked here, unlike the real
     * SDK.
     */
    public LoginEvent putCustomAttribute(String key, String value) {
        mAttributes.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        return "login " + mAttributes;
    }
}
