package es.calteto.mare.common.data;

import java.util.Iterator;
import java.util.NoSuchElementException;

public interface IMareDataSet { 


	/**
	 * Añade un nuevo objeto al MareDataSet usando la clave especificada.
	 * 
	 * @param key La clave con la que se añade a este MareDataSet.
	 * @param value El objeto a añadir al MareDataSet.
	 */ 
	void addProperty(Object key, Object value);

	/**
	 * Añade un nuevo objeto al MareDataSet usando la clave especificada.
	 * 
	 * @param key La clave con la que se añade a este MareDataSet.
	 * @param value El objeto a añadir al MareDataSet.
	 */ 
	void addProperty(String key, Object value);
	
	/**
     * Elimina la entrada de la llave especificada del MareDataSet.
     *
     * @param key La llave a eliminar.
     */
    void clearProperty(Object key);	

    /**
     * Elimina la entrada de la llave especificada del MareDataSet.
     *
     * @param key La llave a eliminar.
     */
    void clearProperty(String key);		
    
    /**
	 * Devuelve true si y sólo sí este MareDataSet contiene un objeto asociado a esta clave 
	 * específica.
	 *
	 * @param key La clave a comprobar.
	 * 
	 * @return true si y sólo sí este MareDataSet contiene un objeto asociado a esta clave 
	 * específica.
	 */
	boolean containsKey(Object key);
	
	/**
	 * Devuelve true si y sólo sí este MareDataSet contiene un objeto asociado a esta clave 
	 * específica.
	 *
	 * @param key La clave a comprobar.
	 * 
	 * @return true si y sólo sí este MareDataSet contiene un objeto asociado a esta clave 
	 * específica.
	 */	
	boolean containsKey(String key);
	
	/**
     * Devuelve el float que está asociado a la llave especificada,
     * o el valor por defecto si dicha llave no está asociada a ningún
     * elemento.
     *
     * @param key La llave del elemento deseado.
     * @param defaultValue El objeto a devolver por defecto.
     *
     * @return El float asociado a la llave especificada o el
     *         valor por defecto.
     *
     * @throws ClassCastException Cuando el elemento de la llave no es
     *         del tipo float.
     */
    float geFloat(String key, float defaultValue) throws ClassCastException;
	
	/**
     * Devuelve el elemento que está asociado con la llave especificada y
     * elimina la entrada correspondiente (ambas cosas al mismo tiempo).
     *
     * @param key La llave del elemento deseado.
     *
     * @return El elemento asociado a la llave.
     *
     * @throws NoSuchElementException Si el key no está en el MareDataSet.
     */
    Object getAndRemoveProperty(Object key) throws NoSuchElementException ;
	
	/**
     * Devuelve el elemento que está asociado con la llave especificada y
     * elimina la entrada correspondiente (ambas cosas al mismo tiempo), o el
     * valor por defecto si no estaba asociada a ningún elemento.
     *
     * @param key La llave del elemento deseado.
     * @param defaultValue El objeto a devolver si el MareDataSet no
     *                     contiene la llave especificada.
     *
     * @return El elemento asociado a la llave, o el valor por defecto
     *         si la llave no está contenida en el MareDataSet.
     */
    Object getAndRemoveProperty(Object key, Object defaultValue) ;
	 
	/**
     * Devuelve el boolean que está asociado a la llave especificada.
     *
     * @param key La llave del elemento deseado.
     *
     * @return El boolean asociado a la llave especificada.
     *
     * @throws ClassCastException Cuando el elemento de la llave no es
     *         del tipo boolean.
     *         
     * @throws NoSuchElementException Si el key no está en el MareDataSet.
     */
    boolean getBoolean(String key) throws ClassCastException, NoSuchElementException;
	
	/**
     * Devuelve el boolean que está asociado a la llave especificada,
     * o el valor por defecto si dicha llave no está asociada a ningún
     * elemento.
     *
     * @param key La llave del elemento deseado.
     * @param defaultValue El objeto a devolver por defecto.
     *
     * @return El boolean asociado a la llave especificada o el
     *         valor por defecto.
     *
     * @throws ClassCastException Cuando el elemento de la llave no es
     *         del tipo boolean.
     */
    boolean getBoolean(String key, boolean defaultValue) throws ClassCastException;
	
	/**
     * Devuelve el Boolean que está asociado a la llave especificada,
     * o el valor por defecto si dicha llave no está asociada a ningún
     * elemento.
     *
     * @param key La llave del elemento deseado.
     * @param defaultValue El objeto a devolver por defecto.
     *
     * @return El Boolean asociado a la llave especificada o el
     *         valor por defecto.
     *
     * @throws ClassCastException Cuando el elemento de la llave no es
     *         del tipo Boolean.
     */
    Boolean getBoolean(String key, Boolean defaultValue) throws ClassCastException;
	
	/**
     * Devuelve el byte que está asociado a la llave especificada.
     *
     * @param key La llave del elemento deseado.
     *
     * @return El byte asociado a la llave especificada.
     *
     * @throws ClassCastException Cuando el elemento de la llave no es
     *         del tipo byte.
     *         
     * @throws NoSuchElementException Si el key no está en el MareDataSet.
     */
    byte getByte(String key) throws ClassCastException, NoSuchElementException;
	
