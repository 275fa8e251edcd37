/*
 * Checks the MariaDB platform's DDL generator. A table described in the metadata language becomes
 * one CREATE TABLE statement. A column type the platform does not know is refused. A change
 * description becomes ALTER statements chosen by each column's State. Each test gets the platform
 * through mariaDB() and its table from table().
 */
package com.syrorio.srv.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.syrorio.db.api.AgiDBPlatform;
import com.syrorio.db.api.DBNotSupportedException;
import com.syrorio.db.util.AgDBMSPlatformMgr;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.MetaDataParser;
import com.syrorio.srv.ambry.example.StoreHost;

import java.util.Vector;

import org.junit.Test;

public class AgSqlDDLGeneratorTest
{
	private static AgiDBPlatform mariaDB()
	{
		// Loads the platform definitions before asking the manager for "mariadb". It runs on every
		// call, so each test works without depending on another having run first.
		StoreHost.readPlatforms();
		return AgDBMSPlatformMgr.getDBPlatformMgr().getPlatform("mariadb");
	}

	private static AgMetaData table() throws Exception
	{
		// Expected result: Id is the auto-increment primary key. Item has DB name ItemName, so the
		// DDL uses ItemName. Price with width 10 and scale 2 becomes DECIMAL(10,2). On this
		// platform the UUID type becomes CHAR(36).
		return MetaDataParser.parseString("TABLE { Name = \"Orders\" "
			+ "COLUMN { Name = \"Id\" _ColType = \"INTEGER\" _NotNull = true _AutoInc = true } "
			+ "COLUMN { Name = \"Item\" _DbName = \"ItemName\" _ColType = \"VARCHAR\" _Width = 40 } "
			+ "COLUMN { Name = \"Price\" _ColType = \"DECIMAL\" _Width = 10 _Scale = 2 } "
			+ "COLUMN { Name = \"Ref\" _ColType = \"UUID\" } "
			+ "PRIMARYKEY { _Columns = String[](\"Id\") } }", null, null);
	}

	@Test
	public void createTableUsesThePlatformsTypesAndKeys() throws Exception
	{
		assertEquals("CREATE TABLE Orders (Id INTEGER AUTO_INCREMENT NOT NULL, ItemName VARCHAR(40), "
					 + "Price DECIMAL(10,2), Ref CHAR(36), PRIMARY KEY (Id))",
					 mariaDB().getDDLGenerator().generateCreateTable(table()));
	}

	@Test(expected = DBNotSupportedException.class)
	public void unknownColumnTypeIsRefused() throws Exception
	{
		AgMetaData t = table();
		// getFirstChild is the first COLUMN, Id; its type is replaced by a name the platform has
		// no mapping for.
		t.getFirstChild().setValue("_ColType", "NOSUCHTYPE");
		mariaDB().getDDLGenerator().generateCreateTable(t);
	}

	@Test
	public void alterAddsAndDropsColumnsByState() throws Exception
	{
		AgMetaData change = MetaDataParser.parseString("TABLE { Name = \"Orders\" "
			+ "COLUMN { Name = \"Qty\" _ColType = \"INTEGER\" State = 1 } "
			+ "COLUMN { Name = \"Price\" State = 2 } }", null, null);
		// In this change, State 1 adds Qty and State 2 drops Price. The two statements come out in
		// the order the columns are listed. The Vector is passed empty.
		String[] stmts = mariaDB().getDDLGenerator().generateAlterStmts(change, new Vector(), null);
		assertEquals(2, stmts.length);
		assertEquals("ALTER TABLE Orders ADD Qty INTEGER", stmts[0]);
		assertEquals("ALTER TABLE Orders DROP COLUMN Price", stmts[1]);
		// The plain table sets no State on any column, so the generator returns null rather than
		// an empty array.
		assertNull(mariaDB().getDDLGenerator().generateAlterStmts(table(), new Vector(), null));
	}
}
