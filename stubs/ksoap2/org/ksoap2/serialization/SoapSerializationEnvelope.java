/*
 * Sustituto de la biblioteca ksoap2 (stubs/): escribe el SoapObject como cuerpo del sobre y
 * toma de la respuesta el valor del resultado.
 */
package org.ksoap2.serialization;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapSerializationEnvelope extends SoapEnvelope {
	/** Estilo .NET: los parametros van calificados con el espacio de nombres del metodo. */
	public boolean dotNet;

	private SoapObject bodyOut;
	private Object response;
	private SoapFault fault;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = (SoapObject) soapObject;
	}

	@Override
	public String write() {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		xml.append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\"><soap:Body>");
		String metodo = dotNet ? bodyOut.name : "n0:" + bodyOut.name;
		xml.append('<').append(metodo).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"")
				.append(escapa(bodyOut.namespace)).append("\">");
		for (PropertyInfo p : bodyOut.properties) {
			xml.append('<').append(p.name).append('>')
					.append(p.value == null ? "" : escapa(p.value.toString()))
					.append("</").append(p.name).append('>');
		}
		xml.append("</").append(metodo).append("></soap:Body></soap:Envelope>");
		return xml.toString();
	}

	@Override
	public void parse(InputStream respuesta) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Document doc = f.newDocumentBuilder().parse(respuesta);
		Element body = hijo(doc.getDocumentElement(), "Body");
		if (body == null)
			throw new Exception("Respuesta SOAP sin Body");
		Element contenido = hijo(body, null);
		if (contenido != null && "Fault".equals(contenido.getLocalName())) {
			fault = new SoapFault(texto(hijo(contenido, "faultcode")), texto(hijo(contenido, "faultstring")));
			return;
		}
		// <MetodoResponse><MetodoResult>valor</MetodoResult></MetodoResponse>
		response = contenido == null ? null : texto(hijo(contenido, null));
	}

	/**
	 * getResponse returns the result element's text as a plain String, whereas ksoap2 returns a
	 * SoapPrimitive for a simple value.
	 */
	public Object getResponse() throws SoapFault {
		if (fault != null)
			throw fault;
		return response;
	}

	/** El primer elemento hijo con ese nombre local, o el primero de todos con null. */
	private static Element hijo(Element padre, String nombre) {
		for (Node n = padre.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE
					&& (nombre == null || nombre.equals(n.getLocalName())))
				return (Element) n;
		}
		return null;
	}

	private static String texto(Element e) {
		return e == null ? "" : e.getTextContent();
	}

	private static String escapa(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
