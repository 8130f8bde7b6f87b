/*
 * Stand-in for the STORK messages library (not served by any registry): bootstraps OpenSAML, then
 * registers the STORK objects (/stork-xmltooling-config.xml), the MOA objects
 * (/moa-xmltooling-config.xml) and the validator suite "saml2-core-schema-and-stork-validator".
 */
package eu.evratec.vidp.messages.common;

import eu.evratec.mw.messages.saml.STORKExtensions;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import org.opensaml.DefaultBootstrap;
import org.opensaml.saml2.core.Attribute;
import org.opensaml.xml.Configuration;
import org.opensaml.xml.ConfigurationException;
import org.opensaml.xml.XMLConfigurator;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.schema.XSAny;
import org.opensaml.xml.validation.ValidationException;
import org.opensaml.xml.validation.Validator;
import org.opensaml.xml.validation.ValidatorSuite;

/**
 * Initialises OpenSAML with the STORK and MOA objects.
 */
public final class STORKBootstrap {

	public static final String STORK_VALIDATOR_SUITE_ID = "saml2-core-schema-and-stork-validator";
	private static final String SAML2_SCHEMA_VALIDATOR_SUITE_ID = "saml2-core-schema-validator";
	private static final List<String> ATTRIBUTE_STATUSES = Arrays.asList("Available", "NotAvailable", "Withheld");

	private STORKBootstrap() {
	}

	public static synchronized void bootstrap() throws ConfigurationException {
		DefaultBootstrap.bootstrap();
		XMLConfigurator configurator = new XMLConfigurator();
		load(configurator, "/stork-xmltooling-config.xml");
		load(configurator, "/moa-xmltooling-config.xml");
		Configuration.registerValidatorSuite(STORK_VALIDATOR_SUITE_ID, buildValidatorSuite());
	}

	private static void load(XMLConfigurator configurator, String resource) throws ConfigurationException {
		InputStream in = STORKBootstrap.class.getResourceAsStream(resource);
		if (in == null) {
			throw new ConfigurationException("Resource " + resource + " not found on the classpath");
		}
		try {
			configurator.load(in);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				// nothing read is lost
			}
		}
	}

	/**
	 * The SAML 2 schema rules, then the STORK rules: a QAA level from 1 to 4 and a known attribute
	 * status.
	 */
	private static ValidatorSuite buildValidatorSuite() {
		final ValidatorSuite storkRules = new ValidatorSuite(STORK_VALIDATOR_SUITE_ID);
		storkRules.registerValidator(STORKExtensions.QAA_LEVEL_NAME, new Validator<XMLObject>() {
			public void validate(XMLObject qaa) throws ValidationException {
				String text = (qaa instanceof XSAny) ? ((XSAny) qaa).getTextContent() : null;
				if (text == null || !text.trim().matches("[1-4]")) {
					throw new ValidationException("QAA level must be 1 to 4: " + text);
				}
			}
		});
		storkRules.registerValidator(Attribute.DEFAULT_ELEMENT_NAME, new Validator<Attribute>() {
			public void validate(Attribute attribute) throws ValidationException {
				String status = attribute.getUnknownAttributes().get(STORKExtensions.ATTRIBUTE_STATUS_NAME);
				if (status != null && !ATTRIBUTE_STATUSES.contains(status)) {
					throw new ValidationException("Unknown STORK attribute status: " + status);
				}
			}
		});
		return new ValidatorSuite(STORK_VALIDATOR_SUITE_ID) {
			@Override
			public void validate(XMLObject xmlObject) throws ValidationException {
				Configuration.getValidatorSuite(SAML2_SCHEMA_VALIDATOR_SUITE_ID).validate(xmlObject);
				storkRules.validate(xmlObject);
			}
		};
	}
}
