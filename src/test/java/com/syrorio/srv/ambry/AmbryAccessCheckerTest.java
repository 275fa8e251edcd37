/*
 * Checks that AmbryAccessChecker grants or withholds access as a ResourceAccessRights expression
 * says. The first test builds users and a group in memory and asks checkers made with a null
 * store, so no database is involved. The second opens an emptied store through StoreHost and
 * creates an Items table with three rows. It then compiles a row-security rule against the data
 * set, attaches it to the table's resource and compares the ids two users get back. The helpers
 * itemsSource and ids build a per-user data source and drain its rows, and @After closes what
 * StoreHost opened.
 */
package com.syrorio.srv.ambry;

import static org.junit.Assert.assertEquals;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgiDataRow;
import com.syrorio.rt.util.AgiDataUpdateRequest;
import com.syrorio.rt.util.AgoEndOfRowsException;
import com.syrorio.rt.util.AgoPrincipalName;
import com.syrorio.rt.util.MetaDataParser;
import com.syrorio.rt.util.UUID;
import com.syrorio.rts.exprbuild.ExpressionParser;
import com.syrorio.srv.ambry.example.StoreHost;
import com.syrorio.srv.ambry.example.StoreSession;
import com.syrorio.srv.dbutil.ResourceAccessRights;
import com.syrorio.srv.security.AgGroup;
import com.syrorio.srv.security.AgUser;

import java.util.Enumeration;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;

public class AmbryAccessCheckerTest
{
	@After
	public void closeStores()
	{
		StoreHost.close();
	}

	/** Read access (bit 1) is given only to the users its expression names, directly or by group. */
	@Test
	public void readAccessFollowsTheExpression() throws Exception
	{
		AgUser ann = new AgUser(new AgoPrincipalName("checker_ann"), UUID.generate(), 0);
		AgUser bob = new AgUser(new AgoPrincipalName("checker_bob"), UUID.generate(), 0);
		AgUser eve = new AgUser(new AgoPrincipalName("checker_eve"), UUID.generate(), 0);
		AgGroup editors = new AgGroup(new AgoPrincipalName("checker_editors"), UUID.generate());
		// Bob is named by the expression only through the editors group, so his grant exercises
		// the userin branch; eve is named nowhere and must be refused.
		editors.addUser(bob);

		ResourceAccessRights rar = new ResourceAccessRights();
		// The rule is set without compiled bytes (null) through a checker for ann, yet each
		// assertion below asks a fresh checker bound to the user under test.
		rar.setExpression("userID() in (userID('checker_ann')) or userID() userin (groupID('checker_editors'))",
						  null, new AmbryAccessChecker(null, ann), 0);

		// accessPermitted answers 1 for a granted access and 0 for a refused one; here the asked
		// access is 1 and the first argument is null.
		assertEquals(1, new AmbryAccessChecker(null, ann).accessPermitted(null, rar, 1));
		assertEquals(1, new AmbryAccessChecker(null, bob).accessPermitted(null, rar, 1));
		assertEquals(0, new AmbryAccessChecker(null, eve).accessPermitted(null, rar, 1));
	}

