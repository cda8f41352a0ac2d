/*
 * Declares the operations of an in-memory tabular record set: reading and editing cells, rows and
 * columns, reshaping and reordering them, filtering with a Criterios object, sorting by a column
 * and rendering as text. Column metadata is exposed through a HashTableColumnModel, so callers
 * reach per-column properties by index rather than through the raw column identifiers.
 */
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
     * The returned model keeps each column's properties in a Hashtable used as that column's
     * identifier. Callers read and write those properties with getPropiedad and setPropiedad,
     * using a zero-based column index.
     */
    public abstract HashTableColumnModel getColumnModel();
    public abstract void setColumnModel(HashTableColumnModel tcm);
    public abstract int getColumnPosition(String ai_stNombreColumna);

    public abstract int getColumnCount();
    public abstract String getColumnName(int columnIndex);
    public abstract Class getColumnClass(int columnIndex);
    public abstract Class getColumnType(int column);
    public abstract int getRowCount();
    public abstract Hashtable getTable();
    public abstract Object getValueAt(int row, int col);
    public abstract void setValueAt(Object value, int row, int col);
    public abstract void moveRow(int start, int end, int newrow);
    public abstract void insertRow(int row,java.lang.Object[] rowData);
    public abstract void interchangeRows(int row,int otherRow);
    public abstract void interchangeRowsToSort(int rowA,int rowB);
    public abstract boolean juntaColumnas(int colum1,int colum2,int columBorrar);
    public abstract Vector getColumnIdentifiers();
    public abstract boolean existeFila(int fila);
    public abstract boolean existeColumna(int columna);
    public abstract Vector getRecords();
    public abstract Vector getRow(int row);
    public abstract Vector getColumn(int col);
    public abstract void interchangeColumns(int column,int otherColumn);
    /**
     * Two overloads accept identifiers as an array or a Vector, matching the paired array and
     * Vector variants of addRow, addColumn and insertRow.
     */
    public abstract void setColumnIdentifiers(Object[] newIdentifiers);
    public abstract void setColumnIdentifiers(Vector newIdentifiers);
    public abstract void addRow(java.lang.Object[] rowData);
    public abstract void addRow(Vector rowData);
    public abstract void addColumn(Object columnName);
    public abstract void addColumn(Object columnName,Object[] columnData);
    public abstract void addColumn(Object columnName,Vector columnData);
    public abstract void insertRow(int row,Vector rowData);
    public abstract void setColumnCount(int newSize);
    public abstract void setRowCount(int newSize);
    public abstract void removeRow(int row);
    public abstract void removeColumn(int column);
    public abstract void sortByColumn(int col, boolean ascendente);
    /**
     * Object already supplies toString, so redeclaring it here does not oblige any implementor to
     * override it.
     */
    public abstract String toString();
    public abstract String toStringTabFormat();
    public abstract boolean isInserted(Vector fila);

}
