/*
 * Calls PresupuestoBD directly on the free Construbase file that the activity setup leaves in
 * place, opening it before each test and closing it afterwards if still open. The tests cover WBS
 * children, the filtered and marked rows for the explosion, analysis costs, input totals by type,
 * parameters and the copy to external storage. Some tests write partidas, concepts, marks or
 * parameters, so every expected number assumes the base as it is right after setup.
 */
package com.telvoto.bd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.telvoto.puvisor.TelvotoVisorActivity;
import com.telvoto.utilerias.ElementoExpIns;
import com.telvoto.utilerias.ElementoPartida;
import com.telvoto.utilerias.ElementoPresupuesto;
import com.telvoto.utilerias.ElementoPresupuestoMarca;
import com.telvoto.utilerias.ElementoTotalXTipo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Las reglas de PresupuestoBD sobre la Construbase libre que arma el primer arranque. */
@RunWith(RobolectricTestRunner.class)
public class PresupuestoBDTest {
	private TelvotoVisorActivity app;
	private PresupuestoBD libre;

	@Before
	public void abreLibre() throws Exception {
		app = Robolectric.buildActivity(TelvotoVisorActivity.class).setup().get();
		libre = new PresupuestoBD(app, "libre", true);
		libre.open();
	}

	@After
	public void cierra() {
		if (libre.baseAbierta())
			libre.close();
	}

	/**
	 * Partidas are identified by their WBS and concepts by their code, so one list can hold both
	 * kinds in the order returned.
	 */
	private static List<String> codigos(List<ElementoPresupuesto> l) {
		List<String> c = new ArrayList<String>();
		for (ElementoPresupuesto e : l)
			c.add(e.getEsPartida() ? e.getPartidaWBS() : e.getCodigo());
		return c;
	}

	@Test
	public void cadaNivelListaSusPartidasHijasYSusConceptos() {
		assertEquals(2, libre.nivelWBS("1.2.1"));
		assertEquals(0, libre.nivelWBS(""));
		assertEquals(Arrays.asList("1"), codigos(libre.getPresupuesto("")));
		// Child partidas come back in descending WBS order ("1.2" before "1.1"), and concepts
		// likewise by code, PRE-TRAZO before PRE-LIMP.
		assertEquals(Arrays.asList("1.2", "1.1"), codigos(libre.getPresupuesto("1")));
		assertEquals(Arrays.asList("PRE-TRAZO", "PRE-LIMP"), codigos(libre.getPresupuesto("1.1")));
		assertEquals(Arrays.asList("CIM-ZAP"), codigos(libre.getPresupuesto("1.2.1")));
	}

	@Test
	public void unaPartidaNoTomaLoDeOtraCuyoWbsEmpiezaIgual() throws Exception {
		Map<String, ElementoPartida> partidas = new HashMap<String, ElementoPartida>();
		// Each parent is the WBS up to its last dot: "1.11.1" gets "1.11", while "2" has no dot,
		// lastIndexOf gives -1, Math.max turns it into 0 and the parent is the root "".
		for (String wbs : new String[] {"2", "2.1", "1.11", "1.11.1"})
			partidas.put(wbs, new ElementoPartida(wbs.substring(0, Math.max(0, wbs.lastIndexOf('.'))), "P" + wbs, wbs, "", 1));
		libre.InsertaPartidas(partidas);
		Map<String, ElementoPresupuesto> conceptos = new HashMap<String, ElementoPresupuesto>();
		// PRE-LIMP is placed a second time under "1.11", whose WBS starts with "1.1", so the
		// checks below can show it stays out of "1.1".
		conceptos.put("1", new ElementoPresupuesto("1.11", "P1.11", "PRE-LIMP", 1, 10, 10, 9.27, '*'));
		libre.insertaPresupuesto(conceptos);

		assertEquals(Arrays.asList("2", "1"), codigos(libre.getPresupuesto("")));
		assertEquals(Arrays.asList("1.11", "1.2", "1.1"), codigos(libre.getPresupuesto("1")));
		assertEquals(Arrays.asList("PRE-TRAZO", "PRE-LIMP"), codigos(libre.getPresupuesto("1.1")));
		// Only the two original rows of "1.1"; a plain prefix match on the WBS would have added
		// the "1.11" row as a third.
		assertEquals(2, libre.getPresupMarca("1.1", "", false).size());
		assertEquals(5, libre.getPresupMarca("", "", false).size());
		assertEquals(3, libre.getPresupMarca("", "mano", false).size());
		libre.ActualizaMarcaPartida("1.1", true);
		// Marking "1.1" selects just its two rows and leaves the "1.11" copy of PRE-LIMP unmarked.
		assertEquals(2, libre.getPresupMarca("", "", true).size());
	}

