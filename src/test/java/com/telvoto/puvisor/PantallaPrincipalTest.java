/*
 * Covers the main screen: what the first start creates and lists, and importing XML and .db files
 * through the file browser. It also covers catalog search, the warnings shown when no base is
 * chosen, deleting a base, the About and Exit buttons, and the general and per-budget parameter
 * screens. Results are checked on the screen's lists, on its dialogs and in the stored database
 * files.
 */
package com.telvoto.puvisor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TableRow;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class PantallaPrincipalTest extends Prueba {

	@Test
	public void arranqueArmaLaConstrubaseLibreYListaLasBases() throws Exception {
		// An empty neo_obra.db is enough for the start to list it as a budget named obra, without
		// its prefix.
		assertTrue(archivo("neo_obra.db").createNewFile());
		abre();
		assertEquals(Arrays.asList("libre"), bases(R.id.rowBasesPropietarias));
		assertEquals(Arrays.asList("obra"), bases(R.id.rowSusPresupuestos));
		try (InputStream asset = principal.getAssets().open("clibre1.db")) {
			// The free base on disk is a byte copy of the clibre1.db asset.
			assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(archivo("construbase_libre.db").toPath()));
		}
		TableRow fila = principal.findViewById(R.id.rowBasesPropietarias);
		// The owned-base row shows an image button with a drawable set.
		assertNotNull(((ImageButton) ((android.view.ViewGroup) fila.getChildAt(0)).getChildAt(0)).getDrawable());
	}

	@Test
	public void importaElXmlElegidoEnBuscaArchivo() throws Exception {
		abre();
		File xml = xmlDePrueba();
		toca(principal, R.id.btnImportar);
		BuscaArchivo busca = siguiente(principal, BuscaArchivo.class);
		String ruta = "";
		// The browser is walked from the root one folder at a time: each longer prefix of the
		// path, such as "/a" and then "/a/b", must be listed and is tapped.
		for (String parte : xml.getAbsolutePath().substring(1).split("/")) {
			ruta += "/" + parte;
			ListView l = busca.getListView();
			int pos = ((ArrayAdapter<String>) l.getAdapter()).getPosition(ruta);
			// Position 0 never holds a path prefix, so pos > 0 also fails when the entry is
			// missing and getPosition returns -1.
			assertTrue(ruta, pos > 0);
			shadowOf(l).performItemClick(pos);
		}
		regresa(principal, busca);
		esperaFinDeImportacion();
		assertEquals(Arrays.asList("presupuesto_prueba"), bases(R.id.rowSusPresupuestos));
		String base = "neo_presupuesto_prueba.db";
		assertEquals(Arrays.asList("1", "1.1", "1.1.1", "1.2"), consulta(base, "SELECT PartidaWBS FROM Partidas ORDER BY 1"));
		// Quantities come back ordered by concept, so the repeated 80 belongs to two different
		// concepts.
		assertEquals(Arrays.asList("80", "40", "80"), consulta(base, "SELECT CantidadAuxiliar FROM Presupuesto ORDER BY Concepto"));
		assertEquals(Arrays.asList("2"), consulta(base, "SELECT EsPorcentaje FROM Catalogo WHERE Codigo = ?", "HER-03"));
		assertEquals(Arrays.asList("8"), consulta(base, "SELECT COUNT(*) FROM Matrices"));

		// Cut-off XML fails while the file is read, and XML with another root element is rejected
		// as not a budget; both reach the user with the getRutaPresupuesto prefix.
		assertTrue(errorAlImportar("roto.xml", "<presupuestoTelvoto version=\"2011\">")
				.startsWith("Error en getRutaPresupuesto: Error en GestionaXML.set_RutaArchivo: "));
		assertEquals("Error en getRutaPresupuesto: El documento no es un presupuesto de Telvoto P. U.",
				errorAlImportar("lista.xml", "<lista><item/></lista>"));
	}

	/** Importa un .xml con ese texto; el de progreso se cierra y el ultimo dialogo es "Error", cuyo mensaje devuelve. */
	private String errorAlImportar(String nombre, String contenido) throws Exception {
		File xml = new File(principal.getCacheDir(), nombre);
		Files.write(xml.toPath(), contenido.getBytes("UTF-8"));
		eligeArchivo(xml);
		AlertDialog error = esperaDialogo();
		assertEquals("Error", shadowOf(error).getTitle().toString());
		// No progress dialog may stay open behind the error.
		for (Dialog d : ShadowDialog.getShownDialogs())
			assertFalse(d instanceof ProgressDialog && d.isShowing());
		// Reset so that the next call sees only its own dialogs.
		ShadowDialog.reset();
		return shadowOf(error).getMessage().toString();
	}

	@Test
	public void importaUnaBaseYSoloSobreescribeTrasSi() throws Exception {
		abre();
		File db = new File(principal.getCacheDir(), "Obra.db");
		try (InputStream asset = principal.getAssets().open("clibre1.db")) {
			Files.copy(asset, db.toPath());
		}
		importa(db);
		byte[] original = Files.readAllBytes(db.toPath());
		// A .db import is a byte copy stored as neo_ plus the file name.
		assertArrayEquals(original, Files.readAllBytes(archivo("neo_Obra.db").toPath()));
		assertEquals(Arrays.asList("Obra"), bases(R.id.rowSusPresupuestos));

		// The stored copy is overwritten with one byte so that a later overwrite can be told apart
		// from a skipped one.
		Files.write(archivo("neo_Obra.db").toPath(), new byte[] {1});
		eligeArchivo(db);
		assertEquals("Este presupuesto ya existe en su dispositivo. \u00bfDesea sobreescribirlo?", mensaje());
		// No leaves the one-byte file in place; Yes below restores the imported bytes.
		boton(DialogInterface.BUTTON_NEGATIVE);
		assertArrayEquals(new byte[] {1}, Files.readAllBytes(archivo("neo_Obra.db").toPath()));
		eligeArchivo(db);
		boton(DialogInterface.BUTTON_POSITIVE);
		esperaFinDeImportacion();
		assertArrayEquals(original, Files.readAllBytes(archivo("neo_Obra.db").toPath()));
	}

	@Test
	public void buscaEnElCatalogoDeLaBaseElegida() {
		abre();
		eligeBase("libre");
		toca(principal, R.id.btnCatalogo);
		escribe("varilla");
		boton(DialogInterface.BUTTON_POSITIVE);
		ActivityCatalogo catalogo = siguiente(principal, ActivityCatalogo.class);
		assertEquals("Valor buscado: varilla", texto(catalogo, R.id.lblEncabezadoCat));
		assertEquals(Arrays.asList("VAR-38"), columna(catalogo, R.id.lblCodigoValor));
		assertEquals(Arrays.asList("$24.50"), columna(catalogo, R.id.lblCostoValor));
	}

	@Test
	public void sinBaseElegidaOTextoEnBlancoSoloAvisa() {
		abre();
		// Catalog, Delete and Presupuesto each only show a warning while no base is chosen.
		for (int id : new int[] {R.id.btnCatalogo, R.id.btnEliminar, R.id.btnPresupuesto}) {
			toca(principal, id);
			assertEquals("Seleccione un presupuesto", mensaje());
		}
		menu(principal, "Par\u00e1metros del presupuesto");
		assertEquals("Seleccione un presupuesto", mensaje());
		// Neither the buttons nor the menu started any activity.
		assertNull(shadowOf(principal).getNextStartedActivity());
		eligeBase("libre");
		toca(principal, R.id.btnCatalogo);
		// Blank search text starts nothing, even with a base chosen.
		escribe("   ");
		boton(DialogInterface.BUTTON_POSITIVE);
		assertNull(shadowOf(principal).getNextStartedActivity());
	}

	@Test
	public void eliminaLaBaseSoloTrasSi() throws Exception {
		abre();
		importa(xmlDePrueba());
		eligeBase("presupuesto_prueba");
		toca(principal, R.id.btnEliminar);
		assertEquals("\u00bfDesea eliminar la base de datos: presupuesto_prueba?", mensaje());
		boton(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(archivo("neo_presupuesto_prueba.db").exists());
		toca(principal, R.id.btnEliminar);
		boton(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Proceso terminado con \u00e9xito", mensaje());
		assertFalse(archivo("neo_presupuesto_prueba.db").exists());
		assertTrue(bases(R.id.rowSusPresupuestos).isEmpty());
		// Deleting the chosen base also resets the name label to its prompt.
		assertEquals("Seleccione el presupuesto que desea abrir", texto(principal, R.id.txtNombreBD));
	}

	@Test
	public void acercaDeSeCierraConSuBoton() {
		abre();
		toca(principal, R.id.btnAcercaDe);
		ActivityAcercaDe acerca = siguiente(principal, ActivityAcercaDe.class);
		toca(acerca, R.id.btnAcercaDeCerrar);
		assertTrue(acerca.isFinishing());
	}

	@Test
	public void salirTerminaLaActividad() {
		abre();
		toca(principal, R.id.btnSalir);
		assertTrue(principal.isFinishing());
	}

	@Test
	public void parametrosGeneralesSeGuardanYSeVuelvenAMostrar() {
		abre();
		menu(principal, "Par\u00e1metros generales");
		ActivityOpciones opciones = siguiente(principal, ActivityOpciones.class);
		CheckBox extendida = opciones.findViewById(R.id.chkMuestraPtoExtendido);
		assertFalse(extendida.isChecked());
		assertEquals("", texto(opciones, R.id.txtOpUsuario));
		extendida.setChecked(true);
		((EditText) opciones.findViewById(R.id.txtOpUsuario)).setText("obra1");
		((EditText) opciones.findViewById(R.id.txtOpContrasenia)).setText("clave");
		// Saving closes the screen; reopening it reads the stored values back.
		toca(opciones, R.id.btnGuardaParametros);
		assertTrue(opciones.isFinishing());
		menu(principal, "Par\u00e1metros generales");
		opciones = siguiente(principal, ActivityOpciones.class);
		assertTrue(((CheckBox) opciones.findViewById(R.id.chkMuestraPtoExtendido)).isChecked());
		assertEquals("obra1", texto(opciones, R.id.txtOpUsuario));
		assertEquals("clave", texto(opciones, R.id.txtOpContrasenia));
		// The checkbox is stored as "1" in the general parameters base.
		assertEquals(Arrays.asList("1"), consulta("parametrosvisor.db", "SELECT Valor FROM Parametros WHERE Parametro = ?", "VistaPresupuestoExtendido"));
	}

	@Test
	public void parametrosDelPresupuestoSeGuardanEnLaBase() {
		ActivityOpcionesPresup opciones = abreParametrosDeLibre();
		assertEquals("", texto(opciones, R.id.txtOpPresupDividir));
		guarda(opciones, "1000", "m2");
		assertTrue(opciones.isFinishing());
		opciones = abreParametrosDeLibre();
		assertEquals("1000", texto(opciones, R.id.txtOpPresupDividir));
		assertEquals("m2", texto(opciones, R.id.txtOpPresupUnidad));
	}

	@Test
	public void parametrosDelPresupuestoCorrigenCeroYBlancoYRechazanTexto() {
		ActivityOpcionesPresup opciones = abreParametrosDeLibre();
		guarda(opciones, "abc", "m2");
		assertEquals("Dividir entre acepta solo valores num\u00e9ricos", mensaje());
		// Non-numeric text keeps the screen open.
		assertFalse(opciones.isFinishing());
		guarda(opciones, "0", "  ");
		// Zero and a blank unit are accepted but stored as 1 and Unidad, and the screen closes.
		assertTrue(opciones.isFinishing());
		assertEquals(Arrays.asList("1"), consulta("construbase_libre.db", "SELECT Valor FROM Parametros WHERE Parametro = ?", "dividirEntre"));
		assertEquals(Arrays.asList("Unidad"), consulta("construbase_libre.db", "SELECT Valor FROM Parametros WHERE Parametro = ?", "unidad"));
	}

	private ActivityOpcionesPresup abreParametrosDeLibre() {
		// Only the first call in a test opens the app and chooses libre; a second call reuses
		// principal, so it reopens the screen on the same base.
		if (principal == null) {
			abre();
			eligeBase("libre");
		}
		menu(principal, "Par\u00e1metros del presupuesto");
		return siguiente(principal, ActivityOpcionesPresup.class);
	}

	private static void guarda(ActivityOpcionesPresup opciones, String dividir, String unidad) {
		((EditText) opciones.findViewById(R.id.txtOpPresupDividir)).setText(dividir);
		((EditText) opciones.findViewById(R.id.txtOpPresupUnidad)).setText(unidad);
		toca(opciones, R.id.btnGuardaParametrosPresup);
	}
}
