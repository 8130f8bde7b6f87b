/*
 * Reads the person data, BKU URL and qualified certificate flag out of an unmarshalled MOA
 * assertion resource, then checks that each setter is read back by the matching getter.
 */
package eu.evratec.mw.common.data;

import static org.junit.Assert.assertEquals;

import eu.evratec.mw.common.TestSupport;
import eu.evratec.mw.common.exceptions.MOAAssertionException;
import eu.evratec.vidp.messages.common.STORKBootstrap;

import org.junit.BeforeClass;
import org.junit.Test;

public class MOAAssertionTest {

	@BeforeClass
	public static void bootstrap() throws Exception {
		// Registers the OpenSAML object providers that TestSupport.unmarshal needs to yield an
		// MOAAssertion for the resource.
		STORKBootstrap.bootstrap();
	}

	@Test
	public void readsAndWritesThePersonData() throws Exception {
		MOAAssertion assertion = (MOAAssertion) TestSupport.unmarshal("/moa-assertion.xml");

		assertEquals("Max", assertion.getGivenName());
		assertEquals("Mustermann", assertion.getFamilyName());
		assertEquals("1940-01-01", assertion.getDateOfBirth());
		// Identification value as stored in the resource; the builder test expects it with a
		// country prefix in eIdentifier.
		assertEquals("QjhKbzJ3c2FmZQ==", assertion.getIdentificationValue());
		assertEquals(MOAAssertion.MOA_IDENTIFICATION_TYPE_BASE_ID, assertion.getIdentificationType());
		assertEquals("https://localhost:3496/https-security-layer-request", assertion.getBKUUrl());
		assertEquals("true", assertion.getIsQualifiedCertificate());

		assertion.setGivenName("Erika");
		assertion.setDateOfBirth("1950-02-03");
		assertEquals("Erika", assertion.getGivenName());
		assertEquals("1950-02-03", assertion.getDateOfBirth());

		assertion.setBKUUrl("https://bku.example.org/");
		assertion.setIsQualifiedCertificate("false");
		assertEquals("https://bku.example.org/", assertion.getBKUUrl());
		assertEquals("false", assertion.getIsQualifiedCertificate());
	}

	@Test(expected = MOAAssertionException.class)
	public void assertionWithoutPersonDataFails() throws Exception {
		MOAAssertion assertion = (MOAAssertion) TestSupport.unmarshal("/moa-assertion.xml");
		// Dropping the first attribute of the first statement is expected to make even
		// getGivenName throw MOAAssertionException.
		assertion.getAttributeStatements().get(0).getAttributes().remove(0);
		assertion.getGivenName();
	}
}
