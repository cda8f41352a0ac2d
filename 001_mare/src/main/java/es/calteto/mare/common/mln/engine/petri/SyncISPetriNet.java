package es.calteto.mare.common.mln.engine.petri;

import es.calteto.mare.common.dto.MareDTO;
import es.calteto.mare.common.dts.IMareDTS;
import es.calteto.mare.common.dts.MareDTS;
import es.calteto.mare.common.exception.MareException;
import es.calteto.mare.common.exception.MareSystemLevelException;
import es.calteto.mare.common.mii.helper.ServicesHelper;
import es.calteto.mare.common.mln.MareBusinessID;
import es.calteto.mare.common.mln.businessdefinition.BusinessDefinition;
import es.calteto.mare.common.mln.businessdefinition.petri.Place;
import es.calteto.mare.common.mln.businessdefinition.petri.Transition;
import es.calteto.mare.common.mln.engine.IPersistable;
import es.calteto.mare.common.mln.persistence.CurrentState;
import es.calteto.mare.common.mln.persistence.DeleteProcessException;
import es.calteto.mare.common.mln.persistence.GetProcessException;
import es.calteto.mare.common.mln.persistence.InsertProcessException;
import es.calteto.mare.common.mln.persistence.MareProcess;
import es.calteto.mare.common.mln.persistence.UpdateProcessException;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import org.exolab.castor.jdo.Database;
import org.exolab.castor.jdo.Query;
import org.exolab.castor.jdo.QueryResults;

/**
 * Isolated Synchronous Petri Net's engine that persists the process
 * and its net state into a repository.
 * <p>
 * The concurrent threads associated with the process are synchronized.
 * </p>
 * 
 */
public class SyncISPetriNet extends SyncPetriNet implements IPersistable {

	/**
	 * Constructor.
	 * 
	 * Inits the engine
	 * @param businessDefinition
	 *            BusinessDefinition.
	 * @throws MareException
	 *             MareException.
	 * @throws MareSystemLevelException
	 *             MareSystemLevelException.
	 */
	public SyncISPetriNet(BusinessDefinition businessDefinition) throws MareException, MareSystemLevelException {
		super(businessDefinition);
	}
	
	/**
	 * Build the DTS from the newest and the persisted properties.
	 * @param dts MareDTS to get the input and the output DTO.
	 * @param mareProcess the process with the persisted DTS.
	 */
	private void buildTheDTS(IMareDTS dts, MareProcess mareProcess) throws MareSystemLevelException
	{
		MareDTO inputDTO, persistedInputDTO, persistedOutputDTO;
		// Stored values never override what the current call supplies.
		inputDTO = (MareDTO)dts.getProperty("DTO_INPUT"); 
		MareDTS persistedDTS = new MareDTS(); 
		try {
			persistedDTS = mareProcess.getMareDTS();
		} catch (Exception e) {
			throw new MareSystemLevelException("Can´t read the stored MareDTS", e);
		}
		
		persistedInputDTO = (MareDTO) persistedDTS.getProperty("DTO_INPUT");
		persistedOutputDTO = (MareDTO) persistedDTS.getProperty("DTO_OUTPUT");
		Iterator inputKeys = persistedInputDTO.getKeys();
		Iterator outputKeys = persistedOutputDTO.getKeys();
		// Persisted input keys are merged first, so for a key in both stored DTOs the input value
		// wins. Example: current {a:1}, stored input {a:0,b:2}, stored output {b:3,c:4} gives
		// {a:1,b:2,c:4}.
		while (inputKeys.hasNext()) {
			Object key = inputKeys.next();
		if (!inputDTO.containsKey(key)) {
			inputDTO.addProperty(key, persistedInputDTO
					.getProperty(key));
		}
		}
		while (outputKeys.hasNext()) {
			Object key = outputKeys.next();
			// Persisted output values are merged into the input DTO, not the output DTO.
			if (!inputDTO.containsKey(key))
				inputDTO.addProperty(key, persistedOutputDTO
						.getProperty(key));
		}
	}
	
	public void deletePersistentProcess(MareProcess mareProcess) throws DeleteProcessException {
		Database db = null;
		try {
			// Each delete uses its own transaction.
			db = ServicesHelper.getMsoService().getDatabase();	
			db.begin();
			db.remove(mareProcess);
			db.commit();
			db.close();
		} catch (Exception ex) {
			// Closing the Database rolls back the transaction left open and frees its connection.
			try { if (db != null) db.close(); } catch (Exception closing) { }
			throw new DeleteProcessException("Can´t delete process with PID " + mareProcess.getPid(), ex);
		}
	}

