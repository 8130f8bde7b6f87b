package eu.evratec.mw.common.messages.saml;

import eu.evratec.mw.common.config.CommonConfiguration;
import eu.evratec.mw.common.data.MOAAssertion;
import eu.evratec.mw.common.exceptions.MOAAssertionException;
import eu.evratec.mw.common.exceptions.SAML2ObjectBuilderException;
import eu.evratec.mw.common.utils.DateTimeUtils;
import eu.evratec.mw.common.utils.HttpUtils;
import eu.evratec.mw.common.utils.SessionStore;
import eu.evratec.mw.common.utils.SessionStoreFactory;
import eu.evratec.mw.common.utils.StringUtils;
import eu.evratec.mw.messages.saml.STORKAuthnRequest;
import eu.evratec.mw.messages.saml.STORKResponse;
import eu.evratec.vidp.messages.builder.STORKMessagesBuilder;
import eu.evratec.vidp.messages.util.SAMLUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.joda.time.DateTime;
import org.opensaml.common.SAMLVersion;
import org.opensaml.saml1.core.NameIdentifier;
import org.opensaml.saml2.core.Assertion;
import org.opensaml.saml2.core.Attribute;
import org.opensaml.saml2.core.AttributeStatement;
import org.opensaml.saml2.core.Audience;
import org.opensaml.saml2.core.AudienceRestriction;
import org.opensaml.saml2.core.AuthnContext;
import org.opensaml.saml2.core.AuthnContextDecl;
import org.opensaml.saml2.core.AuthnStatement;
import org.opensaml.saml2.core.Conditions;
import org.opensaml.saml2.core.Issuer;
import org.opensaml.saml2.core.NameID;
import org.opensaml.saml2.core.OneTimeUse;
import org.opensaml.saml2.core.Status;
import org.opensaml.saml2.core.StatusCode;
import org.opensaml.saml2.core.Subject;
import org.opensaml.saml2.core.SubjectConfirmation;
import org.opensaml.saml2.core.SubjectConfirmationData;
import org.opensaml.saml2.core.SubjectLocality;
import org.opensaml.saml2.metadata.RequestedAttribute;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class that contains utility methods for generating SAML2 objects.
 */
public class SAML2ObjectBuilder {
    
    /**
     * The NameID carries no real identifier. The eIdentifier is sent as an attribute in the
     * AttributeStatement instead.
     */
    private static final String NAME_ID_FORMAT = "urn:oasis:names:tc:SAML:2.0:nameid-format:unspecified";
    private static final String NAME_ID_VALUE = "See Attribute statement";
    
    private static final String ATTRIBUTE_FORMAT = "urn:oasis:names:tc:SAML:2.0:attrname-format:uri";
    private static final String ATTRIBUTE_GIVENNAME_NAME = "http://www.stork.gov.eu/1.0/givenName";
    private static final String ATTRIBUTE_GIVENNAME_FRIENDLYNAME = "Given Name";
    private static final String ATTRIBUTE_SURNAME_NAME = "http://www.stork.gov.eu/1.0/surname";
    private static final String ATTRIBUTE_SURNAME_FRIENDLYNAME = "Surname";
    private static final String ATTRIBUTE_DATEOFBIRTH_NAME = "http://www.stork.gov.eu/1.0/dateOfBirth";
    private static final String ATTRIBUTE_DATEOFBIRTH_FRIENDLYNAME = "Date of Birth";
    private static final String ATTRIBUTE_IDENTIFIER_NAME = "http://www.stork.gov.eu/1.0/eIdentifier";
    private static final String ATTRIBUTE_IDENTIFIER_FRIENDLYNAME = "eIdentifier";
    private static final String ATTRIBUTE_NATIONALITY_NAME = "http://www.stork.gov.eu/1.0/nationalityCode";
    private static final String ATTRIBUTE_NATIONALITY_FRIENDLYNAME = "Nationality";
    private static final String ATTRIBUTE_AGE_NAME = "http://www.stork.gov.eu/1.0/age";
    private static final String ATTRIBUTE_AGE_FRIENDLYNAME = "Age";
    private static final String ATTRIBUTE_ISAGEOVER_NAME = "http://www.stork.gov.eu/1.0/isAgeOver";
    private static final String ATTRIBUTE_ISAGEOVER_FRIENDLYNAME = "Is Age Over";
    private static final String ATTRIBUTE_SIGNEDDOC_NAME = "http://www.stork.gov.eu/1.0/signedDoc";
    private static final String ATTRIBUTE_SIGNEDDOC_FRIENDLYNAME = "Signed Doc";
    private static final String ATTRIBUTE_CITIZENQAALEVEL_NAME = "http://www.stork.gov.eu/1.0/citizenQAAlevel";
    private static final String ATTRIBUTE_CITIZENQAALEVEL_FRIENDLYNAME = "Citizen QAA Level";
    
