/*
 * Carries one input of the explosion as plain get/set fields and computes its money values on each
 * call from the current quantity and cost. The computing uses a neoUtil made from the Context
 * given at construction, so a setter called later changes every total and text the object returns.
 */
package com.telvoto.utilerias;

import android.content.Context;

/**
 * Un insumo de la explosion: su cantidad acumulada en los renglones marcados y su costo.
 * El total es cantidad por costo, redondeado a centavos como lo suma calcExpInsTipo.
 */
public class ElementoExpIns {
	private String mCodigo;
	private String mDescripcionLarga;
	private String mUnidad;
	private double mCant;
	private double mCosto;
	private int mTipo;
	private int mEsPorcentaje;
	private neoUtil mUtil;

	public ElementoExpIns(Context context){
		mUtil = new neoUtil(context);
	}

	public String getCodigo() {
		return mCodigo;
	}
	public void setCodigo(String codigo) {
		this.mCodigo = codigo;
	}
	public String getDescripcionLarga() {
		return mDescripcionLarga;
	}
	public void setDescripcionLarga(String descripcionLarga) {
		this.mDescripcionLarga = descripcionLarga;
	}
	public String getUnidad() {
		return mUnidad;
	}
	public void setUnidad(String unidad) {
		this.mUnidad = unidad;
	}
	public double getCant() {
		return mCant;
	}
	public void setCant(double cant) {
		this.mCant = cant;
	}
	public double getCosto() {
		return mCosto;
	}
	public void setCosto(double costo) {
		this.mCosto = costo;
	}
	public int getTipo() {
		return mTipo;
	}
	public void setTipo(int tipo) {
		this.mTipo = tipo;
	}
	public void setEsPorcentaje(int esPorcentaje) {
		this.mEsPorcentaje = esPorcentaje;
	}
	public double getTotal() {
		// Computed on each call and never stored: 11.4 at 450.0 gives 5130.0, and 7.92 at 1.0
		// gives 7.92.
		return mUtil.redondea(mCant * mCosto, 2);
	}
	public String getCostotxt() {
		return mUtil.poneFormato(mCosto);
	}
	public String getTotaltxt() {
		return mUtil.poneFormato(getTotal());
	}
}
