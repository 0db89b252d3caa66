package com.telvoto.utilerias;

import android.content.Context;

import com.telvoto.bd.ParametrosVisorPU;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipInputStream;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class Construbase {
	private final String PREFIJO_CONSTRUBASE="construbase_";
	private final String EXT_CONSTRUBASE=".db";
	private final String EXT_ZIP=".zip";
	private String mNomConstrubase="";	//nombre de la construbase a trabajar sin considerar prefijo ni extension
	String NAMESPACE="http://tempuri.org/";
	String URL="http://services.example/WS/CBwcf.svc?wsdl";
	String SOAP_ACTION="http://tempuri.org/ICBwcf/AutenticaUsuario";
	String METHOD_NAME="AutenticaUsuario";
	private Context mContext;

	public Construbase(Context context){
		this.mContext = context;
	}

	public void setNomConstrubase(String nom){
		mNomConstrubase=nom;
	}

	public boolean existeConstrubase(){
		File archivo=mContext.getFileStreamPath(PREFIJO_CONSTRUBASE + mNomConstrubase + EXT_CONSTRUBASE);
		return archivo.exists();
	}

	/*
	 * Descarga el archivo ZIP de la construbase y su imagen, y despues lo descomprime en construbase_XXXXXX.db.
	 * El archivo zip se elimina finalmente
	 */
	public void descargaConstrubase()throws Exception{
		//1. recuperar del archivo de parametros las variables usuario y contrasenia
		ParametrosVisorPU par=new ParametrosVisorPU(this.mContext);
		par.open();
		String usr=par.getParametro("usuarioconstrubase");
		String pass=par.getParametro("contaseniaconstrubase");
		par.close();

		//2. verificar que el usuario sea valido, salvo para la construbase libre
		if(mNomConstrubase.toLowerCase().compareTo("libre")!=0){
			String err=autenticaUsuario(usr,pass);	
			if( err.toLowerCase().compareTo("válido")!=0){
				throw new Exception(err);
			}
		}

		//3. obtener el nombre del archivo zip de la construbase (incluyendo ext)
		String archivoDescarga=nombreArchivoDescarga();
		if(archivoDescarga.length()==0){
			throw new Exception("No existe la construbase: " + mNomConstrubase + " en el servidor");
		}
		if(archivoDescarga.startsWith("ERROR:")){
			throw new Exception(archivoDescarga);
		}
		descarga(archivoDescarga,PREFIJO_CONSTRUBASE + mNomConstrubase + EXT_ZIP,true); //borraSiExiste=true
		archivoDescarga=mNomConstrubase + ".jpg";
		descarga(archivoDescarga,PREFIJO_CONSTRUBASE + mNomConstrubase + ".jpg",false); //borraSiExiste=false
		descomprime(PREFIJO_CONSTRUBASE + mNomConstrubase + EXT_ZIP,PREFIJO_CONSTRUBASE + mNomConstrubase + EXT_CONSTRUBASE);

	}


	//Regresa en minusculas la respuesta del servicio web que valida la vigencia del usuario
	private String autenticaUsuario(String usr,String pass) throws Exception
	{

		String NAMESPACE = "http://tempuri.org/";
		String URL="http://services.example/WS/CBwcf.svc?wsdl"; 
		String SOAP_ACTION = "http://tempuri.org/ICBwcf/ValidarVigenciaCB2012";
		String METHOD_NAME = "ValidarVigenciaCB2012";
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		PropertyInfo pi=new PropertyInfo(); 



		//agregando el parametro usuario
		pi.setName("usuario"); 
		pi.setValue(usr); 
		request.addProperty(pi);

		//agregando el parametro contrasenia
		PropertyInfo pi1=new PropertyInfo(); 
		pi1.setName("contrasenia"); 
		pi1.setValue(pass); 
		request.addProperty(pi1);

		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.dotNet = true;
		soapEnvelope.setOutputSoapObject(request); 

		HttpTransportSE aht = new HttpTransportSE(URL); 

		aht.call(SOAP_ACTION, soapEnvelope); 

		Object result;
		result = soapEnvelope.getResponse();

		return (result.toString()).toLowerCase();

	}

	/*
	 * Recuperar una string de nombres de construbases separadas por comas
	 * y regresarla como una lista de CharSequence
	 */
	public CharSequence[] getListaConstrubase() throws Exception{
		String NAMESPACE        = "http://tempuri.org/";
		String URL="http://services.example/WS/CBwcf.svc?wsdl";
		String SOAP_ACTION = "http://tempuri.org/ICBwcf/getListaConstrubase";
		String METHOD_NAME = "getListaConstrubase";
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		CharSequence[] arr;

		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.dotNet = true;
		soapEnvelope.setOutputSoapObject(request); 

		HttpTransportSE aht = new HttpTransportSE(URL); 

		aht.call(SOAP_ACTION, soapEnvelope); 

		Object result;
		result = soapEnvelope.getResponse();

		arr=(result.toString()).split(",");		
		return arr;

	}

	/*
	 * Rutina que se comunica con el servicio web para obtener el nombre del archivo de la 
	 * ultima version de la construbase seleccionada
	 */
	private String nombreArchivoDescarga() throws Exception
	{

		String NAMESPACE = "http://tempuri.org/";
		String URL="http://services.example/WS/CBwcf.svc?wsdl"; 
		String SOAP_ACTION = "http://tempuri.org/ICBwcf/getUltimaVersionConstrubase";
		String METHOD_NAME = "getUltimaVersionConstrubase";
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		PropertyInfo pi=new PropertyInfo(); 

		//agregando el parametro nombre de la construbase
		pi.setName("nomConstrubase"); 
		pi.setValue(mNomConstrubase); 
		request.addProperty(pi);

		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.dotNet = true;
		soapEnvelope.setOutputSoapObject(request); 

		HttpTransportSE aht = new HttpTransportSE(URL); 

		aht.call(SOAP_ACTION, soapEnvelope); 

		Object result;

		result = soapEnvelope.getResponse();


		return result.toString();
	}


	/*
	 * Descargar el archivo especificado de la carpeta ConstrubaseBD del servidor
	 * y guardarlo en la carpeta de archivos de la aplicacion con el nombre dado
	 */
	private void descarga(String nomArchivoDesgarga,String nombreDestino,boolean borraSiExiste) throws Exception{

		if(existeConstrubase() && borraSiExiste){
			//si existe la version anterior la borro
			mContext.deleteFile(nombreDestino);
		}
		String path="http://services.example/ws/ConstrubaseBD/";
		URL url = new URL(path+nomArchivoDesgarga);

		//create the new connection
		URLConnection urlconnection = url.openConnection();

		InputStream is = urlconnection.getInputStream();

		try (BufferedInputStream myInput = new BufferedInputStream(is);
				FileOutputStream myOutput = mContext.openFileOutput(nombreDestino,Context.MODE_PRIVATE)) {

			byte[] buffer = new byte[1024];
			int longitud=0;

			while ((longitud = myInput.read(buffer)) > 0)
			{
				myOutput.write(buffer, 0, longitud);
			}


			boolean siHizoFlush=false;
			do{
				try{
					myOutput.flush();
					siHizoFlush=true;
				}catch (IOException e){
					e.getMessage();				
				}
			}while (!siHizoFlush);
		}
	}

	/*
	 * Descomprime el archivo provisto utilizando el destino provisto
	 * despues elimina el origen para no generar ruido
	 */
	private void descomprime(String nomZip,String nombreDestino) throws Exception{
		try (FileInputStream fin = mContext.openFileInput(nomZip);
				ZipInputStream zin = new ZipInputStream(fin)) {
			zin.getNextEntry();

			byte[] buffer = new byte[1024];
			try (FileOutputStream myOutput = mContext.openFileOutput(nombreDestino,Context.MODE_PRIVATE)) {
				int longitud=0;

				while ( (longitud = zin.read(buffer)) > 0 ){
					myOutput.write(buffer, 0, longitud);
				}

				boolean siHizoFlush=false;
				do{
					try{
						myOutput.flush();
						siHizoFlush=true;
					}catch (IOException e){
						e.getMessage();				
					}
				}while (!siHizoFlush);
			}
			zin.closeEntry();
		}

		mContext.deleteFile(nomZip);
	}


}
