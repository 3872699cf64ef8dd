/*
 * Hosts a LoginFragment as the single pane, with the screen label Login.
 */
package com.lornedor.lornedor.ui;

import android.support.v4.app.Fragment;

public class LoginActivity extends SimpleSinglePaneActivity {

    @Override
    protected String getScreenLabel() {
        return "Login";
    }

    @Override
    protected Fragment onCreatePane() {
        return new LoginFragment();
    }
}
