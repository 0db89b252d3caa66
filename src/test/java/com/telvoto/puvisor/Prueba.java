package com.telvoto.puvisor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

/** Lo que hace el usuario en las pantallas, para las pruebas de cada trabajo. */
@RunWith(RobolectricTestRunner.class)
public abstract class Prueba {
	protected TelvotoVisorActivity principal;

	protected TelvotoVisorActivity abre() {
		principal = Robolectric.buildActivity(TelvotoVisorActivity.class).setup().get();
		idle();
		return principal;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void toca(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	protected static String texto(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Los nombres bajo los botones de una fila de bases de la pantalla principal. */
	protected List<String> bases(int fila) {
		TableRow r = principal.findViewById(fila);
		List<String> nombres = new ArrayList<String>();
		for (int i = 0; i < r.getChildCount(); i++)
			nombres.add(((TextView) ((ViewGroup) r.getChildAt(i)).getChildAt(1)).getText().toString());
		return nombres;
	}

	/** Toca el boton de la base, que tambien abre su presupuesto. */
	protected void tocaBase(String nombre) {
		for (int fila : new int[] {R.id.rowBasesPropietarias, R.id.rowSusPresupuestos}) {
			int i = bases(fila).indexOf(nombre);
			if (i >= 0) {
				((ViewGroup) ((ViewGroup) principal.findViewById(fila)).getChildAt(i)).getChildAt(0).performClick();
				idle();
				return;
			}
		}
		fail("No se lista la base " + nombre);
	}

	/** Elige la base y deja de lado la pantalla de su presupuesto. */
	protected void eligeBase(String nombre) {
		tocaBase(nombre);
		shadowOf(principal).clearNextStartedActivities();
	}

	/** Crea la actividad que a inicio con el intent que armo. */
	protected static <T extends Activity> T siguiente(Activity a, Class<T> clase) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(clase.getName(), i.getComponent().getClassName());
		T t = Robolectric.buildActivity(clase, i).setup().get();
		idle();
		return t;
	}

	/** Entrega a la actividad padre el resultado con que termino la hija. */
	protected static void regresa(Activity padre, Activity hija) {
		assertTrue(hija.isFinishing());
		shadowOf(padre).receiveResult(hija.getIntent(), shadowOf(hija).getResultCode(), shadowOf(hija).getResultIntent());
		idle();
	}

	/** Elige del menu de opciones de la actividad la opcion con ese titulo. */
	protected static void menu(Activity a, String titulo) {
		Menu m = new RoboMenu(a);
		a.onCreateOptionsMenu(m);
		for (int i = 0; i < m.size(); i++) {
			if (m.getItem(i).getTitle().toString().equals(titulo)) {
				a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, m.getItem(i));
				idle();
				return;
			}
		}
		fail("No hay opcion " + titulo);
	}

	protected static AlertDialog dialogo() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected static String mensaje() {
		return shadowOf(dialogo()).getMessage().toString();
	}

	protected static void escribe(String valor) {
		((EditText) shadowOf(dialogo()).getView()).setText(valor);
	}

	protected static void boton(int cual) {
		dialogo().getButton(cual).performClick();
		idle();
	}

	/** Espera a que el hilo de trabajo termine y muestre su dialogo en lugar del de progreso. */
	protected static AlertDialog esperaDialogo() throws InterruptedException {
		for (int i = 0; i < 1000; i++) {
			idle();
			AlertDialog d = dialogo();
			if (d != null && !(d instanceof ProgressDialog) && d.isShowing())
				return d;
			Thread.sleep(10);
		}
		throw new AssertionError("El hilo de trabajo no termino");
	}

	/** El texto de la vista id en cada renglon de la lista. */
	protected static List<String> columna(ListActivity a, int id) {
		ListView l = a.getListView();
		ListAdapter ad = l.getAdapter();
		List<String> textos = new ArrayList<String>();
		for (int i = 0; i < ad.getCount(); i++)
			textos.add(((TextView) ad.getView(i, null, l).findViewById(id)).getText().toString());
		return textos;
	}

	protected static void tocaRenglon(ListActivity a, int posicion) {
		ListView l = a.getListView();
		shadowOf(l).populateItems();
		View v = l.getChildAt(posicion - l.getFirstVisiblePosition());
		l.performItemClick(v, posicion, posicion);
		idle();
	}

	protected static File archivo(String nombre) {
		return new File(RuntimeEnvironment.getApplication().getFilesDir(), nombre);
	}

	/** El presupuesto XML de prueba, copiado a una carpeta de la aplicacion. */
	protected static File xmlDePrueba() throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "presupuesto_prueba.xml");
		try (InputStream in = Prueba.class.getResourceAsStream("/presupuesto_prueba.xml")) {
			Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		return f;
	}

	/** Toca Importar y entrega el archivo como si BuscaArchivo lo hubiera elegido. */
	protected void eligeArchivo(File f) {
		toca(principal, R.id.btnImportar);
		Intent pedido = shadowOf(principal).getNextStartedActivity();
		shadowOf(principal).receiveResult(pedido, Activity.RESULT_OK, new Intent().putExtra("archivoSeleccionado", f.getAbsolutePath()));
		idle();
	}

	/** Espera a que el hilo de la importacion termine con su aviso de exito. */
	protected static void esperaFinDeImportacion() throws InterruptedException {
		assertEquals("Proceso terminado con \u00e9xito", shadowOf(esperaDialogo()).getMessage().toString());
	}

	/** Importa el archivo y espera el aviso final. */
	protected void importa(File f) throws Exception {
		eligeArchivo(f);
		esperaFinDeImportacion();
	}

	/** La primera columna de la consulta sobre la base de la aplicacion. */
	protected static List<String> consulta(String base, String sql, String... args) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(archivo(base).getPath(), null, SQLiteDatabase.OPEN_READONLY);
		List<String> filas = new ArrayList<String>();
		try (Cursor c = db.rawQuery(sql, args)) {
			while (c.moveToNext())
				filas.add(c.getString(0));
		} finally {
			db.close();
		}
		return filas;
	}
}
