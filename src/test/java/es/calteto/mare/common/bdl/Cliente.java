package es.calteto.mare.common.bdl;

import org.exolab.castor.jdo.TimeStampable;

/**
 * Business class of the BDL tests: Castor-mapped in conf/bdl/mapping.xml (TimeStampable, as Castor
 * requires of an object updated in a later transaction), JDBC-mapped to ClienteDao.
 */
public class Cliente implements TimeStampable {
	private int id;
	private String nombre;
	private long timeStamp;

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

	public long jdoGetTimeStamp() {
		return timeStamp;
	}

	public void jdoSetTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}
}
