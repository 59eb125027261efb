// Stand-in of the pay SDK (a billing service that can't be had here): every charge is answered
// unpaid through the payment callback.
package pay.unity;

import android.app.Activity;

import java.util.Arrays;

import pay.a.a.a_2;

public class UnityPayNovAccumulate {

	private static Activity activity = null;
	private static a_2 paymentCb = new a_2(null, null);

	public static void onCreate(Activity act) {
		activity = act;
	}

	public static void onCreate(Activity act, String handleName) {
		activity = act;
		setHandleName(handleName);
	}

	public static void setHandleName(String name) {
		setHandleName(name, null);
	}

	/**
	 * The Unity object, and its method, that the payment callback answers from now on.
	 */
	public static void setHandleName(String name, String functionName) {
		paymentCb = new a_2(name, functionName);
	}

	public static a_2 getPaymentCb() {
		return paymentCb;
	}

	public static void doCharge(int source) {
		answer(source);
	}

	public static void doCharge(int sn, String channelId, String cookie) {
		answer(sn, channelId, cookie);
	}

	public static void doCharge(int sn, String cookie) {
		answer(sn, cookie);
	}

	public static void doCharge(int sn, String channelId, int userId) {
		answer(sn, channelId, userId);
	}

	public static void doChargeForString(String sn) {
		answer(sn);
	}

	public static void newDoCharge(String sn, int serviceCode, int pos) {
		answer(sn, serviceCode, pos);
	}

	public static void offerCharge(int offerId, String source) {
		answer(offerId, source);
	}

	public static void offerCharge(int offerId, String source, int userInfo) {
		answer(offerId, source, userInfo);
	}

	private static void answer(Object... ids) {
		paymentCb.onPayResult(Arrays.toString(ids), false);
	}
}
