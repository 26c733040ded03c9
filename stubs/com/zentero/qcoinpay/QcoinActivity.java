// Stand-in for the 360 coin SDK's pay screen (the 360 coin service is not rebuilt): an empty screen that pays nothing.
package com.zentero.qcoinpay;

import android.app.Activity;

public class QcoinActivity extends Activity {
}
