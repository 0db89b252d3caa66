/*
 * Main screen of the budget viewer: it lists the files in the app's private storage as two rows of
 * image buttons, client budgets stored as neo_<name>.db and Telvoto bases stored as
 * construbase_<name>.db, and builds a built-in "libre" base from the assets when it is missing.
 * Tapping a button records the selected name and a Telvoto flag in fields, and the toolbar, the
 * menu and the navigation methods pass both as extras to other activities. Importing a file and
 * listing or downloading a Construbase run on worker threads. Each worker leaves its outcome in
 * the shared progress_tipo and progress_msg fields and signals a Handler that dismisses the
 * spinner, reports the result and rebuilds the rows. Budget browsing is a loop: each child
 * activity returns its selection through onActivityResult, which opens the next partida level or a
 * concept analysis in the plain or extended layout, depending on a stored parameter.
 */
package com.telvoto.puvisor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.telvoto.bd.ParametrosVisorPU;
import com.telvoto.bd.PresupuestoBD;
import com.telvoto.utilerias.Construbase;
import com.telvoto.utilerias.ElementoInsumo;
import com.telvoto.utilerias.ElementoMatriz;
import com.telvoto.utilerias.ElementoPartida;
import com.telvoto.utilerias.ElementoPresupuesto;
import com.telvoto.utilerias.datosSistema;
import com.telvoto.utilerias.neoPresupuesto;
import com.telvoto.utilerias.neoUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TelvotoVisorActivity extends Activity {

    /**
     * Maps a button id, written as a decimal string such as "0" or "1", to the client base name
     * shown under that button. cargaListaPresupuestos clears and refills it each time it rebuilds
     * the row.
     */
    private Map<String, String>  dicBasesClientes = new HashMap <String, String>();
    /**
     * Same mapping for Telvoto bases, whose keys start at "1000". cargaBasesTelvoto clears and
     * refills it.
     */
    private Map<String, String>  dicBasesTelvoto = new HashMap <String, String>();

    private neoUtil mUtilerias;
    private datosSistema mDatosSistema;
    /**
     * Name of the selected base, without its prefix or extension. An empty string means nothing is
     * selected, and the menu, catalog, delete and export actions check for that before doing
     * anything.
     */
    private String nom_presupuesto_actual = "";
    /**
     * True when the selected base came from the Telvoto row. It is sent as the "esconstrubase"
     * extra with the name and passed to PresupuestoBD when a base is deleted.
     */
    private boolean esConstrubase=false;
    
    private TableRow renglonBasesCliente;
    private TableRow renglonBasesPropietarias;
    private Context context;
    private TextView txtNomBD;

    /**
     * Request codes for startActivityForResult, which onActivityResult uses to tell the file
     * chooser's result apart from a budget-navigation selection.
     */
    private final int SEL_ARCHIVO = 1;
    private final int SELECCIONA_CONCEPTO = 2;

    /**
     * Menu item ids, matched in onMenuItemSelected.
     */
    private final int MENU_OPCIONES = Menu.FIRST;
    private final int MENU_OPCIONES_PRESUP = Menu.FIRST +1;
    
    /**
     * Outcome codes that a worker thread stores in progress_tipo before it signals the handler.
     * MyHandler chooses its reaction from them.
     */
    private final int PROGRESS_IMPORTACIONOK = 1;
    private final int PROGRESS_DESCARGAOK = 2;
    private final int PROGRESS_LISTACONSTROK=3;
    private final int PROGRESS_ERROR = 100;
    /**
     * Written by the worker thread and read by MyHandler on the activity's thread. Each worker
     * sets both fields before it calls sendEmptyMessage, so the handler reads the finished
     * outcome.
     */
    private int progress_tipo=0;
    private String progress_msg="";
	/**
	 * Created while the activity is constructed, so the no-argument Handler is bound to the looper
	 * of that thread. Its messages therefore run on the UI thread even though the worker threads
	 * send them.
	 */
	private final MyHandler handler = new MyHandler();
	/**
	 * The spinner of the operation in progress. Each worker-starting method replaces it with a new
	 * non-cancelable dialog, and MyHandler dismisses it first when the message arrives.
	 */
	private ProgressDialog dialogo; 

	/**
	 * The worker in doImportaConstrubase fills the builder, and MyHandler turns it into this
	 * dialog and shows it on the UI thread.
	 */
	private AlertDialog alertListaConstrubase;
	private AlertDialog.Builder builderListaConstrubase;

	// Prepara el menu de opciones
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	super.onCreateOptionsMenu(menu);
        menu.add(Menu.NONE, MENU_OPCIONES, Menu.FIRST, "Par\u00e1metros generales");
        menu.add(Menu.NONE, MENU_OPCIONES_PRESUP, Menu.FIRST, "Par\u00e1metros del presupuesto");
        return true;
    }
	
	// Manejador para clicks en el menu
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item){
		super.onMenuItemSelected(featureId,item);
	    // Returns true for every item, including ids this switch does not handle.
	    switch (item.getItemId()) { 
	    	case MENU_OPCIONES:	    		
	    		doMuestraOpciones();
			break;
			case MENU_OPCIONES_PRESUP:
				if(nom_presupuesto_actual.length()==0) {
    				mUtilerias.dialogo("Seleccione un presupuesto");
				} else {
					doMuestraOpcionesPresup();
				}
			break;
		}			
	    return true;
	}
	
	// Lanza la actividad que muestra los parametros
	private void doMuestraOpciones() {
		Intent intent = new Intent();		
		intent.setComponent(new ComponentName(this,ActivityOpciones.class));
		startActivity(intent);		
	}

	// Lanza la actividad que muestra los parametros del presupuesto
	private void doMuestraOpcionesPresup() {
		Intent intent = new Intent();		
		intent.setComponent(new ComponentName(this,ActivityOpcionesPresup.class));
		// The child screen gets the selected name and the flag that says which row it came from.
		intent.putExtra("nompresup", nom_presupuesto_actual);
		intent.putExtra("esconstrubase", esConstrubase);
		startActivity(intent);		
	}

	
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
       // Only calls the superclass, so nothing is rebuilt here when the configuration changes.
       super.onConfigurationChanged(newConfig);
     }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.main);

		// mDatosSistema must exist before neoUtil is built, because neoUtil receives it. The
		// program name set here is also used as the title of the catalog search dialog.
		mDatosSistema = new datosSistema(); 
		mDatosSistema.setNombrePrograma("TELVOTO VISOR DE PRESUPUESTOS");
		mUtilerias = new neoUtil(this,mDatosSistema);
		
		// Kept as a field so that the anonymous listeners and worker threads below can build
		// dialogs and database helpers with the activity as their context.
		context = this;
		
		txtNomBD = (TextView)findViewById(R.id.txtNombreBD);
	    
		//Obtiene los botones de la pantalla
		ImageButton btnImportar = (ImageButton)findViewById(R.id.btnImportar);
		ImageButton btnPresupuesto = (ImageButton)findViewById(R.id.btnPresupuesto);
		ImageButton btnCatalogo = (ImageButton)findViewById(R.id.btnCatalogo);
		ImageButton btnAcercaDe = (ImageButton)findViewById(R.id.btnAcercaDe);
		ImageButton btnSalir = (ImageButton)findViewById(R.id.btnSalir);
		ImageButton btnEliminarBD = (ImageButton)findViewById(R.id.btnEliminar);
		ImageButton btnConstrubase = (ImageButton)findViewById(R.id.btnConstrubase);
		
		renglonBasesCliente = (TableRow) findViewById(R.id.rowSusPresupuestos);
		renglonBasesPropietarias = (TableRow) findViewById(R.id.rowBasesPropietarias);
		btnImportar.setOnClickListener(new  View.OnClickListener(){
	        public void onClick(View v){
	        	doSeleccionaArchivo();
	        }
		});
        
		btnPresupuesto.setOnClickListener(new  View.OnClickListener(){
	        public void onClick(View v){
	        	// Any exception thrown while launching the export screen is shown as an error
	        	// dialog instead of reaching the framework.
	        	try{
	        		doExpIns();
	        		
	        	}catch(Exception c){
					mUtilerias.dialogo(c.getMessage(),"Error");
				}	        	
	        }
		});

		btnCatalogo.setOnClickListener(new  View.OnClickListener(){
	        public void onClick(View v){
	        	if(nom_presupuesto_actual.length()==0) {
    				mUtilerias.dialogo("Seleccione un presupuesto");
	        	} else {
	        		AlertDialog.Builder alert = new AlertDialog.Builder(context);	        		
	        		alert.setTitle(mDatosSistema.getNombrePrograma());
	        		alert.setMessage("Buscar en catalogo:");
	        		final EditText input = new EditText(context);
	        		alert.setView(input);
	        		alert.setPositiveButton("Buscar", new DialogInterface.OnClickListener() {
	        		public void onClick(DialogInterface dialog, int whichButton) {
	        		    String valor = input.getText().toString();
	        		    if(valor==null) return;
	        		    // Input that is empty or only whitespace closes the dialog without
	        		    // searching; any other text is passed as typed, untrimmed.
	        		    if(valor.trim().length()==0) return;	        		    
	        		    doBuscaCatalogo(valor);
	        		    }
	        		});
	        		alert.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
	        		public void onClick(DialogInterface dialog, int whichButton) {
	        		    // Canceled.
	        		    }
	        		});
	        		alert.show(); 	
	        	}
	        }
		});
		
        btnEliminarBD.setOnClickListener(new  View.OnClickListener(){
	        public void onClick(View v) {
				if(nom_presupuesto_actual.length()==0) {
					mUtilerias.dialogo("Seleccione un presupuesto");
				} else {
					// The listener reads nom_presupuesto_actual when the user confirms, not when
					// the dialog is built.
					DialogInterface.OnClickListener clickDialogoSI = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							doEliminaBD(nom_presupuesto_actual);
						}
					};
	        		String mensaje = "\u00bfDesea eliminar la base de datos: " + nom_presupuesto_actual + "?";
	        		mUtilerias.dialogoSi(mensaje,clickDialogoSI);
		        }
	        }
		});
		
		btnAcercaDe.setOnClickListener(new  View.OnClickListener(){
	        public void onClick(View v){
	        	AcercaDe();
	        }
		});

		btnSalir.setOnClickListener(new  View.OnClickListener(){
	        public void onClick(View v){	        	
	        	finish();	        	
	        }
		});
		
		btnConstrubase.setOnClickListener(new  View.OnClickListener(){
	        public void onClick(View v){
	        	doImportaConstrubase();
	        }
		});
		
		// Telvoto bases load first because this step may create construbase_libre.db.
		cargaBasesTelvoto();
		cargaListaPresupuestos();
	}
	
    private void doExpIns() {
    	boolean formatoExtendido=false;
    	if(nom_presupuesto_actual.length()==0) {
			mUtilerias.dialogo("Seleccione un presupuesto");
		} else { 
		    // When the parameter cannot be read, the catch leaves formatoExtendido false and the
		    // export screen still opens in the plain format.
		    try{
		    	//Prepara los parametros
				ParametrosVisorPU param = new ParametrosVisorPU(context);
				param.open();
				if(param.getParametro("VistaPresupuestoExtendido").compareTo("1")==0) {
					formatoExtendido=true;
				} else {
					formatoExtendido=false;
				}
				param.close();
			} catch (Exception e) {
				e.printStackTrace();
		    }
			// The export screen always receives the format flag, whether it was read or defaulted.
			Intent intent = new Intent();
			intent.putExtra("nombre_bd", nom_presupuesto_actual);
			intent.putExtra("esconstrubase", esConstrubase);
			intent.putExtra("formatoextendido", formatoExtendido);
			intent.setComponent(new ComponentName(this,ActivityExpIns.class));
			startActivity(intent);
		}	
	}

    private void doImportaConstrubase() {
		// A non-cancelable spinner blocks the screen until MyHandler dismisses it, so only one
		// background operation runs at a time from this screen.
		dialogo = new ProgressDialog(this);  
		dialogo.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialogo.setTitle("Actualizando lista. Espere por favor...");
		dialogo.setCancelable(false);
		dialogo.show();

		new Thread() {   
			public void run() { 
				Construbase c = new Construbase(context);
				try {
					progress_tipo = PROGRESS_LISTACONSTROK;					
					// The list comes from Construbase on this worker thread. The builder is only
					// filled in here; MyHandler shows it after the message. Index -1 leaves no
					// item preselected.
					final CharSequence[] items=c.getListaConstrubase();
					builderListaConstrubase = new AlertDialog.Builder(context);
					builderListaConstrubase.setTitle("Construbase");
					builderListaConstrubase.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							dialog.cancel();
							// An entry whose text is "cancelar" in any letter case closes the
							// chooser without downloading. Any other entry is lowercased and
							// downloaded, so "Libre" is passed on as "libre".
							if(items[item].toString().toLowerCase().compareTo("cancelar")!=0) {
								doImportaConstPaso1(items[item].toString().toLowerCase());
							}
						}
					});
					handler.sendEmptyMessage(0);			
				}catch (Exception e) {						
						// A failure while listing replaces PROGRESS_LISTACONSTROK, so the handler
						// shows the error instead of the chooser.
						progress_tipo = PROGRESS_ERROR;
						progress_msg=e.getMessage();
 					handler.sendEmptyMessage(0);			
				}    
			}
		}.start();
	}

    private void doImportaConstPaso1(final String nomconstrubase) {
		dialogo = new ProgressDialog(this);  
		dialogo.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialogo.setTitle("Descargando construbase. Espere por favor...");
		dialogo.setCancelable(false);
		dialogo.show();

		new Thread() {   
			public void run() { 
				try {
					// progress_tipo becomes PROGRESS_DESCARGAOK only after the download returns.
					// An exception skips that assignment and reports PROGRESS_ERROR with the
					// exception message instead.
					doImportaConstPaso2(nomconstrubase);
					progress_tipo = PROGRESS_DESCARGAOK;
					handler.sendEmptyMessage(0);			
				}catch (Exception e) {						
					progress_tipo = PROGRESS_ERROR;
					progress_msg=e.getMessage();
					handler.sendEmptyMessage(0);			
				}    
			}
		}.start();
	}

    private void doImportaConstPaso2(final String nomconstrubase) throws Exception {
		Construbase C = new Construbase(this);
		C.setNomConstrubase(nomconstrubase);
		C.descargaConstrubase();
	}

    
    // Carga en la pantalla principal las bases propietarias
	private void cargaBasesTelvoto() {
		// The file that backs the built-in "libre" entry. It matches the construbase_<name>.db
		// pattern, so the scan below lists it like any downloaded base.
		String nom_ConstrubaseLibre="construbase_libre.db";
		boolean siEstaConstrubaseLibre = false;
    	String [] bases = fileList();
    	ArrayList<String> lista = new ArrayList<String>();
    	//Limpia controles previos
    	renglonBasesPropietarias.removeAllViews();
    	//Verifica si tiene la Construbase LIBRE, de no tenerla la agrega a la lista
    	for(int i=0;i<bases.length;i++) {
    		String nomBase = bases[i];
    		// 16 is the shortest name that can match: "construbase_" has 12 characters, plus at
    		// least one name character and ".db". For example, "construbase_x.db" has its dot at
    		// 13 and yields the name "x".
    		if(nomBase.length()>=16){
    			int pos = nomBase.toLowerCase().indexOf(".");
    			if(pos>=0){
    				// pos is the first dot, so a name containing another dot, such as
    				// "construbase_a.b.db", fails the ".db" test. The prefix check is
    				// case-sensitive, while the extension check is not.
    				if(nomBase.substring(pos).toLowerCase().compareTo(".db")==0 && nomBase.substring(0,12).compareTo("construbase_")==0){    					
    					lista.add(nomBase.substring(12,pos));
    					if(siEstaConstrubaseLibre==false) {
    						if(nomBase.toLowerCase().compareTo(nom_ConstrubaseLibre.toLowerCase())==0) {
    							siEstaConstrubaseLibre=true;
    						}
    					}
    				}	
    			}
    		}	
	    }
    	//Si no tiene Construbase libre, la agrega al catalogo
		if(siEstaConstrubaseLibre==false) {
		    // Builds construbase_libre.db by appending assets clibre1.db, clibre2.db, … in order.
		    // The first asset that cannot be opened ends the loop and adds "libre" to the list.
		    // Once the file is complete it is not rebuilt on later loads; a copy that fails is removed.
		    try(FileOutputStream myOutput = openFileOutput(nom_ConstrubaseLibre, MODE_PRIVATE)){
				// Asset parts are numbered from 1. With clibre1.db to clibre3.db present, three
				// parts are appended in order, opening clibre4.db fails, and the loop ends.
				int ibd=1;
				boolean seguir_importando=true;
				while (seguir_importando) {
					BufferedInputStream inp;
					try{
						inp = new BufferedInputStream(getAssets().open("clibre" + ibd + ".db"));
					} catch(Exception e) {
						//No tiene mas bases que importar
						seguir_importando=false;
						lista.add("libre");
						boolean siHizoFlush=false;
						do {
			                try {
								myOutput.flush();
								siHizoFlush=true;
							} catch (IOException e2) {
								e2.getMessage();
							}
						} while (siHizoFlush==false);
						// Skips the copy code below, where inp would still be unassigned. The loop
						// condition is now false, so the loop exits.
						continue;
					}
					int longitud;
					byte[] buffer = new byte[1024];
					// read returns -1 at the end of the stream, which ends the copy. Each pass
					// writes only the bytes actually read.
					while ( (longitud = inp.read(buffer)) > 0) {
						myOutput.write(buffer, 0, longitud);
					}
					inp.close();
					ibd++;
				}
		    } catch(Exception e) {
		    	// A failed open or write removes the partial file, so the next load finds no
		    	// construbase_libre.db and starts the copy again. A failure before the last part
		    	// also leaves "libre" out of this load's row.
		    	deleteFile(nom_ConstrubaseLibre);
		    	mUtilerias.dialogo(e.getMessage(),"Error");
	    	}
		}
    	// "libre" is listed exactly once either way: from the file name when the file already
    	// exists, or from the copy loop when it was just built.
    	dicBasesTelvoto.clear();
    	for(int ii=0; ii <lista.size() ; ii++){
    		// Telvoto ids start at 1000, which is how they are told apart from client bases.
    		agregaBase(lista.get(ii),1000+ii,dicBasesTelvoto,renglonBasesPropietarias);
        }	
    }

    // Carga en la pantalla principal las bases de clientes
	private void cargaListaPresupuestos() {
		ArrayList<String> lista = new ArrayList<String>();

    	String [] bases = fileList();
    	renglonBasesCliente.removeAllViews();
    	// Same scan as for Telvoto bases, but for "neo_": 8 characters is the shortest match, such
    	// as "neo_a.db". The name was lowercased, so here the prefix test ignores case as well.
    	for(int i=0;i<=bases.length-1;i++) {
    		String nomBase = bases[i].toLowerCase();
    		if(nomBase.length()>=8){
    			int pos = nomBase.toLowerCase().indexOf(".");        				
    			if(pos>=0){
    				// The name is cut from the original file name, so it keeps its letter case
    				// even though the tests used the lowercased copy.
    				if(nomBase.substring(pos).toLowerCase().compareTo(".db")==0 && nomBase.substring(0,4).compareTo("neo_")==0){
    					lista.add(bases[i].substring(4,pos));
    				}	
    			}
    		}		            		
	    }
    	
    	dicBasesClientes.clear();
    	for(int ii=0; ii <lista.size() ; ii++){
    		agregaBase(lista.get(ii),ii,dicBasesClientes,renglonBasesCliente);
        }
	}
	
	/**
	 * Adds one button with its caption to a row, records id to name in the given map, and wires
	 * the click that selects and opens the base.
	 */
	private void agregaBase(String nombreBase,int id,Map<String, String> dic,TableRow renglon){
		LinearLayout	Contenedor = new LinearLayout(context);
		TextView		txtNombreBD = new TextView(context);
		ImageButton 	miBoton = new ImageButton(context);
		
		// The caption is 200 wide with a right margin of 20, and the vertical container places the
		// image above the name.
		txtNombreBD.setWidth(200);
		LinearLayout.LayoutParams para1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
		para1.setMargins(0, 0, 20, 0);
		txtNombreBD.setLayoutParams(para1);
		
		LinearLayout.LayoutParams para0 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		
		miBoton.setLayoutParams(para0);
		
		Contenedor.setOrientation(LinearLayout.VERTICAL);	
		
		// Button ids double as keys into the dictionaries: client bases get 0, 1, 2…, Telvoto
		// bases get 1000, 1001…. The click handler below tells them apart only by id >= 1000, so
		// this relies on fewer than 1000 client bases.
		miBoton.setId(id);
		dic.put(String.valueOf(id),nombreBase);
		
    	
		// Client bases all share the same asset image. A Telvoto base picks its image by name in
		// asignaImagenConstrubase.
		if(id<1000) {
			//Prepara imagen para las bases de clientes (mipresupuesto.par)
			try {
				miBoton.setImageBitmap(imagenDeAssets("mipresupuesto",2));
			} catch (Exception e) {}
		} else{
			asignaImagenConstrubase(miBoton,nombreBase);
		}
		txtNombreBD.setText(nombreBase);
		Contenedor.addView(miBoton);	  
		Contenedor.addView(txtNombreBD);
		renglon.addView(Contenedor);
		
		//Asigna accion para apertura
		miBoton.setOnClickListener( new View.OnClickListener() {
			public void onClick(View control) {
				// The flag and the current name are set from the last tapped button, and every
				// later action (options, catalog, deletion, export) uses both. A Telvoto base at
				// id 1000 + ii is looked up in dicBasesTelvoto, anything lower in
				// dicBasesClientes.
				esConstrubase= (control.getId()>=1000);
				String nombrebd;
				if(esConstrubase) {
					nombrebd=dicBasesTelvoto.get(String.valueOf(control.getId()));	 
				} else {
					nombrebd=dicBasesClientes.get(String.valueOf(control.getId()));	
				}
				
				nom_presupuesto_actual = nombrebd;
				txtNomBD.setText(nom_presupuesto_actual);
				// The three lists are parallel and are seeded with one root entry: "RAIZ", "" and
				// "1". They are sent to the child, which returns them in the SELECCIONA_CONCEPTO
				// result, and onActivityResult passes them to the next screen.
				ArrayList<String> arrpar = new ArrayList<String>();
				ArrayList<String> arrwbs = new ArrayList<String>();
				ArrayList<String> arrespar = new ArrayList<String>();
				arrpar.add("RAIZ");
				arrwbs.add("");
				arrespar.add("1");
				doMuestraPresupuesto("",arrpar,arrwbs,arrespar);
			}			
	 	});
	}
	
	/**
	 * Opens the asset <nomb>.par and decodes it as a bitmap. It returns null if the asset cannot
	 * be opened or decoded, and setImageBitmap(null) then leaves the button without an image.
	 */
	private Bitmap imagenDeAssets(String nomb,int sample_size){
		Bitmap bitmap=null;
		try (InputStream myInput =getAssets().open(nomb +".par")) {
			BitmapFactory.Options options = new BitmapFactory.Options();
		    // An inSampleSize of 2 decodes at half width and half height, a quarter of the pixels.
		    options.inSampleSize = sample_size;
		    bitmap = BitmapFactory.decodeStream(myInput, null, options);	               
		} catch (Exception e) {}
		return bitmap;
	}

	private void asignaImagenConstrubase(ImageButton btn, String nom) {
		// Images are chosen in this order: the "libre" asset for the built-in base, "sinimagen"
		// when no construbase_<nom>.jpg is stored, and otherwise that stored file. Each earlier
		// branch returns and skips the later ones.
		if(nom.toLowerCase().compareTo("libre")==0) {
			try {
				btn.setImageBitmap(imagenDeAssets("libre",2));
				return ;
			} catch (Exception e) {}
		}
		File archivo = context.getFileStreamPath("construbase_" + nom + ".jpg");
	    if(archivo.exists()==false) { 
			try {
				btn.setImageBitmap(imagenDeAssets("sinimagen",2));
				return; 
			} catch (Exception e) {}
	    }
	    // The stored image is decoded at half size, like the asset images. An IOException is only
	    // printed, and the button keeps no image.
	    try (InputStream myInput =context.openFileInput("construbase_" + nom + ".jpg")) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			 options.inSampleSize = 2;
			 Bitmap bitmap = BitmapFactory.decodeStream(myInput, null, options);	               
			 btn.setImageBitmap(bitmap);
		} catch (IOException e) {		
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the UI thread after any worker finishes. It always dismisses the spinner first, then
	 * acts on the progress_tipo the worker left behind.
	 */
	private class MyHandler extends Handler {
        public void handleMessage(Message msg) {
        	dialogo.dismiss();
        	switch (progress_tipo){
        		case PROGRESS_IMPORTACIONOK:
    				mUtilerias.dialogo("Proceso terminado con \u00e9xito");
    				// Both rows are rebuilt so that the new base gets a button.
    				cargaListaPresupuestos();
    				cargaBasesTelvoto();
    			break;
        		case PROGRESS_DESCARGAOK:
        			mUtilerias.dialogo("Descarga terminada con \u00e9xito");
    				cargaBasesTelvoto();
    				cargaListaPresupuestos();
    			break;
        		// Second half of the Construbase flow: this shows the chooser built by the worker.
        		// Picking an entry starts doImportaConstPaso1, whose worker returns here with
        		// PROGRESS_DESCARGAOK or PROGRESS_ERROR.
        		case PROGRESS_LISTACONSTROK:
        			try {
						alertListaConstrubase = builderListaConstrubase.create();       
						alertListaConstrubase.show();
        			} catch(Exception e) {
        				mUtilerias.dialogo(e.getMessage());
        			}
        		break;       		
        		// progress_msg holds the exception message set by the failing worker.
        		case PROGRESS_ERROR:
    				mUtilerias.dialogo(progress_msg,"Error");
 			}	
        }
    }

	private void AcercaDe() {
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(this,ActivityAcercaDe.class));
		startActivity(intent);		
	}
		
	// Lanza la actividad para elegir el archivo a importar
	private void doSeleccionaArchivo() {
	    try{
			Intent intent = new Intent();							
			intent.setComponent(new ComponentName(this,BuscaArchivo.class));		
			// The chooser returns the path in the "archivoSeleccionado" extra, which
			// onActivityResult reads under SEL_ARCHIVO.
			startActivityForResult(intent,SEL_ARCHIVO);
	
	    }catch(Exception c){
			mUtilerias.dialogo(c.getMessage(),"Error");
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode,resultCode,data);    
		String nomArchivo;
		switch(requestCode){
			case SEL_ARCHIVO:
				// The result code is not checked. Only a null data Intent, as when the chooser is
				// left with no result, skips the import.
				if(data != null){
					nomArchivo = data.getStringExtra("archivoSeleccionado");
					intentaImportarPresupuesto(nomArchivo);
				}
			break;
			case SELECCIONA_CONCEPTO:
		        if(data != null){
					ArrayList<String> arrpar = data.getStringArrayListExtra("arrpar");
					ArrayList<String> arrwbs = data.getStringArrayListExtra("arrwbs");
	    	        ArrayList<String> arrespar = data.getStringArrayListExtra("arrespar");
		      	  	// A partida selection opens its children by WBS, and any other selection opens
		      	  	// the analysis of the chosen code. Either way a new child is started with the
		      	  	// same request code, which continues the navigation loop.
		      	  	boolean esPar= data.getExtras().getBoolean("SeleccionEsPartida");
					if(esPar) {
						String wbs = data.getExtras().getString("SeleccionWBS");
						doMuestraPresupuesto(wbs,arrpar,arrwbs,arrespar);
					} else {
						String codigo = data.getExtras().getString("SeleccionCodigo");
						doMuestraAnalisis(codigo,arrpar,arrwbs,arrespar);
					}					
				}	
			break;
		}
	}
	
	private void intentaImportarPresupuesto(final String nomarch){
        String nom;
        // The extension test ignores case, so "Obra.XML" takes the XML route. The derived name is
        // the same one importaPresupuesto_paso2 computes later, so the overwrite check looks at
        // the file the import will write.
        if(nomarch.toLowerCase().endsWith(".xml")){
        	nom = mUtilerias.getNombreArchivo(nomarch, "xml");
        }else{
        	nom = mUtilerias.getNombreArchivo(nomarch, "db");
        }
        // An existing base is only replaced after the user confirms. Otherwise the import starts
        // at once.
        if(existePresupuesto("neo_" + nom + ".db")) {
    		DialogInterface.OnClickListener clickDialogoSI = new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int which) {
    				importaPresupuesto_paso1(nomarch);				
    			}
    		};
    		String mensaje = "Este presupuesto ya existe en su dispositivo. \u00bfDesea sobreescribirlo?";
    		mUtilerias.dialogoSi(mensaje,clickDialogoSI);
        }else {
        	importaPresupuesto_paso1(nomarch);				
        }
	}
	
	private boolean existePresupuesto(String nom) {
    	String [] bases = fileList();
    	// The comparison ignores case, so "neo_Obra.db" and "NEO_obra.DB" count as the same base.
    	if(bases.length==0) return false;
    	for(int i=0;i < bases.length;i++) {
    		if(bases[i].toLowerCase().compareTo(nom.toLowerCase())==0) {
    			return true;
    		}   		        
	    }
    	return false;
	}
	
	private void importaPresupuesto_paso1(final String nomarch) {
		dialogo = new ProgressDialog(this);  
		dialogo.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialogo.setTitle("Importando presupuesto. Espere por favor...");
		dialogo.setCancelable(false);
		dialogo.show();

		new Thread() {   
			public void run() { 					
				// Set before paso2. doImportaXML and doImportaDB replace it with PROGRESS_ERROR and
				// their message when a step fails, and do not rethrow.
				progress_tipo=PROGRESS_IMPORTACIONOK;
			    // paso2 does not throw for I/O failures; it reports them by changing
			    // progress_tipo. The handler is signalled only after paso2 returns, so the outcome
			    // is final when it is read.
			    importaPresupuesto_paso2(nomarch);
				handler.sendEmptyMessage(0);			
			}
		}.start();
	}
	
	private void importaPresupuesto_paso2(String nomarch){
		// Obtiene el nombre de la base de datos segun la extension del archivo
        if(nomarch.toLowerCase().endsWith(".xml")){
        	String nombreBD = mUtilerias.getNombreArchivo(nomarch, "xml");
        	doImportaXML(nomarch, nombreBD);
        }else{
        	String nombreBD = mUtilerias.getNombreArchivo(nomarch, "db");
        	doImportaDB(nomarch, nombreBD);
        }	
	}
	
	private void doImportaXML(String nomarch,String nombreBD){
		// The asset is the empty template database. It is copied to neo_<nombreBD>.db first
		// and then filled. If the copy fails, the method returns before the XML is read, and a
		// failed import leaves no base behind.
		try (BufferedInputStream myInput =new BufferedInputStream(getAssets().open("puAndroid2011.db"));
				FileOutputStream myOutput = openFileOutput("neo_" + nombreBD +".db", MODE_PRIVATE)) {
			// Copies the template in 1 KB chunks. openFileOutput in MODE_PRIVATE truncates an
			// existing neo_<name>.db, which is how a confirmed overwrite replaces the old base.
			byte[] buffer = new byte[1024];
			int longitud;
			while ( (longitud = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, longitud); 
			}
			// Repeats the flush until one call completes without an IOException.
			boolean siHizoFlush=false;
			do {
                try {
					myOutput.flush();
					siHizoFlush=true;
				} catch (IOException e2) {
					e2.getMessage();
				}
			} while (siHizoFlush==false);                            
		}catch (IOException e) {        			
			progress_tipo=PROGRESS_ERROR;
			progress_msg=e.getMessage();
			deleteFile("neo_" + nombreBD +".db");
			return;					
		}           
		
		neoPresupuesto miPto = new neoPresupuesto(this,mDatosSistema);		
		// The false flag is the same value doEliminaBD passes for a client base, as neo_ files
		// are. The database is opened on the template copied above.
		PresupuestoBD base = new PresupuestoBD(this,nombreBD,false);
		try {
			miPto.setRutaPresupuesto(nomarch);			
			base.open();

			// Data is inserted in this order: partidas, presupuesto, catalog of insumos, then
			// matrices. Each collection is cleared right after its insert.
			Map<String,ElementoPartida> ListaPartidas=miPto.getPartidas();
			base.InsertaPartidas(ListaPartidas);
			ListaPartidas.clear(); //LIBERA LOS DATOS DE ESTA LISTA

			Map<String,ElementoPresupuesto>listaPresupuesto= miPto.getPresupuesto();
			base.insertaPresupuesto(listaPresupuesto);
			listaPresupuesto.clear();//LIBERA LOS DATOS DE ESTA LISTA

			Map<String,ElementoInsumo>listaInsumos= miPto.getInsumos();
			base.insertaCatalogo(listaInsumos);
			listaInsumos.clear();//LIBERA LOS DATOS DE ESTA LISTA
			
			ArrayList<ElementoMatriz>matrices= miPto.getMatrices();
			base.insertaMatrices(matrices);
			matrices.clear();//LIBERA LOS DATOS DE ESTA LISTA
			base.close();
		} catch (Exception e) {
			// The database is closed before its file is deleted, and only when it is open, so a
			// failure in open itself does not close it a second time.
			if(base.baseAbierta()) base.close();
			progress_tipo=PROGRESS_ERROR;
			progress_msg=e.getMessage();
			deleteFile("neo_" + nombreBD +".db");
		}
	}
	
	private void doImportaDB(String nomarch,String nombreBD){
		// A database file is copied byte for byte into neo_<name>.db without checking its
		// contents. A failed copy is reported through progress_tipo and the partial file is
		// removed.
		try (BufferedInputStream myInput =new BufferedInputStream(new FileInputStream(nomarch));
				FileOutputStream myOutput = openFileOutput("neo_" + nombreBD +".db", MODE_PRIVATE)) {
			byte[] buffer = new byte[1024];
			int longitud;
			while ( (longitud = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, longitud);
			}
			boolean siHizoFlush=false;
			do {
                try {
					myOutput.flush();
					siHizoFlush=true;
				} catch (IOException e2) {
					e2.getMessage();
				}
			} while (siHizoFlush==false);                            
		}catch (IOException e) {        			
			progress_tipo=PROGRESS_ERROR;
			progress_msg=e.getMessage();
			deleteFile("neo_" + nombreBD +".db");
		}
	}
	
	private void doEliminaBD(String nom) {
		// The row flag of the current selection goes to PresupuestoBD, so a Telvoto base and a
		// client base with the same name are deleted according to the row they were picked from.
		// This runs on the UI thread without a spinner.
		PresupuestoBD presup = new PresupuestoBD(context,nom,esConstrubase);
	    	try {
	    		presup.doEliminame();
	    		mUtilerias.dialogo("Proceso terminado con \u00e9xito");
	    		//Limpia el control donde aparecia el presupuesto
	    		nom_presupuesto_actual="";
				txtNomBD.setText("Seleccione el presupuesto que desea abrir");
	    		cargaListaPresupuestos();
	    		cargaBasesTelvoto();				
	    	}catch (Exception c){
	    		mUtilerias.dialogo(c.getMessage(),"Error");
	    	}
	}
	
	// Lanza la actividad que muestra los subconceptos de la partida seleccionada
	private void doMuestraPresupuesto(String wbs,ArrayList<String> arrpar,ArrayList<String> arrwbs,ArrayList<String> arrespar) {
		// Unlike doExpIns, a failure while reading the parameter ends in the catch below, so an
		// error is shown and no screen opens.
		try{
			//Prepara los parametros
			boolean formatoExtendido;
			ParametrosVisorPU param = new ParametrosVisorPU(context);
			param.open();
			if(param.getParametro("VistaPresupuestoExtendido").compareTo("1")==0) {
				formatoExtendido=true;
			} else {
				formatoExtendido=false;
			}
			param.close();
			//Lanza la actividad
			Intent intent = new Intent();
			// With the stored parameter "VistaPresupuestoExtendido" equal to "1", the H variant
			// opens; any other value opens the plain screen.
			if(formatoExtendido==true) {
				intent.setComponent(new ComponentName(this,ActivityPresupuestoH.class));
			} else {
				intent.setComponent(new ComponentName(this,ActivityPresupuesto.class));
			}
			// "padre" holds a WBS here and elPadreEsPartida is true. doMuestraAnalisis sends a
			// concept code with false, and the child uses that flag to read "padre".
			intent.putExtra("padre",wbs);
			intent.putExtra("elPadreEsPartida",true);
			intent.putStringArrayListExtra("arrpar", arrpar);
			intent.putStringArrayListExtra("arrwbs", arrwbs);
			intent.putStringArrayListExtra("arrespar", arrespar);
			intent.putExtra("nombre_bd",nom_presupuesto_actual);
			intent.putExtra("esconstrubase",esConstrubase);
			// Opened for a result, so the child's selection comes back through onActivityResult
			// under SELECCIONA_CONCEPTO.
			startActivityForResult(intent,SELECCIONA_CONCEPTO);
			
		}catch (Exception c){
			mUtilerias.dialogo(c.getMessage(),"Error");
		}	
	}
	
	// Lanza la actividad que muestra los subconceptos del concepto especial seleccionado
	private void doMuestraAnalisis(String codigo,ArrayList<String> arrpar,ArrayList<String> arrwbs,ArrayList<String> arrespar) {
		try{
			Intent intent = new Intent();
			boolean formatoExtendido;
			// The same parameter read and layout choice as in doMuestraPresupuesto, applied to a
			// concept analysis.
			ParametrosVisorPU par = new ParametrosVisorPU(context);
			par.open();
			if(par.getParametro("VistaPresupuestoExtendido").compareTo("1")==0) {
				formatoExtendido=true;
			} else {
				formatoExtendido=false;
			}
			par.close();
			
			if(formatoExtendido==true) {		
				intent.setComponent(new ComponentName(this,ActivityPresupuestoH.class));
			} else {		
				intent.setComponent(new ComponentName(this,ActivityPresupuesto.class));
			}
			// The concept code comes from "SeleccionCodigo" in the previous child's result.
			intent.putExtra("padre",codigo);
			intent.putExtra("elPadreEsPartida",false);
			intent.putStringArrayListExtra("arrpar", arrpar);
			intent.putStringArrayListExtra("arrwbs", arrwbs);
			intent.putStringArrayListExtra("arrespar", arrespar);
			intent.putExtra("nombre_bd",nom_presupuesto_actual);
			intent.putExtra("esconstrubase",esConstrubase);
			startActivityForResult(intent,SELECCIONA_CONCEPTO);
		}catch (Exception c){
			mUtilerias.dialogo(c.getMessage(),"Error");
		}
	}
	
	private void doBuscaCatalogo(String valor) {
		try{
			Intent intent = new Intent();
			boolean formatoExtendido;
			ParametrosVisorPU par = new ParametrosVisorPU(context);
			par.open();
			// The parameter also chooses between the plain and the H catalog screen.
			if(par.getParametro("VistaPresupuestoExtendido").compareTo("1")==0) {
				formatoExtendido=true;
			} else {
				formatoExtendido=false;
			}
			par.close();
			
			if(formatoExtendido==true) {		
				intent.setComponent(new ComponentName(this,ActivityCatalogoH.class));
			} else {		
				intent.setComponent(new ComponentName(this,ActivityCatalogo.class));
			}
			intent.putExtra("textoEncabezado", "Valor buscado: " + valor);
			intent.putExtra("valor",valor);
			intent.putExtra("nombre_bd",nom_presupuesto_actual);
			intent.putExtra("esconstrubase",esConstrubase);
			// Opened without a result, so closing the catalog returns here without changing the
			// selection or the navigation lists.
			startActivity(intent);			
		}catch (Exception c){
			mUtilerias.dialogo(c.getMessage(),"Error");
		}
		
	}

}
