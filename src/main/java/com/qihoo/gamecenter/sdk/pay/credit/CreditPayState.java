/*
 * Reports whether credit pay is active by asking CreditConfig on each call, so the answer follows
 * its current setting.
 */
package com.qihoo.gamecenter.sdk.pay.credit;

class CreditPayState {

	static boolean isActive() {
		return CreditConfig.isCreditEnabled();
	}
}
