package com.telvoto.bd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.telvoto.puvisor.TelvotoVisorActivity;
import com.telvoto.utilerias.ElementoExpIns;
import com.telvoto.utilerias.ElementoPresupuesto;
import com.telvoto.utilerias.ElementoPresupuestoMarca;
import com.telvoto.utilerias.ElementoTotalXTipo;

import java.io.File;
import java.nio.file.Files;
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
		assertEquals(Arrays.asList("1.2", "1.1"), codigos(libre.getPresupuesto("")));
		assertEquals(Arrays.asList("PRE-TRAZO", "PRE-LIMP"), codigos(libre.getPresupuesto("1.1")));
		assertEquals(Arrays.asList("CIM-ZAP"), codigos(libre.getPresupuesto("1.2.1")));
	}

	@Test
	public void analisisCosteaLosPorcentajesConElTotalDeSuTipo() {
		Map<String, ElementoPresupuesto> analisis = new HashMap<String, ElementoPresupuesto>();
		for (ElementoPresupuesto e : libre.getAnalisis("CIM-ZAP"))
			analisis.put(e.getCodigo(), e);
		assertEquals(5, analisis.size());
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
		assertEquals(1.0, insumos.get("HER-MEN").getCosto(), 0);

		Map<Integer, Double> totales = new HashMap<Integer, Double>();
		for (ElementoTotalXTipo t : libre.calcExpInsTipo())
			totales.put(t.getTipoInt(), t.getTotal());
		assertEquals(5880.0, totales.get(1), 0);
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
		List<ElementoPresupuestoMarca> marcados = libre.getPresupMarca("1.2", "zapata", true);
		assertEquals(1, marcados.size());
		assertEquals("PRE-LIMP", marcados.get(0).getConcepto());
	}

	@Test
	public void unParametroFaltanteSeCreaVacioYLuegoSeActualiza() {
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
	}
}
