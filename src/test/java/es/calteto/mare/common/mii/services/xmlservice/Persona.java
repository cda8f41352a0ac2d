/*
 * Plain bean with a no-argument constructor and getter and setter pairs for nombre and edad, which
 * Castor uses to create and fill it when unmarshalling.
 */
package es.calteto.mare.common.mii.services.xmlservice;

/** Bean marshalled by XMLServiceTest. */
public class Persona {

	private String nombre;

	private int edad;

	public Persona() {
	}

	public Persona(String nombre, int edad) {
		this.nombre = nombre;
		this.edad = edad;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public int getEdad() {
		return edad;
	}

	public void setEdad(int edad) {
		this.edad = edad;
	}
}
