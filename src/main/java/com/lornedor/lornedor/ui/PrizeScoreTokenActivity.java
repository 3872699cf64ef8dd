/*
 * Hosts PrizeScoreTokenFragment as the single pane in the shared toolbar layout, and routes the
 * toolbar's home button through onBackPressed.
 */
package com.lornedor.lornedor.ui;

import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.lornedor.lornedor.R;

public class PrizeScoreTokenActivity extends SimpleSinglePaneActivity{
    @Override
    protected int getContentViewResId() {
        return R.layout.activity_singlepane_toolbar;
    }

    @Override
    protected Fragment onCreatePane() {
        return new PrizeScoreTokenFragment();
    }

    @Override
    protected String getScreenLabel() {
        return "Score Token";
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Home is handled like the Back key; other items fall through to the superclass.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
