/*
 * Reports as booleans whether the calling process or its caller holds the audio, camera or
 * internet permissions. Each check calls a helper that throws SecurityException when a permission
 * is not granted and turns any exception into false. Audio needs both RECORD_AUDIO and
 * MODIFY_AUDIO_SETTINGS.
 */
package com.rz.paas.internal;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * PermissionProcess
 */
public class PermissionsProcess
{
	/**
	 * A null context is treated the same as a permission that is not granted.
	 */
	private static void checkVoipPermissions(Context context, String permission) throws SecurityException {
		if (context!=null && context.checkCallingOrSelfPermission(permission)==PackageManager.PERMISSION_GRANTED) {
			return;
		} else {
			throw new SecurityException(permission + "is not grant");
		}
	}
	
	public static boolean checkAudioPermission(Context context) {
		try {
			checkVoipPermissions(context, Manifest.permission.RECORD_AUDIO);
			checkVoipPermissions(context, Manifest.permission.MODIFY_AUDIO_SETTINGS);
		} catch (Exception e) {
			return false;
		}
		return true;
	}
	
	public static boolean checkCameraPermission(Context context) {
		try {
			checkVoipPermissions(context, Manifest.permission.CAMERA);
		}catch(Exception e) {
			return false;
		}
		return true;
	}
	
	public static boolean checkNetPermission(Context context){
		try {
			checkVoipPermissions(context, Manifest.permission.INTERNET);
		}catch(Exception e) {
			return false;
		}
		return true;
	}
}
