/*
 * Reads SIM and subscriber data through TelephonyManager and, as a fallback, through the telephony
 * siminfo content provider. getIMSI keeps the first result of getIMSIImp in a static field.
 * getIMSIImp tries getSubscriberId when the SIM is ready and otherwise builds an mcc+mnc string
 * from siminfo. getISP maps the prefix of that cached string to an operator name. An empty result
 * is stored as "" rather than null, so a failed lookup is cached too and is never retried while
 * the process lives.
 */
package com.velsavik.sdk.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

public class PhoneUtils {
	/**
	 * Cache for getIMSI: null means not looked up yet, and "" means looked up with nothing found.
	 */
	private static String mIMSI = null;

	/**
	 * check if SIM card is accessible
	 */
	public static boolean checkSimReady(Context context) {
		boolean isReady = false;

		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		// -1 matches none of the cases below, so a missing TelephonyManager logs nothing and the
		// method returns false.
		int simState = telephonyManager == null ? -1
				: telephonyManager.getSimState();

		// The switch only logs why the SIM is not usable; states not listed, including READY, log
		// nothing.
		switch (simState) {
			case TelephonyManager.SIM_STATE_ABSENT:
				Log.i("Tobin", "SIM卡未找到");
				break;
			case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
				Log.i("Tobin", "SIM卡网络被锁定，需要Network PIN解锁");
				break;
			case TelephonyManager.SIM_STATE_PIN_REQUIRED:
				Log.i("Tobin", "SIM卡PIN被锁定，需要User PIN解锁");
				break;
			case TelephonyManager.SIM_STATE_PUK_REQUIRED:
				Log.i("Tobin", "SIM卡PUK被锁定，需要User PUK解锁");
				break;
			case TelephonyManager.SIM_STATE_UNKNOWN:
				Log.i("Tobin", "SIM卡未知");
				break;
		}

		// Only SIM_STATE_READY counts as ready; every other state returns false, whether or not it
		// was logged above.
		if (telephonyManager != null && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
			isReady = true;
		}

		return isReady;
	}

	/**
	 * get IMSI：while the IMSI is like this:mcc+mnc+ACCID
	 */
	public static String getIMSI(Context context) {
		// The lookup runs once, so later calls return the first result whatever the SIM state is
		// by then.
		if (mIMSI == null) {
			mIMSI = getIMSIImp(context);
		}
		return mIMSI;
	}

	private static String getIMSIImp(Context context){
		String IMSI = null;

		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		// getSubscriberId is only tried on a ready SIM. If it throws, for example a
		// SecurityException without the phone-state permission, the exception is logged and IMSI
		// stays null, so the siminfo fallback runs.
		if (telephonyManager != null
				&& (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY)) {
			try {
				IMSI = telephonyManager.getSubscriberId();
			}catch (Exception e){
				LogUtils.e(e.getMessage(),e);
			}
		}
		// The fallback gives only mcc+mnc, such as "46001", not a full IMSI; that is still enough
		// for the prefix tests in getISP.
		if(TextUtils.isEmpty(IMSI)){
			try {
				IMSI = getSimIMSIbySqlite(context);
			}catch (Exception e){
				LogUtils.e(e.getMessage(),e);
			}
		}

		// Turning null into "" lets getIMSI cache a non-null value and lets getISP call startsWith
		// without a null check.
		if(TextUtils.isEmpty(IMSI)){
			IMSI = "";
		}

		return IMSI;
	}

	/**
	 * Returns mcc followed by mnc from the last row only, or null when there is no cursor or no
	 * rows. Both are read as ints and mnc is padded to two digits, so mcc 460 with mnc 1 gives "46001".
	 */
	private static String getSimIMSIbySqlite(Context context){
		String iccid = null;
		Uri uri = Uri.parse("content://telephony/siminfo");
		ContentResolver contentResolver = context.getApplicationContext().getContentResolver();
		// The selection "0=0" with empty arguments matches every row.
		Cursor cursor = contentResolver.query(uri,
				new String[] {"_id", "sim_id", "icc_id", "display_name", "mcc","mnc" }, "0=0",
				new String[] {}, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String simiccitd = cursor.getString(cursor
						.getColumnIndex("icc_id"));
				String display_name = cursor.getString(cursor
						.getColumnIndex("display_name"));
				int sim_id = cursor.getInt(cursor.getColumnIndex("sim_id"));
				int mcc = cursor.getInt(cursor.getColumnIndex("mcc"));
				int mnc = cursor.getInt(cursor.getColumnIndex("mnc"));
				Log.d("Tobin", "icc_id-->" + simiccitd);
				Log.d("Tobin", "sim_id-->" + sim_id);
				Log.d("Tobin", "display_name-->" + display_name);
				Log.d("Tobin", "mnc-->" + mnc);
				Log.d("Tobin", "mcc-->" + mcc);
				iccid = String.valueOf(mcc)+(mnc < 10 ? "0" + mnc : String.valueOf(mnc));
			}
			cursor.close();
		}
		return iccid;
	}

	/**
	 * Scans the same siminfo provider but keeps the last non-empty icc_id, so an empty icc_id on a
	 * later row does not erase an earlier one. It returns "" when there is no cursor, no rows, no
	 * non-empty value or an exception.
	 */
	public static String getSimICCIDbySql(Context context){
		String iccid = "";
		try {
			Uri uri = Uri.parse("content://telephony/siminfo");
			ContentResolver contentResolver = context.getApplicationContext().getContentResolver();
			Cursor cursor = contentResolver.query(uri,
					new String[] {"_id", "icc_id"}, "0=0",
					new String[] {}, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String simiccitd = cursor.getString(cursor
							.getColumnIndex("icc_id"));
					if(!TextUtils.isEmpty(simiccitd)){
						iccid = simiccitd;
					}
				}
				cursor.close();
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return iccid;
	}

	/**
	 * get Mobile network operator
	 */
	public static String getISP(Context context) {
		// Shares getIMSI's cache: a full IMSI starting "46001" and the siminfo value "46001" both
		// give "ChinaUnicom", and "" gives "None".
		String ISP = getIMSI(context);

		if (ISP.startsWith("46000") || ISP.startsWith("46002")
				|| ISP.startsWith("46004") || ISP.startsWith("46007")) {
			ISP = "ChinaMobile";
		} else if (ISP.startsWith("46001") || ISP.startsWith("46006") || ISP.startsWith("46009")) {
			ISP = "ChinaUnicom";
		} else if (ISP.startsWith("46003") || ISP.startsWith("46005") || ISP.startsWith("46011")) {
			ISP = "ChinaTelecom";
		} else if (ISP.startsWith("46020")) {
			ISP = "ChinaRailcom";
		} else {
			ISP = "None";
		}

		return ISP;
	}

	/**
	 * Get mobile number
	 */
	public String getPhoneNumber(Context context) {
		// Returns "" when there is no TelephonyManager; otherwise it returns whatever
		// getLine1Number gives, which may be null.
		String phoneNumber = "";
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null)
			phoneNumber = tm.getLine1Number();
		return phoneNumber;
	}


}
