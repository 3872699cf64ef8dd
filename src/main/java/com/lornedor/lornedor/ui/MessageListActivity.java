/*
 * Hosts MessageListFragment in a single-pane layout with a toolbar. Both back and Up rebuild the
 * parent task stack, and message notifications are cancelled each time the screen resumes.
 */
package com.lornedor.lornedor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.view.MenuItem;

import com.lornedor.lornedor.R;
import com.lornedor.lornedor.sync.data.MessageSyncHelper;

public class MessageListActivity extends SimpleSinglePaneActivity {

    @Override
    protected String getScreenLabel() {
        // Label reported for this screen.
        return "Lista de Mensagens";
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_singlepane_toolbar;
    }

    @Override
    protected Fragment onCreatePane() {
        return new MessageListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar Up button behaves exactly like back.
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        doBack();
    }

    /**
     * When a parent activity is declared, it starts that parent along with its own parent stack;
     * otherwise it falls back to the default back behaviour.
     */
    private void doBack() {

        Intent upIntent = NavUtils.getParentActivityIntent(this);
        if (upIntent != null) {
            TaskStackBuilder.create(this)
                    // Add all of this activity's parents to the back stack
                    .addNextIntentWithParentStack(upIntent)
                            // Navigate up to the closest parent
                    .startActivities();
        } else {
            super.onBackPressed();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Pending message notifications are cleared whenever the list becomes visible.
        MessageSyncHelper.cancelAllNotifications(MessageListActivity.this);
    }
}
