/*
 * Holds one insumo's data: short and full descriptions, unit, type code, family, cost and a
 * percentage flag kept as an int. Setters store values as given, with no checks.
 */
package com.telvoto.utilerias;

/*
 * Clase para representar un objeto ELEMENTOINSUMO
 */
public class ElementoInsumo {

	private String mDescripcion;
	private String mDescripcionCompleta;
	private String mUnidad;
	private int mTipo;
	private String mFamilia;
	private double mCosto;
	/**
	 * The flag is an int rather than a boolean, and any value is accepted.
	 */
	private int mEsPorcentaje;
	
	
	public int getmEsPorcentaje() {
		return mEsPorcentaje;
	}

	public void setmEsPorcentaje(int mEsPorcentaje) {
		this.mEsPorcentaje = mEsPorcentaje;
	}


	public double getmCosto() {
		return mCosto;
	}

	public void setmCosto(double mCosto) {
		this.mCosto = mCosto;
	}

	public String getmFamilia() {
		return mFamilia;
	}

	public void setmFamilia(String mFamilia) {
		this.mFamilia = mFamilia;
	}

	/**
	 * Leaves the strings null and the numbers zero until the setters run.
	 */
	public ElementoInsumo(){
		
	}
	/**
	 * The parameters put unidad before tipo, unlike the setter calls. Each setter touches only its
	 * own field, so the call order doesn't matter.
	 */
	public ElementoInsumo(String descripcion,String descripcionCompleta,String unidad,int tipo,String familia,double costo,int esporcentaje){
		this.setmDescripcion(descripcion);
		this.setmDescripcionCompleta(descripcionCompleta);
		this.setmTipo(tipo);
		this.setmUnidad(unidad);
		this.setmFamilia(familia);
		this.setmCosto(costo);
		this.setmEsPorcentaje(esporcentaje);
	}
	
	
	public String getmDescripcion() {
		return mDescripcion;
	}
	public void setmDescripcion(String mDescripcion) {
		this.mDescripcion = mDescripcion;
	}
	public String getmDescripcionCompleta() {
		return mDescripcionCompleta;
	}
	public void setmDescripcionCompleta(String mDescripcionCompleta) {
		this.mDescripcionCompleta = mDescripcionCompleta;
	}
	public String getmUnidad() {
		return mUnidad;
	}
	public void setmUnidad(String mUnidad) {
		this.mUnidad = mUnidad;
	}
	public int getmTipo() {
		return mTipo;
	}
	public void setmTipo(int mTipo) {
		this.mTipo = mTipo;
	}
}
