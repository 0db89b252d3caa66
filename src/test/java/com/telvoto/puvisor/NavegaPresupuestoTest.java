/*
 * Walks the budget screens of the free Construbase from the root partida down to the analysis of a
 * concept, and back through the path bar. It also checks the extended view, whose total is divided
 * by a unit, and that an unreadable imported .db shows empty lists in both views. Each new level
 * is started from principal, so every step returns to it before the next screen is taken.
 */
package com.telvoto.puvisor;

import static org.junit.Assert.assertEquals;

import android.app.ListActivity;
import android.view.ViewGroup;
import android.widget.TableRow;

import com.telvoto.bd.ParametrosVisorPU;
import com.telvoto.bd.PresupuestoBD;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class NavegaPresupuestoTest extends Prueba {

	@Test
	public void recorrePartidasConceptosYAnalisisYRegresaPorLaRuta() {
		abre();
		tocaBase("libre");
		ActivityPresupuesto raiz = siguiente(principal, ActivityPresupuesto.class);
		assertEquals(Arrays.asList("PRESUPUESTO LIBRE"), columna(raiz, R.id.lblCodigoValor));
		// The root total 29,465.40 is CIMENTACION 26,993.40 plus PRELIMINARES 2,472.00.
		assertEquals("Total $29,465.40", texto(raiz, R.id.textototalpresupuesto));

		tocaRenglon(raiz, 0);
		regresa(principal, raiz);
		ActivityPresupuesto obra = siguiente(principal, ActivityPresupuesto.class);
		assertEquals(Arrays.asList("CIMENTACION", "PRELIMINARES"), columna(obra, R.id.lblCodigoValor));
		assertEquals(Arrays.asList("$26,993.40", "$2,472.00"), columna(obra, R.id.lblImporteValor));
		assertEquals("Total $29,465.40", texto(obra, R.id.textototalpresupuesto));

		tocaRenglon(obra, 0);
		regresa(principal, obra);
		ActivityPresupuesto cimentacion = siguiente(principal, ActivityPresupuesto.class);
		// Child partidas come before the concepts of the same level.
		assertEquals(Arrays.asList("ZAPATAS", "CIM-EXC"), columna(cimentacion, R.id.lblCodigoValor));
		assertEquals("Total $26,993.40", texto(cimentacion, R.id.textototalpresupuesto));

		tocaRenglon(cimentacion, 1);
		regresa(principal, cimentacion);
		ActivityPresupuesto analisis = siguiente(principal, ActivityPresupuesto.class);
		assertEquals(Arrays.asList("MO-PEON", "HER-MEN"), columna(analisis, R.id.lblCodigoValor));
		assertEquals(Arrays.asList("$225.00", "$6.75"), columna(analisis, R.id.lblImporteValor));
		// 225.00 for MO-PEON plus 6.75 for HER-MEN, which is 3% of it, gives 231.75.
		assertEquals("Total $231.75", texto(analisis, R.id.textototalpresupuesto));

		TableRow ruta = analisis.findViewById(R.id.trnivelpresup);
		// Four path entries, one per screen opened; the second entry leads back to the children of
		// partida 1.
		assertEquals(4, ruta.getChildCount());
		((ViewGroup) ruta.getChildAt(1)).getChildAt(0).performClick();
		regresa(principal, analisis);
		obra = siguiente(principal, ActivityPresupuesto.class);
		assertEquals(Arrays.asList("CIMENTACION", "PRELIMINARES"), columna(obra, R.id.lblCodigoValor));
	}

	@Test
	public void vistaExtendidaYTotalDivididoEntreLaUnidad() throws Exception {
		abre();
		ParametrosVisorPU parametros = new ParametrosVisorPU(principal);
		parametros.open();
		parametros.actualizaParametro("VistaPresupuestoExtendido", "1");
		parametros.close();
		PresupuestoBD libre = new PresupuestoBD(principal, "libre", true);
		libre.open();
		// An update on a missing parameter only creates it empty (see PresupuestoBDTest), so both
		// parameters are read first and the updates that follow store 1000 and m2.
		libre.getParametro("dividirEntre");
		libre.getParametro("unidad");
		libre.actualizaParametro("dividirEntre", "1000");
		libre.actualizaParametro("unidad", "m2");
		libre.close();

		tocaBase("libre");
		ActivityPresupuestoH raiz = siguiente(principal, ActivityPresupuestoH.class);
		assertEquals(Arrays.asList("PRESUPUESTO LIBRE"), columna(raiz, R.id.lblCodigoValorH));
		// 29,465.40 / 1000 = 29.4654, shown rounded to 29.47 per m2.
		assertEquals("Total $29,465.40          $29.47 X m2", texto(raiz, R.id.txtTotalPresupuestoH));

		toca(principal, R.id.btnCatalogo);
		escribe("cemento");
		boton(android.content.DialogInterface.BUTTON_POSITIVE);
		ActivityCatalogoH catalogo = siguiente(principal, ActivityCatalogoH.class);
		assertEquals(Arrays.asList("CEM-01"), columna(catalogo, R.id.lblCodigoValorH));
	}

	/** Una base .db importada que no se puede leer abre su presupuesto y su catalogo vacios, en ambas vistas. */
	@Test
	public void unaBaseIlegibleSeMuestraVacia() throws Exception {
		abre();
		File db = new File(principal.getCacheDir(), "rota.db");
		Files.write(db.toPath(), "no es una base".getBytes("UTF-8"));
		importa(db);
		List<Class<? extends ListActivity>> pantallas = Arrays.asList(ActivityPresupuesto.class, ActivityCatalogo.class,
				ActivityPresupuestoH.class, ActivityCatalogoH.class);
		// Pass 0 uses the standard screens and pass 1 the extended ones: index 2 * extendida picks
		// the budget screen and the next index picks its catalog.
		for (int extendida = 0; extendida < 2; extendida++) {
			ParametrosVisorPU parametros = new ParametrosVisorPU(principal);
			parametros.open();
			parametros.actualizaParametro("VistaPresupuestoExtendido", String.valueOf(extendida));
			parametros.close();
			tocaBase("rota");
			assertEquals(0, siguiente(principal, pantallas.get(2 * extendida)).getListAdapter().getCount());
			toca(principal, R.id.btnCatalogo);
			escribe("cemento");
			boton(android.content.DialogInterface.BUTTON_POSITIVE);
			assertEquals(0, siguiente(principal, pantallas.get(2 * extendida + 1)).getListAdapter().getCount());
		}
	}
}
