/*
 * Static getters that report device, OS and app identity as strings, most marked @CalledByNative
 * for callers in native code. getProduct delegates to getDeviceInfo, which builds a lowercased,
 * slash-separated key=value string. The Context-based getters return an empty or partial string
 * when the context is null, the package manager is missing, or the package is not found.
 */
package com.rz.paas.internal;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.rz.paas.annotation.CalledByNative;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Build info receiver
 */
public class BuildInfo
{
	public static final String SEPARATOR = "/";

    /*
	 * Return the hardware device.
	 */
	@CalledByNative
	public static String getDevice()
	{
		return android.os.Build.DEVICE;
	}

	/*
	 * Return the device model.
	 */
	@CalledByNative
	public static String getDeviceModel()
	{
		return android.os.Build.MODEL;
	}

	/*
	 * Return the device info string.
	 */
	@CalledByNative
	public static String getProduct()
	{
		return getDeviceInfo();
	}

	/*
	 * Return the Android build ID.
	 */
	@CalledByNative
	public static String getAndroidBuildId()
	{
		return android.os.Build.ID;
	}
	
	/*
	 * Return the client version in default.
	 */
	@CalledByNative
	public static String getClientVersion()
	{
		// A fixed string, not read from the package.
		return "1.6.0";
	}

	/**
	 * Return the OS release.
	 */
	@CalledByNative
	public static String getOsRelease()
	{
		// Concatenating with "" turns a null release into the text "null".
		return android.os.Build.VERSION.RELEASE + "";
	}
	
	@CalledByNative
	public static String getApplicationInfo(Context context)
	{
		StringBuilder builder = new StringBuilder();
		
		if (null == context) return builder.toString();
		
		try {
			PackageInfo mPackageinfo = null;
			PackageManager mPackagemanager = null;
			
			String mPackageName = context.getPackageName();
			// The package name is appended before the lookup, so a failed lookup still returns it
			// alone; otherwise the result looks like "pkg/1.2".
			builder.append(mPackageName);
			mPackagemanager = context.getPackageManager();
			if (null == mPackagemanager) {
				return builder.toString();
			}
			
			mPackageinfo = mPackagemanager.getPackageInfo(mPackageName, 0);
			String mAppVersionName = mPackageinfo.versionName;
			builder.append(SEPARATOR);
			builder.append(mAppVersionName);
		} catch (PackageManager.NameNotFoundException e) {
		}
		
		return builder.toString();
	}
	
	@CalledByNative
	public static String getAppVersion(Context context)
	{
		StringBuilder builder = new StringBuilder();
		
		if (null == context) return builder.toString();
		
		try {
			PackageInfo mPackageinfo = null;
			PackageManager mPackagemanager = null;
			
			String mPackageName = context.getPackageName();
			mPackagemanager = context.getPackageManager();
			if (null == mPackagemanager) {
				return builder.toString();
			}
			
			mPackageinfo = mPackagemanager.getPackageInfo(mPackageName, 0);
			String mAppVersionName = mPackageinfo.versionName;
			builder.append(mAppVersionName);
		} catch (PackageManager.NameNotFoundException e) {
		}
		
		return builder.toString();
	}

	public static String getDeviceInfo() {
		StringBuilder builder = new StringBuilder();
		
		String id = android.os.Build.ID;
		// find() with a leading .* matches an ID ending in an uppercase letter, then A to M, then
		// a digit; "ABC1" matches through its last three characters "BC1".
		Pattern pattern = Pattern.compile(".*[A-Z][A-M][0-9]$");
		Matcher matcher = pattern.matcher(id);		
		boolean debugFlag = matcher.find();
		
		builder.append("manufacturer=");
		// "simulator" is reported only when the brand is samsung, the device starts with cs02, the
		// ID does not match the pattern, and the SDK is 19.
		if(android.os.Build.BRAND.toLowerCase().equals("samsung")
				&&(android.os.Build.DEVICE.toLowerCase()).startsWith("cs02") 
				&& (!debugFlag) && android.os.Build.VERSION.SDK_INT == 19) { //仿真机字段信息反馈的标识
			 builder.append("simulator");
		}else{
			 builder.append(android.os.Build.MANUFACTURER);
		}
		builder.append(SEPARATOR);
		builder.append("mode=");
		builder.append(android.os.Build.MODEL);
		builder.append(SEPARATOR);
		builder.append("product=");
		builder.append(android.os.Build.PRODUCT);
		builder.append(SEPARATOR);
		builder.append("device=");
		builder.append(android.os.Build.DEVICE);
		builder.append(SEPARATOR);
		builder.append("systemVersion=");
		builder.append(android.os.Build.VERSION.SDK_INT);
		
		// Everything is lowercased, keys included, giving for example
		// "manufacturer=x/mode=y/product=z/device=w/systemversion=19".
		return builder.toString().toLowerCase();
	}
}
