/*
 * Its constructor only tries to parse ruta as a URL and prints the stack trace when it is
 * malformed.
 */
package com.telvoto.utilerias;

import android.content.Context;

import java.net.MalformedURLException;
import java.net.URL;

public class GestionaXMLSax {

	Context context;
	
	public GestionaXMLSax(String ruta) {
		try {
			new URL(ruta);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}
}
