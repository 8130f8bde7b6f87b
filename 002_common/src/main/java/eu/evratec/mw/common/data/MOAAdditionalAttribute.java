/*
 * Holds one extra attribute as a mutable name, namespace and value, all plain strings. The
 * two-argument constructor fills the namespace from STORK_ATTRIBUTE_NS, while the three-argument
 * one takes it as given. The setters can change any part afterwards.
 */
package eu.evratec.mw.common.data;

public class MOAAdditionalAttribute {

	
	/**
	 * Default namespace, used only by the two-argument constructor.
	 */
	private final String STORK_ATTRIBUTE_NS="http://www.stork.gov.eu/1.0";
	private String attributeName;
	private String attributeNamespace;
	private String attributeValue;
	
	public MOAAdditionalAttribute(String attributeName, String attributeValue) {
		super();
		this.attributeName = attributeName;
		this.attributeValue = attributeValue;
		this.attributeNamespace = STORK_ATTRIBUTE_NS;
	}
	
	/**
	 * No argument is checked, so a null name, namespace or value is stored as passed.
	 */
	public MOAAdditionalAttribute(String attributeName,
			String attributeNamespace, String attributeValue) {
		super();
		this.attributeName = attributeName;
		this.attributeNamespace = attributeNamespace;
		this.attributeValue = attributeValue;
	}
	/**
	 * @return the attributeName
	 */
	public String getAttributeName() {
		return attributeName;
	}
	/**
	 * @param attributeName the attributeName to set
	 */
	public void setAttributeName(String attributeName) {
		this.attributeName = attributeName;
	}
	/**
	 * @return the attributeNamespace
	 */
	public String getAttributeNamespace() {
		return attributeNamespace;
	}
	/**
	 * @param attributeNamespace the attributeNamespace to set
	 */
	public void setAttributeNamespace(String attributeNamespace) {
		this.attributeNamespace = attributeNamespace;
	}
	/**
	 * @return the attributeValue
	 */
	public String getAttributeValue() {
		return attributeValue;
	}
	/**
	 * @param attributeValue the attributeValue to set
	 */
	public void setAttributeValue(String attributeValue) {
		this.attributeValue = attributeValue;
	}
}
