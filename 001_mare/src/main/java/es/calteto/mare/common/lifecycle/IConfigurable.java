/*
 * Contract for components that take their settings from a commons Configuration plus a MareTopic
 * and report failure as MareException.
 */
package es.calteto.mare.common.lifecycle;

import es.calteto.mare.common.exception.MareException;
import es.calteto.mare.common.mii.MareTopic;

import org.apache.commons.configuration.Configuration;

public interface IConfigurable {

	public void configure(Configuration conf, MareTopic topic) throws MareException;

}
