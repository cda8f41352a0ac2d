/*
 * Extends the map-backed DTO with getters for java.sql.Date, java.sql.Timestamp and RecordSet
 * values, following the same pattern: one form throws NoSuchElementException for an absent key,
 * the other returns a default.
 */
package es.calteto.mare.common.dto;

import es.calteto.mare.common.mii.services.jdbcservice.RecordSet;

import java.io.Serializable;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.Iterator;
import java.util.NoSuchElementException;

public class BaseDruidaDTO extends MareDTO implements Serializable, IDruidaDTO {

    public BaseDruidaDTO(){
        super();
    }

    /**
     * The implicit super() call creates the storage map before the loop fills it with every key
     * and value the source reports.
     */
    public BaseDruidaDTO(IMareDTO dto){
    	Iterator i = dto.getKeys();
    	Object o;
    	while (i.hasNext()){
    		o = i.next();
    		// Because o is an Object the Object overload of addProperty is used, so String keys
    		// end up in the same entries as if added by name.
    		this.addProperty(o, dto.getProperty(o));
    	}
    }

	/**
	 * @see es.calteto.mare.common.dto.IDruidaDTO#getDate(String)
	 */
	public Date getDate(String key) throws ClassCastException, NoSuchElementException {
		if (!storage.containsKey(key)) throw new NoSuchElementException();
		// A stored Timestamp throws ClassCastException here, since it extends java.util.Date but
		// not java.sql.Date.
		return (Date)storage.get(key);

	}

	/**
	 * @see es.calteto.mare.common.dto.IDruidaDTO#getDate(String,  Date)
	 */
	public Date getDate(String key,  Date defaultValue) throws ClassCastException{
		if (!storage.containsKey(key)) return defaultValue;
		else return (Date)storage.get(key);
	}

	/**
	 * @see es.calteto.mare.common.dto.IDruidaDTO#getTable(String)
	 */
	public RecordSet getTable(String key) throws ClassCastException, NoSuchElementException{
		if (!storage.containsKey(key)) throw new NoSuchElementException();
		return (RecordSet)storage.get(key);
	}

	/**
	 * @see es.calteto.mare.common.dto.IDruidaDTO#getTable(String, RecordSet)
	 */
	public RecordSet getTable(String key, RecordSet defaultValue) throws ClassCastException{
		if (!storage.containsKey(key)) return defaultValue;
		else return (RecordSet)storage.get(key);
	}

	/**
	 * @see es.calteto.mare.common.dto.IDruidaDTO#getTimestamp(String)
	 */
	public Timestamp getTimestamp(String key) throws ClassCastException, NoSuchElementException {
		if (!storage.containsKey(key)) throw new NoSuchElementException();
		return (Timestamp)storage.get(key);
	}

	/**
	 * @see es.calteto.mare.common.dto.IDruidaDTO#getTimestamp(String,  Timestamp)
	 */
	public Timestamp getTimestamp(String key,  Timestamp defaultValue) throws ClassCastException{
		if (!storage.containsKey(key)) return defaultValue;
		else return (Timestamp)storage.get(key);
	}

}
