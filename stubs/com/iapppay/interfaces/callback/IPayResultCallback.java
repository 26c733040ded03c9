// Stand-in for the iapppay SDK's result callback (the iapppay app is not rebuilt).
package com.iapppay.interfaces.callback;

public interface IPayResultCallback {
	void onPayResult(int resultCode, String signvalue, String resultInfo);
}
