/*
 * Hosts PrizeCampaignsFragment as the single pane inside the shared toolbar layout, with its own
 * screen label.
 */
package com.lornedor.lornedor.ui;

import android.support.v4.app.Fragment;

import com.lornedor.lornedor.R;

public class PrizeCampaignsActivity extends SimpleSinglePaneActivity {
    @Override
    protected int getContentViewResId() {
        return R.layout.activity_singlepane_toolbar;
    }

    @Override
    protected Fragment onCreatePane() {
        return new PrizeCampaignsFragment();
    }

    @Override
    protected String getScreenLabel() {
        return "Lista de Mensagens";
    }
}
