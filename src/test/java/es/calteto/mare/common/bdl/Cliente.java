package es.calteto.mare.common.bdl;

/** Business class of the BDL tests: Castor-mapped in conf/bdl/mapping.xml, JDBC-mapped to ClienteDao. */
public class Cliente {
	private int id;
	private String nombre;

	public Cliente() {
	}

	public Cliente(int id, String nombre) {
		this.id = id;
		this.nombre = nombre;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
}
