/*
 * Lists the budget items of one group chosen in a spinner and lets the user either toggle each
 * item's selection flag or open an editor for its quantity and factor, depending on a radio
 * button. onCreate fills the spinner through getPartidas, which also fills arrWbs in the same
 * order, so a spinner position maps to a WBS key. Choosing a group rebuilds a PresupuestoAdapter
 * through actualizaDatos. The adapter tags each row view with a miElementoDeListView holder, which
 * the click handlers read back with getTag. The options menu runs bulk database updates and then
 * reloads the list. Every database action builds a new PresupuestoBD from the intent's "nombre_bd"
 * and "esconstrubase" extras.
 */
package com.telvoto.puvisor;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.telvoto.bd.PresupuestoBD;
import com.telvoto.utilerias.ElementoPartida;
import com.telvoto.utilerias.ElementoPresupuestoMarca;
import com.telvoto.utilerias.datosSistema;
import com.telvoto.utilerias.neoUtil;

import java.util.ArrayList;

public class ActivityExpIns extends ListActivity {


	/**
	 * Holder of the row last clicked. onActivityResult writes the edited values into it, so it
	 * must still refer to that row when the editor returns.
	 */
	private miElementoDeListView elementoEnEdicion;
	private neoUtil neoutil;
	private PresupuestoAdapter presupuestoAdapter;

	private Context context;
	/**
	 * WBS key of the group chosen in the spinner. It is empty until the first selection, and the
	 * mark and unmark menu actions refuse to run while it is empty.
	 */
	private String wbs = "";
	/**
	 * Last search text. The btnMuestraCon button reapplies it, and doBusca shows it as the
	 * starting text of its dialog.
	 */
	private String filtro = "";
	/**
	 * Parallel to the spinner entries: index i holds the WBS key of the group shown at spinner
	 * position i.
	 */
	private String[] arrWbs;
	private Spinner spinnerPar;
	private RadioButton rbSeleccionar;

	/**
	 * Item ids matched in onMenuItemSelected. onCreateOptionsMenu also passes MENU_MARCAR_PAR as
	 * the order argument of every item.
	 */
	private final int MENU_MARCAR_PAR = 1;
	private final int MENU_DESMARCAR_PAR = 5;
	private final int MENU_VER_MARCADOS = 6;
	private final int MENU_REST_CANTIDAD = 2;
	private final int MENU_BUSCAR = 3;
	private final int MENU_APLICAR_FACTOR = 4;

	/**
	 * View holder for one list row: its child views plus the budget item it currently shows.
	 * getView stores it as the row view's tag, so clicks and recycled views can reach it.
	 */
	public class miElementoDeListView {
		ElementoPresupuestoMarca mElementoPto;
		TextView mPartida;
		TextView mPadre;
		TextView mConcepto;
		TextView mDescripcion;
		TextView mCantidad;
		TextView mCosto;
		TextView mFactor;

		CheckBox mSeleccion;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// The tag is set by getView, so it holds the item currently bound to this row.
		elementoEnEdicion = (miElementoDeListView) v.getTag();

		// Si no hay datos, evitar algun error
		if (elementoEnEdicion.mElementoPto.getConcepto().length() == 0) {
			return;
		}

