package com.sb.core.dao.utils;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Archivo de configuraciones (ResourceBundle) leido por su nombre. Si no existe, el constructor
 * lanza MissingResourceException.
 */
public class Resources
{
	private String nombre;
	private ResourceBundle bundle;

	public Resources(String nombre)
	{
		this.nombre = nombre;
		updateLocale();
	}

	/** Vuelve a cargar el archivo para el locale por defecto actual. */
	public void updateLocale()
	{
		// Other locales take effect only after this call.
		bundle = ResourceBundle.getBundle(nombre, Locale.getDefault());
	}

	public String getString(String key)
	{
		// An unknown key throws MissingResourceException rather than returning null.
		return bundle.getString(key);
	}
}
