/*
 * Sustituto de la biblioteca ksoap2 (stubs/): Maven Central no la sirve. Cliente SOAP 1.1
 * minimo, escrito a partir de las llamadas de com.telvoto.utilerias.Construbase.
 */
package org.ksoap2;

import java.io.InputStream;

/**
 * Sobre SOAP: arma la peticion y lee la respuesta; sus subclases dicen como.
 */
public abstract class SoapEnvelope {
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public int version;

	public SoapEnvelope(int version) {
		this.version = version;
	}

	/** El documento XML de la peticion. */
	public abstract String write();

	/** Lee el documento de la respuesta; un Fault queda guardado para quien pida la respuesta. */
	public abstract void parse(InputStream respuesta) throws Exception;
}
