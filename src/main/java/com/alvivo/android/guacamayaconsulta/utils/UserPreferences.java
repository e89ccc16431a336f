/*
 * Keeps a user id and a cached device id in the app's private SharedPreferences, and builds a
 * readable device name from the manufacturer and model. The device id is read from
 * Settings.Secure.ANDROID_ID on first request and then reused. clear() wipes everything except
 * that device id, and isEmpty() reports whether saveId() has stored a user id.
 */
package com.alvivo.android.guacamayaconsulta.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

public class UserPreferences {
	
	public static final String KEY_ID = "ID";
	public static final String KEY_DEVICE = "DEVICE_ID";

	private static final String PREFERENCE_KEY = "com.alvivo.android.guacamayaconsulta.PREFERENCES_KEY";
	private SharedPreferences prefs;

	public UserPreferences(Context context) {
		prefs = context.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
	}

	/** Borra las preferencias guardadas para el usuario, conservando el id del dispositivo */
	public void clear() {
		String deviceId = null;
		if(prefs.contains(KEY_DEVICE)){
			deviceId = prefs.getString(KEY_DEVICE, "");
		}
		SharedPreferences.Editor editor = prefs.edit();
		editor.clear();
		// A stored empty device id is not restored, so the next getDeviceId call reads ANDROID_ID
		// again.
		if(deviceId != null && !deviceId.isEmpty()){
			editor.putString(KEY_DEVICE, deviceId);
		}
		editor.commit();
	}

	/**
	 * @return Si no existe un usuario guardado
	 * */
	public boolean isEmpty() {
		return !prefs.contains(KEY_ID);
	}
	
	/** @return El id del android */
	public String getDeviceId(Context context){
		
		if(prefs.contains(KEY_DEVICE)){
			return prefs.getString(KEY_DEVICE, "");
		}
		
		String android_id = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(KEY_DEVICE, android_id);
		editor.commit();
		return android_id;
	}

	public String getDeviceName() {
	    String manufacturer = Build.MANUFACTURER;
	    String model = Build.MODEL;
	    // Avoids repeating the brand: model "Acme X1" from "Acme" gives "Acme X1", and model "X1"
	    // gives the same.
	    if (model.startsWith(manufacturer)) {
	        return capitalize(model);
	    } else {
	        return capitalize(manufacturer) + " " + model;
	    }
	}

	public void saveId(String id) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(KEY_ID, id);
		editor.commit();
	}

	public String getId() {
		// Returns "" when no id is stored, so use isEmpty() to tell a missing id apart.
		String defaultId = "";
		return prefs.getString(UserPreferences.KEY_ID, defaultId);
	}
	
	private static String capitalize(String s) {
	    if (s == null || s.length() == 0) {
	        return "";
	    }
	    char first = s.charAt(0);
	    // Only the first character is upper-cased, and the rest of the text is left as it is.
	    if (Character.isUpperCase(first)) {
	        return s;
	    } else {
	        return Character.toUpperCase(first) + s.substring(1);
	    }
	}
}
