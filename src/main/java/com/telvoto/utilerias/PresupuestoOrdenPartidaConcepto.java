/*
 * Orders ElementoPresupuestoMarca rows by a string key made of partidawbs and concepto. Each part
 * goes through neoUtil.rellenaIzquierda with 20 and ' ' before the two keys are compared as
 * strings.
 */
package com.telvoto.utilerias;

import android.content.Context;

import java.util.Comparator;

public class PresupuestoOrdenPartidaConcepto implements Comparator {
	
	private datosSistema ds;
	private neoUtil mUtil;
  
	public PresupuestoOrdenPartidaConcepto(Context context){
		ds = new datosSistema();
		mUtil = new neoUtil(context,ds);
	}
	
	@Override
	public int compare(Object arg0, Object arg1) {
		ElementoPresupuestoMarca emc1 = (ElementoPresupuestoMarca)arg0;
		ElementoPresupuestoMarca emc2 = (ElementoPresupuestoMarca)arg1;
		
		String llave1 = dameLlave(emc1.getPartidawbs(),emc1.getConcepto());
		String llave2 = dameLlave(emc2.getPartidawbs(),emc2.getConcepto());
		
		return llave1.compareTo(llave2);
	}
	
	@Override
	public boolean equals(Object object) {
		return this==object;
	}
	
	/**
	 * An exception from rellenaIzquierda leaves the key empty, and that row then sorts before
	 * every row with a non-empty key.
	 */
	private String dameLlave(String par, String con){
		String s="";
		try{
			s = mUtil.rellenaIzquierda(par, 20, ' ')+mUtil.rellenaIzquierda(con, 20, ' ');
		}catch(Exception e){}
			return s;
	}

}
