/*
 * Shared names for the HTTP parameters STORKSessionID and CCC and for the STORK attribute
 * namespace prefix.
 */
package eu.evratec.mw.common.constants;

public interface STORKConstants
{
	public static final String HTTP_PARAM_STORKSESSIONID = "STORKSessionID";
	public static final String HTTP_PARAM_CCC = "CCC";
	
	public static final String STORK_ATTRIBUTE_NS_PREFIX = "http://www.stork.gov.eu/1.0/";
}
