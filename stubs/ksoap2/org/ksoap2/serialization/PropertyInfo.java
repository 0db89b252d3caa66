/*
 * Sustituto de la biblioteca ksoap2 (stubs/): un parametro con nombre de una llamada SOAP.
 */
package org.ksoap2.serialization;

public class PropertyInfo {
	public String name;
	public Object value;

	public void setName(String name) {
		this.name = name;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
