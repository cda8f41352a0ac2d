/*
 * Runs a business definition made of a single task. The constructor casts the definition to
 * SimpleWF. execute looks up the activator service through MareMii, has it build an operation for
 * the workflow's task against the given context, and invokes that operation once.
 */
package es.calteto.mare.common.mln.engine.simple;

import es.calteto.mare.common.activator.ActivatorFactory;
import es.calteto.mare.common.activator.ActivatorNotFoundException;
import es.calteto.mare.common.activator.OperationDefinition;
import es.calteto.mare.common.dts.IMareDTS;
import es.calteto.mare.common.exception.MareException;
import es.calteto.mare.common.exception.MareSystemLevelException;
import es.calteto.mare.common.mii.MareMii;
import es.calteto.mare.common.mii.MareMiiServiceNotFoundException;
import es.calteto.mare.common.mii.MareTopic;
import es.calteto.mare.common.mln.MareBusinessID;
import es.calteto.mare.common.mln.businessdefinition.BusinessDefinition;
import es.calteto.mare.common.mln.businessdefinition.simple.SimpleWF;
import es.calteto.mare.common.mln.engine.Engine;

public class FlatEngine extends Engine {

	private SimpleWF simpleWF;

	public FlatEngine(BusinessDefinition businessDefinition) {
		super(businessDefinition);
		// The cast throws ClassCastException at construction when the definition is not a
		// SimpleWF, so a mismatched definition fails here rather than inside execute.
		setSimpleWF((SimpleWF)businessDefinition);
	}

	public void execute(MareBusinessID mareBusinessID, IMareDTS context)throws MareSystemLevelException, MareException  {
		
		ActivatorFactory af;
		try {
			// The service is looked up again on every call; a missing service becomes a
			// system-level exception. The business ID argument is never read.
			af = (ActivatorFactory)MareMii.getService(new MareTopic("ActivatorService"));
		} catch (MareMiiServiceNotFoundException e) {			
			throw new MareSystemLevelException("Can´t find Activator Service",e);
		}
		
		OperationDefinition operation;		
		try {
			// If no activator matches the task, the exception is rethrown with the task named in
			// its message.
			operation = af.create(simpleWF.getTask(), context);
		} catch (ActivatorNotFoundException e) {
			throw new MareSystemLevelException("Can´t execute task " + simpleWF.getTask(),e);
		}
		operation.invoke();
	}

	public SimpleWF getSimpleWF() {
		return simpleWF;
	}

	public void setSimpleWF(SimpleWF simpleWF) {
		this.simpleWF = simpleWF;
	}
}
