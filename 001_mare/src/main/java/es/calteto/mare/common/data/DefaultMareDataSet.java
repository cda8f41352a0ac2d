/*
 * A serializable property bag keyed by arbitrary objects, backed by one synchronized HashMap that
 * every method reads or writes. Typed getters cast the stored object to the requested wrapper type
 * and come in two forms: single-argument ones throw NoSuchElementException for an absent key, and
 * those with a default return that default instead. Adding a value under an existing key replaces
 * the old value. Subclasses such as BaseDruidaDTO add getters that query the same storage map
 * directly.
 */
package es.calteto.mare.common.data;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

public class DefaultMareDataSet implements Serializable, IMareDataSet {

	/**
	 * Shared by the String and Object overloads, so "k" stored through either overload is the same
	 * entry; protected so subclasses can run their own containsKey/get checks on it.
	 */
	protected Map storage;
	
	/**
	 * Constructor
	 */
	public DefaultMareDataSet() {
		// The synchronized wrapper makes each single put, get or remove atomic, but a containsKey
		// followed by get in the methods below is two separate calls.
		storage = Collections.synchronizedMap(new HashMap());
	}
	
	/**
	 * @see es.calteto.mare.common.data.IMareDataSet#addProperty(Object, Object)
	 */
	public void addProperty(Object key, Object value) {
		// Put replaces any earlier value for an equal key, so adding twice keeps only the second
		// value.
		storage.put(key, value);
	} 
	
	/**
	 * @see es.calteto.mare.common.data.IMareDataSet#addProperty(String, Object)
	 */
	public void addProperty(String key, Object value) {
		// Picked over the Object overload whenever the key's static type is String; the effect on
		// storage is identical.
		storage.put(key, value);
	} 
	
	/**
	 * @see es.calteto.mare.common.data.IMareDataSet#clearProperty(Object)
	 */
	public void clearProperty(Object key) {
		storage.remove(key);	
	}
	
	/**
	 * @see es.calteto.mare.common.data.IMareDataSet#clearProperty(String)
	 */
	public void clearProperty(String key) {
		storage.remove(key);
	}
	
	/**
	 * @see es.calteto.mare.common.data.IMareDataSet#containsKey(Object)
	 */
	public boolean containsKey(Object key) {
		return storage.containsKey(key);
	}
	
	/**
	 * @see es.calteto.mare.common.data.IMareDataSet#containsKey(String)
	 */
	public boolean containsKey(String key) {
		return storage.containsKey(key);
	}
	
	/**
	 * @see es.calteto.mare.common.data.IMareDataSet#geFloat(String, float)
	 */
	public float geFloat(String key, float defaultValue) throws ClassCastException {
		// The cast is to Float with no numeric conversion: a stored Float 2.5f returns 2.5, while
		// a stored Double 2.5 throws ClassCastException.
		if (!storage.containsKey(key)) return defaultValue;
		else return ((Float)storage.get(key)).floatValue();
	}

	
	/**
	 * @see es.calteto.mare.common.data.IMareDataSet#getAndRemoveProperty(Object)
	 */
	public Object getAndRemoveProperty(Object key) throws NoSuchElementException {
				
		Object returnValue;
		
		// Only the presence of the key is checked, so a key mapped to null is returned as null and
		// still removed.
		if (storage.containsKey(key)) {
			returnValue = storage.get(key);
			storage.remove(key);
		}
		else {
			// The message embeds key.toString(), e.g. key "id" gives "El objeto con clave id no
			// existe.".
			throw(new NoSuchElementException("El objeto con clave " + key.toString() + " no existe."));			
		}
		
		return(returnValue);
	}
	
	/**
	 * @see es.calteto.mare.common.data.IMareDataSet#getAndRemoveProperty(Object, Object)
	 */
	public Object getAndRemoveProperty(Object key, Object defaultValue) {

		Object returnValue;

		// When the key is absent the storage is left untouched and the caller's default comes back
		// unchanged.
		if (storage.containsKey(key)) {
			returnValue = storage.get(key);
			storage.remove(key);
		}
		else returnValue = defaultValue;

		return(returnValue);
	}
	
	/**
	 * @see es.calteto.mare.common.data.IMareDataSet#getBoolean(String)
	 */
	public boolean getBoolean(String key) throws ClassCastException, NoSuchElementException{
		if (!storage.containsKey(key)) throw new NoSuchElementException();
		// A key present but mapped to null passes the check and then throws NullPointerException
		// when unboxed.
		return ((Boolean)storage.get(key)).booleanValue();
	}

	
	/**
	 * @see es.calteto.mare.common.data.IMareDataSet#getBoolean(String, boolean)
	 */
	public boolean getBoolean(String key, boolean defaultValue) throws ClassCastException{
		if (!storage.containsKey(key)) return defaultValue;
		else return ((Boolean)storage.get(key)).booleanValue();
	}

