/*
 * Contract for a table of rows with named columns. In the DataSource implementation, row and
 * column numbers start at 1, the column count is fixed at construction, and addRow rejects rows of
 * any other size.
 */
package es.calteto.mare.common.info;

import java.util.Collection;

public interface IDataSource {

	public void addRow(Collection row) throws InfoException;

	public int getColumCount();

	public String getColumName(int colum) throws IndexOutOfBoundsException;

	public Collection getColumValues(int colum) throws IndexOutOfBoundsException;

	public int getRowCount();

	public Collection getRowValues(int row) throws IndexOutOfBoundsException;

	public Object getValueAt(int row, int colum) throws IndexOutOfBoundsException;

	public void setColumName(int colum, String name) throws IndexOutOfBoundsException;

	public void updateValueAt(int row, int colum, Object value) throws IndexOutOfBoundsException;

}