    private static final String SAML1_ASSERTION_ELEMENT_NAME_ISSUER = "Issuer";
    private static final String SAML1_ASSERTION_ELEMENT_NAME_ISSUEINSTANT = "IssueInstant";
    
    private static final String SAML_RESPONSE_CONSENT = "urn:oasis:names:tc:SAML:2.0:consent:unspecified";
    
    final static Logger log = LoggerFactory
            .getLogger(SAML2ObjectBuilder.class);

    /**
     * Some of the values that should be put in the <code>Assertion</code>
     * element should be taken from the STORKAuthnRequest. This method extracts
     * it from the sessionStore.
     * 
     * @param request
     *            The servlet request
     * @return The stored STORKAuthnRequest
     * @throws SAML2ObjectBuilderException 
     */
    public static STORKAuthnRequest getRequestFromSessionStore(HttpServletRequest request) throws SAML2ObjectBuilderException {
        // The STORKSessionID cookie is the key into the session store. Without it, no request can
        // be found.
        String storkSessionId = HttpUtils.getSTORKSessionIDCookie(request);
        if (storkSessionId == null) {
            throw new SAML2ObjectBuilderException("Could not find STORKSessionID in servlet request.");
        }
        SessionStore ss = SessionStoreFactory.getSessionStore();
        if (!ss.isStorkAuthnRequestAvailable(storkSessionId)) {
            throw new SAML2ObjectBuilderException("Could not find STORKAuthnRequest in session store.");
        }
        return ss.getStorkAuthnRequest(storkSessionId);
    }
    