	/**
	 * @see es.calteto.mare.common.data.IMareDataSet#getBoolean(String, Boolean)
	 */
	public Boolean getBoolean(String key, Boolean defaultValue) throws ClassCastException{
		// Boxed variants return the stored object as is, so a key mapped to null yields null
		// rather than the default.
		if (!storage.containsKey(key)) return defaultValue;
		else return ((Boolean)storage.get(key));
	}	
	
	/**
	 * @see es.calteto.mare.common.data.IMareDataSet#getByte(String)
	 */
	public byte getByte(String key) throws ClassCastException, NoSuchElementException{
		if (!storage.containsKey(key)) throw new NoSuchElementException();
		// Only an exact Byte is accepted; a stored Integer 1 throws ClassCastException instead of
		// narrowing.
		return ((Byte)storage.get(key)).byteValue();
	}

	/**
	 * @see es.calteto.mare.common.data.IMareDataSet#getByte(String, byte)
	 */
	public byte getByte(String key, byte defaultValue) throws ClassCastException{
		if (!storage.containsKey(key)) return defaultValue;
		else return ((Byte)storage.get(key)).byteValue();
	}

	/**
	 * @see es.calteto.mare.common.data.IMareDataSet#getByte(String, Byte)
	 */
	public Byte getByte(String key, Byte defaultValue) throws ClassCastException{
		if (!storage.containsKey(key)) return defaultValue;
		else return ((Byte)storage.get(key));
	}

	/**
	 * @see es.calteto.mare.common.data.IMareDataSet#getDouble(String)
	 */
	public double getDouble(String key) throws ClassCastException, NoSuchElementException{
		if (!storage.containsKey(key)) throw new NoSuchElementException();
		return ((Double)storage.get(key)).doubleValue();
	}

	/**
	 * @see es.calteto.mare.common.data.IMareDataSet#getDouble(String, double)
	 */
	public double getDouble(String key, double defaultValue) throws ClassCastException {
		if (!storage.containsKey(key)) return defaultValue;
		else return ((Double)storage.get(key)).doubleValue();
	}

	/**
	 * @see es.calteto.mare.common.data.IMareDataSet#getDouble(String, Double)
	 */
	public Double getDouble(String key, Double defaultValue) throws ClassCastException{
		if (!storage.containsKey(key)) return defaultValue;
		else return ((Double)storage.get(key));
	}

	/**
	 * @see es.calteto.mare.common.data.IMareDataSet#getFloat(String)
	 */
	public float getFloat(String key) throws ClassCastException, NoSuchElementException{
		if (!storage.containsKey(key)) throw new NoSuchElementException();
		return ((Float)storage.get(key)).floatValue();
	}

	/**
	 * @see es.calteto.mare.common.data.IMareDataSet#getFloat(String, Float)
	 */
	public Float getFloat(String key, Float defaultValue) throws ClassCastException{
		if (!storage.containsKey(key)) return defaultValue;
		else return ((Float)storage.get(key));
	}

	/**
	 * @see es.calteto.mare.common.data.IMareDataSet#getInt(String)
	 */
	public int getInt(String key) throws ClassCastException, NoSuchElementException{
		if (!storage.containsKey(key)) throw new NoSuchElementException();
		// Requires an exact Integer: a stored Long 5L throws ClassCastException even though the
		// value fits in an int.
		return ((Integer)storage.get(key)).intValue();
	}

	/**
	 * @see es.calteto.mare.common.data.IMareDataSet#getInt(String, int)
	 */
	public int getInt(String key, int defaultValue) throws ClassCastException {
		if (!storage.containsKey(key)) return defaultValue;
		else return ((Integer)storage.get(key)).intValue();
	}

	/**
	 * @see es.calteto.mare.common.data.IMareDataSet#getInteger(String, Integer)
	 */
	public Integer getInteger(String key, Integer defaultValue) throws ClassCastException {
		// Same cast as getInt but without unboxing, so a null value or the default object passes
		// through.
		if (!storage.containsKey(key)) return defaultValue;
		else return ((Integer)storage.get(key));
	}

	/**
	 * @see es.calteto.mare.common.data.IMareDataSet#getKeys()
	 */
	public Iterator getKeys(){
		// The iterator walks the map's live key set view, so changes to storage while iterating
		// affect it.
		return storage.keySet().iterator();
	}
	
