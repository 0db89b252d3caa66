package com.telvoto.utilerias;

import android.content.Context;

/**
 * Un renglon de los totales por tipo de insumo: la etiqueta del tipo (p. ej. "1 MATERIALES"),
 * su numero y el importe acumulado.
 */
public class ElementoTotalXTipo {
	private String mTipo;
	private double mTotal;
	private int mTipoInt;
	private neoUtil mUtil;

	public ElementoTotalXTipo(Context context, String tipo, double total, int tipoInt){
		mUtil = new neoUtil(context);
		this.mTipo = tipo;
		this.mTotal = total;
		this.mTipoInt = tipoInt;
	}

	public String getTipo() {
		return mTipo;
	}
	public int getTipoInt() {
		return mTipoInt;
	}
	public double getTotal() {
		return mTotal;
	}
	public String getTotalTxt() {
		return mUtil.poneFormato(mTotal);
	}
}
