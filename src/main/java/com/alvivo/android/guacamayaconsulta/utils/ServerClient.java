/*
 * Builds and sends the app's server requests and checks the replies. Each request method packs its
 * arguments into RequestParams and posts them through RestClient.post to a fixed endpoint name,
 * with the caller's handler receiving the asynchronous result. Every call except login also sends
 * the user id with a day-based key from getKey. validateResponse is meant to be run on a raw reply
 * body before it is parsed; it shows an alert and returns false on any failure.
 */
package com.alvivo.android.guacamayaconsulta.utils;

import android.content.Context;
import android.text.Html;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvivo.android.guacamayaconsulta.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class ServerClient {

	/**
	 * Relative endpoint names handed to RestClient.post; the six request methods each use exactly
	 * one of them.
	 */
	private static final String LOGIN_URL = "login";
	private static final String GET_GRUPOS_URL = "getGrupos";
	private static final String SET_ACCESS_URL = "setAccess";
	private static final String CHECK_STATUS_URL = "checkStatus";

	private static final String SEARCH_ARTICULO_URL = "searchArticulo";
	private static final String SEARCH_DESCRIPCION_URL = "searchDescripcion";
	
	// Llave de acceso: id del usuario multiplicado por el dia del año
	private static String getKey(String user){
		// The user must be a decimal integer, or NumberFormatException is thrown to the caller and
		// no request is posted. For example, user "15" on day 40 gives key "600".
		int idInt = Integer.parseInt(user);
		// Uses the device's current calendar day, 1 to 366, so the key changes each day.
		int dayOfYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
		return String.valueOf(idInt * dayOfYear);
	}

	public static void login(String userId, String userPass,
			AsyncHttpResponseHandler handler) {

		RequestParams params = new RequestParams();
		params.put("user", userId);
		params.put("passw", userPass);
		// Login is the only request that sends the password and no key.
		RestClient.post(LOGIN_URL, params, handler);
	}
	
	public static void checkStatusForUser(String userId, String deviceId, String deviceName,
			AsyncHttpResponseHandler handler) {
		
		RequestParams params = new RequestParams();
		params.put("user", userId);
		params.put("key", getKey(userId));
		params.put("deviceId", deviceId);
		params.put("deviceName", deviceName);
		
		RestClient.post(CHECK_STATUS_URL, params, handler);
	}

	public static void getGrupos(String id, AsyncHttpResponseHandler handler) {
		
		RequestParams params = new RequestParams();
		params.put("user", id);
		params.put("key", getKey(id));
		RestClient.post(GET_GRUPOS_URL, params, handler);
	}
	
	public static void setAccessForGroup(String groupId, String id, String accessStatus,
			AsyncHttpResponseHandler handler) {
		
		RequestParams params = new RequestParams();
		params.put("user", id);
		params.put("key", getKey(id));
		params.put("groupId", groupId);
		params.put("status", accessStatus);
		
		RestClient.post(SET_ACCESS_URL, params, handler);
	}

	public static void searchArticulo(String userId, String deviceId, String company, String cat, String subCat, String item, 
			AsyncHttpResponseHandler handler) {
		
		RequestParams params = new RequestParams();
		
		params.put("user", userId);
		params.put("key", getKey(userId));
		params.put("deviceId", deviceId);
		
		params.put("company", company);
		params.put("cat", cat);
		params.put("subCat", subCat);
		params.put("item", item);
		// Both search calls send the same fixed version "2".
		params.put("version", "2");
		RestClient.post(SEARCH_ARTICULO_URL, params, handler);
	}
	
	public static void searchDescripcion(String userId, String deviceId, String company, String descripcion, 
			String tipo, AsyncHttpResponseHandler handler) {
		
		RequestParams params = new RequestParams();
		
		params.put("user", userId);
		params.put("key", getKey(userId));
		params.put("deviceId", deviceId);
		
		params.put("company", company);
		params.put("descripcion", descripcion);
		params.put("tipo", tipo);
		params.put("version", "2");
		
		RestClient.post(SEARCH_DESCRIPCION_URL, params, handler);
	}
	
	/**
	 * Valida la respuesta recibida del servidor sin parsear el objeto
	 * isValid = (no hay error)
	 * Muestra un diálogo con el mensaje de error, si la respuesta no es válida.
	 * */
	public static boolean validateResponse(Context ctx, byte[] rawResponse) {
		String response = null;
		try {
			// The body is decoded as UTF-8 and then read as a generic string-to-object map.
			response = new String(rawResponse, "UTF-8");
			Type type = new TypeToken<HashMap<String, Object>>() { }.getType();
			Gson gson = new Gson();
			Map<String, Object> jsonDataMap = gson.fromJson(response, type);
			// A reply is rejected only when it carries an "ERROR" key; any other parsed map counts
			// as valid.
			if(jsonDataMap.containsKey("ERROR")){
				String errorMessage = (String) jsonDataMap.get("ERROR");
				// The error text is shown as plain text, with its HTML markup removed.
				errorMessage = Html.fromHtml(errorMessage).toString();
				String errorTittle = "Error";
				UiUtils.showErrorAlert(ctx, errorTittle, errorMessage);
				return false;
			}
		} catch (Exception e) {
			// Covers bodies that cannot be parsed into a map, an empty body (the map comes back
			// null) and an "ERROR" value that is not a string.
			UiUtils.showErrorAlert(ctx, R.string.error_label, R.string.server_error_msg);
			return false;
		}
		return true;
	}
}
