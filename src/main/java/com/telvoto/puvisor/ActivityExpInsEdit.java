/*
 * Edits the quantity and factor of one budget item. The screen shows the values passed in and
 * checks that both are numbers on save. It then writes them to the database by item id and returns
 * them to the launching activity as the result. Cancel finishes without a result.
 */
package com.telvoto.puvisor;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.telvoto.bd.PresupuestoBD;
import com.telvoto.utilerias.datosSistema;
import com.telvoto.utilerias.neoUtil;

public class ActivityExpInsEdit extends Activity {
	private neoUtil neoutil;
	private Context context;
	private EditText txtCantidad;
	private EditText txtFactor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.expinsedit);

		context = this;

		datosSistema ds = new datosSistema();
		ds.setNombrePrograma("Telvoto");
		neoutil = new neoUtil(context, ds);

		// apuntamos a las variables

		txtCantidad = (EditText) findViewById(R.id.txtCantidadEditExpins);
		txtFactor = (EditText) findViewById(R.id.txtFactorEditExpIns);

		Button btnGrabar = (Button) findViewById(R.id.btnGuardarCantExpIns);
		Button btnCancelar = (Button) findViewById(R.id.btnCancelarEditExpIns);

		txtCantidad.setText(String.valueOf(getIntent().getExtras().getDouble("cantidad")));
		txtFactor.setText(String.valueOf(getIntent().getExtras().getDouble("factor")));

		btnGrabar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				PresupuestoBD pBD = new PresupuestoBD(context, getIntent()
						.getStringExtra("nombre_bd"), getIntent().getBooleanExtra("esconstrubase", false));

				double cant;
				double factor;
				// Each field is parsed separately, so the error dialog names the field that is not
				// numeric. Nothing is written unless both parse.
				try {
					try{
						cant = Double.valueOf(txtCantidad.getText().toString());
					}catch (Exception e){
						throw new Exception("Cantidad debe ser un valor numérico"); 
					}
					try{
						factor = Double.valueOf(txtFactor.getText().toString());
					} catch (Exception e){
						throw new Exception("Factor debe ser un valor numérico");	
					}
										
					// guardamos los cambios en la BD
					// Actualiza la bd
					pBD.open();

					// Actualiza la bd
					pBD.ActualizaCantPresupuesto(getIntent().getIntExtra("idPresupuesto", 0), cant, factor);

					pBD.close();

					// se guarda el dato para que el que invoco esta activity lo
					// tenga
					getIntent().putExtra("cantidad", Double.valueOf(txtCantidad.getText().toString()));
					getIntent().putExtra("factor", Double.valueOf(txtFactor.getText().toString()));
					setResult(RESULT_OK, getIntent());
					finish();

				} catch (Exception e) {
					neoutil.dialogo(e.getMessage(), "Error");
				}

			}
		});

		btnCancelar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// No result is set, so the caller receives null data and leaves the row unchanged.
				finish();
			}
		});

	}

}