	/**
     * Devuelve el byte que está asociado a la llave especificada,
     * o el valor por defecto si dicha llave no está asociada a ningún
     * elemento.
     *
     * @param key La llave del elemento deseado.
     * @param defaultValue El objeto a devolver por defecto.
     *
     * @return El byte asociado a la llave especificada o el
     *         valor por defecto.
     *
     * @throws ClassCastException Cuando el elemento de la llave no es
     *         del tipo byte.
     */
    byte getByte(String key, byte defaultValue) throws ClassCastException;
	
	/**
     * Devuelve el Byte que está asociado a la llave especificada,
     * o el valor por defecto si dicha llave no está asociada a ningún
     * elemento.
     *
     * @param key La llave del elemento deseado.
     * @param defaultValue El objeto a devolver por defecto.
     *
     * @return El Byte asociado a la llave especificada o el
     *         valor por defecto.
     *
     * @throws ClassCastException Cuando el elemento de la llave no es
     *         del tipo Byte.
     */
    Byte getByte(String key, Byte defaultValue) throws ClassCastException;
	
	/**
     * Devuelve el double que está asociado a la llave especificada.
     *
     * @param key La llave del elemento deseado.
     *
     * @return El double asociado a la llave especificada.
     *
     * @throws ClassCastException Cuando el elemento de la llave no es
     *         del tipo double.
     *         
     * @throws NoSuchElementException Si el key no está en el MareDataSet.
     */
    double getDouble(String key) throws ClassCastException, NoSuchElementException ;
	
	/**
     * Devuelve el double que está asociado a la llave especificada,
     * o el valor por defecto si dicha llave no está asociada a ningún
     * elemento.
     *
     * @param key La llave del elemento deseado.
     * @param defaultValue El objeto a devolver por defecto.
     *
     * @return El double asociado a la llave especificada o el
     *         valor por defecto.
     *
     * @throws ClassCastException Cuando el elemento de la llave no es
     *         del tipo double.
     */
    double getDouble(String key, double defaultValue) throws ClassCastException;
	
	/**
     * Devuelve el Double que está asociado a la llave especificada,
     * o el valor por defecto si dicha llave no está asociada a ningún
     * elemento.
     *
     * @param key La llave del elemento deseado.
     * @param defaultValue El objeto a devolver por defecto.
     *
     * @return El Double asociado a la llave especificada o el
     *         valor por defecto.
     *
     * @throws ClassCastException Cuando el elemento de la llave no es
     *         del tipo Double.
     */
    Double getDouble(String key, Double defaultValue) throws ClassCastException;
	
	/**
     * Devuelve el float que está asociado a la llave especificada.
     *
     * @param key La llave del elemento deseado.
     *
     * @return El float asociado a la llave especificada.
     *
     * @throws ClassCastException Cuando el elemento de la llave no es
     *         del tipo float.
     *         
     * @throws NoSuchElementException Si el key no está en el MareDataSet.
     */
    float getFloat(String key) throws ClassCastException, NoSuchElementException;
	
	/**
     * Devuelve el Float que está asociado a la llave especificada,
     * o el valor por defecto si dicha llave no está asociada a ningún
     * elemento.
     *
     * @param key La llave del elemento deseado.
     * @param defaultValue El objeto a devolver por defecto.
     *
     * @return El Float asociado a la llave especificada o el
     *         valor por defecto.
     *
     * @throws ClassCastException Cuando el elemento de la llave no es
     *         del tipo Float.
     */
    Float getFloat(String key, Float defaultValue) throws ClassCastException;
	
	/**
     * Devuelve el int que está asociado a la llave especificada.
     *
     * @param key La llave del elemento deseado.
     *
     * @return El int asociado a la llave especificada.
     *
     * @throws ClassCastException Cuando el elemento de la llave no es
     *         del tipo int.
     *         
     * @throws NoSuchElementException Si el key no está en el MareDataSet.
     */
    int getInt(String key) throws ClassCastException, NoSuchElementException;
	
	/**
     * Devuelve el int que está asociado a la llave especificada,
     * o el valor por defecto si dicha llave no está asociada a ningún
     * elemento.
     *
     * @param key La llave del elemento deseado.
     * @param defaultValue El objeto a devolver por defecto.
     *
     * @return El int asociado a la llave especificada o el
     *         valor por defecto.
     *
     * @throws ClassCastException Cuando el elemento de la llave no es
     *         del tipo int.
     */
    int getInt(String key, int defaultValue) throws ClassCastException;
	
	/**
     * Devuelve el Integer que está asociado a la llave especificada,
     * o el valor por defecto si dicha llave no está asociada a ningún
     * elemento.
     *
     * @param key La llave del elemento deseado.
     * @param defaultValue El objeto a devolver por defecto.
     *
     * @return El Integer asociado a la llave especificada o el
     *         valor por defecto.
     *
     * @throws ClassCastException Cuando el elemento de la llave no es
     *         del tipo Integer.
     */
    Integer getInteger(String key, Integer defaultValue) throws ClassCastException;
	
