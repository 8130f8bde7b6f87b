package at.gv.egiz.moodle.eidconnector.auth.data;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import at.gv.egiz.moodle.eidconnector.ConfiguredTestBase;

import org.junit.Test;

/**
 * With ticket.remove.after.usage (default true) a ticket is handed out once; with
 * ticket.validity.seconds 1 (test configuration) a ticket is dropped after a second.
 */
public class SubjectAttributesStoreTest extends ConfiguredTestBase {

	@Test
	public void ticketUsedOnceAndExpires() throws Exception {

		SubjectAttributesStore store = SubjectAttributesStore.getInstance();
		String used = store.storeSubjectAttributes(new SubjectAttributes());
		String unused = store.storeSubjectAttributes("sourceID", new SubjectAttributes());

		assertNotNull(store.getSubjectAttributes(used));
		assertNull(store.getSubjectAttributes(used));

		Thread.sleep(1100);
		// what CleanUpThread runs periodically
		store.cleanUp();
		assertNull(store.getSubjectAttributes(unused));
	}
}
