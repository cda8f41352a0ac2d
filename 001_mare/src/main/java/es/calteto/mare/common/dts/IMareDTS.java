/*
 * Contract for a data set that also holds a last result, with shared keys for the context, DTO
 * input and DTO output entries.
 */
package es.calteto.mare.common.dts;

import es.calteto.mare.common.data.IMareDataSet;

public interface IMareDTS extends IMareDataSet {

	public static final String SESSION_FACADE_CONTEXT_KEY = "SF_CONTEXT";
	
	public static final String DTO_INPUT_KEY = "DTO_INPUT";
	public static final String DTO_OUTPUT_KEY = "DTO_OUTPUT";
	
	
	public Object getLastResult();
	public void setLastResult(Object o);
}
