/*
 * JsonStringHandler variant that tells the listener about cancellation instead of staying silent.
 */
package com.zentero.framework.net.callback;

/**
 * Like the other string handler, but it also reports cancellation to the listener.
 */
class CancelableJsonStringHandler extends JsonStringHandler {

	/**
	 * Used by JsonRequest.Request.sendCancelable.
	 */
	CancelableJsonStringHandler(JsonRequest.Request request) {
		super(request);
	}

	@Override
	public void onCancel() {
		// Cancellation is reported as code -1 with no data.
		this.request.listener.onResult(-1, null);
	}
}
