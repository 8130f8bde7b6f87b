/*
 * Checks an XML signature embedded in a SAML object's DOM through the MOA-SP signature
 * verification service, and can also require the signing certificate to pass.
 * verifySAMLObjectSignature passes the object's DOM element to verifyXML with certificate checking
 * switched on. verifyXML finds the prefix of the xmldsig Signature element and collects
 * prefix-to-URI pairs from the whole subtree as the XPath namespace context. It then sends a
 * request for the configured trust profile and turns any failure or non-zero check code into a
 * SignatureVerificationException.
 */
package at.gv.egiz.moodle.eidconnector.validation;

import at.gv.egiz.moodle.eidconnector.core.config.Configuration;
import at.gv.egovernment.moa.spss.MOAException;
import at.gv.egovernment.moa.spss.api.SPSSFactory;
import at.gv.egovernment.moa.spss.api.SignatureVerificationService;
import at.gv.egovernment.moa.spss.api.common.Content;
import at.gv.egovernment.moa.spss.api.xmlverify.VerifySignatureInfo;
import at.gv.egovernment.moa.spss.api.xmlverify.VerifySignatureLocation;
import at.gv.egovernment.moa.spss.api.xmlverify.VerifyXMLSignatureRequest;
import at.gv.egovernment.moa.spss.api.xmlverify.VerifyXMLSignatureResponse;

import eu.evratec.mw.common.exceptions.SignatureVerificationException;
import eu.evratec.mw.common.utils.StringUtils;
import eu.evratec.mw.common.utils.XMLUtil;
import eu.evratec.vidp.messages.exception.SAMLValidationException;

import java.util.HashMap;
import java.util.Map;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Logger;
import org.apache.xpath.XPathAPI;
import org.opensaml.common.SignableSAMLObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds no state besides the logger and two constants, so each call builds its own factory
 * lookups, namespace map and request.
 */
@SuppressWarnings("PMD")
public class MOASPSSVerifier {

  /**
   * Logger.
   */
  private static final Logger log = Logger.getLogger(MOASPSSVerifier.class);
  /**
   * The xmldsig namespace is bound to the "ds" prefix below when searching for the signature
   * element.
   */
  private final String SIGNATURE_NAMESPACE_URI = "http://www.w3.org/2000/09/xmldsig#";
  private final String SIGNATURE_LOCAL_NAME = "Signature";

  /**
   * Verifies a SAMLObject signature.
   *
   * @param signedSAMLObject Signed SAMLObject
   * @throws SAMLValidationException
   * @throws SignatureVerificationException
   */
  public void verifySAMLObjectSignature(SignableSAMLObject signedSAMLObject)
          throws SAMLValidationException, SignatureVerificationException {
    log.debug("Verifying signature of " + signedSAMLObject.getElementQName());
    // Certificate checking is always on here, so a valid signature from a failing certificate is
    // still rejected.
    this.verifyXML(signedSAMLObject.getDOM(), true);
    log.info("Successful signature verification of " + signedSAMLObject.getElementQName());
  }

