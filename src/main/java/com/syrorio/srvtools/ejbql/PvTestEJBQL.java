/*
 * Translates a fixed list of EJB QL queries to SQL through one EjbQLDriver and prints each result
 * for inspection. go reads metadata from "ejb2.meta", builds the driver with an EJB deployer and
 * stores it in m_driver, then feeds every query to testset or testcol. Those two differ only in
 * the result collection type name they hand the driver, and both print the query, SQL, result EJB
 * name, parameter mapping and IS NULL fixups. EJBQLInvalidSyntaxException and Error are caught per
 * query so later queries still run, while any other exception propagates out of go.
 */
package com.syrorio.srvtools.ejbql;

import com.syrorio.des.cmd.AgoArgument;
import com.syrorio.des.cmd.AgoProcessor;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.MetaDataParser;
import com.syrorio.shr.ejb2.api.AgiEJBSqlHandler;
import com.syrorio.shr.ejb2.sql.Sybase.AdaptiveServerAllValuesHandler;
import com.syrorio.srvtools.deploy.AgoDeployer;
import com.syrorio.srvtools.deploy.ejb.AgoEJBDeployer;

import java.io.PrintStream;
import java.util.Collection;
import java.util.HashSet;
import java.util.Vector;

/**
 * Runs as a command-line processor with no arguments; all work happens in go.
 */
class PvTestEJBQL extends AgoProcessor {

	/**
	 * Metadata parsed in go and handed to the driver when it is built.
	 */
	private AgMetaData m_meta;
	/**
	 * Set only in go, so testset and testcol must not run before go has built it.
	 */
	private EjbQLDriver	m_driver;

	public PvTestEJBQL() {
	}

