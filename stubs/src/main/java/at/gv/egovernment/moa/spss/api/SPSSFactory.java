/*
 * Stand-in for the MOA-SP signature verification library (not served by any registry): the
 * factory of verification request objects, and the place that finds the trust profiles.
 *
 * Configuration and trust profile layout:
 *   The system property "moa.spss.server.configuration" names the configuration path: a
 *   directory, or a file (e.g. a configuration file) whose directory is used; a "file:" URL is
 *   accepted as well. A trust profile with the id P is the directory
 *       <configuration directory>/trustProfiles/P/
 *   Every file in it ending in .cer, .crt, .der or .pem holds trusted X.509 certificates (DER or
 *   PEM; a PEM file may hold several). A signing certificate is trusted if it is one of them, or if
 *   it is issued by one of them (directly, or through CA certificates sent along in the
 *   signature's KeyInfo). Certificates are checked for their validity period; revocation is not
 *   checked.
 */
package at.gv.egovernment.moa.spss.api;

import at.gv.egovernment.moa.spss.MOAException;
import at.gv.egovernment.moa.spss.api.common.Content;
import at.gv.egovernment.moa.spss.api.xmlverify.VerifySignatureInfo;
import at.gv.egovernment.moa.spss.api.xmlverify.VerifySignatureLocation;
import at.gv.egovernment.moa.spss.api.xmlverify.VerifyXMLSignatureRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.w3c.dom.NodeList;

/**
 * Creates the objects of a verification request.
 */
public final class SPSSFactory {

	/** System property naming the configuration path. */
	public static final String CONFIGURATION_PROPERTY = "moa.spss.server.configuration";

	/** Directory below the configuration directory holding one directory per trust profile. */
	public static final String TRUST_PROFILES_DIRECTORY = "trustProfiles";

	private static final SPSSFactory INSTANCE = new SPSSFactory();

	private SPSSFactory() {
	}

	public static SPSSFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * @param nodes the DOM nodes of the content
	 * @param referenceURI names the content; content given as nodes is not dereferenced, so it
	 *            plays no part in the verification
	 */
	public Content createContent(NodeList nodes, String referenceURI) {
		return new Content(nodes);
	}

	/**
	 * @param xPathExpression XPath selecting the signature, evaluated with the first content node
	 *            as context node
	 * @param namespaceDeclarations the prefixes used in the expression
	 */
	public VerifySignatureLocation createVerifySignatureLocation(String xPathExpression,
			Map<String, String> namespaceDeclarations) {
		return new VerifySignatureLocation(xPathExpression, namespaceDeclarations);
	}

	public VerifySignatureInfo createVerifySignatureInfo(Content verifySignatureEnvironment,
			VerifySignatureLocation verifySignatureLocation) {
		return new VerifySignatureInfo(verifySignatureEnvironment, verifySignatureLocation);
	}

	/**
	 * @param dateTime the time at which the certificates must be valid; <code>null</code> means now
	 * @param signatureInfo the signed content and the location of the signature
	 * @param supplementProfiles not supported: must be <code>null</code>
	 * @param signatureManifestCheckParams not supported: must be <code>null</code>
	 * @param returnHashInputData not supported: must be <code>false</code>
	 * @param trustProfileId the trust profile the signing certificate is checked against
	 */
	public VerifyXMLSignatureRequest createVerifyXMLSignatureRequest(Date dateTime,
			VerifySignatureInfo signatureInfo, List<?> supplementProfiles, List<?> signatureManifestCheckParams,
			boolean returnHashInputData, String trustProfileId) {
		if (supplementProfiles != null || signatureManifestCheckParams != null || returnHashInputData) {
			throw new IllegalArgumentException("Supplement profiles, manifest checks and hash input data are not supported.");
		}
		return new VerifyXMLSignatureRequest(dateTime, signatureInfo, trustProfileId);
	}

	/**
	 * Reads the certificates of a trust profile (see the layout at the top of this file).
	 *
	 * @param trustProfileId the id of the trust profile
	 * @return the trusted certificates
	 * @throws MOAException if no configuration path is set or the trust profile does not exist
	 */
	static List<X509Certificate> getTrustedCertificates(String trustProfileId) throws MOAException {
		String configPath = System.getProperty(CONFIGURATION_PROPERTY);
		if (configPath == null || configPath.trim().length() == 0) {
			throw new MOAException("No configuration path set (system property " + CONFIGURATION_PROPERTY + ").");
		}
		if (trustProfileId == null || trustProfileId.trim().length() == 0) {
			throw new MOAException("No trust profile given.");
		}
		configPath = configPath.trim();
		File configDir = configPath.startsWith("file:") ? new File(URI.create(configPath)) : new File(configPath);
		if (configDir.isFile()) {
			configDir = configDir.getAbsoluteFile().getParentFile();
		}
		File profileDir = new File(new File(configDir, TRUST_PROFILES_DIRECTORY), trustProfileId.trim());
		File[] files = profileDir.listFiles();
		if (files == null) {
			throw new MOAException("Trust profile \"" + trustProfileId + "\" not found (" + profileDir + ").");
		}
		List<X509Certificate> certificates = new ArrayList<X509Certificate>();
		try {
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			for (File file : files) {
				String name = file.getName().toLowerCase();
				if (file.isFile() && (name.endsWith(".cer") || name.endsWith(".crt") || name.endsWith(".der")
						|| name.endsWith(".pem"))) {
					InputStream in = new FileInputStream(file);
					try {
						for (Certificate certificate : cf.generateCertificates(in)) {
							certificates.add((X509Certificate) certificate);
						}
					} finally {
						in.close();
					}
				}
			}
		} catch (GeneralSecurityException e) {
			throw new MOAException("Cannot read trust profile \"" + trustProfileId + "\": " + e.getMessage(), e);
		} catch (IOException e) {
			throw new MOAException("Cannot read trust profile \"" + trustProfileId + "\": " + e.getMessage(), e);
		}
		return certificates;
	}
}
