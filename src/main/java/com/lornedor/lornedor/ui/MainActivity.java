package com.lornedor.lornedor.ui;

import android.support.v4.app.Fragment;

/**
 * Launcher: the stores map.
 */
public class MainActivity extends DrawerActivity {

    @Override
    protected String getScreenLabel() {
        return "Mapa";
    }

    @Override
    protected Fragment onCreatePane() {
        return LocationMapFragment.newInstance();
    }

    @Override
    protected int getSelfNavDrawerItem() {
        return 0;
    }
}
