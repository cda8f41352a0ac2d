/*
 * Keeps the last result as an ordinary property under a private key, so it shares the data set's
 * property store and is read back through getProperty.
 */
package es.calteto.mare.common.dts;

import es.calteto.mare.common.data.DefaultMareDataSet;

import java.io.Serializable;

public class MareDTS extends DefaultMareDataSet implements Serializable, IMareDTS {
	
	private static final String LAST_VALUE_KEY = "LAST_VALUE";
	
	public Object getLastResult() {
		return super.getProperty(LAST_VALUE_KEY);
	}

	public void setLastResult(Object o) {
		super.addProperty(LAST_VALUE_KEY, o);
	}
	
	
}