		// When the select radio button is checked, a tap toggles the item's selection; otherwise
		// it opens the quantity editor.
		if (rbSeleccionar.isChecked()) {
			doSelecciona();		
		} else {
			
			try {
				// The editor receives the current values and the item id, plus the database extras
				// it needs to write to the database itself. Request code 0 matches the only case
				// in onActivityResult.
				Intent mIntent = new Intent();
				mIntent.putExtra("cantidad", elementoEnEdicion.mElementoPto.getCantidad());
				mIntent.putExtra("factor", elementoEnEdicion.mElementoPto.getFactor());
				mIntent.putExtra("nombre_bd",getIntent().getStringExtra("nombre_bd"));
				mIntent.putExtra("idPresupuesto", elementoEnEdicion.mElementoPto.getIdPresupuesto());
				mIntent.putExtra("esconstrubase", getIntent().getBooleanExtra("esconstrubase", false));
				
				// hacia donde ir
				mIntent.setComponent(new ComponentName(context,	ActivityExpInsEdit.class));
				// ir con resultado
				startActivityForResult(mIntent, 0);
			} catch (Exception e) {
			}
		}

	}

	
	/**
	 * The new checkbox state comes from the item's stored flag, not from what the checkbox shows.
	 * It is copied back into the item and then saved by item id. If the database call throws, the
	 * item and checkbox already show the new state.
	 */
	private void doSelecciona(){
		PresupuestoBD pBD = new PresupuestoBD(context, getIntent()
				.getStringExtra("nombre_bd"), getIntent().getBooleanExtra("esconstrubase", false));

		try {

			// Actualiza el objeto
			elementoEnEdicion.mSeleccion.setChecked(!elementoEnEdicion.mElementoPto.isSeleccion());
			elementoEnEdicion.mElementoPto.setSeleccion(elementoEnEdicion.mSeleccion.isChecked());

			// Actualiza la bd
			pBD.open();
			pBD.ActualizaSeleccPresupuesto(
					elementoEnEdicion.mElementoPto.getIdPresupuesto(),
					elementoEnEdicion.mSeleccion.isChecked());

			pBD.close();
		} catch (Exception e) {
			neoutil.dialogo(e.getMessage(), "Error");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Actualiza la cantidad en la pantalla
		if (data != null) {
			// data is null when the editor finishes without setting a result (its cancel button),
			// so the row is left unchanged.
			switch (requestCode) {
			case 0:
				// Both the visible text and the backing item are updated, so a later redraw by
				// getView shows the edited values without reloading from the database.
				elementoEnEdicion.mCantidad.setText(String.valueOf(data.getExtras().getDouble("cantidad")));
				elementoEnEdicion.mFactor.setText(String.valueOf(data.getExtras().getDouble("factor")));
				
				elementoEnEdicion.mElementoPto.setCantidad(data.getExtras().getDouble("cantidad"));
				elementoEnEdicion.mElementoPto.setFactor(data.getExtras().getDouble("factor"));
				break;
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			// Any exception during setup, including a missing "formatoextendido" extra, is shown
			// in an error dialog.
			setContentView(R.layout.presupmarca);

			spinnerPar = (Spinner) findViewById(R.id.spinnerPartidasMarca);
			rbSeleccionar = (RadioButton) findViewById(R.id.rbMarcaSeleccionar);
			TableRow titulos = (TableRow) findViewById(R.id.rowtitulos);
			final Button btnCalcular = (Button) findViewById(R.id.btnCalcular);
			final Button btnMuestraCon = (Button) findViewById(R.id.btnMuestraCon);

			datosSistema ds = new datosSistema();
			ds.setNombrePrograma("Telvoto");
			neoutil = new neoUtil(ActivityExpIns.this, ds);
			context = this;
			
			// Without the extended format the header row is hidden, and the adapter inflates the
			// short row layout.
			if (getIntent().getExtras().getBoolean("formatoextendido")==false)
				titulos.setVisibility(TextView.INVISIBLE);

			// obtener las partidas principales
			final String[] partidas = getPartidas();
			ArrayAdapter<String> partidasAdapter = new ArrayAdapter<String>(
					this, android.R.layout.simple_spinner_item, partidas);
			partidasAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerPar.setAdapter(partidasAdapter);

			spinnerPar.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					// The group is reloaded with no search text, but filtro keeps its value for
					// the btnMuestraCon button.
					wbs = arrWbs[position];
					actualizaDatos( wbs, "");
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {

				}
			});


			
			// Opens the totals screen on the same database, passing the same format flag.
			btnCalcular.setOnClickListener(new View.OnClickListener() {
	              @Override
				public void onClick(View v) {
					Intent mIntent = new Intent(); 
					mIntent.putExtra("nombre_bd",getIntent().getStringExtra("nombre_bd"));
					mIntent.putExtra("esconstrubase",getIntent().getBooleanExtra("esconstrubase", false));
					mIntent.putExtra("formatoextendido", getIntent().getExtras().getBoolean("formatoextendido"));
					mIntent.setComponent(new ComponentName(context, ActivityTotalXTipo.class));
					startActivity(mIntent);
	              }
	        });	      

			btnMuestraCon.setOnClickListener(new View.OnClickListener() {
	              @Override
				public void onClick(View v) {
					// Reapplies the last search to the current group.
					actualizaDatos( wbs, filtro);
	              }
	        });	      

			
		} catch (Exception e) {
			neoutil.dialogo(e.getMessage(), "Error");
		}
	}

	
	/**
	 * Reads the groups and closes the database before copying them. Names go to the returned
	 * spinner array and WBS keys to arrWbs at the same index; for example, the group at index 2
	 * has its name in arrPar[2] and its key in arrWbs[2]. Exceptions propagate to onCreate.
	 */
	private String[] getPartidas() throws Exception {

		PresupuestoBD presup = new PresupuestoBD(context, getIntent()
				.getStringExtra("nombre_bd"), getIntent().getBooleanExtra("esconstrubase", false));
		ArrayList<ElementoPartida> alPartidas;
		String[] arrPar;

		presup.open();

		alPartidas = presup.getPartidas();
		arrPar = new String[alPartidas.size()];
		arrWbs = new String[alPartidas.size()];

		presup.close();

		for (int w = 0; w < alPartidas.size(); w++) {
			ElementoPartida ep = alPartidas.get(w);
			arrPar[w] = ep.getmPartida();
			arrWbs[w] = ep.getmPartidaWBS();
		}

		return arrPar;

	}

	
	/**
	 * A new adapter is built on every call, and its data is loaded from the database synchronously
	 * in the constructor. The list scrolls to the top only when it has rows.
	 */
	private void actualizaDatos(String wbs, String busqueda) {

		presupuestoAdapter = new PresupuestoAdapter(this, wbs, busqueda);

		setListAdapter(presupuestoAdapter);

		if (presupuestoAdapter.getCount() > 0) {
			setSelection(0);
		}

	}

