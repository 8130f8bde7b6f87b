package at.gv.egiz.moodle.eidconnector.auth.data;

import at.iaik.commons.util.ConvertUtil;
import at.iaik.commons.util.MiscUtil;

import iaik.security.random.SHA1Random;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import org.apache.log4j.Logger;

/**
 * Provides tickets for usage with {@link SubjectAttributesStore}.
 * The format is <code>short(type)[2 bytes] sourceID[20bytes] assertionHandle[20bytes]</code>.<br/>
 * For more information see {@link TicketProvider#createTicket(String, String)}.
 */
public final class TicketProvider {

	/** Defines which implementation of the {@link SecureRandom} class to use. */
	private static final Class<? extends SecureRandom> SECURE_RANDOM_IMPL = SHA1Random.class;

	/** Defines which digest algorithm to use for calculating a SHA-1 digest of the AA Source ID as String. */
	private static final String MESSAGE_DIGEST_ALGORITHM = "SHA-1";

	/** Instance of the logger for this class. */
	private final Logger log = Logger.getLogger(TicketProvider.class);

	private SecureRandom random;
	private MessageDigest md;

	/** For singleton behaviour. */
	private static final class LazyHolder {
		private static final TicketProvider TICKET_PROVIDER_INSTANCE =
			new TicketProvider();
	}

	public static TicketProvider getInstance() {
		return LazyHolder.TICKET_PROVIDER_INSTANCE;
	}

	private TicketProvider() {
		log.debug("Instantiating " + TicketProvider.class.getName() + ".");
		// try to create a SecureRandom instance
		try {
			// The class needs a public no-argument constructor. If it cannot be instantiated, the
			// platform default SecureRandom is used, so random parts are still filled either way.
			random = SECURE_RANDOM_IMPL.newInstance();
		} catch (InstantiationException e) {
			log.error(e);
			log.warn("Using SecureRandom implementation from " +
					"default security provider.");
			random = new SecureRandom();
		} catch (IllegalAccessException e) {
			log.error(e);
			log.warn("Using SecureRandom implementation from " +
					"default security provider.");
			random = new SecureRandom();
		}
		// try to create a MessageDigest object
		try {
			md = MessageDigest.getInstance(MESSAGE_DIGEST_ALGORITHM);
			// A zero length could not size the ticket fields, so the digest is dropped and both
			// fields fall back to 20 random bytes.
			if (md.getDigestLength() == 0) {
				log.error("Unknown digest length of algorithm \"" +
						MESSAGE_DIGEST_ALGORITHM + "\". Instead of " +
						"hashing data for the ticket creating, random data " +
						"will be used.");
				md = null;
			}
		} catch (NoSuchAlgorithmException e) {
			// md stays null here, which createTicket treats the same as the zero-length case.
			log.error(e);
			log.warn("Instead of hashing data for the ticket creating, " +
					"random data will be used.");
		}
	}


	/**
	 * <p>Creates a pseudo-random ticket for mapping an HTTP session to an
	 * {@link SubjectAttributes}.</p>
	 * <p>This variant uses <code>sourceID == null</code> and
	 * <code>assertionHandle == null</code>.</p>
	 * @see #createTicket(String, String)
	 */
	public String createTicket() throws NoSuchAlgorithmException {
		return createTicket(null);
	}

	/**
	 * <p>Creates a pseudo-random ticket for mapping an HTTP session to an
	 * {@link SubjectAttributes}.</p>
	 * <p>This variant uses <code>assertionHandle == null</code>.</p>
	 * @see #createTicket(String, String)
	 * @param sourceID is the sourceID of the AA.
	 */
	public String createTicket(String sourceID) throws NoSuchAlgorithmException {
		return createTicket(sourceID, null);
	}

