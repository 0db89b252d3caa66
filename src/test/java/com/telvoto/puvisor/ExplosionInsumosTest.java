/*
 * Exercises the input explosion screen of the free Construbase, reached through the Presupuesto
 * button. The tests cover choosing a partida, marking rows, editing quantity and factor, the menu
 * actions, the totals by type and the inputs of one type, and the CSV sent by e-mail. Marks and
 * edits are checked in the Presupuesto table of construbase_libre.db, and money columns against
 * figures of the CIMENTACION partida, whose concepts are CIM-EXC and CIM-ZAP.
 */
package com.telvoto.puvisor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

public class ExplosionInsumosTest extends Prueba {
	private static final String LIBRE = "construbase_libre.db";
	private ActivityExpIns explosion;

	/** Abre la explosion de insumos de la Construbase libre desde el boton Presupuesto. */
	private ActivityExpIns abreExplosion() {
		abre();
		eligeBase("libre");
		toca(principal, R.id.btnPresupuesto);
		explosion = siguiente(principal, ActivityExpIns.class);
		return explosion;
	}

	/**
	 * Position 2 of the partida spinner is CIMENTACION, which every test here uses.
	 */
	private void eligePartida(int posicion) {
		((Spinner) explosion.findViewById(R.id.spinnerPartidasMarca)).setSelection(posicion);
		// Lets the list refresh queued by the selection run before any rows are read.
		idle();
	}

	private static List<String> seleccion() {
		return consulta(LIBRE, "SELECT Concepto FROM Presupuesto WHERE Seleccion = 1 ORDER BY Concepto");
	}

	/** Marca la partida CIMENTACION y abre los totales por tipo con Calcular. */
	private ActivityTotalXTipo calculaCimentacion() {
		abreExplosion();
		eligePartida(2);
		menu(explosion, "Marcar partida");
		toca(explosion, R.id.btnCalcular);
		return siguiente(explosion, ActivityTotalXTipo.class);
	}

	@Test
	public void marcaRenglonesDeLaPartidaYCalculaSusInsumosPorTipo() {
		abreExplosion();
		assertEquals(Arrays.asList("PRE-LIMP", "PRE-TRAZO", "CIM-EXC", "CIM-ZAP"), columna(explosion, R.id.txtConceptoMarca));
		eligePartida(2);
		assertEquals(Arrays.asList("CIM-EXC", "CIM-ZAP"), columna(explosion, R.id.txtConceptoMarca));
		tocaRenglon(explosion, 0);
		tocaRenglon(explosion, 1);
		assertEquals(Arrays.asList("CIM-EXC", "CIM-ZAP"), seleccion());

		toca(explosion, R.id.btnCalcular);
		ActivityTotalXTipo totales = siguiente(explosion, ActivityTotalXTipo.class);
		// Labor here is 9 days of MO-PEON at 450 (4050) plus 4.8 of MO-CUAD at 1100 (5280), 9330
		// in all.
		assertEquals(new HashSet<String>(Arrays.asList("1 MATERIALES=$5,880.00", "2 MANO DE OBRA=$9,330.00",
				"3 EQUIPO Y HERRAMIENTA=$1,140.72", "4 BASICOS=$10,363.50")), totalesPorTipo(totales));

		// Type rows are compared as a set, so the labor row is found by its label rather than by
		// its position.
		int manoDeObra = columna(totales, R.id.txtTipo).indexOf("2 MANO DE OBRA");
		tocaRenglon(totales, manoDeObra);
		ActivityExpInsResultado insumos = siguiente(totales, ActivityExpInsResultado.class);
		assertEquals(Arrays.asList("MO-CUAD", "MO-PEON"), columna(insumos, R.id.txtConceptoMarca));
		assertEquals(Arrays.asList("$1,100.00", "$450.00"), columna(insumos, R.id.txtCostoMarca));
		assertEquals(Arrays.asList("$5,280.00", "$4,050.00"), columna(insumos, R.id.txtTotal));
	}

	/**
	 * Pairs each type label with the amount on the same row, so rows can be compared without
	 * fixing their order.
	 */
	private static HashSet<String> totalesPorTipo(ActivityTotalXTipo totales) {
		HashSet<String> filas = new HashSet<String>();
		List<String> tipos = columna(totales, R.id.txtTipo);
		List<String> importes = columna(totales, R.id.txtTotalXTipo);
		for (int i = 0; i < tipos.size(); i++)
			filas.add(tipos.get(i) + "=" + importes.get(i));
		return filas;
	}

