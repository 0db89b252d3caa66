/*
 * Shows the same catalog list as ActivityCatalogo but on the horizontal layouts, whose view ids
 * end in H. The intent supplies the heading text, the database name, the esconstrubase flag and
 * the valor key; the adapter reads all rows once while onCreate runs. Partida rows and ordinary
 * items are filled differently, and the list starts at its first row when it is not empty.
 * Exceptions during setup or while filling a row are logged, not passed on.
 */
package com.telvoto.puvisor;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvoto.bd.PresupuestoBD;
import com.telvoto.utilerias.ElementoPresupuesto;

import java.util.ArrayList;

public class ActivityCatalogoH extends ListActivity 
{
	/**
	 * Built once in onCreate; its rows are not reloaded while the activity lives.
	 */
	PresupuestoAdapter presupuestoAdapter;
	Context context;
	
    @Override 
    public void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
    	
    	try
    	{
    	
	        setContentView(R.layout.visorcatalogohorizontal);
	        
	        TextView lblEncabezado = (TextView) findViewById (R.id.lblEncabezadoCatH);
	        // getExtras() returns null for an intent without extras, so the heading extra must be
	        // sent.
	        lblEncabezado.setText(getIntent().getExtras().getString("textoEncabezado"));
	         
			context = this;
	        presupuestoAdapter = new PresupuestoAdapter(this);
	        setListAdapter(presupuestoAdapter);    
	
	        // Scrolls to the first row only when at least one row was loaded.
	        if (presupuestoAdapter.getCount() > 0)
				setSelection(0);
	        
        }
        catch(Exception e)	{Log.e("Error",e.getMessage());}
    }
     
    
  //**************      ADAPTADOR      *****************************************************************
  	private class PresupuestoAdapter extends BaseAdapter
  	{
  		private LayoutInflater mInflater;
  		/**
  		 * Holds the rows getCatalogo returned, read by position; replaced as a whole, never added
  		 * to.
  		 */
  		private ArrayList<ElementoPresupuesto> arrayDatos = new ArrayList<ElementoPresupuesto>();
  		
  		public PresupuestoAdapter(Context context) 
  		{
  			mInflater = LayoutInflater.from(context);	
  			CargaDatos(context);
  		}
  		
  		/**
  		 * Reads the catalog once, for the "valor" extra. The database is open only during this
  		 * read, and "esconstrubase" defaults to false. If the read fails the list stays empty.
  		 */
  		private void CargaDatos(Context context)
  		{
  			PresupuestoBD presup = new PresupuestoBD(context, getIntent().getStringExtra("nombre_bd"), getIntent().getBooleanExtra("esconstrubase", false));
  			try
  			{
  				presup.open();
  				arrayDatos = presup.getCatalogo(getIntent().getStringExtra("valor"));
  			}
  			catch(Exception e){Log.e("ERROR", e.getMessage());}
  			finally{if(presup.baseAbierta()) presup.close();}
  		}
  		
  		public int getCount() 
  		{
  			return arrayDatos.size();
  		}

  		public ElementoPresupuesto getItem(int i) 
  		{
  			return arrayDatos.get(i);
  		}

  		public long getItemId(int i) 
  		{
  			// Rows come from a fixed list, so the position serves as the id.
  			return i;
  		}

  		public View getView(int position, View convertView, ViewGroup parent) 
  		{ 
  			miElementoDeListView elemento = null;
  			
  			// A view with a tag has already been inflated and its nine views found, so only its
  			// text is updated; otherwise the horizontal row layout is inflated and searched once.
  			if (convertView!=null && convertView.getTag()!=null)
  				elemento = (miElementoDeListView) convertView.getTag();
  			else
  			{
  				convertView = mInflater.inflate(R.layout.elementopresupuestohorizontal,null);
  				elemento = new miElementoDeListView();
  				
  				elemento.mCodigo = (TextView) convertView.findViewById(R.id.lblCodigoValorH);
  				elemento.mCantidad = (TextView) convertView.findViewById(R.id.lblCantidadValorH);
  				elemento.mCosto = (TextView) convertView.findViewById(R.id.lblCostoValorH);
  				elemento.mImporte = (TextView) convertView.findViewById(R.id.lblImporteValorH);
  				elemento.mUnidad = (TextView) convertView.findViewById(R.id.lblUnidadValorH);
  				elemento.mFamilia = (TextView) convertView.findViewById(R.id.lblFamiliaValorH);
  				elemento.mDescripcion = (TextView) convertView.findViewById(R.id.lblDescripcionValorH);
  				elemento.mTipo = (TextView) convertView.findViewById(R.id.lblTipoValorH);
  				elemento.mDiv = (TextView) convertView.findViewById(R.id.lblDivValH);
  			}
  			
  			// Stored in the holder and replaced on every bind.
  			elemento.mElementoPto = getItem(position);
  			try
  			{	
  				// Example: for a partida the code column shows getPartida(), unit and family both
  				// read PARTIDA and type is blank; any other item shows its code, unit, family and
  				// numeric type.
  				if(elemento.mElementoPto.getEsPartida())
  				{
  					elemento.mCodigo.setText(elemento.mElementoPto.getPartida());
  					elemento.mUnidad.setText("PARTIDA");
  					elemento.mFamilia.setText("PARTIDA");
  					elemento.mTipo.setText("");
  				}
  				else
  				{
  					elemento.mCodigo.setText(elemento.mElementoPto.getCodigo());
  					elemento.mUnidad.setText(elemento.mElementoPto.getUnidad());
  					elemento.mFamilia.setText(elemento.mElementoPto.getFamilia());
  					elemento.mTipo.setText(String.valueOf(elemento.mElementoPto.getTipo()));
  				}
  				// Quantity, cost, amount, description and div are set for every row, whichever
  				// branch ran.
  				elemento.mCantidad.setText(String.valueOf(elemento.mElementoPto.getCantidad()));
  				elemento.mCosto.setText(elemento.mElementoPto.getCostoMoneda());
  				elemento.mImporte.setText(elemento.mElementoPto.getImporteMoneda());
  				elemento.mDescripcion.setText(elemento.mElementoPto.getDescripcion());
  				elemento.mDiv.setText(String.valueOf(elemento.mElementoPto.getDiv()));
  			}
  			catch(Exception e){Log.e("ERROR", e.getMessage());};
  				
  			// Setting the tag after each bind lets the next reuse of this view skip the lookups.
  			convertView.setTag(elemento);
  			return convertView;
  		}
  		
          /**
           * Holder for one horizontal row: the item shown and its nine text views.
           */
          public class miElementoDeListView 
  		{
  			ElementoPresupuesto mElementoPto;
  			TextView mCodigo;
  			TextView mCantidad;
  			TextView mCosto;
  			TextView mImporte;
  			TextView mUnidad;
  			TextView mFamilia;
  			TextView mDescripcion;
  			TextView mTipo;
  			TextView mDiv;
  		}
  	} 
     
}
