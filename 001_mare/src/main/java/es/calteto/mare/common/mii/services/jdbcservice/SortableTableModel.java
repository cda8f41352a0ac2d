package es.calteto.mare.common.mii.services.jdbcservice;

/**
 * Define un modelo de tabla que soporta la ordenaci&oacute;n de sus datos.
 */
public interface SortableTableModel {
    /**
     * Devuelve el tipo de la columna indicada.
     */
    public Class getColumnType(int column);

    /**
     * Equivalente a TableModel.getRowCount().
     */
    public int getRowCount();

    /**
     * Equivalente a TableModel.getValueAt().
     */
    public Object getValueAt(int row, int column);

    /**
     * Intercambia dos filas en el modelo durante la ordenaci&oacute;n.
     */
    public void interchangeRowsToSort(int i, int j);

    /**
     * Ordena los datos en el modelo seg&uacute;n la columna indicada, de forma
     * ascendente o descendente.
     * @param column columna
     * @param ascent true para orden ascendente
     */
    public void sortByColumn(int column, boolean ascent);
}
