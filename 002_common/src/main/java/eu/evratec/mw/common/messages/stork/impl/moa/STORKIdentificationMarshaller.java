package eu.evratec.mw.common.messages.stork.impl.moa;

import org.opensaml.xml.io.BaseXMLObjectMarshaller;

/**
 * A thread safe Marshaller for Identification objects.
 */
public class STORKIdentificationMarshaller extends BaseXMLObjectMarshaller{
    
	
	
}
