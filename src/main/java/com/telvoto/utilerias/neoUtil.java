/*
 * Collects Android helpers: alert dialogs whose empty titles fall back to the program name held in
 * a datosSistema, an XML file check that parses with external entities turned off and shows a node
 * name, fixed-width padding, file-name stems, half-up rounding and US-dollar formatting. Each
 * instance keeps one Context and one datosSistema for every dialog it builds. Only the
 * single-button dialog hands itself to the main thread; the yes/no variants do not.
 */
package com.telvoto.utilerias;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

public class neoUtil {
	private Context mcontext;
	private datosSistema mDatosSistema;
	
	/**
	 * Builds a private datosSistema with a fixed program name, so empty dialog titles use that
	 * name; the other constructor uses the caller's datosSistema instead.
	 */
	public neoUtil(Context padre){
		this.mcontext = padre;
		this.mDatosSistema = new datosSistema();
		this.mDatosSistema.setNombrePrograma("Telvoto Visor");
	}
	public neoUtil(Context padre,datosSistema mdatos){
		this.mcontext = padre;
		this.mDatosSistema = mdatos;
	}
	/**
	 * Returns true once parsing succeeds; a missing or malformed file makes parse throw rather
	 * than return false, and an empty name throws before any parsing.
	 */
	public Boolean validaXMLPresupuesto(String nombrearchivo) throws Exception{
		if (nombrearchivo.length() == 0)
			throw new Exception("La longitud del nombre del archivo no es valida");
		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
		// no resolver entidades externas del documento
		docBuilderFactory.setExpandEntityReferences(false);
		// If the parser rejects these features, the exception is swallowed and parsing still goes
		// ahead with entity expansion off.
		try {
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// el parser no soporta estas opciones
		}
		DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
		Document doc =docBuilder.parse(new File(nombrearchivo));
		// Shows the name of the document's first child node, which can be a comment or processing
		// instruction rather than the root element.
		dialogo(doc.getFirstChild().getNodeName());
		return true;
	}
	
	public void dialogo(String mensaje){
		dialogo(mensaje,"");
	}
	public void dialogo(final String mensaje, final String titulo){
		// Called from a worker thread, the dialog is handed to the main thread.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() { dialogo(mensaje, titulo); }
			});
			// Returning here stops the dialog from being built twice; the posted call reruns this
			// method on the main looper, where the check passes.
			return;
		}
		String tit = titulo;
		
		// A null title would throw here, because only an empty one is replaced.
		if (titulo.length() == 0)
			tit = mDatosSistema.getNombrePrograma();
		
		Dialog ventanaDialogo = new AlertDialog.Builder(mcontext).setTitle(tit)
		.setMessage(mensaje).setNeutralButton("OK",null).create();
		ventanaDialogo.show();
	}
	public void dialogoSi(String mensaje,DialogInterface.OnClickListener manejadorSI){
		dialogoSi(mensaje,"",manejadorSI);
	}
	public void dialogoSi(String mensaje, String titulo,DialogInterface.OnClickListener manejadorSI){
		String tit = titulo;
		if (titulo.length() == 0)
			tit = mDatosSistema.getNombrePrograma();
		Dialog ventanaDialogo = new AlertDialog.Builder(mcontext).setTitle(tit)
		.setMessage(mensaje)
			.setPositiveButton("Si", manejadorSI)
			.setNegativeButton("No", null)
			.create();
		ventanaDialogo.show();
	}
	public void dialogoSiNo(String mensaje, DialogInterface.OnClickListener manejadorSI, 
			DialogInterface.OnClickListener manejadorNO){
		dialogoSiNo(mensaje,"",manejadorSI,manejadorNO);
	}
	public void dialogoSiNo(String mensaje, String titulo,DialogInterface.OnClickListener manejadorSI, 
		DialogInterface.OnClickListener manejadorNO){
		String tit = titulo;
		if (titulo.length() == 0)
			tit = mDatosSistema.getNombrePrograma();
		Dialog ventanaDialogo = new AlertDialog.Builder(mcontext).setTitle(tit)
		.setMessage(mensaje)
			.setPositiveButton("Si", manejadorSI)
		.setNegativeButton("No", manejadorNO)
		.create();
		ventanaDialogo.show();
	}
	/**
	 * A String comes back unchanged and null casts to null; any other type throws
	 * ClassCastException, which is caught, so the result is "".
	 */
	public String cadenaX(Object valor){
		String segundos="";
		try{
			segundos = (String) valor; 
		}catch (Exception e1) {
			segundos = "";
		}
		return segundos;
	}
	public String rellenaIzquierda(String cadena, int largo, char caracterRelleno) throws Exception{
		return rellena(cadena,largo,caracterRelleno,false);
	}
	public String rellenaDerecha(String cadena, int largo, char caracterRelleno) throws Exception{
		return rellena(cadena,largo,caracterRelleno,true);	
	}
	/**
	 * Pads to exactly largo characters: "42", 5, '0' gives "00042" on the left and "42000" on the
	 * right; equal length returns the input, and a longer one throws.
	 */
	private String rellena(String cadena, int largo, char caracterRelleno, boolean derecha) throws Exception{
		if (cadena.length() > largo)
			throw new Exception("La cadena es mas larga que el parametro largo");
		
		StringBuffer aux = new StringBuffer();
		if (derecha)
			aux.append(cadena);
		for (int i = 0; i < (largo - cadena.length());i++)
			aux.append(caracterRelleno);
		if (!derecha)
			aux.append(cadena);
		return aux.toString(); 
	}
	public String getNombreArchivo(String rutaCompleta, String xextension){
		//obtiene primero el path
		File arch = new File(rutaCompleta);
		if (!arch.exists())
			return "";
		String nombre = arch.getName();
		// Matches the extension case-insensitively at its first occurrence anywhere, so
		// "Datos.XML.bak" with "xml" gives "Datos"; a path that does not exist returns "".
		int posaux = nombre.toLowerCase().indexOf("."+xextension.toLowerCase());
		if (posaux == -1)
			return nombre;
		return nombre.substring(0,posaux);
	}
	public double redondea(double aredondear, int cuantos){
		// The BigDecimal keeps the exact binary value, so 2.675, stored slightly below, rounds to
		// 2.67 at scale 2; a negative cuantos rounds left of the point, e.g. 1234.5 with -2 gives
		// 1200.
		BigDecimal big = new BigDecimal(aredondear);
		big = big.setScale(cuantos,RoundingMode.HALF_UP);
		return big.doubleValue();
	}
	public String poneFormato(double mdato){
		// Locale.US gives a dollar sign, comma grouping and two decimals: 1234.5 becomes
		// "$1,234.50".
		NumberFormat formatoMoneda = NumberFormat.getCurrencyInstance(Locale.US);
		return formatoMoneda.format(mdato);
	}
}
