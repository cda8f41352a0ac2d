/*
 * Bean-managed-persistence entity bean that keeps a ProcessDTO in step with a Castor JDO database.
 * Each persistence callback gets its own Database from getDb, which also begins a transaction; the
 * callback then does its work, commits, and closes the Database through cleanup in a finally
 * block. ejbCreate inserts the DTO. ejbFindByPrimaryKey and ejbLoad fill state through an OQL
 * query by id. ejbStore and ejbRemove act on a freshly loaded copy. Failures are rethrown as
 * EJBException, which the container treats as a system exception.
 */
package es.calteto.mare.enterprise.dts;

import es.calteto.mare.common.exception.MareSystemLevelException;
import es.calteto.mare.common.mii.MareMiiServiceNotFoundException;
import es.calteto.mare.common.mii.helper.ServicesHelper;

import java.sql.SQLException;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.FinderException;
import javax.ejb.NoSuchEntityException;

import org.apache.commons.logging.Log;
import org.exolab.castor.jdo.Database;
import org.exolab.castor.jdo.DatabaseNotFoundException;
import org.exolab.castor.jdo.OQLQuery;
import org.exolab.castor.jdo.PersistenceException;
import org.exolab.castor.jdo.QueryResults;

public class ProcessBean implements EntityBean
{

	private EntityContext ctx;

	private ProcessDTO state = null;

	/**
	 * Set once in the static initializer from the log service and shared by all instances; it
	 * stays null if that lookup fails.
	 */
	private static Log log=null;

	static {
		try {
			log = ServicesHelper.getLogService();
		} catch (MareMiiServiceNotFoundException e) {
			System.out.println("FATAL ERROR: no log service available");
		}
	}

	/* (non-Javadoc)
	 * @see javax.ejb.EntityBean#ejbActivate()
	 */
	public void ejbActivate()
	{
		log.debug("ejbActivate");
	}

	/**
	 * Inserts p and commits. state is assigned only after the commit succeeds, and p's id is
	 * returned to the container as the primary key.
	 */
	public String ejbCreate(ProcessDTO p)
							throws CreateException, EJBException, SQLException
	{
		log.debug("ejbCreate");
		Database db = null;
		try
		{
			db = getDb();
			db.create(p);
			db.commit();
			state = p;
			return p.getId();
		}
		catch(Exception e)
		{
			throw new EJBException(e);
		}
		finally
		{
			cleanup(db);
		}
	}

	/**
	 * The lookup both confirms the row exists and loads state; the id passed in is returned
	 * unchanged as the key.
	 */
	public String ejbFindByPrimaryKey(String id)
		throws FinderException, EJBException
	{
		log.debug("ejbFindByPrimaryKey");
		loadByPrimaryKey(id);		
		return id;
	}
	
	/* (non-Javadoc)
	 * @see javax.ejb.EntityBean#ejbLoad()
	 */
	public void ejbLoad() throws EJBException
	{
		log.debug("ejbLoad");
		// Replaces state with the database copy for the container's primary key, discarding any
		// in-memory changes.
		loadByPrimaryKey((String)ctx.getPrimaryKey());
	}

	/* (non-Javadoc)
	 * @see javax.ejb.EntityBean#ejbPassivate()
	 */
	public void ejbPassivate() throws EJBException
	{
		log.debug("ejbPassivate");
	}

	public void ejbPostCreate(ProcessDTO p) 
				throws CreateException, EJBException, SQLException
	{
		log.debug("ejbPostCreate");
	}

	/* (non-Javadoc)
	 * @see javax.ejb.EntityBean#ejbRemove()
	 */
	public void ejbRemove() throws EJBException
	{
		log.debug("ejbRemove");
		Database db = null;
		try
		{
			db = getDb();
			// When state carries no id, the container's primary key is used so the row to delete
			// can still be found.
			if ( state.getId() == null)
			{
				log.debug("id is null, " +
						  "setting it to ctx.getPrimaryKey()");
				state.setId((String)ctx.getPrimaryKey());
			}

			// Castor removes only an object of this transaction
			db.remove(db.load(ProcessDTO.class, state.getId()));
			db.commit();
		}
		catch(Exception e)
		{
			log.error("Exception:  "+e);
			throw new EJBException(e);
		}
		finally
		{
			cleanup(db);
		}
	}

