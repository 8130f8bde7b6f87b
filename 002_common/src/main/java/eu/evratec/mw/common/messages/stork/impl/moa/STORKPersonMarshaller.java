package eu.evratec.mw.common.messages.stork.impl.moa;

import org.opensaml.xml.io.BaseXMLObjectMarshaller;

/**
 * A thread safe Marshaller for Person objects.
 */
public class STORKPersonMarshaller extends BaseXMLObjectMarshaller{
    
	
	
}
