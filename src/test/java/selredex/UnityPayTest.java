/*
 * Checks that every entry point of the two Unity pay classes reports its charge to the payment
 * callback as unpaid, addressed to the Unity object and method set just before. Each charge
 * replaces the callback's last charge, so each assertion checks only the call right before it. The
 * expected text is the arguments in Arrays.toString form, e.g. doCharge(2, "ch", "cookie") gives
 * "[2, ch, cookie]".
 */
package selredex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pay.a.a.a_2;

/** Both entry classes, as the Unity game calls them: each charge is answered unpaid. */
@RunWith(RobolectricTestRunner.class)
public class UnityPayTest {

	/**
	 * Checks all four fields of the callback together; the handle and function are compared with
	 * what setHandleName was last given.
	 */
	static void assertUnpaid(a_2 cb, String handle, String function, String charge) {
		assertEquals(handle, cb.handleName);
		assertEquals(function, cb.functionName);
		assertEquals(charge, cb.charge);
		assertFalse(cb.paid);
	}

	@Test
	public void unityPayAbcAnswersEveryChargeUnpaid() {
		// setHandleName then sets the handle again, together with the function name that the
		// charges are answered to.
		UnityPayAbc.onCreate(Robolectric.buildActivity(Activity.class).setup().get(), "PayHandler");
		UnityPayAbc.setHandleName("PayHandler", "OnPayResult");
		UnityPayAbc.doCharge(1);
		assertUnpaid(UnityPayAbc.getPaymentCb(), "PayHandler", "OnPayResult", "[1]");
		UnityPayAbc.doCharge(2, "ch", "cookie");
		assertUnpaid(UnityPayAbc.getPaymentCb(), "PayHandler", "OnPayResult", "[2, ch, cookie]");
		UnityPayAbc.doCharge(3, "cookie");
		assertUnpaid(UnityPayAbc.getPaymentCb(), "PayHandler", "OnPayResult", "[3, cookie]");
		UnityPayAbc.doCharge(4, "ch", 42);
		assertUnpaid(UnityPayAbc.getPaymentCb(), "PayHandler", "OnPayResult", "[4, ch, 42]");
		UnityPayAbc.doChargeForString("sku");
		assertUnpaid(UnityPayAbc.getPaymentCb(), "PayHandler", "OnPayResult", "[sku]");
		UnityPayAbc.newDoCharge("sku", 5, 6);
		assertUnpaid(UnityPayAbc.getPaymentCb(), "PayHandler", "OnPayResult", "[sku, 5, 6]");
		UnityPayAbc.offerCharge(7, "shop");
		assertUnpaid(UnityPayAbc.getPaymentCb(), "PayHandler", "OnPayResult", "[7, shop]");
		UnityPayAbc.offerCharge(8, "shop", 9);
		assertUnpaid(UnityPayAbc.getPaymentCb(), "PayHandler", "OnPayResult", "[8, shop, 9]");
	}

	@Test
	public void vpluyRdyDdeAnswersEmptyAndNullChargesUnpaid() {
		// Without the two-argument setHandleName, the function name stays null, and a null charge
		// shows as "[null]".
		VpluyRdyDde.onCreate(Robolectric.buildActivity(Activity.class).setup().get());
		VpluyRdyDde.setHandleName("Shop");
		VpluyRdyDde.doChargeForString(null);
		assertUnpaid(VpluyRdyDde.getPaymentCb(), "Shop", null, "[null]");
		// A second onCreate followed by setHandleName replaces the callback's addressing, so the
		// later asserts expect Store and OnPay.
		VpluyRdyDde.onCreate(Robolectric.buildActivity(Activity.class).setup().get(), "Store");
		VpluyRdyDde.setHandleName("Store", "OnPay");
		// An empty string leaves nothing between the commas and a null shows as null, which gives
		// "[1, , null]".
		VpluyRdyDde.doCharge(1, "", (String) null);
		assertUnpaid(VpluyRdyDde.getPaymentCb(), "Store", "OnPay", "[1, , null]");
		VpluyRdyDde.newDoCharge("", 0, 0);
		assertUnpaid(VpluyRdyDde.getPaymentCb(), "Store", "OnPay", "[, 0, 0]");
	}
}
