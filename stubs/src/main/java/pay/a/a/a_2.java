// Stand-in of the pay SDK's payment callback (a billing service that can't be had here).
package pay.a.a;

import android.util.Log;

/**
 * The callback for one Unity object and its method: it keeps the last charge it was told of and
 * whether that charge was paid, and logs the message it would send to Unity.
 */
public class a_2 {

	public final String handleName;
	public final String functionName;
	public String charge = null;
	public boolean paid = false;

	public a_2(String handleName, String functionName) {
		this.handleName = handleName;
		this.functionName = functionName;
	}

	public void onPayResult(String charge, boolean paid) {
		this.charge = charge;
		this.paid = paid;
		Log.i("UnityPay", "UnitySendMessage " + this);
	}

	@Override
	public String toString() {
		return handleName + "." + functionName + "(" + charge + (paid ? ", paid)" : ", unpaid)");
	}
}
