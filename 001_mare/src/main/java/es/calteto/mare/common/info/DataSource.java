package es.calteto.mare.common.info;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * Row and column numbers are 1-based throughout. Each row holds exactly getColumCount values, and
 * addRow enforces this.
 */
public class DataSource implements IDataSource {

	/**
	* Nombre por defecto de las columnas
	* */
	private String COLUMNS_DEFAULT_NAME;

	/**
	* Inicializador de los valores por defecto para el caso
	* en que las columnas se inicialicen sin nombres asignados
	* */
	private void initDefaults() {
		this.COLUMNS_DEFAULT_NAME = "NONAME";
	}
	
	/**
	* Numero de columnas de este DataSource
	* */
	private int columsCount;

	/**
	* Nombres de las columnas
	* */
	private Vector names;

	/**
	* Elementos que conforman esta matriz
	* */
	private Vector rows;

	/**
	* Inicializa un objeto para representacion de tablas
	* por medio de filas y columnas con valores definidos.
	* <BR>
	* Cada valor en la Matriz se almacena como un objeto del
	* tipo Object.
	* <BR>
	* Cada columna de la matriz esta identificada por un nombre
	* de columna del tipo String.
	* <BR>
	* Se pueden hacer inserciones posteriores, siempre y cuando
	* se respeten las dimensiones iniciales de la matriz
	* <BR>
	* No se permiten inserciones o construcciones parciales
	* 
	* @param columns
	* Instancia de una coleccion que contiene los nombres de las columnas de la
	* matriz
	* 
	* @throws InfoException
	* 		Cuando el argumento columns es null
	* 		Cuando el argumento columns no tiene tama+o
	* 		Cuando el argumento columns tiene elementos null
	* 		Cuando el argumento columns tiene elementos no String
	* */
	public DataSource(Collection columns) throws InfoException {
		
		initDefaults();
		this.columsCount = 0;

		// Checked before namesEmpty, which would otherwise fail calling isEmpty on null.
		if (columns == null) {
			throw new InfoException(
				"INFO - No se puede construir una matriz DataSource "
					+ "a partir de una colecci"
					+ (char) 243
					+ "n de nombres "
					+ "nula");
		}

		if (namesEmpty(columns)) {
			throw new InfoException(
				"INFO - No se puede construir una matriz DataSource"
					+ " a partir de un names vac"
					+ (char) 237
					+ "o");
		}

		// The null check comes before the String check, since null fails instanceof and would
		// otherwise be reported as a non-String name.
		if (namesWithNullElements(columns)) {
			throw new InfoException(
				"INFO - No se puede construir una matriz DataSource "
					+ "con elementos null en los nombres");
		}

		if (namesWithNoStringElementes(columns)) {
			throw new InfoException(
				"INFO - No se puede construir una matriz DataSource "
					+ "con nombres que no son de tipo String");
		}

		this.columsCount = columns.size();
		// Copies the names, so later changes to the caller's collection do not reach this table.
		this.names = new Vector(columns);
		
		// The argument is only an initial capacity; the table starts with no rows.
		this.rows = new Vector(this.columsCount);

	}

	/**
	* Inicializa un objeto para representacion de tablas
	* por medio de filas y columnas con valores definidos.
	* <BR>
	* Cada valor en la matriz se almacena como un objeto del
	* tipo Object.
	* <BR>	
	* Las columnas se generan automaticamente con el nombre
	* por defecto COLUMNS_DEFAULT_NAME
	* <BR>
	* No se permiten inserciones o construcciones parciales
	* */
	public DataSource(int columns) {

		// Must run before generateVector below, which fills the names with COLUMNS_DEFAULT_NAME.
		// Until this call that field is null.
		initDefaults();
		this.columsCount = 0;
		// Not validated. Zero columns is accepted, and then only empty rows can be added. A
		// negative count makes new Vector throw IllegalArgumentException.
		this.columsCount = columns;
		this.names = generateVector(this.COLUMNS_DEFAULT_NAME, columns);
		this.rows = new Vector(this.columsCount);

	}

