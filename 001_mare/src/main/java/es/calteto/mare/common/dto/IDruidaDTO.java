package es.calteto.mare.common.dto;

import java.io.Serializable;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.NoSuchElementException;

/**
 * This adds getters for java.sql.Date, java.sql.Timestamp and RecordSet values to those of
 * IMareDTO. As there, the no-default forms throw NoSuchElementException for an absent key, and the
 * default forms return the default only when the key is absent.
 */
public interface IDruidaDTO extends Serializable, IMareDTO  {


	/**
	 * Devuelve un objeto Java.sql.Date, o lanza una excepcion si el
	 * objeto no es de tipo Date;
	 *
	 * @param key String
	 * @return Date
	 */
	public java.sql.Date getDate(String key) throws ClassCastException, NoSuchElementException;

	/**
	 * Devuelve un objeto de tipo Java.sql.Date, puede lanzar una excepcion
	 * si el objeto no es del tipo requerido.
	 *
	 * @param key String
	 * @param defaultValue Date
	 * @return Date
	 */
	public java.sql.Date getDate(String key, Date defaultValue) throws ClassCastException;

	/**
	 * Devuelve un objeto RecordSet.
	 *
	 * @param key String
	 * @return RecordSet
	 */
	public es.calteto.mare.common.mii.services.jdbcservice.RecordSet getTable(String key)
			throws ClassCastException, NoSuchElementException;

	/**
	 * Devuelve un objeto de tipo RecordSet.
	 *
	 * @param key String
	 * @param defaultValue RecordSet
	 * @return RecordSet
	 */
	public es.calteto.mare.common.mii.services.jdbcservice.RecordSet getTable(String key, es.calteto.mare.common.mii.services.jdbcservice.RecordSet defaultValue)
			throws ClassCastException ;

	/**
	 * Devuelve un objeto Java.sql.Timestamp, o lanza una excepcion si el
	 * objeto no es de tipo Timestamp;
	 *
	 * @param key String
	 * @return Timestamp
	 */
	public Timestamp getTimestamp(String key) throws ClassCastException, NoSuchElementException;

	/**
	 * Devuelve un objeto de tipo Java.sql.Timestamp, puede lanzar una excepcion
	 * si el objeto no es del tipo requerido.
	 *
	 * @param key String
	 * @param defaultValue Timestamp
	 * @return Timestamp
	 */
	public Timestamp getTimestamp(String key, Timestamp defaultValue) throws ClassCastException;


}
