/*
 * Sustituto de la biblioteca ksoap2 (stubs/): envia el sobre por HTTP POST con su SOAPAction
 * (java.net, asi que respeta http.proxyHost/http.proxyPort) y lee la respuesta en el sobre.
 */
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.ksoap2.SoapEnvelope;

public class HttpTransportSE {
	private final String url;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws Exception {
		byte[] peticion = envelope.write().getBytes(StandardCharsets.UTF_8);
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		try {
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
			con.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			con.setFixedLengthStreamingMode(peticion.length);
			OutputStream out = con.getOutputStream();
			out.write(peticion);
			out.close();
			int estado = con.getResponseCode();
			// SOAP 1.1 devuelve sus Fault con estado 500; otro error HTTP no trae sobre.
			if (estado != HttpURLConnection.HTTP_OK && estado != HttpURLConnection.HTTP_INTERNAL_ERROR)
				throw new IOException("HTTP request failed, HTTP status: " + estado);
			InputStream in = estado == HttpURLConnection.HTTP_OK ? con.getInputStream() : con.getErrorStream();
			try {
				envelope.parse(in);
			} finally {
				in.close();
			}
		} finally {
			con.disconnect();
		}
	}
}
