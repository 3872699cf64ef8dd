/*
 * Drawer screen that hosts a PrizeStoreFragment pane under the fidelity label and reports drawer
 * item 4 as its own.
 */
package com.lornedor.lornedor.ui;

import android.support.v4.app.Fragment;

import com.lornedor.lornedor.R;

public class PrizeStoreActivity extends DrawerActivity {

    @Override
    protected String getScreenLabel() {
        return getString(R.string.fidelity);
    }

    @Override
    protected Fragment onCreatePane() {
        return new PrizeStoreFragment();
    }

    @Override
    protected int getSelfNavDrawerItem() {
        return 4;
    }
}
