/*
 * Checks the data-set getters over a MareDTO: typed reads with and without defaults, what counts
 * as absent, prefix key search and read-and-remove, then MareDTS's last result and the
 * BaseDruidaDTO view of the same map for dates, timestamps and tables.
 */
package es.calteto.mare.common.data;

import static org.junit.Assert.*;

import es.calteto.mare.common.dto.BaseDruidaDTO;
import es.calteto.mare.common.dto.MareDTO;
import es.calteto.mare.common.dts.MareDTS;
import es.calteto.mare.common.mii.services.jdbcservice.RecordSet;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.NoSuchElementException;

import org.junit.Test;

/** DefaultMareDataSet getters through MareDTO, MareDTS and BaseDruidaDTO. */
public class DataSetTest {

	/**
	 * Gathers the iterator into a set so the order of keys does not matter.
	 */
	private static HashSet<Object> keys(Iterator it) {
		HashSet<Object> s = new HashSet<Object>();
		while (it.hasNext())
			s.add(it.next());
		return s;
	}

	@Test
	public void typedGettersAndDefaults() {
		MareDTO dto = new MareDTO();
		dto.addProperty("cliente.id", Integer.valueOf(7));
		dto.addProperty("cliente.saldo", Double.valueOf(1.5));
		dto.addProperty("pedido.lineas", Long.valueOf(3));
		dto.setProperty("activo", Boolean.TRUE);
		dto.addProperty("nombre", "Ana");
		dto.addProperty("nulo", null);

		assertEquals(7, dto.getInt("cliente.id"));
		assertEquals(7, dto.getInt("cliente.id", 1));
		assertEquals(1, dto.getInt("ausente", 1));
		assertEquals(1.5, dto.getDouble("cliente.saldo"), 0);
		assertEquals(3L, dto.getLong("pedido.lineas", 9L));
		assertTrue(dto.getBoolean("activo", false));
		assertEquals("Ana", dto.getString("nombre", "x"));
		assertEquals("x", dto.getString("ausente", "x"));
		// a key present with null is not absent: no default
		assertNull(dto.getInteger("nulo", Integer.valueOf(5)));
		assertNull(dto.getProperty("nulo", "def"));

		// An absent key with no default raises NoSuchElementException, for typed and untyped reads
		// alike.
		try {
			dto.getInt("ausente");
			fail();
		} catch (NoSuchElementException expected) {
		}
		try {
			dto.getProperty("ausente");
			fail();
		} catch (NoSuchElementException expected) {
		}
		// An Integer is not converted: reading it as a long fails with ClassCastException.
		try {
			dto.getLong("cliente.id");
			fail();
		} catch (ClassCastException expected) {
		}

		// Only keys starting with the prefix match, so pedido.lineas is left out.
		assertEquals(new HashSet<Object>(Arrays.asList("cliente.id", "cliente.saldo")), keys(dto.getKeys("cliente.")));
		assertEquals("Ana", dto.getAndRemoveProperty("nombre"));
		assertFalse(dto.containsKey("nombre"));
		// After the removal the key is absent, so the default comes back.
		assertEquals("otro", dto.getAndRemoveProperty("nombre", "otro"));
	}

	@Test
	public void dtsKeepsLastResult() {
		MareDTS dts = new MareDTS();
		// Each set replaces the one before; only the last value is kept.
		dts.setLastResult("primero");
		dts.setLastResult(Integer.valueOf(2));
		assertEquals(Integer.valueOf(2), dts.getLastResult());
	}

	@Test
	public void druidaDatesTimestampsTables() {
		MareDTO dto = new MareDTO();
		Date date = Date.valueOf("2024-05-01");
		Timestamp ts = Timestamp.valueOf("2024-05-01 10:30:00");
		RecordSet table = new RecordSet();
		dto.addProperty("alta", date);
		dto.addProperty("modificado", ts);
		dto.addProperty("lineas", table);

		// Wraps dto, so values added to it are read through the wrapper; assertSame below shows
		// the table comes back as the same object.
		BaseDruidaDTO druida = new BaseDruidaDTO(dto);
		assertEquals(date, druida.getDate("alta"));
		assertEquals(ts, druida.getTimestamp("modificado"));
		assertSame(table, druida.getTable("lineas"));
		Date otherDate = Date.valueOf("2000-01-01");
		assertEquals(otherDate, druida.getDate("baja", otherDate));
		// An absent key returns the given default, even when that default is null.
		assertNull(druida.getTimestamp("baja", null));
		// java.sql.Timestamp is not a java.sql.Date, so reading it as a date fails.
		try {
			druida.getDate("modificado");
			fail();
		} catch (ClassCastException expected) {
		}
		try {
			druida.getTable("ausente");
			fail();
		} catch (NoSuchElementException expected) {
		}
	}
}
