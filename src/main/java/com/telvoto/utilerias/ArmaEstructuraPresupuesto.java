/*
 * Builds a row of buttons inside the given TableRow, one per string in the list, each wrapped in
 * its own vertical LinearLayout. Every button uses the same click listener and carries its list
 * index as view id, so the listener can tell them apart. Calling arma() again appends a second
 * set.
 */
package com.telvoto.utilerias;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableRow;

import java.util.ArrayList;

public class ArmaEstructuraPresupuesto {
	private Context context;
	private ArrayList<String> marrpre;
	private TableRow renglon;
	private View.OnClickListener manejador;
	public ArmaEstructuraPresupuesto(Context c,ArrayList<String> arrpre,TableRow ren,View.OnClickListener manejador){
		this.context=c;		
		this.marrpre=arrpre;
		this.renglon=ren;
		this.manejador=manejador;
	}
	public void arma(){
		for(int i=0; i<marrpre.size(); i++){
			agregaElemento(marrpre.get(i),i);		
		}
	}
	private void agregaElemento(String nomPartida,int id){		
		LinearLayout contenedor=new LinearLayout(context);
		Button miBoton=new Button(this.context);
		miBoton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		contenedor.setOrientation(LinearLayout.VERTICAL);
		// The id is the list index. For example, the third name gets id 2, which the listener can
		// read back with getId().
		miBoton.setId(id);
		miBoton.setText(nomPartida);
		miBoton.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
		miBoton.setTextColor(Color.WHITE);		
		contenedor.addView(miBoton);
		renglon.addView(contenedor);
		miBoton.setOnClickListener(manejador);
	}
}
