/*
 * Keeps process-wide credit payment state in static fields: whether the last card list load
 * succeeded, whether credit pay is enabled, and the bound cards. These fields are filled from
 * CardListTask and PayQueryTask replies. getBindCards loads the card list once and forwards the
 * raw reply, while queryPayResult polls the payment result, querying again while the server
 * answers errno 11, and may reload the card list afterwards. setCards and getCards synchronize on
 * cards, and readers receive a copy.
 */
package com.qihoo.gamecenter.sdk.pay.credit;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.net.HttpTasks;
import com.qihoo.gamecenter.sdk.pay.task.CardListTask;
import com.qihoo.gamecenter.sdk.pay.task.PayQueryTask;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class CreditConfig {
	private static boolean bindSuccess = false;
	private static boolean creditEnabled = false;
	/**
	 * Holds whatever CardListResult.getCards returns; setCards replaces it as a whole.
	 */
	private static LinkedList cards = new LinkedList();

	public static void getBindCards(Context context, String qid, String sig, String serverTime, HttpTasks.ResultCallback callback) {
		PayLog.debug("CreditConfig", "@CreditConfig: Get bind cards!");
		CardListTask task = new CardListTask(context, new HttpTasks.ResultCallback() {
			@Override
			public void onResult(int status, String msg, Object obj) {
				handleCards(status, msg, (CardListTask.CardListResult) obj);
			}

			public void handleCards(int status, String msg, CardListTask.CardListResult cardListResult) {
				// On failure bindSuccess becomes false but the previous card list stays; cards are
				// replaced only on a successful reply. The caller's callback always gets the
				// original status and result.
				boolean bindSuccess2 = false;
				if (status == 0 && cardListResult != null && cardListResult.getStatus() == 0) {
					bindSuccess2 = true;
					CreditConfig.setCards(cardListResult.getCards());
				}
				CreditConfig.setBindSuccess(bindSuccess2);
				if (callback != null) {
					callback.onResult(status, msg, cardListResult);
				}
			}
		});
		task.execute(qid, sig, serverTime);
	}

	public static void queryPayResult(final Context context, final String qid, final String sig, final String serverTime, final CreditCallback callback) {
		// Each queryPayResult call builds its own callback object, so retryCount and queryFlag
		// belong to one query, and the same object is reused for every re-query.
		HttpTasks.ResultCallback queryCallback = new HttpTasks.ResultCallback() {
			private int retryCount = 0;// 轮询次数
			private String queryFlag = "0";

			private void deliverResult(boolean isSwitchChannel, int status, String msg, PayQueryTask.PayQueryResult payQueryResult) {
				// The card reload runs asynchronously and notifyCallback is called right after
				// starting it, so the caller may see the result before cards and bindSuccess
				// change.
				if (isSwitchChannel) {
					// 重新加载已绑定的卡
					new CardListTask(context, new HttpTasks.ResultCallback() {
						@Override
						public void onResult(int i, String s, Object obj) {
							handleCards(i, s, (CardListTask.CardListResult) obj);
						}

						public void handleCards(int statusCode, String responseBody, CardListTask.CardListResult cardListResult) {
							boolean bindSuccess2 = false;
							if (statusCode == 0 && cardListResult != null && cardListResult.getStatus() == 0) {
								bindSuccess2 = true;
								CreditConfig.setCards(cardListResult.getCards());
							}
							CreditConfig.setBindSuccess(bindSuccess2);
						}
					}).execute(qid, sig, serverTime);
					notifyCallback(status, msg, payQueryResult);
				} else {
					notifyCallback(status, msg, payQueryResult);
				}
			}

			// Callback status is 0 for errno 0, 1 for an unlisted errno, and 2 for a transport
			// error, a null result, a non-zero status, errno 22 or exhausted polling.
			private void notifyCallback(int status, String msg, PayQueryTask.PayQueryResult payQueryResult) {
				if (callback != null) {
					callback.onResult(status, msg, payQueryResult);
				}
			}

			@Override
			public void onResult(int status, String msg, Object obj) {
				onQueryResult(status, msg, (PayQueryTask.PayQueryResult) obj);
			}

			public void onQueryResult(int status, String msg, PayQueryTask.PayQueryResult payQueryResult) {
				// Counts replies, not requests; the first reply makes it 1.
				this.retryCount++;
				PayLog.debug("CreditConfig", "onResult_retryCount" + this.retryCount);
				if (status != 0 || payQueryResult == null) {
					deliverResult(false, 2, msg, payQueryResult);
					return;
				}
				boolean bSwitchChannel2 = payQueryResult.isSwitchChannel();
				int errno = payQueryResult.getErrno();
				String log_msg = payQueryResult.getMessage();
				if (payQueryResult.getStatus() == 0) {
					switch (errno) {
						case 0:
							// The cards are reloaded when the server asks to switch channel, or
							// when CreditPayState.isActive() is true and more than one card is
							// bound.
							deliverResult(bSwitchChannel2 || (CreditPayState.isActive() && hasMultipleCards()), 0, log_msg, payQueryResult);
							return;
						case 11:
							// 最多查询5次，第4次起改用标记"1"
							if (this.retryCount < 5) {
								// Trace: replies 1 to 3 query again with "0", reply 4 sets the
								// flag to "1" and queries with it, and reply 5 breaks out with
								// retryCount 5, so at most five queries run and only the last uses
								// "1".
								if (this.retryCount == 4) {
									this.queryFlag = "1";
								}
								PayQueryTask payQueryTask = new PayQueryTask(context, this);
								// The third argument is the flag, as the first query passes "0";
								// serverTime is used only for the card list reload.
								String[] strArr = {qid, sig, this.queryFlag};
								payQueryTask.execute(strArr);
								return;
							}
							// Exhausted polling leaves the switch and is delivered below as status
							// 2, without a card reload.
							break;
						case 22:
							deliverResult(bSwitchChannel2, 2, log_msg, payQueryResult);
							return;
						default:
							deliverResult(bSwitchChannel2, 1, log_msg, payQueryResult);
							return;
					}
				}
				deliverResult(false, 2, log_msg, payQueryResult);
			}
		};
		new PayQueryTask(context, queryCallback).execute(qid, sig, "0");
	}

	/**
	 * A null list just empties the cards, which reset relies on.
	 */
	public static void setCards(List list) {
		synchronized (cards) {
			cards.clear();
			if (list != null) {
				cards.addAll(list);
			}
		}
	}

	public static void setCreditEnabled(boolean enabled) {
		creditEnabled = enabled;
	}

	public static boolean isCreditEnabled() {
		return creditEnabled;
	}

	public static void reset() {
		bindSuccess = false;
		setCards(null);
	}

	public static void setBindSuccess(boolean success) {
		bindSuccess = success;
	}

	public static boolean isBindSuccess() {
		return bindSuccess;
	}

	/**
	 * Copies under the lock so callers can iterate or change the result without touching the
	 * shared list.
	 */
	public static ArrayList getCards() {
		ArrayList arrayList = new ArrayList();
		synchronized (cards) {
			Iterator it = cards.iterator();
			while (it.hasNext()) {
				arrayList.add(it.next());
			}
		}
		return arrayList;
	}

	public static boolean hasMultipleCards() {
		return cards.size() > 1;
	}

	public interface CreditCallback {
		void onResult(int i, String str, PayQueryTask.PayQueryResult payQueryResult);
	}
}
