/*
 * Checks that a parameter is appended to an existing query with '&' and that its value is
 * form-encoded: space becomes '+', and '+', '=', '&' and '#' become percent escapes.
 */
package eu.evratec.mw.common.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * URLBuilder appends parameters to a URL, encoding their values.
 */
public class URLBuilderTest {

	@Test
	public void appendsEncodedParameterValues() {
		URLBuilder builder = new URLBuilder("https://sp.example.org/back?a=1");
		builder.addRequesteParameter("SAMLResponse", "PD9 4+b=&c#");
		assertEquals("https://sp.example.org/back?a=1&SAMLResponse=PD9+4%2Bb%3D%26c%23", builder.getUrl());
	}
}
