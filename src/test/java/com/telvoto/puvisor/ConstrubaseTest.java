/*
 * Drives the Construbase download from the main screen against a local stub service. Cancelling
 * leaves the list as the last dialog, the free base downloads and replaces the local files, and a
 * base that needs a subscription shows the service's refusal and leaves no files behind.
 */
package com.telvoto.puvisor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.telvoto.stubs.ServicioConstrubase;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

public class ConstrubaseTest extends Prueba {

	/** Toca Construbase y elige de la lista que da el servicio. */
	private AlertDialog eligeConstrubase(String nombre) throws Exception {
		toca(principal, R.id.btnConstrubase);
		AlertDialog lista = esperaDialogo();
		CharSequence[] bases = shadowOf(lista).getItems();
		assertEquals(Arrays.asList("libre", "norte", "Cancelar"), Arrays.asList(bases));
		// Picks by name, so the test does not depend on where each entry sits in the list.
		shadowOf(lista).clickOnItem(Arrays.asList(bases).indexOf(nombre));
		idle();
		assertFalse(lista.isShowing());
		return lista;
	}

	@Test
	public void descargaLaLibreYLaOtraPideSuscripcion() throws Exception {
		ServicioConstrubase servicio = ServicioConstrubase.inicia();
		try {
			abre();
			AlertDialog lista = eligeConstrubase("Cancelar");
			// Cancelar opens nothing new: the closed list is still the last dialog shown.
			assertEquals(lista, dialogo());

			eligeConstrubase("libre");
			assertEquals("Descarga terminada con \u00e9xito", shadowOf(esperaDialogo()).getMessage().toString());
			assertEquals(Arrays.asList("CONSTRUBASE LIBRE ACTUALIZADA"),
					consulta("construbase_libre.db", "SELECT DescripcionPartida FROM Partidas WHERE PartidaWBS = ?", "1"));
			assertArrayEquals(Files.readAllBytes(new File("stubs/construbases/libre.jpg").toPath()),
					Files.readAllBytes(archivo("construbase_libre.jpg").toPath()));
			// After unpacking, the downloaded zip is gone.
			assertFalse(archivo("construbase_libre.zip").exists());

			eligeConstrubase("norte");
			AlertDialog error = esperaDialogo();
			assertEquals("Error", shadowOf(error).getTitle().toString());
			assertEquals(ServicioConstrubase.RECHAZO.toLowerCase(), shadowOf(error).getMessage().toString());
			for (String f : new String[] {"construbase_norte.db", "construbase_norte.zip", "construbase_norte.jpg"})
				assertFalse(f, archivo(f).exists());
			assertEquals(Arrays.asList("libre"), bases(R.id.rowBasesPropietarias));
		} finally {
			// Stopping in finally frees the stub service even when an assertion fails.
			servicio.detiene();
		}
	}
}
