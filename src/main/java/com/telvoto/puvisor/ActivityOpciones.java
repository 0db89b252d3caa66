/*
 * Edits three app-wide settings kept through `ParametrosVisorPU`: a flag for the extended budget
 * view, stored as "1" or "0", and two text values under the keys "usuarioconstrubase" and
 * "contaseniaconstrubase". The settings are loaded into the form when the screen opens, and
 * written back when the save button is pressed, after which the screen closes.
 */
package com.telvoto.puvisor;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.telvoto.bd.ParametrosVisorPU;

public class ActivityOpciones extends Activity {
	private Context context;
	private Button btnGuardar;
	private CheckBox chkPtoExtendido;
	private EditText txtUsuario;
	private EditText txtContrasenia;
	
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.opciones);
      context = this;
      btnGuardar = (Button)findViewById(R.id.btnGuardaParametros);
      chkPtoExtendido = (CheckBox)findViewById(R.id.chkMuestraPtoExtendido);
      txtUsuario = (EditText)findViewById(R.id.txtOpUsuario);
      txtContrasenia =  (EditText)findViewById(R.id.txtOpContrasenia);
      btnGuardar.setOnClickListener(new View.OnClickListener() {
  		
  		public void onClick(View arg0) {
  			doGuardaParametros();
  			// `finish` runs even when saving failed, because `doGuardaParametros` swallows its
  			// errors without a message.
  			finish();
  		}
  	});
      // Called after the views are looked up, because loading writes straight into them.
      doCargaParametros();
    }
    
    private void doCargaParametros(){
	    try{
	    	ParametrosVisorPU par = new ParametrosVisorPU(context);
	    	par.open(); 
	    	// The box is checked only when the stored value is exactly "1"; any other value leaves
	    	// it unchecked.
	    	chkPtoExtendido.setChecked(par.getParametro("VistaPresupuestoExtendido").compareTo("1")==0);
	    	txtUsuario.setText(par.getParametro("usuarioconstrubase"));
	    	txtContrasenia.setText(par.getParametro("contaseniaconstrubase"));
		    par.close();
	    } catch (Exception e){
	    }
    }
    
    private void doGuardaParametros(){
	    try{
	    	ParametrosVisorPU par = new ParametrosVisorPU(context);
	    	par.open(); 
	    	String val="0";
	    	// The checkbox is converted to the same "1"/"0" text that `doCargaParametros` compares
	    	// against.
	    	if (chkPtoExtendido.isChecked()) val="1";
	    	par.actualizaParametro("VistaPresupuestoExtendido", val);
	    	par.actualizaParametro("usuarioconstrubase", txtUsuario.getText().toString());
	    	par.actualizaParametro("contaseniaconstrubase", txtContrasenia.getText().toString());
	    	par.close();
	    } catch (Exception e){
	    }
    }

}
