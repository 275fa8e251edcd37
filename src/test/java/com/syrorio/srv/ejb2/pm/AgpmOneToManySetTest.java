package com.syrorio.srv.ejb2.pm;

import static com.syrorio.srv.ambry.StoreTestDB.PASSWORD;
import static com.syrorio.srv.ambry.StoreTestDB.SERVER;
import static com.syrorio.srv.ambry.StoreTestDB.USER;
import static com.syrorio.srv.ejb2.example.EjbExample.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoPrincipalName;
import com.syrorio.rt.util.UUID;
import com.syrorio.srv.ambry.example.StoreHost;
import com.syrorio.srv.ejb2.api.AgiEntityComponent;
import com.syrorio.srv.ejb2.example.EjbExample;
import com.syrorio.srv.ejb2.example.EjbHost;
import com.syrorio.srv.ejb2.example.EntityBeansTest;
import com.syrorio.srv.ejb2.example.ExampleDeployer;
import com.syrorio.srv.security.AgUser;
import com.syrorio.srv.trans.AgTransactionManager;

import java.nio.file.Files;
import java.security.Principal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import javax.transaction.UserTransaction;

import org.junit.Test;

/**
 * A one-to-many relation kept in a link table: the example's leader relation (Employee
 * ledProjects, Project leader) deployed as the deployer lays out a relation with a link table,
 * here the members' link table, on the local MariaDB (settings as the store tests; database
 * ejblinktest).
 */
public class AgpmOneToManySetTest
{
	static final String DB = "ejblinktest";

	@Test
	public void linkTableOneToManyMovesABeanAndForgetsARemovedOwner() throws Exception
	{
		EntityBeansTest.openEmptyStore(DB);
		ExampleDeployer.Deployed entities = ExampleDeployer.deployAlone(ExampleDeployer.ENTITY, Files.createTempDirectory("ejb-link-test").toFile());
		AgMetaData relations = entities.runtimeInfo.findChild("EJBPersistenceInfo", null, null, true).findChild("EJBRelationList", null, null, true);
		throughLinkTable(relations, "ledProjects", "projects");
		throughLinkTable(relations, "leader", "members");
		AgUser user = new AgUser(new AgoPrincipalName("linkUser"), UUID.generate(), 0);
		EjbHost host = new EjbHost(DB, new AgUser(new AgoPrincipalName("linkAnonymous"), UUID.generate(), 0));
		host.addDataSource(EjbExample.DATA_SOURCE, SERVER + DB, USER, PASSWORD);
		host.deploy(entities, EjbExample.roleMap(new Principal[] { user }, new Principal[] { user }));
		host.login(user);
		try {
			Object employees = host.lookupLocalHome("example/Employee");
			Object dan = call(employees, "create", new Object[] { "l1", "Dan", "Rome" });
			Object eve = call(employees, "create", new Object[] { "l2", "Eve", "Rome" });
			Object bridge = call(host.lookupLocalHome("example/Project"), "create", new Object[] { "p1", "Bridge" });
			call(bridge, "setLeader", new Object[] { dan });
			UserTransaction ut = AgTransactionManager.getUserTransaction();
			ut.begin();
			try {
				// eve.getLedProjects().add(bridge) takes it from dan; removing eve leaves it without a leader
				ledProjects(eve).add(bridge);
				assertEquals(0, ledProjects(dan).size());
				call(eve, "remove", null);
				assertNull(call(bridge, "getLeaderName", null));
			}
			catch (Throwable x) {
				ut.rollback();
				throw x;
			}
			ut.commit();
			Connection conn = DriverManager.getConnection(SERVER + DB, USER, PASSWORD);
			ResultSet rs = conn.createStatement().executeQuery("SELECT COUNT(*) FROM EJB_PROJECT_MEMBER");
			rs.next();
			assertEquals(0, rs.getInt(1));
			conn.close();
		}
		finally {
			host.logout();
			host.shutdown();
			StoreHost.close();
		}
	}

	/** @return the employee's ledProjects set, its relation 0, as its getLedProjects gives it */
	private static AgpmOneToManySet ledProjects(Object employee)
	{
		return (AgpmOneToManySet) AgpmPersistenceDelegate.getBeanFromObject((AgiEntityComponent) employee).getPersistenceDelegate().getRelationship(0);
	}

	/** Gives the relation end named field the key columns, select and link table of the end named like. */
	private static void throughLinkTable(AgMetaData relations, String field, String like)
	{
		AgMetaData end = relations.findChild("EJBRelation", "EJBRelationFieldName", field);
		AgMetaData model = relations.findChild("EJBRelation", "EJBRelationFieldName", like);
		end.setValue("EJBRelationColumnNo", model.getIntArrayValue("EJBRelationColumnNo"));
		end.setValue("EJBSelectSQL", model.getStringValue("EJBSelectSQL", null));
		end.setValue("EJBRelationUpdateRequired", false);
		end.addChild((AgMetaData) model.findChild("ManyRelation", null, null).clone());
	}
}
