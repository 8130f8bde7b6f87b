package at.gv.egiz.moodle.eidconnector.auth.data;

import at.gv.egiz.moodle.eidconnector.core.config.Configuration;

import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Provides a mapping between tickets and everything else an entity knows about a ticket.
 */
public final class SubjectAttributesStore {

	private final Logger log = Logger.getLogger(SubjectAttributesStore.class);

	/** Remove all tickets that are older than so many seconds. */
	private int keepTicketForSeconds;

	/** <code>true</code> to remove a ticket from the store immediately after it's usage. */
	private boolean removeAfterUsage;

	/** The Store that holds all data (attributes) belonging to a ticket. */
	private Hashtable<String,SubjectAttributes> tickets;

	/** private constructor for singleton pattern. */
	private SubjectAttributesStore() {
		// Settings are read once, on the first getInstance() call. A ticket.validity.seconds of 0
		// or less turns off expiry.
		log.debug("Instantiating " + SubjectAttributesStore.class.getName() + ".");
		this.tickets = new Hashtable<String,SubjectAttributes>();
		this.keepTicketForSeconds =
			Configuration.getInternalIntProperty("ticket.validity.seconds");
		this.removeAfterUsage =
			Configuration.getInternalBooleanProperty("ticket.remove.after.usage");
		// The following logging message block is for documentation only.
		log.debug("Instantiating ticket store.");
		if (this.removeAfterUsage) {
			if (this.keepTicketForSeconds > 0) {
				log.debug("Tickets will be removed after each usage or " +
						"automatically after " + this.keepTicketForSeconds + " seconds.");
			} else {
				log.warn("Tickets will be removed after each usage but " +
						"NOT after a defined time period.");
			}
		} else {
			if (this.keepTicketForSeconds > 0) {
				log.warn("Tickets will NOT be removed after usage " +
						"but automatically removed after " + this.keepTicketForSeconds + " seconds.");
			} else {
				log.warn("Tickets will NOT be removed, thus will be kept forever.");
			}
		}
	}

	/** For singleton behavior. */
	private static final class LazyHolder {
		/**
		 * The holder class is initialized on first access, and the JVM runs class initialization
		 * once and thread-safely, so getInstance needs no lock.
		 */
		private static final SubjectAttributesStore SUBJECT_ATTRIBUTES_STORE_INSTANCE =
			new SubjectAttributesStore();
	}

	/**
	 * Method for singleton pattern. Implements a lazy thread-safe
	 * singleton access pattern.
	 * @return the unique <code>SubjectAttributesStore</code> instance.
	 */
	public static SubjectAttributesStore getInstance() {
		return LazyHolder.SUBJECT_ATTRIBUTES_STORE_INSTANCE;
	}


	/**
	 * This method retrieves the <code>SubjectAttributes</code>
	 * belonging to a ticket. Whether the ticket is kept depends on the
	 * configured <code>removeAfterUsage</code> setting.
	 * @param ticket the ticket for which the <code>SubjectAttributes</code> are retrieved.
	 * @return the <code>SubjectAttributes</code> belonging to the ticket.
	 */
	public SubjectAttributes getSubjectAttributes(String ticket) {
		// With removeAfterUsage on, each ticket can be read once, and a second lookup returns
		// null.
		return retrieveSubjectAttributes(ticket, !this.removeAfterUsage);
	}

	/**
	 * Method to access the persisted <code>SubjectAttributes</code>.
	 * Depending on the value of <code>keep</code> the ticket will be deleted
	 * if it exists or not. Expired tickets are removed.
	 * @param ticket the <code>String</code> which is the key of the requested <code>SubjectAttributes</code>.
	 * @param keep <code>true</code> if the ticket will be kept (only for reading) and <code>false</code> if the
	 * ticket will be deleted if it exists.
	 * @return the resolved <code>SubjectAttributes</code> if a valid mapping exists for the ticket;
	 * <code>null</code> otherwise.
	 * @see java.util.Hashtable#get(java.lang.Object)
	 */
	SubjectAttributes retrieveSubjectAttributes(String ticket, boolean keep) {
		SubjectAttributes sa;
		synchronized (this.tickets) {
			// When not keeping, the entry is removed before the age check, so an expired ticket is
			// gone either way.
			sa = keep ? this.tickets.get(ticket) : this.tickets.remove(ticket);
			long now = new Date().getTime();
			// getTimeStamp() is not null here, because storeSubjectAttributesWithTimeStamp is the
			// only place entries are put and it sets the stamp first.
			if ((sa != null) && (this.keepTicketForSeconds > 0)) {
				// The test is strictly greater. With 300 seconds, a ticket stored at t is still
				// returned at t + 300000 ms and dropped at t + 300001 ms. The 1000L makes the
				// product a long; as an int it would overflow above 2147483 seconds.
				if (now - sa.getTimeStamp().getTime() > (this.keepTicketForSeconds * 1000L)) {
					this.log.debug("Ticket found but removed " +
							"since timestamp was too old.");
					this.tickets.remove(ticket);
					sa = null;
				}
			}
		}
		return sa; // may return null
	}