	@Test
	public void editaCantidadYFactorRechazaTextoYReestablece() {
		abreExplosion();
		eligePartida(2);
		((RadioButton) explosion.findViewById(R.id.rbMarcaEditar)).setChecked(true);
		// In edit mode a tap opens the editor and selects nothing.
		tocaRenglon(explosion, 0);
		assertTrue(seleccion().isEmpty());
		ActivityExpInsEdit editor = siguiente(explosion, ActivityExpInsEdit.class);
		// The editor starts with the concept's quantity, 18 for CIM-EXC.
		assertEquals("18.0", texto(editor, R.id.txtCantidadEditExpins));
		EditText cantidad = editor.findViewById(R.id.txtCantidadEditExpins);
		EditText factor = editor.findViewById(R.id.txtFactorEditExpIns);
		// Each field is checked separately: a bad quantity is reported first, and once the
		// quantity is valid a bad factor gets its own message.
		cantidad.setText("x");
		toca(editor, R.id.btnGuardarCantExpIns);
		assertEquals("Cantidad debe ser un valor num\u00e9rico", mensaje());
		cantidad.setText("20");
		factor.setText("y");
		toca(editor, R.id.btnGuardarCantExpIns);
		assertEquals("Factor debe ser un valor num\u00e9rico", mensaje());
		factor.setText("1.5");
		toca(editor, R.id.btnGuardarCantExpIns);
		regresa(explosion, editor);
		// The list shows the edited quantity 20, not 20 × 1.5, while the base keeps the quantity
		// and the factor apart.
		assertEquals(Arrays.asList("20.0", "6.0"), columna(explosion, R.id.txtCantidadMarca));
		assertEquals(Arrays.asList("20.0|1.5"), consulta(LIBRE, "SELECT CantidadAuxiliar || '|' || Factor FROM Presupuesto WHERE Concepto = ?", "CIM-EXC"));

		menu(explosion, "Reestablecer");
		boton(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("18"), consulta(LIBRE, "SELECT CantidadAuxiliar FROM Presupuesto WHERE Concepto = ?", "CIM-EXC"));
	}

	@Test
	public void menuMarcaMuestraSeleccionAplicaFactorBuscaYDesmarca() {
		abreExplosion();
		eligePartida(2);
		menu(explosion, "Marcar partida");
		assertEquals(Arrays.asList("CIM-EXC", "CIM-ZAP"), seleccion());
		menu(explosion, "Ver selecci\u00f3n");
		assertEquals(Arrays.asList("CIM-EXC", "CIM-ZAP"), columna(explosion, R.id.txtConceptoMarca));

		menu(explosion, "Aplica factor a selecci\u00f3n");
		escribe("abc");
		boton(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Capture un valor num\u00e9rico", mensaje());
		menu(explosion, "Aplica factor a selecci\u00f3n");
		escribe("1.5");
		boton(DialogInterface.BUTTON_POSITIVE);
		// Ordered by concept the rows are CIM-EXC, CIM-ZAP, PRE-LIMP, PRE-TRAZO, so only the two
		// marked rows take 1.5.
		assertEquals(Arrays.asList("1.5", "1.5", "1", "1"), consulta(LIBRE, "SELECT Factor FROM Presupuesto ORDER BY Concepto"));

		menu(explosion, "Buscar en partida");
		escribe("zapata");
		boton(DialogInterface.BUTTON_POSITIVE);
		// The search runs inside the chosen partida, so only CIM-ZAP matches "zapata".
		assertEquals(Arrays.asList("CIM-ZAP"), columna(explosion, R.id.txtConceptoMarca));
		menu(explosion, "Desmarcar partida");
		assertTrue(seleccion().isEmpty());
	}

	@Test
	public void enviaLaExplosionPorCorreoConElCsvAdjunto() throws Exception {
		ActivityTotalXTipo totales = calculaCimentacion();
		menu(totales, "Enviar por correo electr\u00f3nico");
		// Item 0 is the full export with type totals, costs and every input.
		shadowOf(dialogo()).clickOnItem(0);
		idle();
		Intent selector = shadowOf(totales).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
		Intent envio = selector.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, envio.getAction());
		File csv = new File(Environment.getExternalStorageDirectory(), "exp_ins.csv");
		assertEquals(Uri.fromFile(csv), envio.getParcelableExtra(Intent.EXTRA_STREAM));
		List<String> lineas = Files.readAllLines(csv.toPath());
		assertTrue(lineas.contains("\"2 MANO DE OBRA\",9330.0"));
		assertTrue(lineas.contains("CODIGO,DESCRIPCION,UNIDAD,CANTIDAD,COSTO,TOTAL"));
		// 9.0 is CIM-EXC's 18 × 0.5 days of MO-PEON, and 9.0 × 450.0 = 4050.0.
		assertTrue(lineas.contains("\"MO-PEON\",\"Peon\",\"JOR\",9.0,450.0,4050.0"));
		// Four type rows, one blank line, the header and six input rows.
		assertEquals(4 + 1 + 1 + 6, lineas.size());
	}

	@Test
	public void lasOpcionesDeEnvioDejanSoloMaterialesYQuitanCostos() throws Exception {
		ActivityTotalXTipo totales = calculaCimentacion();
		File csv = new File(Environment.getExternalStorageDirectory(), "exp_ins.csv");
		// Quotes inside a field are doubled, as CSV requires.
		String varilla = "\"VAR-38\",\"Varilla corrugada de 3/8\"\" fy=4200\",\"KG\",240.0";
		menu(totales, "Enviar por correo electr\u00f3nico");
		shadowOf(dialogo()).clickOnItem(1);
		idle();
		// Item 1 keeps materials only: one type row and VAR-38, 240.0 kg at 24.5 = 5880.0.
		assertEquals(Arrays.asList("\"1 MATERIALES\",5880.0", "", "CODIGO,DESCRIPCION,UNIDAD,CANTIDAD,COSTO,TOTAL",
				varilla + ",24.5,5880.0"), Files.readAllLines(csv.toPath()));
		menu(totales, "Enviar por correo electr\u00f3nico");
		shadowOf(dialogo()).clickOnItem(2);
		idle();
		// Item 2 drops the type totals and the cost and total columns.
		assertEquals(Arrays.asList("", "CODIGO,DESCRIPCION,UNIDAD,CANTIDAD", varilla), Files.readAllLines(csv.toPath()));
	}
}