	/* (non-Javadoc)
	 * @see es.calteto.mare.common.mln.engine.petri.SyncPetriNet#execute(es.calteto.mare.common.mln.MareBusinessID, es.calteto.mare.common.dts.IMareDTS)
	 */
	@Override
	public void execute(MareBusinessID mareBusinessID, IMareDTS dts)
		throws MareException, MareSystemLevelException {
		
		MareDTO inputDTO;
		MareDTO outputDTO;
		
		MareProcess mareProcess;
		//We have to analyze MARE_MLN_PROCESS_ID
		
		inputDTO = (MareDTO)dts.getProperty("DTO_INPUT");
		
		//If MARE_MLN_PROCESS_ID does not exist, it is a new process
		if (!inputDTO.containsKey("MARE_MLN_PROCESS_ID")) {	
			//We create the process into db
			mareProcess = insertPersistentProcess(mareBusinessID, dts);
			outputDTO = (MareDTO)dts.getProperty("DTO_OUTPUT");
			// The caller must send this PID back as MARE_MLN_PROCESS_ID to resume the same
			// process.
			outputDTO.addProperty("MARE_MLN_PROCESS_ID", mareProcess.getPid());		
		} else {
			String pid = (String) inputDTO.getProperty("MARE_MLN_PROCESS_ID");
			mareProcess = getPersistentProcess(pid);
			// The merge happens before setContext, so conditions and activities see the merged
			// input.
			buildTheDTS(dts,mareProcess);
		}
		
		setContext(dts);
		
		Vector state = mareProcess.getStates();
		// An empty stored state means the process has never run, so execution starts from the
		// initial marking.
		if (state.isEmpty()) {
			//First time execution	
			setDefaultState();
		} else {
			setCurrentNetState(state);			
		}
		// The process is saved only after firing, so the stored marking is the one after this run.
		firingRule(dts);
		
		//We update the process into db		
		updatePersistentProcess(mareProcess,dts);
		
		//Output
		MareDTO outputDto = (MareDTO)dts.getProperty("DTO_OUTPUT");
		outputDto.addProperty("MARE_MLN_PROCESS_STATUS", getState());
		// getTasks uses getAllEnabled without the ELR filter, so transitions waiting on a labelled
		// place are listed too.
		outputDto.addProperty("MARE_MLN_ID_TASKS", getTasks());		

	} 
	
	private void firingRule(IMareDTS dts) throws MareException, MareSystemLevelException {
		System.out.println(getState().toString());
		Vector enabledTransitions = getAllEnabled();		
		while (!enabledTransitions.isEmpty())
		{	
			
			//First all NoEL transitions are fired sequentially.
			Vector trNoEL = findNoELtransitionsInEnabledTransitions(enabledTransitions);
			Vector trELC = findELCtransitionsInEnabledTransitions(enabledTransitions);
			// NoEL and ELC transitions are drained before any ELT activity is invoked. Transitions
			// whose preset holds a labelled place are dropped each time and wait for a later
			// execute call.
			while (!trNoEL.isEmpty() || !trELC.isEmpty()) //Run until there are no more NoEL and ELC transitions
			{
				//All NoEL transitions are fired sequentially.
				if (!trNoEL.isEmpty()) // If it exists a NoEL transition enabled
				{
					fire(trNoEL);
				}
				
				//All ELC transitions are fired together.
				if (!trELC.isEmpty()) //If there is an ELC transition enabled
				{
					fireELCTransitions(trELC,dts);
				}
				enabledTransitions = getAllEnabled();
				removeTransitionsWithInputELR(enabledTransitions);				
				
				trNoEL = findNoELtransitionsInEnabledTransitions(enabledTransitions);
				trELC = findELCtransitionsInEnabledTransitions(enabledTransitions);
			}
			
			//All ELT transitions are fired together.
			Vector trELT = findELTtransitionsInEnabledTransitions(enabledTransitions);
			if (!trELT.isEmpty()) //If there is an ELT transition enabled
			{
				// After ELT activities run, the next pass can enable further NoEL and ELC
				// transitions.
				fireELTtransitions(trELT,dts);
			}
			
			enabledTransitions = getAllEnabled();
			removeTransitionsWithInputELR(enabledTransitions);
		}
		System.out.println(getState().toString());
	}

	public MareProcess getPersistentProcess(String processID) throws GetProcessException {
		MareProcess mp = null;
		Database db = null;
		try {
			db = ServicesHelper.getMsoService().getDatabase();
			db.begin();
			Query oql = db.getOQLQuery("SELECT mp FROM es.calteto.mare.common.mln.persistence.MareProcess mp where mp.pid = $1");
			// The PID is bound as $1, and only the first matching row is read.
			oql.bind(processID);
			QueryResults results = oql.execute();
			mp = (MareProcess) results.next();
			db.commit();
			db.close();
		} catch (Exception ex) {
			try { if (db != null) db.close(); } catch (Exception closing) { }
			throw new GetProcessException("Can´t get process with PID " + processID, ex);
		}
		return mp;
	}

