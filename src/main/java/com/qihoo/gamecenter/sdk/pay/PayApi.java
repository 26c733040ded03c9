/*
 * Defines the payment result codes and the callback that pay channels report to. Channels call the
 * callback under different method names; the defaults route them all to onPayResult or
 * onPayFlowResult, so an implementer only has to write those.
 */
package com.qihoo.gamecenter.sdk.pay;

public class PayApi {

	public enum PayResultCode {
		SUCCESS,
		FAILURE,
		ONGOING,
		LOCERROR,
		ORDER_FAILURE,
		TOKEN_INVALID,
		QT_INVALID,
		NO_MOBILE_PAY_PWD,
		MOBILE_PAY_PWD_ERROR,
		MOBILE_PAY_PWD_ERROR_LOCK,
		VERIFY_MOBILE_PAY_PWD_SUCCESS
	}

	/**
	 * The result of a payment (code, order id, message) and the end of its order or flow step.
	 * onFinished and onResult are onPayResult under the channels' other names; onRequestFinished
	 * is onPayFlowResult.
	 */
	public interface PayCallback {
		void onPayResult(PayResultCode code, String orderId, String msg);

		/**
		 * Forwards its arguments unchanged to onPayResult.
		 */
		default void onFinished(PayResultCode code, String orderId, String msg) {
			onPayResult(code, orderId, msg);
		}

		default void onResult(PayResultCode code, String orderId, String msg) {
			onPayResult(code, orderId, msg);
		}

		/**
		 * Ignored unless it is overridden.
		 */
		default void onPayFlowResult(boolean started, String msg) {
		}

		/**
		 * The finished flag arrives in onPayFlowResult as its started argument.
		 */
		default void onRequestFinished(boolean finished, String msg) {
			onPayFlowResult(finished, msg);
		}

		/**
		 * Does nothing by default.
		 */
		default void onStart() {
		}
	}
}
