/*
 * Builds the KSDeviceEntity of device facts from its own lookups. The MAC, IMEI and IMSI lookups
 * catch their failures and answer "", so one refused lookup doesn't stop the others. The version
 * fields come from AppUtils, and createSign hashes build properties with DigestUtils.
 */
package com.telvovex.sdk.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.nox.client.entity.KSDeviceEntity;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

/**
 * Device facts sent with every request and log. Values the system keeps from the app (no
 * permission, no SIM, no wifi) come back as "" rather than failing.
 */
public final class DeviceUtils {

	private DeviceUtils() {
	}

	public static KSDeviceEntity getDeviceEntity(Context context) {
		KSDeviceEntity device = new KSDeviceEntity();
		device.setMac(getMac(context));
		device.setImei(getImei(context));
		device.setImsi(getImsi(context));
		// The dpi and version code travel as strings. The version code reads 0 when the package
		// info lookup failed.
		device.setDpi(String.valueOf(getDpi(context)));
		device.setModel(Build.MODEL);
		device.setDeviceVersion(getOsVersion());
		device.setVersionCode(String.valueOf(AppUtils.getVersionCode(context)));
		device.setVersionName(AppUtils.getVersionName(context));
		return device;
	}

	/** The wlan MAC address as "aa:bb:cc:dd:ee:ff"; "" when the system doesn't tell it. */
	@SuppressLint({"HardwareIds", "MissingPermission"})
	public static String getMac(Context context) {
		try {
			List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface ni : all) {
				// Only the wlan0 interface is read. When it has no hardware address, the loop
				// breaks and the wifi service is asked instead.
				if (!"wlan0".equalsIgnoreCase(ni.getName())) continue;
				byte[] mac = ni.getHardwareAddress();
				if (mac == null || mac.length == 0) break;
				StringBuilder sb = new StringBuilder();
				for (byte b : mac) {
					if (sb.length() > 0) sb.append(':');
					// Masking with 0xff stops sign extension: the byte -86 becomes 170 and prints
					// as "aa", not as a negative number.
					sb.append(String.format("%02x", b & 0xff));
				}
				return sb.toString();
			}
		} catch (Exception e) {
			// fall back to the wifi service
		}
		try {
			// The wifi service is taken from the application context, and its MAC text, when not
			// null, is returned as the system gives it.
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi != null ? wifi.getConnectionInfo() : null;
			if (info != null && info.getMacAddress() != null) {
				return info.getMacAddress();
			}
		} catch (Exception e) {
			Logger.warn("DeviceUtils", "mac: " + e.getMessage());
		}
		return "";
	}

	@SuppressLint({"HardwareIds", "MissingPermission"})
	public static String getImei(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String id = tm != null ? tm.getDeviceId() : null;
			// A null service, a null id, or a refusal such as a SecurityException without the
			// phone permission all end in "".
			return id != null ? id : "";
		} catch (Exception e) {
			return "";
		}
	}

	@SuppressLint({"HardwareIds", "MissingPermission"})
	public static String getImsi(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String id = tm != null ? tm.getSubscriberId() : null;
			return id != null ? id : "";
		} catch (Exception e) {
			return "";
		}
	}

	public static int getDpi(Context context) {
		return context.getResources().getDisplayMetrics().densityDpi;
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	/** A stable signature of this device (its build fingerprint, model and brand). */
	public static String createSign() {
		// The "|" separators keep the three parts apart in the digested text; the result is 32
		// lower-case hex characters.
		return DigestUtils.sign(Build.FINGERPRINT + "|" + Build.MODEL + "|" + Build.BRAND);
	}
}
