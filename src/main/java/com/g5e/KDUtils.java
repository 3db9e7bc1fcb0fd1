package com.g5e;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

public final class KDUtils {
	
	/**
	 * The application's meta-data value as a string, or null where absent; aapt stores a numeric
	 * value as an Integer, which comes out as its digits.
	 */
	public static String getMetaDataString(Context context, String name) {
		try {
			Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			Object value = metaData != null ? metaData.get(name) : null;
			return value != null ? value.toString() : null;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
	
	public static Intent intentForURL(String url) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	}
}
