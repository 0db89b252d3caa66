/*
 * Shows one level of a budget tree. Depending on the extra "elPadreEsPartida", the list holds
 * either the full budget under a parent partida or the analysis of a partida or family. The path
 * to this level travels in three parallel string lists passed by intent: `arrpar`, `arrwbs` and
 * `arrespar`. `ArmaEstructuraPresupuesto` builds navigation controls from `arrpar`; clicking one
 * cuts the lists back to that level, while clicking a list row that has an analysis adds a level.
 * Either way the activity puts the lists and the selection into its own intent, returns it with
 * `RESULT_OK` and finishes, leaving the caller to open the next level. A footer shows the summed
 * amount and, when the budget's divisor is not 1, the amount per unit.
 */
package com.telvoto.puvisor;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.telvoto.bd.PresupuestoBD;
import com.telvoto.utilerias.ArmaEstructuraPresupuesto;
import com.telvoto.utilerias.ElementoPresupuesto;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

public class ActivityPresupuesto extends ListActivity implements View.OnClickListener{
	/**
	 * Sum of `getImporte` over all loaded rows, built once in `onCreate`.
	 */
	private double ImporteTotal=0;
	private TextView txtImporteTotal;
	PresupuestoAdapter presupuestoAdapter;
	private TableRow rowNivel;
    /**
     * These three lists run in parallel: the same index in each describes one level of the path,
     * so every change adds or removes entries in all three together.
     */
    private ArrayList<String> arrpar;
    private ArrayList<String> arrwbs;
    private ArrayList<String> arrespar;

	private class PresupuestoAdapter extends BaseAdapter {

		 private ArrayList<ElementoPresupuesto> arrayDatos= new ArrayList<ElementoPresupuesto>();
		 private LayoutInflater mInflater;
		 
		 public class miElementoDeListView{		
			 TextView mCodigo;		
			 TextView mCantidad; 
			 TextView mCosto;  
		 	 TextView mImporte; 
			 TextView mUnidad; 
			 TextView mFamilia;
			 TextView mTipo;
			 TextView mDescripcion;
			 TextView mDiv;
			 ElementoPresupuesto mElementoPto;
		    }
		 
		 public PresupuestoAdapter(Context context){
		       mInflater = LayoutInflater.from(context);
		       CargaDatos(context);   
		    }
		
			private void CargaDatos(Context context){
			 // The database name and the `esconstrubase` flag come from intent extras; a missing
			 // `esconstrubase` defaults to false.
			 PresupuestoBD presup = new PresupuestoBD(context,getIntent().getStringExtra("nombre_bd"),getIntent().getBooleanExtra("esconstrubase", false));
		        try{
		        	presup.open();	
		        	//Determinar si debe de cargar el presupuesto completo o si simplemente debe de mostrar el análisis de la partida o de la familia
		        	if (getIntent().getBooleanExtra("elPadreEsPartida", true))
		        			arrayDatos = presup.getPresupuesto(getIntent().getStringExtra("padre"));//Carga el presupuesto completo
		        		else 
		        			arrayDatos = presup.getAnalisis(getIntent().getStringExtra("padre"));//Carga el análisis de la partida o fmailia
				}catch (Exception e){
		    		Log.e("ERROR",e.getMessage());
				}finally{
					// The database is closed only if it actually opened, so a failed `open` is not
					// followed by `close`.
					if(presup.baseAbierta()) presup.close();
				}	      
		 }
		 
		 public int getCount(){
		       return arrayDatos.size();
		    }
		 
		 public ElementoPresupuesto getItem(int position){
		       return arrayDatos.get(position);
		 }
		 	
		 /**
		  * The position serves as the id, which holds because `arrayDatos` is not changed after
		  * loading.
		  */
		 public long getItemId(int position){
		       return position;
		 }
		 	 
