package com.telvoto.puvisor;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * File picker that starts at "/" and returns the path of the chosen .xml or .db file as
 * archivoSeleccionado.
 */
public class BuscaArchivo extends ListActivity {
	// Estamos utilizando ArrayList con Strings
	private List<String> elementos = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			rellenar(new File("/").listFiles());
		} catch (Exception e) {
			e.getMessage();
		}

	}

	private void rellenarConElRaiz() {

		rellenar(new File("/").listFiles());

	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Row 0 is always the root entry that rellenar inserts, so choosing it goes back to "/".
		if (position == 0)
			rellenarConElRaiz();

		else {
			// Positions match elementos because the same list backs the adapter.
			File archivo = new File(elementos.get(position));
			if (archivo.isDirectory()) {
				rellenar(archivo.listFiles());
			} else {
				getIntent().putExtra("archivoSeleccionado",
						archivo.getAbsolutePath());
				// hubo exito
				setResult(RESULT_OK, getIntent());
				finish();

			}

		}

	}

	private void rellenar(File[] archivos) {
		try {
			// Creamos la lista de elementos
			elementos = new ArrayList<String>();

			// Rellenamos la lista de archivos
			if (archivos != null)
				for (File archivo : archivos) {
					if (archivo.isDirectory())
						elementos.add(archivo.getPath());
					else // sólo agregamos archivos xml y db

						if (archivo.getAbsolutePath().toLowerCase().endsWith(".xml") || archivo.getAbsolutePath().toLowerCase().endsWith(".db"))
							elementos.add(archivo.getPath());

				}
			// Ordenamos la lista por nombre.
			Collections.sort(elementos, new ListaArchivosComparador());

			// Agregamos el elemento para volver al directorio raíz
			elementos.add(0, getString(R.string.dirRaiz));

			// Creamos el adaptador
			ArrayAdapter<String> listaArchivos = new ArrayAdapter<String>(this,
					R.layout.fila, elementos);

			// Enlazamos objetos con controles
			setListAdapter(listaArchivos);
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	// Comparador de archivos en base a su ruta
	private class ListaArchivosComparador implements Comparator<Object> {

		public int compare(Object o1, Object o2) {
			return String.valueOf(o1).compareTo(String.valueOf(o2));
		}

		@Override
		public boolean equals(Object o) {
			return String.valueOf(this).compareTo(String.valueOf(o)) == 0;
		}
	}

}
