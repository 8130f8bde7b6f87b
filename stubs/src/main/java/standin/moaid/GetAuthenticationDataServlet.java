/* Plain stand-in for the MOA-ID login server (not served by any registry), for local runs only:
 * its GetAuthenticationData service (SAML 1 artifact resolution over SOAP 1.1). */
package standin.moaid;

import static at.iaik.commons.moa.id.generic.GenericMOAIDClient.SAMLP_NS;
import static at.iaik.commons.moa.id.generic.GenericMOAIDClient.SOAP_NS;
import static at.iaik.commons.xmlschema.saml.SAMLAssertion.PERSON_DATA_NS;
import static at.iaik.commons.xmlschema.saml.SAMLAssertion.SAML_NS;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.UUID;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Answers a SOAP 1.1 message holding a SAML 1.0 samlp:Request with a samlp:AssertionArtifact
 * issued by {@link StartAuthenticationServlet}: once per artifact a samlp:Response with status
 * samlp:Success and a MOA-ID style saml:Assertion (name identifier, the attribute PersonData with
 * a pr:Person, and the attributes IsQualifiedCertificate, bkuURL and age); an unknown or used
 * artifact gets status samlp:Requester.
 */
public class GetAuthenticationDataServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	private static final String MOA_NS = "http://reference.e-government.gv.at/namespace/moa/20020822#";

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		String artifact;
		String requestID;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Document doc = dbf.newDocumentBuilder().parse(request.getInputStream());
			NodeList requests = doc.getElementsByTagNameNS(SAMLP_NS, "Request");
			NodeList artifacts = doc.getElementsByTagNameNS(SAMLP_NS, "AssertionArtifact");
			if (requests.getLength() == 0 || artifacts.getLength() == 0) {

				throw new IllegalArgumentException("no samlp:Request with samlp:AssertionArtifact");
			}
			requestID = ((Element) requests.item(0)).getAttribute("RequestID");
			artifact = artifacts.item(0).getTextContent().trim();
		}
		catch (Exception e) {
			response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Invalid request: " + e.getMessage());
			return;
		}
		StartAuthenticationServlet.Person person = StartAuthenticationServlet.ARTIFACTS.remove(artifact);
		String now = DateTimeFormatter.ISO_INSTANT.format(ZonedDateTime.now(ZoneOffset.UTC).withNano(0));
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
				.append("<soapenv:Envelope xmlns:soapenv=\"").append(SOAP_NS).append("\"><soapenv:Body>")
				.append("<samlp:Response xmlns:samlp=\"").append(SAMLP_NS).append("\" MajorVersion=\"1\" MinorVersion=\"0\"")
				.append(" ResponseID=\"_").append(UUID.randomUUID()).append("\" InResponseTo=\"").append(xml(requestID))
				.append("\" IssueInstant=\"").append(now).append("\">");
		if (person == null) {

			sb.append("<samlp:Status><samlp:StatusCode Value=\"samlp:Requester\"/>")
					.append("<samlp:StatusMessage>Unknown or already used SAML artifact.</samlp:StatusMessage></samlp:Status>");
		}
		else {
			String url = request.getRequestURL().toString();
			sb.append("<samlp:Status><samlp:StatusCode Value=\"samlp:Success\"/></samlp:Status>")
					.append("<saml:Assertion xmlns:saml=\"").append(SAML_NS).append("\"")
					.append(" xmlns:pr=\"").append(PERSON_DATA_NS).append("\"")
					.append(" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" MajorVersion=\"1\" MinorVersion=\"0\"")
					.append(" AssertionID=\"_").append(UUID.randomUUID()).append("\" IssueInstant=\"").append(now)
					.append("\" Issuer=\"").append(xml(url.substring(0, url.lastIndexOf('/') + 1))).append("\">")
					.append("<saml:AttributeStatement><saml:Subject><saml:NameIdentifier NameQualifier=\"")
					.append(xml(person.identificationType)).append("\">").append(xml(person.identifier))
					.append("</saml:NameIdentifier><saml:SubjectConfirmation><saml:ConfirmationMethod>").append(MOA_NS)
					.append("cm</saml:ConfirmationMethod></saml:SubjectConfirmation></saml:Subject>")
					.append("<saml:Attribute AttributeName=\"PersonData\" AttributeNamespace=\"")
					.append(PERSON_DATA_NS).append("\"><saml:AttributeValue>")
					.append("<pr:Person xsi:type=\"pr:PhysicalPersonType\"><pr:Identification><pr:Value>")
					.append(xml(person.identifier)).append("</pr:Value><pr:Type>").append(xml(person.identificationType))
					.append("</pr:Type></pr:Identification><pr:Name><pr:GivenName>").append(xml(person.givenName))
					.append("</pr:GivenName><pr:FamilyName primary=\"undefined\">").append(xml(person.familyName))
					.append("</pr:FamilyName></pr:Name><pr:DateOfBirth>").append(person.dateOfBirth)
					.append("</pr:DateOfBirth></pr:Person></saml:AttributeValue></saml:Attribute>");
			// Always true in this stub, unlike the real MOA-ID service, which reports whether the
			// citizen's signing certificate was qualified.
			attribute(sb, "IsQualifiedCertificate", MOA_NS, "true");
			// A fixed local address in this stub, where the real service reports the address of
			// the citizen card environment actually used for the sign-in.
			attribute(sb, "bkuURL", MOA_NS, "https://localhost:3496/https-security-layer-request");
			attribute(sb, "age", "http://www.stork.gov.eu/1.0",
					String.valueOf(Period.between(person.dateOfBirth, LocalDate.now()).getYears()));
			sb.append("</saml:AttributeStatement></saml:Assertion>");
		}
		sb.append("</samlp:Response></soapenv:Body></soapenv:Envelope>");
		byte[] body = sb.toString().getBytes(StandardCharsets.UTF_8);
		response.setContentType("text/xml; charset=UTF-8");
		response.setContentLength(body.length);
		response.getOutputStream().write(body);
	}

	private static void attribute(StringBuilder sb, String name, String namespace, String value) {

		sb.append("<saml:Attribute AttributeName=\"").append(name).append("\" AttributeNamespace=\"").append(namespace)
				.append("\"><saml:AttributeValue>").append(xml(value)).append("</saml:AttributeValue></saml:Attribute>");
	}

	private static String xml(String text) {

		return StringEscapeUtils.escapeXml(text);
	}
}
