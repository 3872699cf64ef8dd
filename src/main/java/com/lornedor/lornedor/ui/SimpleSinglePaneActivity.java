package com.lornedor.lornedor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lornedor.lornedor.R;

/**
 * Hosts the fragment from onCreatePane() in R.id.root_container, with the intent as its arguments.
 */
public abstract class SimpleSinglePaneActivity extends BaseActivity {
    private static final String TAG_PANE = "single_pane";

    private Fragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentViewResId());

        CharSequence title = getIntent().getCharSequenceExtra(Intent.EXTRA_TITLE);
        if (title != null)
            setTitle(title);

        if (savedInstanceState == null) {
            mFragment = onCreatePane();
            mFragment.setArguments(intentToFragmentArguments(getIntent()));
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.root_container, mFragment, TAG_PANE)
                    .commit();
        } else {
            mFragment = getSupportFragmentManager().findFragmentByTag(TAG_PANE);
        }
    }

    protected int getContentViewResId() {
        return R.layout.activity_singlepane_toolbar;
    }

    protected abstract Fragment onCreatePane();

    public Fragment getFragment() {
        return mFragment;
    }
}