    /**
     * Builds a SAML2 assertion using the passed parameters.
     * @param issuerString  The value for the Issuer element
     * @param nameQualifier  The value for the Subject->NameID->NameQualifier attribute
     * @param issueInstant  The value for the AuthnStatement->AuthnInstant element
     * @param givenName The value for the AttributeStatement->Attribute[Given Name] element
     * @param familyName The value for the AttributeStatement->Attribute[Surname] element
     * @param dateOfBirth The value for the AttributeStatement->Attribute[Date of Birth] element
     * @param nameIdentifier The value for the AttributeStatement->Attribute[eIdentifier] element
     * @param nationalityCode Unused
     * @param age Unused
     * @param isAgeOver Unused
     * @return  A valid and built SAML2 Assertion object
     */
    public static Assertion buildSAML2Assertion(HttpServletRequest request,
            String issuerString, String nameQualifier, DateTime issueInstant, 
            String givenName, String familyName, String dateOfBirth, String nameIdentifier,
            String nationalityCode, String age, String isAgeOver) throws SAML2ObjectBuilderException {
        
        // The session lookup runs first, so a missing session cookie or stored request is reported
        // before any check on the attributes passed in.
        STORKAuthnRequest req = getRequestFromSessionStore(request);
        
        // Get all the attributes that were requested in the STORKAuthnRequest.
        List<RequestedAttribute> reqAttributes = new ArrayList<RequestedAttribute>(req.getRequestedAttributes());
        
        Assertion assertion = (Assertion) STORKMessagesBuilder.buildXMLObject(Assertion.DEFAULT_ELEMENT_NAME);
        assertion.setVersion(SAMLVersion.VERSION_20);
        assertion.setID(STORKMessagesBuilder.generateID());
        // The assertion's IssueInstant is the build time. The passed issueInstant is used only as
        // AuthnInstant further down.
        assertion.setIssueInstant(new DateTime());
        
        //Build and set the Issuer element.
        Issuer issuer = (Issuer) STORKMessagesBuilder.buildXMLObject(Issuer.DEFAULT_ELEMENT_NAME);
        issuer.setValue(issuerString);
        assertion.setIssuer(issuer);
        
        // Build and set the Subject element.
        NameID nameId = (NameID) STORKMessagesBuilder.buildXMLObject(NameID.DEFAULT_ELEMENT_NAME);
        nameId.setNameQualifier(nameQualifier);
        nameId.setFormat(NAME_ID_FORMAT);
        nameId.setValue(NAME_ID_VALUE);
        
        // Build and set the SubjectConfirmationData with needed values.
        SubjectConfirmationData subjConfData = (SubjectConfirmationData) STORKMessagesBuilder.buildXMLObject(SubjectConfirmationData.DEFAULT_ELEMENT_NAME);
        subjConfData.setRecipient(req.getAssertionConsumerServiceURL());
        subjConfData.setInResponseTo(req.getID());
        // This is the client address from the servlet request. SubjectLocality below uses the same
        // address.
        subjConfData.setAddress(request.getRemoteAddr());
        // Set the lifetime of this confirmation data.
        DateTime now = new DateTime();
        subjConfData.setNotBefore(now);
        // DateTime is immutable, so plusMinutes returns a new instance and the NotBefore set above
        // keeps the earlier instant. With a configured value of 5, the confirmation data is valid
        // from now until now + 5 minutes.
        now = now.plusMinutes(CommonConfiguration.getInstance().getSAMLSubjectConfirmationDataNotOnOrAfter());
        subjConfData.setNotOnOrAfter(now);
        
        // Build and set the SubjectConfirmation with needed method and the data object inside.
        SubjectConfirmation subjConf = (SubjectConfirmation) STORKMessagesBuilder.buildXMLObject(SubjectConfirmation.DEFAULT_ELEMENT_NAME);
        subjConf.setMethod(SubjectConfirmation.METHOD_BEARER);
        subjConf.setSubjectConfirmationData(subjConfData);
        
        // Only support a single SubjectConfirmation object per Subject.
        Subject subj = (Subject) STORKMessagesBuilder.buildXMLObject(Subject.DEFAULT_ELEMENT_NAME);
        subj.setNameID(nameId);
        subj.getSubjectConfirmations().add(subjConf);
        
        assertion.setSubject(subj);
        
        // Build the Conditions element.
        Conditions cond = (Conditions) STORKMessagesBuilder.buildXMLObject(Conditions.DEFAULT_ELEMENT_NAME);
        // Notbefore is just now.
        now = new DateTime();
        cond.setNotBefore(now);
        // NotAfter depends on the configuration.
        now = now.plusMinutes(CommonConfiguration.getInstance().getSAMLConditionsNotOnOrAfter());
        cond.setNotOnOrAfter(now);
        
        //Add the audience, which is the PEPS that sent the request.
        Audience aud = (Audience) STORKMessagesBuilder.buildXMLObject(Audience.DEFAULT_ELEMENT_NAME);
        URL url;
        try {
            // Parsing the requester's Issuer value as a URL rejects any issuer that is not an
            // absolute URL. toExternalForm then gives back its string form as the Audience.
            url = new URL(req.getIssuer().getValue());
        } catch (MalformedURLException e) {
            throw new SAML2ObjectBuilderException("Error determining URL for audience restriction");
        }
        aud.setAudienceURI(url.toExternalForm());
        
        AudienceRestriction restr = (AudienceRestriction) STORKMessagesBuilder.buildXMLObject(AudienceRestriction.DEFAULT_ELEMENT_NAME);
        restr.getAudiences().add(aud);
        cond.getAudienceRestrictions().add(restr);
        
        OneTimeUse oneTimeUse = (OneTimeUse) STORKMessagesBuilder.buildXMLObject(OneTimeUse.DEFAULT_ELEMENT_NAME);
        // OneTimeUse tells the receiver to accept this assertion only once.
        cond.getConditions().add(oneTimeUse);
        
        assertion.setConditions(cond);
        
        // Build the AuthnStatement.
        AuthnContext authnContext = (AuthnContext) STORKMessagesBuilder.buildXMLObject(AuthnContext.DEFAULT_ELEMENT_NAME);
        
        AuthnContextDecl authnContextDecl = (AuthnContextDecl) STORKMessagesBuilder.buildXMLObject(AuthnContextDecl.DEFAULT_ELEMENT_NAME);
        authnContext.setAuthnContextDecl(authnContextDecl);
        
        AuthnStatement stmnt = (AuthnStatement) STORKMessagesBuilder.buildXMLObject(AuthnStatement.DEFAULT_ELEMENT_NAME);
        stmnt.setAuthnContext(authnContext);
        // The AuthnInstant comes from the caller. When built from a SAML1 assertion, it is that
        // assertion's IssueInstant.
        stmnt.setAuthnInstant(issueInstant);
        SubjectLocality locality = (SubjectLocality) STORKMessagesBuilder.buildXMLObject(SubjectLocality.DEFAULT_ELEMENT_NAME);
        locality.setAddress(request.getRemoteAddr());
        stmnt.setSubjectLocality(locality);
        
        assertion.getAuthnStatements().add(stmnt);
        
        // Build the AttributeStatement.
        AttributeStatement attrStmnt = (AttributeStatement) STORKMessagesBuilder.buildXMLObject(AttributeStatement.DEFAULT_ELEMENT_NAME);
        
        // Build the attributes.
        if (givenName == null) {
            // These null checks run only after the subject, conditions and authentication
            // statement are built. A missing value still throws before anything is returned.
            throw new SAML2ObjectBuilderException("Given name has to be provided.");
        }

        if (familyName == null) {
            throw new SAML2ObjectBuilderException("Surname has to be provided.");
        }
        
        if (dateOfBirth == null) {
            throw new SAML2ObjectBuilderException("Date of birth has to be provided.");
        }
        // Convert date of birth to specification: yyyymmdd, to be sent to PEPS.
        Date dateOfBirthDate = null;
        try {
            // SimpleDateFormat is lenient by default, so an out-of-range day rolls over. For
            // example, "1980-02-30" is read as 1 March 1980.
            dateOfBirthDate = (new java.text.SimpleDateFormat("yyyy-MM-dd")).parse(dateOfBirth);
        } catch (ParseException e) {
            log.error("Error parsing date of birth");
            throw new SAML2ObjectBuilderException("Error parsing date of birth", e);
        }
        // The date is reformatted without separators. For example, "1980-03-15" becomes
        // "19800315".
        String birthDateString = (new java.text.SimpleDateFormat("yyyyMMdd")).format(dateOfBirthDate);
        
        if (nameIdentifier == null) {
            throw new SAML2ObjectBuilderException("Identifier has to be provided.");
        }
        
        // Add the country codes from the name qualifier to the identifier if possible.
        String storkNameIdentifier = null;
        // Checking for the storkid prefix guarantees the qualifier holds at least one '+'.
        if (!StringUtils.isEmpty(nameQualifier) && nameQualifier.contains("urn:publicid:gv.at:storkid+")) {
            // eg. urn:publicid:gv.at:storkid+AT+DE+12345
            // --> AT/DE/12345
            int start = nameQualifier.indexOf("+") + 1;
            int end = nameQualifier.lastIndexOf("+") + 1;
            // This takes the two characters after the first '+' and the two after the last '+'.
            // With "urn:publicid:gv.at:storkid+AT+DE" and identifier "12345", the result is
            // "AT/DE/12345". With only one '+', both pairs are the same. Fewer than two characters
            // after a '+' makes substring throw StringIndexOutOfBoundsException.
            storkNameIdentifier = nameQualifier.substring(start, start + 2) + "/" + nameQualifier.substring(end, end + 2) + "/" + nameIdentifier;
        } else {
            storkNameIdentifier = nameIdentifier;
        }
        
        // Loop, get and add all requested attributes.
        Attribute attr = null;
        Iterator<RequestedAttribute> it = reqAttributes.iterator();
        while (it.hasNext()) {
            // attr is reset on each pass so that a branch which builds nothing, such as signed
            // doc, never reuses the previous attribute.
            attr = null;
            RequestedAttribute reqAttr = it.next();
            // Decide which attribute is requested and take the appropriate action.
            if (reqAttr.getName().equals(ATTRIBUTE_GIVENNAME_NAME)) {
                // Assign actual given name value or set it to null if it should be withheld.
                attr = buildAttribute(ATTRIBUTE_GIVENNAME_NAME, ATTRIBUTE_GIVENNAME_FRIENDLYNAME, givenName, CommonConfiguration.getInstance().getSAMLAssertionWithheldGivenName());
            }

            else if (reqAttr.getName().equals(ATTRIBUTE_SURNAME_NAME)) {
                attr = buildAttribute(ATTRIBUTE_SURNAME_NAME, ATTRIBUTE_SURNAME_FRIENDLYNAME, familyName, CommonConfiguration.getInstance().getSAMLAssertionWithheldSurName());
            }

            else if (reqAttr.getName().equals(ATTRIBUTE_DATEOFBIRTH_NAME)) {
                attr = buildAttribute(ATTRIBUTE_DATEOFBIRTH_NAME, ATTRIBUTE_DATEOFBIRTH_FRIENDLYNAME, birthDateString, CommonConfiguration.getInstance().getSAMLAssertionWithheldDateOfBirth());
            }

            else if (reqAttr.getName().equals(ATTRIBUTE_IDENTIFIER_NAME)) {
                attr = buildAttribute(ATTRIBUTE_IDENTIFIER_NAME, ATTRIBUTE_IDENTIFIER_FRIENDLYNAME, storkNameIdentifier, CommonConfiguration.getInstance().getSAMLAssertionWithheldIdentifier());
            }

            else if (reqAttr.getName().equals(ATTRIBUTE_NATIONALITY_NAME)) {
                // Nationality is always "AT" unless configured as withheld.
                attr = buildAttribute(ATTRIBUTE_NATIONALITY_NAME, ATTRIBUTE_NATIONALITY_FRIENDLYNAME, "AT", CommonConfiguration.getInstance().getSAMLAssertionWithheldNationality());
            }

            else if (reqAttr.getName().equals(ATTRIBUTE_AGE_NAME)) {
                // Create the string value for age using dob Date.
                String ageString = String.valueOf(DateTimeUtils.calcAge(dateOfBirthDate));
                attr = buildAttribute(ATTRIBUTE_AGE_NAME, ATTRIBUTE_AGE_FRIENDLYNAME, ageString, CommonConfiguration.getInstance().getSAMLAssertionWithheldAge());
            }

            else if (reqAttr.getName().equals(ATTRIBUTE_ISAGEOVER_NAME)) {
                // Get age to be over.
                String ageToBeOver = SAMLUtil.getAttributeStringValue(reqAttr);
                // Calc citizens age.
                int ageInt = DateTimeUtils.calcAge(dateOfBirthDate);
                // Compare them. Result is true if age of the citizen is over ageToBeOver.
                boolean isAgeOverBoolean;
                try {
                    isAgeOverBoolean = ageInt > Integer.valueOf(ageToBeOver).intValue();
                } catch (NumberFormatException e) {
                    throw new SAML2ObjectBuilderException("Invalid age requested in isAgeOver: " + ageToBeOver, e);
                }
                
                attr = buildAttribute(ATTRIBUTE_ISAGEOVER_NAME, ATTRIBUTE_ISAGEOVER_FRIENDLYNAME, String.valueOf(isAgeOverBoolean), CommonConfiguration.getInstance().getSAMLAssertionWithheldIsAgeOver());
            }

            else if (reqAttr.getName().equals(ATTRIBUTE_CITIZENQAALEVEL_NAME)) {
                // The QAA level is never withheld. "4" matches the QAA level set on the response
                // in generateSTORKResponse.
                attr = buildAttribute(ATTRIBUTE_CITIZENQAALEVEL_NAME, ATTRIBUTE_CITIZENQAALEVEL_FRIENDLYNAME, "4", false);
            }

            else if (reqAttr.getName().equals(ATTRIBUTE_SIGNEDDOC_NAME)) {
                // Return nothing for signed doc.
            }

            else {
                // We reach here when we receive a request for an attribute that we have no information about.
                // Return an attribute with the value NotAvailable.
                attr = STORKMessagesBuilder.buildAttribute(reqAttr.getName(), reqAttr.getFriendlyName(), "NotAvailable", null);
            }
            
            // This removes the entry from the local copy only, not from the stored request.
            it.remove();
            
            // Every requested attribute adds exactly one entry here, in request order, except
            // the signed doc case: the attribute list ignores a null attr.
            attrStmnt.getAttributes().add(attr);
        }
        
        assertion.getAttributeStatements().add(attrStmnt);
        return assertion;
    }
    
