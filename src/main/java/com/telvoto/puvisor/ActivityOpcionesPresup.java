/*
 * Edits two parameters, "dividirEntre" and "unidad", of the budget database named by the extra
 * "nompresup". The values are read into the form on creation. The save button first checks that
 * the divisor parses as a number, then writes both values, and the screen closes only when the
 * save returned true.
 */
package com.telvoto.puvisor;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.telvoto.bd.PresupuestoBD;
import com.telvoto.utilerias.datosSistema;
import com.telvoto.utilerias.neoUtil;

public class ActivityOpcionesPresup extends Activity {
	private neoUtil mUtilerias;
	private Context context;
	private Button btnGuardar;
	private EditText txtDividirEntre;
	private EditText txtUnidad;
	
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.opcionespresupuesto);
      context = this;
      mUtilerias = new neoUtil(context,new datosSistema());
      txtDividirEntre = (EditText)findViewById(R.id.txtOpPresupDividir);
      txtUnidad  =  (EditText)findViewById(R.id.txtOpPresupUnidad);
      btnGuardar = (Button)findViewById(R.id.btnGuardaParametrosPresup);
      btnGuardar.setOnClickListener(new View.OnClickListener() {
  		
  		public void onClick(View arg0) {
  			try{
  				// The parsed value is thrown away; the parse only checks the input, so for example
  				// "abc" shows the dialog and leaves the screen open.
  				Double.parseDouble(txtDividirEntre.getText().toString());
  			}catch (Exception e) { 
  				mUtilerias.dialogo("Dividir entre acepta solo valores numéricos", "Parámetros");
  			return;
  			}
  			// `doGuardaParametros` returns false after showing its own error dialog, so a failed
  			// write keeps the form open for another try.
  			if (doGuardaParametros())
  				finish();
  		}
  	});
      doCargaParametros();
    }
    
    private void doCargaParametros(){
	    // Errors while loading or saving are shown in a dialog; a failed save keeps the screen open.
	    PresupuestoBD pre = new PresupuestoBD(context,getIntent().getExtras().getString("nompresup"), getIntent().getExtras().getBoolean("esconstrubase"));
	    try{
	    	pre.open();
	    	txtDividirEntre.setText(pre.getParametro("dividirEntre"));
	    	txtUnidad.setText(pre.getParametro("unidad"));
	    	pre.close();
	    } catch (Exception e){
	    	mUtilerias.dialogo(e.getMessage());
	    }
    }
    
    private boolean doGuardaParametros(){
    	PresupuestoBD pre = new PresupuestoBD(context,getIntent().getExtras().getString("nompresup"), getIntent().getExtras().getBoolean("esconstrubase"));
	    try{
	    	pre.open(); 
	    	String val=txtDividirEntre.getText().toString().trim();
	    	// A divisor that parses to zero, such as "0" or "0.0", is stored as "1"; any other
	    	// value is stored as the trimmed text typed.
	    	if (Double.parseDouble(txtDividirEntre.getText().toString().trim())==0){
	    		val="1";
	    	}
	    	pre.actualizaParametro("dividirEntre", val);
	    	// A blank or whitespace-only unit is stored as "Unidad", so the parameter is never
	    	// saved empty.
	    	val="Unidad";
	    	if (txtUnidad.getText().toString().trim().length()>0) val=txtUnidad.getText().toString().trim();
	    	pre.actualizaParametro("unidad", val);
	    	pre.close();
	    	return true;
	    } catch (Exception e){
	    	mUtilerias.dialogo(e.getMessage());
	    	return false;
	    }
    }

}
