/*
 * Common contract for the social sign-in helpers: build the client, connect, query or end the
 * session.
 */
package com.lornedor.lornedor.auth.social;

import android.app.Activity;
import android.content.Intent;

import com.lornedor.lornedor.auth.social.model.SocialUser;

public interface SocialAuth {

    public void constructApi(Activity activity, SocialAuthListener listener);

    public void connect();

    public boolean isConnected();

    public void revokeAccess();

    public void signOut();

    public SocialUser getUserInfo();

    /**
     * Hosts forward their activity results here so providers can finish sign-in.
     */
    public void onActivityResult(int requestCode, int responseCode, Intent intent);

}