    /**
     * A withheld attribute is sent with a null value and status "Withheld". Otherwise the given
     * value is sent with status "Available".
     */
    private static Attribute buildAttribute(String name, String friendlyName, String value, boolean isWithheld) {
        if (isWithheld) {
            return STORKMessagesBuilder.buildSTORKStringAttribute(name, friendlyName, null, "Withheld");
        } else {
            return STORKMessagesBuilder.buildSTORKStringAttribute(name, friendlyName, value, "Available");
        }
    }
    
    /**
     * Builds a SAML2 assertion using the passed parameters.
     * 
     * @param saml1Assertion  A SAML1 <code>Assertion</code> element. Used to extract all the needed information.
     * @return A valid and built SAML2 Assertion object
     * @throws SAML2ObjectBuilderException 
     */
    public static Assertion buildSAML2Assertion(MOAAssertion saml1Assertion, HttpServletRequest request) throws SAML2ObjectBuilderException {
        
        String issuer = saml1Assertion.getIssuer();
        DateTime issueInstant = saml1Assertion.getIssueInstant();
        
        try {
            // Nationality, age and isAgeOver are not passed; the builder derives them itself.
            return buildSAML2Assertion(request, issuer, retrieveNameQualifier(saml1Assertion), issueInstant, saml1Assertion.getGivenName(), saml1Assertion.getFamilyName(),
                    saml1Assertion.getDateOfBirth(), retrieveNameIdentifier(saml1Assertion), null, null, null);
        } catch (MOAAssertionException e) {
            // MOAAssertionException from reading the MOA assertion is rethrown wrapped, so callers
            // only handle SAML2ObjectBuilderException.
            throw new SAML2ObjectBuilderException(e);
        }
    }
    