	public int go(AgoArgument[] args) throws Exception {
		// Shared by every parameterised query, where position maps to ?n: ?1 and ?2 are Integer,
		// ?3 is String; the whole array is passed even when a query uses fewer.
		String[] paramTypes = new String[] {"java.lang.Integer", "java.lang.Integer", "java.lang.String"};

		EjbQLVersion version = new EjbQLVersion(21);
		m_meta = MetaDataParser.fromFileNE("ejb2.meta");
		AgoDeployer deployer = new AgoEJBDeployer(m_display, null);
		// The class loader comes from a TestEJBQL instance, that is, the loader of this package's
		// classes.
		m_driver = new EjbQLDriver( version, m_meta, (new TestEJBQL()).getClass().getClassLoader(), deployer);

		testset("SELECT DISTINCT OBJECT(c) FROM CustomerEJB AS c, IN (c.order) AS o WHERE (o.orderStatus = 1)");
		testset("SELECT OBJECT(o) FROM OrderEJB AS o WHERE o.orderStatus = 1");
		testset("Select distinct object(o) from OrderEJB as o where o.customer.custNumber = 14");
		testset("Select distinct object(o) from OrderEJB as o, CustomerEJB as c where o.customer.custNumber = 14");
		testset("Select distinct object(o) from OrderEJB as o where o.customer.address.addrNumber = 14");
		testset("SELECT OBJECT(o) FROM OrderEJB AS o WHERE o.customer.address.addrNumber = 14 AND o.customer.custNumber = 18");
		testcol("SELECT OBJECT(o) FROM OrderEJB AS o WHERE o.customer.address.addrNumber = 14 AND o.customer.custName = 'jones'");
		testcol("SELECT OBJECT(o) FROM OrderEJB AS o, OrderEJB AS o2 WHERE o.customer.address.addrNumber = 14 AND o2.customer.custName = 'jones'");
		testset("SELECT OBJECT(o) FROM OrderEJB AS o WHERE o.customer.custNumber NOT BETWEEN 14 AND 19");
		testset("SELECT Object(c) from CustomerEJB as c where c.custName IN ('jones', 'smith', 'doe')");
		testcol("SELECT Object(c) from CustomerEJB as c where c.custName IS NOT NULL");
		testset("SeLeCt ObJeCt(o) FrOm OrderEJB AS o WHERE o.customer IS NULL");
		testset("SELECT DISTINCT OBJECT(c) FROM CustomerEJB AS c, IN (c.order) AS o WHERE (o.orderStatus = 1)");
		testcol("select object(o) from OrderEJB as o, in (o.product) as p where p.prodName = 'foo'");
		testcol("select distinct object(c) from CustomerEJB as c WHERE c.order is empty");
		testcol("select distinct object(c) from CustomerEJB as c WHERE c.order is not empty");
		testset("select distinct object(c) from OrderEJB as o, CustomerEJB as c WHERE o member of c.order");
		testset("select distinct object(c) from OrderEJB as o, CustomerEJB as c WHERE o not member of c.order");
		testcol("SELECT OBJECT(o) FROM OrderEJB AS o WHERE Substring( o.customer.custName, 0, 5 ) = 'jones'");
		testcol("SELECT OBJECT(o) FROM OrderEJB AS o WHERE o.customer.custName = concat( 'jones', o.customer.custName )");
		testset("SELECT OBJECT(o) FROM OrderEJB AS o WHERE length( o.customer.custName ) = 5");
		testset("SELECT OBJECT(o) FROM OrderEJB AS o WHERE locate( o.customer.custName, 'xx' ) = 5");
		testset("SELECT OBJECT(o) FROM OrderEJB AS o WHERE locate( o.customer.custName, 'xx', 2 ) = 5");
		testcol("Select Object(c) from CustomerEJB as c, OrderEJB as o where o.customer = c");
		// Only ?1 and ?2 appear, so only the first two paramTypes entries apply; printParams then
		// shows which input parameter feeds each SQL placeholder.
		testset("Select Object(o) FROM OrderEJB AS o where o.customer.address.addrNumber = ?1 AND o.customer.custNumber = ?2", paramTypes);
		testcol("SELECT DISTINCT o.orderStatus FROM OrderEJB as o");
		testset("select object( o) from OrderEJB as o where o.customer.custName = 'joe''s'");
		testset("Select object(c) from CustomerEJB as c where LOCATE( 'ev', c.custName, 1 ) = 3");
		testset("SELECT c.address FROM CustomerEJB AS C where c.custName IN ('jones', 'smith')");
		testset("Select Distinct Object(c) From CustomerEJB c, OrderEJB o Where ?1 Member c.order", paramTypes);
		testset("Select Distinct Object(c ) From CustomerEJB c, OrderEJB o Where ?1 Not Member c.order", paramTypes);
		testset("select object( o) from OrderEJB as o, in (o.product ) as p where (p.prodName = 'foo')");
		testset("SELECT Object(c) from CustomerEJB as c where c.custName IN (?3, 'smith', 'doe')", paramTypes);
		testset("SeLeCt ObJeCt(o) FrOm OrderEJB AS o WHERE ?1 IS NULL", paramTypes);
		testset("SeLeCt ObJeCt(o) FrOm OrderEJB AS o WHERE ?1 IS not NULL", paramTypes);

		// Aggregate SELECT clauses, translated with the same Set result type as object queries.
		testset("SELECT DISTINCT COUNT (o) From OrderEJB as o, CustomerEJB as c where c.custName = 'foo'");
		testset("SELECT DISTINCT COUNT (o.customer) From OrderEJB as o, CustomerEJB as c where c.custName = 'foo' and c <> o.customer");

		testset("SELECT DISTINCT SUM (DISTINCT o.orderStatus) From OrderEJB as o, CustomerEJB as c where c.custName = 'foo'");
		testset("select distinct object(c) from OrderEJB as o, CustomerEJB as c WHERE ?2 member of c.order", paramTypes);
		testset("select distinct object(c) from OrderEJB as o, CustomerEJB as c WHERE ?2 not member of c.order", paramTypes);

		// ORDER BY variants: no direction, ASC and DESC on the same path expression.
		testset("SELECT OBJECT(o) FROM OrderEJB AS o WHERE o.orderStatus = 1 ORDER BY o.customer.custName");
		testset("SELECT OBJECT(o) FROM OrderEJB AS o WHERE o.orderStatus = 1 ORDER BY o.customer.custName ASC");
		testset("SELECT OBJECT(o) FROM OrderEJB AS o WHERE o.orderStatus = 1 ORDER BY o.customer.custName DESC");

		return 0;
	}

