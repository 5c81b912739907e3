/*
 * Stand-in for the camera QR scanner (a device that can't be had here).
 */
package com.zxing.activity;

import android.app.Activity;

public class CaptureActivity extends Activity {
}
