package es.calteto.mare.common.mii.services.jdbcservice;

import es.calteto.mare.common.log.MareDebug;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * Implementa un ResultSet independiente. Es muy parecido a un
 * DefaultTableModel, salvo porque en este, se almacena como una estructura de
 * datos en forma de hashtable el vector de datos en vez de ser un Vector de
 * Vectores
 */
public class RecordSet extends AbstractTableModel implements
        SortableTableModel, Serializable, IConstantesBDL, IRecordSet {

    /**
     * Vector de nombres de columna
     */
    private Vector columnIdentifiers;

    /**
     * Tabla de datos
     */
    private Hashtable table;

    //modelo de las columnas
    private HashTableColumnModel table_column = null;

    public RecordSet() {
        columnIdentifiers = new Vector();
        table = new Hashtable();
    }

    /**
     * Construye un RecordSet con una columna por cada campo declarado de los
     * objetos de la colecci&oacute;n y una fila (con valores null) por cada objeto.
     */
    public RecordSet(Collection col) throws Exception {
        this();
        MareDebug.write("RecordSet()");
        Iterator it = col.iterator();
        Object o;
        Field[] fields;
        int i = 0;
        while (it.hasNext()) {
            o = it.next();
            // Columns come from the first element's declared fields only. Every row is an array of
            // nulls sized by its own element's field count, and addRow pads or cuts it to the
            // column count.
            fields = o.getClass().getDeclaredFields();
            if (i == 0) {
                for (int j = 0; j < fields.length; j++) {
                    this.addColumn(fields[j].getName());
                }
            }
            Object[] rowData = new Object[fields.length];

            // This loop only logs the names of getter methods. It assigns no values to rowData.
            for (int k = 0; k < fields.length; k++) {
                Method[] methods = o.getClass().getMethods();
                for (int l = 0; l < methods.length; l++) {
                    if (methods[l].getName().startsWith("get")) {
                        MareDebug.write("El m\u00e9todo se llama: "
                                + methods[l].getName());
                    }
                }
            }
            // An empty collection gives a RecordSet with no columns and no rows.
            this.addRow(rowData);
            i++;
        }
    }

    /**
     * Construye un RecordSet a partir de una Hashtable con los identificadores
     * de columna, el n&uacute;mero de filas y los datos de cada fila.
     */
    public RecordSet(Hashtable ht) {
        this();
        try {
            if (ht != null) {
                //vectorIdentificadores	Vector con los nombres de las columnas
                //numRow	Integer con el numero de filas
                //Row0, Row1, ...	Vector<Object> con los datos de cada fila
                Vector vIdentificadores = (Vector) ht.get("vectorIdentificadores");
                this.setColumnIdentifiers(vIdentificadores);

                // A missing "numRow" entry means zero rows. Each "RowN" vector is stored as is and
                // resized to the column count.
                Integer filas = (Integer) ht.get("numRow");
                int numerofilas = (filas != null) ? filas.intValue() : 0;

                for (int i = 0; i < numerofilas; i++) {
                    this.addRow((Vector) ht.get("Row" + i));
                }
                return;
            }
        } catch (Exception ex) {
            // Any failure is only printed, and rows added before it stay in the RecordSet.
            System.out.println("HashtableTableModel: " + ex.toString());
        }
    }

    public RecordSet(ResultSet rs) throws Exception {
        this();
        // Identifiers are added directly rather than through addColumn, which is valid only while
        // there are no rows yet. They are upper-cased to match addColumn.
        java.sql.ResultSetMetaData rsmd = rs.getMetaData();
        for (int i = 1; i <= rsmd.getColumnCount(); i++) {
            String columnName = rsmd.getColumnName(i);
            columnIdentifiers.addElement(columnName.toUpperCase());
        }
        while (rs.next()) {
            Vector fila = new Vector();
            for (int i = 1; i <= rsmd.getColumnCount(); i++) {
                Object value = rs.getObject(i);
                fila.addElement(value);
            }
            addRow(fila);
        }
    }

    /**
     * Constructor para paginaci&oacute;n: salta las filas de las p&aacute;ginas
     * anteriores a <code>pageCount</code> y carga como m&aacute;ximo
     * <code>pageSize</code> filas.
     * @param rs ResultSet
     * @param pageCount int
     * @param pageSize int
     * @throws Exception
     */
    public RecordSet(ResultSet rs, int pageCount, int pageSize) throws Exception {
        this();
        java.sql.ResultSetMetaData rsmd = rs.getMetaData();
        for (int i = 1; i <= rsmd.getColumnCount(); i++) {
            String columnName = rsmd.getColumnName(i);
            this.addColumn(columnName.toUpperCase());
        }
        // Worked example: pageCount=3 and pageSize=20 skip (3-1)*20=40 rows and then load at most
        // 20. A pageCount of 1 or less skips nothing.
        int jumpSize = ((pageCount - 1) * pageSize);
        while (jumpSize > 0) {
            jumpSize--;
            if (!rs.next())
                break;
        }
        // rs.next() is tested before pageSize, so once a full page is loaded the cursor has
        // advanced one row further.
        while (rs.next() && pageSize > 0) {
            pageSize--;
            Vector fila = new Vector();
            for (int i = 1; i <= rsmd.getColumnCount(); i++) {
                Object value = rs.getObject(i);
                fila.addElement(value);
            }
            addRow(fila);
        }
    }

    /**
     * Construye una copia de una tabla dada.
     */
    public static RecordSet clone(RecordSet htm) {
        RecordSet copia = new RecordSet();
        int nfils = htm.getRowCount();
        int ncols = htm.getColumnCount();
        Vector ides_copia = new Vector(ncols);
        //El nombre de las columnas....
        for (int i = 0; i < ncols; i++) {
            Object id_column = htm.getColumnName(i);
            ides_copia.add(id_column);
        }
        // Identifiers are set before any row is added, so each added row is sized to the full
        // column count.
        copia.setColumnIdentifiers(ides_copia);

        //Los datos de las columnas....
        for (int i = 0; i < nfils; i++) {
            Vector rowData_copia = new Vector(ncols);
            Vector rowData_htm = htm.getRow(i);
            for (int j = 0; j < ncols; j++) {
                Object obj_htm = rowData_htm.get(j);
                Object obj_copia = null;
                // Integer and Boolean cells are rebuilt from their text. String and every other
                // type become a String, so the copy holds new objects of those types; null stays null.
                if (obj_htm instanceof String) {
                    obj_copia = obj_htm.toString();
                } else if (obj_htm instanceof Integer) {
                    obj_copia = new Integer(obj_htm.toString());
                } else if (obj_htm instanceof Boolean) {
                    obj_copia = new Boolean(obj_htm.toString());
                } else if (obj_htm != null) {
                    obj_copia = obj_htm.toString();
                }
                rowData_copia.add(obj_copia);
            }
            //Agregamos la fila a la copia...
            copia.addRow(rowData_copia);
        }
        return copia;
    }

    /**
     * @see Object#toString
     */
    public String toString() {
        // Hashtable iteration order is not row order, so rows may print in any order.
        return table.toString();
    }

    /**
     * Crea un vector con los componentes del array. Si 'anArray' es null
     * devuelve null.
     */
    private static Vector convertToVector(Object[] anArray) {
        // A null array gives null, which the addRow, addColumn and insertRow overloads treat as an
        // empty vector.
        Vector v = null;
        if (anArray != null) {
            v = new Vector(anArray.length);
            for (int i = 0; i < anArray.length; i++)
                v.addElement(anArray[i]);
            return v;
        }
        return v;
    }

    /**
     * Aniade una nueva columna al modelo con el nombre indicado
     *
     * @param columnName Nombre de la columna
     */
    public void addColumn(Object columnName) {
        addColumn(columnName, (Vector) null);
    }

    /**
     * Aniade una nueva columna al modelo con el nombre indicado Si no se le dan
     * datos para las filas, la columna aparecera con valores null
     *
     * @param columnName Nombre de la columna
     * @param columnData Array con los valores de la columna, puede ser null.
     */
    public void addColumn(Object columnName, Object[] columnData) {
        addColumn(columnName, convertToVector(columnData));
    }

    /**
     * Aniade una nueva columna al modelo con el nombre indicado Si no se le dan
     * datos para las filas, la columna aparecera con valores null
     *
     * @param columnName Nombre de la columna
     * @param columnData Vector con los valores de la columna, puede ser null.
     */
    public void addColumn(Object columnName, Vector columnData) {
        if (columnName == null) {
            throw new IllegalArgumentException("addColumn() - null parameter");
        } else {
            // The name must be a String because of the cast, and it is stored upper-cased. Every
            // column name added here is therefore upper case.
            columnIdentifiers.addElement(((String) columnName).toUpperCase());
        }
        if (columnData == null)
            columnData = new Vector();

        // setSize changes the caller's vector in place. Values beyond the row count are dropped
        // and missing ones become null, one per existing row.
        columnData.setSize(this.getRowCount());
        int rc = this.getRowCount();
        for (int nfil = 0; nfil < rc; nfil++) {
            Object value = columnData.elementAt(nfil);
            Vector rowData = (Vector) table.get(this.key(nfil));
            rowData.addElement(value);
        }
    }// end addColumn()

    /**
     * Aniade una fila al modelo.
     *
     * @param rowData Un array de objetos con los datos de una fila. Si es
     *                null, se aniade una fila vac&iacute;a.
     */
    public void addRow(Object[] rowData) {
        addRow(convertToVector(rowData));
    }

    /**
     * Aniade una fila al modelo.
     *
     * @param rowData Un vector de objetos con los datos de una fila. Si el vector es
     *                null, se aniade una fila vac&iacute;a.
     */
    public void addRow(Vector rowData) {
        int cc = this.getColumnCount();
        int rc = this.getRowCount();

        if (rowData == null)
            rowData = new Vector();

        // The caller's vector itself becomes the stored row, resized in place to the column count:
        // extra values are cut off and missing ones become null.
        rowData.setSize(cc);
        // The new row always gets key rc, the next free index, which keeps the keys contiguous.
        table.put(key(rc), rowData);
    }

    /**
     * M&eacute;todo que indica si la tabla est&aacute; vac&iacute;a, no
     * tiene filas (row).
     * @return true si la el n&uacute;mero de filas es cero.
     *     false si el n&uacute;mero de filas es mayor que cero.
     *
     */
    public boolean esVacio() {
        return (this.getRowCount() == 0);
    }

    /**
     * Indica si la columna existe en la tabla
     * @param column columna a la que se pretende acceder
     * @return true si la columna existe en la tabla
     *    false si la columna no existe en la tabla.
     */
    public boolean existeColumna(int column) {
        int cc = this.getColumnCount();
        return (0 <= column) && (column < cc);
    }

    /**
     * Indica si la fila existe en la tabla
     * @param row  fila a la que se pretende acceder
     * @return true si la fila existe en la tabla
     *    false si la fila no existe en la tabla.
     */
    public boolean existeFila(int row) {
        int rc = this.getRowCount();
        return (0 <= row) && (row < rc);
    }

    private int firstFree(boolean[] v) {
        // Returns -1 when every position is taken.
        int pl = -1;
        for (int i = 0; i < v.length; i++) {
            if (v[i] == false) {
                pl = i;
                break;
            }
        }
        return pl;
    }

    /**
     * Devuelve la columna dada sin clonar sus valores
     * @param column  la columna a la que se quiere acceder
     * @return Una columna que tiene su correspondencia en un vector o null si la
     *         columna no existe
     */
    public Vector getColumn(int column) {
        Vector columna = null;
        // The new vector holds the same cell objects, not copies. An index out of range returns
        // null instead of throwing.
        if ((0 <= column) && (column < this.getColumnCount())) {
            int nfilas = this.getRowCount();
            columna = new Vector(nfilas);
            for (int i = 0; i < nfilas; i++) {
                Object obj = getValueAt(i, column);
                columna.insertElementAt(obj, i);
            }
            return columna;
        } else {
            return columna;
        }
    }

    /**
     * Devuelve la clase del valor de la primera fila en la columna dada; si no
     * hay filas, String.
     */
    public Class getColumnClass(int columnIndex) {
        Class clase = null;
        try {
            try {
                clase = Thread.currentThread().getContextClassLoader()
                        .loadClass("java.lang.String");

                // The String class is the default for an empty table. A null first cell or a bad
                // column index throws, the outer catch returns that default, and so a column is
                // never reported as anything but the first row's class or String.
                if (this.getRowCount() > 0) {
                    Object cell = getValueAt(0, columnIndex);
                    clase = cell.getClass();
                }
            } catch (ClassNotFoundException cnfe) {
                MareDebug.write("getColumnClass: " + cnfe.toString());
            }
            return clase;
        } catch (Throwable e) {
            return clase;
        }// end try
    }// end getColumnClass

    /**
     * Devuelve el n&uacute;mero de columnas de este modelo
     *
     * @return el n&uacute;mero de columnas de este modelo
     */
    public int getColumnCount() {
        return columnIdentifiers.size();
    }

    /**
     * Devuelve un vector con los identificadores de las columnas
     *
     * @return El vector con los identificadores de las columnas
     */
    public Vector getColumnIdentifiers() {
        // The live vector is returned, so changes to it alter the column names and count directly.
        return columnIdentifiers;
    }

    /**
     * Devuelve el modelos de las columnas de la tabla (en este caso el
     * HashTableColumnModel si esta se ha creado y se ha sido asociado a alguna
     * tabla en un JTable.
     */
    public HashTableColumnModel getColumnModel() {
        return this.table_column;
    }

    /**
     * Devuelve el nombre de la columna cuyo &iacute;ndice es columnIndex.
     *
     * @param columnIndex indice de la columna a buscar
     * @return el nombre de la columna indicada por su &iacute;ndice.
     */
    public String getColumnName(int columnIndex) {
        String name = "";
        if (columnIdentifiers == null
                || columnIdentifiers.size() <= columnIndex) {
            // For an index past the identifiers, or a null identifier, AbstractTableModel's
            // default name is used (A, B, C, ...).
            name = super.getColumnName(columnIndex);
            return name;
        }
        Object id = columnIdentifiers.elementAt(columnIndex);
        if (id == null) {
            name = super.getColumnName(columnIndex);
        } else {
            name = id.toString();
        }
        return name;
    }

    /**
     * Devuelve la posici&oacute;n de la columna seg&uacute;n su nombre. La
     * posici&oacute;n de una columna empieza por cero y la ultima posici&oacute;n
     * es igual al n&uacute;mero de columnas menos 1 (si el n&uacute;mero de columnas
     * es mayor que cero.
     * @param name nombre de la columna
     * @return posici&oacute;n de la columna <code>name</code>
     */
    public int getColumnPosition(String name) {
        int pos = -1;
        String nameAux = "";
        for (int i = 0; i < this.columnIdentifiers.size(); i++) {
            nameAux = getColumnName(i);
            // Names are matched ignoring case. Because addColumn upper-cases names, callers can
            // pass any case.
            if (nameAux.equalsIgnoreCase(name)) {
                pos = i;
                break;
            }
        }
        if (pos == -1) {
            // A missing name throws instead of returning -1, so getValueAt(int, String) never
            // reads column -1.
            throw new NoSuchColumnException("La columna '" + name + "' no existe.");
        } else {
            return pos;
        }
    }

    /**
     * Devuelve el tipo de la columna dada. Por defecto s&oacute;lo valen cadenas.
     */
    public Class getColumnType(int column) {
        Class clase = null;
        HashTableColumnModel tcm = this.getColumnModel();
        if (tcm != null) {
            int n_cols = tcm.getColumnCount();
            // The type comes from the "tiposColumnas" property of the associated column model.
            // With no model, an index beyond it or no value set, String is returned.
            if (column < n_cols) {
                clase = (Class) tcm.getPropiedad(column, "tiposColumnas");
            }
        }
        if (clase == null) {
            clase = ("").getClass();
        }
        return clase;
    }

    /**
     * Devuelve un vector de Vector con todos los datos de la tabla.
     *
     * @return El Vector de datos de la tabla de filas
     */
    public Vector getRecords() {
        Vector result = new Vector();

        for (int i = 0; i < this.getRowCount(); i++) {
            result.addElement(this.getRow(i));
        }
        return result;
    }

    /**
     * Devuelve la fila cuyo &iacute;ndice es 'fila'. Las celdas cuyo valor es de
     * una clase cuyo nombre termina en "ResultSet" se sustituyen por los registros
     * de ese RecordSet.
     *
     * @param fila  indice de la fila que buscar
     * @return Fila cuyo &iacute;ndice es 'fila'
     */
    public Vector getRow(int fila) {
        // The vector returned is the stored row itself, so changes to it change the table.
        // Replaced cells are written back into the stored row, so later reads see the records
        // vector.
        Vector rowData = (Vector) table.get(this.key(fila));

        for (int i = 0; i < rowData.size(); i++) {
            Object o = rowData.elementAt(i);
            if (o instanceof RecordSet) {
                rowData.setElementAt(((RecordSet) o).getRecords(), i);
            }
        }
        return rowData;
    }

    /**
     * Devuelve el n&uacute;mero de filas en este modelo.
     *
     * @return el n&uacute;mero de filas en el modelo
     */
    public int getRowCount() {
        return table.size();
    }

    public Hashtable getTable() {
        return table;
    }

    /**
     * Returns the cell value at 'row', 'column'
     *
     * @param rowIndex Fila de la celda de la que se quieren obtener los datos
     * @param columnIndex Columna de la celda de la que se quieren obtener los datos
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        Vector rowData = (Vector) table.get(key(rowIndex));
        // A missing row throws NoSuchRowException. A column index out of range throws
        // ArrayIndexOutOfBoundsException from Vector.elementAt.
        if (rowData == null) {
            throw new NoSuchRowException("La fila " + rowIndex + " no existe en el RecordSet");
        }

        return rowData.elementAt(columnIndex);
    }

    /**
     * Returns the cell value at 'row', 'column'
     *
     * @param rowIndex    Fila de la celda de la que se quieren obtener los datos
     * @param columnName  Nombre de la columna de la celda de la que se quieren obtener los
     *         datos
     */
    public Object getValueAt(int rowIndex, String columnName) {
        return getValueAt(rowIndex, this.getColumnPosition(columnName));
    }

    /**
     * Aniade una fila al modelo en la posici&oacute;n indica por 'row'
     *
     * @param row         Indice de la nueva fila
     * @param rowData Vector de datos de la fila
     */
    public void insertRow(int row, Object[] rowData) {
        insertRow(row, convertToVector(rowData));
    }

    /**
     * Aniade una fila al modelo en la posici&oacute;n indica por 'row'
     *
     * @param row         Indice de la nueva fila
     * @param rowData Vector de datos de la fila
     */
    public void insertRow(int row, Vector rowData) {
        int cc = this.getColumnCount();
        int rc = this.getRowCount();

        if (rowData == null)
            rowData = new Vector();

        rowData.setSize(cc);

        // Shifts run from the last row down to 'row', so each key is moved before the row below it
        // is written onto it.
        for (int nfil = rc - 1; nfil >= row; nfil--) {
            Vector rowDataAux = (Vector) table.get(this.key(nfil));
            table.remove(this.key(nfil));
            table.put(this.key(nfil + 1), rowDataAux);
        }

        // A 'row' beyond the current count leaves a gap in the keys, and getRowCount then no
        // longer matches the highest index.
        table.put(this.key(row), rowData);
    }

    /**
     * Intercambia la columna de posici&oacute;n <code>column</code> por la columna
     * de posici&oacute;n <code>otherColumn</code>, junto con sus identificadores.
     * Si alguna de las dos columnas no existe en la tabla, no se har&aacute; nada.
     * @param column primera columna a intercambiar por otra
     * @param otherColumn segunda columna a intercambiar por la primera
     */
    public void interchangeColumns(int column, int otherColumn) {
        // Invalid indices make this a no-op. Swapping a column with itself leaves everything
        // unchanged.
        if (!this.existeColumna(column) || !this.existeColumna(otherColumn)) {
            return;
        }
        Object idColumn = this.columnIdentifiers.elementAt(column);
        Object idOtherC = this.columnIdentifiers.elementAt(otherColumn);
        columnIdentifiers.setElementAt(idColumn, otherColumn);
        columnIdentifiers.setElementAt(idOtherC, column);

        int rc = this.getRowCount();
        for (int nfil = 0; nfil < rc; nfil++) {
            Vector rowData = (Vector) table.get(this.key(nfil));
            Object valueColumn = rowData.elementAt(column);
            Object valueOtherC = rowData.elementAt(otherColumn);
            rowData.setElementAt(valueColumn, otherColumn);
            rowData.setElementAt(valueOtherC, column);
        }
    }

    /**
     * Intercambia la fila de posici&oacute;n <code>row</code> por la fila
     * de posici&oacute;n <code>otherRow</code>.
     * @param row primera fila a intercambiar por otra
     * @param otherRow segunda fila a intercambiar por la primera
     */
    public void interchangeRows(int row, int otherRow) {
        // Both rows are read before either key is removed. Hashtable rejects null values, so both
        // rows must exist or the put throws.
        Object rowData = table.get(this.key(row));
        Object otherRowData = table.get(this.key(otherRow));
        table.remove(this.key(row));
        table.remove(this.key(otherRow));
        table.put(this.key(row), otherRowData);
        table.put(this.key(otherRow), rowData);
    }

    /**
     * Intercambia la fila de posici&oacute;n <code>rowA</code> por la
     * <code>rowB</code>.
     */
    public void interchangeRowsToSort(int rowA, int rowB) {
        this.interchangeRows(rowA, rowB);
    }

    /**
     * Indica si la fila se encuentra en la tabla, por defecto devuelve falso
     * @param fila
     * @return false si el tama/o de la fila no coincide con el n&uacute;mero de
     * columnas o la fila no se encuentra en la tabla
     *
     */
    public boolean isInserted(Vector fila) {
        if (fila == null) {
            return false;
        }
        int tamanoEstaTabla = getColumnCount();
        int tamanoFilaParam = fila.size();
        // Si no tienen el mismo tama/o no coinciden
        if (tamanoEstaTabla != tamanoFilaParam) {
            return false;
        }

        boolean estaFila = false;
        // Scanning stops at the first row whose cells all equal the given ones under equals().
        // Cells are compared in column order.
        for (int i = 0; i < getRowCount() && !estaFila; i++) {
            estaFila = true;
            for (int j = 0; j < tamanoFilaParam; j++) {
                if (!java.util.Objects.equals(getValueAt(i, j), fila.get(j))) {
                    estaFila = false;
                }
            }
        }
        return estaFila;
    }

    /**
     * Fusiona 2 columnas de la tabla sobre la primera de ellas (colum1), separando
     * los valores con un espacio, y despu&eacute;s elimina la columna columBorrar.
     * Si alguna de las 3 columnas no existe en la tabla no se hace nada y se
     * devuelve false.
     * @param colum1
     * @param colum2
     * @param columBorrar
     * @return boolean
     */
    public boolean juntaColumnas(int colum1, int colum2, int columBorrar) {
        boolean valorReturn = true;

        try {
            try {
                if ((colum1 < 0 || colum1 >= this.getColumnCount())
                        || (colum2 < 0 || colum2 >= this.getColumnCount())
                        || (columBorrar < 0 || columBorrar >= this.getColumnCount())) {
                    valorReturn = false;
                } else { //Tenemos las 3 columnas
                    Object valor1 = null;
                    Object valor2 = null;
                    String valorResultado = "";
                    for (int i = 0; i < this.getRowCount(); i++) {
                        valor1 = getValueAt(i, colum1);
                        valor2 = getValueAt(i, colum2);
                        // Any exception, such as a null cell, makes the method return false, but
                        // rows already merged keep their new value. trim() removes the space when
                        // one side is empty.
                        valorResultado = valor1.toString() + " " + valor2.toString();
                        setValueAt(valorResultado.trim(), i, colum1);
                    } //End for
                    // The column is removed after the merge loop, so the indices colum1 and colum2
                    // remain valid while the loop runs.
                    removeColumn(columBorrar);
                } //Tenemos las 3 columnas
            } catch (Exception exception) {
                valorReturn = false;
            } //End try..catch
            return valorReturn;
        } catch (Throwable e) {
            return valorReturn;
        }// end try
    } //end juntacolumnas

    /**
     * Rows live in the Hashtable under the decimal string of their index ("0", "1", ...), and
     * getRowCount is the table size, so every method must keep the keys contiguous from 0 to
     * getRowCount()-1.
     */
    private String key(int row) {
        return String.valueOf(row);
    }

    /**
     * Mueve las filas desde startIndex hasta endIndex (incluido) a partir de la
     * posici&oacute;n toIndex, reubicando el resto de filas en las posiciones que
     * quedan libres.
     * Lanza ArrayIndexOutOfBoundsException si alg&uacute;n &iacute;ndice es negativo
     * o mayor que el n&uacute;mero de filas.
     *  si startIndex > endIndex no hace nada
     *  si startIndex == toIndex no hace nada
     * @param startIndex posici&oacute;n en la que comienza el &aacute;rea de datos
     * @param endIndex posici&oacute;n en la que concluye el &aacute;rea de datos
     * @param toIndex posici&oacute;n en la que incluir los datos movidos
     */
    public void moveRow(int startIndex, int endIndex, int toIndex) {
        int rc = this.getRowCount();
        int[] vpos = null;

        // Indices equal to the row count pass this check. A startIndex greater than endIndex, or
        // equal to toIndex, leaves the order unchanged.
        if (startIndex < 0 || startIndex > rc) {
            throw new ArrayIndexOutOfBoundsException(startIndex);
        }
        if (endIndex < 0 || endIndex > rc) {
            throw new ArrayIndexOutOfBoundsException(endIndex);
        }
        if (toIndex < 0 || toIndex > rc) {
            throw new ArrayIndexOutOfBoundsException(toIndex);
        }
        if (startIndex > endIndex) {
            return;
        }
        if (startIndex == toIndex) {
            return;
        }

        // The new positions are written into a fresh Hashtable and swapped in at the end. Writing
        // into the live table would overwrite keys that still have to be read.
        Hashtable tableAux = new Hashtable();
        vpos = newPositionVector(startIndex, endIndex, toIndex);
        for (int nfil = 0; nfil < rc; nfil++) {
            Object rowData = table.get(this.key(nfil));
            tableAux.put(this.key(vpos[nfil]), rowData);
        }
        vpos = null;
        table = null;
        table = tableAux;
    }

    /**
     * Obtiene el vector de ubicacion de datos aplicable para nuestro caso
     */
    private int[] newPositionVector(int startIndex, int endIndex, int toIndex) {
        int rc = this.getRowCount();
        // b marks target positions already taken, and v holds each row's new index, with -1
        // meaning not yet placed.
        boolean[] b = new boolean[rc];
        int[] v = new int[rc];
        for (int i = 0; i < rc; i++) { // inicializacion
            v[i] = -1; // vector de posiciones a -1
            b[i] = false; // vector del siguiente indice libre
        }

        // Paso 1
        // Una vez recorridos los datos origen, ya sabemos que datos se mueven
        // y a que posiciones van
        for (int n = startIndex; n <= endIndex; n++) {
            // Worked example with rc=5, startIndex=1, endIndex=2, toIndex=3: row 1 goes to 3 and
            // row 2 to 4. With toIndex=4, row 2 gets (4+1)%5=0, so the block wraps to the top.
            int nuevapos = (toIndex + n - startIndex) % rc;
            v[n] = nuevapos;
            b[nuevapos] = true;
        }

        // Paso 2
        // Esta segunda pasada por los datos y las posiciones ocupadas
        // finaliza de ajustar todas las filas
        for (int i = 0; i < rc; i++) {
            if (v[i] == -1) { // Fila aun sin posicion asignada
                int nuevapos = this.firstFree(b);
                v[i] = nuevapos;
                b[nuevapos] = true;
            }
        }

        return v;
    }

    /**
     * Elimina la columna de posici&oacute;n <code>column</code> y sus valores
     * en todas las filas.
     *
     * @param column Columna a eliminar
     */
    public void removeColumn(int column) {
        // An out-of-range column throws from Vector before any row is changed.
        columnIdentifiers.removeElementAt(column);
        for (int nfil = 0; nfil < this.getRowCount(); nfil++) {
            Vector rowData = (Vector) table.get(this.key(nfil));
            rowData.removeElementAt(column);
        }
    }

    /**
     * Elimina la fila indicada por el parametro row
     *
     * @param row Indice de la fila que se quiere eliminar
     */
    public void removeRow(int row) {
        int rc = this.getRowCount();
        // Removing the last row needs no shifting, and the keys stay contiguous.
        if (row == rc - 1) {
            table.remove(String.valueOf(row));
        } else {
            table.remove(String.valueOf(row));
            // Rows after the removed one move up in ascending order, so each key is freed before
            // the next row is written onto it.
            for (int nfil = row + 1; nfil < rc; nfil++) {
                Object rowData = table.get(this.key(nfil));
                table.remove(this.key(nfil));
                table.put(this.key(nfil - 1), rowData);
            }
        }
    }

    /**
     * Selecciona las filas que cumplen con los criterios que son pasados como
     * par&aacute;metro
     * @param criterios objeto Criterios que agrupa todos los criterios que se pretenden
     * cumplir.
     * @return un IRecordSet con los valores que cumplen los criterios.
     */
    public IRecordSet select(Criterios criterios) {
        // The result is built on the clone, so this RecordSet is left unchanged. Cells that are
        // not String, Integer or Boolean come out as their toString() text.
        RecordSet htm = RecordSet.clone(this);
        int rc = htm.getRowCount();
        // Rows are walked from the end, so removeRow only renumbers rows that have already been
        // checked.
        for (int nrow = rc - 1; nrow >= 0; nrow--) {
            Vector rowData = htm.getRow(nrow);
            if (!Criterios.cumpleCriterios(rowData, criterios)) {
                htm.removeRow(nrow);
            }
        }
        return htm;
    }

    /**
     * Extiende o recorta el n&uacute;mero de columnas del modelo al tama&ntilde;o
     * del par&aacute;metro 'newSize'. Las columnas nuevas quedan con un
     * identificador null
     *
     * @param newSize El nuevo tama&ntilde;o del vector columnsIdentifiers
     */
    public void setColumnCount(int newSize) {
        // Rows are resized along with the identifiers. Columns added this way have null
        // identifiers and null cells, and getColumnName falls back to the default name for them.
        for (int nfil = 0; nfil < this.getRowCount(); nfil++) {
            Vector rowData = (Vector) table.get(this.key(nfil));
            rowData.setSize(newSize);
        }
        columnIdentifiers.setSize(newSize);
    }

    /**
     * Sets the columnIdentifiers.
     *
     * @param newIdentifiers The columnIdentifiers to set
     */
    public void setColumnIdentifiers(Object[] newIdentifiers) {
        setColumnIdentifiers(convertToVector(newIdentifiers));
    }

    /**
     * Remplaza los identificadores de columna en el modelo. Si el valor de
     * 'newIdentifiers' es null, entonces se reemplaza por un vector vac&iacute;o
     *
     * @param newIdentifiers El nuevo vector identificador de las columnas
     */
    public void setColumnIdentifiers(Vector newIdentifiers) {
        if (newIdentifiers != null) {
            // The given vector is kept as is, not copied, and existing rows are padded or cut to
            // its size. A null argument resets the identifiers but leaves the rows untouched.
            columnIdentifiers = newIdentifiers;
            for (int nfil = 0; nfil < this.getRowCount(); nfil++) {
                Vector rowData = (Vector) table.get(this.key(nfil));
                rowData.setSize(newIdentifiers.size());
            }
        } else {
            columnIdentifiers = new Vector();
        }
    }

    /**
     * Asocia a la tabla el modelo de columas tcm.
     * @param tcm HashTableColumnModel
     */
    public void setColumnModel(HashTableColumnModel tcm) {
        this.table_column = tcm;
    }

    /**
     * Introduce un valor para el n&uacute;mero de filas. Si el valor actual es mayor
     * que newSize, las filas sobrantes son simplemente borradas. Cuando se aniaden filas,
     * cada nueva fila se crea vac&iacute;a con tantas celdas como columnas
     *
     * @param newSize El nuevo tama&ntilde;o del vector de datos
     */
    public void setRowCount(int newSize) {
        int i;
        int cc = this.getColumnCount();
        int oldrc = this.getRowCount();

        // Negative sizes and the current size are ignored. New rows are created full of null
        // cells, one per column.
        if (newSize >= 0 && newSize != this.getRowCount()) {

            if (newSize < this.getRowCount()) { // Hay que eliminar filas
                //se eliminan las filas innecesarias a partir de ese momento
                for (i = newSize; i < oldrc; i++) {
                    table.remove(this.key(i));
                }
            } else { // Hay que aniadir filas (vacias)
                for (i = oldrc; i < newSize; i++) {
                    Vector rowData = new Vector();
                    rowData.setSize(cc);
                    table.put(this.key(i), rowData);
                }
            }
        }
    }

    /**
     * modifica (cambia) el valor de una celda en la fila de posici&oacute;n
     * <code>rowIndex</code> y en la columna de posici&oacute;n <code>columnIndex</code>.
     *
     * @param aValue Valor nuevo para la celda indicada
     * @param rowIndex Fila de la tabla en que se encuentra la celda
     * @param columnIndex Columna de la tabla en la que se encuentra la celda
     */
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        Vector rowData = (Vector) table.get(this.key(rowIndex));
        rowData.setElementAt(aValue, columnIndex);
    }

    /**
     * Ordena las filas seg&uacute;n la columna indicada y si es una ordenacion
     * ascendente o no, mediante un TableSorter.
     * @param column
     * @param isAscent
     */
    public void sortByColumn(int column, boolean isAscent) {
        TableSorter sorter = new TableSorter(this);
        sorter.sort(column, isAscent);
    }

    public String toStringTabFormat() {
        String salida = "";
        for (int nfil = 0; nfil < getRowCount(); nfil++) {
            for (int ncol = 0; ncol < getColumnCount(); ncol++) {
                // Each cell is followed by one space, and each row ends with "\r\n".
                salida += String.valueOf(getValueAt(nfil, ncol)) + " ";
            }
            salida += "\r\n";
        }
        return salida;
    }

    /**
     * Une varias columnas en la primera de todas, separando los valores con un
     * espacio. En caso de que <code>borrarCols</code> sea true, se eliminan
     * todas las columnas salvo la primera de ellas.
     * Si hay menos de dos columnas o alguna de ellas no existe en la tabla, no se
     * realiza la uni&oacute;n y se retorna false.
     * @param columns columnas a unir
     * @param borrarCols true si se quiere eliminar las columnas despu&eacute;s de realizar la union
     * @return booleano que indica si la union se ha realizado con &eacute;xito.
     */
    public boolean uneColumnas(int[] columns, final boolean borrarCols) {
        final String SEPARADOR = " ";
        // At least two columns are needed, and all must exist before any row is touched.
        if (columns.length <= 1) {
            return false;
        }
        boolean existe;
        for (int i = 0; i < columns.length; i++) {
            existe = existeColumna(columns[i]);
            if (!existe) {
                return false;
            }
        }
        boolean realizado = true;
        int rc = getRowCount();
        try {
            for (int nfil = 0; nfil < rc; nfil++) {
                // Every row is merged before any column is removed. An exception returns false,
                // and rows already changed stay changed.
                String valor_union = getValueAt(nfil, columns[0]).toString();
                for (int j = 1; j < columns.length; j++) {
                    Object valor_a_unir = getValueAt(nfil, columns[j]);
                    valor_union += SEPARADOR + valor_a_unir.toString();
                }
                setValueAt(valor_union, nfil, columns[0]);
            } // end for (int nfil = 0; .... )
            if (borrarCols) {
                // From the highest index down, so each removal leaves the others in place.
                int[] borrar = new int[columns.length - 1];
                System.arraycopy(columns, 1, borrar, 0, borrar.length);
                java.util.Arrays.sort(borrar);
                for (int j = borrar.length - 1; j >= 0; j--) {
                    removeColumn(borrar[j]);
                }
            }
        } catch (Exception exception) {
            realizado = false;
        }
        return realizado;
    } //end uneColumnas( ...
}//end class RecordSet