	@Test
	public void analisisCosteaLosPorcentajesConElTotalDeSuTipo() {
		Map<String, ElementoPresupuesto> analisis = new HashMap<String, ElementoPresupuesto>();
		for (ElementoPresupuesto e : libre.getAnalisis("CIM-ZAP"))
			analisis.put(e.getCodigo(), e);
		assertEquals(5, analisis.size());
		// HER-MEN is a percentage input: its cost is the total of its type in this analysis, 880,
		// and its amount 26.4 is 3% of that.
		assertEquals(880.0, analisis.get("HER-MEN").getCosto(), 0);
		assertEquals(26.4, analisis.get("HER-MEN").getImporte(), 1e-9);
		assertEquals(1727.25, analisis.get("BAS-CONC").getImporte(), 1e-9);
		assertTrue(analisis.get("BAS-CONC").getTieneAnalisis());
		assertFalse(analisis.get("VAR-38").getTieneAnalisis());
	}

	@Test
	public void explosionSumaCadaInsumoDeTodosLosConceptosYTotalizaPorTipo() {
		libre.ActualizaMarcaPartida("1", true);
		Map<String, ElementoExpIns> insumos = new HashMap<String, ElementoExpIns>();
		for (ElementoExpIns e : libre.calcExpIns(0))
			insumos.put(e.getCodigo(), e);
		assertEquals(6, insumos.size());
		assertEquals(11.4, insumos.get("MO-PEON").getCant(), 1e-9);
		assertEquals(5130.0, insumos.get("MO-PEON").getTotal(), 0);
		assertEquals(7.92, insumos.get("HER-MEN").getCant(), 1e-9);
		// Percentage inputs come out with cost 1.0 and their money amount as the quantity, so
		// HER-MEN totals 7.92.
		assertEquals(1.0, insumos.get("HER-MEN").getCosto(), 0);

		Map<Integer, Double> totales = new HashMap<Integer, Double>();
		for (ElementoTotalXTipo t : libre.calcExpInsTipo())
			totales.put(t.getTipoInt(), t.getTotal());
		assertEquals(5880.0, totales.get(1), 0);
		// Labor is the two inputs of type 2: 5130.0 for MO-PEON plus 6600.0 for the other one
		// makes 11730.0.
		assertEquals(11730.0, totales.get(2), 0);
		assertEquals(1147.92, totales.get(3), 1e-9);
		assertEquals(10363.5, totales.get(4), 0);
		assertEquals(6, libre.getListaTotal().size());
		assertEquals(2, libre.calcExpIns(2).size());
	}

	@Test
	public void presupMarcaFiltraPorPartidaBusquedaYSeleccion() throws Exception {
		assertEquals(4, libre.getPresupMarca("1", "", false).size());
		List<ElementoPresupuestoMarca> busqueda = libre.getPresupMarca("1", "mano", false);
		assertEquals(Arrays.asList("CIM-EXC", "PRE-LIMP"), Arrays.asList(busqueda.get(1).getConcepto(), busqueda.get(0).getConcepto()));
		assertEquals("PRESUPUESTO LIBRE", busqueda.get(1).getPadre());
		libre.ActualizaSeleccPresupuesto(busqueda.get(0).getIdPresupuesto(), true);
		// With marked-only set, the partida and text filters no longer narrow the result: PRE-LIMP
		// sits under "1.1" and does not need to match "zapata", yet it is the one row returned.
		List<ElementoPresupuestoMarca> marcados = libre.getPresupMarca("1.2", "zapata", true);
		assertEquals(1, marcados.size());
		assertEquals("PRE-LIMP", marcados.get(0).getConcepto());
	}

	@Test
	public void unParametroFaltanteSeCreaVacioYLuegoSeActualiza() {
		// The first update on a parameter the base lacks only creates it with an empty value; the
		// second update stores "m2".
		libre.actualizaParametro("unidad", "m2");
		assertEquals("", libre.getParametro("unidad"));
		libre.actualizaParametro("unidad", "m2");
		assertEquals("m2", libre.getParametro("unidad"));
	}

	@Test
	public void copiaLaBaseAlAlmacenamientoExterno() throws Exception {
		libre.close();
		libre.CopiaBDaSD();
		assertArrayEquals(Files.readAllBytes(new File(app.getFilesDir(), "construbase_libre.db").toPath()),
				Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "construbase_libre.db").toPath()));

		// Con el almacenamiento lleno la copia termina con el error y no se queda reintentando.
		Files.write(new File(app.getFilesDir(), "neo_chica.db").toPath(), new byte[] {1});
		// Writes to /dev/full fail with no space left, so the copy target behaves like a full
		// card.
		Files.createSymbolicLink(new File(Environment.getExternalStorageDirectory(), "neo_chica.db").toPath(), Paths.get("/dev/full"));
		final Exception[] error = new Exception[1];
		// The copy runs on its own daemon thread so that a copy which keeps retrying cannot hang
		// the test run; join waits at most ten seconds.
		Thread copia = new Thread() {
			public void run() {
				try {
					new PresupuestoBD(app, "chica", false).CopiaBDaSD();
				} catch (Exception e) {
					error[0] = e;
				}
			}
		};
		copia.setDaemon(true);
		copia.start();
		copia.join(10000);
		assertFalse(copia.isAlive());
		assertTrue(error[0] instanceof IOException);
	}
}
