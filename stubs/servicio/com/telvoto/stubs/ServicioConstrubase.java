/*
 * Sustituto del servicio web Construbase, que aqui no se puede tener. Servidor HTTP local
 * (com.sun.net.httpserver) con las llamadas SOAP 1.1 que hace com.telvoto.utilerias.Construbase
 * en /WS/CBwcf.svc y las descargas de /ws/ConstrubaseBD/. Las Construbases son los archivos
 * <nombre>.db de una carpeta (stubs/construbases), cada una con su <nombre>.jpg.
 * La aplicacion llega a el por el proxy HTTP de la JVM: -Dhttp.proxyHost=127.0.0.1
 * -Dhttp.proxyPort=<puerto>, el mismo puerto en que escucha.
 */
package com.telvoto.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class ServicioConstrubase {
	public static final String RECHAZO = "Usuario sin suscripción vigente a Construbase";

	private final HttpServer servidor;
	private final File carpeta;

	public ServicioConstrubase(File carpeta, int puerto) throws IOException {
		this.carpeta = carpeta;
		servidor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), puerto), 0);
		servidor.createContext("/WS/CBwcf.svc", this::soap);
		servidor.createContext("/ws/ConstrubaseBD/", this::descarga);
		servidor.start();
	}

	/** En el puerto del proxy de la JVM, con las bases de stubs/construbases. */
	public static ServicioConstrubase inicia() throws IOException {
		return new ServicioConstrubase(new File("stubs/construbases"),
				Integer.parseInt(System.getProperty("http.proxyPort")));
	}

	public void detiene() {
		servidor.stop(0);
	}

	private List<String> bases() {
		List<String> nombres = new ArrayList<String>();
		for (String a : carpeta.list())
			if (a.endsWith(".db"))
				nombres.add(a.substring(0, a.length() - 3));
		Collections.sort(nombres);
		return nombres;
	}

	private void soap(HttpExchange ex) throws IOException {
		String accion = String.valueOf(ex.getRequestHeaders().getFirst("SOAPAction")).replace("\"", "");
		String metodo = accion.substring(accion.lastIndexOf('/') + 1);
		Document peticion;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			peticion = f.newDocumentBuilder().parse(ex.getRequestBody());
		} catch (Exception e) {
			responde(ex, 500, falla("Client", "Peticion SOAP mal formada"));
			return;
		}
		String resultado;
		switch (metodo) {
		case "getListaConstrubase":
			resultado = String.join(",", bases()) + ",Cancelar";
			break;
		case "getUltimaVersionConstrubase":
			String nom = parametro(peticion, "nomConstrubase");
			resultado = bases().contains(nom) ? nom + ".zip" : "";
			break;
		case "ValidarVigenciaCB2012":
			// La suscripcion no se puede comprobar aqui: se rechaza siempre.
			resultado = RECHAZO;
			break;
		default:
			responde(ex, 500, falla("Client", "Operacion desconocida: " + metodo));
			return;
		}
		responde(ex, 200, sobre("<" + metodo + "Response xmlns=\"http://tempuri.org/\"><" + metodo + "Result>"
				+ resultado.replace("&", "&amp;").replace("<", "&lt;") + "</" + metodo + "Result></" + metodo + "Response>"));
	}

	private static String parametro(Document peticion, String nombre) {
		NodeList l = peticion.getElementsByTagNameNS("*", nombre);
		return l.getLength() == 0 ? "" : l.item(0).getTextContent();
	}

	private static String sobre(String cuerpo) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
				+ cuerpo + "</s:Body></s:Envelope>";
	}

	private static String falla(String codigo, String mensaje) {
		return sobre("<s:Fault><faultcode>s:" + codigo + "</faultcode><faultstring>" + mensaje + "</faultstring></s:Fault>");
	}

	private static void responde(HttpExchange ex, int estado, String xml) throws IOException {
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		envia(ex, estado, xml.getBytes(StandardCharsets.UTF_8));
	}

	private void descarga(HttpExchange ex) throws IOException {
		String archivo = new File(ex.getRequestURI().getPath()).getName();
		int punto = archivo.lastIndexOf('.');
		String nom = punto < 0 ? archivo : archivo.substring(0, punto);
		if (!bases().contains(nom)) {
			envia(ex, 404, new byte[0]);
		} else if (archivo.endsWith(".jpg")) {
			envia(ex, 200, Files.readAllBytes(new File(carpeta, archivo).toPath()));
		} else if (archivo.endsWith(".zip")) {
			// La base se comprime al vuelo como la unica entrada del zip.
			ByteArrayOutputStream zip = new ByteArrayOutputStream();
			ZipOutputStream z = new ZipOutputStream(zip);
			z.putNextEntry(new ZipEntry(nom + ".db"));
			z.write(Files.readAllBytes(new File(carpeta, nom + ".db").toPath()));
			z.closeEntry();
			z.close();
			envia(ex, 200, zip.toByteArray());
		} else {
			envia(ex, 404, new byte[0]);
		}
	}

	private static void envia(HttpExchange ex, int estado, byte[] datos) throws IOException {
		ex.sendResponseHeaders(estado, datos.length == 0 ? -1 : datos.length);
		OutputStream out = ex.getResponseBody();
		out.write(datos);
		out.close();
	}
}
