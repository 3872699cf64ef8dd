/*
 * Supplies SimpleSinglePaneActivity with the visited-places string as its screen label, the
 * toolbar single-pane layout and a VisitedPlacesFragment as its only pane.
 */
package com.lornedor.lornedor.ui;

import android.support.v4.app.Fragment;

import com.lornedor.lornedor.R;

/**
 * An activity to show the user visited places.
 */
public class VisitedPlacesActivity extends SimpleSinglePaneActivity {

    @Override
    protected String getScreenLabel() {
        return getString(R.string.visited_places);
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_singlepane_toolbar;
    }

    @Override
    protected Fragment onCreatePane() {
        return new VisitedPlacesFragment();
    }
}
