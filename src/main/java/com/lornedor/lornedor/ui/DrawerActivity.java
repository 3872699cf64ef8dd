package com.lornedor.lornedor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.lornedor.lornedor.R;
import com.lornedor.lornedor.model.AppHelper;
import com.lornedor.lornedor.service.data.UserInfo;
import com.lornedor.lornedor.utils.SyncUtils;

/**
 * Top screen: a single pane with the navigation drawer. The home button opens the drawer.
 */
public abstract class DrawerActivity extends SimpleSinglePaneActivity
        implements AppHelper.OnAppHelperChangeListener, NavigationView.OnNavigationItemSelectedListener {
    // Indexed by getSelfNavDrawerItem(): map 0, messages 1, personal info 2, fidelity 4.
    private static final int[] NAV_ITEMS =
            {R.id.nav_map, R.id.nav_messages, R.id.nav_personal_info, 0, R.id.nav_fidelity};

    private DrawerLayout mDrawerLayout;
    private NavigationView mNavView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                getActionBarToolbar(), R.string.drawer_open, R.string.drawer_close);
        mDrawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        mNavView = (NavigationView) findViewById(R.id.nav_view);
        mNavView.setCheckedItem(NAV_ITEMS[getSelfNavDrawerItem()]);
        mNavView.setNavigationItemSelectedListener(this);

        requireLogin();
        SyncUtils.createSyncAccount(this);
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_drawer;
    }

    protected abstract int getSelfNavDrawerItem();

    @Override
    protected void onStart() {
        // BaseActivity has just refreshed the helper.
        super.onStart();
        showUser();
    }

    @Override
    public void onAppHelperChanged() {
        // Drops the cached user info, which another AppHelper may have replaced.
        getAppHelper().update();
        showUser();
    }

    private void showUser() {
        UserInfo info = getAppHelper().getUserInfo();
        View header = mNavView.getHeaderView(0);
        ((TextView) header.findViewById(R.id.drawer_user_name)).setText(info == null ? null : info.getName());
        ((TextView) header.findViewById(R.id.drawer_user_phone)).setText(info == null ? null : info.getPhone());
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        mDrawerLayout.closeDrawer(GravityCompat.START);
        int id = item.getItemId();
        if (id == NAV_ITEMS[getSelfNavDrawerItem()])
            return true;

        if (id == R.id.nav_personal_info) {
            UserInfo info = getAppHelper().getUserInfo();
            startActivity(new Intent(this, UserInfoActivity.class)
                    .putExtra(Intent.EXTRA_TITLE, getString(R.string.action_edit_personal_info))
                    .putExtra(UserInfo.EXTRA_USER_INFO, info)
                    .putExtra(Intent.EXTRA_PHONE_NUMBER, info.getPhone()));
            return false;
        }

        // The map stays below the other top screens; they replace each other.
        Class<?> target = id == R.id.nav_map ? MainActivity.class
                : id == R.id.nav_messages ? MessagesActivity.class : PrizeStoreActivity.class;
        startActivity(new Intent(this, target)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        if (getSelfNavDrawerItem() != 0)
            finish();
        return false;
    }
}