    /**
     * Generates and then returns a STORK Response.
     * @param assertion    The SAML Assertion that will be placed inside the STORKResponse.
     * @return A STORKResponse containing the assertion.
     * @throws SAML2ObjectBuilderException Thrown if the STORKAuthnRequest cannot be found in the session store.
     */
    public static STORKResponse generateSTORKResponse(Assertion assertion, HttpServletRequest request) throws SAML2ObjectBuilderException {
        
        // This is the same session lookup as in buildSAML2Assertion. The STORKAuthnRequest must
        // still be in the session store when the response is built.
        STORKAuthnRequest req = getRequestFromSessionStore(request);
        
        STORKResponse resp = (STORKResponse) STORKMessagesBuilder.buildXMLObject(STORKResponse.DEFAULT_ELEMENT_NAME);
        
        // Set above SAML Assertion.
        resp.getAssertions().add(assertion);
        // Set consent, value according to SAML2 spec.
        resp.setConsent(SAML_RESPONSE_CONSENT);
        // Destination is the URL of the assertion consumer service of the requester.
        resp.setDestination(req.getAssertionConsumerServiceURL());
        // No extensions.
        resp.setExtensions(null);
        // Us auto-generating a new ID.
        resp.setID(STORKMessagesBuilder.generateID());
        // Value of ID that is in the STORKAuthnRequest that caused this response.
        resp.setInResponseTo(req.getID());
        // Now is now.
        resp.setIssueInstant(new DateTime());
        // Issuer of this response is copied from the assertion.
        Issuer iss = (Issuer) STORKMessagesBuilder.buildXMLObject(Issuer.DEFAULT_ELEMENT_NAME);
        // The assertion must carry an Issuer. Assertions from buildSAML2Assertion always have one.
        iss.setValue(assertion.getIssuer().getValue());
        iss.setFormat(assertion.getIssuer().getFormat());
        resp.setIssuer(iss);
        // QAA level supported is 4 for this MW.
        resp.setQAALevel(4);
        // No signature.
        resp.setSignature(null);
        resp.setVersion(SAMLVersion.VERSION_20);
        
        StatusCode statusCode = (StatusCode) STORKMessagesBuilder.buildXMLObject(StatusCode.DEFAULT_ELEMENT_NAME);
        // The status is always success. Failures surface as exceptions from this class instead of
        // a non-success status code.
        statusCode.setValue(StatusCode.SUCCESS_URI);
        
        Status status = (Status) STORKMessagesBuilder.buildXMLObject(Status.DEFAULT_ELEMENT_NAME);
        status.setStatusCode(statusCode);
        resp.setStatus(status);
        
        return resp;
    }
    
