/*
 * Reads and writes one SQLite budget file in the app's internal files folder, named from a prefix
 * chosen by a flag plus the given name. After open(), the insert methods bulk-load the Partidas,
 * Presupuesto, Catalogo and Matrices tables through one reused compiled statement each. The read
 * methods build lists for a screen: children of a WBS node, a matrix's breakdown, catalog search,
 * and selectable concepts. Marking, quantity and factor updates on Presupuesto feed calcExpIns and
 * calcExpInsTipo, which total the inputs of the selected concepts. calcExpInsTipo also stores its
 * detailed list for getListaTotal, so getListaTotal returns null until calcExpInsTipo has run.
 */
package com.telvoto.bd;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Environment;

import com.telvoto.utilerias.ElementoExpIns;
import com.telvoto.utilerias.ElementoInsumo;
import com.telvoto.utilerias.ElementoMatriz;
import com.telvoto.utilerias.ElementoPartida;
import com.telvoto.utilerias.ElementoPresupuesto;
import com.telvoto.utilerias.ElementoPresupuestoMarca;
import com.telvoto.utilerias.ElementoTotalXTipo;
import com.telvoto.utilerias.PartidaPresupuestoComparador;
import com.telvoto.utilerias.PresupuestoOrdenPartidaConcepto;
import com.telvoto.utilerias.neoUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class PresupuestoBD {

	private final String PREFIJO_BD = "neo_";
	private final String PREFIJO_CONSTRUBASE = "construbase_";
	/**
	 * File name only, such as "neo_obra.db" for nombreBD "obra" without the flag; deleteFile and
	 * openFileInput resolve it inside getFilesDir, the same folder as CARPETA_BD.
	 */
	private final String ARCHIVO_BD;
	private final String CARPETA_BD;
	private Context mContext;
	private neoUtil neoutil;
	/**
	 * Stays null until open(); each method that queries or updates needs open() first.
	 */
	private SQLiteDatabase mdb = null;
	/**
	 * Set only by calcExpInsTipo; null before its first call.
	 */
	private ArrayList<ElementoExpIns> lista_total;
	
	public PresupuestoBD(Context c, String nombreBD, boolean esConstrubase){
		mContext = c;
		CARPETA_BD = c.getFilesDir().getAbsolutePath();
		neoutil = new neoUtil(mContext);
		if(esConstrubase)
			ARCHIVO_BD = PREFIJO_CONSTRUBASE + nombreBD + ".db";
		else
			ARCHIVO_BD = PREFIJO_BD + nombreBD + ".db";
	}
	
	public void open() throws Exception{
		// OPEN_READWRITE without CREATE_IF_NECESSARY, so the file must already exist or the open
		// throws.
		mdb = SQLiteDatabase.openDatabase(CARPETA_BD + File.separator + ARCHIVO_BD, null, SQLiteDatabase.OPEN_READWRITE);
		// temp_store=MEMORY keeps SQLite temporary tables in RAM, and synchronous=OFF skips
		// syncing to disk. Both speed up the bulk inserts, but a crash or power loss can leave
		// recent writes lost or the file damaged.
		mdb.execSQL("PRAGMA temp_store=MEMORY;");
		mdb.execSQL("PRAGMA synchronous=OFF;");
	}
	
	public void close(){
		mdb.close();
	}
	
	public boolean baseAbierta(){
		// False both before open() and after close().
		return mdb == null ? false : mdb.isOpen(); 
	}
	
	public void doEliminame() throws Exception {
		mContext.deleteFile(ARCHIVO_BD);        
	}
	
	/**
	 * Inserts one Partidas row per map value; the map keys are not stored. Outside a caller's
	 * transaction, each executeInsert commits on its own. clearBindings resets the slots so no
	 * value carries into the next row.
	 */
	public void InsertaPartidas(Map<String, ElementoPartida> partidas) {
		String sql = "INSERT INTO Partidas(Partida, PartidaWBS, PadreWBS, DescripcionPartida, Costo, NivelPar, Seleccion) VALUES(?,?,?,?,?,?,?);";
		SQLiteStatement st = mdb.compileStatement(sql);		
		Set<Map.Entry<String, ElementoPartida>> e = partidas.entrySet();
		Iterator<Map.Entry<String, ElementoPartida>> it = e.iterator();
		while(it.hasNext()) {
			Map.Entry<String, ElementoPartida> me = it.next();
			st.bindString(1, me.getValue().getmPartida());
			// An empty WBS is stored as NULL, and so is an empty description.
			if(me.getValue().getmPartidaWBS().length() == 0)
				st.bindNull(2);
			else
				st.bindString(2, me.getValue().getmPartidaWBS());
			st.bindString(3, me.getValue().getmPadreWBS());
			if(me.getValue().getmDescripcionPartida().length() == 0)
				st.bindNull(4);
			else
				st.bindString(4, me.getValue().getmDescripcionPartida());
			st.bindDouble(5, me.getValue().getmCosto());
			// NivelPar holds the number of dots in the WBS: "3" gives 0 and "3.1.2" gives 2.
			// getPresupuesto filters on this column.
			st.bindLong(6, nivelWBS(me.getValue().getmPartidaWBS()));
			// Seleccion always starts at 0.
			st.bindLong(7, 0);
			st.executeInsert();
			st.clearBindings();
		}
		st.close();
	}
	
	/**
	 * Concepto takes the value's getCodigo(). CantidadAuxiliar and Factor are left out here;
	 * ReestableceCantidadesPresup copies CantidadTotal into CantidadAuxiliar.
	 */
	public void insertaPresupuesto(Map<String, ElementoPresupuesto> presup) {
		String sql = "INSERT INTO Presupuesto(Partida, Concepto, PartidaWBS, Renglon, CantidadTotal, Costo, Seleccion) VALUES(?,?,?,?,?,?,?);";
		SQLiteStatement st = mdb.compileStatement(sql);		
		// Obtenemos el conjunto de las entradas del mapa
        Set<Map.Entry<String, ElementoPresupuesto>> e = presup.entrySet();
        Iterator<Map.Entry<String, ElementoPresupuesto>> it = e.iterator();
        while(it.hasNext()) {
			Map.Entry<String, ElementoPresupuesto> me = it.next();
			st.bindString(1, me.getValue().getPartida());
			st.bindString(2, me.getValue().getCodigo());
			st.bindString(3, me.getValue().getPartidaWBS());
			st.bindLong(4, me.getValue().getRenglon());
			st.bindDouble(5, me.getValue().getCantidadtotal());
			st.bindDouble(6, me.getValue().getCosto());
			st.bindLong(7, 0);
			st.executeInsert();
			st.clearBindings();
		}
		st.close();
	}
	
	/**
	 * Unlike the other fields, Codigo comes from the map key, not from the value.
	 */
	public void insertaCatalogo(Map<String, ElementoInsumo> insumos) {
		String sql = "INSERT INTO Catalogo(Codigo, Descripcion, DescripcionLarga, " +
				"Costo, Familia, Tipo, Unidad, EsPorcentaje) " +
				"VALUES(?,?,?,?,?,?,?,?);";
		SQLiteStatement st = mdb.compileStatement(sql);		
		// Obtenemos el conjunto de las entradas del mapa
        Set<Map.Entry<String, ElementoInsumo>> e = insumos.entrySet();
        Iterator<Map.Entry<String, ElementoInsumo>> it = e.iterator();
        while(it.hasNext()) {
			Map.Entry<String, ElementoInsumo> me = it.next();
			st.bindString(1, me.getKey());
			st.bindString(2, me.getValue().getmDescripcion());
			st.bindString(3, me.getValue().getmDescripcionCompleta());
			st.bindDouble(4, me.getValue().getmCosto());
			st.bindString(5, me.getValue().getmFamilia());
			st.bindLong(6, me.getValue().getmTipo());
			st.bindString(7, me.getValue().getmUnidad());
			st.bindLong(8, me.getValue().getmEsPorcentaje());
			st.executeInsert();
			st.clearBindings();
		}		
		st.close();
	}
	
	/**
	 * Writes one row per list element, in list order; duplicates are written as they come.
	 */
	public void insertaMatrices(ArrayList<ElementoMatriz> mat) {
		String sql = "INSERT INTO Matrices(CodigoM, CodigoI, Renglon, " +
				"Cantidad, Dividir) " +
				"VALUES(?,?,?,?,?);";
		SQLiteStatement st = mdb.compileStatement(sql);	
        for(int i = 0; i < mat.size(); i++){
			st.bindString(1, mat.get(i).getmCodigoM());
			st.bindString(2, mat.get(i).getmCodigoI());
			st.bindLong(3, mat.get(i).getMrenglon());
			st.bindDouble(4, mat.get(i).getmCantidad());
			st.bindString(5, mat.get(i).getmDividir());
			st.executeInsert();
			st.clearBindings();
		}
        st.close();		
	}
	
	public ArrayList<ElementoPresupuesto> getPresupuesto(String wbs){
		// Children of a partida are the rows one level deeper that start with its WBS and a dot. For
		// "1.2" (level 1) this matches NivelPar 2 and substr(PartidaWBS,1,4) = "1.2."; the root ""
		// has the level 0 partidas.
		int nivAnt = nivelWBS(wbs);
		// Partida rows go first, then the concepts hanging directly on wbs, and both are sorted
		// together at the end.
		ArrayList<ElementoPresupuesto> lista = new ArrayList<ElementoPresupuesto>();
		Cursor cur;
		String sql = "SELECT Partida, PartidaWBS, DescripcionPartida, Costo FROM Partidas WHERE NivelPar = ? ";
		if(wbs.length() > 0){
			sql += "AND substr(PartidaWBS,1,?) = ?; ";
			// Values follow the placeholder order: the level, then the prefix length including the
			// dot, then the prefix.
			String[] argumentos = {String.valueOf(nivAnt + 1),String.valueOf(wbs.length() + 1), wbs + "."};
			cur = mdb.rawQuery(sql, argumentos);
		}else{
			sql += ";";
			String[] argumentos = {String.valueOf(nivAnt)};
			cur = mdb.rawQuery(sql, argumentos);
		}
		if(cur.moveToFirst())
			do {
				// Partida rows carry an empty concept code. Their cost is the Partidas.Costo
				// column.
				ElementoPresupuesto ePresup = new ElementoPresupuesto(
						cur.getString(cur.getColumnIndex("PartidaWBS")),
						cur.getString(cur.getColumnIndex("Partida")),
						"", 0, 1, 1, 
						cur.getDouble(cur.getColumnIndex("Costo")), 
						'*');
				ePresup.setEsPartida(true);
				ePresup.setDescripcion(cur.getString(cur.getColumnIndex("DescripcionPartida")));
				ePresup.setTieneAnalisis(true);
				lista.add(ePresup);
			} while (cur.moveToNext());
		cur.close();
		sql = "SELECT P.Partida, P.Concepto, P.PartidaWBS, P.Renglon," +
				"P.CantidadTotal, P.Costo, C.DescripcionLarga, C.Familia, C.Tipo, C.Unidad " +
				"FROM Presupuesto P INNER JOIN Catalogo C ON P.Concepto = C.Codigo " +
				"WHERE PartidaWBS = ?;";
		// Exact match, so only concepts placed directly on this partida appear. The inner join
		// drops any concept whose code is missing from Catalogo.
		String[] argumentos = {wbs};
		cur = mdb.rawQuery(sql, argumentos);
		if(cur.moveToFirst())
			do {
				ElementoPresupuesto ePresup = new ElementoPresupuesto(
						cur.getString(cur.getColumnIndex("PartidaWBS")),
						cur.getString(cur.getColumnIndex("Partida")),
						cur.getString(cur.getColumnIndex("Concepto")),
						cur.getInt(cur.getColumnIndex("Renglon")),
						cur.getDouble(cur.getColumnIndex("CantidadTotal")),
						cur.getDouble(cur.getColumnIndex("CantidadTotal")),
						cur.getDouble(cur.getColumnIndex("Costo")), '*');
				ePresup.setDescripcion(cur.getString(cur.getColumnIndex("DescripcionLarga")));
				ePresup.setFamilia(cur.getString(cur.getColumnIndex("Familia")));
				ePresup.setTipo(cur.getInt(cur.getColumnIndex("Tipo")));
				ePresup.setUnidad(cur.getString(cur.getColumnIndex("Unidad")));
				ePresup.setTieneAnalisis(true);
				lista.add(ePresup);
			} while (cur.moveToNext());
		cur.close();
		Collections.sort(lista, new PartidaPresupuestoComparador(mContext));
		return lista;		
	}
	
	/**
	 * Lists the components of matrix codigo in two passes. The first pass reads plain components
	 * and sums getImporte() per Tipo. The second pass reads percentage components, whose
	 * EsPorcentaje names the Tipo they apply to. The order matters, because each percentage row
	 * needs the finished totals of the first pass.
	 */
	public ArrayList<ElementoPresupuesto> getAnalisis(String codigo) {
		Map<Integer, Double> totalxtipo = new HashMap<Integer, Double>(); 
		ArrayList<ElementoPresupuesto> lista = new ArrayList<ElementoPresupuesto>();
		String[] argumentos = {codigo};
		String sql = "SELECT M.CodigoM, M.CodigoI, M.Renglon, M.Cantidad, M.Dividir, "
				+ "C.DescripcionLarga, C.Costo, C.Familia, C.Tipo, C.Unidad "
				+ "FROM Matrices M "
				+ "INNER JOIN Catalogo C ON M.CodigoI = C.Codigo "
				+ "WHERE M.CodigoM = ? AND C.EsPorcentaje = 0;";
		Cursor cur = mdb.rawQuery(sql, argumentos);
		if(cur.moveToFirst())
			do {
				// Android's getColumnIndex drops any prefix up to the last dot, so "M.CodigoI" and
				// "CodigoI" find the same column.
				ElementoPresupuesto ePresup = new ElementoPresupuesto("", "",
						cur.getString(cur.getColumnIndex("M.CodigoI")),
						cur.getInt(cur.getColumnIndex("M.Renglon")), 
						cur.getDouble(cur.getColumnIndex("Cantidad")), 
						cur.getDouble(cur.getColumnIndex("Cantidad")), 
						cur.getDouble(cur.getColumnIndex("Costo")), 
						cur.getString(cur.getColumnIndex("M.Dividir")).charAt(0));
				ePresup.setEsPartida(false);
				ePresup.setDescripcion(cur.getString(cur.getColumnIndex("DescripcionLarga")));
				ePresup.setFamilia(cur.getString(cur.getColumnIndex("Familia")));
				ePresup.setTipo(cur.getInt(cur.getColumnIndex("Tipo")));
				ePresup.setUnidad(cur.getString(cur.getColumnIndex("Unidad")));
				// Runs one extra COUNT query per component to see whether that code is itself a
				// matrix with components.
				ePresup.setTieneAnalisis(tieneAnalisis(
						cur.getString(cur.getColumnIndex("CodigoI"))));
				lista.add(ePresup);
				Integer llave = cur.getInt(cur.getColumnIndex("Tipo"));
				double importe = 0;
				if(totalxtipo.containsKey(llave))
					importe = totalxtipo.get(llave);
				// Example: two type 1 components with importes 100 and 50 leave totalxtipo at {1:
				// 150}.
				totalxtipo.put(llave, ePresup.getImporte() + importe);
			} while (cur.moveToNext());
		cur.close();
		sql = "SELECT M.CodigoM, M.CodigoI, M.Renglon, M.Cantidad, M.Dividir, "
				+ "C.DescripcionLarga, C.Costo, C.Familia, C.Tipo, C.Unidad, C.EsPorcentaje FROM Matrices M "
				+ "INNER JOIN Catalogo C ON M.CodigoI = C.Codigo "
				+ "WHERE M.CodigoM = ? AND C.EsPorcentaje > 0;";
		cur = mdb.rawQuery(sql, argumentos);
		if(cur.moveToFirst())
			do {
				ElementoPresupuesto ePresup = new ElementoPresupuesto("", "",
						cur.getString(cur.getColumnIndex("M.CodigoI")),
						cur.getInt(cur.getColumnIndex("M.Renglon")), 
						cur.getDouble(cur.getColumnIndex("Cantidad")), 
						cur.getDouble(cur.getColumnIndex("Cantidad")), 
						cur.getDouble(cur.getColumnIndex("Costo")), 
						cur.getString(cur.getColumnIndex("M.Dividir")).charAt(0));
				ePresup.setEsPartida(false);
				ePresup.setDescripcion(cur.getString(cur.getColumnIndex("DescripcionLarga")));
				ePresup.setFamilia(cur.getString(cur.getColumnIndex("Familia")));
				ePresup.setTipo(cur.getInt(cur.getColumnIndex("Tipo")));
				ePresup.setUnidad(cur.getString(cur.getColumnIndex("Unidad")));
				ePresup.setTieneAnalisis(tieneAnalisis(
						cur.getString(cur.getColumnIndex("CodigoI"))));
				// El costo de un porcentaje es el total acumulado del tipo al que aplica
				double costo = 0;
				// With the totals above, a row whose EsPorcentaje is 1 gets costo 150. A Tipo with
				// no plain components gives 0.
				Integer llave = cur.getInt(cur.getColumnIndex("EsPorcentaje"));
				if(totalxtipo.containsKey(llave))
					costo = totalxtipo.get(llave);
				ePresup.setCosto(costo);
				lista.add(ePresup);
			} while(cur.moveToNext());
		cur.close();
		return lista;
	}
	
	private boolean tieneAnalisis(String codigo) {
		String[] argumentos = {codigo};
		// COUNT returns exactly one row even when nothing matches, so the cursor always has a row
		// to read.
		String sql = "SELECT COUNT(CodigoM) Cuantos FROM Matrices WHERE CodigoM = ? ";
		Cursor cur = mdb.rawQuery(sql, argumentos);
		cur.moveToFirst();
		boolean tiene = cur.getInt(cur.getColumnIndex("Cuantos")) > 0;
		cur.close();
		return tiene;
	}
	
	/**
	 * Returns the count of dots, because p starts at -1 and one is added back: "" and "5" give 0,
	 * "5.2" gives 1.
	 */
	public short nivelWBS(String wbs){
		short p = -1;
		for(int i = 0; i <= wbs.length()-1; i++){
			if(wbs.substring(i, i+1).compareTo(".") == 0)
				p++;
		}
		return (short)(p + 1);
	}
	
	public String getPartida(String wbs){
		String[] argumentos = {wbs};
		// Returns the first matching partida, or "" when the WBS is not found.
		Cursor cur = mdb.rawQuery("SELECT Partida FROM Partidas WHERE PartidaWBS = ?", argumentos);
		try {
			if(cur.moveToFirst())
				return cur.getString(0);
			else
				return "";
		} finally {
			cur.close();
		}
	}
	
	public boolean getSeleccion(String wbs) {
		String[] argumentos = {wbs};
		Cursor cur = mdb.rawQuery("SELECT Seleccion FROM Partidas WHERE PartidaWBS = ?", argumentos);
		try {
			if(cur.moveToFirst())
				return  (cur.getInt(0) == 1);
			else
				return false;
		} finally {
			cur.close();
		}
	}
	
	public ArrayList<ElementoPresupuesto> getCatalogo(String valor) {
		ArrayList<ElementoPresupuesto> lista = new ArrayList<ElementoPresupuesto>();
		// Substring match on code or long description. An empty valor matches every row with
		// non-null fields, and any % or _ inside valor acts as a LIKE wildcard. The results are
		// not sorted.
		String[] argumentos = {"%" + valor +"%", "%" + valor + "%"};
		String sql = "SELECT Codigo, DescripcionLarga, Costo, Familia, Tipo, Unidad " +
				"FROM Catalogo WHERE Codigo LIKE ? OR DescripcionLarga LIKE ?;";
		Cursor cur = mdb.rawQuery(sql, argumentos);
		if(cur.moveToFirst())
			do {
				ElementoPresupuesto ePresup = new ElementoPresupuesto(
						"", "",
						cur.getString(cur.getColumnIndex("Codigo")),
						1, 1, 1,
						cur.getDouble(cur.getColumnIndex("Costo")), 
						' ');
				ePresup.setEsPartida(false);
				ePresup.setDescripcion(cur.getString(cur.getColumnIndex("DescripcionLarga")));
				ePresup.setFamilia(cur.getString(cur.getColumnIndex("Familia")));
				ePresup.setTipo(cur.getInt(cur.getColumnIndex("Tipo")));
				ePresup.setUnidad(cur.getString(cur.getColumnIndex("Unidad")));
				ePresup.setTieneAnalisis(false);
				lista.add(ePresup);
			} while (cur.moveToNext());
		cur.close();
		return lista;
	}
	
	public ArrayList<ElementoPartida> getPartidas() {
		ArrayList<ElementoPartida> partidas = new ArrayList<ElementoPartida>();
		// Sorts as text, so "1.10" comes before "1.2".
		String sql = "SELECT Partida, PartidaWBS FROM Partidas ORDER BY PartidaWBS;";
		Cursor cur = mdb.rawQuery(sql, null);
		if(cur.moveToFirst())
			do {
				ElementoPartida par = new ElementoPartida("", 
						cur.getString(cur.getColumnIndex("Partida")), 
						cur.getString(cur.getColumnIndex("PartidaWBS")), 
						"", 0);
				partidas.add(par);
			} while (cur.moveToNext());
		cur.close();
		return partidas;
	}
	
	
	/**
	 * Has three modes. soloSeleccionados returns every marked concept and ignores wbs and
	 * busqueda. Otherwise the query takes the partida subtree, optionally narrowed by busqueda on
	 * code or description. The argument array is picked to match the number of placeholders in the
	 * SQL that was built.
	 */
	public ArrayList<ElementoPresupuestoMarca> getPresupMarca(String wbs, 
			String busqueda, boolean soloSeleccionados) throws Exception {
		Cursor cur;
		Map<String, Integer> parlongitud = new HashMap<String, Integer>();
		// The partida and the partidas below it, but not a sibling that merely starts the same ("1.1"
		// and "1.10"); an empty wbs takes every partida.
		String prefijo = wbs.length() > 0 ? wbs + ".%" : "%";
		String[] argsPresup = {prefijo};
		String[] argsPresupBusq = {prefijo, "%" + busqueda + "%", "%" + busqueda + "%"};
		ArrayList<ElementoPresupuestoMarca> lista = new ArrayList<ElementoPresupuestoMarca>();
		String sql = "SELECT Pr.idPresupuesto, Pr.Seleccion, P.Partida, PP.Partida Padre, " +
				"P.PartidaWBS, P.PadreWBS, Pr.Concepto, C.DescripcionLarga, " +
				"Pr.CantidadAuxiliar, Pr.Costo, Pr.Factor " +
				"FROM Presupuesto Pr " +
				"INNER JOIN Catalogo C ON Pr.Concepto = C.Codigo " +
				"LEFT JOIN Partidas P ON Pr.PartidaWBS = P.PartidaWBS " +
				"LEFT JOIN Partidas PP ON P.PadreWBS = PP.PartidaWBS ";
		if(soloSeleccionados)
			sql += "WHERE Pr.Seleccion = 1 ";
		else {
			// When P has no match, the concatenation is NULL and fails LIKE. In this mode,
			// concepts without a Partidas row are left out even with prefijo "%".
			sql += "WHERE (P.PartidaWBS || '.') LIKE ? ";
			if(busqueda.length() > 0)
				sql += "AND (Pr.Concepto LIKE ? OR C.DescripcionLarga LIKE ?) ";
		}
		sql += "; ";
		if(soloSeleccionados)
			cur = mdb.rawQuery(sql, null);
		else if(busqueda.length() == 0)
			cur = mdb.rawQuery(sql, argsPresup);
		else
			cur = mdb.rawQuery(sql, argsPresupBusq);
		if(cur.moveToFirst())
			do {
				ElementoPresupuestoMarca ePresup = new ElementoPresupuestoMarca(
						cur.getInt(cur.getColumnIndex("Seleccion")) == 1, 
						cur.getString(cur.getColumnIndex("Partida")), 
						cur.getString(cur.getColumnIndex("Padre")), 
						cur.getString(cur.getColumnIndex("Concepto")), 
						cur.getString(cur.getColumnIndex("C.DescripcionLarga")),
						cur.getDouble(cur.getColumnIndex("CantidadAuxiliar")), 
						cur.getDouble(cur.getColumnIndex("Costo")), 
						cur.getDouble(cur.getColumnIndex("Factor")), 
						cur.getString(cur.getColumnIndex("PartidaWBS")), 
						cur.getString(cur.getColumnIndex("PadreWBS")), 
						cur.getInt(cur.getColumnIndex("idPresupuesto")));
				lista.add(ePresup);
				// Records this WBS and each ancestor prefix. For "1.2.3", nivelpar is 3, and the
				// loop adds "1.2" and then "1".
				int nivelpar = nivelWBS(cur.getString(cur.getColumnIndex("PartidaWBS")))+1;
				if (!parlongitud.containsKey(cur.getString(cur.getColumnIndex("PartidaWBS")))) 
					parlongitud.put(cur.getString(cur.getColumnIndex("PartidaWBS")), 0);    
				
				// i starts at nivelWBS, one below dameSubpartida's limit, so that call does not
				// throw here.
				for(int i = nivelpar - 1; i > 0; i--){
					String subpar = dameSubpartida(cur.getString(cur.getColumnIndex("PartidaWBS")), i);
					if (!parlongitud.containsKey(subpar)) 
						parlongitud.put(subpar, 0);
				} 			    
			} while(cur.moveToNext());
		cur.close();
		// The map has entries only when at least one row was read, so sorting is skipped for an
		// empty result.
		if(parlongitud.size() != 0)
			Collections.sort(lista, new PresupuestoOrdenPartidaConcepto(mContext));
		return lista;
	}
	
	// Devuelve el prefijo del WBS hasta el nivel indicado (sin el punto que lo separa)
	private String dameSubpartida(String parwbs, int nivel) throws Exception {
		// Example: ("1.2.3", 2) copies characters until the second dot and returns "1.2", and
		// ("1.2.3", 1) returns "1". A nivel of 0 breaks at once and returns "". A nivel equal to
		// or above the dot count plus one throws.
		int nivEstaPar = nivelWBS(parwbs)+1;
		int nivAux = 0;
		String subpar = "";
		if (nivel >= nivEstaPar)
		    throw new Exception("El nivel de la subpartida debe ser mayor al nivel de la partida");
		for(int i = 0; i < parwbs.length(); i++) {
			if (parwbs.charAt(i) == '.')
				nivAux++;
			if (nivAux == nivel)
				break;
			else
				subpar += parwbs.charAt(i);
		}
		return subpar;
	}
	
	
	public void CopiaBDaSD() throws Exception {
		// Writes a file of the same name at the external storage root and overwrites any earlier
		// copy. Try-with-resources closes both streams, even when the copy fails.
		String sdcardpath = Environment.getExternalStorageDirectory().getAbsolutePath();
		try (InputStream myInput = mContext.openFileInput(ARCHIVO_BD);
				OutputStream myOutput = new BufferedOutputStream(
						new FileOutputStream(sdcardpath + File.separator + ARCHIVO_BD))) {
			byte[] buffer = new byte[1024];
			int longitud;
			// Copies in 1024-byte chunks until read returns -1 at the end of the file.
			while((longitud = myInput.read(buffer))>0){
				myOutput.write(buffer,0,longitud);
			}
			// A failed flush, such as on a full or removed card, ends the copy with its IOException.
			myOutput.flush();
		}
	}
	
	public void actualizaParametro(String par, String val){
		// Changes nothing when no row has this Parametro; getParametro creates the row with an
		// empty value on its first read.
		String sql = "UPDATE Parametros SET Valor = ? WHERE Parametro = ?;";
		SQLiteStatement st = mdb.compileStatement(sql);
		st.bindString(1, val);
		st.bindString(2, par);
		st.executeInsert();
		st.close();
	}
	
	public String getParametro(String par){
		String valor;
		String[] args = {par};
		String sql = "SELECT Valor FROM Parametros WHERE Parametro = ?;";
		Cursor cur = mdb.rawQuery(sql, args);
		// A missing parameter is inserted with an empty value, reusing the same args, and "" is
		// returned. Later calls then find the row.
		if(!cur.moveToFirst()){
			sql = "INSERT INTO Parametros(Parametro, Valor) VALUES(?,'');";
			mdb.execSQL(sql, args);			
			valor = "";
		}else{		
			valor = cur.getString(0);		
		}
		cur.close();
		return valor;
	}
	
	public void ActualizaCantPresupuesto(int idPresup, double cant, double factor) {
		// idPresup is the idPresupuesto value that getPresupMarca returns with each row.
		SQLiteStatement st = mdb.compileStatement("UPDATE Presupuesto SET CantidadAuxiliar = ?, Factor = ? WHERE idPresupuesto = ?;");		
		st.bindDouble(1, cant);
		st.bindDouble(2, factor);
		st.bindLong(3, idPresup);
		st.execute();
		st.clearBindings();
		st.close();
	}
	
	public void ActualizaSeleccPresupuesto(int idPresup, boolean selecc){
		int aux = 0;
		if(selecc)
			aux = 1;
		// Selection is stored as 1 or 0, matching the checks Seleccion = 1 elsewhere.
		SQLiteStatement st = mdb.compileStatement("UPDATE Presupuesto SET Seleccion = ? WHERE idPresupuesto = ?;");		
		st.bindDouble(1, aux);
		st.bindDouble(2, idPresup);
		st.execute();
		st.clearBindings();
		st.close();
	}
	
	public void ActualizaMarcaPartida(String wbs, boolean marcar) {
		int aux = 0;
		if(marcar)
			aux = 1;
		// The prefix match marks the concepts of this partida and of every partida below it, and not
		// those of a sibling that merely starts the same ("1.1" and "1.10").
		SQLiteStatement st = mdb.compileStatement("UPDATE Presupuesto SET Seleccion = ? WHERE (PartidaWBS || '.') LIKE ?;");		
		st.bindDouble(1, aux);
		// An empty wbs gives the pattern ".%", which matches only concepts whose PartidaWBS is
		// empty. getPresupMarca instead treats an empty wbs as every partida.
		st.bindString(2, wbs + ".%");
		st.execute();
		st.clearBindings();
		st.close();
	}

	
	public void ReestableceCantidadesPresup() {
		// Applies to every row, selected or not, and undoes all earlier ActualizaCantPresupuesto
		// quantities.
		SQLiteStatement st = mdb.compileStatement("UPDATE Presupuesto SET CantidadAuxiliar = CantidadTotal;");		
		st.execute();
		st.close();
	}
	
	public void ActualizaFactorSeleccion(Double val) {
		// Only marked rows change. Unboxing a null val throws before anything is written.
		SQLiteStatement st = mdb.compileStatement("UPDATE Presupuesto SET Factor = ? WHERE Seleccion = 1;");		
		st.bindDouble(1, val);
		st.execute();
		st.clearBindings();
		st.close();
	}
	
	/**
	 * Each selected concept yields its input rows with quantity Volumen * CantidadAuxiliar *
	 * Factor. ORDER BY E.Codigo places the rows of one code next to each other. The loop then sums
	 * them per code and closes a group whenever the code changes. A tipo of 0 or less skips the
	 * type filter and sends no arguments.
	 */
	public ArrayList<ElementoExpIns> calcExpIns(int tipo) {
		ArrayList<ElementoExpIns> lista = new ArrayList<ElementoExpIns>();
		String[] args = {String.valueOf(tipo)};
		String sql = "SELECT P.Concepto, E.Codigo, E.Volumen *  P.CantidadAuxiliar * P.Factor Cant, C.DescripcionLarga, ";
		sql += "C.Costo, C.Tipo, C.Unidad, C.EsPorcentaje ";
		sql += "FROM ";
		sql += "Presupuesto P ";
		sql += "INNER JOIN ExpInsXConcepto E ";
		sql += "ON P.Concepto = E.Concepto ";
		sql += "INNER JOIN Catalogo C ";
		sql += "ON E.Codigo = C.Codigo ";
		sql += "WHERE P.Seleccion = 1 ";
		if(tipo > 0)
			sql += "AND C.Tipo = ? ";
		sql += "ORDER BY E.Codigo;";
		Cursor cur;
		if(tipo > 0)
			cur = mdb.rawQuery(sql, args);
		else
			cur = mdb.rawQuery(sql, null);
		if(cur.moveToFirst()) {
			// Seeds the first group from the first row. Description, cost, type and unit of each
			// group come from its first row.
			String codigoAnt = cur.getString(cur.getColumnIndex("Codigo"));
			String descLargaAnt = cur.getString(cur.getColumnIndex("C.DescripcionLarga"));
			double costoAnt = cur.getDouble(cur.getColumnIndex("Costo"));
			int tipoAnt = cur.getInt(cur.getColumnIndex("Tipo"));
			int esPorcentajeAnt = cur.getInt(cur.getColumnIndex("EsPorcentaje"));
			String unidadAnt = neoutil.cadenaX(cur.getString(cur.getColumnIndex("Unidad")));
			ElementoExpIns elemento = new ElementoExpIns(mContext);
			double cant = 0;
			// Example: rows A, A, B with Cant 2, 3 and 4 produce A with cant 5 and B with cant 4.
			do {
				String codigo = cur.getString(cur.getColumnIndex("Codigo"));
				if(codigo.compareTo(codigoAnt) != 0) {
					elemento.setCodigo(codigoAnt);
					elemento.setDescripcionLarga(descLargaAnt);
					elemento.setUnidad(unidadAnt);
					elemento.setCant(cant);
					if(esPorcentajeAnt == 0)
						elemento.setCosto(costoAnt);
					else
						elemento.setCosto(1);
					elemento.setTipo(tipoAnt);
					elemento.setEsPorcentaje(esPorcentajeAnt);
					lista.add(elemento);
					elemento = new ElementoExpIns(mContext);
					cant = 0;
					codigoAnt = codigo;
					descLargaAnt = cur.getString(cur.getColumnIndex("C.DescripcionLarga"));
					costoAnt = cur.getDouble(cur.getColumnIndex("Costo"));
					tipoAnt = cur.getInt(cur.getColumnIndex("Tipo"));
					esPorcentajeAnt = cur.getInt(cur.getColumnIndex("EsPorcentaje"));
					unidadAnt = neoutil.cadenaX(cur.getString(cur.getColumnIndex("Unidad")));
				}
				cant += cur.getDouble(cur.getColumnIndex("Cant"));
			} while(cur.moveToNext());
			// The final group has no following code change, so it is closed here. An empty result
			// skips all of this and returns an empty list.
			elemento.setCodigo(codigoAnt);
			elemento.setDescripcionLarga(descLargaAnt);
			elemento.setUnidad(unidadAnt);
			elemento.setCant(cant);
			if(esPorcentajeAnt == 0)
				elemento.setCosto(costoAnt);
			else
				elemento.setCosto(1);
			elemento.setTipo(tipoAnt);
			elemento.setEsPorcentaje(esPorcentajeAnt);
			lista.add(elemento);
		}
		cur.close();
		return lista;
	}
	
	public ArrayList<ElementoTotalXTipo> calcExpInsTipo() {
		ArrayList<ElementoTotalXTipo> listaFinal = new ArrayList<ElementoTotalXTipo>();
		Map<Integer, Double> dicc = new HashMap<Integer, Double>();
		double val;
		// Tipo 0 takes every input type.
		ArrayList<ElementoExpIns> lista = calcExpIns(0);
		for(int i = 0; i < lista.size(); i++) {
			Integer llave = lista.get(i).getTipo();
			if(dicc.containsKey(llave)) {
				val = dicc.get(llave) + 
						neoutil.redondea(lista.get(i).getCant() * lista.get(i).getCosto(),2);
				dicc.put(llave, val);
			} else
				dicc.put(llave, neoutil.redondea(
						lista.get(i).getCant() * lista.get(i).getCosto(),2));
		}
		// Obtenemos el conjunto de las entradas del mapa
        Set<Map.Entry<Integer, Double>> e = dicc.entrySet();
        Iterator<Map.Entry<Integer, Double>> it = e.iterator();
        // HashMap order is not defined, so listaFinal is not sorted by tipo.
        while(it.hasNext()) {
			Map.Entry<Integer, Double> me = it.next();
			String tipotxt = dameTipo(me.getKey());
			ElementoTotalXTipo elemento = new ElementoTotalXTipo(
					mContext, tipotxt, me.getValue(), me.getKey());
			listaFinal.add(elemento);
		}
        // Keeps the detail list that these totals came from, for getListaTotal.
        lista_total = lista;
		return listaFinal;
	}
	
	public ArrayList<ElementoExpIns> getListaTotal() {
		return lista_total;
	}
	
	/**
	 * Labels types 1 to 5; any other value becomes "TIPO n", as in "TIPO 7".
	 */
	private String dameTipo(int tipo) {
		String valor = "";
		switch (tipo) {
		case 1:
			valor = "1 MATERIALES";
			break;
		case 2:
			valor = "2 MANO DE OBRA";
			break;
		case 3:
			valor = "3 EQUIPO Y HERRAMIENTA";
			break;
		case 4:
			valor = "4 BASICOS";
			break;
		case 5:
			valor = "5 SUBCONTRATOS";
			break;
		default:
			valor = "TIPO " + String.valueOf(tipo);
			break;
		}
		return valor;
	}
}
