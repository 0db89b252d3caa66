/*
 * Holds one budget line (a concept, a partida or an analysis input) with its quantity, cost and
 * operator, and keeps its importe derived from them. The constructor and setCosto both call
 * calcula, so importe follows every cost change, while quantity and operator stay fixed after
 * construction. Getters return the raw values, and poneFormato turns importe or cost into US
 * currency text.
 */
package com.telvoto.utilerias;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Locale;

public class ElementoPresupuesto implements Serializable{
	
	private String mpartidaWBS;
	private String mpartida;
	private String mcodigo;
	private String mDescripcion;

	private String mFamilia;
	private int mTipo;
	private boolean mTieneAnalisis;
	
	private int mrenglon;
	private double mcantidad;
	private double mcantidadtotal;
	private double mcosto;
	/**
	 * Has no setter, so the multiply-or-divide choice can only change by building a new instance.
	 */
	private char mdiv;
	/**
	 * Derived value: only calcula writes it, always rounded to 5 decimals through redondea.
	 */
	private double mImporte;
	private boolean mEsPartida;
	private String mUnidad;
	
	public ElementoPresupuesto(String partidawbs, String partida, String codigo,int renglon,double cantidad,
			double cantidadtotal, double costo, char div){
		this.mpartidaWBS =partidawbs;
		this.mpartida=partida;
		this.mcodigo=codigo;
		
		this.mrenglon=renglon;
		this.mcantidad=cantidad;
		this.mcantidadtotal=cantidadtotal;
		this.mcosto=costo;
		this.mdiv=div;
				
		// Must come after every assignment, since calcula reads mdiv, mcosto and mcantidad.
		calcula();
	}
	
	public void setUnidad(String unidad){
		this.mUnidad=unidad;
	}
	
	public void setFamilia(String familia){
		this.mFamilia=familia;
	}
	
	public void setEsPartida(boolean espar){
		this.mEsPartida=espar;
	}
	  
	public void setDescripcion(String desc){
		this.mDescripcion=desc;
	}
	
	public void setTipo(int tipo){
		this.mTipo=tipo;
	}
	
	public void setTieneAnalisis(boolean tieneanalisis){
		this.mTieneAnalisis=tieneanalisis;
	}
	
	public void setCosto(double cos){
		this.mcosto=cos;
		// Recomputes importe so it never lags behind the new cost.
		this.calcula();
	}
	
	// '*' o ' ' multiplican; cualquier otro divisor divide la cantidad entre el costo
	private void calcula(){
		// Multiply case, e.g. costo 12.5 and cantidad 3 give 37.5.
		if(this.mdiv=='*' || this.mdiv==' ')
			this.mImporte=redondea(this.mcosto*this.mcantidad,5);
		else if(this.mcosto==0){
			this.mImporte=0;
		}else
			this.mImporte=redondea(this.mcantidad/this.mcosto,5); 
	}
	
	public String getPartidaWBS(){
		return this.mpartidaWBS;
	}
	
	public String getPartida(){
		return this.mpartida;
	}
	
	public String getCodigo(){
		return this.mcodigo;
	}
	
	public int getRenglon(){
		return this.mrenglon;
	}
	
	public double getCantidad(){
		return this.mcantidad;
	}
	
	public double getCantidadtotal(){
		return this.mcantidadtotal;
	}
	
	public double getCosto(){
		return this.mcosto;
	}
	
	public String getDescripcion(){
		return this.mDescripcion;
	}
	
	public boolean getEsPartida(){
		return this.mEsPartida;
	}
	
	public String getUnidad(){
		return this.mUnidad;
	}
	
	public String getFamilia(){
		return this.mFamilia;
	}
	
	public int getTipo(){
		return this.mTipo;
	}
	
	public boolean getTieneAnalisis(){
		return this.mTieneAnalisis;
	}

	public double getImporte(){
		return this.mImporte;
	}
	
	public char getDiv(){
		return this.mdiv;
	}

	public String getImporteMoneda(){
		return poneFormato(this.mImporte);
	}
	
	public String getCostoMoneda(){
		return poneFormato(this.mcosto);
	}
	
	/**
	 * new BigDecimal(double) takes the exact binary value, so a decimal tie stored slightly below
	 * the half rounds down; a NaN or infinite val makes the constructor throw
	 * NumberFormatException.
	 */
	private double redondea(double val, int fred){
		 BigDecimal big = new BigDecimal(val);
		 return big.setScale(fred,RoundingMode.HALF_UP).doubleValue();
	  }

	/**
	 * Creates a new US-locale currency formatter on each call, e.g. 1234.5 becomes $1,234.50.
	 */
	public String poneFormato(double val){
		NumberFormat formatoMoneda = NumberFormat.getCurrencyInstance(Locale.US);
		 return formatoMoneda.format(val);
	}
}
