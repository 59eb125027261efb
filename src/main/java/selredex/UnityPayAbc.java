/*
 * Exposes a static facade whose methods each forward their arguments unchanged to the same-named
 * static method of UnityPayNovAccumulate and return its result, if any. Nothing is stored here, so
 * any required call order, such as onCreate before a charge, is set by UnityPayNovAccumulate.
 */
package selredex;

import android.app.Activity;

import pay.a.a.a_2;
import pay.unity.UnityPayNovAccumulate;

public class UnityPayAbc {
	public static void onCreate(Activity act) {
		UnityPayNovAccumulate.onCreate(act);
	}
	public static void doCharge(final int source) {
		UnityPayNovAccumulate.doCharge(source);
	}
	/**
	 * Takes a String third argument; the later overload with an int userId shares the first two
	 * parameters, so the static type of the third argument selects between them.
	 */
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
	/**
	 * Hands back whatever UnityPayNovAccumulate returns at call time; nothing is cached here.
	 */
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
	
	public static void doCharge(final int sn, final String channelId,
			final int userId) {
		
		UnityPayNovAccumulate.doCharge(sn, channelId, userId);
	}
	
	public static void offerCharge(int offerId, String source,int userInfo)
	{
		UnityPayNovAccumulate.offerCharge(offerId, source, userInfo);
	}
	
	/**
	 * The two-argument form passes functionName through alongside name; the single-argument form
	 * passes name alone.
	 */
	public static void setHandleName(String name,String functionName)
	{
		UnityPayNovAccumulate.setHandleName(name, functionName);
	}
	
}
