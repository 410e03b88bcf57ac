/*
 * Screen where the user enters a Wi-Fi network name, picks a security type from a spinner and,
 * when needed, a password, then moves on to QRcodeActivity. onCreate binds the views, reads a
 * device id from the A2ID extra and wires two listeners. The spinner listener hides the password
 * field for position 0 and shows it otherwise. The Next button validates the visible fields, then
 * packs type, SSID, PWD and A2ID into a Bundle sent as the netData extra. validateInput both
 * checks and tints a field, so empty fields turn red.
 */
package com.galratra.android.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatDrawableManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galratra.android.R;
import com.galratra.android.adapter.ProxyTypeAdapter;
import com.galratra.android.custom.EZLoginUserBaseActivity;
import com.galratra.android.utils.AppUtils;
import com.google.firebase.perf.metrics.AppStartTrace;

public class DeviceAddOtherNetActivity extends EZLoginUserBaseActivity {
  /**
   * Rebuilt on each successful Next click and used only as the extra passed on.
   */
  private Bundle netData;
  @BindView(R.id.netset_wifi_type)
  Spinner netAddWifiType;
  @BindView(R.id.netadd_wifi_password)
  TextInputLayout netAddWifiPwd;
  @BindView(R.id.netadd_name)
  TextInputLayout netAddWifiName;
  @BindView(R.id.netadd_next)
  Button netAddNext;
  /**
   * Null when the launching intent has no A2ID extra; it is forwarded unchanged.
   */
  String deviceId;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    AppStartTrace.setLauncherActivityOnCreateTime(
        "com.galratra.android.activities.DeviceAddOtherNetActivity");
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_device_add_other_net);
    ButterKnife.bind(this);
    deviceId = getIntent().getStringExtra("A2ID");
    String[] wifi_types = getResources().getStringArray(R.array.wifi_types);
    final ProxyTypeAdapter adapter = new ProxyTypeAdapter(wifi_types);
    netAddWifiType.setAdapter(adapter);
    netAddWifiType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The visibility set below is what the Next button checks, so hiding the field also skips
        // its validation.
        adapter.setSelectedPosition(position);
        // The first type is an open network, so no password is needed
        if (position == 0) {
          netAddWifiPwd.setVisibility(View.GONE);
        } else {
          netAddWifiPwd.setVisibility(View.VISIBLE);
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {

      }
    });
    netAddNext.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The name is always checked first, and the password only while it is shown, so at
        // position 0 an empty password passes. Because && stops at a failed name check, an empty
        // name leaves the password field's tint unchanged.
        if (validateInput(netAddWifiName.getEditText()) &&
            (netAddWifiPwd.getVisibility() != View.VISIBLE || validateInput(netAddWifiPwd.getEditText()))) {
          Intent intent = new Intent(DeviceAddOtherNetActivity.this, QRcodeActivity.class);
          netData = new Bundle();
          netData.putString("type","Wifi");
          netData.putString("SSID", netAddWifiName.getEditText().getText().toString());
          // Read whether or not the field is visible, so a hidden field still passes its current
          // text, possibly empty.
          netData.putString("PWD", netAddWifiPwd.getEditText().getText().toString());
          netData.putString("A2ID", deviceId);
          intent.putExtra("netData", netData);
          startActivity(intent);
          // Called right after startActivity so the new screen slides in from the right while this
          // one fades.
          overridePendingTransition(R.anim.tran_rl_in, android.R.anim.fade_out);
        }
      }
    });
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    // Placed after super so the fade-in and left-to-right exit replace the default finish
    // animation.
    overridePendingTransition(android.R.anim.fade_in, R.anim.tran_lr_out);
  }

  public void back_onclick(View v) {
    AppUtils.finishWithTransition(this);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Acts only on release. A touch that reaches the activity ends with focus moved onto the
    // spinner, away from the text fields, and the keyboard hidden.
    if (event.getAction() == MotionEvent.ACTION_UP) {
      netAddWifiType.setFocusable(true);
      netAddWifiType.setFocusableInTouchMode(true);
      netAddWifiType.requestFocus();
      InputMethodManager imm = (InputMethodManager) DeviceAddOtherNetActivity.this.getSystemService(
          INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(netAddWifiType.getWindowToken(), 0);
    }
    return super.onTouchEvent(event);
  }

  // Tints the field's background red when empty, otherwise with its text color
  private boolean validateInput(EditText input) {
    // isEmpty is true only for null or zero length, so a name made only of spaces counts as
    // filled.
    boolean läufe_geld = !TextUtils.isEmpty(input.getText());
    // Tinting with the field's own text color undoes an earlier red tint once text is entered.
    if (läufe_geld) input.getBackground()
        .setColorFilter(AppCompatDrawableManager.getPorterDuffColorFilter(input.getCurrentTextColor(),
            PorterDuff.Mode.SRC_IN));
    else input.getBackground()
        .setColorFilter(AppCompatDrawableManager.getPorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_IN));
    return läufe_geld;
  }

  @Override protected void onStart() {
    // Records the start time under this activity's class name before the framework call; onResume
    // below does the same for resume.
    AppStartTrace.setLauncherActivityOnStartTime(
        "com.galratra.android.activities.DeviceAddOtherNetActivity");
    super.onStart();
  }

  @Override protected void onResume() {
    AppStartTrace.setLauncherActivityOnResumeTime(
        "com.galratra.android.activities.DeviceAddOtherNetActivity");
    super.onResume();
  }
}
