/*
 * Activity that inflates the testac layout, logs one error-level message and finishes itself at
 * once, so it never stays on screen.
 */
package com.galvetor.noticekeeplive.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.galvetor.noticekeeplive.R;

public class TestAc extends Activity {
 @Override
 protected void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  setContentView(R.layout.testac);
  initView();
 }

 private void initView() {
  Log.e("test","ssssssss");
  finish();
 }
}
