/*
 * Builds an in-memory deployment tree for a Customer bean and an Order bean in setUp, then sends
 * EJB-QL through one shared EjbQLDriver and checks the SQL it returns. Each query goes to
 * getResult with a platform SQL handler and parameter types, and the test checks the result's SQL
 * text and parameter numbers. One test runs that SQL on a MariaDB database it creates and always
 * drops. The refused helper catches EJBQLInvalidSyntaxException so tests can check its root cause.
 */
package com.syrorio.srvtools.ejbql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.shr.ejb2.api.AgiEJBSqlHandler;
import com.syrorio.shr.ejb2.sql.MySQL.MySQLAllValuesHandler;
import com.syrorio.shr.ejb2.sql.SqlHandlerBase;
import com.syrorio.srv.ejb2.example.TxDataSource;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * EJB-QL to SQL through EjbQLDriver, on the meta-data of two CMP beans: Customer (CUSTOMER)
 * with many Orders (ORDERS, whose CUST_ID refers to CUST_NO). The SQL for MySQL runs on the
 * local MariaDB (system properties ejbql.jdbc.server, default jdbc:mariadb://localhost:3306/,
 * ejbql.user and ejbql.password, default ambry), in a database made for the test.
 */
public class EjbQLDriverTest
{
	/**
	 * Parameter types by position: ?1 is a String and ?2 an Integer; a query naming ?3 has no type
	 * here.
	 */
	private static final String[] PARAMS = { "java.lang.String", "java.lang.Integer" };

	private EjbQLDriver m_driver;

	@Before
	public void setUp() throws Exception
	{
		AgMetaData root = new AgMetaData("EJBJar");
		AgMetaData beans = root.addChild(new AgMetaData("EJBPersistenceInfo")).addChild(new AgMetaData("EJBBeans"));
		AgMetaData c = bean(beans, "Customer", "CustomerEJB", "CUSTOMER");
		field(c, 0, "custNumber", "CUST_NO", "java.lang.Integer", true);
		field(c, 1, "custName", "CUST_NAME", "java.lang.String", false);
		AgMetaData o = bean(beans, "Order", "OrderEJB", "ORDERS");
		field(o, 0, "orderNo", "ORDER_NO", "java.lang.Integer", true);
		field(o, 1, "orderStatus", "STATUS", "int", false);
		// With no CMP field name, CUST_ID exists only as a column, so queries reach it through the
		// relations below and never as o.someField.
		field(o, 2, null, "CUST_ID", "java.lang.Integer", false);
		AgMetaData rels = root.addChild(new AgMetaData("EJBRelationList"));
		// Column numbers 0 and 2 are the Index values of CUST_NO and CUST_ID above, the two
		// columns the asserted joins compare.
		relation(rels, "Customer", "orders", 4, 0);
		relation(rels, "Order", "customer", 3, 2);
		// Rebuilt before every test, so no driver state carries from one test to the next.
		m_driver = new EjbQLDriver(new EjbQLVersion(21), root, getClass().getClassLoader(), null);
	}

