/* Stand-in for the IAIK commons library (not served by any registry): client of the
 * GetAuthenticationData service of an Austrian eID login service (SAML 1 artifact resolution over
 * SOAP). */
package at.iaik.commons.moa.id.generic;

import asit.moa.client.exception.ClientException;

import at.iaik.commons.util.IOUtil;
import at.iaik.commons.xmlschema.saml.SAMLAssertion;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Resolves a SAML artifact: POSTs a SOAP 1.1 message with a SAML 1.0 <code>samlp:Request</code>
 * holding the <code>samlp:AssertionArtifact</code> to the default address and reads the
 * <code>saml:Assertion</code> of the <code>samlp:Response</code> answered (status
 * <code>samlp:Success</code>) into a {@link SAMLAssertion}.
 */
public class GenericMOAIDClient {

	public static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";

	public static final String SAMLP_NS = "urn:oasis:names:tc:SAML:1.0:protocol";

	private static final Logger LOG = LoggerFactory.getLogger(GenericMOAIDClient.class);

	private static final SecureRandom RANDOM = new SecureRandom();

	private String defaultAddress;

	private SSLSocketFactory sslSocketFactory;

	private String samlArtifact;

	/**
	 * @param defaultAddress
	 *          the URL of the GetAuthenticationData service.
	 */
	public void setDefaultAddress(String defaultAddress) {

		this.defaultAddress = defaultAddress;
	}

	/**
	 * @param sslSocketFactory
	 *          used for https addresses instead of the default one.
	 */
	public void setSSLSocketFactory(SSLSocketFactory sslSocketFactory) {

		this.sslSocketFactory = sslSocketFactory;
	}

	public void setSAMLArtifact(String samlArtifact) {

		this.samlArtifact = samlArtifact;
	}

	/**
	 * Asks the service for the assertion of the artifact.
	 * 
	 * @throws ClientException
	 *           if the service cannot be reached, answers with an error or without assertion, or
	 *           the answer cannot be read.
	 */
	public SAMLAssertion getAuthenticationData() throws ClientException {

		if (defaultAddress == null || samlArtifact == null) {

			throw new ClientException("Address and SAML artifact must be set.");
		}
		byte[] answer = post(buildRequest(samlArtifact).getBytes(StandardCharsets.UTF_8));
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Document doc = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(answer));
			Element response = first(doc.getDocumentElement(), SAMLP_NS, "Response");
			if (response == null) {

				throw new ClientException("Answer contains no samlp:Response.");
			}
			Element statusCode = first(response, SAMLP_NS, "StatusCode");
			String status = statusCode != null ? statusCode.getAttribute("Value") : "";
			if (!status.endsWith(":Success")) {

				Element message = first(response, SAMLP_NS, "StatusMessage");
				throw new ClientException("Request failed with status \"" + status + "\""
						+ (message != null ? " (" + message.getTextContent().trim() + ")" : "") + ".");
			}
			Element assertion = first(response, SAMLAssertion.SAML_NS, "Assertion");
			if (assertion == null) {

				throw new ClientException("Response contains no saml:Assertion.");
			}
			return new SAMLAssertion(assertion);
		}
		catch (ClientException e) {
			throw e;
		}
		catch (Exception e) {
			throw new ClientException("Unable to read the answer: " + e.getMessage(), e);
		}
	}

	private static String buildRequest(String artifact) {

		byte[] id = new byte[16];
		RANDOM.nextBytes(id);
		StringBuilder requestID = new StringBuilder("_");
		for (byte b : id) {

			requestID.append(String.format("%02x", b & 0xff));
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<soapenv:Envelope xmlns:soapenv=\"" + SOAP_NS + "\"><soapenv:Body>"
				+ "<samlp:Request xmlns:samlp=\"" + SAMLP_NS + "\" MajorVersion=\"1\" MinorVersion=\"0\" RequestID=\""
				+ requestID + "\" IssueInstant=\"" + format.format(new Date()) + "\">"
				+ "<samlp:AssertionArtifact>" + StringEscapeUtils.escapeXml(artifact) + "</samlp:AssertionArtifact>"
				+ "</samlp:Request></soapenv:Body></soapenv:Envelope>";
	}

	private byte[] post(byte[] request) throws ClientException {

		HttpURLConnection connection = null;
		try {
			LOG.debug("Sending GetAuthenticationData request to {}.", defaultAddress);
			connection = (HttpURLConnection) new URL(defaultAddress).openConnection();
			if (sslSocketFactory != null && connection instanceof HttpsURLConnection) {

				((HttpsURLConnection) connection).setSSLSocketFactory(sslSocketFactory);
			}
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
			connection.setRequestProperty("SOAPAction", "\"\"");
			OutputStream out = connection.getOutputStream();
			out.write(request);
			out.close();
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {

				InputStream error = connection.getErrorStream();
				throw new ClientException("GetAuthenticationData service answered HTTP " + code
						+ (error != null ? ": " + new String(IOUtil.toByteArray(error), StandardCharsets.UTF_8) : "."));
			}
			return IOUtil.toByteArray(connection.getInputStream());
		}
		catch (IOException e) {
			throw new ClientException("Unable to reach GetAuthenticationData service at " + defaultAddress + ": "
					+ e.getMessage(), e);
		}
		finally {
			if (connection != null) {

				connection.disconnect();
			}
		}
	}

	private static Element first(Element parent, String ns, String localName) {

		if (ns.equals(parent.getNamespaceURI()) && localName.equals(parent.getLocalName())) {

			return parent;
		}
		NodeList list = parent.getElementsByTagNameNS(ns, localName);
		return list.getLength() > 0 ? (Element) list.item(0) : null;
	}
}