	/**
	 * Calling this method has the effect that a unique ticket
	 * will be generated and the subject attributes will be stored with
	 * this ticket. This could mean that further processing of the subject attributes will
	 * be done at the ticket creation time. When implementing new, custom functionality
	 * (e.g. loading required attributes from a store) please append the functions to this method.
	 * @param attributes is the <code>SubjectAttributes</code> to be stored.
	 * @return the ticket that was generated and under which the subjectData was stored.
	 * @throws NoSuchAlgorithmException In case the algorithm, specified by @see {@link TicketProvider#MESSAGE_DIGEST_ALGORITHM},
	 *  used in {@link TicketProvider#createTicket(java.lang.String)}, is not available.
	 */
	public String storeSubjectAttributes(SubjectAttributes attributes) throws NoSuchAlgorithmException {
		return storeSubjectAttributes(null, attributes);
	}

	/**
	 * Calling this method has the effect that a unique ticket
	 * will be generated and the subject attributes will be stored with
	 * this ticket. This could mean that further processing of the subject attributes will
	 * be done at the ticket creation time. When implementing new, custom functionality
	 * (e.g. loading required attributes from a store) please append the functions to this method.
	 * @param sourceID is the source id of the attribute authority.
	 * @param attributes is the <code>SubjectAttributes</code> to be stored.
	 * @return the ticket that was generated and under which the subjectData was stored.
	 * @throws NoSuchAlgorithmException In case the algorithm, specified by @see {@link TicketProvider#MESSAGE_DIGEST_ALGORITHM},
	 *  used in {@link TicketProvider#createTicket(java.lang.String)}, is not available.
	 */
	public String storeSubjectAttributes(String sourceID, SubjectAttributes attributes) throws NoSuchAlgorithmException {
		// With no assertionHandle, the last 20 ticket bytes are random, so each call yields a new
		// key. An equal ticket would replace the earlier entry.
		String ticket = TicketProvider.getInstance().createTicket(sourceID);
		storeSubjectAttributesWithTimeStamp(ticket, attributes);
		return ticket;
	}

	/**
	 * Store a subjects attributes together with a ticket (in the internal hash store)
	 * for later retrieval. The current time is set as the time stamp of the attributes.
	 * @see Hashtable#put(Object, Object)
	 */
	void storeSubjectAttributesWithTimeStamp(String ticket, SubjectAttributes subjectAttributes) {
		// This stamps the caller's own object, so storing one object under two tickets moves the
		// expiry of both to the later store.
		subjectAttributes.setTimeStamp(new Date());
		// Uses the same lock as retrieval and cleanUp, so a put never interleaves with an expiry
		// scan.
		synchronized (tickets) { // assert that the list has not been changed while cleanUp is processing
			tickets.put(ticket, subjectAttributes);
		}
	}

	/**
	 * Removes old tickets from the store.
	 * Old ticket are deleted if <code>keepTicketForSeconds</code> seconds
	 * have past since the ticket was stored.
	 */
	public void cleanUp() {
		// no cleanup if tickets are kept forever
		if (this.keepTicketForSeconds > 0) {
			long now = new Date().getTime();
			synchronized (this.tickets) {
				// The loop walks a copy of the keys so it can remove from the table while
				// iterating. Removing during iteration of the live key set would throw
				// ConcurrentModificationException.
				Set<String> keys = new HashSet<String>(this.tickets.keySet());
				Iterator<String> keyIt = keys.iterator();
				while (keyIt.hasNext()) {
					String key = keyIt.next();
					SubjectAttributes sa = this.tickets.get(key);
					if (now - sa.getTimeStamp().getTime() > (this.keepTicketForSeconds * 1000L)) {
						this.log.debug("CleanUp: Removing expired ticket.");
						this.tickets.remove(key);
					}
				}
			}
		}
	}

}