	/**
	 * The row security of a table (the expression of access 3 of its resource under Entities)
	 * keeps from a user's query the rows it does not give the user.
	 */
	@Test
	public void aQueryGivesOnlyTheRowsTheRowSecurityAllows() throws Exception
	{
		AgUser ann = new AgUser(new AgoPrincipalName("rows_ann"), UUID.generate(), 0);
		AgUser bob = new AgUser(new AgoPrincipalName("rows_bob"), UUID.generate(), 0);
		// Each run starts from a database that was dropped and made again, so no table or resource
		// from an earlier run can clash with Items.
		StoreHost.open(StoreTestDB.createEmpty(), 1, 2);
		AmbryWebbase store = AgWebbaseMgr.getWebbaseMgr().getWebmaster();
		store.createTable(MetaDataParser.parseString("TABLE { Name = \"Items\" "
			+ "COLUMN { Name = \"Id\" _ColType = \"INTEGER\" _NotNull = true _Key = 1 } "
			+ "COLUMN { Name = \"Qty\" _ColType = \"INTEGER\" } }", null, null), true);
		AmbryDataSource src = itemsSource(store, ann);
		AgiDataUpdateRequest req = src.prepareUpdateRequest();
		// Ids 1, 2 and 3 get Qty 10, 20 and 30; against the rule's Qty < 25 clause only ids 1 and
		// 2 pass for a user the rule doesn't name.
		for (int i = 1; i <= 3; i++)
			req.insertRow(src, new AmbryDataRowFactory(ann, src.getBandDescriptor()).createDataRow(null,
				new Object[] { Integer.valueOf(i), Integer.valueOf(10 * i) }));
		// The inserted rows are written only when executeAllUpdates runs; close comes after it.
		req.executeAllUpdates();
		req.close();

		int entities = store.insertResource("Entities", store.getRootSID(), UUID.generate(), null);
		// Items is made a child of Entities, which sits under the root; the rights set on items
		// below hold the row security.
		int items = store.insertResource("Items", entities, UUID.generate(), null);
		// the row security is compiled on the client, against the table's columns
		String rule = "Items.Qty < 25 or userID() in (userID('rows_ann'))";
		AmbryAccessChecker checker = new AmbryAccessChecker(store, ann);
		// Parsing against the data set is what lets Items.Qty resolve to a column; names such as
		// 'rows_ann' are then turned into UUIDs through the checker before the expression is
		// serialized to bytes.
		byte[] compiled = ExpressionParser.fromString(rule, (AmbryDataSet)src.getBandDescriptor(), 64, null)
			.translateExpressionToUUIDs(checker).toByteArray();
		ResourceAccessRights rar = new ResourceAccessRights();
		// Both the rule's text and its compiled bytes are stored, under access 3.
		rar.setExpression(rule, compiled, checker, 3);
		store.setSecurityRights(items, rar);

		// Ann is named by the rule, so all three rows pass; bob passes only the Qty clause, 10 and
		// 20 being below 25 and 30 not.
		assertEquals("[1, 2, 3]", ids(itemsSource(store, ann)).toString());
		assertEquals("[1, 2]", ids(itemsSource(store, bob)).toString());
	}

	/**
	 * Gives a data source over Items.Id and Items.Qty whose session and row factory are both bound
	 * to the given user, so each query runs as that user; column 0 of its rows is the Id.
	 */
	private static AmbryDataSource itemsSource(AmbryWebbase store, AgUser user) throws Exception
	{
		AgMetaData dataSet = MetaDataParser.parseString("DATASET { _Table = \"Items\" COLUMN { Name = \"Items.Id\" } "
			+ "COLUMN { Name = \"Items.Qty\" } }", null, null);
		AmbryDataSource src = new AmbryDataSource(new AmbryDataSet(store, dataSet), StoreSession.create(user), null, null, 10);
		src.setDataRowFactory(new AmbryDataRowFactory(user, src.getBandDescriptor()));
		return src;
	}

	private static Vector ids(AmbryDataSource src) throws Exception
	{
		// An empty filter ordered by Items.Id makes the ids come back ascending, which the string
		// comparisons depend on.
		src.startNewQuery("", "Items.Id", 10);
		Vector ids = new Vector();
		// If the query yields no rows, getNextRows throws AgoEndOfRowsException and the empty
		// vector is returned.
		try {
			// A single batch of up to 10 rows is fetched, enough for the three rows the table
			// holds.
			for (Enumeration e = src.getNextRows(10); e.hasMoreElements();)
				ids.addElement(((AgiDataRow)e.nextElement()).getData(0));
		}
		catch (AgoEndOfRowsException x) {
			// no rows
		}
		return ids;
	}
}
