package es.calteto.mare.common.mln.engine.petri;

import es.calteto.mare.common.activator.ActivatorFactory;
import es.calteto.mare.common.activator.OperationDefinition;
import es.calteto.mare.common.dts.IMareDTS;
import es.calteto.mare.common.exception.MareException;
import es.calteto.mare.common.exception.MareSystemLevelException;
import es.calteto.mare.common.mii.MareMii;
import es.calteto.mare.common.mii.MareTopic;
import es.calteto.mare.common.mln.MareBusinessID;
import es.calteto.mare.common.mln.businessdefinition.ActivityLabel;
import es.calteto.mare.common.mln.businessdefinition.BusinessDefinition;
import es.calteto.mare.common.mln.businessdefinition.ConditionException;
import es.calteto.mare.common.mln.businessdefinition.ConditionLabel;
import es.calteto.mare.common.mln.businessdefinition.ContextProcessor;
import es.calteto.mare.common.mln.businessdefinition.DynamicCondition;
import es.calteto.mare.common.mln.businessdefinition.Label;
import es.calteto.mare.common.mln.businessdefinition.ReturnLabel;
import es.calteto.mare.common.mln.businessdefinition.petri.Edge;
import es.calteto.mare.common.mln.businessdefinition.petri.Net;
import es.calteto.mare.common.mln.businessdefinition.petri.Place;
import es.calteto.mare.common.mln.businessdefinition.petri.Transition;
import es.calteto.mare.common.mln.engine.Engine;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Petri Net Engine.
 * <p>
 * Allows common operations for execution and inits the net.
 * </p>
 * 
 */
