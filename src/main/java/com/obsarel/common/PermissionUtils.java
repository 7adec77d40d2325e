/*
 * Requests one runtime permission at a time, chosen by request code from a fixed list, and calls
 * back once that permission is held. A denied or cancelled request is asked again through
 * requestPermission. For that to happen, the activity's result handler must pass each result on to
 * requestPermissionsResult.
 */
package com.obsarel.common;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

public class PermissionUtils {
	/** 请求码即下标：5 为蓝牙搜索所需的定位权限 */
	private static final String[] requestPermissions = {
			Manifest.permission.RECORD_AUDIO,
			Manifest.permission.GET_ACCOUNTS,
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.CALL_PHONE,
			Manifest.permission.CAMERA,
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE
	};

	public interface PermissionGrant {
		void onPermissionGranted(int requestCode);
	}

	/** 已授权则回调，否则申请 */
	public static void requestPermission(Activity activity, int requestCode, PermissionGrant permissionGrant){
		// A request code outside 0..8 throws ArrayIndexOutOfBoundsException.
		String permission = requestPermissions[requestCode];
		if (ActivityCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
			permissionGrant.onPermissionGranted(requestCode);
		} else {
			ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
		}
	}

	/** 申请结果：授权则回调，拒绝则再次申请 */
	public static void requestPermissionsResult(Activity activity, int requestCode, String[] permissions,
			int[] grantResults, PermissionGrant permissionGrant){
		// Only the first result is read, since one permission is asked for at a time; an empty
		// array counts as denied.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			permissionGrant.onPermissionGranted(requestCode);
		} else {
			requestPermission(activity, requestCode, permissionGrant);
		}
	}
}
