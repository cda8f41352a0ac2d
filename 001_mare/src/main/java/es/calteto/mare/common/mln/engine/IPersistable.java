package es.calteto.mare.common.mln.engine;

import es.calteto.mare.common.dts.IMareDTS;
import es.calteto.mare.common.mln.MareBusinessID;
import es.calteto.mare.common.mln.persistence.DeleteProcessException;
import es.calteto.mare.common.mln.persistence.GetProcessException;
import es.calteto.mare.common.mln.persistence.InsertProcessException;
import es.calteto.mare.common.mln.persistence.MareProcess;
import es.calteto.mare.common.mln.persistence.UpdateProcessException;

/** 
 * This Iterface represents a class that offers methods to manage MareProcess for persistent engines
 */
public interface IPersistable {
	/** 
	 * Given an MareProcess removes it from the Database
	 */
	public void deletePersistentProcess (MareProcess mareProcess) throws DeleteProcessException;
	/**
	 * Given the processID gets the MareProcess associated to it from the Database
	 */
	public MareProcess getPersistentProcess (String processID) throws GetProcessException;
	/**
	 * Given a MareBusinessID and a DTS obtains takes this information and extracts a MareProcess
	 * persists that process in the DB and returns the MareProcess
	 */
	public MareProcess insertPersistentProcess (MareBusinessID mareBusinessID , IMareDTS dts) throws InsertProcessException;
	/**
	 * Given the State persists the changes in the MareProcess on the Database extracting the information
	 * from the State given.
	 */
	public void updatePersistentProcess (MareProcess mareProcess, IMareDTS dts) throws UpdateProcessException;

}
