/*
 * Offers the same static methods as UnityPayAbc, one for one, each forwarding to the same
 * UnityPayNovAccumulate method. Calls made through either class therefore reach one set of static
 * methods, and neither class keeps state of its own.
 */
package selredex;

import android.app.Activity;

import pay.a.a.a_2;
import pay.unity.UnityPayNovAccumulate;

public class VpluyRdyDde {
	public static void onCreate(Activity act) {
		UnityPayNovAccumulate.onCreate(act);
	}
	public static void doCharge(final int source) {
		UnityPayNovAccumulate.doCharge(source);
	}
	public static void doCharge(final int sn, final String channelId,
			final String cookie) {
		UnityPayNovAccumulate.doCharge(sn,channelId,cookie);
	}
	public static void doCharge(final int sn,final String cookie) {
		UnityPayNovAccumulate.doCharge(sn,cookie);
	}
	public static void doChargeForString(final String sn) {
		UnityPayNovAccumulate.doChargeForString(sn);
	}
	public static void newDoCharge(final String sn, final int serviceCode,
			final int pos) {
		UnityPayNovAccumulate.newDoCharge(sn,serviceCode,pos);
	}
	public static void offerCharge(int offerId, String source) {
		UnityPayNovAccumulate.offerCharge(offerId, source);
	}
	public static a_2 getPaymentCb()
	{
		return UnityPayNovAccumulate.getPaymentCb();
		
	}
	public static void setHandleName(String name)
	{
		UnityPayNovAccumulate.setHandleName(name);
	}
	public static void onCreate(Activity act,String handleName)
	{
		UnityPayNovAccumulate.onCreate(act,handleName);
	}
	
	/**
	 * The int userId here and the String cookie in the three-argument overload above decide which
	 * doCharge the compiler binds.
	 */
	public static void doCharge(final int sn, final String channelId,
			final int userId) {
		
		UnityPayNovAccumulate.doCharge(sn, channelId, userId);
	}
	
	/**
	 * The extra int argument selects the three-argument offerCharge of UnityPayNovAccumulate
	 * rather than the two-argument one.
	 */
	public static void offerCharge(int offerId, String source,int userInfo)
	{
		UnityPayNovAccumulate.offerCharge(offerId, source, userInfo);
	}
	
	public static void setHandleName(String name,String functionName)
	{
		UnityPayNovAccumulate.setHandleName(name, functionName);
	}
}