  /**
   * Verifies a XML signature.
   *
   * @param signedNode Signed SAMLObject with XMLSignature embedded
   * @param isCertValidationActive whether the signing certificate is checked as well
   * @throws SignatureVerificationException
   */
  public void verifyXML(Element signedNode, boolean isCertValidationActive)
          throws SignatureVerificationException {

    // MOA SignatureVerification configuration path
    String spssSignatureVerifyResource = Configuration.getSTORKResponseValidationSignatureVerificationConfigPath();
    // The configuration path is set as a JVM-wide system property before the MOA-SP factory and
    // service are obtained, so it affects every MOA-SP user in the process.
    System.setProperty("moa.spss.server.configuration", spssSignatureVerifyResource);

    SPSSFactory spssFac = SPSSFactory.getInstance();

    SignatureVerificationService sigVerifyService = SignatureVerificationService.getInstance();

    // The map comes from the signed element and all its descendants, so any prefix the signature
    // location XPath uses must be declared somewhere in that subtree.
    Map<String, String> nSMap = getNamespaceMap(signedNode);

    //get prefix of signature node
    String sigPrefix = null;
    NodeList nList = null;
    try {
      // The throwaway element only carries an xmlns:ds declaration, which XPathAPI uses as its
      // namespace resolver; the signature's real prefix may differ from "ds".
      Element nsNode = XMLUtil.createNewDocument().createElement("DummyNamespaceNode");
      nsNode.setAttribute("xmlns:ds", SIGNATURE_NAMESPACE_URI);
      // Only the first Signature in document order is picked; if none exists the result is null,
      // getPrefix throws, and the catch below reports it as a missing prefix.
      Node signatureNode = XPathAPI.selectSingleNode(signedNode, "//ds:Signature", nsNode);
      sigPrefix = signatureNode.getPrefix();
    } catch (Exception e) {
      log.error("Cannot find signature element prefix.", e);
      throw new SignatureVerificationException("Cannot find signature element prefix.", e);
    }

    //create XPath
    XPathFactory xpathFactory = XPathFactory.newInstance();
    XPath xpath = xpathFactory.newXPath();

    //get signedNode
    try {
      // Evaluating "." yields a node set holding just the signed element, which becomes the
      // content whose signature is checked.
      nList = (NodeList) xpath.evaluate(".", signedNode, XPathConstants.NODESET);
    } catch (XPathExpressionException e) {
      throw new SignatureVerificationException("Cannot find node. ", e);
    }

    //signature target: the signed document
    Content sigDocContent = spssFac.createContent(nList, null);

    //Location of signature
    String signatureXPathURI = StringUtils.isEmpty(sigPrefix) ? "//" + SIGNATURE_LOCAL_NAME
            : "//" + sigPrefix + ":" + SIGNATURE_LOCAL_NAME;
    VerifySignatureLocation sigLocation = spssFac.createVerifySignatureLocation(signatureXPathURI, nSMap);//Namespacecontext für xpath
    VerifySignatureInfo sigInfo = spssFac.createVerifySignatureInfo(sigDocContent, sigLocation);

    String trustProfileId = Configuration.getSTORKResponseValidationSignatureVerificationProfile();

    // The trust profile from the configuration decides which certificates MOA-SP accepts when it
    // checks the certificate.
    VerifyXMLSignatureRequest verifyRequest = spssFac.createVerifyXMLSignatureRequest(
            null, sigInfo, null, null, false, trustProfileId);
    VerifyXMLSignatureResponse verifyResponse = null;
    try {
      verifyResponse = sigVerifyService.verifyXMLSignature(verifyRequest);
    } catch (MOAException e) {
      log.error(e.getMessage());
      e.printStackTrace();
      throw new SignatureVerificationException("Error invoking MOA-SP", e);
    }

    // check verification
    if (verifyResponse.getSignatureCheck().getCode() != 0) {
      throw new SignatureVerificationException("Could not validate digital signature");
    }
    log.debug("Signature succesfully verified");

    if (isCertValidationActive) {
      // Only checked when certificate validation is requested; otherwise the certificate code is
      // ignored.
      if (verifyResponse.getCertificateCheck().getCode() != 0) {
        throw new SignatureVerificationException("Could not validate signing certificate");
      }
      log.debug("Certificate succesfully verified");
    }
    log.info("Successful signature verification.");
  }

  /**
   * Builds a prefix-to-namespace-URI map for the whole subtree under the element.
   */
  private Map<String, String> getNamespaceMap(Element element) {
    Map<String, String> nsMap = new HashMap<String, String>();
    addNamespacesOfNode(element, nsMap);
    return nsMap;
  }

  /**
   * Walks the tree depth-first and keeps the first URI seen for each prefix, so a later reuse of a
   * prefix with another URI is ignored. Attributes are not visited, and text nodes give a null
   * prefix and URI, so the map can hold a null key.
   */
  private void addNamespacesOfNode(Node node, Map<String, String> map) {
    String prefix = node.getPrefix();
    String nsUri = node.getNamespaceURI();

    //add namespace if not already contained
    if (!map.containsKey(prefix)) {
      map.put(prefix, nsUri);
    }

    NodeList children = node.getChildNodes();
    Node current;
    for (int i = 0; i < children.getLength(); i++) {
      current = children.item(i);
      addNamespacesOfNode(current, map);
    }
  }
}
