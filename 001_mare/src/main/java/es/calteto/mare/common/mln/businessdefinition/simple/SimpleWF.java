package es.calteto.mare.common.mln.businessdefinition.simple;

import es.calteto.mare.common.mln.businessdefinition.BusinessDefinition;

/**
 * Simple business definition: a single task, the name of the ActivatorService operation to run.
 */
public class SimpleWF extends BusinessDefinition {

	private String task;

	public SimpleWF(String task) {
		this.task = task;
	}

	public String getTask() {
		return task;
	}
}
