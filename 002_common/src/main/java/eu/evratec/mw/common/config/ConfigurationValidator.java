package eu.evratec.mw.common.config;

import eu.evratec.mw.common.exceptions.ConfigurationException;

/**
 * Interface for classes that validate the configuration.
 *
 * 
 */
public interface ConfigurationValidator {
	
	/**
	 * Throw on the first invalid property. The remaining validators are then skipped.
	 */
	public void validate() throws ConfigurationException;

}
