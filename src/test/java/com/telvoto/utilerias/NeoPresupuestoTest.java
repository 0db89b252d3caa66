/*
 * Loads budget XML through neoPresupuesto and checks the partidas tree keyed by WBS, the concepts,
 * insumos and matrices, navigation by WBS level and by analysis, and the rejection of non-budget
 * documents. Each test builds a fresh reader with lee. The synthetic cases write their XML into
 * the per-test temporary folder.
 */
package com.telvoto.utilerias;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** neoPresupuesto sobre el presupuesto XML de prueba. */
public class NeoPresupuestoTest {
	@Rule
	public TemporaryFolder carpeta = new TemporaryFolder();

	/**
	 * Parsing happens inside setRutaPresupuesto, so a bad file fails here rather than at a later
	 * getter.
	 */
	private static neoPresupuesto lee(String ruta) throws Exception {
		neoPresupuesto p = new neoPresupuesto(null, new datosSistema());
		p.setRutaPresupuesto(ruta);
		return p;
	}

	private static neoPresupuesto dePrueba() throws Exception {
		return lee(new File(NeoPresupuestoTest.class.getResource("/presupuesto_prueba.xml").toURI()).getPath());
	}

	@Test
	public void leePartidasConceptosInsumosYMatrices() throws Exception {
		neoPresupuesto p = dePrueba();
		assertEquals(4, p.getPartidas().size());
		assertEquals("MUROS", p.getElementoPartida("1.1.1").getmPartida());
		assertEquals(10338.0, p.getElementoPartida("1.1.1").getmCosto(), 0);
		// A partida's parent is its WBS without the last segment: 1.1.1 belongs to 1.1, and 1.2
		// belongs to 1.
		assertEquals("1.1", p.getElementoPartida("1.1.1").getmPadreWBS());
		assertEquals("1", p.getElementoPartida("1.2").getmPadreWBS());
		// The presupuesto map is keyed by its own string, here 1. That entry, MURO-01, carries the
		// same 10338 as partida 1.1.1.
		ElementoPresupuesto muro = p.getPresupuesto().get("1");
		assertEquals("MURO-01", muro.getCodigo());
		assertEquals(10338.0, muro.getImporte(), 1e-9);
		assertEquals(9, p.getInsumos().size());
		assertEquals(2, p.getInsumos().get("HER-03").getmEsPorcentaje());
		assertEquals(4, p.getInsumos().get("MOR-01").getmTipo());
		ArrayList<ElementoMatriz> matrices = p.getMatrices();
		assertEquals(8, matrices.size());
		assertEquals("MURO-01/TAB-01/55.0/*", matrices.get(0).getmCodigoM() + "/" + matrices.get(0).getmCodigoI()
				+ "/" + matrices.get(0).getmCantidad() + "/" + matrices.get(0).getmDividir());
	}

	@Test
	public void recorreElPresupuestoYSusAnalisisEnMemoria() throws Exception {
		neoPresupuesto p = dePrueba();
		List<String> raiz = new ArrayList<String>();
		// An empty WBS asks for the top level, which holds only partida 1.
		for (ElementoPresupuesto e : p.damePresupuesto(""))
			raiz.add(e.getPartidaWBS() + " " + e.getEsPartida());
		Collections.sort(raiz);
		assertEquals(Arrays.asList("1 true"), raiz);
		assertEquals(Arrays.asList("1.1", "1.2"), partidas(p, "1"));
		List<ElementoPresupuesto> albanileria = p.damePresupuesto("1.1");
		// Level 1.1 mixes one sub-partida with one concept; only the concept's fields are checked.
		assertEquals(2, albanileria.size());
		for (ElementoPresupuesto e : albanileria) {
			if (!e.getEsPartida()) {
				assertEquals("APL-01", e.getCodigo());
				assertEquals("Aplanado de mortero en muros", e.getDescripcion());
				assertEquals(7040.0, e.getImporte(), 1e-9);
			}
		}
		List<String> analisis = new ArrayList<String>();
		for (ElementoPresupuesto e : p.dameAnalisis("MURO-01"))
			analisis.add(e.getCodigo() + "=" + e.getImporte());
		// These are the insumos of MURO-01's analysis with their importes, in exactly this order.
		// HER-03 comes out at 0.0.
		assertEquals(Arrays.asList("TAB-01=137.5", "MOR-01=54.0", "MO-ALB=65.0", "HER-03=0.0"), analisis);
		assertFalse(p.dameAnalisis("MURO-01").get(1).getTieneAnalisis());
		// An insumo with no matrix rows of its own has an empty analysis, and its entry in a
		// parent's analysis reports none.
		assertTrue(p.dameAnalisis("TAB-01").isEmpty());
	}

	/**
	 * Returns the children's WBS sorted, so the tests do not depend on the order damePresupuesto
	 * returns.
	 */
	private static List<String> partidas(neoPresupuesto p, String wbs) throws Exception {
		List<String> l = new ArrayList<String>();
		for (ElementoPresupuesto e : p.damePresupuesto(wbs))
			l.add(e.getPartidaWBS());
		Collections.sort(l);
		return l;
	}

	@Test
	public void lasHijasSonLasQueSiguenAlWbsConUnPunto() throws Exception {
		String xml = "<presupuestoTelvoto version=\"2011\"><presupuesto/><partidas>";
		for (String wbs : new String[] {"1", "1.1", "1.1.1", "1.1.1.1", "10", "10.10", "10.10.10"})
			xml += "<partida partidaWBS=\"" + wbs + "\" partida=\"P" + wbs + "\" descripcionPartida=\"\" costo=\"1\"/>";
		File f = carpeta.newFile();
		Files.write(f.toPath(), (xml + "</partidas></presupuestoTelvoto>").getBytes("UTF-8"));
		neoPresupuesto p = lee(f.getPath());
		// Children are WBS codes exactly one segment deeper. 10 is not a child of 1 despite the
		// shared prefix, 1.1.1 is skipped under 1, and 10.10.10 has none.
		assertEquals(Arrays.asList("1", "10"), partidas(p, ""));
		assertEquals(Arrays.asList("1.1"), partidas(p, "1"));
		assertEquals(Arrays.asList("1.1.1.1"), partidas(p, "1.1.1"));
		assertTrue(partidas(p, "10.10.10").isEmpty());
	}

	@Test
	public void rechazaUnXmlQueNoEsPresupuesto() throws Exception {
		// There are three documents to refuse: another root with content, an empty other root, and
		// the right root with an empty version.
		for (String texto : new String[] {"<lista tipo=\"compras\"><elemento/></lista>", "<lista/>",
				"<presupuestoTelvoto version=\"\"/>"}) {
			File otro = carpeta.newFile();
			Files.write(otro.toPath(), texto.getBytes("UTF-8"));
			try {
				lee(otro.getPath());
				fail("Se acepto " + texto);
			} catch (Exception e) {
				assertEquals("Error en getRutaPresupuesto: El documento no es un presupuesto de Telvoto P. U.", e.getMessage());
			}
		}
	}
}
