/*
 * Loads a budget XML through GestionaXML and hands it out in pieces. Concepts and partidas are
 * read once into maps, while insumos and matrices are read again from the DOM on every call.
 * setRutaPresupuesto must run first, because it sets miXML and nodoInicial, which every other
 * lookup uses. damePresupuesto returns one WBS level of partidas and concepts, and dameAnalisis
 * lists the inputs of one matrix. Both fill description, family, type and unit from the
 * catalogoGeneral insumo with the same code.
 */
package com.telvoto.utilerias;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class neoPresupuesto {

	private String mRutaPresupuesto = "";
	/**
	 * Concepts keyed by their control attribute; when a control value repeats, only the last
	 * concepto read is kept.
	 */
	private Map<String, ElementoPresupuesto> mPresup= new HashMap<String,ElementoPresupuesto>();
	/**
	 * Partidas keyed by partidaWBS; a repeated code likewise keeps the last one.
	 */
	private Map<String, ElementoPartida> mPartidas = new HashMap<String,ElementoPartida>();
	private GestionaXML miXML;
	private Node nodoInicial;
	private datosSistema mDatosSistema;
	private neoUtil mObjUtil;
	private Context mContext;
	
	public neoPresupuesto(Context context,datosSistema ds){
		this.mDatosSistema = ds;
		this.mContext = context;
		mObjUtil = new neoUtil(context,ds);
	}

	/**
	 * Returns the live map rather than a copy, so changes made by callers reach this object.
	 */
	public Map<String, ElementoPresupuesto>getPresupuesto(){
			
		return this.mPresup;
	}
	
	public Map<String, ElementoPartida> getPartidas(){
		return this.mPartidas;
	}
	
	/**
	 * Calling it twice adds to the existing maps without clearing them, and every failure comes
	 * back wrapped with the same message prefix.
	 */
	public void setRutaPresupuesto(String ruta)throws Exception{
		this.mRutaPresupuesto = ruta;
		try{
		    this.miXML=new GestionaXML();
			this.miXML.set_RutaArchivo(ruta);
			this.nodoInicial = this.miXML.dameNodoRaiz();
			
			//Valida el documento
			String version = mObjUtil.cadenaX(this.miXML.dameAtributo(this.nodoInicial, "version"));
			// Rejects the document when the version value returned by cadenaX is null or empty.
			if(version == null || version.length() == 0){
				throw new Exception("El documento no es un presupuesto de Telvoto P. U.");
			}
			
			//Carga en memoria el arreglo del presupuesto 
			Map<String, String> dicAux = null;
			// A missing presupuesto element makes dameNodo return null, so the next line throws
			// and the catch below rewraps the error.
			Node nodoPresup = this.miXML.dameNodo(this.nodoInicial,"presupuesto");
			NodeList elementos =nodoPresup.getChildNodes();
			for(int i=0;i<=elementos.getLength()-1;i++){
				if(elementos.item(i).getNodeName().toLowerCase().compareTo("concepto")==0){
					dicAux =miXML.dameAtributos(elementos.item(i));
					// Attributes are parsed without defaults, so a missing or non-numeric renglon,
					// cantidad, cantidadtotal or costo aborts the whole load. Concepts always use
					// '*', which makes importe equal costo times cantidad.
					ElementoPresupuesto ePresup = new ElementoPresupuesto(dicAux.get("partidaWBS"),
							dicAux.get("partida"),dicAux.get("codigo"),Integer.parseInt(dicAux.get("renglon")), 
							Double.parseDouble(dicAux.get("cantidad")),Double.parseDouble(dicAux.get("cantidadtotal")),
							Double.parseDouble(dicAux.get("costo")),'*');
					this.mPresup.put(dicAux.get("control"), ePresup);
				}
			}
			
			//Carga en memoria el arreglo de partidas
			Node nodoPartidas = this.miXML.dameNodo(this.nodoInicial,"partidas");
			elementos =nodoPartidas.getChildNodes();
			for(int i=0;i<=elementos.getLength()-1;i++){
				if(elementos.item(i).getNodeName().toLowerCase().compareTo("partida")==0){
					dicAux = miXML.dameAtributos(elementos.item(i));
					// The parent WBS is the partida's WBS without its last ".n" part; "1" has none.
					String wbs = dicAux.get("partidaWBS");
					// For example, "2.3.1" gives the parent "2.3"; Math.max stops substring from
					// receiving -1 when there is no dot. A missing partidaWBS makes wbs null and
					// aborts the load.
					ElementoPartida ePartida = new ElementoPartida(wbs.substring(0, Math.max(0, wbs.lastIndexOf('.'))),dicAux.get("partida"),
							dicAux.get("partidaWBS"),dicAux.get("descripcionPartida"),Double.parseDouble(dicAux.get("costo")));
					this.mPartidas.put(dicAux.get("partidaWBS"), ePartida);
				}
			}
		}catch(Exception e){
			throw new Exception("Error en getRutaPresupuesto: "+e.getMessage());
		}
	}
	
	/**
	 * Returns the child partidas one WBS level below wbsorigen first (those that start with it and a
	 * dot; for "" the level 0 partidas), then the concepts whose partidaWBS equals it exactly.
	 * Within each group the order follows HashMap iteration, so callers must sort.
	 */
	public ArrayList<ElementoPresupuesto> damePresupuesto(String wbsorigen)throws Exception{
		ArrayList<ElementoPresupuesto> lista = new ArrayList<ElementoPresupuesto>();
		short nivelOrigen = this.nivelWBS(wbsorigen);
		
		//primero toma todas las partidas que pertenecen al origen
		Set<Map.Entry<String,ElementoPartida>> e = this.mPartidas.entrySet();
		Iterator<Map.Entry<String,ElementoPartida>> it = e.iterator();
		while(it.hasNext()){
			Map.Entry<String,ElementoPartida> me = it.next();
			
			// Children sit one level below the origin: for the empty origin that is level 0, e.g.
			// "3", and for origin "3" it is level 1, e.g. "3.2".
			if(this.nivelWBS(me.getKey())==(wbsorigen.length()==0 ? 0 : nivelOrigen+1)){
				// The trailing dot in the prefix stops "31.2" from matching origin "3".
				if(wbsorigen.length()==0 || me.getKey().startsWith(wbsorigen + ".")){
					// A partida is wrapped with quantity 1 and '*', so its importe equals the
					// partida cost.
					ElementoPresupuesto ePresup = new ElementoPresupuesto(me.getKey(),me.getValue().getmPartida(),"",0,
							1.0,1.0,me.getValue().getmCosto(),'*');
					ePresup.setEsPartida(true);
					ePresup.setDescripcion(me.getValue().getmDescripcionPartida());
					ePresup.setTieneAnalisis(true);
					lista.add(ePresup);
				}
			}
		}
		
		//Fin de el llenado de las partidas
		Set<Map.Entry<String,ElementoPresupuesto>> epre = this.mPresup.entrySet();
		Iterator<Map.Entry<String, ElementoPresupuesto>> itpre = epre.iterator();
		while(itpre.hasNext()){
			Map.Entry<String, ElementoPresupuesto> me = itpre.next();
			ElementoPresupuesto epreGral = me.getValue();
			// Exact match only: concepts that belong to deeper partidas are not included.
			if(me.getValue().getPartidaWBS().compareTo(wbsorigen)==0){
				// Copies the stored concept, so setters called on list items leave mPresup
				// untouched.
				ElementoPresupuesto ePresup = new ElementoPresupuesto(epreGral.getPartidaWBS(),epreGral.getPartida(),
						epreGral.getCodigo(),epreGral.getRenglon(),epreGral.getCantidad(),epreGral.getCantidadtotal(),
						epreGral.getCosto(),'*');
				// Each concept triggers a linear scan of the catalog; one missing from it is left out.
				ElementoInsumo eInsumo = this.getElementoInsumo(epreGral.getCodigo());
				if(eInsumo == null) continue;
				ePresup.setDescripcion(eInsumo.getmDescripcionCompleta());
				ePresup.setFamilia(eInsumo.getmFamilia());
				ePresup.setTipo(eInsumo.getmTipo());
				ePresup.setUnidad(eInsumo.getmUnidad());
				ePresup.setTieneAnalisis(true);
				lista.add(ePresup);
			}
		}
		return lista;
	}
	
	/**
	 * Each row takes its cost from the catalog insumo named by codigoi. The row's dividir
	 * character then decides in ElementoPresupuesto whether importe is costo times cantidad or
	 * cantidad divided by costo. Inputs missing from the catalog are skipped without ending the
	 * group, and an empty dividir makes charAt(0) throw.
	 */
	public ArrayList<ElementoPresupuesto> dameAnalisis(String codigo){
		ArrayList<ElementoPresupuesto> lista = new ArrayList<ElementoPresupuesto>();
		
		//Los elementos de una matriz son consecutivos: al terminar el grupo se detiene.
		boolean primerElementoEncontrado = false;
		
		Node nodoMatrices = this.miXML.dameNodo(this.nodoInicial,"matrices");
		NodeList elementos =nodoMatrices.getChildNodes();
		for(int i=0;i<=elementos.getLength()-1;i++){
			// This name match is case-sensitive, unlike the lookups that go through dameNodo.
			if(elementos.item(i).getNodeName().compareTo("elemMatriz")==0){
				Map<String, String> dicAux = miXML.dameAtributos(elementos.item(i));
				if(dicAux.get("codigom").compareTo(codigo)==0){
					primerElementoEncontrado = true;
					ElementoInsumo eInsumo = this.getElementoInsumo(dicAux.get("codigoi"));
					if(eInsumo == null) continue;
					ElementoPresupuesto ePresup = new ElementoPresupuesto("","", dicAux.get("codigoi"),
							Integer.parseInt(dicAux.get("renglon")), Double.parseDouble(dicAux.get("cantidad")),
							Double.parseDouble(dicAux.get("cantidad")),eInsumo.getmCosto(), dicAux.get("dividir").charAt(0));
					ePresup.setEsPartida(false);
					ePresup.setDescripcion(eInsumo.getmDescripcionCompleta());
					ePresup.setFamilia(eInsumo.getmFamilia());
					ePresup.setTipo(eInsumo.getmTipo());
					ePresup.setUnidad(eInsumo.getmUnidad());
					// Flags whether the input has matrix rows of its own, which costs another full
					// scan of matrices for each row.
					ePresup.setTieneAnalisis(this.getTieneAnalisis(dicAux.get("codigoi")));
					lista.add(ePresup);
				}else{
					if(primerElementoEncontrado){
						break;
					}
				}
			}
		}
		
		return lista;
	}
	
	/**
	 * Returns every elemMatriz row in file order, with expresion copied as raw text; a renglon or
	 * cantidad that fails to parse throws.
	 */
	public ArrayList<ElementoMatriz> getMatrices(){

		Node nodoMatrices = this.miXML.dameNodo(this.nodoInicial, "matrices");
		NodeList elementos =nodoMatrices.getChildNodes();
		
		ArrayList<ElementoMatriz> matrices = new ArrayList<ElementoMatriz>();
		
		for(int i=0;i<=elementos.getLength()-1;i++){
			if(elementos.item(i).getNodeName().compareTo("elemMatriz")==0){
				Map<String, String> dicAux = miXML.dameAtributos(elementos.item(i));
				ElementoMatriz eMatriz = new ElementoMatriz();
				eMatriz.setmCodigoM(dicAux.get("codigom"));
				eMatriz.setmCodigoI(dicAux.get("codigoi"));
				eMatriz.setMrenglon(Integer.parseInt(dicAux.get("renglon")));
				eMatriz.setmCantidad(Double.parseDouble(dicAux.get("cantidad")));
				eMatriz.setmDividir(dicAux.get("dividir"));
				eMatriz.setmExpresion(dicAux.get("expresion"));
				matrices.add(eMatriz);
			}
		}
		
		return matrices;
	}
	
	/**
	 * Counts the dots: "" and "4" give 0, and "4.1.2" gives 2.
	 */
	public short nivelWBS(String wbs){
		 short p = -1;		 
		 for(int i=0;i<=wbs.length()-1;i++){
			 if(wbs.substring(i, i+1).compareTo(".")==0){
				 p++;
			 }
		 }
		 return (short)(p+1);
	}
	
	/**
	 * Returns null for an empty or unknown code; a null wbs throws on length().
	 */
	public ElementoPartida getElementoPartida(String wbs){
		if(wbs.length()==0){
			return null;
		}else{
			if(this.mPartidas.containsKey(wbs)){
				return this.mPartidas.get(wbs);
			}else{
				return null;
			}
		}
	}
	
	/**
	 * Scans catalogoGeneral again on every call and returns the first insumo whose codigo matches
	 * exactly (case-sensitive), or null. tipo, costo and EsPorcentaje must parse, or the method
	 * throws.
	 */
	public ElementoInsumo getElementoInsumo(String codigo){
		Node nodoInsumos = this.miXML.dameNodo(this.nodoInicial,"catalogoGeneral");
		NodeList elementos =nodoInsumos.getChildNodes();
		for(int i=0;i<=elementos.getLength()-1;i++){
			if(elementos.item(i).getNodeName().compareTo("insumo")==0){
				Map<String, String> dicAux = miXML.dameAtributos(elementos.item(i));
				if(dicAux.get("codigo").compareTo(codigo)==0){
					return new ElementoInsumo(dicAux.get("descripcion"),dicAux.get("descripcionCompleta"),
							dicAux.get("unidad"),Integer.parseInt(dicAux.get("tipo")),
							dicAux.get("familia"),Double.parseDouble(dicAux.get("costo")),
							Integer.parseInt(dicAux.get("EsPorcentaje")));
				}
				
			}
		}
		return null;
	}
	
	/**
	 * Builds the whole catalog at once, keyed by codigo; a repeated codigo keeps the last insumo,
	 * whereas getElementoInsumo returns the first.
	 */
	public Map<String, ElementoInsumo> getInsumos(){
		Node nodoInsumos = this.miXML.dameNodo(this.nodoInicial,"catalogoGeneral");
		NodeList elementos =nodoInsumos.getChildNodes();
		Map<String, ElementoInsumo> ins = new HashMap<String, ElementoInsumo>();
		
		for(int i=0;i<=elementos.getLength()-1;i++){
			if(elementos.item(i).getNodeName().compareTo("insumo")==0){
				Map<String, String> dicAux = miXML.dameAtributos(elementos.item(i));
				ElementoInsumo eInsumo = new ElementoInsumo(dicAux.get("descripcion"),dicAux.get("descripcionCompleta"),
						dicAux.get("unidad"),Integer.parseInt(dicAux.get("tipo")),
						dicAux.get("familia"),Double.parseDouble(dicAux.get("costo")),
						Integer.parseInt(dicAux.get("EsPorcentaje")));
				ins.put(dicAux.get("codigo"), eInsumo);
			}
		}
		return ins;
	}
	
	/**
	 * Finds the partidas child whose partida attribute matches par ignoring case and returns its
	 * descripcionPartida; an unknown par gives a null node, and dameAtributo then throws.
	 */
	private String dameDesPartida(String par){
		Node nodPartidas = this.miXML.dameNodo(this.nodoInicial, "partidas");
		Node nodPartida = this.miXML.dameNodoXAtributo(nodPartidas, "partida", par);
		return miXML.dameAtributo(nodPartida, "descripcionPartida");
	}
	
	/**
	 * Returns true as soon as any elemMatriz row has codigom equal to codigo; otherwise it scans
	 * every row before returning false.
	 */
	private boolean getTieneAnalisis(String codigo){
		Node nodoMatrices = this.miXML.dameNodo(this.nodoInicial,"matrices");
		NodeList elementos =nodoMatrices.getChildNodes();
		for(int i=0;i<=elementos.getLength()-1;i++){
			if(elementos.item(i).getNodeName().compareTo("elemMatriz")==0){
				Map<String, String> dicAux = miXML.dameAtributos(elementos.item(i));
				if(dicAux.get("codigom").compareTo(codigo)==0){
					return true;
				}
			}
		}
		return false;
	}
}