	@Test
	public void finderGivesSqlForEachPlatform() throws Exception
	{
		String ql = "SELECT DISTINCT OBJECT(c) FROM CustomerEJB AS c, IN (c.orders) AS o "
			+ "WHERE o.orderStatus = ?2 AND c.custName LIKE 'jo%'";
		EjbQLResult r = m_driver.getResult(ql, "java.util.Collection", new MySQLAllValuesHandler(), PARAMS);
		assertEquals("SELECT DISTINCT t1.CUST_NO , t1.CUST_NAME FROM CUSTOMER t1 , ORDERS t2 WHERE "
			+ "( t1.CUST_NO = t2.CUST_ID AND ( t2.STATUS = ? AND ( t1.CUST_NAME LIKE 'jo%' ) ) )", r.getSQL().trim());
		// The SQL has a single placeholder, and it stands for ?2, so the first parameter number is
		// 2, not 1.
		assertEquals(2, r.getParamNums()[0]);

		String[] platforms = { "IBM.DB2", "Informix.OnLine", "Microsoft.SQLServer", "Oracle.Oracle",
			"Sybase.AdaptiveServer" };
		for (int i = 0; i < platforms.length; i++) {
			// Handler classes are found by platform name plus "AllValuesHandler", so a missing
			// platform fails here with ClassNotFoundException.
			AgiEJBSqlHandler h = (AgiEJBSqlHandler) Class.forName("com.syrorio.shr.ejb2.sql."
				+ platforms[i] + "AllValuesHandler").getDeclaredConstructor().newInstance();
			String sql = m_driver.getResult(ql, "java.util.Collection", h, PARAMS).getSQL();
			// Only loose checks here, because quoting and spacing differ by platform; the next
			// test pins the exact forms.
			assertTrue(platforms[i] + ": " + sql, sql.startsWith("SELECT DISTINCT ") && sql.contains("CUST_ID")
				&& sql.contains("LIKE 'jo%'"));
		}
	}

	@Test
	public void functionsAndNamesFollowThePlatform() throws Exception
	{
		String ql = "SELECT OBJECT(c) FROM CustomerEJB c WHERE CONCAT(c.custName, 'x') = ?1 "
			+ "AND LOCATE('a', c.custName) > 0 AND SUBSTRING(c.custName, 1, 2) = 'ab'";
		// Each platform spells the same functions its own way, for example Oracle's || and INSTR,
		// DB2's {fn } escapes and Informix's [1 ,2 ] substring.
		assertTrue(sql(ql, "MySQL.MySQL").contains("CONCAT(t1.CUST_NAME , 'x' )= ? AND ( LOCATE('a' , t1.CUST_NAME )> 0 "
			+ "AND SUBSTRING(t1.CUST_NAME , 1 , 2 )= 'ab'"));
		assertTrue(sql(ql, "Oracle.Oracle").contains("FROM \"CUSTOMER\" t1 WHERE ( (t1.\"CUST_NAME\"  || 'x' )= ? "
			+ "AND ( INSTR(t1.\"CUST_NAME\" , 'a' )> 0 AND SUBSTR(t1.\"CUST_NAME\" , 1 , 2 )= 'ab'"));
		assertTrue(sql(ql, "IBM.DB2").contains("{fn CONCAT( t1.\"CUST_NAME\" , 'x' )} = ? AND ( {fn LOCATE( 'a' , t1.\"CUST_NAME\" )} > 0"));
		assertTrue(sql(ql, "Microsoft.SQLServer").contains("(t1.CUST_NAME  + 'x' ) = ?"));
		assertTrue(sql(ql, "Sybase.AdaptiveServer").contains("( t1.CUST_NAME + 'x' ) = ?"));
		assertTrue(sql(ql, "Informix.OnLine").contains("t1.CUST_NAME [1 ,2 ]= 'ab'"));
	}