	/**
     * @return un iterator con las llaves del MareDataSet.
     */
    Iterator getKeys();
	
	/**
     * @return un iterator con un subconjunto de keys cuyos nombres
     * comienza por la clave especificada.
     */
    Iterator getKeys(String prefix);
	
	 /**
     * Devuelve el long que está asociado a la llave especificada.
     *
     * @param key La llave del elemento deseado.
     *
     * @return El long asociado a la llave especificada.
     *
     * @throws ClassCastException Cuando el elemento de la llave no es
     *         del tipo long.
     *         
     * @throws NoSuchElementException Si el key no está en el MareDataSet.
     */
    long getLong(String key) throws ClassCastException , NoSuchElementException;
	 
	/**
     * Devuelve el long que está asociado a la llave especificada,
     * o el valor por defecto si dicha llave no está asociada a ningún
     * elemento.
     *
     * @param key La llave del elemento deseado.
     * @param defaultValue El objeto a devolver por defecto.
     *
     * @return El long asociado a la llave especificada o el
     *         valor por defecto.
     *
     * @throws ClassCastException Cuando el elemento de la llave no es
     *         del tipo long.
     */
    long getLong(String key, long defaultValue) throws ClassCastException;
	
	/**
     * Devuelve el Long que está asociado a la llave especificada,
     * o el valor por defecto si dicha llave no está asociada a ningún
     * elemento.
     *
     * @param key La llave del elemento deseado.
     * @param defaultValue El objeto a devolver por defecto.
     *
     * @return El Long asociado a la llave especificada o el
     *         valor por defecto.
     *
     * @throws ClassCastException Cuando el elemento de la llave no es
     *         del tipo Long.
     */
    Long getLong(String key, Long defaultValue) throws ClassCastException;
	 
	 /**
     * Devuelve el elemento que está asociado a la llave especificada.
     *
     * @param key La llave del elemento deseado.
     *
     * @return El elemento asociado a la llave.
     *
     * @throws NoSuchElementException Si el key no está en el MareDataSet.
     */
    Object getProperty(Object key) throws NoSuchElementException ;
	
	/**
     * Devuelve el elemento que está asociado a la llave especificada,
     * o el valor por defecto si no estaba asociada a ningún elemento.
     *
     * @param key La llave del elemento deseado.
     * @param defaultValue El objeto a devolver por defecto si no
     *                     contiene la llave.
     *
     * @return El elemento asociado a la llave o el valor por defecto
     *         cuando la llave no está contenida en el MareDataSet.
     */
    Object getProperty(Object key, Object defaultValue);
	
	/**
     * Devuelve el short que está asociado a la llave especificada.
     *
     * @param key La llave del elemento deseado.
     *
     * @return El short asociado a la llave especificada.
     *
     * @throws ClassCastException Cuando el elemento de la llave no es
     *         del tipo short.
     *         
     * @throws NoSuchElementException Si el key no está en el MareDataSet.
     */
    short getShort(String key) throws ClassCastException , NoSuchElementException;
	 
	/**
     * Devuelve el short que está asociado a la llave especificada,
     * o el valor por defecto si dicha llave no está asociada a ningún
     * elemento.
     *
     * @param key La llave del elemento deseado.
     * @param defaultValue El objeto a devolver por defecto.
     *
     * @return El short asociado a la llave especificada o el
     *         valor por defecto.
     *
     * @throws ClassCastException Cuando el elemento de la llave no es
     *         del tipo short.
     */
    short getShort(String key, short defaultValue) throws ClassCastException;
	 
	/**
     * Devuelve el Short que está asociado a la llave especificada,
     * o el valor por defecto si dicha llave no está asociada a ningún
     * elemento.
     *
     * @param key La llave del elemento deseado.
     * @param defaultValue El objeto a devolver por defecto.
     *
     * @return El Short asociado a la llave especificada o el
     *         valor por defecto.
     *
     * @throws ClassCastException Cuando el elemento de la llave no es
     *         del tipo Short.
     */
    Short getShort(String key, Short defaultValue) throws ClassCastException;
	
	/**
     * Devuelve la cadena que está asociado a la llave especificada.
     *
     * @param key La llave del elemento deseado.
     *
     * @return La cadena asociada a la llave especificada.
     *
     * @throws ClassCastException Cuando el elemento de la llave no es
     *         del tipo cadena.
     *         
     * @throws NoSuchElementException Si el key no está en el MareDataSet.
     */
    String getString(String key) throws ClassCastException, NoSuchElementException;
	
	/**
     * Devuelve la cadena que está asociado a la llave especificada,
     * o el valor por defecto si dicha llave no está asociada a ningún
     * elemento.
     *
     * @param key La llave del elemento deseado.
     * @param defaultValue El objeto a devolver por defecto.
     *
     * @return La cadena asociada a la llave especificada o el
     *         valor por defecto.
     *
     * @throws ClassCastException Cuando el elemento de la llave no es
     *         del tipo cadena.
     */
    String getString(String key, String defaultValue) throws ClassCastException;
}
