/*
 * Runs SqlGen over one entity, Items, with three variables. It turns a where expression and a sort
 * list of the expression language into SQL. NAMER resolves names against VARS for the generator.
 * generate() loads the platforms, builds the entity and a MariaDB environment, then calls
 * SqlGen.init, which returns one SqlUnit per select. The two tests cover a filtered, ordered
 * select and a plain DISTINCT one.
 */
package com.syrorio.srv.sqlgen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.syrorio.rts.exprbuild.GetNamedVar;
import com.syrorio.rts.exprbuild.NamedVariable;
import com.syrorio.srv.ambry.example.StoreHost;
import com.syrorio.srv.dbutil.dbEnv;

import java.util.ArrayList;

import org.junit.Test;

public class SqlGenTest
{
	/**
	 * Each variable carries a type code, its column id (0, 1, 2) and its column name. NAMER's
	 * getOrdinal returns the column id, so the unit's column ids come out as 0, 1, 2.
	 */
	private static final NamedVariable[] VARS = {
		NamedVariable.fromData("Items.Id", 'i', 0, null, SqlVar.init(true), 0, "Id", null, "Items.Id"),
		NamedVariable.fromData("Items.Title", 'S', 1, null, SqlVar.init(true), 0, "Title", null, "Items.Title"),
		NamedVariable.fromData("Items.Qty", 'i', 2, null, SqlVar.init(true), 0, "Qty", null, "Items.Qty") };

	private static final GetNamedVar NAMER = new GetNamedVar()
	{
		public NamedVariable getNamedVar(String name, Object obj)
		{
			// Case-insensitive linear search by full name; an unknown name yields null.
			for (int i = 0; i < VARS.length; i++)
				if (VARS[i].getName().equalsIgnoreCase(name))
					return VARS[i];
			return null;
		}

		public int getOrdinal(NamedVariable var)
		{
			return var.getColid();
		}

		public boolean isFullTextSearchTable(String table)
		{
			return false;
		}
	};

	private static ArrayList generate(String where, String order, boolean distinct) throws Exception
	{
		StoreHost.readPlatforms();
		ArrayList entities = new ArrayList();
		// The "rowInfo" object handed to the entity comes back from SqlUnit.getObject.
		entities.add(Entity.init("Items", "db", false, null, VARS, new int[] { 0 }, new int[0], null, "rowInfo", null,
								 "Items", null));
		// The environment's database name "db" is the same one the entity names.
		dbEnv env = dbEnv.create("db", null, null, StoreHost.LDS_KEY, "jdbc:mariadb://localhost/db", null, null);
		return SqlGen.init(entities, where, order, NAMER, null, env, distinct);
	}

	/** The where terms and the sort keys of the expression language become the select's own. */
	@Test
	public void whereAndOrderByGoIntoTheSelect() throws Exception
	{
		// Trace: each where term is wrapped in parentheses and joined with AND. The double-quoted
		// "x" becomes the SQL literal 'x'. A sort key with no direction, Items.Id, gets asc.
		ArrayList units = generate("Items.Qty > 15 and Items.Title <> \"x\"", "Items.Title desc, Items.Id", false);
		assertEquals(1, units.size());
		SqlUnit unit = (SqlUnit)units.get(0);
		assertEquals("SELECT Items.Id, Items.Title, Items.Qty FROM Items WHERE (Items.Qty > 15) AND (Items.Title <> 'x') "
					 + "ORDER BY Items.Title desc, Items.Id asc", unit.getSql());
		assertArrayEquals(new int[] { 0, 1, 2 }, unit.getColIds());
		// Every where term went into the SQL, so no where part is left on the unit.
		assertNull(unit.getWhere());
		assertEquals("rowInfo", unit.getObject());
	}

	@Test
	public void distinctSelectsDistinctRows() throws Exception
	{
		SqlUnit unit = (SqlUnit)generate(null, null, true).get(0);
		assertEquals("SELECT DISTINCT Items.Id, Items.Title, Items.Qty FROM Items", unit.getSql());
	}
}
