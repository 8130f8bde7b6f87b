/* Stand-in for the IAIK commons library (not served by any registry): the data of a SAML 1
 * assertion issued by an Austrian eID login service (GetAuthenticationData answer). */
package at.iaik.commons.xmlschema.saml;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The person data read from a SAML 1 <code>saml:Assertion</code> element:
 * <ul>
 * <li>IssueInstant: date of issue</li>
 * <li>saml:Subject/saml:NameIdentifier (text and NameQualifier): name identifier and qualifier;
 * if missing, pr:Identification/pr:Value and pr:Type of the person data</li>
 * <li>saml:Attribute "PersonData" holding a pr:Person (namespace {@value #PERSON_DATA_NS}):
 * pr:Name/pr:GivenName, pr:Name/pr:FamilyName, pr:DateOfBirth (yyyy-MM-dd)</li>
 * <li>saml:Attribute "bkuURL"</li>
 * <li>the saml:Attributes "age", "citizenQAAlevel" (integers), "nationalityCode", "title",
 * "pseudonym" and "isAgeOver" (one saml:AttributeValue per check, "18:true" or "18:false")</li>
 * </ul>
 * Attributes are matched by their AttributeName; for every attribute the first value counts
 * (except isAgeOver). Anything missing gives null.
 */
public class SAMLAssertion {

	public static final String SAML_NS = "urn:oasis:names:tc:SAML:1.0:assertion";

	public static final String PERSON_DATA_NS = "http://reference.e-government.gv.at/namespace/persondata/20020228#";

	private Date dateOfIssue;

	private String nameIdentifier;

	private String nameQualifier;

	private String givenName;

	private String familyName;

	private Date dateOfBirth;

	private String bkuURL;

	private Integer age;

	private Integer citizenQAAlevel;

	private String nationalityCode;

	private String title;

	private String pseudonym;

	private final List<AgeOverData> ageOver = new ArrayList<AgeOverData>();

	/**
	 * Reads the data from the assertion element.
	 * 
	 * @throws IllegalArgumentException
	 *           if the element is no SAML 1 assertion or a value cannot be read.
	 */
	public SAMLAssertion(Element assertion) {

		if (!SAML_NS.equals(assertion.getNamespaceURI()) || !"Assertion".equals(assertion.getLocalName())) {

			throw new IllegalArgumentException("Not a SAML 1 assertion: {" + assertion.getNamespaceURI() + "}"
					+ assertion.getLocalName());
		}
		String issueInstant = assertion.getAttribute("IssueInstant");
		if (issueInstant.length() > 0) {

			try {
				dateOfIssue = DatatypeFactory.newInstance().newXMLGregorianCalendar(issueInstant.trim()).toGregorianCalendar()
						.getTime();
			}
			catch (DatatypeConfigurationException e) {
				throw new IllegalStateException(e);
			}
		}
		Element nameId = first(assertion, SAML_NS, "NameIdentifier");
		if (nameId != null) {

			nameIdentifier = text(nameId);
			nameQualifier = nameId.hasAttribute("NameQualifier") ? nameId.getAttribute("NameQualifier") : null;
		}
		NodeList attributes = assertion.getElementsByTagNameNS(SAML_NS, "Attribute");
		for (int i = 0; i < attributes.getLength(); i++) {

			readAttribute((Element) attributes.item(i));
		}
	}

	private void readAttribute(Element attribute) {

		String name = attribute.getAttribute("AttributeName");
		Element value = first(attribute, SAML_NS, "AttributeValue");
		if (value == null) {

			return;
		}
		if ("PersonData".equals(name)) {

			Element person = first(value, PERSON_DATA_NS, "Person");
			if (person != null) {

				readPerson(person);
			}
		}
		else if ("bkuURL".equals(name)) {

			bkuURL = text(value);
		}
		else if ("age".equals(name)) {

			age = toInteger(name, text(value));
		}
		else if ("citizenQAAlevel".equals(name)) {

			citizenQAAlevel = toInteger(name, text(value));
		}
		else if ("nationalityCode".equals(name)) {

			nationalityCode = text(value);
		}
		else if ("title".equals(name)) {

			title = text(value);
		}
		else if ("pseudonym".equals(name)) {

			pseudonym = text(value);
		}
		else if ("isAgeOver".equals(name)) {

			NodeList values = attribute.getElementsByTagNameNS(SAML_NS, "AttributeValue");
			for (int i = 0; i < values.getLength(); i++) {

				String[] parts = text((Element) values.item(i)).split(":");
				String result = parts[parts.length - 1].trim();
				if (parts.length > 2 || !("true".equals(result) || "false".equals(result))) {

					throw new IllegalArgumentException("Invalid isAgeOver value \"" + text((Element) values.item(i)) + "\".");
				}
				ageOver.add(new AgeOverData(parts.length == 2 ? toInteger(name, parts[0].trim()) : null,
						Boolean.parseBoolean(result)));
			}
		}
	}

	private void readPerson(Element person) {

		Element name = first(person, PERSON_DATA_NS, "Name");
		if (name != null) {

			givenName = text(first(name, PERSON_DATA_NS, "GivenName"));
			familyName = text(first(name, PERSON_DATA_NS, "FamilyName"));
		}
		String birth = text(first(person, PERSON_DATA_NS, "DateOfBirth"));
		if (birth != null && birth.length() > 0) {

			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			format.setLenient(false);
			try {
				dateOfBirth = format.parse(birth);
			}
			catch (ParseException e) {
				throw new IllegalArgumentException("Invalid date of birth \"" + birth + "\".", e);
			}
		}
		Element identification = first(person, PERSON_DATA_NS, "Identification");
		if (identification != null && nameIdentifier == null) {

			nameIdentifier = text(first(identification, PERSON_DATA_NS, "Value"));
			nameQualifier = text(first(identification, PERSON_DATA_NS, "Type"));
		}
	}

	private static Element first(Element parent, String ns, String localName) {

		NodeList list = parent.getElementsByTagNameNS(ns, localName);
		return list.getLength() > 0 ? (Element) list.item(0) : null;
	}

	/** The trimmed text content, or null for no element. */
	private static String text(Node node) {

		return node == null ? null : node.getTextContent().trim();
	}

	private static Integer toInteger(String name, String value) {

		try {
			return value == null || value.length() == 0 ? null : Integer.valueOf(value);
		}
		catch (NumberFormatException e) {
			throw new IllegalArgumentException("Invalid " + name + " value \"" + value + "\".", e);
		}
	}

	public Date getDateOfIssue() {

		return dateOfIssue;
	}

	public String getNameIdentifier() {

		return nameIdentifier;
	}

	public String getNameQualifier() {

		return nameQualifier;
	}

	public String getGivenName() {

		return givenName;
	}

	public String getFamilyName() {

		return familyName;
	}

	public Date getDateOfBirth() {

		return dateOfBirth;
	}

	public String getBkuURL() {

		return bkuURL;
	}

	public Integer getAge() {

		return age;
	}

	public Integer getCitizenQAAlevel() {

		return citizenQAAlevel;
	}

	public String getNationalityCode() {

		return nationalityCode;
	}

	public String getTitle() {

		return title;
	}

	public String getPseudonym() {

		return pseudonym;
	}

	/**
	 * @return the isAgeOver results (empty if none were given).
	 */
	public AgeOverData[] getIsAgeOver() {

		return ageOver.toArray(new AgeOverData[ageOver.size()]);
	}
}
