// Stand-in for the Heepay SDK's welcome screen (the Heepay pay app is not rebuilt): an empty screen that pays nothing.
package com.junnet.heepay.ui.activity;

import android.app.Activity;

public class WelcomeActivity extends Activity {
}
