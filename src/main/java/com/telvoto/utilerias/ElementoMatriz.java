/*
 * Holds one matrix entry: two codes, a row number, a quantity and two text fields. There is no
 * constructor taking values, so fields stay null or zero until their setters run.
 */
package com.telvoto.utilerias;

public class ElementoMatriz {
	private String mCodigoM;
	private String mCodigoI;
	private int mrenglon;
	private double mCantidad;
	/**
	 * Kept as plain text; nothing here parses or evaluates it.
	 */
	private String mExpresion;
	private String mDividir;
	
	
	public String getmCodigoM() {
		return mCodigoM;
	}
	public void setmCodigoM(String mCodigoM) {
		this.mCodigoM = mCodigoM;
	}
	public String getmCodigoI() {
		return mCodigoI;
	}
	public void setmCodigoI(String mCodigoI) {
		this.mCodigoI = mCodigoI;
	}
	public int getMrenglon() {
		return mrenglon;
	}
	public void setMrenglon(int mrenglon) {
		this.mrenglon = mrenglon;
	}
	public double getmCantidad() {
		return mCantidad;
	}
	public void setmCantidad(double mCantidad) {
		this.mCantidad = mCantidad;
	}
	public String getmExpresion() {
		return mExpresion;
	}
	public void setmExpresion(String mExpresion) {
		this.mExpresion = mExpresion;
	}
	public String getmDividir() {
		return mDividir;
	}
	public void setmDividir(String mDividir) {
		this.mDividir = mDividir;
	}


}
