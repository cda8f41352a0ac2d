/*
 * Routes a business request by its business ID either to one of several query handlers or, for any
 * other ID, to an engine built by the EngineFactoryService and run on the same DTS. Handlers put
 * their results into the DTO_OUTPUT DTO held in the DTS and hand back the DTS they were given, so
 * callers read results from the object they passed in. The configuration from the first init call
 * is kept in a static field shared by all instances, and it must be set before the nets query
 * runs, since that query lists its keys.
 */
package es.calteto.mare.common.mln.engine;

import es.calteto.mare.common.dto.MareDTO;
import es.calteto.mare.common.dts.MareDTS;
import es.calteto.mare.common.exception.MareException;
import es.calteto.mare.common.exception.MareSystemLevelException;
import es.calteto.mare.common.mii.MareMii;
import es.calteto.mare.common.mii.MareService;
import es.calteto.mare.common.mii.MareTopic;
import es.calteto.mare.common.mii.services.MareServiceException;
import es.calteto.mare.common.mln.MareBusinessID;

import java.util.Vector;

import org.apache.commons.collections.IteratorUtils;
import org.apache.commons.configuration.Configuration;

public class EngineManager extends MareService{
	 private static Configuration conf = null;
	 
	/**
	 * An ID that matches none of the query constants, such as a process name, falls through to
	 * executeProcess; a null business ID string throws on the first equals call.
	 */
	public MareDTS execute(MareBusinessID bid, MareDTS dts) 
	throws MareException,MareSystemLevelException{
		MareDTO inputDto =(MareDTO)dts.getProperty("DTO_INPUT");
		if(bid.getBusinessID().equals("MARE_MLN_GET_NETS")){
			this.getNets(bid, dts);
		}else if(bid.getBusinessID().equals("MARE_MLN_GET_PROCESSES")){
			this.getProcesses(bid, dts);
		}else if(bid.getBusinessID().equals("MARE_MLN_GET_STATUS")){
			this.getStatus(bid, dts);
		}else if(bid.getBusinessID().equals("MARE_MLN_GET_TASKS")){
			this.getTasks(bid, dts);
		}else if(bid.getBusinessID().equals("MARE_MLN_GET_USER_TASKS")){
			this.getUserTasks(bid, dts);
		}else{
			executeProcess(bid,dts);
		}
		
		return dts;
	}
	
	private void executeProcess(MareBusinessID bid, MareDTS dts) 
	  throws MareException,MareSystemLevelException{
		IMareEngine engine = null;
		// The factory is looked up through MareMii on every call and builds a fresh engine from
		// the business ID, and any exception from the engine reaches the caller unchanged.
		EngineFactory ef = (EngineFactory)MareMii.getService(new MareTopic("EngineFactoryService"));
		engine = ef.create(bid.getBusinessID());
		engine.execute(bid, dts);
	}
	
	
	
	private MareDTS getNets(MareBusinessID bid, MareDTS dts) 
	throws MareException{
		// Each configuration key becomes one element of the vector, and the whole vector is stored
		// under MARE_MLN_ROLE_NETS.
		Vector engineConf = new Vector(IteratorUtils.toList(conf.getKeys()));
		// elementAt(0) throws when the configuration has no keys, so at least one key is required.
		String engineClassName = (String)engineConf.elementAt(0);
		((MareDTO)dts.getProperty("DTO_OUTPUT")).addProperty("MARE_MLN_ROLE_NETS",engineConf);	
		return dts;
	}
	
	private MareDTS getProcesses(MareBusinessID bid, MareDTS dts) 
	throws MareException{
		return dts;
	}
	
	private MareDTS getStatus(MareBusinessID bid, MareDTS dts) 
	throws MareException {
		MareDTO outputDTO;
		MareDTO dtoInput = (MareDTO)dts.getProperty("DTO_INPUT");
		// The process ID must be stored as an Integer, or the cast throws ClassCastException.
		Integer pid = (Integer)dtoInput.getProperty("MARE_MLN_PROCESS_ID");
		//TODO configurar adecuadamente el objeto de estado
		outputDTO = (MareDTO)dts.getProperty("DTO_OUTPUT");
		return dts;
	}
	
	
	
	private MareDTS getTasks(MareBusinessID bid, MareDTS dts) 
	throws MareException,MareSystemLevelException{
		IMareEngine engine;
        MareDTO outputDTO;
		MareDTO dtoInput = (MareDTO)dts.getProperty("DTO_INPUT");
		Integer pid = (Integer)dtoInput.getProperty("MARE_MLN_PROCESS_ID");
		EngineFactory ef = (EngineFactory)MareMii.getService(new MareTopic("EngineFactoryService"));
		engine = ef.create(bid.getBusinessID());
		//TODO configurar el objeto con la lista de tareas
		outputDTO = (MareDTO)dts.getProperty("DTO_OUTPUT");
		// Each call stores a new, empty Vector under MARE_MLN_ID_TASKS.
		outputDTO.addProperty("MARE_MLN_ID_TASKS",new Vector());
		return dts;
	}
	
	private MareDTS getUserTasks(MareBusinessID bid, MareDTS dts)
	throws MareException{
		MareDTO outputDTO;
		//TODO complete
		outputDTO = (MareDTO)dts.getProperty("DTO_OUTPUT");
		outputDTO.addProperty("MARE_MLN_GET_USER_LIVE_TASKS",new Vector());
		return dts;
	}

	
	
	/* (non-Javadoc)
	 * @see es.calteto.mare.common.mii.MareService#init(org.apache.commons.configuration.Configuration, es.calteto.mare.common.mii.MareTopic)
	 */
	public void init(Configuration config, MareTopic topic) throws MareServiceException {
		// Only the first call stores its configuration, and because the field is static, later
		// calls on any instance are ignored.
		if (conf==null){
			conf = config;
			
        }
		
	}

	/* (non-Javadoc)
	 * @see es.calteto.mare.common.mii.MareService#isInitialized()
	 */
	public boolean isInitialized() {
		// Reports true once any init call has stored a non-null configuration.
		return (conf!=null);
		
	}

	/* (non-Javadoc)
	 * @see es.calteto.mare.common.mii.MareService#shutdown()
	 */
	public void shutdown() {
		
	}

}
