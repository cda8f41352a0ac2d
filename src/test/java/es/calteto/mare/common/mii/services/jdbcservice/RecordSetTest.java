/*
 * Tests the in-memory RecordSet: building it from arrays, vectors, a Hashtable or beans, reading
 * cells by column name in any case, and filtering with Criterios. It also covers sorting as text
 * or by the type a column model gives, and moving, swapping, removing and merging rows and
 * columns. Each check turns the table into one line with tab.
 */
package es.calteto.mare.common.mii.services.jdbcservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

/** RecordSet, TableSorter and HashTableColumnModel. */
public class RecordSetTest {

	static class Bean {
		int id;
		String nombre;
	}

	private static String tab(IRecordSet rs) {
		// Each row's text ends in a space and CRLF, which becomes '|'; "eva 100|luis 30|" is two
		// rows.
		return rs.toStringTabFormat().replace(" \r\n", "|");
	}

	private static RecordSet people() {
		RecordSet rs = new RecordSet();
		rs.addColumn("nombre");
		rs.addColumn("edad");
		rs.addRow(new Object[] { "luis", 30 });
		rs.addRow(new Object[] { "ana", 9 });
		// Inserting at 0 puts eva first, so rows read eva, luis, ana, juan.
		rs.insertRow(0, new Object[] { "eva", 100 });
		rs.addRow(new Vector<Object>(Arrays.asList("juan", 30)));
		return rs;
	}

	@Test
	public void job() {
		RecordSet rs = people();
		assertEquals("eva 100|luis 30|ana 9|juan 30|", tab(rs));
		// Column names match regardless of case; they are stored in upper case.
		assertEquals("luis", rs.getValueAt(1, "Nombre"));
		assertEquals("luis 30|juan 30|", tab(rs.select(new Criterios(1, Criterios.OP_IGUAL, 30))));
		// select returns a new set and leaves the four rows here untouched.
		assertEquals(4, rs.getRowCount());

		rs.sortByColumn(0, true);
		assertEquals("ana 9|eva 100|juan 30|luis 30|", tab(rs));
		rs.sortByColumn(0, false);
		assertEquals("luis 30|juan 30|eva 100|ana 9|", tab(rs));
		rs.sortByColumn(1, true); // no column model: the column sorts as text
		// As text, "100" sorts before "30" and "9", and the tie between luis and juan keeps its
		// previous order.
		assertEquals("eva 100|luis 30|juan 30|ana 9|", tab(rs));

		HashTableColumnModel tcm = new HashTableColumnModel(rs);
		assertEquals("EDAD", tcm.getPropiedad(1, IConstantesBDL.NOMBRE));
		tcm.setPropiedad(1, IConstantesBDL.TIPOS_COLUMNAS, Integer.class);
		rs.setColumnModel(tcm);
		assertEquals(Integer.class, rs.getColumnType(1));
		rs.sortByColumn(1, true);
		// As integers 9 < 30 < 100. In both directions the tie keeps luis before juan rather than
		// reversing it.
		assertEquals("ana 9|luis 30|juan 30|eva 100|", tab(rs));
		rs.sortByColumn(1, false);
		assertEquals("eva 100|luis 30|juan 30|ana 9|", tab(rs));
	}

	@Test
	public void nullAndNestedCells() {
		RecordSet rs = new RecordSet();
		rs.addColumn("nombre");
		rs.addColumn("hijos");
		RecordSet hijos = people();
		rs.addRow(new Object[] { "eva", hijos });
		rs.addRow(new Object[] { "luis", null });
		// a nested RecordSet comes back as its rows
		assertEquals(hijos.getRecords(), rs.getRow(0).get(1));
		// a null cell is compared like any other
		assertTrue(rs.isInserted(new Vector<Object>(Arrays.asList("luis", null))));
		assertFalse(rs.isInserted(new Vector<Object>(Arrays.asList("luis", "ana"))));
	}

	@Test
	public void rowsAndColumns() {
		RecordSet rs = people();
		rs.moveRow(0, 1, 2);
		// moveRow(0, 1, 2) takes rows 0 to 1 (eva, luis) and places them from index 2, giving ana,
		// juan, eva, luis.
		assertEquals("ana 9|juan 30|eva 100|luis 30|", tab(rs));
		rs.interchangeRows(0, 3);
		rs.removeRow(1);
		// Swapping 0 and 3 gives luis, juan, eva, ana; removing row 1 then drops juan.
		assertEquals("luis 30|eva 100|ana 9|", tab(rs));
		rs.addColumn("ciudad", new Object[] { "lugo", "vigo", "leon" });
		rs.interchangeColumns(0, 2);
		assertEquals(Arrays.asList("CIUDAD", "EDAD", "NOMBRE"), rs.getColumnIdentifiers());
		// The lookbehind split keeps each '|', so element 1 is the whole second row.
		assertEquals("vigo 100 eva|", tab(rs).split("(?<=\\|)")[1]);

		RecordSet copy = RecordSet.clone(rs);
		// Columns 2, 0, 1 (NOMBRE, CIUDAD, EDAD) are joined with spaces into one column, which
		// keeps the first one's name.
		assertTrue(rs.uneColumnas(new int[] { 2, 0, 1 }, true));
		assertEquals(Arrays.asList("NOMBRE"), rs.getColumnIdentifiers());
		assertEquals("luis lugo 30|eva vigo 100|ana leon 9|", tab(rs));

		// On the copy taken before the join, NOMBRE and CIUDAD become one column after EDAD, so
		// rows read "30 luis lugo".
		assertTrue(copy.juntaColumnas(2, 0, 0));
		assertEquals("30 luis lugo|100 eva vigo|9 ana leon|", tab(copy));
		copy.setValueAt(null, 0, 0);
		// The null cell does not upset select, which matches on the merged text.
		assertEquals("9 ana leon|", tab(copy.select(new Criterios(1, Criterios.OP_IGUAL, "ana leon"))));
		assertTrue(copy.toString().contains("[100, eva vigo]"));
	}

	@Test
	public void builtFromHashtableAndCollection() throws Exception {
		Hashtable<String, Object> ht = new Hashtable<String, Object>();
		ht.put(IConstantesBDL.NOMBRES_COLUMNAS, new Vector<Object>(Arrays.asList("A", "B")));
		ht.put(IConstantesBDL.NUMERO_FILAS, 2);
		ht.put("Row0", new Vector<Object>(Arrays.asList("a0", "b0")));
		// Row1 has one value, so its B cell reads null.
		ht.put("Row1", new Vector<Object>(Arrays.asList("a1")));
		RecordSet rs = new RecordSet(ht);
		assertEquals("b0", rs.getValueAt(0, "b"));
		assertNull(rs.getValueAt(1, "B"));
		assertEquals("B", new HashTableColumnModel(ht).getPropiedad(1, IConstantesBDL.NOMBRE));

		RecordSet beans = new RecordSet(Arrays.asList(new Bean(), new Bean()));
		// Bean fields become upper-case columns ID and NOMBRE, and a new Bean's nombre reads as
		// null.
		assertEquals(Arrays.asList("ID", "NOMBRE"), beans.getColumnIdentifiers());
		assertEquals(2, beans.getRowCount());
		assertNull(beans.getValueAt(1, "NOMBRE"));
	}
}
