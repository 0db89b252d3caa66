/*
 * Parses an XML file into a DOM Document and offers lookups over it: the root element, the first
 * child by name or by attribute value, and attribute reads. set_RutaArchivo has to succeed before
 * dameNodoRaiz, because mdoc is only assigned there. The other helpers work on any Node passed in
 * and search direct children only. Name and attribute-value matches ignore case.
 */
package com.telvoto.utilerias;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GestionaXML {
	/**
	 * Assigned only by set_RutaArchivo; if a parse fails, the previous document stays in place.
	 */
	Document mdoc;
	String mRutaXML="";
	
	/**
	 * Any parse or I/O failure is rethrown as a plain Exception that carries only the message
	 * text.
	 */
	public void set_RutaArchivo(String ruta)throws Exception{
		try{
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			try{
				// Turns off external entity resolution; if the factory rejects the first feature,
				// the second is not tried and parsing goes on with the defaults.
				docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}catch(ParserConfigurationException pce){
				// el parser de la plataforma no admite estas opciones
			}
	        DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
	        mdoc = docBuilder.parse (new File(ruta));
		}catch(Exception e){
			throw new Exception("Error en GestionaXML.set_RutaArchivo: "+ e.getMessage());
		}
	}
	
	/**
	 * Returns the first direct child whose node name equals nombre ignoring case, or null; text
	 * and comment children take part too, under DOM names such as #text.
	 */
	public Node dameNodo(Node nod, String nombre){
		if(nod.hasChildNodes()){
			NodeList listaNodos = nod.getChildNodes(); 
			for(int i=0;i<=listaNodos.getLength()-1;i++)
				if(listaNodos.item(i).getNodeName().toLowerCase().compareTo(nombre.toLowerCase())==0)
					return listaNodos.item(i);
			return null;
		}else{
			return null;
		}
	}
	
	/**
	 * Children whose getAttributes is null, such as text nodes, are skipped; the first element
	 * whose nomAtributo value equals valAtributo ignoring case is returned.
	 */
	public Node dameNodoXAtributo(Node nod, String nomAtributo, String valAtributo){
		if(nod.hasChildNodes()){
			NodeList listaNodos = nod.getChildNodes(); 
			for(int i=0;i<=listaNodos.getLength()-1;i++){
				NamedNodeMap atributos = listaNodos.item(i).getAttributes();
				if(atributos != null){
					Node nodAtributo = atributos.getNamedItem(nomAtributo);
					if(nodAtributo != null){
						if(nodAtributo.getNodeValue().toLowerCase().compareTo(valAtributo.toLowerCase())==0){
							return listaNodos.item(i);
						}
					}
				}
			}
			return null;
		}else{
			return null;
		}
	}
	
	public Node dameNodoRaiz(){
		return mdoc.getDocumentElement();
	}
	
	/**
	 * Returns null when the node has no attributes or lacks this one, so callers must check for
	 * null.
	 */
	public String dameAtributo(Node nod, String nombreAtributo){
		if(nod.hasAttributes()==false){
			return null;
		}else{
			Node atributo = nod.getAttributes().getNamedItem(nombreAtributo);
			return atributo == null ? null : atributo.getNodeValue();
		}
	}
	
	/**
	 * nod must be an element: other node types return null attributes, and this loop would then
	 * throw NullPointerException.
	 */
	public Map<String, String> dameAtributos(Node nod){
		Map<String,String> dicc = new HashMap<String, String>();
		String name;
		NamedNodeMap atributos = nod.getAttributes();
		for(int i=0;i<=atributos.getLength()-1;i++){
			name =atributos.item(i).getNodeName();
			dicc.put(name, atributos.item(i).getNodeValue());
		}
		return dicc;
	}
}
