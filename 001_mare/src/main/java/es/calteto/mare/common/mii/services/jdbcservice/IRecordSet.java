package es.calteto.mare.common.mii.services.jdbcservice;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Description: Definición de las propiedades de un registro
 */

public interface IRecordSet {

    public abstract boolean esVacio();

    public abstract boolean uneColumnas(int ai_posCol[], boolean ai_bPonerCero);

    public abstract IRecordSet select(Criterios cr);

    /**
     * This returns the concrete HashTableColumnModel, so callers reach per-column properties
     * through getPropiedad and setPropiedad without a cast.
     */
    public abstract HashTableColumnModel getColumnModel();
    public abstract void setColumnModel(HashTableColumnModel tcm);
    public abstract int getColumnPosition(String ai_stNombreColumna);

    public abstract int getColumnCount();
    public abstract String getColumnName(int i);
    public abstract Class getColumnClass(int i);
    public abstract Class getColumnType(int i);
    public abstract int getRowCount();
    public abstract Hashtable getTable();
    public abstract Object getValueAt(int row, int col);
    public abstract void setValueAt(Object value, int row, int col);
    public abstract void moveRow(int start, int end, int newrow);
    public abstract void insertRow(int i,java.lang.Object[] objs);
    public abstract void interchangeRows(int i,int i1);
    public abstract void interchangeRowsToSort(int i,int i1);
    public abstract boolean juntaColumnas(int i,int i1,int i2);
    public abstract Vector getColumnIdentifiers();
    public abstract boolean existeFila(int fila);
    public abstract boolean existeColumna(int columna);
    public abstract Vector getRecords();
    public abstract Vector getRow(int row);
    public abstract Vector getColumn(int col);
    public abstract void interchangeColumns(int i,int i1);
    public abstract void setColumnIdentifiers(Object[] objs);
    public abstract void setColumnIdentifiers(Vector v);
    public abstract void addRow(java.lang.Object[] objs);
    public abstract void addRow(Vector v);
    public abstract void addColumn(Object obj);
    public abstract void addColumn(Object obj,Object[] objs);
    public abstract void addColumn(Object obj,Vector v);
    public abstract void insertRow(int i,Vector v);
    public abstract void setColumnCount(int i);
    public abstract void setRowCount(int i);
    public abstract void removeRow(int i);
    public abstract void removeColumn(int i);
    public abstract void sortByColumn(int col, boolean ascendente);
    /**
     * Declaring toString here forces nothing on implementers, because Object's toString already
     * satisfies it.
     */
    public abstract String toString();
    public abstract String toStringTabFormat();
    public abstract boolean isInserted(Vector v);

}