	/* (non-Javadoc)
	 * @see javax.ejb.EntityBean#ejbStore()
	 */
	public void ejbStore()
	{
		log.debug("ejbStore");
		Database db = null;
		try
		{
			db = getDb();
			// Castor updates only an object of its own transaction (ProcessDTO is not TimeStampable)
			db.load(ProcessDTO.class, state.getId()).setBusinessProcess(state.getBusinessProcess());
			// The id is the lookup key, so businessProcess is the only field written back.
			db.commit();
		}
		catch(Exception e)
		{
			log.error("Exception:  "+e);
			throw new EJBException(e);
		}
		finally
		{
			cleanup(db);
		}
	}

	/**
	 * The caller owns the returned Database and its open transaction, and must commit and then
	 * pass it to cleanup.
	 */
	private Database getDb()
			throws DatabaseNotFoundException, PersistenceException, MareMiiServiceNotFoundException, MareSystemLevelException
	{
		Database db = ServicesHelper.getMsoService().getDatabase();
		db.begin();
		return db;
	}
	

	/**
	 * Runs a bound OQL query on the id; only the first result is used, and the read transaction is
	 * committed once state holds it.
	 */
	private void loadByPrimaryKey(String primaryKey)
	{
		Database db = null;
		try
		{
			db = getDb();
			OQLQuery processOql = db.getOQLQuery
				("SELECT p FROM es.calteto.mare" +
					".enterprise.dts.ProcessDTO p WHERE p.id = $1");
			processOql.bind(primaryKey);
			QueryResults result = processOql.execute();
			if (result.hasMore())
			{
				state = (ProcessDTO)result.next();				
				db.commit();
			} 
			else 
			{
				String error="ProcessBean.loadByPrimaryKey:  ("+primaryKey+") not found";
				log.error(error);
				// This is thrown inside the try, so the catch below wraps it: callers get an
				// EJBException whose cause is this NoSuchEntityException.
				throw new NoSuchEntityException(error);
			}
		}
		catch(Exception e)
		{
			log.error("Exception:  " + e);
			throw new EJBException(e);
		}
		finally
		{
			cleanup(db);
		}
	}

	/* (non-Javadoc)
	 * @see javax.ejb.EntityBean#setEntityContext(javax.ejb.EntityContext)
	 */
	public void setEntityContext(EntityContext ctx) throws EJBException
	{
		log.debug("setEntityContext");
		// Kept so ejbLoad and ejbRemove can read the container's primary key.
		this.ctx = ctx;
	}

	/* (non-Javadoc)
	 * @see javax.ejb.EntityBean#unsetEntityContext()
	 */
	public void unsetEntityContext() throws EJBException
	{
		log.debug("unsetEntityContext");
		this.ctx = null;
	}

	/**
	 * Closes db only when it exists and is still open, so finally blocks can call it even if getDb
	 * failed and db is null. A close failure is logged, not rethrown.
	 */
	private void cleanup(Database db)
	{
		try
		{
			if (db != null && db.isClosed() != true)
			{
				db.close();
	}	}	 					
		catch(PersistenceException e)
		{
			e.printStackTrace();
			log.error("Persistence problem ");
		}
	}
	
	/**
	 * Business accessors offered through Process and ProcessLocal. setState only replaces the
	 * in-memory object; ejbStore later writes its businessProcess back.
	 */
	public ProcessDTO getState() {
		return state;
	}

	public void setState(ProcessDTO state) {
		this.state = state;
	}

	public String getId()
	{
		return state.getId();
	}
}
