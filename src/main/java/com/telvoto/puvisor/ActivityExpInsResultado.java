/*
 * Shows, as a list, the rows that `calcExpIns` returns from a `PresupuestoBD` opened on the
 * database named by the intent extra "nombre_bd", with the intent extra "tipo" passed to that
 * call. The adapter loads every row once, when it is built in `onCreate`, and then fills recycled
 * row views with each row's code, description, quantity, cost and total. The boolean extra
 * "formatoextendido" is read in two places: it picks which row layout is inflated, and it decides
 * whether the title row stays visible.
 */
package com.telvoto.puvisor;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TableRow;
import android.widget.TextView;

import com.telvoto.bd.PresupuestoBD;
import com.telvoto.utilerias.ElementoExpIns;

import java.util.ArrayList;

public class ActivityExpInsResultado extends ListActivity   {
	/** Called when the activity is first created. */
	
	private Context context;
	/**
	 * Built in `onCreate`, and its constructor queries the database on the spot, so `getCount` is
	 * valid as soon as the adapter exists.
	 */
	private PresupuestoAdapter presupuestoAdapter;
	
 	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.explosioninsumos);
        context = this;
        //Inicialización de variables.       
        presupuestoAdapter = new PresupuestoAdapter(this);
        TableRow titulos = (TableRow )findViewById(R.id.rowtitulos);

       //Fin de la inicializaciòn.
       setListAdapter(presupuestoAdapter);
        // Selecting position 0 is only done when at least one row loaded; on an empty list it is
        // skipped.
        if (presupuestoAdapter.getCount()>0) setSelection(0);
        Bundle extras = getIntent().getExtras();
        // `getBoolean` gives false when the key is absent, so the titles are hidden unless the
        // caller asks for the extended format; `INVISIBLE` hides the row but keeps its space in
        // the layout.
        if (!extras.getBoolean("formatoextendido")) {
        	titulos.setVisibility(TableRow.INVISIBLE);
        }
    }

 
 		
	/**
	 * Holds the rows read by `CargaDatos` and never changes them afterwards, so positions stay
	 * fixed for the life of the activity.
	 */
	private class PresupuestoAdapter extends BaseAdapter {
	      

		 private ArrayList<ElementoExpIns> arrayDatos= new ArrayList<ElementoExpIns>();
		 private LayoutInflater mInflater;
		 
		 /**
		  * View holder, stored as the row view's tag, so a recycled row skips the `findViewById`
		  * lookups.
		  */
		 public class miElementoDeListView{		
			 TextView mCodigo;		
			 TextView mCantidad; 
			 TextView mCosto;  
			 TextView mTotal; 
			 ElementoExpIns mElementoPto;
			 TextView mDescripcion;
		    }
		 
		 /**
		  * Loading happens inside the constructor, so creating the adapter blocks until the
		  * database query finishes.
		  */
		 public PresupuestoAdapter(Context context){
		       mInflater = LayoutInflater.from(context);
		       CargaDatos(context);   
		    }
		
			private void CargaDatos(Context context){
			 PresupuestoBD presup = new PresupuestoBD(context,getIntent().getStringExtra("nombre_bd"),getIntent().getBooleanExtra("esconstrubase", false));
		        try{
		        	presup.open();
		        	// If open or calcExpIns throws, the error is only logged and arrayDatos
		        	// keeps its previous value, at first an empty list.
		        	arrayDatos = presup.calcExpIns(getIntent().getExtras().getInt("tipo"));
				}catch (Exception e){
		    		Log.e("ERROR",e.getMessage());
				}finally{
					// Close is guarded by `baseAbierta`, so a failure inside `open` does not lead
					// to closing a database that never opened.
					if(presup.baseAbierta()) presup.close();
				}	      
		 }
		 
		 public int getCount(){
		       return arrayDatos.size();
		    }
		 
		 public ElementoExpIns getItem(int position){
		       return arrayDatos.get(position);
		 }
		 	
		 /**
		  * The position doubles as the id, which holds because the list is never reordered after
		  * loading.
		  */
		 public long getItemId(int position){
		       return position;
		 }
		 	 
		  
		  public View getView(int position, View convertView, ViewGroup parent) {
			 //Si no existe, entonces inflarlo
		      View v = convertView;	      
		 	  miElementoDeListView elemento;
		      // A view is reused only if it carries a holder tag; every view this method returns
		      // gets one at the end, so views it inflated itself are always reusable.
		      if ((v==null)||(v.getTag()==null)) {
		 	     // The extended layout is `elementoexpins`; otherwise the short layout is
		 	     // inflated, and the same view ids are looked up in either case.
		 	     if (getIntent().getExtras().getBoolean("formatoextendido")) v = mInflater.inflate(R.layout.elementoexpins, null);
		 	     else  v = mInflater.inflate(R.layout.elementoexpinsshort, null);
			      elemento = new miElementoDeListView();
			      elemento.mCodigo = (TextView)v.findViewById(R.id.txtConceptoMarca);
			      elemento.mDescripcion = (TextView)v.findViewById(R.id.txtDescripcionMarca);
			      elemento.mCantidad = (TextView)v.findViewById(R.id.txtCantidadMarca);
			      elemento.mCosto  = (TextView)v.findViewById(R.id.txtCostoMarca);
			      elemento.mTotal = (TextView)v.findViewById(R.id.txtTotal);
		      } else {
		     	 elemento = (miElementoDeListView)v.getTag();
		      }
		 		/*FIN DE ENCONTRAR VISTAS QUE RECLAMAN ACTUALIZACION*/
		      
	         /*
			  * Aquí es donde la vista es personalizada con los datos correspondientes
			  */
		      elemento.mElementoPto = getItem(position);
	         // If one setter throws, the error is logged and the fields after it keep whatever a
	         // recycled view showed before.
	         try {
	        	 elemento.mCodigo.setText(elemento.mElementoPto.getCodigo());
	        	 elemento.mDescripcion.setText(elemento.mElementoPto.getDescripcionLarga());
	        	 // The quantity is shown with `String.valueOf`, that is, Java's default number
	        	 // formatting, while cost and total come already formatted as text.
	        	 elemento.mCantidad.setText(String.valueOf(elemento.mElementoPto.getCant()));
	        	 elemento.mCosto.setText(elemento.mElementoPto.getCostotxt());
	        	 elemento.mTotal.setText(elemento.mElementoPto.getTotaltxt());
	         } catch (Exception e){
	    		Log.e("ERROR",e.getMessage());
	         }
	         v.setTag(elemento);
	         return v;
		      
		  }    
		}
	
}
