/*
 * Holds the program name as a mutable value; it is null until setNombrePrograma runs.
 */
package com.telvoto.utilerias;

public class datosSistema {
	
	private String mNombrePrograma; 
	
	public void setNombrePrograma(String nom){
		this.mNombrePrograma=nom;
	}
	
	public String getNombrePrograma(){
		return this.mNombrePrograma;
	}
}
