/*
 * Binds an AgoData to an ExampleDataSource of n rows through a TableDataStore and drives it as a
 * row cursor; row i holds the name "r"+i and the Long i. The tests cover moves across more rows
 * than one fetch batch of FETCH_COUNT, an empty source, writing a converted value back to the
 * source, and clearRows lasting until query reads the rows again.
 */
package com.syrorio.rt.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syrorio.shr.page.example.ExampleDataSource;

import org.junit.Test;

public class TableDataStoreTest
{
	private static ExampleDataSource source(int n)
	{
		Object[][] rows = new Object[n][];
		for (int i = 0; i < n; i++)
			rows[i] = new Object[] { "r" + i, Long.valueOf(i) };
		return new ExampleDataSource("t", new String[] { "name", "n" }, new char[] { 'S', 'l' }, rows);
	}

	private static AgoData data(ExampleDataSource ds) throws Exception
	{
		AgoData d = new AgoData();
		d.init("t", null, null);
		d.initTableDataStore(d, ds, null);
		return d;
	}

	@Test
	public void movesReadRowsInBatchesAndStopAtTheEnds() throws Exception
	{
		// FETCH_COUNT*2+3 rows need three batches, so the last row, index FETCH_COUNT*2+2, lies
		// beyond two full batches.
		AgoData d = data(source(TableDataStore.FETCH_COUNT * 2 + 3));
		assertTrue(d.gotoFirst());
		assertFalse(d.gotoPrevious());
		assertEquals("r0", d.getProperty("name"));
		// FETCH_COUNT steps from r0 land on row FETCH_COUNT, the first row past the first batch.
		for (int i = 1; i <= TableDataStore.FETCH_COUNT; i++)
			assertTrue(d.gotoNext());
		assertEquals("r" + TableDataStore.FETCH_COUNT, d.getProperty(0));
		assertTrue(d.gotoLast());
		assertEquals(Long.valueOf(TableDataStore.FETCH_COUNT * 2 + 2), d.getProperty("n"));
		// At the last row gotoNext fails and the cursor stays put, as the repeated assert shows.
		assertFalse(d.gotoNext());
		assertEquals(Long.valueOf(TableDataStore.FETCH_COUNT * 2 + 2), d.getProperty("n"));
		// The copy moves on its own: it steps back one row while d stays on the last.
		AgiRowCursor c = d.copy();
		assertTrue(c.gotoPrevious());
		assertEquals("r" + (TableDataStore.FETCH_COUNT * 2 + 1), c.getProperty(0));
		assertEquals("r" + (TableDataStore.FETCH_COUNT * 2 + 2), d.getProperty(0));
	}

	@Test
	public void emptySourceHasNoRow() throws Exception
	{
		AgoData d = data(source(0));
		assertFalse(d.gotoFirst());
		assertFalse(d.gotoLast());
		// With no current row, getProperty gives null.
		assertEquals(null, d.getProperty(0));
	}

	@Test
	public void changedRowsAreConvertedAndWrittenBack() throws Exception
	{
		ExampleDataSource ds = source(3);
		AgoData d = data(ds);
		d.gotoFirst();
		d.gotoNext();
		// The text "41" is converted to the column's Long; text that cannot be converted makes
		// setProperty return false, as the last assert shows.
		assertTrue(d.setProperty("n", "41"));
		assertEquals(Long.valueOf(41), d.getProperty("n"));
		assertTrue(d.haveRowsChanged());
		// updateRows writes into the same ExampleDataSource, so a new AgoData over it reads 41 in
		// the second row and the change flag is cleared.
		d.updateRows();
		assertFalse(d.haveRowsChanged());
		AgoData again = data(ds);
		again.gotoFirst();
		again.gotoNext();
		assertEquals(Long.valueOf(41), again.getProperty("n"));
		assertFalse(d.setProperty("n", "not a number"));
	}

	@Test
	public void clearedRowsStayGoneUntilTheNextQuery() throws Exception
	{
		AgoData d = data(source(3));
		assertTrue(d.gotoFirst());
		// After clearRows no row can be reached, until query(null) reads all three rows again.
		d.clearRows();
		assertFalse(d.gotoFirst());
		assertFalse(d.gotoLast());
		d.query(null);
		assertEquals("r0", d.getProperty("name"));
		assertTrue(d.gotoLast());
		assertEquals("r2", d.getProperty("name"));
	}
}