    /**
     * Retrieves the NameIdentifier from an <code>Assertion</code> instance. The NameIdentifier is
     * part of the Subject element inside an AttributeStatement.
     * @param ass   The assertion to extract the nameidentifier from
     * @return  The extracted nameidentifier
     * @throws SAML2ObjectBuilderException Thrown if the retrieval was NOT successful.
     */
    private static NameIdentifier getNameIdentifierFromAssertion(org.opensaml.saml1.core.Assertion ass) throws SAML2ObjectBuilderException {
        List<org.opensaml.saml1.core.AttributeStatement> list = ass.getAttributeStatements();
        
        // Exactly one AttributeStatement is required. Zero or several statements are both
        // rejected.
        if (list == null || list.size() != 1) {
            throw new SAML2ObjectBuilderException("Failed to retrieve AttributeStatement from Assertion.");
        }
            
        org.opensaml.saml1.core.AttributeStatement stmnt = list.get(0);
        if (stmnt == null || stmnt.getSubject() == null || stmnt.getSubject().getNameIdentifier() == null) {
            throw new SAML2ObjectBuilderException("Failed to retrieve NameIdentifier from Assertion.");
        }
        return stmnt.getSubject().getNameIdentifier();
    }
    
    private static String retrieveNameIdentifier(org.opensaml.saml1.core.Assertion ass) throws SAML2ObjectBuilderException {
        // Each retrieve method walks the assertion again through getNameIdentifierFromAssertion. A
        // malformed assertion therefore fails on whichever of the two is called first.
        NameIdentifier nameIdentifier = getNameIdentifierFromAssertion(ass);

        if (nameIdentifier == null || nameIdentifier.getNameIdentifier() == null) {
            throw new SAML2ObjectBuilderException("Failed to retrieve NameIdentifier from Assertion.");
        }
        return nameIdentifier.getNameIdentifier();
    }

    /**
     * Retrieves the NameQualifier from an <code>Assertion</code> instance. The NameQualifier is
     * part of the Subject element inside an AttributeStatement.
     * @param ass   The assertion to extract the namequalifier from
     * @return  The extracted namequalifier
     * @throws SAML2ObjectBuilderException Thrown if the retrieval was NOT successful.
     */
    private static String retrieveNameQualifier(org.opensaml.saml1.core.Assertion ass) throws SAML2ObjectBuilderException {
        NameIdentifier nameIdentifier = getNameIdentifierFromAssertion(ass);
        
        // The name qualifier is mandatory here, although buildSAML2Assertion also accepts a
        // qualifier without the storkid prefix.
        if(nameIdentifier == null || nameIdentifier.getNameQualifier() == null) {
            throw new SAML2ObjectBuilderException("Failed to retrieve NameQualifier from Assertion.");
        }
        return nameIdentifier.getNameQualifier();
    }

}
