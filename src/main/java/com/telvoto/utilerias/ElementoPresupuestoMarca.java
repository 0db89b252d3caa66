/*
 * Holds one selectable budget row: partida, parent, concept and WBS codes plus quantity, cost and
 * factor as plain values. The constructor sends every argument through its setter, and no field is
 * derived from another. PresupuestoOrdenPartidaConcepto sorts these rows by partidawbs and then
 * concepto.
 */
package com.telvoto.utilerias;

import java.text.NumberFormat;
import java.util.Locale;

public class ElementoPresupuestoMarca {
	private int idPresupuesto;
	private boolean seleccion;
	private String partida;
	private String padre;
	private String concepto;
	private String descripcionlarga;
	private double cantidad;
	private double costo;
	/**
	 * Kept apart from costo: getCostoMoneda formats costo as it is, without applying factor.
	 */
	private double factor;
	private String partidawbs;
	/**
	 * Supplied by the caller, not worked out from partidawbs the way neoPresupuesto does for its
	 * partidas.
	 */
	private String padrewbs;
	
	public ElementoPresupuestoMarca(boolean sel,String par,String parpadre, String concep,
			String descril,double cant, double cost,double fact,String wbs,String wbsPadre,int idPresup){
		// Because each value goes through its setter, any check added to a setter also covers
		// construction.
		this.setSeleccion(sel);
		this.setPartida(par);
		this.setPadre(parpadre);
		this.setConcepto(concep);
		this.setDescripcionlarga(descril);
		this.setCantidad(cant);
		this.setCosto(cost);
		this.setFactor(fact);
		this.setPartidawbs(wbs);
		this.setPadrewbs(wbsPadre);
		this.setIdPresupuesto(idPresup);
	}

	public int getIdPresupuesto() {
		return idPresupuesto;
	}

	public void setIdPresupuesto(int idPresupuesto) {
		this.idPresupuesto = idPresupuesto;
	}

	public boolean isSeleccion() {
		return seleccion;
	}

	public void setSeleccion(boolean seleccion) {
		this.seleccion = seleccion;
	}

	public String getPartida() {
		return partida;
	}

	public void setPartida(String partida) {
		this.partida = partida;
	}

	public String getPadre() {
		return padre;
	}

	public void setPadre(String padre) {
		this.padre = padre;
	}

	public String getConcepto() {
		return concepto;
	}

	public void setConcepto(String concepto) {
		this.concepto = concepto;
	}

	public String getDescripcionlarga() {
		return descripcionlarga;
	}

	public void setDescripcionlarga(String descripcionlarga) {
		this.descripcionlarga = descripcionlarga;
	}

	public double getCantidad() {
		return cantidad;
	}

	public void setCantidad(double cantidad) {
		this.cantidad = cantidad;
	}

	public double getCosto() {
		return costo;
	}

	public void setCosto(double costo) {
		this.costo = costo;
	}

	public double getFactor() {
		return factor;
	}

	public void setFactor(double factor) {
		this.factor = factor;
	}

	public String getPartidawbs() {
		return partidawbs;
	}

	public void setPartidawbs(String partidawbs) {
		this.partidawbs = partidawbs;
	}

	public String getPadrewbs() {
		return padrewbs;
	}

	public void setPadrewbs(String padrewbs) {
		this.padrewbs = padrewbs;
	}
	
	/**
	 * Formats the raw costo, e.g. 1234.5 gives $1,234.50.
	 */
	public String getCostoMoneda(){
		return poneFormato(this.costo);
	}
	
	/**
	 * Same US currency formatting as ElementoPresupuesto.poneFormato, with a new formatter built
	 * on each call.
	 */
	public String poneFormato(double val){
		NumberFormat formatoMoneda = NumberFormat.getCurrencyInstance(Locale.US);
		 return formatoMoneda.format(val);
	}
}
