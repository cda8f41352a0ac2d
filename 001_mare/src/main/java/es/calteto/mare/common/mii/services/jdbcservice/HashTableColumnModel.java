package es.calteto.mare.common.mii.services.jdbcservice;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * El objetivo de estos métodos es clonar el ColumnModel de una tabla para facilitar
 * el acceso a ciertos parámetros o características que no sean las establecidas por
 * el identificador de columna definido por Sun, o sobreescribir el identificador de
 * una columna. Las propiedades de la columna pueden modificarse posteriormente
 * mediante el identificador de cada una.
 */
 public class HashTableColumnModel extends DefaultTableColumnModel implements IConstantesBDL, Serializable {

    public HashTableColumnModel(){
        super();
    }

	
    /**
     * Expects ht to hold, under NOMBRES_COLUMNAS, a Vector of String column names. It builds one
     * column per name, with model index equal to the name's position. A missing key or a
     * non-String element is caught and only printed, leaving the columns added before the failure.
     */
    public HashTableColumnModel(Hashtable ht){
        super();
        try{
            Vector nombresColumnas = (Vector)ht.get(NOMBRES_COLUMNAS);
            int numcols = nombresColumnas.size();
            Hashtable[] id = new Hashtable[numcols]; // Propiedades de cada columna
            TableColumn[] cols = new TableColumn[numcols];
            for (int ncol = 0; ncol < numcols; ncol++){
                String columnaNombre = (String)nombresColumnas.elementAt(ncol);
                // Instanciamos la columna y definimos su identificador, que sirve para poder identificar por
                // un código y el nombre de la columna
                cols[ncol] = new TableColumn(ncol);
                // The identifier is a property Hashtable rather than the bare name, so
                // getPropiedad and setPropiedad can store any attribute per column. A null column
                // name makes put throw, so the model stops short at that column.
                id[ncol] = new Hashtable();
                id[ncol].put(NOMBRE, columnaNombre);
                // Establecemos el nombre de la cabecera de la columna en el atributo correspondiente
                cols[ncol].setHeaderValue(id[ncol].get(NOMBRE));
                // Definimos el identificador para la columna
                cols[ncol].setIdentifier(id[ncol]);
                // Agregamos la columna al modelo de columnas (ColumnModel)
                this.addColumn(cols[ncol]);
            }
        }catch(Exception ex){
            System.out.println("Exc. en HashTableColumnModel(Hashtable): "+ex.toString());
        }
    }

    /**
     * Este método devuelve un objeto que contiene el ColumnModel y que puede añadirse directamente
     * mediante
     * <pre>
<code>
     <b>tabla</b>.setColumnModel((TableColumnModel = new HashTableColumnModel(<b>tm</b>));
</code>
		</pre>
     * @param tm
     */
    public HashTableColumnModel(TableModel tm){
        super();
        try{
            // A null table model yields an empty column model rather than an error.
            if(tm != null){
                int numcols = tm.getColumnCount();
                Hashtable[] id = new Hashtable[numcols]; // Propiedades de cada columna
                TableColumn[] cols = new TableColumn[numcols];
                for (int ncol = 0; ncol < numcols; ncol++){
                    String columnaNombre = tm.getColumnName(ncol);
                    // Instanciamos la columna y definimos su identificador, que sirve para poder identificar por
                    // un código y el nombre de la columna
                    cols[ncol] = new TableColumn(ncol);
                    id[ncol] = new Hashtable();
                    id[ncol].put(NOMBRE, columnaNombre);
                    // Establecemos el nombre de la cabecera de la columna en el atributo correspondiente
                    cols[ncol].setHeaderValue(id[ncol].get(NOMBRE));
                    // Definimos el identificador para la columna
                    cols[ncol].setIdentifier(id[ncol]);
                    // Agregamos la columna al modelo de columnas (ColumnModel)
                    this.addColumn(cols[ncol]);
                }
            }
        }catch(Exception ex){
            System.out.println("Exc. en HashTableColumnModel(TableModel): "+ex.toString());
        }
    }

    /**
     * Devuelve cualquiera de las propiedades asociadas a cada columna. Estas están indicadas como
     * argumentos del método.
     * @param ncol    El número de la columna, empezando por cero.
     * @param ai_stNombre    Nombre del atributo cuyo valor se quiere obtener
     * @return    El valor del atributo requerido.
     */
    public Object getPropiedad(int ncol, String ai_stNombre){
        // getColumn works by view position, which matches the model index only until columns are
        // moved. A column without a Hashtable identifier fails here, such as one added after the
        // no-argument constructor.
        TableColumn col = this.getColumn(ncol);
        Hashtable ht_props = (Hashtable) col.getIdentifier();
        return ht_props.get(ai_stNombre);
    }

    /**
     * Establece valor de cualquiera de las propiedades asociadas a cada columna. Los
     * argumentos del método indica qué propiedad se quiere establecer y su valor.
     * @param ncol    Número de la columna, empezando por cero.
     * @param ai_stNombre    Nombre de la propiedad a establecer.
     * @param ai_oValor    Valor de la propiedad.
     */
    public void setPropiedad(int ncol, String ai_stNombre, Object ai_oValor){
        TableColumn col = this.getColumn(ncol);
        Hashtable ht_props = (Hashtable) col.getIdentifier();
        // This mutates the identifier map held by the column itself, so the change is seen by
        // every holder of that identifier. A null value makes Hashtable.put throw.
        ht_props.put(ai_stNombre, ai_oValor);
}
}
