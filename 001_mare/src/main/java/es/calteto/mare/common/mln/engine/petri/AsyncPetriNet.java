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
 * This Class represents an AsyncPetriNet persistent.
 * It can be an equivalent to an Object in the OO world and during it's execution it will be reflect in
 * the persistence as well. This Class is responsible of updating the values of the Tokens and Places on the 
 * Database on the same moment when the change is performed also this Engine is able to create or delete new Processes.
 */
public class AsyncPetriNet extends SyncPetriNet implements IPersistable{

	/** Constructor for this Engine
	 * builds up the parent SyncPetriNet with the same BussinesDefinition with the same implications
	 * @throws MareException it can be thrown by the parent if the BusinessDefinition is malformed, it can cause the process
	 * to be discarted.
	 * @throws MareSystemLevelException it can be thrown by the parent due to any system conditions.
	 */
	public AsyncPetriNet(BusinessDefinition businessDefinition)throws MareException,MareSystemLevelException {
		super(businessDefinition);
	}
	
	/**
	 * This methos will update the values of the context of this Threat based on the parameter and the persistent engine
	 * the process of updating will always be in the DTO_InPut in case there are conflicts
	 * between the values on the DTO_input and the DTO-ouput the DTO_output values will be ignore
	 * if the parameter and the persistent engine does not match the values already present in the parameter
	 * are kept
	 * @param MareProcess representing the persistent Petrinet to be updated
	 * @param DTS representing the engine context toi be updated
	 */
	private void buildTheDTS (IMareDTS dts, MareProcess mareProcess) throws MareSystemLevelException{
		
		MareDTO inputDTO = (MareDTO)dts.getProperty("DTO_INPUT");
		MareDTS persistedDTS = new MareDTS();
		
		try {
			persistedDTS = mareProcess.getMareDTS();
		} catch (Exception e) {
			throw new MareSystemLevelException("Can´t read the stored MareDTS", e);
		}
		
		MareDTO persistedInputDTO = (MareDTO)persistedDTS.getProperty("DTO_INPUT");
		MareDTO persistedOutputDTO = (MareDTO)persistedDTS.getProperty("DTO_OUTPUT");
		// Merge rule: values already in the current input always win. Persisted input comes next,
		// and persisted output is used only for keys still absent. Example: current {a=1},
		// persisted input {a=2, b=3}, persisted output {b=4, c=5} gives {a=1, b=3, c=5}.
		Iterator inputKeys = persistedInputDTO.getKeys();
		Iterator outputKeys = persistedOutputDTO.getKeys();
		while(inputKeys.hasNext()){ 
			Object key = inputKeys.next();
			if(!inputDTO.containsKey(key)){
				inputDTO.addProperty(key, persistedInputDTO.getProperty(key));
			}
		}
		
		while(outputKeys.hasNext()){
			Object key = outputKeys.next();
			// Persisted output keys are merged into the input DTO, not the output DTO.
			if(!inputDTO.containsKey(key)){
				inputDTO.addProperty(key, persistedOutputDTO.getProperty(key));
			}
		}
	}
/**
 * This method will remove the ProcessInstance of any copy in the persistence
 * @param MareProcess mareProcess the instance to be removed
 */
	public void deletePersistentProcess(MareProcess mareProcess) throws DeleteProcessException {
		Database db = null;
		try {
			// Get the Database from the MSO service.
		    db = ServicesHelper.getMsoService().getDatabase();
	
		    // Transaction begins.
		    db.begin();
	
		    // Remove the persistent process.
		    db.remove(mareProcess);
	
		    // Commit the transaction.
		    db.commit();
	
		    // Close the database.
		    db.close();
		} catch (Exception ex) {
			// Closing the Database rolls back the transaction left open and frees its connection.
			try { if (db != null) db.close(); } catch (Exception closing) { }
			// Any failure in the delete transaction is reported with the pid of the process.
			throw new DeleteProcessException("Can´t delete process with PID "+mareProcess.getPid(),ex);
		}
	}
/**
 * This method is the entry point to execute this PetriNet, it loads or creates the persistent process,
 * calls the firingRule and persists the resulting state.
 * @throws MareException while firing or doing the ELC Listeners an exception
 * may be trown. It may be handle the process should be discarted.
 * @throws MareSystemLevelException is trown due to Platform problems.
 */
	public void execute(MareBusinessID mareBusinessID, IMareDTS dts) throws MareException, MareSystemLevelException {
		MareProcess mareProcess;
		MareDTO inputDTO = (MareDTO)dts.getProperty("DTO_INPUT");
		// With no process id, a new persistent process is created and its pid is returned to the
		// caller through the output DTO.
		if(!inputDTO.containsKey("MARE_MLN_PROCESS_ID")){
			 mareProcess = insertPersistentProcess (mareBusinessID, dts);
			 MareDTO outputDTO = (MareDTO)dts.getProperty("DTO_OUTPUT");
			 outputDTO.addProperty("MARE_MLN_PROCESS_ID", mareProcess.getPid());
		}else{
			// The pid must arrive as a String. Any other type fails this cast.
			String pid = (String)inputDTO.getProperty("MARE_MLN_PROCESS_ID");
			//if no exists which I have to do???
			mareProcess = getPersistentProcess (pid);
			// set te DTS with the parameters such as identification
			buildTheDTS (dts, mareProcess);
		}
		//setContext is from the parent
		setContext(dts);
		// get the persistent state of the PetriNetProcess to recreate the Petri Net
		Vector _state = mareProcess.getStates();
		// Only setCurrentNetState belongs to the else branch. Firing, persisting and filling the
		// output run whether the stored state was empty or restored.
		if(_state.isEmpty()){
			setDefaultState();
		}
		else
			setCurrentNetState(_state);
		 	//This triggers the method that execute PetriNet.
			firingRule(dts);
			//this trigger the update of the values in the persistence
			updatePersistentProcess(mareProcess,dts);
			//this set the values to be sent to the clients.
			MareDTO outputDto = (MareDTO)dts.getProperty("DTO_OUTPUT");
			// These values are added after updatePersistentProcess has serialised the DTS, so they
			// are never stored in the persisted process.
			outputDto.addProperty("MARE_MLN_PROCESS_STATUS", this.getState());
			outputDto.addProperty("MARE_MLN_ID_TASKS", this.getTasks());
	}
/**
 * This method firs an evaluate all posible Transition to execute.
 * this method decide if the Transition is being handle by any Listener and add the DTS context toi it
 * along with its identity (BusinessID)
 * @throws MareException
 * @throws MareSystemLevelException
 */
	private void firingRule(IMareDTS dts) throws MareException,MareSystemLevelException{
		
		// Order per round: transitions with no label and ELC transitions are fired repeatedly
		// until none remain enabled. Then the enabled ELT transitions fire once. ELR transitions
		// are dropped from the enabled set and never fired here. The loop ends when the next
		// enabled set, minus ELR, is empty.
		Vector enabledTransitions=getAllEnabled();
		while (!enabledTransitions.isEmpty()) {
			Vector trNoEL=findNoELtransitionsInEnabledTransitions(enabledTransitions);
			Vector trELC=findELCtransitionsInEnabledTransitions(enabledTransitions);
			while (!trNoEL.isEmpty() || !trELC.isEmpty()) { // fire the transitions
				if (!trNoEL.isEmpty())
					fire(trNoEL); // fire all with NO etiquette
				if (!trELC.isEmpty())
					fireELCTransitions(trELC, dts);// fire all with ELC 
				// Now, only those in enabledTransitions which are ELR must be removed
				enabledTransitions = getAllEnabled();
				// The enabled set is recomputed after each firing, because firing changes token
				// counts and so changes which transitions are enabled.
				removeELRTransitions(enabledTransitions);
				//update the enabledTransitions state
				trNoEL=findNoELtransitionsInEnabledTransitions(enabledTransitions);
				trELC=findELCtransitionsInEnabledTransitions(enabledTransitions);
			}
			Vector trELT = findELTtransitionsInEnabledTransitions(enabledTransitions);
			if(!trELT.isEmpty()){
				fireELTtransitions(trELT, dts);
			}
			enabledTransitions = getAllEnabled();
			removeELRTransitions(enabledTransitions);	
		}
	}
/**
 * this method it will obtain from the persistent support a MareProcess
 * @param String with the pid associated to the MareProcess to be rbetrived
 * @return MareProcess obtained from the persistence
 * @throws GetProcessException when it can´t be read, an unknown pid included.
 */
	public MareProcess getPersistentProcess(String processID)throws GetProcessException{
		MareProcess mp=null;
		Database db = null;
		try {
			// Get the Database from the MSO service.
		    db = ServicesHelper.getMsoService().getDatabase();
		    // Transaction begins.
		    db.begin();
		    // Only the first matching row is read. If several processes share the pid, the rest
		    // are ignored.
		    Query oql = db.getOQLQuery("SELECT mp FROM es.calteto.mare.common.mln.persistence.MareProcess mp where mp.pid = $1");
		    oql.bind(processID);
		    QueryResults results = oql.execute();
		    mp = (MareProcess)results.next();
		    // Commit the transaction.
		    db.commit();
		    // Close the database.
		    db.close();
		} catch (Exception ex) {
			try { if (db != null) db.close(); } catch (Exception closing) { }
			throw new GetProcessException("Can´t get process with PID "+ processID,ex);
		}
		return mp;
	}
	/**
	 * basically this method will register in persistence a new process definition
	 * @param MareBusinessID representing the identity for this new process
	 * @param DTS representing the information context for this process
	 * @return MareProcess representing the new persistent process created
	 * @throws InsertProcessException if the MareDTS can´t be converted
	 */
	public MareProcess insertPersistentProcess(MareBusinessID mareBusinessID, IMareDTS dts)throws InsertProcessException {
		//creates the persistence Situation
		MareProcess mp = new MareProcess();
		//sets the businessID
		mp.setBusinessID(mareBusinessID.getBusinessID());
		dts.clearProperty(IMareDTS.SESSION_FACADE_CONTEXT_KEY);
		//sets the information Context
		try {
			// The DTS is serialised here, before the net is reset, so the stored context is the
			// one the caller passed in.
			mp.setMareDTS((MareDTS) dts);
		} catch (IOException e) {
			throw new InsertProcessException ("Can´t convert MareDTS", e);
		}
		//Initiate the Transition tokens related with the BD
		setDefaultState();
		Vector _state = getNetState();
		Enumeration state = _state.elements();
		while(state.hasMoreElements()){
			CurrentState currentSt = new CurrentState();
			Place place = (Place)state.nextElement();
			// Each row points back to its process so it is stored together with it.
			currentSt.setMareProcess(mp);
			currentSt.setName(place.getName());
			currentSt.setTokens(place.getTokens());
			mp.addCurrentState(currentSt);
		}
		
		Database db = null;
		try {
			// Get the Database from the MSO service.
		    db = ServicesHelper.getMsoService().getDatabase();
	
		    // Transaction begins.
		    db.begin();
	
		    // Persist the data as a new MareProcess object.
		    db.create(mp);
	
		    // Commit the transaction.
		    db.commit();
	
		    // Close the database.
		    db.close();
		} catch (Exception ex) {
			try { if (db != null) db.close(); } catch (Exception closing) { }
			// The pid in this message comes from mp, which may not hold an assigned value if
			// create failed.
			throw new InsertProcessException("Can´t persist process with PID "+mp.getPid(),ex);
		}
		return mp;
	}
/**
 * this method descartes the ELR transition
 * @param enabledTransitions
 */
	private void removeELRTransitions(Vector enabledTransitions){
		for (int i=0;i<enabledTransitions.size();i++){
			Transition t=(Transition)enabledTransitions.get(i);
			if (t.getLogicLabelType().getValue().equals("ELR")){
				// After a removal the next element shifts into index i, so i is stepped back to
				// check it too. Example: for [ELR, ELR, X], both ELR entries go and X is kept.
				enabledTransitions.remove(t);
				i--;
			}
		}
	}
/** set the persistent projection with the tokens and the places presents in the PetriNet
 * 
 * @param state
 */
	private void setCurrentNetState (Vector state){
		Place p = null;
		Enumeration currentStates = state.elements();
		while(currentStates.hasMoreElements()){
			CurrentState cs = (CurrentState)currentStates.nextElement();
			// Each stored row becomes a new Place with the same name and token count, which is
			// then applied to the net.
			p = new Place();
			p.setName(cs.getName());
			p.setTokens(cs.getTokens());
			setPlace(p);
		}
	}
	
