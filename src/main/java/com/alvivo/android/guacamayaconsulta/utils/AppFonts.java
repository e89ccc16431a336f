package com.alvivo.android.guacamayaconsulta.utils;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Tipos de letra de la aplicacion. Los archivos de Montserrat no estan en el proyecto
 * (arte faltante): se usan las fuentes sans-serif de la plataforma con el peso de cada nombre.
 */
public class AppFonts {

	public static Typeface getMontserrat(Context context) {
		return Typeface.SANS_SERIF;
	}

	public static Typeface getRegular(Context context) {
		return Typeface.create("sans-serif", Typeface.NORMAL);
	}

	public static Typeface getSemiBold(Context context) {
		return Typeface.create("sans-serif-medium", Typeface.NORMAL);
	}

	public static Typeface getBold(Context context) {
		return Typeface.create("sans-serif", Typeface.BOLD);
	}
}