public abstract class PetriNetEngine extends Engine {
	/**
	 * ELC condition labels mapped to their transitions.
	 */
	protected Hashtable ELCs;
	/**
	 * Vector of transitions related with ELCs activities.
	 */
	protected Vector ELCtransitions;
	/**
	 * Vector of transitions related with ELT activities.
	 */
	protected Vector ELTtransitions;
	/**
	 * Vector of transitions neither ELC nor ELT are related.
	 */
	protected Vector NoELtransitions;
	/**
	 * Petri net that defines the businesss process.
	 */
	protected Net net;
/**
 * PetriNetEngine constructor.
 * 
 * @param businessDefinition
 *            BusinessDefinition.
 * @throws MareException
 *             MareException.
 * @throws MareSystemLevelException
 *             MareSystemLevelException.
 */
public PetriNetEngine(BusinessDefinition businessDefinition) throws MareException,MareSystemLevelException {
	// init runs here, after the Engine constructor, so the label objects and the three transition
	// groups exist before any subclass constructor body or execute call uses them.
	super(businessDefinition);
	init(businessDefinition);
}
/**
 * Activates an ELT activity through the activator service.
 * @param ELT the activity to activate
 * @throws MareException, MareSystemLevelException 
 */
protected void activateActivity(ActivityLabel ELT,IMareDTS context) throws MareException,MareSystemLevelException
{
	
    // The activator is looked up again on every activation; nothing is cached between calls.
    ActivatorFactory af = (ActivatorFactory)MareMii.getService(new MareTopic("ActivatorService"));
    //We create the operation to invoke
    OperationDefinition operation = af.create(ELT.getActivityId(),context);
    // This runs before the transition fires (see fireELTtransitions), so if invoke throws, the
    // marking stays unchanged.
    operation.invoke();
		
}

/**
 * Adds a token to every output place of a transition.
 * @param transition the transition to add the tokens.
 */
protected void addMarkings(Transition transition) 
{
	// One token is added per outgoing edge, so two edges to the same place add two tokens. Every
	// edge target must be a Place.
	Vector edges = transition.getOutgoingEdges();
	Enumeration e =edges.elements();
	while (e.hasMoreElements())
	{
		Edge edge = (Edge) e.nextElement();
		Place place = (Place)edge.getTarget();
		place.addToken();
	}	
	
}

/**
 * Returns true if deadlock state is reached; false in other case.
 * @return if Deadlock has been reached.
 */
public boolean Deadlock()
{
	// This is also true for a net with no transitions at all.
	return getAllEnabled().isEmpty();
	
}

/**
 * Evaluates each condition associated with the ELCs. If a condition is not fulfilled
 * it deletes the ELC.
 * @param ELCs the vector of ELCs to evaluate their condition
 * @return Vector the ELCs with fulfilled conditions
 */
protected Vector evaluateCondition(Vector ELCs,IMareDTS context) throws ConditionException {
	int i = 0;
	while ( i < ELCs.size())
	{
		// The label keeps the condition's text, so @RESULT@ is replaced anew at every evaluation.
		ConditionLabel cl = (ConditionLabel)ELCs.elementAt(i);
		cl.getCondition().setValue(ContextProcessor.process(
				cl.getValue(), context));
		cl.setDTS(context);
		if (!cl.getCondition().evaluate())
		{
			// The passed vector is changed in place and also returned. After a removal the scan
			// starts again at 0, so earlier survivors are evaluated again. Example: [a,b,c] with b
			// false evaluates a, b, a, c and leaves [a,c].
			ELCs.remove(i);
			i = 0;
		}
		else
			i++;
		
	}
	return ELCs;
}
/**
 * Starts petri net's execution.
 * 
 * @param mareBusinessID
 *            MareBusinessID.
 * @param dts
 *            IMareDTS.
 * @throws MareException
 *             MareException.
 * @throws MareSystemLevelException
 *             MareSystemLevelException.
 */
@Override
public abstract void execute(MareBusinessID mareBusinessID,IMareDTS dts) throws MareException,MareSystemLevelException;
/**
 * Returns all enabled ELC transitions in the execution.
 * @return Vector
 */
protected Vector findELCtransitionsInEnabledTransitions (Vector enabledTransitions)
{
	Vector transitions = new Vector();
	Enumeration e = enabledTransitions.elements();
	while (e.hasMoreElements())
	{
		Transition tr = (Transition) e.nextElement();
		// isEnabled is checked again here, so a transition disabled since the list was built is
		// dropped. Membership is tested with Vector.contains, which uses equals.
		if (tr.isEnabled() && ELCtransitions.contains(tr))
			transitions.addElement(tr);
	}
	return transitions;
}

/**
 * Returns all enabled ELT transitions in the execution.
 * @return Vector
 */
protected Vector findELTtransitionsInEnabledTransitions (Vector enabledTransitions)
{
	Vector transitions = new Vector();
	Enumeration e = enabledTransitions.elements();
	while (e.hasMoreElements())
	{
		Transition tr = (Transition) e.nextElement();
		if (tr.isEnabled() && ELTtransitions.contains(tr))
			transitions.addElement(tr);
	}
	return transitions;
}
/**
 * Returns all enabled transitions not related with ELCs nor ELTs transitions
 * in the execution.
 * @return Vector
 */
protected Vector findNoELtransitionsInEnabledTransitions (Vector enabledTransitions)
{
	Vector transitions = new Vector();
	Enumeration e = enabledTransitions.elements(); 
	while (e.hasMoreElements())
	{
		Transition tr = (Transition) e.nextElement();
		if (tr.isEnabled() && NoELtransitions.contains(tr))
			transitions.addElement(tr);
	}
	return transitions;
}
/**
 * Fires a transition, taking away tokens of input places and
 * adding tokens to output places.
 * @param transition the transition to fire
 */
protected void fire(Transition transition) 
{
	// Inputs are consumed before outputs are produced. A place that is both input and output ends
	// with the same count.
	subMarkings(transition);
	addMarkings(transition);
}
/**
 * Fires all the transitions passed. 
 * @param transitions the transitions to fire.
 */ 
protected void fire(Vector transitions)
{
	// Firings follow the vector's order and each transition is checked again before it fires, so
	// of two transitions sharing an input place with one token only the first fires.
	Enumeration e = transitions.elements();
	while (e.hasMoreElements())
	{
		Transition tr = (Transition)e.nextElement();
		if (tr.isEnabled())
			fire (tr);
	}
}
/**
 * Fires the ELC transitions whose conditions are fulfilled.
 * @param trELC the transitions to fire
 */
protected void fireELCTransitions (Vector trELC,IMareDTS context) throws MareException
{
	// Every transition passed must carry a ConditionLabel. Only those whose condition holds fire;
	// if none holds, nothing fires.
	Vector ELCin = getELC(trELC);
	Vector ELCout;
	try {
		ELCout = evaluateCondition(ELCin,context);
	} catch (ConditionException e) {
		// A condition failure stops the whole batch before any ELC transition fires.
		throw new MareException("Failed firing of an ELC transition",e);
	}
	Vector tr = getTransitions(ELCout);
	fire(tr);
}

/**
 * Fires an ELT transition.
 * @param trELT
 */
protected void fireELTtransitions(Vector trELT,IMareDTS context) throws MareException, MareSystemLevelException 
{

	Enumeration ELTs = trELT.elements();
	while (ELTs.hasMoreElements())
	{
		Transition tr = (Transition) ELTs.nextElement(); 
		// An earlier activity's transition may have taken the token of a shared input place.
		if (!tr.isEnabled())
			continue;
		try {
			// init gives every ELT transition an ActivityLabel, so this cast holds for transitions
			// from ELTtransitions. If an activation fails, transitions already fired in this loop
			// stay fired.
			activateActivity((ActivityLabel)tr.getLogicLabel(),context);
		} catch (MareException e) {
			throw new MareException("ELT "+tr.getLogicLabel().getValue()+" firing failed",e);
		} catch (MareSystemLevelException e) {
			throw new MareSystemLevelException("ELT "+tr.getLogicLabel().getValue()+" firing failed",e);
		}
		fire(tr);
	}
	
}
 /**
  *  Gets all enabled transitions. 
  * @return Vector
  */
protected Vector getAllEnabled()
{
	// The order follows Hashtable enumeration, not the order in the definition. 5 is only the
	// initial capacity.
	Vector activTransitions = new Vector(5);
	Hashtable transitions = net.getTransitions();
	Enumeration e = transitions.elements();
	while (e.hasMoreElements())
	{
		Transition tr = (Transition) e.nextElement();
		if (tr.isEnabled())
			activTransitions.addElement(tr);
	}
	return activTransitions;		
}

/**
 * Gets businessDefinition.
 * 
 * @return businessDefinition.
 */
@Override
public BusinessDefinition getBusinessDefinition() {
	// This is the same object given to setBusinessDefinition, cast to Net.
	return net;
}
/**
 * Returns all ELCs included in the Vector of transitions passed.
 * @param transitions transitions with ELC logic labels.
 * @return Vector with the ELCs in the transitions.
 */
protected Vector getELC(Vector transitions)
{
	Vector ELC = new Vector();
	Enumeration e = transitions.elements();
	while (e.hasMoreElements())
	{
		Transition t = (Transition) e.nextElement();
		// A transition without a ConditionLabel makes this cast throw ClassCastException.
		ConditionLabel c = (ConditionLabel)t.getLogicLabel();
		ELC.addElement(c);
	}
	return ELC;
}
/**
 * Returns a Vector with the information of the net's marking
 * and transitions status in a determinated moment.
 * @return Vector
 */
public Vector getNetState()
{
	return net.getState();
}
/**
 * Returns a Vector with the information about the marking state.
 * @return Vector
 */
public Vector getState()
{
	return net.getMarking();
}

/**
 * Gets tasks.
 * 
 * @return tasks.
 */
public Vector getTasks() 
{
	Vector result = new Vector();
	Enumeration allEnabled = getAllEnabled().elements();
	while (allEnabled.hasMoreElements()) {
		Transition tr = (Transition) allEnabled.nextElement();
		// This reports every enabled transition, whatever its label kind.
		result.addElement(tr.getName());
	}
	return result;
}
/**
 * Returns all transitions related with the conditions passed.
 * @param ELC conditions
 * @return Vector with the transitions related with the conditions passed.
 */
protected Vector getTransitions(Vector ELC)
{
	Vector tr = new Vector();
	Enumeration e = ELC.elements();
	while (e.hasMoreElements())
	{
		ConditionLabel c = (ConditionLabel) e.nextElement();
		// The key is the ConditionLabel instance that init stored for the transition.
		Transition t = (Transition) ELCs.get(c);
		tr.addElement(t);
	}
	return tr;
}
/**
 * Inits of the net.
 * @param businessDefinition BusinessDefinition.
 * @throws MareException, MareSystemLevelException
 */
protected void init(BusinessDefinition businessDefinition) throws MareException,MareSystemLevelException
{
	// Calling init again clears all groups, so they always match the current net only.
	ELTtransitions = new Vector(); 	
	ELCtransitions = new Vector(); 
	NoELtransitions = new Vector();
	ELCs = new Hashtable();
	// This placeholder is replaced at once by setBusinessDefinition.
	net = new Net();

	//Asignamos la definición de negocio
	setBusinessDefinition(businessDefinition);
		
	//Asignamos los tipos Label
	Enumeration transiciones = net.getTransitions().elements();
	while (transiciones.hasMoreElements())
	{
		Transition t = (Transition) transiciones.nextElement();
		// A transition with no label type keeps its original label and later falls into
		// NoELtransitions.
		if (t.getLogicLabelType() == null)
		{
			System.out.println("NOELT");
		}
		else if (t.getLogicLabelType().getValue().equals("ELT"))
		{
			System.out.println(t.getLogicLabelType().getValue());
			ActivityLabel al = new ActivityLabel();
			// For ELT the label value is used as the activity id.
			al.setActivityId(t.getLogicLabel().getValue());
			al.setLabelType(t.getLogicLabelType());
			al.setValue(t.getLogicLabel().getValue());
			t.setLogicLabel(al);
		}
		else if (t.getLogicLabelType().getValue().equals("ELC"))
		{
			System.out.println(t.getLogicLabelType().getValue());
			ConditionLabel cl = new ConditionLabel();
			cl.setLabelType(t.getLogicLabelType());
			// For ELC the label value is the condition text.
			cl.setCondition(new DynamicCondition(t.getLogicLabel().getValue()));
			cl.setValue(t.getLogicLabel().getValue());
			t.setLogicLabel(cl);				
		}
		else if (t.getLogicLabelType().getValue().equals("ELR"))
		{
			System.out.println(t.getLogicLabelType().getValue());
			// ELR labels are neither ActivityLabel nor ConditionLabel, so those transitions end up
			// in NoELtransitions.
			ReturnLabel rl = new ReturnLabel();
			rl.setEventId(t.getLogicLabel().getValue());
			rl.setLabelType(t.getLogicLabelType());
			rl.setValue(t.getLogicLabel().getValue());
			t.setLogicLabel(rl);
		}
	}
	
	//Asignamos las transiciones ELT ELC y NoEL
	Hashtable trs = net.getTransitions();
	Enumeration transitions = trs.elements();
	while (transitions.hasMoreElements())
	{
		Transition tr = (Transition) transitions.nextElement();
		Label lb = tr.getLogicLabel();
		try {
			// This compares exact classes through the context class loader. A subclass of
			// ActivityLabel or ConditionLabel, or a label class loaded by another loader, goes to
			// NoELtransitions.
			if (lb.getClass() == Thread.currentThread().getContextClassLoader().loadClass("es.calteto.mare.common.mln.businessdefinition.ActivityLabel"))
				{
					ELTtransitions.add(tr);
				}
			else if (lb.getClass() == Thread.currentThread().getContextClassLoader().loadClass("es.calteto.mare.common.mln.businessdefinition.ConditionLabel"))
				{
					ELCtransitions.add(tr);
					// getTransitions finds ELC transitions through this map, keyed by the label
					// object.
					ELCs.put(tr.getLogicLabel(),tr);
				}
			else
				{
					NoELtransitions.add(tr);
				}
			} catch (ClassNotFoundException e) {
				throw new MareException("Error parsing logic labels", e);
			}
	}
	
}