	@Test
	public void sqlRunsOnMariaDBAgainstTheTablesOfTheMapping() throws Exception
	{
		String server = System.getProperty("ejbql.jdbc.server", "jdbc:mariadb://localhost:3306/");
		String user = System.getProperty("ejbql.user", "ambry");
		String password = System.getProperty("ejbql.password", "ambry");
		// The hex of nanoTime gives each run its own database name, so runs don't collide, and the
		// finally block drops it.
		String db = "ejbqltest_" + Long.toHexString(System.nanoTime());
		Class.forName("org.mariadb.jdbc.Driver");
		Connection conn = DriverManager.getConnection(server, user, password);
		try {
			Statement stmt = conn.createStatement();
			stmt.executeUpdate("CREATE DATABASE " + db);
			stmt.executeUpdate("USE " + db);
			stmt.executeUpdate("CREATE TABLE CUSTOMER (CUST_NO INT PRIMARY KEY, CUST_NAME VARCHAR(40))");
			stmt.executeUpdate("CREATE TABLE ORDERS (ORDER_NO INT PRIMARY KEY, STATUS INT, CUST_ID INT)");
			// Customer 3 has a NULL name and no orders, which is what the IS NULL and IS EMPTY
			// queries below select.
			stmt.executeUpdate("INSERT INTO CUSTOMER VALUES (1, 'joe'), (2, 'ann'), (3, NULL)");
			stmt.executeUpdate("INSERT INTO ORDERS VALUES (10, 1, 1), (11, 2, 1), (12, 1, 2)");

			// Indexed by parameter number minus one: ?1 binds "joe", ?2 binds 12.
			Object[] args = { "joe", new Integer(12) };
			// Orders 10 and 11 have CUST_ID 1, the customer named joe.
			assertEquals("[10, 11]", rows(conn, "SELECT OBJECT(o) FROM OrderEJB o WHERE o.customer.custName = ?1", args));
			assertEquals("[1, 2]", rows(conn, "SELECT OBJECT(c) FROM CustomerEJB c WHERE c.custName IN ('joe', 'ann')", args));
			// Order 12 has CUST_ID 2, so only customer 2 holds it.
			assertEquals("[2]", rows(conn, "SELECT OBJECT(c) FROM CustomerEJB c, OrderEJB o WHERE o MEMBER OF c.orders AND o.orderNo = ?2", args));
			// Only order 11 has status 2, and it belongs to customer 1; DISTINCT keeps one row per
			// customer.
			assertEquals("[1]", rows(conn, "SELECT DISTINCT OBJECT(c) FROM CustomerEJB c, IN (c.orders) AS o WHERE o.orderStatus = 2", args));
			// '_n%' needs n as the second letter, which matches ann (2) but not joe.
			assertEquals("[2]", rows(conn, "SELECT OBJECT(c) FROM CustomerEJB c WHERE c.custName LIKE '_n%'", args));
			assertEquals("[3]", rows(conn, "SELECT OBJECT(c) FROM CustomerEJB c WHERE c.custName IS NULL", args));
			assertEquals("[3]", rows(conn, "SELECT OBJECT(c) FROM CustomerEJB c WHERE c.orders IS EMPTY", args));

			// names quoted with the quote of the driver of the handler's data source
			SqlHandlerBase handler = new SqlHandlerBase();
			// The data source URL names the new database, so that database must exist before this
			// call.
			handler.initialize(new TxDataSource(server + db, user, password), Connection.TRANSACTION_READ_COMMITTED);
			String sql = m_driver.getResult("SELECT OBJECT(c) FROM CustomerEJB c WHERE c.custName = ?1",
				"java.util.Collection", handler, PARAMS).getSQL();
			PreparedStatement ps = conn.prepareStatement(sql);
			ps.setString(1, "ann");
			ResultSet rs = ps.executeQuery();
			// Requires exactly one row, customer 2 (ann), and no second row.
			assertTrue(sql, rs.next() && 2 == rs.getInt(1) && !rs.next());
		} finally {
			conn.createStatement().executeUpdate("DROP DATABASE IF EXISTS " + db);
			conn.close();
		}
	}

	/** The first column of the rows the query's SQL for MySQL selects, with the query's parameters. */
	private String rows(Connection conn, String ql, Object[] args) throws Exception
	{
		// Returns the first column's values, sorted and in List.toString form, so the asserts
		// don't depend on row order.
		EjbQLResult r = m_driver.getResult(ql, "java.util.Collection", new MySQLAllValuesHandler(), PARAMS);
		PreparedStatement ps = conn.prepareStatement(r.getSQL());
		int[] nums = r.getParamNums();
		// nums holds one parameter number per placeholder, in order; for "= ?1" it maps
		// placeholder 1 to args[0], "joe". A null array means no placeholders, and the loop is
		// skipped.
		for (int i = 0; nums != null && i < nums.length; i++)
			ps.setObject(i + 1, args[nums[i] - 1]);
		List found = new ArrayList();
		ResultSet rs = ps.executeQuery();
		while (rs.next())
			found.add(rs.getObject(1));
		ps.close();
		java.util.Collections.sort(found);
		return found.toString();
	}

