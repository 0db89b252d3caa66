package com.telvoto.puvisor;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.TableRow;

import com.telvoto.bd.ParametrosVisorPU;
import com.telvoto.bd.PresupuestoBD;

import java.util.Arrays;

import org.junit.Test;

public class NavegaPresupuestoTest extends Prueba {

	@Test
	public void recorrePartidasConceptosYAnalisisYRegresaPorLaRuta() {
		abre();
		tocaBase("libre");
		ActivityPresupuesto raiz = siguiente(principal, ActivityPresupuesto.class);
		assertEquals(Arrays.asList("CIMENTACION", "PRELIMINARES"), columna(raiz, R.id.lblCodigoValor));
		assertEquals(Arrays.asList("$26,993.40", "$2,472.00"), columna(raiz, R.id.lblImporteValor));
		assertEquals("Total $29,465.40", texto(raiz, R.id.textototalpresupuesto));

		tocaRenglon(raiz, 0);
		regresa(principal, raiz);
		ActivityPresupuesto cimentacion = siguiente(principal, ActivityPresupuesto.class);
		assertEquals(Arrays.asList("ZAPATAS", "CIM-EXC"), columna(cimentacion, R.id.lblCodigoValor));
		assertEquals("Total $26,993.40", texto(cimentacion, R.id.textototalpresupuesto));

		tocaRenglon(cimentacion, 1);
		regresa(principal, cimentacion);
		ActivityPresupuesto analisis = siguiente(principal, ActivityPresupuesto.class);
		assertEquals(Arrays.asList("MO-PEON", "HER-MEN"), columna(analisis, R.id.lblCodigoValor));
		assertEquals(Arrays.asList("$225.00", "$6.75"), columna(analisis, R.id.lblImporteValor));
		assertEquals("Total $231.75", texto(analisis, R.id.textototalpresupuesto));

		TableRow ruta = analisis.findViewById(R.id.trnivelpresup);
		assertEquals(3, ruta.getChildCount());
		((ViewGroup) ruta.getChildAt(0)).getChildAt(0).performClick();
		regresa(principal, analisis);
		raiz = siguiente(principal, ActivityPresupuesto.class);
		assertEquals(Arrays.asList("CIMENTACION", "PRELIMINARES"), columna(raiz, R.id.lblCodigoValor));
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
		libre.getParametro("dividirEntre");
		libre.getParametro("unidad");
		libre.actualizaParametro("dividirEntre", "1000");
		libre.actualizaParametro("unidad", "m2");
		libre.close();

		tocaBase("libre");
		ActivityPresupuestoH raiz = siguiente(principal, ActivityPresupuestoH.class);
		assertEquals(Arrays.asList("CIMENTACION", "PRELIMINARES"), columna(raiz, R.id.lblCodigoValorH));
		assertEquals("Total $29,465.40          $29.47 X m2", texto(raiz, R.id.txtTotalPresupuestoH));

		toca(principal, R.id.btnCatalogo);
		escribe("cemento");
		boton(android.content.DialogInterface.BUTTON_POSITIVE);
		ActivityCatalogoH catalogo = siguiente(principal, ActivityCatalogoH.class);
		assertEquals(Arrays.asList("CEM-01"), columna(catalogo, R.id.lblCodigoValorH));
	}
}