	/**
	* Agrega una fila al DataSource
	* @param row
	* Coleccion de los valores de cada columna en esta fila
	*
	* @throws InfoException
	* 		Si row es nula
	* 		Si row tiene tama+o diferente al numero
	* 			de columnas
	* */
	public void addRow(Collection row) throws InfoException {

		if (row == null) {
			throw new InfoException(
				"INFO - No se puede insertar una fila nula");
		}

		// Only the size is checked; the values themselves may be null or of any type.
		if (row.size() != this.columsCount) {
			throw new InfoException(
				"INFO - La fila no tiene el n"
					+ (char) 250
					+ "mero "
					+ "de columnas actual de este DataSource. "
					+ "Deber"
					+ (char) 237
					+ "a tener tama"
					+ (char) 241
					+ "o "
					+ this.columsCount
					+ " y tiene tama"
					+ (char) 241
					+ "o "
					+ row.size());
		}

		// Stores a copy, so the caller can reuse its collection for the next row.
		rows.addElement(new Vector(row));
	}

	/**
	* Genera un vector de Object de la cantidad especificada
	* de objetos inicializados al valor dado obj
	* @param obj
	* Valor inicial de todos los objetos contenidos en el Vector
	* @param tam
	* Total de objetos que almacena el vector.
	* */
	private Vector generateVector(Object obj, int tam) {
		Vector v = new Vector();
		for (int i = 0; i < tam; i++) {
			// Every element is the same object reference.
			v.addElement(obj);
		}
		return v;
	}

	/**
	* Retorna el numero de cantidad de columnas del DataSource
	* */
	public int getColumCount() {
		return this.columsCount;
	}

	/**
	* Retorna el nombre de una columna especifica en el DataSOurce
	* 
	* @param colum
	* Numero de la columna solicitada
	* 
	* @throws IndexOutOfBoundsException
	* 		Si colum esta fuera de las coordenadas de este DataSource
	* */
	public String getColumName(int colum) throws IndexOutOfBoundsException {	
		if (!validateColumNumber(colum)) {
			throw new IndexOutOfBoundsException(
				"INFO - La columna "
					+ colum
					+ " esta fuera de "
					+ "las coordenadas de este DataSource");
		}

		// Column numbers start at 1, so column 1 is stored at index 0.
		return this.names.elementAt(colum - 1).toString();
	}

	/**
	* Retorna una coleccion con todos los valores de una
	* columna particular, en el orden que aparecen.
	* 
	* @param colum
	* Numero de la columna solicitada.
	* 
	* @return
	* Coleccion de objetos almacenados en esa columna
	* 
	* @throws IndexOutOfBoundsException
	* 		Si colum esta fuera de las coordenadas de este Matriz
	* */
	public Collection getColumValues(int colum) throws IndexOutOfBoundsException {
				
		if (!validateColumNumber(colum)) {
			throw new IndexOutOfBoundsException(
				"INFO - La columna "
					+ colum
					+ " esta fuera de "
					+ "las coordenadas de este DataSource");
		}
	
		// A new Vector is built on each call, one value per row in row order. With no rows it is
		// empty.
		Vector values = new Vector();
	
		for (int i = 0; i < rows.size(); i++) {
			Vector data = (Vector) rows.elementAt(i);			
			values.addElement(data.elementAt(colum - 1));
		}
		return values;
	}

	/**
	* Retorna el numero de cantidad de filas que almacena este DataSource
	* */
	public int getRowCount() {
		return this.rows.size();
	}

	/**
	* Retorna una coleccion con los datos almacenados en una
	* fila particular, en el orden que aparecen.
	* 
	* @param row
	* Numero de la fila solicitada.
	* 
	* @return
	* Coleccion de objetos almacenados en esa fila
	* 
	* @throws IndexOutOfBoundsException
	* 		Si row esta fuera de las coordenadas de este Matriz
	* */
	public Collection getRowValues(int row) throws IndexOutOfBoundsException {
		if (validateRowNumber(row)) {
			// Returns the stored row itself, not a copy. Changes made through it alter the table
			// directly and bypass the width check in addRow.
			return (Vector) rows.elementAt(row - 1);
		} else {
			throw new IndexOutOfBoundsException(
				"INFO - La fila "
					+ row
					+ " esta fuera de "
					+ "las coordenadas de este DataSource");
		}
	}

