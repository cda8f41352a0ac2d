/*
 * Contract MareMii relies on: it builds an implementation by class name, then calls init with
 * configuration and topic.
 */
package es.calteto.mare.common.mii;

import es.calteto.mare.common.exception.MareException;

import org.apache.commons.configuration.Configuration;

public interface IMareService {

	public void init(Configuration conf, MareTopic topic) throws MareException;

	public boolean isInitialized();

	public void shutdown();

}
