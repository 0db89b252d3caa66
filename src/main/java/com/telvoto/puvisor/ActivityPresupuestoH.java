/*
 * Shows the budget rows under one parent as a horizontal list, with a total, and lets the user
 * drill into a row or jump back to an earlier level. The adapter loads the rows from PresupuestoBD
 * for the "padre" extra, using either the budget query or the analysis query. onCreate then adds
 * up their amounts and shows the total, and also shows it divided by a stored divisor when that
 * divisor is not 1. Three parallel string lists, carried in the launching intent, record the path
 * of levels visited. A list click appends one level to them, and a level-control click trims them
 * back. Both write the selection and the lists into that same intent and finish with RESULT_OK.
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
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.telvoto.bd.PresupuestoBD;
import com.telvoto.utilerias.ArmaEstructuraPresupuesto;
import com.telvoto.utilerias.ElementoPresupuesto;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ActivityPresupuestoH extends ListActivity implements View.OnClickListener {

	PresupuestoAdapter presupuestoAdapter;
	private  double ImporteTotal = 0;

	private TextView txtImporteTotal;
	private TableRow rowNivel;
	/**
	 * Parallel lists, where the same index is the same level of the path: arrwbs holds the WBS
	 * key, arrpar the code, and arrespar "1" for a partida or "0" otherwise. Each add or remove
	 * must touch all three lists together.
	 */
	private ArrayList<String> arrpar, arrwbs, arrespar;

	@Override
	protected void onListItemClick(ListView l, View v, final int position,
			long id) {
		super.onListItemClick(l, v, position, id);
        ElementoPresupuesto e;
        // Only rows that have analysis react to a click; any other row leaves the activity open
        // and unchanged.
        e = presupuestoAdapter.getItem(position);
        if ((e.getTieneAnalisis()))
        {
            getIntent().putExtra("SeleccionWBS", e.getPartidaWBS());
            getIntent().putExtra("SeleccionEsPartida", e.getEsPartida());            
            getIntent().putExtra("SeleccionCodigo", e.getCodigo());
            // A partida adds its WBS and partida code as the new level. Any other element uses its
            // own code for both lists, so arrwbs and arrpar hold the same value at that index.
            if (e.getEsPartida())
            {
            	arrwbs.add(e.getPartidaWBS());
                arrpar.add(e.getPartida());
                arrespar.add("1");
            }else
            {
            	arrwbs.add(e.getCodigo());
                arrpar.add(e.getCodigo());
                arrespar.add("0");
            }
            // guardamos variables
            getIntent().putStringArrayListExtra("arrwbs", (ArrayList<String>) arrwbs);
            getIntent().putStringArrayListExtra("arrpar", (ArrayList<String>) arrpar);
            getIntent().putStringArrayListExtra("arrespar", (ArrayList<String>) arrespar);
            // The modified launching intent is itself the result, so the caller receives the
            // extras set above.
            this.setResult(RESULT_OK, getIntent());
            this.finish();
        }		
	}

	@Override
	public void onClick(View v) {
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try
		{
			setContentView(R.layout.visorhorizontal);
			txtImporteTotal = (TextView) this.findViewById(R.id.txtTotalPresupuestoH);
			rowNivel = (TableRow) this.findViewById(R.id.rh2);
	    	// Inicializa el adaptador
			presupuestoAdapter = new PresupuestoAdapter(this);
			// Apunta el adaptador al Control
			setListAdapter(presupuestoAdapter);
			// Selection is only set when something loaded, since an empty list has no row 0.
			if (presupuestoAdapter.getCount() > 0)
							setSelection(0);
			// These lists are read after the adapter is built, so loading rows does not depend on
			// them, but the handler and the list clicks do.
			arrpar = getIntent().getStringArrayListExtra("arrpar");
            arrwbs = getIntent().getStringArrayListExtra("arrwbs");
            arrespar = getIntent().getStringArrayListExtra("arrespar");
		// creamos el manejador de clics para los niveles de la estructura
        View.OnClickListener manejador = new View.OnClickListener() {
            public void onClick(View control) {
                // The control's view id is used directly as the index of the chosen level in the
                // three lists.
                final int id = control.getId();

             // guardamos variables
                getIntent().putExtra("SeleccionWBS", arrwbs.get(id));
                // Selection extras are read from index id before trimming, so they describe the
                // level that was clicked.
                getIntent().putExtra("SeleccionCodigo", arrpar.get(id));
                getIntent().putExtra("SeleccionEsPartida", (arrespar.get(id).compareTo("1")==0));

                // Keeps indices 0..id. For example, with 4 levels and id 1, the loop removes
                // indices 3 and 2 and leaves a size of 2.
                while ((arrpar.size()-1)>id)
                {
	            	arrpar.remove(arrpar.size()-1);
	            	arrwbs.remove(arrwbs.size()-1);
	            	arrespar.remove(arrespar.size()-1);
                	
                }
                getIntent().putStringArrayListExtra("arrwbs", arrwbs);
                getIntent().putStringArrayListExtra("arrpar", arrpar);
                getIntent().putStringArrayListExtra("arrespar", arrespar);

	        	setResult(RESULT_OK, getIntent());
	        	finish();
            };
            };		
			// Builds the level controls from arrpar into rowNivel and attaches manejador. This
			// must come after the lists are read from the intent.
			new ArmaEstructuraPresupuesto(ActivityPresupuestoH.this,arrpar ,rowNivel, manejador).arma();
	
            // The total is the sum of the Importe of every loaded row. It stays 0 when nothing
            // loaded.
            for (int i = 0; i < presupuestoAdapter.getCount(); i++)
            {
            	ImporteTotal += presupuestoAdapter.getItem(i).getImporte();
            }
            // obtiene la unidad y el divisor del presupuesto
            PresupuestoBD presup = new PresupuestoBD(ActivityPresupuestoH.this, getIntent().getStringExtra("nombre_bd"),getIntent().getBooleanExtra("esconstrubase", false));
    		presup.open();
    		String unidad =presup.getParametro("unidad");
    		double dividirEntre=1.0;
    		// A missing or non-numeric "dividirEntre" parameter falls back to 1.0, which also
    		// suppresses the divided total below.
    		try {
				dividirEntre = Double.parseDouble(presup.getParametro("dividirEntre"));
			} catch (Exception e) {
				dividirEntre =1.0;
			}
    		presup.close();
    		
    		
    		
            // This instance exists only to reach poneFormato for formatting the totals.
            ElementoPresupuesto elpres = new ElementoPresupuesto("","","",1,1,1,1,'*');
    		String mensajeTotales = "Total "+elpres.poneFormato(ImporteTotal); 
    		// For example, a total of 1000 with dividirEntre 50 and unit "m2" appends the
    		// formatted 20 followed by " X m2".
    		if ( dividirEntre != 1.0 )
            {
            	  mensajeTotales += "          "+ elpres.poneFormato(ImporteTotal/dividirEntre) + " X "+unidad ;
            }
    		
    		txtImporteTotal.setText(mensajeTotales);
		} catch (Exception e) {
			// Any failure in setup is only logged, so the screen may show with a partial or
			// missing total.
			Log.e("Error", e.getMessage());

			}
	}

	@Override
	protected void onResume() {
		
		super.onResume();
	}
	private class PresupuestoAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private ArrayList<ElementoPresupuesto> arrayDatos = new ArrayList<ElementoPresupuesto>();

		public PresupuestoAdapter(Context context) {
			// Constructor de la clase Adaptador, se encarga de rellenar arrayDatos
			// con los datos de la base de datos a visualizar en la lista
			mInflater = LayoutInflater.from(context);
			this.CargaDatos(context);
		}
		/**
		 * If the query throws, arrayDatos keeps its initial empty list and the adapter reports 0
		 * rows. The database is closed only when baseAbierta says it is still open.
		 */
		private void CargaDatos(Context context)
		{
					// carga los elementos del padre desde la base de datos
					PresupuestoBD presup = new PresupuestoBD(context ,getIntent().getStringExtra("nombre_bd"),getIntent().getBooleanExtra("esconstrubase", false));
	    		 	try {
	    		 		presup.open();	
	    		 		// The extra defaults to true, so without it the parent is treated as a
	    		 		// partida and the budget query is used rather than the analysis query.
	    		 		if (getIntent().getBooleanExtra("elPadreEsPartida", true))
	    		 			arrayDatos = presup.getPresupuesto(getIntent().getStringExtra("padre"));
	    		 		else
	    		 			arrayDatos = presup.getAnalisis(getIntent().getStringExtra("padre")); 
					} catch (Exception e) {
						Log.e("ERROR",e.getMessage());
					} finally {
						if(presup.baseAbierta()) presup.close();
					}
		}
		public int getCount() {
			// Cuantos elementos
			return arrayDatos.size();
		}

		public ElementoPresupuesto getItem(int position) {
			// Que elemento i
			return arrayDatos.get(position);
		}

		public long getItemId(int position) {
			// item id 
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// En cada repintado
			miElementoDeListView mielemento;

			// A recycled view reuses the holder stored in its tag. Otherwise the row layout is
			// inflated and its TextViews are looked up once, which avoids repeated findViewById
			// calls while scrolling.
			if (convertView != null && convertView.getTag() != null) {
				// Ya estaba asociada a un elemento visual que se puede reciclar
				mielemento = (miElementoDeListView) convertView.getTag();
			} else {
				// No estaba asociada, por lo tanto asociamos nuestro layout con
				// Cada elemento de la lista
				convertView = mInflater.inflate(R.layout.elementopresupuestohorizontal,
						null);
				// Lo preparamos para que sea reciclable y asocie el tag adecuado
				mielemento = new miElementoDeListView();

				// Traemos la referencia de cada control
				mielemento.mCodigo = (TextView) convertView
						.findViewById(R.id.lblCodigoValorH);
				mielemento.mCantidad = (TextView) convertView
						.findViewById(R.id.lblCantidadValorH);
				mielemento.mCosto = (TextView) convertView
						.findViewById(R.id.lblCostoValorH);
				mielemento.mImporte = (TextView) convertView
						.findViewById(R.id.lblImporteValorH);
				mielemento.mUnidad = (TextView) convertView
						.findViewById(R.id.lblUnidadValorH);
				mielemento.mFamilia = (TextView) convertView
						.findViewById(R.id.lblFamiliaValorH);
				mielemento.mDescripcion = (TextView) convertView
						.findViewById(R.id.lblDescripcionValorH);
				mielemento.mTipo = (TextView) convertView
						.findViewById(R.id.lblTipoValorH);
				mielemento.mDiv = (TextView) convertView
					.findViewById(R.id.lblDivValH);

			}

			// Rellenar los controles, con los datos
			// cargados en el Control... conforme lo situamos en pantalla
			mielemento.mElementoPto = getItem(position);
			try {
				// Partida rows show their partida code and the fixed label "PARTIDA" as unit and
				// family, with an empty type. Other rows show their own code, unit, family and
				// type.
				if (mielemento.mElementoPto.getEsPartida()){
					mielemento.mCodigo.setText(mielemento.mElementoPto.getPartida());
					mielemento.mUnidad.setText("PARTIDA");
					mielemento.mFamilia.setText("PARTIDA");
					mielemento.mTipo.setText("");
				}
				else
				{
					mielemento.mCodigo.setText(mielemento.mElementoPto.getCodigo());
					mielemento.mUnidad.setText(mielemento.mElementoPto.getUnidad());
					mielemento.mFamilia.setText(mielemento.mElementoPto.getFamilia());
										
					mielemento.mTipo.setText(String.valueOf(mielemento.mElementoPto.getTipo()));
				}
				
				// The pattern always gives six decimals and drops a zero integer part. For
				// example, 2.5 becomes "2.500000" and 0.5 becomes ".500000".
				DecimalFormat formato = new DecimalFormat("#.000000");
				mielemento.mCantidad.setText(formato.format(mielemento.mElementoPto.getCantidad()));
				mielemento.mCosto.setText(mielemento.mElementoPto.getCostoMoneda());
				mielemento.mImporte.setText(mielemento.mElementoPto.getImporteMoneda());
				
				mielemento.mDescripcion.setText(mielemento.mElementoPto.getDescripcion());
				mielemento.mDiv.setText(String.valueOf(mielemento.mElementoPto.getDiv()));

			} catch (Exception e) {
				 // A failure while filling the row is only logged. The view is still tagged and
				 // returned, possibly with some fields left from its previous use.
				 Log.e("ERROR",e.getMessage());
			}

			// Asociar el Layout con el Tag del View, mediante setTag
			// De forma que ya viene asociado cuando recicle vista.
			convertView.setTag(mielemento);

			return convertView;
		}

		// Clase para mantener las referencias de nuestros controles asociados a
		// un item
		public class miElementoDeListView {
			ElementoPresupuesto mElementoPto;
			TextView mCodigo, mCantidad, mCosto, mImporte, mUnidad, mFamilia, mDescripcion, mTipo,mDiv;
		}

	}

}