		  public View getView(int position, View convertView, ViewGroup parent) {
			 //Si no existe, entonces inflarlo
		      View v = convertView;	      
		 	  miElementoDeListView elemento;
		      // Reuse needs the holder tag, which every returned view gets at the end of this
		      // method.
		      if ((v==null)||(v.getTag()==null)) {
		 	     v = mInflater.inflate(R.layout.elementopresupuesto, null);
		 	     elemento = new miElementoDeListView();
			      elemento.mCodigo = (TextView)v.findViewById(R.id.lblCodigoValor);
			      elemento.mCantidad = (TextView)v.findViewById(R.id.lblCantidadValor);
			      elemento.mCosto = (TextView)v.findViewById(R.id.lblCostoValor);
			      elemento.mImporte = (TextView)v.findViewById(R.id.lblImporteValor);
			      elemento.mUnidad = (TextView)v.findViewById(R.id.lblUnidadValor);
			      elemento.mFamilia = (TextView)v.findViewById(R.id.lblFamiliaValor);
			      elemento.mDescripcion = (TextView)v.findViewById(R.id.lblDescripcionValor);
			      elemento.mTipo = (TextView)v.findViewById(R.id.lblTipoValor);
			      elemento.mDiv = (TextView)v.findViewById(R.id.lblDivVal);
		      } else {
		     	 elemento = (miElementoDeListView)v.getTag();
		      }
		 		/*FIN DE ENCONTRAR VISTAS QUE RECLAMAN ACTUALIZACION*/
		      
	         /*
			  * Aquí es donde la vista es personalizada con los datos correspondientes
			  */
		      elemento.mElementoPto = getItem(position);
	         try {
	        	 // A partida row shows its partida code, puts the literal "PARTIDA" in both the
	        	 // unit and family fields, and leaves the type blank.
	        	 if (elemento.mElementoPto.getEsPartida()) {
		        	 elemento.mCodigo.setText(elemento.mElementoPto.getPartida());
		        	 elemento.mUnidad.setText("PARTIDA");
		        	 elemento.mFamilia.setText("PARTIDA");
		        	 elemento.mTipo.setText("");
	        	 } else {
		        	 elemento.mCodigo.setText(elemento.mElementoPto.getCodigo());
		        	 elemento.mUnidad.setText(elemento.mElementoPto.getUnidad());
		        	 elemento.mFamilia.setText(elemento.mElementoPto.getFamilia());
		        	 elemento.mTipo.setText(String.valueOf(elemento.mElementoPto.getTipo()));  
	        	 }
	        	 // Always six decimals, with no forced integer digit: 2.5 shows as "2.500000", and
	        	 // 0.5 shows as ".500000".
	        	 NumberFormat formato = new DecimalFormat("#.000000");
	        	 elemento.mCantidad.setText(formato.format(elemento.mElementoPto.getCantidad()));
	        	 elemento.mCosto.setText(elemento.mElementoPto.getCostoMoneda());
	        	 elemento.mImporte.setText(elemento.mElementoPto.getImporteMoneda());
	        	 elemento.mDescripcion.setText(elemento.mElementoPto.getDescripcion());
	        	 elemento.mDiv.setText(String.valueOf(elemento.mElementoPto.getDiv()));
	         } catch (Exception e){
	    		// A failing getter is only logged, so the fields after it keep the values of the
	    		// recycled view.
	    		Log.e("ERROR",e.getMessage());
	         }
	         v.setTag(elemento);
	         return v;
		      
		  }    
		}


	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All setup runs in one try block, so any failure is logged and the remaining steps,
        // including the totals footer, are skipped.
        try{
            setContentView(R.layout.visor2);
            txtImporteTotal = (TextView)findViewById(R.id.textototalpresupuesto);
            rowNivel = (TableRow)findViewById(R.id.trnivelpresup);
            presupuestoAdapter = new PresupuestoAdapter(this);
            setListAdapter(presupuestoAdapter);
            // Position 0 is selected only when something loaded.
            if (presupuestoAdapter.getCount()>0) setSelection(0);
            
            //Obtiene la infromación necesaria para dibujar la estructura del presupuesto
            arrpar = getIntent().getStringArrayListExtra("arrpar");
            // These lists are changed in place by both click handlers and then put back into the
            // result intent.
            arrwbs = getIntent().getStringArrayListExtra("arrwbs");
            arrespar = getIntent().getStringArrayListExtra("arrespar");
            
            //GENERANDO EL MANEJADOR DE EVENTOS DE ARBOL DE PRESUPUESTO
             View.OnClickListener manejador; 
             manejador= new View.OnClickListener() {
            	 public void onClick(View control) {
            		 // The clicked control's id is used as its index into the three path lists.
            		 int id = control.getId();
            		 getIntent().putExtra("SeleccionWBS", arrwbs.get(id));
            		 getIntent().putExtra("SeleccionCodigo", arrpar.get(id));
            		 getIntent().putExtra("SeleccionEsPartida", arrespar.get(id).compareTo("1")==0);
            		 // Drops every level deeper than the clicked one: with 4 entries and id 1,
            		 // indexes 3 and 2 are removed, leaving indexes 0 and 1.
            		 while (arrpar.size()-1>id) {
            			 arrpar.remove(arrpar.size()-1);
            			 arrwbs.remove(arrwbs.size()-1);
            			 arrespar.remove(arrespar.size()-1);
            		 }
            		 //Configura resultado de lo seleccionado
            		 getIntent().putStringArrayListExtra("arrwbs", arrwbs);
            		 getIntent().putStringArrayListExtra("arrpar", arrpar);
            		 getIntent().putStringArrayListExtra("arrespar", arrespar);
            		 // The result goes back in this activity's own launching intent, so it also
            		 // carries the extras this screen was started with.
            		 setResult(Activity.RESULT_OK, getIntent());
            		 finish();
            	 }             
             };
             //Arma el arbol de navegaciòn del presupuesto
             new ArmaEstructuraPresupuesto(this,arrpar,rowNivel,manejador).arma();
             //Agrega el total del presupuesto
            for(int i=0;i<presupuestoAdapter.getCount();i++)ImporteTotal +=presupuestoAdapter.getItem(i).getImporte();
            PresupuestoBD presup = new PresupuestoBD(this,getIntent().getStringExtra("nombre_bd"), getIntent().getBooleanExtra("esconstrubase", false));
    	    presup.open();
    	    //Obtiene los parametros de la unidad y división
	    	String unidad =presup.getParametro("unidad");
	    	// Defaults to 1 when the parameter is missing or not numeric, which leaves out the
	    	// divided figure.
	    	double dividirEntre=1;
	    	try {dividirEntre = Double.parseDouble(presup.getParametro("dividirEntre"));}
	    	catch (Exception e){}
	    	presup.close();
	    	
	    	ElementoPresupuesto e =  new ElementoPresupuesto("","","",1,1.0,1.0,1.0,'*');//Para poder acceder al método de formato
	    	String mensajeTotales = "Total " + e.poneFormato(ImporteTotal);
	    	// For example, a total of 5000 with a divisor of 100 adds the formatted 50 followed by
	    	// " X " and the unit.
	    	if (dividirEntre!=1) mensajeTotales=mensajeTotales  + "          " + e.poneFormato(ImporteTotal/dividirEntre) + " X "+ unidad;
            txtImporteTotal.setText(mensajeTotales);
        }catch (Exception e){
    		Log.e("Error",e.getMessage());
    	}
 
    	
    }
	
	@Override
	public void onClick(View v) {
		
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
	  super.onListItemClick(l, v, position, id);
	  //Selecciona el elemento
	  ElementoPresupuesto e = presupuestoAdapter.getItem(position);
	  // Rows without an analysis do nothing: no extra is set and the activity stays open.
	  if (e.getTieneAnalisis()) {//Cuando presiona un elemento que tiene análisis
		  getIntent().putExtra("SeleccionWBS", e.getPartidaWBS());
    	  getIntent().putExtra("SeleccionEsPartida", e.getEsPartida());
    	  getIntent().putExtra("SeleccionCodigo", e.getCodigo());
    	  // A partida pushes its WBS and partida code with the marker "1"; any other row pushes
    	  // its code into both lists with "0", the marker the tree handler compares against.
    	  if (e.getEsPartida()){
    		  arrwbs.add(e.getPartidaWBS());
    		  arrpar.add(e.getPartida());
    		  arrespar.add("1");
    	  } else {
    		  arrwbs.add(e.getCodigo());
    		  arrpar.add(e.getCodigo());
    		  arrespar.add("0");
    	  }
    	  //Configura resultado de lo seleccionado
		  getIntent().putStringArrayListExtra("arrwbs", arrwbs);
		  getIntent().putStringArrayListExtra("arrpar", arrpar);
  		  getIntent().putStringArrayListExtra("arrespar", arrespar);
		  setResult(Activity.RESULT_OK, getIntent());
		  finish();
	  } 
	    
	}
}
