package es.calteto.mare.common.mii.services.jdbcservice;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Ordena las filas de un <code>SortableTableModel</code> seg&uacute;n una columna.
 * Los valores se comparan seg&uacute;n el tipo que el modelo da a la columna
 * (getColumnType): num&eacute;ricos si es un Number, con compareTo si es otro tipo
 * Comparable que los valores cumplen, y como texto en el resto de casos. Los null
 * van primero en orden ascendente. La ordenaci&oacute;n es estable y mueve las filas
 * con interchangeRowsToSort.
 */
public class TableSorter {

    private final SortableTableModel model;

    public TableSorter(SortableTableModel model) {
        this.model = model;
    }

    /**
     * Ordena las filas del modelo por la columna indicada.
     * @param column columna
     * @param ascent true para orden ascendente
     */
    public void sort(final int column, final boolean ascent) {
        int rc = model.getRowCount();
        final Class type = model.getColumnType(column);
        final Object[] values = new Object[rc];
        Integer[] order = new Integer[rc];
        for (int i = 0; i < rc; i++) {
            values[i] = model.getValueAt(i, column);
            order[i] = Integer.valueOf(i);
        }
        Arrays.sort(order, new Comparator<Integer>() {
            public int compare(Integer a, Integer b) {
                int c = compareValues(values[a.intValue()], values[b.intValue()], type);
                return ascent ? c : -c;
            }
        });

        // order[i] es la fila original que debe quedar en i; pos y at siguen los intercambios
        int[] pos = new int[rc];
        int[] at = new int[rc];
        for (int i = 0; i < rc; i++) {
            pos[i] = i;
            at[i] = i;
        }
        for (int i = 0; i < rc; i++) {
            int orig = order[i].intValue();
            int cur = pos[orig];
            if (cur != i) {
                model.interchangeRowsToSort(i, cur);
                int other = at[i];
                at[i] = orig;
                at[cur] = other;
                pos[orig] = i;
                pos[other] = cur;
            }
        }
    }

    private static int compareValues(Object a, Object b, Class type) {
        if (a == null || b == null) {
            return (a == null) ? ((b == null) ? 0 : -1) : 1;
        }
        if (Number.class.isAssignableFrom(type)) {
            return Double.compare(toDouble(a), toDouble(b));
        }
        if (type != String.class && Comparable.class.isAssignableFrom(type)
                && type.isInstance(a) && type.isInstance(b)) {
            return ((Comparable) a).compareTo(b);
        }
        return a.toString().compareTo(b.toString());
    }

    private static double toDouble(Object o) {
        return (o instanceof Number) ? ((Number) o).doubleValue()
                : Double.parseDouble(o.toString().trim());
    }
}
