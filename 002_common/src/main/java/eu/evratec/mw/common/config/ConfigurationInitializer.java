package eu.evratec.mw.common.config;

/**
 * Interface for classes that have to perform initialization actions after the validation 
 * step of the configuration 
 * 
 *
 */
public interface ConfigurationInitializer {

	/**
	 * Throwing stops any initializers registered after this one.
	 */
	public void initialize() throws ConfigurationInitializationException;
	
}