	private String sql(String ql, String platform) throws Exception
	{
		// Loads the handler class by name the same way as the loop in
		// finderGivesSqlForEachPlatform.
		AgiEJBSqlHandler h = (AgiEJBSqlHandler) Class.forName("com.syrorio.shr.ejb2.sql." + platform + "AllValuesHandler")
			.getDeclaredConstructor().newInstance();
		return m_driver.getResult(ql, "java.util.Collection", h, PARAMS).getSQL();
	}

	@Test
	public void unknownFieldIsRefusedWithItsRule() throws Exception
	{
		EJBQLInvalidSyntaxException e = refused("SELECT OBJECT(o) FROM OrderEJB o WHERE o.bogus = 1", null);
		// The cause is the rule that expected a CMP or single-valued CMR field, and the message
		// names the field.
		assertTrue(e.getRootCause() instanceof ExpectedCMPorSingleValuedCMRFieldException);
		assertTrue(e.getMessage().contains("bogus"));
	}

	@Test
	public void keywordsIgnoreCaseAndQuotesAreDoubled() throws Exception
	{
		String sql = m_driver.getResult("SeLeCt ObJeCt(c) FrOm CustomerEJB c WhErE c.custName In ('a', 'b''c')",
			"java.util.Collection", new MySQLAllValuesHandler(), null).getSQL();
		// Mixed-case keywords are accepted, and a doubled quote in a literal is still doubled in
		// the SQL.
		assertTrue(sql, sql.contains("t1.CUST_NAME IN ( 'a' , 'b''c' )"));
	}

	@Test
	public void memberOfAndIsEmptyFollowTheRelation() throws Exception
	{
		String sql = m_driver.getResult("SELECT OBJECT(c) FROM CustomerEJB c, OrderEJB o WHERE o MEMBER OF c.orders",
			"java.util.Collection", new MySQLAllValuesHandler(), null).getSQL();
		// MEMBER OF adds a third alias, t3, joined to the customer by CUST_ID and to o by
		// ORDER_NO.
		assertTrue(sql, sql.contains("t1.CUST_NO = t3.CUST_ID AND t3.ORDER_NO = t2.ORDER_NO"));
		sql = m_driver.getResult("SELECT OBJECT(c) FROM CustomerEJB c WHERE c.orders IS EMPTY",
			"java.util.Collection", new MySQLAllValuesHandler(), null).getSQL();
		// IS EMPTY becomes a NOT EXISTS subquery on the relation's join condition.
		assertTrue(sql, sql.contains("NOT EXISTS ( SELECT * FROM ORDERS t2 WHERE t1.CUST_NO = t2.CUST_ID )"));
	}

	@Test
	public void pathTestedInASubqueryIsJoinedAgainOutside() throws Exception
	{
		String sql = m_driver.getResult("SELECT OBJECT(o) FROM OrderEJB o WHERE o.customer IS NOT NULL AND o.customer.custName = 'joe'",
			"java.util.Collection", new MySQLAllValuesHandler(), null).getSQL();
		// The outer join uses alias t3, not t2, yet it reaches the same CUSTOMER table that IS NOT
		// NULL tested.
		assertTrue(sql, sql.contains("FROM ORDERS t1 , CUSTOMER t3 WHERE ( t1.CUST_ID = t3.CUST_NO") && sql.contains("t3.CUST_NAME = 'joe'"));
		sql = m_driver.getResult("SELECT OBJECT(o) FROM OrderEJB o, OrderEJB p WHERE p NOT MEMBER OF o.customer.orders AND o.customer.custName = 'x'",
			"java.util.Collection", new MySQLAllValuesHandler(), null).getSQL();
		assertTrue(sql, sql.contains("FROM ORDERS t1 , ORDERS t2 , CUSTOMER t5 WHERE ( t1.CUST_ID = t5.CUST_NO") && sql.contains("t5.CUST_NAME = 'x'"));
	}

