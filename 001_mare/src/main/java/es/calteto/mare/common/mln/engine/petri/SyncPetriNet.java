package es.calteto.mare.common.mln.engine.petri;

import es.calteto.mare.common.dts.IMareDTS;
import es.calteto.mare.common.exception.MareException;
import es.calteto.mare.common.exception.MareSystemLevelException;
import es.calteto.mare.common.mln.MareBusinessID;
import es.calteto.mare.common.mln.businessdefinition.BusinessDefinition;
import es.calteto.mare.common.mln.businessdefinition.petri.Net;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Synchronous Petri Net's engine.
 * <p>
 * The concurrent threads associated with the process are synchronized.
 * </p>
 * 
 */
public class SyncPetriNet extends PetriNetEngine {
	/**
	 * ELC transitions.
	 */
	private Hashtable ELCs;
	/**
	 * Vector of transitions related with ELCs activities.
	 */
	private Vector ELCtransitions;
	/**
	 * Vector of transitions related with ELT activities.
	 */
	private Vector ELTtransitions;
	/**
	 * Vector of transitions neither ELC nor ELT are related.
	 */
	private Vector NoELtransitions;
	/**
	 * Petri net that defines the businesss process.
	 */
	private Net net;	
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
	public SyncPetriNet( BusinessDefinition businessDefinition) throws MareException,MareSystemLevelException {
		super(businessDefinition);
	} 
	
/**
 * @see es.calteto.mare.common.mln.engine.Engine#execute
 */
@Override
public void execute(MareBusinessID inMareBusinessID, IMareDTS inContext) throws MareException, MareSystemLevelException 
{
	System.out.println("Executing SyncPetriNet");
	// In a deadlock the run restarts from the initial marking before firing.
	if (Deadlock())
	{
		//No enabled transitions: restart from the initial marking
		setDefaultState();
	}
	// The context is set before firing because ELC conditions and ELT activities read it.
	setContext(inContext);
	firingRuleSync(inContext);
}


/**
 * Executes the firing algorithm.
 * Firstly NoEL are fired then ELC and finally ELT.
 * Sincronously. 
 *
 */
private void firingRuleSync(IMareDTS inContext) throws MareException, MareSystemLevelException 
{
	// Each round fires one kind only: all enabled NoEL transitions, else ELC, else ELT. Enablement
	// is then recomputed. The loop ends only when no transition is enabled.
	Vector enabledTransitions = getAllEnabled();
	while (!enabledTransitions.isEmpty())
	{
		System.out.println(getState().toString());
		Vector trNoEL = findNoELtransitionsInEnabledTransitions(enabledTransitions);
		if (!trNoEL.isEmpty()){
			fire(trNoEL);
		}else{
			Vector trELC = findELCtransitionsInEnabledTransitions(enabledTransitions);
			if (!trELC.isEmpty()){
				fireELCTransitions(trELC,inContext);
			}else{
				Vector trELT = findELTtransitionsInEnabledTransitions(enabledTransitions);
				if (!trELT.isEmpty())
					fireELTtransitions(trELT,inContext);
			}
		}
		enabledTransitions = getAllEnabled();
	}
}
}
