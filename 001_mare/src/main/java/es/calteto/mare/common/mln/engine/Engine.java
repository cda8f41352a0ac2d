package es.calteto.mare.common.mln.engine;

import es.calteto.mare.common.dts.IMareDTS;
import es.calteto.mare.common.exception.MareException;
import es.calteto.mare.common.exception.MareSystemLevelException;
import es.calteto.mare.common.mln.MareBusinessID;
import es.calteto.mare.common.mln.businessdefinition.BusinessDefinition;

/**
 * This class represents an abstract Engine implementation.
 */
public abstract class Engine implements IMareEngine{
	/** A reference to the process definition */
    protected BusinessDefinition businessDefinition;
    /** A reference to the execution context */
    protected IMareDTS context;
    
    /**
     * Class constructor.
     * @param businessDefinition process definition
     * @see     BusinessDefinition
     */
	public Engine(BusinessDefinition businessDefinition){
		super();
		this.businessDefinition = businessDefinition;
	}

	/* (non-Javadoc)
	 * @see es.calteto.mare.common.mln.engine.IMareEngine#execute(es.calteto.mare.common.mln.MareBusinessID, es.calteto.mare.common.dts.IMareDTS)
	 */
	public abstract void execute(MareBusinessID mareBusinessID, IMareDTS dts)
	  throws MareException, MareSystemLevelException;

	/**
	 * Gets the process definition.
	 * @return Returns the Process definition
	 */
	public BusinessDefinition getBusinessDefinition() {
		return businessDefinition;
	}
	/**
	 * Gets the current contect of the execution.
	 * @return Returns the context.
	 */
	public IMareDTS getContext() {
		return context;
	}
	/**
	 * Sets the process definition.
	 * @param businessDefinition The businessDefinition to set.
	 */
	public void setBusinessDefinition(BusinessDefinition businessDefinition) {
		// Subclasses read businessDefinition directly, so replacing it here changes the net used
		// by later calls on the same engine.
		this.businessDefinition = businessDefinition;
	}
	/**
	 * Sets the context of the execution.
	 * @param context The context to set.
	 */
	public void setContext(IMareDTS  context) {
		// The context is replaced, not merged. AsyncPetriNet sets it at the start of every execute
		// call, so a value set earlier does not survive into the next run.
		this.context = context;
	}
}
