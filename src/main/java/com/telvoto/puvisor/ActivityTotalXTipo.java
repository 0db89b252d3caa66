package com.telvoto.puvisor;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telvoto.bd.PresupuestoBD;
import com.telvoto.utilerias.ElementoExpIns;
import com.telvoto.utilerias.ElementoTotalXTipo;
import com.telvoto.utilerias.neoUtil;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

/**
 * Lists totals per input type and mails them with the input detail as a CSV attachment.
 */
public class ActivityTotalXTipo  extends ListActivity {

	PresupuestoAdapter presupuestoAdapter;
	Context context;
	private ArrayList<ElementoTotalXTipo> arrayDatos = new ArrayList<ElementoTotalXTipo>();
	private ArrayList<ElementoExpIns> arrayDetalle = new ArrayList<ElementoExpIns>();
	// Identificador para la opcion del menu
	private final int MENU_MAIL = 1;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		super.onCreateOptionsMenu(menu);
		
		menu.add(Menu.NONE, MENU_MAIL, 1,
				"Enviar por correo electrónico");	

		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		super.onMenuItemSelected(featureId, item);

		switch (item.getItemId()) {
		case MENU_MAIL:
			doEnviaCorreo();
			break;
		default:
			break;
		}
		return true;
	}
		/**
		 * Choice index 0 is the full explosion, 1 is materials only (type 1), and 2 is materials
		 * only without cost columns. The index order must match the items array.
		 */
		private void doEnviaCorreo() {
		final CharSequence[] items = {"Explosión completa", "Solo materiales","Solo materiales sin costo"};
		
		// Uses the context set in onCreate.
		AlertDialog.Builder builderOpcionesEnvio = new AlertDialog.Builder(context);
		builderOpcionesEnvio.setTitle("Opciones de envio");
		builderOpcionesEnvio.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				dialog.cancel();
			
				String mensaje = "\n\n *** Generado por Telvoto Visor PU ***";
				Intent itSend = new Intent(android.content.Intent.ACTION_SEND);
				
				// Definimos el tipo de mensaje.
				itSend.setType("plain/text");
				
				// Colocamos los datos del mensaje.
				itSend.putExtra(android.content.Intent.EXTRA_EMAIL,
					  new String[] {""});
				itSend.putExtra(android.content.Intent.EXTRA_SUBJECT,
					  "Explosión de insumos. Presupuesto: "+ getIntent().getStringExtra("nombre_bd"));
				itSend.putExtra(android.content.Intent.EXTRA_TEXT,
					  mensaje);
				
				// Always writes the same file under the external storage root and replaces the
				// output of any earlier send. If writing fails the mail is not sent.
				try (FileWriter f = new FileWriter(Environment.getExternalStorageDirectory().getPath() +File.separator+ "exp_ins.csv")) {
					  for (int i=0;i<arrayDatos.size();i++)
					  {
						  // In the type-total section, choice 0 writes every type, 1 writes only
						  // type 1, and 2 writes no totals.
						  if (item==1)
						  {
							  if (arrayDatos.get(i).getTipoInt()==1)
							  {
								 // Text fields are wrapped in quotes with inner quotes doubled, so
								 // a type named 3/4" is written as "3/4""". Numbers are left
								 // unquoted.
								 f.write("\""+arrayDatos.get(i).getTipo().replaceAll("\"", "\"\"")+"\","+arrayDatos.get(i).getTotal()+"\n");		  
							  }
						  }
						  else
							  if (item!=2)
								  f.write("\""+arrayDatos.get(i).getTipo().replaceAll("\"", "\"\"")+"\","+arrayDatos.get(i).getTotal()+"\n");
					  }
					  // A blank line separates the totals section from the detail table.
					  f.write("\n");
					  
					  String titulos ="CODIGO,DESCRIPCION,UNIDAD,CANTIDAD,COSTO,TOTAL\n";
					  if (item==2)
							  titulos ="CODIGO,DESCRIPCION,UNIDAD,CANTIDAD\n";
							  
					  f.write(titulos);
					  for (int i=0;i<arrayDetalle.size();i++)
					  {
						// Choice 0 exports every detail row; the other choices keep only type 1
						// rows.
						if (item<1)
						{
							String costos =","+arrayDetalle.get(i).getCosto() +","+arrayDetalle.get(i).getTotal()+"\n";
							if (item==2)
								  costos = "\n";
							  f.write("\""+arrayDetalle.get(i).getCodigo().replaceAll("\"", "\"\"")+"\",\""+arrayDetalle.get(i).getDescripcionLarga().replaceAll("\"", "\"\"")+"\",\"" +
										arrayDetalle.get(i).getUnidad().replaceAll("\"", "\"\"")+"\","+arrayDetalle.get(i).getCant()+
									costos);
						}
						else if (arrayDetalle.get(i).getTipo()==1)
						{
							// Choice 2 ends the row after the quantity, which matches its
							// four-column header.
							String costos =","+arrayDetalle.get(i).getCosto() +","+arrayDetalle.get(i).getTotal()+"\n";
							if (item==2)
								  costos = "\n";
							  f.write("\""+arrayDetalle.get(i).getCodigo().replaceAll("\"", "\"\"")+"\",\""+arrayDetalle.get(i).getDescripcionLarga().replaceAll("\"", "\"\"")+"\",\"" +
										arrayDetalle.get(i).getUnidad().replaceAll("\"", "\"\"")+"\","+arrayDetalle.get(i).getCant()+
									costos);
						}
					  }
					 f.flush();
					 }
					catch (Exception ex) {
						new neoUtil(context).dialogo(ex.getMessage(), "Error");
						return;
					}
					
				// Adjuntamos el archivo si existe
				File F = new File(Environment.getExternalStorageDirectory().getPath() +File.separator+ "exp_ins.csv");
			 	// Attached only when the file is present, so the mail can still go out without a
			 	// CSV.
			 	if(F.exists()) {
			       Uri U = Uri.fromFile(F);
			       itSend.putExtra(android.content.Intent.EXTRA_STREAM, U);
			}
			 	// Enviamos el correo
			 	startActivity(Intent.createChooser(itSend, "Enviar correo..."));
			}
		});
		AlertDialog alertOpcionesEnvio = builderOpcionesEnvio.create();
		alertOpcionesEnvio.show();
	}
    @Override
	protected void onListItemClick(ListView l, View v, int position,
			long id) {
		super.onListItemClick(l, v, position, id);
		 Intent intent=new Intent();
	        intent.putExtra("nombre_bd", getIntent().getStringExtra("nombre_bd"));
	        intent.putExtra("esconstrubase", getIntent().getBooleanExtra("esconstrubase", false));
	        // Opens the detail for the clicked type and passes on the database name and flags this
	        // screen was given.
	        intent.putExtra("tipo", presupuestoAdapter.getItem(position).getTipoInt());
	        // Reading this requires that the starting intent carried extras.
	        intent.putExtra("formatoextendido", getIntent().getExtras().getBoolean("formatoextendido"));
	        intent.setComponent(new ComponentName(context,ActivityExpInsResultado.class));
	        startActivity(intent); 
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.totalxtipo);
		// Must be set before the menu can open the send dialog.
		context=this;
    	// Inicializa el adaptador
		presupuestoAdapter = new PresupuestoAdapter(this);
		// Apunta el adaptador al Control
		setListAdapter(presupuestoAdapter);
		if (presupuestoAdapter.getCount() > 0)
						setSelection(0);
	}

	private class PresupuestoAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public PresupuestoAdapter(Context context) {
			// Constructor de la clase Adaptador, se encarga de rellenar arrayDatos
			// con los datos de la base de datos a visualizar en la lista
			mInflater = LayoutInflater.from(context);
			this.CargaDatos(context);
		}
		private void CargaDatos(Context context)
		{
					// carga los totales por tipo y el detalle desde la base de datos
					PresupuestoBD presup = new PresupuestoBD(context ,getIntent().getStringExtra("nombre_bd"),getIntent().getBooleanExtra("esconstrubase", false));
	    		 	try {
	    		 		presup.open();	
	    		 		// Both lists are activity fields: the list shows arrayDatos, and the mail
	    		 		// export also reads arrayDetalle.
	    		 		arrayDatos= presup.calcExpInsTipo(); 
	    		 		arrayDetalle = presup.getListaTotal();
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

		public ElementoTotalXTipo getItem(int position) {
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

			if (convertView != null && convertView.getTag() != null) {
				// Ya estaba asociada a un elemento visual que se puede reciclar
				mielemento = (miElementoDeListView) convertView.getTag();
			} else {
				// No estaba asociada, por lo tanto asociamos nuestro layout con
				// Cada elemento de la lista
				convertView = mInflater.inflate(R.layout.elementototalxtipo,
						null);
				// Lo preparamos para que sea reciclable y asocie el tag adecuado
				mielemento = new miElementoDeListView();

				// Traemos la referencia de cada control
				mielemento.mTipo = (TextView) convertView
						.findViewById(R.id.txtTipo);
				mielemento.mTotal = (TextView) convertView
						.findViewById(R.id.txtTotalXTipo);
			}

			// Rellenar los controles, con los datos
			// cargados en el Control... conforme lo situamos en pantalla
			mielemento.mElementoPto = getItem(position);
			try {
				mielemento.mTipo.setText(mielemento.mElementoPto.getTipo());
				mielemento.mTotal.setText(mielemento.mElementoPto.getTotalTxt());

			} catch (Exception e) {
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
			ElementoTotalXTipo mElementoPto;
			TextView mTipo, mTotal ;
		}

	}


}
