/*
 * Plain JUnit tests of ElementoPresupuesto's importe arithmetic and of neoUtil's padding,
 * file-name, rounding and money-format helpers.
 */
package com.telvoto.utilerias;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** El importe de ElementoPresupuesto y las utilerias de neoUtil. */
public class CalculosTest {
	@Rule
	public TemporaryFolder carpeta = new TemporaryFolder();

	@Test
	public void importeMultiplicaConAsteriscoOEspacioYDivideConOtraBandera() {
		// The quantity 3 times the cost 12.5 gives 37.5 with either '*' or ' '. The '/' flag
		// instead divides, giving 3 / 12.5 = 0.24.
		assertEquals(37.5, new ElementoPresupuesto("", "", "X", 1, 3, 3, 12.5, '*').getImporte(), 0);
		assertEquals(37.5, new ElementoPresupuesto("", "", "X", 1, 3, 3, 12.5, ' ').getImporte(), 0);
		assertEquals(0.24, new ElementoPresupuesto("", "", "X", 1, 3, 3, 12.5, '/').getImporte(), 0);
		ElementoPresupuesto sinCosto = new ElementoPresupuesto("", "", "X", 1, 3, 3, 0, '/');
		// A zero cost under '/' yields 0 rather than a division result. setCosto recomputes the
		// importe, so the same element then shows 0.24.
		assertEquals(0, sinCosto.getImporte(), 0);
		sinCosto.setCosto(12.5);
		assertEquals(0.24, sinCosto.getImporte(), 0);
		assertEquals("$0.24", sinCosto.getImporteMoneda());
	}

	@Test
	public void neoUtilRellenaNombraElArchivoYRedondea() throws Exception {
		neoUtil u = new neoUtil(null);
		assertEquals("007", u.rellenaIzquierda("7", 3, '0'));
		assertEquals("ab--", u.rellenaDerecha("ab", 4, '-'));
		try {
			u.rellenaIzquierda("1234", 3, '0');
			fail("Se relleno una cadena mas larga que el largo");
		} catch (Exception e) {
			assertEquals("La cadena es mas larga que el parametro largo", e.getMessage());
		}
		assertEquals("Obra", u.getNombreArchivo(carpeta.newFile("Obra.XML").getPath(), "xml"));
		// A path to a file that does not exist gives an empty name. The line before shows that the
		// extension matches regardless of case.
		assertEquals("", u.getNombreArchivo(new File(carpeta.getRoot(), "falta.xml").getPath(), "xml"));
		assertEquals(1234.57, u.redondea(1234.5678, 2), 0);
		// This is 2.67, not 2.68, because the double nearest 2.675 lies just below it.
		assertEquals(2.67, u.redondea(2.675, 2), 0);
		assertEquals("$1,234.50", u.poneFormato(1234.5));
	}
}
