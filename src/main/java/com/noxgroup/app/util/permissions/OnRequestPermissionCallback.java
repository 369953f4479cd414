package com.noxgroup.app.util.permissions;

import java.util.List;

/**
 * Result of NoxPermissions.requestPermissions, with the request code it was asked with. Exactly
 * one of the two is called per request: granted when every permission is held, else denied with
 * the ones refused.
 */
public interface OnRequestPermissionCallback {

	void onPermissionsGranted(int requestCode, List<String> perms);

	void onPermissionsDenied(int requestCode, List<String> perms);
}
