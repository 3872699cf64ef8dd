/*
 * Shows MessagesFragment in the drawer screen labelled "Mensagens", as drawer item 1, and clears
 * message notifications through MessageSyncHelper each time it resumes.
 */
package com.lornedor.lornedor.ui;

import android.support.v4.app.Fragment;

import com.lornedor.lornedor.sync.data.MessageSyncHelper;

public class MessagesActivity extends DrawerActivity {

    @Override
    protected String getScreenLabel() {
        return "Mensagens";
    }

    @Override
    protected Fragment onCreatePane() {
        return new MessagesFragment();
    }

    @Override
    protected int getSelfNavDrawerItem() {
        return 1;
    }

    @Override
    protected void onResume() {
        super.onResume();

        MessageSyncHelper.cancelNotifications(this);
    }
}
