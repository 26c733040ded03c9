/*
 * Single enum instance whose prepare step does nothing, because the pay component needs no
 * loading.
 */
package com.qihoo.gamecenter.sdk.pay.component;

public enum PayComponentManager {
	INSTANCE;

	/**
	 * Called before a pay component starts. The iapppay component is linked in, so there is
	 * nothing to load.
	 */
	public void prepare() {
	}
}
