/*
 * Sustituto de la biblioteca ksoap2 (stubs/): el Fault de SOAP 1.1 que devuelve el servidor.
 */
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {
	public String faultcode;
	public String faultstring;

	public SoapFault(String faultcode, String faultstring) {
		super(faultstring);
		this.faultcode = faultcode;
		this.faultstring = faultstring;
	}
}
