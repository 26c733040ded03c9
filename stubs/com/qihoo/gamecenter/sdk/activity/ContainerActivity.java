// Stand-in for the 360 game SDK's screen host (the SDK is not rebuilt): an empty activity, nobody signs in on it.
package com.qihoo.gamecenter.sdk.activity;

import android.app.Activity;

public class ContainerActivity extends Activity {
}
