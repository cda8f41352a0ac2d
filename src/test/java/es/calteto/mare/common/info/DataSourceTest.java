/*
 * Checks DataSource reads, writes and index bounds, and the InfoException it raises for bad column
 * names or rows.
 */
package es.calteto.mare.common.info;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Collection;

import org.junit.Test;

/** DataSource, a 1-based table of fixed width. */
public class DataSourceTest {

	@Test
	public void rowsAndColumnsAreOneBased() throws Exception {
		DataSource ds = new DataSource(Arrays.asList("id", "nombre"));
		ds.addRow(Arrays.asList(Integer.valueOf(1), "Ana"));
		ds.addRow(Arrays.asList(Integer.valueOf(2), "Luis"));
		assertEquals(2, ds.getRowCount());
		assertEquals(2, ds.getColumCount());
		assertEquals("nombre", ds.getColumName(2));
		assertEquals("Luis", ds.getValueAt(2, 2));
		assertEquals(Arrays.asList(Integer.valueOf(1), "Ana"), ds.getRowValues(1));
		assertEquals(Arrays.asList("Ana", "Luis"), ds.getColumValues(2));
		ds.updateValueAt(1, 2, "Ana Maria");
		assertEquals("Ana Maria", ds.getValueAt(1, 2));

		// Index 0 and count plus one are out of range on both axes; for this 2 by 2 table that
		// means 0 and 3.
		for (int[] cell : new int[][] { { 0, 1 }, { 3, 1 }, { 1, 0 }, { 1, 3 } }) {
			try {
				ds.getValueAt(cell[0], cell[1]);
				fail(cell[0] + "," + cell[1]);
			} catch (IndexOutOfBoundsException expected) {
			}
		}
		// A table built from a count has no names, so each column reads NONAME.
		assertEquals("NONAME", new DataSource(3).getColumName(3));
	}

	@Test
	public void refusesBadNamesAndRows() throws Exception {
		// Refused: no collection, an empty one, one with a null name and one with a name that is
		// not a String.
		Collection[] badNames = { null, Arrays.asList(), Arrays.asList("id", null), Arrays.asList("id", Integer.valueOf(1)) };
		for (Collection names : badNames) {
			try {
				new DataSource(names);
				fail(String.valueOf(names));
			} catch (InfoException expected) {
			}
		}
		DataSource ds = new DataSource(Arrays.asList("id", "nombre"));
		// The width is 2, so a row of 1 or 3 values is refused, as is null; none of them is added,
		// so the count stays 0.
		for (Collection row : new Collection[] { null, Arrays.asList("solo"), Arrays.asList(1, 2, 3) }) {
			try {
				ds.addRow(row);
				fail(String.valueOf(row));
			} catch (InfoException expected) {
			}
		}
		assertEquals(0, ds.getRowCount());
	}
}