	private void testset( String ejbql )
		throws Exception
	{
		testset(ejbql, null);
	}
	/**
	 * paramTypes is null for queries without ?n parameters.
	 */
	private void testset( String ejbql, String[] paramTypes )
		throws Exception
	{
		try {
			new HashSet();

			// A new handler per query, so no handler state carries from one query to the next.
			AgiEJBSqlHandler sqlHandler = new AdaptiveServerAllValuesHandler();
			// The result type is given as a class name string; testcol passes "java.util.Vector"
			// in the same slot.
			EjbQLResult result = m_driver.getResult(ejbql, "java.util.Set", sqlHandler, paramTypes);

			System.out.println("Returning SET");
			System.out.println("EJBQL is: " + ejbql);
			System.out.println("SQL is: " + result.getSQL());
			System.out.println("resultEJBName is: " + result.resultEJBName());
			printParams(result);
			printIsNullFixups(result);

		} catch (EJBQLInvalidSyntaxException e)  {
			System.out.println("!!! EJBQL Invalid Syntax Exception: " + e.getMessage());
			System.out.println(" root cause:");
			e.getRootCause().printStackTrace();
		} catch (Error e)  {
			System.out.println("!!! EJBQL Error: " + e.getMessage());
			e.printStackTrace();
		}
	}

	private void testcol( String ejbql )
		throws Exception
	{
		testcol(ejbql, null);
	}
	private void testcol( String ejbql, String[] paramTypes )
		throws Exception
	{
		try {
			// Created only so its class name can be passed as the result type.
			Collection col = new Vector();

			AgiEJBSqlHandler sqlHandler = new AdaptiveServerAllValuesHandler();
			// the result collection type is taken from the JVM class name of col
			EjbQLResult result = m_driver.getResult(ejbql, col.getClass().getName(), sqlHandler, paramTypes);
			System.out.println("Returning COLLECTION");
			System.out.println("EJBQL is: " + ejbql);
			System.out.println("SQL is: " + result.getSQL());
			System.out.println("resultEJBName is: " + result.resultEJBName());
			printParams(result);
			printIsNullFixups(result);

		} catch (EJBQLInvalidSyntaxException e)  {
			System.out.println("!!! EJBQL Invalid Syntax Exception: " + e.getMessage());
			System.out.println(" root cause:");
			e.getRootCause().printStackTrace();
		} catch (Error e)  {
			System.out.println("!!! EJBQL Error: " + e.getMessage());
			e.printStackTrace();
		}
	}

	private void printParams(EjbQLResult result) {
		// Entry i names the input parameter that fills the i-th SQL placeholder; for nums = {2, 1}
		// the output is "Param [0] comes from input param 2" then "Param [1] comes from input
		// param 1".
		int[] nums = result.getParamNums();
		for (int i = 0; i < nums.length; i++) {
			System.out.println("  Param [" + i + "] comes from input param " + nums[i]);
		}
	}
	private void printIsNullFixups(EjbQLResult result) {

		int[] cols = result.getIsNullFixupCol();
		int[] nums = result.getIsNullFixupParam();

		// Only nums is checked for null; when it is present, cols is read alongside it and the
		// loop runs over cols.length, so nums must have at least that many entries.
		if (nums != null) {
			for (int i = 0; i < cols.length; i++) {
				System.out.println("   Fixup at " + cols[i] + " comes from input param " + nums[i]);
			}
		}

		// The blank line separates one query's report from the next.
		System.out.println("");
	}

	/**
	 * The command takes no options, so an empty array is returned.
	 */
	public AgoArgument[] getArguments() {
		return new AgoArgument[0];
	}

	public String getCommandDescription() {
		return "Test EJBQL";
	}

	public void printUsage(PrintStream out) {
		out.println("usage: TestEJBQL");
	}

} // end of class PvTestEJBQL
