/*
 * Tests MDUtil's merging of metadata trees. The first test writes a change set and a target schema
 * as files in a temporary directory and runs the command-line main with -f for the changes, -t for
 * the target and -o for the output. It then parses the output file. The second test calls
 * syncDBMeta directly on two parsed trees. Both find tables and columns by element type and Name.
 */
package com.syrorio.srv.ambry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.MetaDataParser;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class MDUtilTest
{
	/**
	 * Job: the main merges a change set (State 1 add, 2 delete, 3 update) into a schema file,
	 * merging being its default action, and writes the result.
	 */
	@Test
	public void mainMergesTheChangesIntoTheSchema() throws Exception
	{
		File dir = Files.createTempDirectory("mdutil").toFile();
		File from = new File(dir, "from.meta");
		File to = new File(dir, "to.meta");
		File out = new File(dir, "out.meta");
		// The change set marks Title with State 3 and a width of 100, Old with State 2, and Qty
		// with State 1 and type INTEGER.
		Files.write(from.toPath(), ("DATABASE { Name = \"Shop\" TABLE { Name = \"Items\" "
			+ "COLUMN { Name = \"Title\" State = 3 _Width = 100 } COLUMN { Name = \"Old\" State = 2 } "
			+ "COLUMN { Name = \"Qty\" State = 1 _ColType = \"INTEGER\" } } }").getBytes("UTF-8"));
		// The target has Title at width 40 and Old, and no Qty.
		Files.write(to.toPath(), ("DATABASE { Name = \"Shop\" TABLE { Name = \"Items\" "
			+ "COLUMN { Name = \"Title\" _ColType = \"VARCHAR\" _Width = 40 } "
			+ "COLUMN { Name = \"Old\" _ColType = \"INTEGER\" } } }").getBytes("UTF-8"));

		MDUtil.main(new String[] { "-f", from.getPath(), "-t", to.getPath(), "-o", out.getPath() });

		AgMetaData items = MetaDataParser.fromFileNE(out.getPath()).findChild("TABLE", "Name", "Items");
		// Title's width goes from 40 to 100 by the update, Old is gone by the delete, and Qty
		// exists by the add.
		assertEquals(100, items.findChild("COLUMN", "Name", "Title").getIntValue("_Width", 0));
		assertNull(items.findChild("COLUMN", "Name", "Old"));
		AgMetaData qty = items.findChild("COLUMN", "Name", "Qty");
		assertNotNull(qty);
		// The added column keeps no State attribute in the output, so getIntValue falls back to
		// its default of -1.
		assertEquals(-1, qty.getIntValue("State", -1));
	}

	/**
	 * Syncing a stored schema with the database's: the database's columns are kept with the
	 * user properties the stored schema gave them; a stored column the database lacks goes.
	 */
	@Test
	public void syncKeepsTheUserPropertiesOnTheDatabasesColumns() throws Exception
	{
		// The stored schema carries the user Labels on the table and on Title, an old Title width
		// of 40, and a column Gone the database doesn't have.
		AgMetaData stored = MetaDataParser.parseString("DATABASE { Name = \"Shop\" TABLE { Name = \"Items\" "
			+ "Label = \"Things\" COLUMN { Name = \"Title\" _Width = 40 Label = \"Title\" } "
			+ "COLUMN { Name = \"Gone\" _ColType = \"INTEGER\" } } }", null, null);
		// The database has Title at width 100 and a column Qty that the stored schema lacks.
		AgMetaData db = MetaDataParser.parseString("DATABASE { Name = \"Shop\" TABLE { Name = \"Items\" "
			+ "COLUMN { Name = \"Title\" _ColType = \"VARCHAR\" _Width = 100 } "
			+ "COLUMN { Name = \"Qty\" _ColType = \"INTEGER\" } } }", null, null);

		// In the result the Labels come from the stored schema while Title's width of 100 and the
		// Qty column come from the database, and Gone is dropped.
		AgMetaData items = MDUtil.syncDBMeta(stored, db).findChild("TABLE", "Name", "Items");
		assertEquals("Things", items.getStringValue("Label"));
		AgMetaData title = items.findChild("COLUMN", "Name", "Title");
		assertEquals("Title", title.getStringValue("Label"));
		assertEquals(100, title.getIntValue("_Width", 0));
		assertNotNull(items.findChild("COLUMN", "Name", "Qty"));
		assertNull(items.findChild("COLUMN", "Name", "Gone"));
	}
}
