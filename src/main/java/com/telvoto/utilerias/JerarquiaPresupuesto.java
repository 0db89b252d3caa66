/*
 * Pairs a parent code with a flag saying whether that parent is a partida; the constructor sets
 * both, and setters can change them later.
 */
package com.telvoto.utilerias;

public class JerarquiaPresupuesto {
	
	public JerarquiaPresupuesto(String padre,boolean padreesPartida){
		setmPadre(padre);
		setmPadreEsPartida(padreesPartida);
	}
	
	private String mPadre;
	private boolean mPadreEsPartida;
	
	public String getmPadre() {
		return mPadre;
	}
	
	public void setmPadre(String mPadre) {
		this.mPadre = mPadre;
	}
	
	public boolean ismPadreEsPartida() {
		return mPadreEsPartida;
	}
	
	public void setmPadreEsPartida(boolean mPadreEsPartida) {
		this.mPadreEsPartida = mPadreEsPartida;
	}

}