	/**
	 * The adapter constructor switches to selected-only mode whatever value is passed.
	 */
	private void actualizaDatos(boolean seleccionados) {

		presupuestoAdapter = new PresupuestoAdapter(this, seleccionados);

		setListAdapter(presupuestoAdapter);

		if (presupuestoAdapter.getCount() > 0) {
			setSelection(0);
		}

	}
	
	
	/**
	 * Holds the rows for one load; a new instance replaces it on every refresh.
	 */
	private class PresupuestoAdapter extends BaseAdapter {

		private ArrayList<ElementoPresupuestoMarca> arrayDatos = new ArrayList<ElementoPresupuestoMarca>();
		private LayoutInflater mInflater;
		private String wbs = "";
		private String busqueda = "";
		private boolean soloSeleccionados=false;

		public PresupuestoAdapter(Context context, String _wbs, String _busqueda) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);
			wbs = _wbs;
			busqueda = _busqueda;
			CargaDatos(context);
		}

		public PresupuestoAdapter(Context context, boolean seleccionados) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);
			soloSeleccionados = true;
			CargaDatos(context);
		}
		
		
		/**
		 * In group mode an empty WBS gives an empty list without opening the database, so calling
		 * actualizaDatos("", "") clears the list. In selected-only mode, wbs and busqueda keep
		 * their "" defaults and are passed through unchanged. On an exception the error is logged,
		 * and arrayDatos stays as it was, empty for a new adapter.
		 */
		private void CargaDatos(Context context) {
			// Carga arrayDatos desde la BD para el wbs seleccionado
			if (soloSeleccionados==false) {
				if (wbs.length() == 0) {
					arrayDatos = new ArrayList<ElementoPresupuestoMarca>();
					return;
				}
			}
			
			PresupuestoBD presup = new PresupuestoBD(context, getIntent()
					.getStringExtra("nombre_bd"), getIntent().getBooleanExtra("esconstrubase", false));

			try {
				presup.open();

				arrayDatos = presup.getPresupMarca(wbs, busqueda, soloSeleccionados);

			} catch (Exception e) {
				Log.e("ERROR", String.valueOf(e.getMessage()));
			} finally {
				// Closes the database only if open succeeded.
				if (presup.baseAbierta())
					presup.close();
			}

		}

		@Override
		public int getCount() {
			return arrayDatos.size();
		}

		@Override
		public ElementoPresupuestoMarca getItem(int position) {
			return arrayDatos.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row position doubles as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A ViewHolder keeps reference to children views to avoid
			// unneccessary calls to findViewById() on each row.
			final View v;
			final miElementoDeListView elemento;

			// When convertView is not null, we can reuse it directly, there is
			// no need to re-inflate it. We only inflate a new View when the
			// view supplied by ListView is null.
			if (convertView != null && convertView.getTag() != null) {
				v = convertView;
				elemento = (miElementoDeListView) v.getTag();
			} else {

				if (getIntent().getExtras().getBoolean("formatoextendido")) {
					v = mInflater.inflate(
							R.layout.elementopresupuestomarca, null);
					} else {
					v = mInflater.inflate(
						R.layout.elementopresupuestomarcashort, null);
					}
					
				
				
				// Creates a ViewHolder and store references to the children
				// views
				// we want to bind data to.
				elemento = new miElementoDeListView();
				elemento.mSeleccion = (CheckBox) v
						.findViewById(R.id.chkExpInsMarca);
				elemento.mPartida = (TextView) v
						.findViewById(R.id.txtPartidaMarca);
				elemento.mPadre = (TextView) v
						.findViewById(R.id.txtPadreMarca);				
				elemento.mConcepto = (TextView) v
						.findViewById(R.id.txtConceptoMarca);
				elemento.mDescripcion = (TextView) v
						.findViewById(R.id.txtDescripcionMarca);
				elemento.mCantidad = (TextView) v
						.findViewById(R.id.txtCantidadMarca);
				elemento.mCosto = (TextView) v
						.findViewById(R.id.txtCostoMarca);
				elemento.mFactor = (TextView) v
						.findViewById(R.id.txtFactorMarca);
			}

			// The holder's item is reassigned on every bind, so a recycled row's tag always refers
			// to the item now shown, which onListItemClick relies on.
			elemento.mElementoPto = getItem(position);

			try {
				elemento.mSeleccion
						.setChecked(elemento.mElementoPto.isSeleccion());
				elemento.mPartida
						.setText(elemento.mElementoPto.getPartida());
				elemento.mPadre
					.setText(elemento.mElementoPto.getPadre());
				elemento.mConcepto
						.setText(elemento.mElementoPto.getConcepto());
				elemento.mDescripcion.setText(elemento.mElementoPto
						.getDescripcionlarga());				
  			 	elemento.mCosto
					.setText(elemento.mElementoPto.getCostoMoneda());
				elemento.mFactor
					.setText(String.valueOf(elemento.mElementoPto.getFactor()));
				elemento.mCantidad
				.setText(String.valueOf(elemento.mElementoPto.getCantidad()));

			} catch (Exception e) {
				// If any binding call throws, the remaining fields of that row are left unset; the
				// error is only logged.
				Log.e("ERROR", e.getMessage());
			}

			v.setTag(elemento);

			return v;
		}

	}

	//MENUS
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		int base = Menu.NONE;
		menu.add(base, MENU_MARCAR_PAR, MENU_MARCAR_PAR, "Marcar partida");
		menu.add(base, MENU_DESMARCAR_PAR, MENU_MARCAR_PAR, "Desmarcar partida");
		menu.add(base, MENU_BUSCAR, MENU_MARCAR_PAR, "Buscar en partida");
		menu.add(base, MENU_VER_MARCADOS, MENU_MARCAR_PAR, "Ver selección");
		menu.add(base, MENU_APLICAR_FACTOR, MENU_MARCAR_PAR, "Aplica factor a selección");
		menu.add(base, MENU_REST_CANTIDAD, MENU_MARCAR_PAR, "Reestablecer");
			
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Returns true for every item, handled or not.
		super.onMenuItemSelected(featureId, item);

		switch (item.getItemId()) {
		case MENU_MARCAR_PAR:
			// Marking applies to the whole current group, so a group must be chosen first.
			if (wbs.length()==0){
				neoutil.dialogo("Seleccione una partida");
				break;
			}
			doMarcaPartida(true);
			break;
		case MENU_DESMARCAR_PAR:
			if (wbs.length()==0){
				neoutil.dialogo("Seleccione una partida");
				break;
			}
			doMarcaPartida(false);
			break;
		case MENU_VER_MARCADOS:
			actualizaDatos(true);
			break;
		case MENU_REST_CANTIDAD:
			doIntentaReestablecer();
			break;
		case MENU_APLICAR_FACTOR:
			doAplicaFactorSeleccion();
			break;
		case MENU_BUSCAR:
			doBusca();
			break;
		}

		return true;
	}
	
	/**
	 * Sets or clears the selection flag of every item in the current group in the database. The
	 * list is then emptied, because actualizaDatos receives an empty WBS.
	 */
	private void doMarcaPartida(boolean marcar){
		// marca o desmarca todos los elementos de una partida
		PresupuestoBD pBD = new PresupuestoBD(context, getIntent()
				.getStringExtra("nombre_bd"), getIntent().getBooleanExtra("esconstrubase", false));

		try {
			// Actualiza la bd
			pBD.open();

			// Actualiza la bd
			pBD.ActualizaMarcaPartida(
					wbs,
					marcar);

			pBD.close();
			
			//Actualiza datos
			actualizaDatos("", "");
		} catch (Exception e) {
			neoutil.dialogo(e.getMessage(), "Error");
		}		
	}
	
	/**
	 * The database is touched only from the confirmation's yes callback; declining does nothing.
	 */
	private void doIntentaReestablecer() {
		//abrir cuadro de dialogo y preguntar si quiere reestablecer

		DialogInterface.OnClickListener clickDialogoSI = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				
					 PresupuestoBD pBD = new PresupuestoBD(context, getIntent()
					 .getStringExtra("nombre_bd"), getIntent().getBooleanExtra("esconstrubase", false));
					
					 try {
						 // Actualiza la bd
						 pBD.open();
						 
						 // reestablece las cantidades originales del presupuesto
						 pBD.ReestableceCantidadesPresup();
	
						 pBD.close();
	
						 // Actualizamos 
						 actualizaDatos( "","");
					 } catch (Exception e) {
					 neoutil.dialogo(e.getMessage(), "Error");
					 }
				

			}
		};
		
		String mensaje = "Se reestableceran las cantidades originales del presupuesto. ¿Desea continuar?"; 
		neoutil.dialogoSi(mensaje, clickDialogoSI);
	
		
		

	}

	/**
	 * Asks for a decimal factor and applies it in the database to every selected item. Empty or
	 * non-numeric text makes Double.valueOf throw, which shows a message and writes nothing. After
	 * a successful update, the list is emptied through actualizaDatos("", "").
	 */
	private void doAplicaFactorSeleccion() {
		
		AlertDialog.Builder alert = new AlertDialog.Builder(context);

		alert.setTitle("Telvoto"); //Titulo del inputbox
		alert.setMessage("Factor:"); //Mensaje del inputbox

		// Seteando el widget del AlertDialog
		final EditText input = new EditText(context);
		input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		alert.setView(input);

		alert.setPositiveButton("Aplicar", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
				String valor = input.getText().toString();
				
				// Convertir el valor a numeric
				double val;
				try {
					val = Double.valueOf(valor);
				} catch (Exception e) {
					neoutil.dialogo("Capture un valor numérico", "Error");
					return;
				}
				
				//Aplicar el factor a los elementos seleccionados
				
				PresupuestoBD pBD = new PresupuestoBD(context, getIntent()
				  .getStringExtra("nombre_bd"), getIntent().getBooleanExtra("esconstrubase", false));

				 try {
					 // Actualiza la bd
					 pBD.open();
					

					// Actualiza la bd
					pBD.ActualizaFactorSeleccion(val);
					
					pBD.close();
					
					actualizaDatos( "","");
					
				 } catch (Exception e) {
					 neoutil.dialogo(e.getMessage(), "Error");
				}
				
				
			}

		});

		alert.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			
			}
		});
		
		//mostrar dialogo
		alert.show();

		
	}
	
	/**
	 * The dialog starts with the last search text. Confirming stores the new text in filtro and
	 * reloads the current group with it; empty text clears the filter.
	 */
	private void doBusca() {
		// preguntar el texto a buscar

		AlertDialog.Builder alert = new AlertDialog.Builder(context);

		alert.setTitle("Telvoto"); //Titulo del inputbox
		alert.setMessage("Buscar concepto:"); //Mensaje del inputbox

		// Seteando el widget del AlertDialog
		final EditText input = new EditText(context);
		input.setText(filtro);
		alert.setView(input);

		alert.setPositiveButton("Buscar", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
				String valor = input.getText().toString();
				if (valor == null)
					valor = "";
						
				filtro = valor;
				// Actualizamos interfaz
				actualizaDatos(wbs, filtro);
			
				
			}

		});

		alert.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			// Cancelado, no hacer nada
			}
		});
		
		//mostrar dialogo
		alert.show();
	}

}
