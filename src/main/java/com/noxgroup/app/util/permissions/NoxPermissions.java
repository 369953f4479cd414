package com.noxgroup.app.util.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks the Activity for runtime permissions and reports the outcome with the request code.
 * Permissions already held are reported at once; otherwise a headless fragment on the Activity
 * asks for the missing ones and receives the answer, so the Activity needn't route it (an
 * Activity may still hand its own onRequestPermissionsResult to onRequestPermissionsResult).
 */
public class NoxPermissions {

	private static final String FRAGMENT_TAG = "nox_permissions";
	private static final Map<Integer, Pending> pending = new HashMap<Integer, Pending>();

	private static class Pending {
		final OnRequestPermissionCallback callback;
		final List<String> granted;

		Pending(OnRequestPermissionCallback callback, List<String> granted) {
			this.callback = callback;
			this.granted = granted;
		}
	}

	public static boolean hasPermissions(Activity activity, String... perms) {
		if (Build.VERSION.SDK_INT < 23) {
			return true;
		}
		for (String p : perms) {
			if (activity.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	public static void requestPermissions(OnRequestPermissionCallback callback, Activity activity, int requestCode,
			String... perms) {
		List<String> granted = new ArrayList<String>();
		List<String> missing = new ArrayList<String>();
		for (String p : perms) {
			if (hasPermissions(activity, p)) {
				granted.add(p);
			} else {
				missing.add(p);
			}
		}
		if (missing.isEmpty()) {
			callback.onPermissionsGranted(requestCode, granted);
			return;
		}
		synchronized (pending) {
			pending.put(requestCode, new Pending(callback, granted));
		}
		PermissionFragment fragment = new PermissionFragment();
		Bundle args = new Bundle();
		args.putStringArray("perms", missing.toArray(new String[0]));
		args.putInt("code", requestCode);
		fragment.setArguments(args);
		FragmentManager fm = activity.getFragmentManager();
		fm.beginTransaction().add(fragment, FRAGMENT_TAG + requestCode).commitAllowingStateLoss();
	}

	/**
	 * The answer to a request made here: reports granted when all were granted, else denied with
	 * the refused ones. A request code nothing waits for is ignored.
	 */
	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		Pending p;
		synchronized (pending) {
			p = pending.remove(requestCode);
		}
		if (p == null) {
			return;
		}
		List<String> granted = new ArrayList<String>(p.granted);
		List<String> denied = new ArrayList<String>();
		for (int i = 0; i < permissions.length; i++) {
			if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
				granted.add(permissions[i]);
			} else {
				denied.add(permissions[i]);
			}
		}
		if (denied.isEmpty()) {
			p.callback.onPermissionsGranted(requestCode, granted);
		} else {
			p.callback.onPermissionsDenied(requestCode, denied);
		}
	}

	/** Asks once when attached, hands the answer on, then removes itself. */
	public static class PermissionFragment extends Fragment {

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			if (savedInstanceState == null) {
				String[] perms = getArguments().getStringArray("perms");
				requestPermissions(perms, getArguments().getInt("code"));
			}
		}

		@Override
		public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
			NoxPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults);
			if (getFragmentManager() != null) {
				getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
			}
		}
	}
}
