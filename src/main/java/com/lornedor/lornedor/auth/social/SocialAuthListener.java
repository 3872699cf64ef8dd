/*
 * Receives the signed-in user, possibly null, and connection errors from the helpers.
 */
package com.lornedor.lornedor.auth.social;

import com.lornedor.lornedor.auth.social.model.SocialUser;

public interface SocialAuthListener {

    public void onReceiveUserInfo(SocialUser user);

    public void onConnectError(String msg, int kind);

}
