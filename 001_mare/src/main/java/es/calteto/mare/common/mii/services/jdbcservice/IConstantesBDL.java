/*
 * Holds the string keys shared by the JDBC service classes: the first group names entries in a
 * table Hashtable, the second names per-column properties.
 */
package es.calteto.mare.common.mii.services.jdbcservice;

/**
 * Define las constantes utilizadas por los distintos tipos de Base de Dato
 */

public interface IConstantesBDL{

    static final String FILA             = "Row";
    static final String NUMERO_FILAS     = "numRow";
    /**
     * HashTableColumnModel(Hashtable) reads this key and casts its value to a Vector of column
     * names.
     */
    static final String NOMBRES_COLUMNAS = "vectorIdentificadores";
    static final String ETIQUETAS_COLUMNAS = "etiquetasColumnas";
    static final String CLASES_COLUMNAS  = "clasesColumnas";
    static final String TIPOS_COLUMNAS   = "tiposColumnas";
    static final String LONGITUDES_COLUMNAS = "longitudesColumnas";

    /**
     * HashTableColumnModel stores each column's name under this key in that column's identifier
     * Hashtable.
     */
    static final String NOMBRE           = "NOMBRE";
    static final String TIPO             = "TIPO";
    static final String LONGITUD         = "LONGITUD";
    static final String EDITABLE         = "EDITABLE";
    static final String TIPO_ACCESO      = "TIPO_ACCESO";
}
