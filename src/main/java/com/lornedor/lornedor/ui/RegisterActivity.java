/*
 * Single-pane screen with a toolbar layout, titled "Registro", whose pane is a new
 * RegisterFragment.
 */
package com.lornedor.lornedor.ui;

import android.support.v4.app.Fragment;

import com.lornedor.lornedor.R;

public class RegisterActivity extends SimpleSinglePaneActivity {

  @Override
  protected String getScreenLabel() {
    return "Registro";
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