	/**
	 * Creates a pseudo-random ticket for mapping an HTTP session to an
	 * {@link SubjectAttributes}.
	 * <p>Pseudo-random tickets have the following format <br>
	 * <code>0000 0000 0000 0001 - 16 bit Type (2 bytes)<br>
	 * sourceID - <code>messagedigest.getDigestLength()</code> bytes (AA Source ID)<br>
	 * assertionHandle - <code>messagedigest.getDigestLength()</code> bytes (Assertion Handle)</code></p>
	 * <p>For the message digest we are currently using SHA-1, which has a digest
	 * length of 160 bit or 20 bytes. That means our tickets will have the
	 * following total length:<br>
	 * 2 + 20 + 20 = 42 bytes.</p>
	 * @see MessageDigest
	 */
	public synchronized String createTicket(String sourceID, String assertionHandle) throws NoSuchAlgorithmException {
		// Create and fill the array containing the ticked type
		byte[] typeData = new byte[]{0x00, 0x01};
		// Create the array for the sourceID
		byte[] sourceIDData = new byte[md != null ? md.getDigestLength() : 20];
		// Create the array for the assertionHandle
		byte[] assertionHandleData = new byte[md != null ? md.getDigestLength() : 20];
		log.debug("Started ticket creation [0x0001 sourceID("+sourceIDData.length + " bytes) assertionHandle(" + assertionHandleData.length + " bytes)].");
		// Without a sourceID these 20 bytes are random, so nothing in the ticket links it to a
		// source.
		if (MiscUtil.isEmpty(sourceID)) {
			log.debug("No sourceID provided. Filling sourceID with random data.");
			random.nextBytes(sourceIDData);
		} else {
			if (md == null) { // means: the algorithm MESSAGE_DIGEST_ALGORITHM was not available
			  // or does not provide data about its digest length
				log.warn("Message digest algorithm \"" +
						MESSAGE_DIGEST_ALGORITHM + "\" is not available or " +
						"does not provide data on digest length. " +
						"Filling sourceID with random data.");
				random.nextBytes(sourceIDData);
			} else {
				log.debug("Using sourceID \"" + sourceID + "\".");
				// Clears any leftover input in the digest before hashing.
				md.reset();
				// Hashing makes this part fixed: every ticket for the same sourceID shares bytes 2
				// to 21, counting from 0. getBytes() uses the platform default charset, so
				// non-ASCII IDs can hash differently on another platform.
				sourceIDData = md.digest(sourceID.getBytes());
			}
		}
		if (MiscUtil.isEmpty(assertionHandle)) {
			log.debug("No assertionHandle provided. Filling assertionHandle with random data.");
			random.nextBytes(assertionHandleData);
		} else {
			if (md == null) { // means: the algorithm MESSAGE_DIGEST_ALGORITHM was not available
			  // or does not provide data about its digest length
				log.warn("Message digest algorithm \"" +
						MESSAGE_DIGEST_ALGORITHM + "\" is not available or " +
						"does not provide data on digest length. " +
						"Filling assertionHandle with random data.");
				random.nextBytes(assertionHandleData);
			} else {
				log.debug("Using assertionHandle \"" + assertionHandle + "\".");
				md.reset();
				// With an assertionHandle given, the whole ticket is fixed: the same sourceID and
				// handle always give the same ticket.
				assertionHandleData = md.digest(assertionHandle.getBytes());
			}
		}
		// fill the ticketData array
		log.debug("Building ticket.");
		// Bytes are type, then sourceID part, then assertionHandle part. With SHA-1 or the random
		// fallback, that is 2 + 20 + 20 = 42 bytes.
		ByteArrayOutputStream out =	new ByteArrayOutputStream(typeData.length + sourceIDData.length + assertionHandleData.length);
		out.write(typeData, 0, typeData.length);
		out.write(sourceIDData, 0, sourceIDData.length);
		out.write(assertionHandleData, 0, assertionHandleData.length);
		byte[] ticketData = out.toByteArray();
		// This text is the key in SubjectAttributesStore, so changing the encoding here changes
		// every ticket string.
		String ticket = ConvertUtil.toBase64String(ticketData, true, false);
		log.debug("Ticket created.");
		return ticket;
	}

}
