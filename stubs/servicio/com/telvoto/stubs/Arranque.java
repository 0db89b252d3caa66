/*
 * El arranque de la aplicacion en este equipo: Robolectric hace de anfitrion Android. Abre
 * TelvotoVisorActivity como lo haria el lanzador, con el servicio Construbase sustituto
 * escuchando, y guarda la pantalla principal en target/pantalla_principal.png.
 * Se ejecuta con: mvn test -Dtest=Arranque
 */
package com.telvoto.stubs;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.telvoto.puvisor.TelvotoVisorActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Arranque {
	@Test
	public void arranca() throws Exception {
		ServicioConstrubase servicio = ServicioConstrubase.inicia();
		try {
			Intent lanzador = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setComponent(new ComponentName("com.telvoto.puvisor", TelvotoVisorActivity.class.getName()));
			TelvotoVisorActivity actividad = Robolectric.buildActivity(TelvotoVisorActivity.class, lanzador).setup().get();
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			View pantalla = actividad.getWindow().getDecorView();
			Bitmap imagen = Bitmap.createBitmap(pantalla.getWidth(), pantalla.getHeight(), Bitmap.Config.ARGB_8888);
			pantalla.draw(new Canvas(imagen));
			try (FileOutputStream out = new FileOutputStream("target/pantalla_principal.png")) {
				imagen.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Pantalla principal: target/pantalla_principal.png");
		} finally {
			servicio.detiene();
		}
	}
}
