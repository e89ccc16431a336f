package com.alvivo.android.guacamayaconsulta.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Point;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alvivo.android.guacamayaconsulta.R;

public class UiUtils {

	/** Rellena el ActionBar pasado con el layout de la aplicacion */
	public static View setActionBar(ActionBar actionBar, LayoutInflater inflater, String actionBarTitle, Activity context) {
		
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		
		//Remove padding
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
		    ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
		lp.setMargins(0, 0, 0, 0);
		
		View customView = inflater.inflate(R.layout.action_bar, null);
		// Match-parent params with zero margins make the view fill the whole bar.
		actionBar.setCustomView(customView, lp);
		
		// Initialize and set listeners for custom-views
		customView = actionBar.getCustomView();
		
		// Ocultar boton de "back"
		ImageButton backButton = (ImageButton) customView.findViewById(R.id.backButton);
		// INVISIBLE rather than GONE keeps the button's space, so the title stays in place when
		// setBackActionBar shows it.
		backButton.setVisibility(View.INVISIBLE);
		
		// Cambiar el nombre del ActionBar
		TextView actionBarText = (TextView) customView.findViewById(R.id.label1);
		actionBarText.setText(actionBarTitle);
		actionBarText.setTypeface(AppFonts.getMontserrat(context));
		
		// Remover padding a la izquierda y a la derecha
		Toolbar toolbarParent = (Toolbar) customView.getParent();
		// Toolbar keeps a default start inset; zeroing it lets the custom view reach both edges.
		toolbarParent.setContentInsetsAbsolute(0, 0);
		toolbarParent.setPadding(0, 0, 0, 0);
		
		return customView;
	}
	
	/** Muestra el boton de "back" y lo hace funcional */
	public static void setBackActionBar(View customView, final Activity context) {
		final ImageButton backButton = (ImageButton) customView.findViewById(R.id.backButton);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing the given activity is the whole back action; no other navigation is
				// done.
				context.finish();
			}
		});
	}

	/** Retorna el tamaño en pixeles a partir del tamaño en dp */
	public static int toDP(Context context, int dpSize) {
		// Despite the name, returns pixels, truncated: at density 1.5, 15 dp gives 22 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dpSize, context.getResources().getDisplayMetrics());
	}
	
	/** Convertir de dp a px */
	public static int dpToPx(Activity activity, int dp) {
	    DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
	    // Scales by the physical horizontal dpi over 160, not the density bucket, so it can differ
	    // from toDP. For example, xdpi 320 turns 10 dp into 20 px.
	    int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));       
	    return px;
	}
	
	/** @return El ancho (en pixeles) de la pantalla */
	public static int getScreenWidth(Activity activity){
		Display display = activity.getWindowManager().getDefaultDisplay(); 
		Point size = new Point();
		// Width reported by getSize for the current orientation.
		display.getSize(size);
		return size.x;
	}
	
	/** Muestra un diálogo de info, con un boton de "ok" para cancelar
	 * el diálogo */
	public static void showInfoDialog(Context ctx, int title, int message) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(ctx);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setCancelable(true);
		// A null listener makes the button only dismiss the dialog.
		dialog.setNeutralButton(R.string.ok_label, null);
		dialog.show();
	}
	
	/** Muestra un diálogo de info */
	public static void showInfoDialog(Context ctx, String title, String message) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(ctx);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setCancelable(true);
		dialog.setNeutralButton(R.string.ok_label, null);
		dialog.show();
	}
	
	/** Muestra un mensaje de error. Se le pasan los Strings */
	public static void showErrorAlert(Context ctx, String errorTittle, String errorMessage) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(errorTittle);
		builder.setMessage(errorMessage);
		builder.setCancelable(true);
		builder.setNeutralButton(R.string.ok_label, null);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.show();
	}
	
	/** Muestra un mensaje de error. Se le pasan los String Id */
	public static void showErrorAlert(Context ctx, int errorTittleId, int errorMessageId) {
		// An unknown resource id throws Resources.NotFoundException before any dialog appears.
		String errorTittle = ctx.getResources().getString(errorTittleId);
		String errorMessage = ctx.getResources().getString(errorMessageId);
		UiUtils.showErrorAlert(ctx, errorTittle, errorMessage);
	}
	
	/**
	 * Muestra un progress dialog mientras se envian los datos al servidor
	 * 
	 * @return Instancia del progress dialog
	 * */
	public static ProgressDialog showSendingDataDialog(Context ctx) {
		ProgressDialog dialog = new ProgressDialog(ctx);
		String tittle = ctx.getResources().getString(R.string.sending_data_title);
		String msg = ctx.getResources().getString(R.string.sending_data_msg);
		dialog.setTitle(tittle);
		dialog.setMessage(msg);
		// Shown right away; the caller owns the returned dialog and must dismiss it when the
		// request ends.
		dialog.show();
		return dialog;
	}
}
