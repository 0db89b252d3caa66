/*
 * Keeps a writable copy of the bundled parameter database in app storage and reads or writes
 * name/value rows of its Parametros table. The constructor copies the asset only when no copy
 * exists yet, so values stored on later runs are kept. open() must succeed before any query, since
 * every query uses the handle it sets.
 */
package com.telvoto.bd;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ParametrosVisorPU 
{
	private final String PREFIJO_BD = "neo_";
	
	/**
	 * Both are fixed in the constructor; the folder is the app's internal files directory, the
	 * same one getFileStreamPath and openFileOutput use, so the path built in open() names the
	 * copied file.
	 */
	private final String CARPETA_BD, ARCHIVO_BD;
	
	private SQLiteDatabase mdb = null;
	
	private Context  mContext;
	
	public ParametrosVisorPU(Context c) throws Exception
	{
		mContext = c;
		CARPETA_BD = c.getFilesDir().getAbsolutePath();
		ARCHIVO_BD = "parametrosvisor.db";
		
		if (!existePar())
			copiaPar();
	}
	
	
	private boolean existePar() 
	{
		File archivo = mContext.getFileStreamPath(ARCHIVO_BD);
		return archivo.exists();
	}
	
	
	// Copia la base de parámetros incluida en los assets al almacenamiento interno
	private void copiaPar() throws IOException 
	{
		try (BufferedInputStream myInput = new BufferedInputStream(mContext.getAssets().open("parametrosvisor.db"));
				FileOutputStream myOutput = mContext.openFileOutput("parametrosvisor.db", Context.MODE_PRIVATE)) {

			byte[] buffer = new byte[1024];
			int longitud;

			// write uses only longitud bytes, so the last, shorter chunk adds no leftover bytes
			// from an earlier pass.
			while ((longitud = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, longitud);
			}

			boolean siHizoFlush = false;

			do {
				try {
					myOutput.flush();
					siHizoFlush = true;
				} catch (IOException e) {
					e.getMessage();
				}
			} while (!siHizoFlush);
		}
	}
	
	
	public void open() throws Exception 
	{
		mdb = SQLiteDatabase.openDatabase(CARPETA_BD+File.separator+ARCHIVO_BD, null, SQLiteDatabase.OPEN_READWRITE);
		// Temporary tables stay in memory, and with synchronous=OFF SQLite does not wait for
		// writes to reach storage.
		mdb.execSQL("PRAGMA temp_store=MEMORY;");
		mdb.execSQL("PRAGMA synchronous=OFF;");
	}
	

	public void close() 
	{
		mdb.close();
	}
	

	public boolean baseAbierta() 
	{
		// False until open() has succeeded, then the handle's own state, so it turns false again
		// after close().
		return (mdb == null) ? false : (mdb.isOpen());
	}

	
	public void doEliminame() throws Exception  
	{
		// The next construction finds the file missing and copies the asset again.
		mContext.deleteFile(ARCHIVO_BD);
	}
	
	public void actualizaParametro(String par, String val){
		// A name with no row is left as it is, because an UPDATE that matches nothing adds no row.
		String sql="UPDATE Parametros SET Valor = ? WHERE Parametro = ?;";
		SQLiteStatement st = mdb.compileStatement(sql);
		st.bindString(1, val);
		st.bindString(2, par);
		st.execute();
		st.close();
	}
	
	// Devuelve el valor del parámetro; si no existe lo inserta vacío
	public String getParametro(String par){
		String[] args={par};
		String sql="SELECT Valor FROM Parametros WHERE Parametro = ?;";
		Cursor cur=mdb.rawQuery(sql,args);
		String s;
		// Example: asking for a name never stored returns "" and adds the row (name, ''), so a
		// later actualizaParametro with that name takes effect.
		if(!cur.moveToFirst()) {
			sql="INSERT INTO Parametros(Parametro, Valor) VALUES(?,'');";
			mdb.execSQL(sql,args);
			s="";
		}else
			s=cur.getString(0);
		cur.close();
		return s;
	}


}