	/**
	 * @see es.calteto.mare.common.data.IMareDataSet#getKeys(String)
	 */
	public Iterator getKeys(String prefix){
		// The matching keys are collected into a separate set, so the returned iterator does not
		// reflect later changes to storage.
		HashSet result = new HashSet();
		Iterator it = storage.keySet().iterator();
		Object aux;
		while (it.hasNext()){
			aux = it.next();
			// Non-String keys are skipped, so keys added through the Object overloads never match
			// a prefix.
			if (aux instanceof String){
				// Example: keys "a.b", "a.c", "x" and Integer 5 with prefix "a." yield "a.b" and
				// "a.c"; an empty prefix matches every String key.
				if (((String)aux).startsWith(prefix)){
					result.add(aux);
				}	
			}
		}
		return result.iterator();
	}


	/**
	 * @see es.calteto.mare.common.data.IMareDataSet#getLong(String)
	 */
	public long getLong(String key) throws ClassCastException, NoSuchElementException{
		if (!storage.containsKey(key)) throw new NoSuchElementException();
		return ((Long)storage.get(key)).longValue();
	}

	/**
	 * @see es.calteto.mare.common.data.IMareDataSet#getLong(String, long)
	 */
	public long getLong(String key, long defaultValue) throws ClassCastException {
		if (!storage.containsKey(key)) return defaultValue;
		else return ((Long)storage.get(key)).longValue();
	}

	/**
	 * @see es.calteto.mare.common.data.IMareDataSet#getLong(String, Long)
	 */
	public Long getLong(String key, Long defaultValue) throws ClassCastException {
		if (!storage.containsKey(key)) return defaultValue;
		else return ((Long)storage.get(key));
	}	
	

	/**
	 * @see es.calteto.mare.common.data.IMareDataSet#getProperty(Object)
	 */
	public Object getProperty(Object key) throws NoSuchElementException {
		Object returnValue;
		// Unlike the typed getters there is no cast, so any stored object, including null, is
		// returned.
		if (storage.containsKey(key)) returnValue = storage.get(key);
		else throw(new NoSuchElementException("El objeto con clave " + key.toString() + " no existe."));		
		return(returnValue);
	}

	/**
	 * @see es.calteto.mare.common.data.IMareDataSet#getProperty(Object, Object)
	 */
	public Object getProperty(Object key, Object defaultValue) {
		Object returnValue;
		// Absent keys return the default; present keys return their value even when it is null.
		if (storage.containsKey(key)) returnValue = storage.get(key);
		else returnValue = defaultValue;
		return(returnValue);
	}
	
	/**
	 * @see es.calteto.mare.common.data.IMareDataSet#getShort(String)
	 */
	public short getShort(String key) throws ClassCastException , NoSuchElementException{
		if (!storage.containsKey(key)) throw new NoSuchElementException();
		return ((Short)storage.get(key)).shortValue();
	}

	/**
	 * @see es.calteto.mare.common.data.IMareDataSet#getShort(String, short)
	 */
	public short getShort(String key, short defaultValue) throws ClassCastException{
		if (!storage.containsKey(key)) return defaultValue;
		else return ((Short)storage.get(key)).shortValue();
	}

	/**
	 * @see es.calteto.mare.common.data.IMareDataSet#getShort(String, Short)
	 */
	public Short getShort(String key, Short defaultValue) throws ClassCastException{
		if (!storage.containsKey(key)) return defaultValue;
		else return ((Short)storage.get(key));
	}

	/**
	 * @see es.calteto.mare.common.data.IMareDataSet#getString(String)
	 */
	public String getString(String key) throws ClassCastException{
		// Relies on the cast alone, with no containsKey check before the get.
		return (String) storage.get(key);
	}

	/**
	 * @see es.calteto.mare.common.data.IMareDataSet#getString(String, String)
	 */
	public String getString(String key, String defaultValue) throws ClassCastException{
		// A stored non-String value such as an Integer throws ClassCastException instead of being
		// converted with toString.
		if (!storage.containsKey(key)) return defaultValue;
		else return (String) storage.get(key);
	}
	
	/**
	 * Añade o reemplaza el objeto asociado a la clave especificada.
	 */
	public void setProperty(String key, Object value){
		// Same effect as addProperty(String, Object): inserts or replaces.
		storage.put(key, value);		
	}
	
	/** 
	 * Devuelve una representación del objeto mediante un String.
	 * 
	 * @return <code>String</code> con una representación del objeto.
	 */
	public String toString(){
		// Output has a "DTO:" header line then one "key:value" line per entry, e.g. {"a"=1} gives
		// "DTO:\na:1\n"; entry order follows HashMap iteration and is not defined.
		StringBuffer result = new StringBuffer();
		Iterator it = this.getKeys();
		result.append("DTO:\n");
		while (it.hasNext()){
			Object o = it.next();
			// Every key comes from getKeys, so getProperty here finds the key and does not throw
			// unless another thread removes it in between.
			result.append(o +":"+ this.getProperty(o));
			result.append("\n");
		}
		return result.toString();
	}
}
