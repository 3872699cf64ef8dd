/*
 * Supplies SimpleSinglePaneActivity with the edit-personal-info string as its screen label, the
 * toolbar single-pane layout and a RegisterFragment as its pane.
 */
package com.lornedor.lornedor.ui;

import android.support.v4.app.Fragment;

import com.lornedor.lornedor.R;

public class UserInfoActivity extends SimpleSinglePaneActivity {
    @Override
    protected String getScreenLabel() {
        return getString(R.string.action_edit_personal_info);
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_singlepane_toolbar;
    }

    @Override
    protected Fragment onCreatePane() {
        return new RegisterFragment();
    }
}
