/*
 * Runs the blocking Alipay payment call off the main thread, with two messages to the payment's
 * handler around it, one before it starts and one carrying its result.
 */
package com.qihoo.gamecenter.sdk.pay.alipay;

import com.alipay.sdk.app.PayTask;

/**
 * Sends message 1, asks the Alipay app to pay, then sends message 2 with Alipay's answer.
 */
class PaymentThread extends Thread {
	AlipayPayment payment;
	String payInfo;

	PaymentThread(AlipayPayment payment, String payInfo) {
		this.payment = payment;
		this.payInfo = payInfo;
	}

	@Override
	public void run() {
		// Sent before the call, so the handler hears message 1 before Alipay's answer.
		this.payment.handler.sendEmptyMessage(1);
		// PayTask.pay blocks until the user is done in Alipay, which is why this runs on its own
		// thread.
		String result = new PayTask(this.payment.activity).pay(this.payInfo);
		// The raw result string travels as the message's obj, with what set to 2.
		this.payment.handler.sendMessage(this.payment.handler.obtainMessage(2, result));
	}
}
