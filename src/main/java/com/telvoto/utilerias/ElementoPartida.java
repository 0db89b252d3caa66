/*
 * Holds one partida: its parent WBS, its own code and WBS, a description and a cost, all set by
 * the constructor.
 */
package com.telvoto.utilerias;

public class ElementoPartida {
	//clase para representar un objeto ElementoPartida
	private String mPadreWBS = "";
	/**
	 * The constructor overwrites the empty-string defaults, so a null argument is stored as null.
	 */
	private String mPartida = "";
	private String mPartidaWBS = "";
	private String mDescripcionPartida = "";
	private double mCosto;

	/**
	 * Arguments arrive as padre WBS, code, WBS, description, cost. The setters run in a different
	 * order, which has no effect because each sets only one field.
	 */
	public ElementoPartida(String padrewbs,String par,String parWBS, String descripar,double costo ){
		this.setpartida(par);
		this.setPadreWBS(padrewbs);
		this.setDescripcionPartida(descripar);
		this.setmCosto(costo);
		this.setmPartidaWBS(parWBS);
	}
	
	
	public String getmPadreWBS() {
		return mPadreWBS;
	}
	public String getmPartida() {
		return mPartida;
	}
	public String getmDescripcionPartida() {
		return mDescripcionPartida;
	}
	public String getmPartidaWBS() {
		return mPartidaWBS;
	}
	public void setmPartidaWBS(String parWBS){
		this.mPartidaWBS=parWBS;
	}
	public double getmCosto() {
		return mCosto;
	}
	public void setmCosto(double mCosto) {
		this.mCosto = mCosto;
	}
	public void setPadreWBS(String padrewbs){
		this.mPadreWBS=padrewbs;
	}
	public void setpartida(String par){
		this.mPartida=par;
	}
	public void setDescripcionPartida(String descriPar){
		this.mDescripcionPartida=descriPar;
	}
}