	/**
	 * Sets the business definition.
	 * 
	 * @param businessDefinition
	 *            BusinessDefinition
	 */
	@Override
	public void setBusinessDefinition(BusinessDefinition businessDefinition) {
		// A definition that is not a Net makes this throw ClassCastException.
		net = (Net) businessDefinition;
	}
	/**
	 * Sets the default marking state of the net 
	 */
	public void setDefaultState()
	{
		Vector newState = new Vector();
		Hashtable places = net.getPlaces();
		Enumeration ps = places.elements();
		while (ps.hasMoreElements())
		{
			//Quita los marcados 
			Place p = (Place)ps.nextElement();
			// Initial marking: all places are emptied, then each place with no incoming edge gets
			// one token. Example: for a -> t -> b, a=1 and b=0.
			p.setTokens(0);
			if (p.getIncomingEdges().isEmpty())
				p.addToken();
		}
		
	}
	/**
	 * Sets a Vector with the information of the net's marking
	 * and transitions status in a determinated moment.
	 * @param State
	 */
	public void setNetState(Vector State)
	{
		// The Net interprets the vector's contents, and getNetState returns the same kind of
		// vector.
		net.setState(State);
	}
	/**
	 * Copies the tokens of the given place to the net's place with the same name.
	 * @param place the place with the name and tokens to set.
	 */
	public void setPlace(Place place)
	{
		Place actualPlace = (Place)net.getPlaces().get(place.getName());
		// The place is matched by name and only its token count is copied.
		actualPlace.setTokens(place.getTokens());
	}
	/**
	 * Removes a token from every input place of a transition.
	 * @param transition the transition to remove the tokens.
	 */
	protected void subMarkings(Transition transition) {
		// One token is removed per incoming edge, and each edge source must be a Place.
		Vector edges = transition.getIncomingEdges();
		Enumeration e =edges.elements();
		while (e.hasMoreElements())
		{
			Edge edge = (Edge) e.nextElement();
			Place place = (Place)edge.getSource();
			place.subToken();
		}
	}
}
