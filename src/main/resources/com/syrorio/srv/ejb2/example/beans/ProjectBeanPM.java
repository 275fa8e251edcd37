package example.beans;

import com.syrorio.shr.ejb2.api.AgiEntityRow;
import com.syrorio.srv.ejb2.pm.AgpmPersistenceDelegate;
import com.syrorio.srv.ejb2.pm.AgpmPersistenceHandler;
import com.syrorio.srv.ejb2.pm.AgpmiEntityHome;
import com.syrorio.srv.ejb2.pm.AgpmiPersistence;

import java.util.Collection;
import java.util.List;

import javax.ejb.CreateException;
import javax.ejb.EntityContext;
import javax.ejb.FinderException;

/**
 * The persistent ProjectBean as the deployer generates it for the persistence manager: its CMP
 * fields are the columns of a row of EJB_PROJECT (0 ID, 1 TITLE; 2 LEADER_ID holds the relation
 * leader), its relations those of the persistence metadata (0 leader, 1 members).
 */
public class ProjectBeanPM extends ProjectBean implements AgpmiPersistence
{
	private static final String INSERT_SQL = "INSERT INTO EJB_PROJECT(ID, TITLE, LEADER_ID) VALUES (?, ?, ?)";
	private static final String SELECT_SQL = "SELECT ID, TITLE, LEADER_ID FROM EJB_PROJECT  WHERE ID=?";

	private EntityContext m_context;
	private AgpmPersistenceDelegate m_delegate;

	public static Object constructEntityBeanPK(AgiEntityRow row)
	{
		return row.getData(0);
	}

	public static void setPKIntoRow(Object pk, AgiEntityRow row)
	{
		row.setData(0, pk);
	}

	// AgpmiPersistence

	public EntityContext getEntityContext()
	{
		return m_context;
	}

	public AgpmPersistenceDelegate getPersistenceDelegate()
	{
		return m_delegate;
	}

	public void setEntityRow(AgiEntityRow entityRow) throws Exception
	{
		m_delegate.setEntityRow(entityRow);
	}

	public void saveUpdateSQL(List sql, List values)
	{
		super.ejbStore();
		m_delegate.collectUpdateSQL(null, sql, values);
	}

	public void dumpPK()
	{
		System.out.println("ProjectBean " + (null == m_delegate.getEntityRow() ? null : m_delegate.getEntityRow().getData(0)));
	}

	public void cleanup()
	{
		m_delegate.cleanup();
	}

	// CMP and CMR fields

	public String getId()
	{
		return (String)m_delegate.getCMPField(0);
	}

	public void setId(String id)
	{
		m_delegate.setCMPField(0, id);
	}

	public String getTitle()
	{
		return (String)m_delegate.getCMPField(1);
	}

	public void setTitle(String title)
	{
		m_delegate.setCMPIfModified(1, title, false);
	}

	public EmployeeLocal getLeader()
	{
		return (EmployeeLocal)m_delegate.getRelationship(0);
	}

	public void setLeader(EmployeeLocal leader)
	{
		m_delegate.setRelationship(0, leader);
	}

	public Collection getMembers()
	{
		return (Collection)m_delegate.getRelationship(1);
	}

	public void setMembers(Collection members)
	{
		m_delegate.setRelationship(1, members);
	}

	// creation, finders and the container's callbacks

	public String ejbCreate(String id, String title) throws CreateException
	{
		m_delegate.initializeRowTemplate();
		super.ejbCreate(id, title);
		m_delegate.setCreateComplete();
		m_delegate.createState(INSERT_SQL);
		return (String)constructEntityBeanPK(m_delegate.getEntityRow());
	}

	public String ejbFindByPrimaryKey(String id) throws FinderException
	{
		AgpmPersistenceHandler handler = (AgpmPersistenceHandler)((AgpmiEntityHome)m_context.getEJBLocalHome()).getPersistenceHandler();
		m_delegate.findByPrimaryKey(SELECT_SQL, handler.pkToRow(id));
		return id;
	}

	public void setEntityContext(EntityContext ctx)
	{
		m_context = ctx;
		m_delegate = new AgpmPersistenceDelegate(this);
		m_delegate.initPersistenceHandler(ctx);
		super.setEntityContext(ctx);
	}

	public void unsetEntityContext()
	{
		super.unsetEntityContext();
		m_delegate = null;
		m_context = null;
	}

	public void ejbLoad()
	{
		m_delegate.loadState(SELECT_SQL);
		super.ejbLoad();
	}

	public void ejbStore()
	{
		super.ejbStore();
		m_delegate.storeState(null);
	}

	public void ejbRemove()
	{
		super.ejbRemove();
		m_delegate.removeState(null);
	}
}