	public MareProcess insertPersistentProcess(MareBusinessID mareBusinessID,IMareDTS dts)throws InsertProcessException 
	{
		// The marking stored here is the default marking, and the engine's own net is reset to it
		// as well.
		MareProcess mp = new MareProcess(); //creamos el objeto del proceso
		mp.setBusinessID(mareBusinessID.getBusinessID());

		dts.clearProperty(IMareDTS.SESSION_FACADE_CONTEXT_KEY);
		//Metemos el contexto en el objeto MareProcess
		try {
			mp.setMareDTS((MareDTS)dts);
		} catch (IOException e) {
			throw new InsertProcessException("Can´t convert MareDTS", e);
		}

		//Ponemos el estado inicial de la red de petri
		//Ponemos el proceso en estado inicial
		setDefaultState();
		//Obtenemos el estado inicial de la red de petri con todos los datos
		//para persistir la info	
		Enumeration state = getNetState().elements();

		CurrentState currentSt;
		while (state.hasMoreElements()) 
		{
			// Each CurrentState refers back to its process, with one per place.
			currentSt = new CurrentState();
			Place place = (Place) state.nextElement();
			currentSt.setMareProcess(mp);
			currentSt.setName(place.getName());
			currentSt.setTokens(place.getTokens());
			// add a CurrentState issue to the list of the MareProcess
			mp.addCurrentState(currentSt);
		}

		//Persistimos el objeto
		Database db = null;
		try {
			db = ServicesHelper.getMsoService().getDatabase();
			db.begin();
			db.create(mp);
			db.commit();
			db.close();
		} catch (Exception ex) {
			try { if (db != null) db.close(); } catch (Exception closing) { }
			throw new InsertProcessException("Can´t persist process with PID " + mp.getPid(), ex);
		}
		return mp;
	}

/**
 * Removes from the enabled transitions those having a labelled place in their preset.
 * @param enabledTransitions
 */
	private void removeTransitionsWithInputELR(Vector enabledTransitions) {
		for(int i =0; i< enabledTransitions.size(); i++)
		{
			Transition t = (Transition)enabledTransitions.get(i);
			Vector v = t.getPreSet();
			for(int j = 0; j < v.size(); j++)
			{
				Place p = (Place)v.get(j);
				if(p.getLogicLabelType() != null){
					// After a removal, i = -1 makes the scan restart at index 0 on the next pass.
					// Any place with a label type blocks the transition.
					enabledTransitions.remove(t);	
					i = -1;	
					break;
				}
			}
		}
	}
	private void setCurrentNetState(Vector state) {
		Enumeration currentStates = state.elements();
		while (currentStates.hasMoreElements()) {
			CurrentState cs = (CurrentState )currentStates.nextElement();
			// This Place is only a carrier for name and tokens. Places absent from the stored
			// state keep their current count.
			Place p = new Place();
			p.setName(cs.getName());
			p.setTokens(cs.getTokens());
			setPlace(p);
		}		
	}

	public void updatePersistentProcess(MareProcess mareProcess, IMareDTS dts) throws UpdateProcessException {
		dts.clearProperty(IMareDTS.SESSION_FACADE_CONTEXT_KEY);
		//Metemos el contexto en el objeto MareProcess
		try {
			mareProcess.setMareDTS((MareDTS)dts);
		} catch (IOException e) {
			throw new UpdateProcessException("Can´t convert MareDTS", e);
		}
		
		//Ponemos el estado en el MareProcess
		
		//Eliminamos el estado anterior del proceso
		mareProcess.setStates(new Vector());
		
		//Obtenemos el nuevo estado
		Enumeration newState = getNetState().elements();
		CurrentState currentSt;
		while (newState.hasMoreElements())
		{
			currentSt = new CurrentState();		
			Place place = (Place)newState.nextElement();
			currentSt.setMareProcess(mareProcess);
			currentSt.setName(place.getName());
			currentSt.setTokens(place.getTokens());
			mareProcess.addCurrentState(currentSt);
		}
		//Persistimos el objeto
		Database db = null;
		try {
			db = ServicesHelper.getMsoService().getDatabase();
			db.begin();
			db.update(mareProcess);
			db.commit();
			db.close();
		} catch (Exception ex) {
			try { if (db != null) db.close(); } catch (Exception closing) { }
			throw new UpdateProcessException("Can´t update process with PID " + mareProcess.getPid(), ex);
		}
		return;		
		
	}

}