	@Test
	public void escapeMustBeOneCharacter() throws Exception
	{
		EJBQLInvalidSyntaxException e = refused("SELECT OBJECT(c) FROM CustomerEJB c WHERE c.custName LIKE 'a!%' ESCAPE '!!'", null);
		assertTrue(e.getRootCause() instanceof BadEscapeCharacterException);
	}

	@Test
	public void parameterNeedsAType() throws Exception
	{
		// PARAMS has two entries, so ?3 has no type.
		EJBQLInvalidSyntaxException e = refused("SELECT OBJECT(o) FROM OrderEJB o WHERE o.customer.custNumber = ?3", PARAMS);
		assertTrue(e.getRootCause() instanceof NoTypeForParameterException);
	}

	@Test
	public void variableMayNotReuseAName() throws Exception
	{
		// The first case declares c twice; the second uses a schema name that no bean has.
		EJBQLInvalidSyntaxException e = refused("SELECT OBJECT(c) FROM CustomerEJB c, OrderEJB c", null);
		assertTrue(e.getRootCause() instanceof IdentVarClashException);
		e = refused("SELECT OBJECT(c) FROM Nobody c", null);
		assertTrue(e.getRootCause() instanceof ExpectedAbstractSchemaNameException);
	}

	private EJBQLInvalidSyntaxException refused(String ql, String[] params) throws Exception
	{
		// Returns the syntax exception. If getResult succeeds, fail throws, so the return null is
		// never reached.
		try {
			m_driver.getResult(ql, "java.util.Collection", new MySQLAllValuesHandler(), params);
		} catch (EJBQLInvalidSyntaxException e) {
			return e;
		}
		fail("accepted: " + ql);
		return null;
	}

	/**
	 * Returns the TABLE node, not the EJB node, so field() adds columns under the table.
	 */
	private static AgMetaData bean(AgMetaData beans, String name, String schema, String table)
	{
		AgMetaData b = beans.addChild(new AgMetaData("EJB"));
		b.setValue("EJBName", name);
		b.setValue("PersistenceSchemaName", schema);
		b.setValue("EJBBeanClass", "java.lang.Object");
		AgMetaData t = b.addChild(new AgMetaData("TABLE"));
		t.setValue("Name", table);
		return t;
	}

	private static void field(AgMetaData table, int index, String cmp, String column, String cls, boolean pk)
	{
		AgMetaData f = table.addChild(new AgMetaData("FIELD"));
		// Index gives the field's position, which the relation column numbers refer to.
		f.setValue("Index", index);
		if (cmp != null)
			f.setValue("CMPFieldName", cmp);
		f.setValue("columnName", column);
		f.setValue("ClassName", cls);
		if (pk)
			f.setValue("EJBPartOfPrimaryKey", true);
	}

	private static void relation(AgMetaData rels, String from, String field, int multiplicity, int column)
	{
		AgMetaData r = rels.addChild(new AgMetaData("EJBRelation"));
		// Every relation gets ID 1 and direction 1, and the name from + "-" + field keeps them
		// apart.
		r.setValue("EJBRelationID", 1);
		r.setValue("EJBRelationName", from + "-" + field);
		r.setValue("EJBRelationDirection", 1);
		r.setValue("EJBRelationFromEJB", from);
		r.setValue("EJBRelationFieldName", field);
		r.setValue("EJBRelationMultiplicity", multiplicity);
		// The column goes in as a one-element array.
		r.setValue("EJBRelationColumnNo", new int[] { column });
	}
}
