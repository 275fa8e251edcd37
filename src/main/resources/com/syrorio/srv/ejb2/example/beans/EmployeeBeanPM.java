package example.beans;

import com.syrorio.shr.ejb2.api.AgiEntityRow;
import com.syrorio.srv.ejb2.pm.AgpmPersistenceDelegate;
import com.syrorio.srv.ejb2.pm.AgpmPersistenceHandler;
import com.syrorio.srv.ejb2.pm.AgpmiEntityHome;
import com.syrorio.srv.ejb2.pm.AgpmiPersistence;

import java.sql.Types;
import java.util.Collection;
import java.util.List;

import javax.ejb.CreateException;
import javax.ejb.EntityContext;
import javax.ejb.FinderException;

/**
 * The persistent EmployeeBean as the deployer generates it for the persistence manager: its CMP
 * fields are the columns of a row of EJB_EMPLOYEE (0 ID, 1 NAME, 2 CITY), its relations those of
 * the persistence metadata (0 ledProjects, 1 projects).
 */
public class EmployeeBeanPM extends EmployeeBean implements AgpmiPersistence
{
	private static final String INSERT_SQL = "INSERT INTO EJB_EMPLOYEE(ID, NAME, CITY) VALUES (?, ?, ?)";
	private static final String SELECT_SQL = "SELECT ID, NAME, CITY FROM EJB_EMPLOYEE  WHERE ID=?";
	// EJB-QL "SELECT OBJECT(e) FROM Employee e WHERE e.city = ?1", as the EJB-QL compiler gives it
	private static final String FIND_BY_CITY_SQL = "SELECT t1.ID , t1.NAME , t1.CITY FROM EJB_EMPLOYEE t1 WHERE t1.CITY = ? ";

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
		System.out.println("EmployeeBean " + (null == m_delegate.getEntityRow() ? null : m_delegate.getEntityRow().getData(0)));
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

	public String getName()
	{
		return (String)m_delegate.getCMPField(1);
	}

	public void setName(String name)
	{
		m_delegate.setCMPIfModified(1, name, false);
	}

	public String getCity()
	{
		return (String)m_delegate.getCMPField(2);
	}

	public void setCity(String city)
	{
		m_delegate.setCMPIfModified(2, city, false);
	}

	public Collection getLedProjects()
	{
		return (Collection)m_delegate.getRelationship(0);
	}

	public void setLedProjects(Collection projects)
	{
		m_delegate.setRelationship(0, projects);
	}

	public Collection getProjects()
	{
		return (Collection)m_delegate.getRelationship(1);
	}

	public void setProjects(Collection projects)
	{
		m_delegate.setRelationship(1, projects);
	}

	// creation, finders and the container's callbacks

	public String ejbCreate(String id, String name, String city) throws CreateException
	{
		m_delegate.initializeRowTemplate();
		super.ejbCreate(id, name, city);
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

	public Collection ejbFindByCity(String city) throws FinderException
	{
		return (Collection)m_delegate.findObjectByQuery(FIND_BY_CITY_SQL, new Object[] { city }, new int[] { Types.VARCHAR },
			AgpmPersistenceDelegate.FIND_COLLECTION);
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