	/**
	* Retorna el objeto en la fila y columna especificadas
	* */
	public Object getValueAt(int row, int colum) throws IndexOutOfBoundsException {
		
		// Both numbers are checked before any lookup; either one out of range gives the same
		// message.
		if (!validateRowNumber(row) || !validateColumNumber(colum)) {
			throw new IndexOutOfBoundsException(
				"INFO - La fila "
					+ row
					+ " y la columna "
					+ colum
					+ " esta fuera "
					+ "de las coordenadas de este DataSource");
		}

		// Example: with 3 columns, getValueAt(2, 3) reads the row at index 1, element at index 2.
		return ((Vector) rows.elementAt(row - 1)).elementAt(colum - 1);
		
	}

	/**
	* Retorna si el vector de nombres de columnas se 
	* encuentra vacio
	* */
	private boolean namesEmpty(Collection coll) {
		
		return coll.isEmpty();
		
	}

	/**
	* Retorna si la coleccion de strings de los nombres de las columnas
	* contiene elementos que no son de tipo String
	*/
	private boolean namesWithNoStringElementes(Collection coll) {

		boolean withNoStringElements = false;

		Iterator it = coll.iterator();
		// Stops at the first non-String element.
		while (it.hasNext() && !withNoStringElements) {
			Object element = it.next();
			if (!(element instanceof String)) {
				withNoStringElements = true;
			}
		}

		return withNoStringElements;
	}

	/**
	* Retorna si el vector de nombres de columnas se encuentra
	* con datos en null
	* */
	private boolean namesWithNullElements(Collection coll) {

		boolean withNulls = false;

		Iterator it = coll.iterator();
		// Stops at the first null element.
		while (it.hasNext() && !withNulls) {
			if (it.next() == null) {
				withNulls = true;
			}
		}

		return withNulls;
	}

	/**
	* Modifica el nombre de una columna especifica
	* 
	* @param colum
	* Numero de la columna
	* @param name
	* Nuevo nombre de la columna
	* 
	* @throws IndexOutOfBoundsException
	* 		Si colum esta fuera de las coordenadas de este DataSorce
	* */
	public void setColumName(int colum, String name) throws IndexOutOfBoundsException {
		
		if (!validateColumNumber(colum)) {
			throw new IndexOutOfBoundsException(
				"INFO - La columna "
					+ colum
					+ " esta fuera de "
					+ "las coordenadas de este DataSource");
		}
		// The name is not checked as the constructor checks names, so null or any string is stored
		// as given.
		names.setElementAt(name, colum - 1);
	}

	/**
	* Modifica un objeto en una fila y columna especificas
	* @throws IndexOutOfBoundsException
	* 		Si row esta fuera de las coordenadas de este DataSource
	* 		Si colum esta fuera de las coordenadas de este DataSource
	* */
	public void updateValueAt(int row, int colum, Object value) throws IndexOutOfBoundsException {
		
		// Only existing cells can be changed; this never adds rows or columns.
		if (!validateRowNumber(row) || !validateColumNumber(colum)) {
			throw new IndexOutOfBoundsException(
				"INFO - La fila "
					+ row
					+ " y la columna "
					+ colum
					+ " esta fuera "
					+ "de las coordenadas de este DataSource");
		}
		
		((Vector) rows.elementAt(row - 1)).setElementAt(value, colum - 1);
	}

	/**
	* Valida si el numero de columna es valido en este DataSource,
	* de acuerdo con su numero N de columnas posibles.
	* 
	* @return
	* true si 1 <= number <= N,
	* false en cualquier otro caso
	* */
	private boolean validateColumNumber(int number) {
		// The column range is fixed at construction: 1 to columsCount inclusive.
		return (number >= 1 && number <= this.columsCount);
	}

	/**
	* Valida si el numero de fila es valido en este DataSource,
	* de acuerdo con su numero M de filas posibles.
	* 
	* @return
	* true si 1 <= number <= M,
	* false en cualquier otro caso
	* */
	private boolean validateRowNumber(int number) {
		
		// The row range follows the current row count, so it widens with each addRow and is empty
		// before the first one.
		return (number >= 1 && number <= rows.size());
	}
	
}