	public void updatePersistentProcess(MareProcess mareProcess,IMareDTS dts) throws UpdateProcessException{
		dts.clearProperty(IMareDTS.SESSION_FACADE_CONTEXT_KEY);
		try {
			mareProcess.setMareDTS((MareDTS) dts);
		} catch (IOException e) {
			throw new UpdateProcessException ("Can´t convert MareDTS", e); 
		}
		// Old state rows are discarded before the current marking is added, so each place appears
		// once rather than piling up across executions.
		mareProcess.setStates(new Vector());
		Vector _state = getNetState();
		Enumeration state = _state.elements();
		while(state.hasMoreElements()){
			CurrentState currentSt = new CurrentState();
			Place place = (Place)state.nextElement();
			currentSt.setMareProcess(mareProcess);
			currentSt.setName(place.getName());
			currentSt.setTokens(place.getTokens());
			mareProcess.addCurrentState(currentSt);
		}
		
		Database db = null;
		try {
			// Get the Database from the MSO service.
		    db = ServicesHelper.getMsoService().getDatabase();
	
		    // Transaction begins.
		    db.begin();
	
		    // Update the persistent process.
		    db.update(mareProcess);
	
		    // Commit the transaction.
		    db.commit();
	
		    // Close the database.
		    db.close();
		} catch (Exception ex) {
			try { if (db != null) db.close(); } catch (Exception closing) { }
			// Any failure while opening, updating or committing surfaces as UpdateProcessException
			// carrying the pid.
			throw new UpdateProcessException("Can´t update process with PID "+mareProcess.getPid(),ex);
		}
	}
}
