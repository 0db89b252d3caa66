/*
 * Orders ElementoPresupuesto items by comparing string keys. Each key joins partida, sent through
 * neoUtil.rellenaIzquierda with 20 and ' ', and renglon, sent through it with 6 and '0'.
 */
package com.telvoto.utilerias;

import android.content.Context;

import java.util.Comparator;

public class PartidaPresupuestoComparador implements Comparator {
	
	private datosSistema ds;
	private neoUtil mUtil;
  
	public PartidaPresupuestoComparador(Context context){
		ds = new datosSistema();
		mUtil = new neoUtil(context,ds);
	}
	
	//Orden de Presupuesto por Partida + renglón
	@Override
	public int compare(Object arg0, Object arg1) {
		// A raw Comparator, so an argument that is not an ElementoPresupuesto throws
		// ClassCastException.
		ElementoPresupuesto ep1 = (ElementoPresupuesto)arg0;
		ElementoPresupuesto ep2 = (ElementoPresupuesto)arg1;
		
		String llave1 = dameLlave(ep1.getPartida(),ep1.getRenglon());
		String llave2 = dameLlave(ep2.getPartida(),ep2.getRenglon());
		
		return llave1.compareTo(llave2);
	}
	
	@Override
	public boolean equals(Object object) {
		return this==object;
	}
	
	/**
	 * If rellenaIzquierda throws, the key is empty and that item sorts before every item with a
	 * non-empty key.
	 */
	private String dameLlave(String par, int ren){
		String s="";
		try{
			s = mUtil.rellenaIzquierda(par, 20, ' ')+mUtil.rellenaIzquierda(String.valueOf(ren), 6, '0');
		}catch(Exception e){}
		return s;
	}
}
