package eu.evratec.mw.common.config;

/**
 * Represents the resources needed by a module including a default property
 * configuration resource, and a system property configuration resource, which
 * can be specified by the user.
 *
 */
public class ConfigurationResource {

	private String defaultConfigResource;
	private String systemPropertyConfigResource;
	
	/**
	 * The default resource comes first, then the system property name. Swapping the two strings
	 * still compiles.
	 */
	public ConfigurationResource(String defaultResource, String systemPropertyConfigResource){
		
		this.systemPropertyConfigResource=systemPropertyConfigResource;
		this.defaultConfigResource=defaultResource;
	}

	public String getDefaultConfigResource() {
		return defaultConfigResource;
	}

	public void setDefaultConfigResource(String defaultConfigResource) {
		this.defaultConfigResource = defaultConfigResource;
	}

	public String getSystemPropertyConfigResource() {
		return systemPropertyConfigResource;
	}

	/**
	 * Despite its name, this sets the value returned by getSystemPropertyConfigResource.
	 */
	public void setConfigResource(String systemPropertyConfigResource) {
		this.systemPropertyConfigResource = systemPropertyConfigResource;
	}
	
}
