/*
 * Tests the session store from SessionStoreFactory: storing and looking up STORK requests and
 * responses by session id, clearing one session, resetting each map on its own, and the clean-up
 * that drops entries by age. Messages are built through the STORK message builder after the
 * class-wide bootstrap. The tear-down empties both maps and sets the timeout back, so entries or a
 * changed timeout from one test do not carry into the next.
 */
package eu.evratec.mw.common.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import eu.evratec.mw.messages.saml.STORKAuthnRequest;
import eu.evratec.mw.messages.saml.STORKResponse;
import eu.evratec.vidp.messages.builder.STORKMessagesBuilder;
import eu.evratec.vidp.messages.common.STORKBootstrap;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.opensaml.saml2.core.AuthnRequest;
import org.opensaml.saml2.core.Response;

public class SessionStoreTest {

	private final SessionStore store = SessionStoreFactory.getSessionStore();

	@BeforeClass
	public static void bootstrap() throws Exception {
		// Runs once, before any test builds a message in request or response.
		STORKBootstrap.bootstrap();
	}

	@After
	public void tearDown() {
		store.resetStorkAuthnRequestStore();
		store.resetStorkResponseStore();
		// Undoes the 60 seconds set by the clean-up test.
		store.setTimeOutSeconds(600);
	}

	@Test
	public void storesGetsClearsAndResets() {
		STORKAuthnRequest req = request(new DateTime());
		STORKResponse resp = response(new DateTime());
		store.storeStorkAuthnRequest("a", req);
		store.storeStorkResponse("a", resp);
		assertTrue(store.isStorkAuthnRequestAvailable("a"));
		assertTrue(store.isStorkResponseAvailable("a"));
		// assertSame checks that the very stored object comes back, not an equal one.
		assertSame(req, store.getStorkAuthnRequest("a"));
		assertSame(resp, store.getStorkResponse("a"));

		// One call removes the id from both the request and the response store.
		store.clearSession("a");
		assertFalse(store.isStorkAuthnRequestAvailable("a"));
		assertFalse(store.isStorkResponseAvailable("a"));

		store.storeStorkAuthnRequest("b", req);
		store.storeStorkResponse("b", resp);
		// Resetting one store leaves the other untouched, which the next two assertions check.
		store.resetStorkAuthnRequestStore();
		assertFalse(store.isStorkAuthnRequestAvailable("b"));
		assertTrue(store.isStorkResponseAvailable("b"));
		store.resetStorkResponseStore();
		assertFalse(store.isStorkResponseAvailable("b"));
	}

	@Test
	public void cleanUpDropsOnlyEntriesOlderThanTheTimeout() {
		// With a 60 second timeout, entries issued 120 seconds ago are past the limit (120 > 60)
		// and must go, while those issued 30 seconds ago are within it and stay; the test expects
		// age to be judged by each message's issue instant.
		store.setTimeOutSeconds(60);
		store.storeStorkAuthnRequest("old", request(new DateTime().minusSeconds(120)));
		store.storeStorkAuthnRequest("new", request(new DateTime().minusSeconds(30)));
		store.storeStorkResponse("old", response(new DateTime().minusSeconds(120)));
		store.storeStorkResponse("new", response(new DateTime().minusSeconds(30)));

		store.cleanUp();

		assertFalse(store.isStorkAuthnRequestAvailable("old"));
		assertTrue(store.isStorkAuthnRequestAvailable("new"));
		assertFalse(store.isStorkResponseAvailable("old"));
		assertTrue(store.isStorkResponseAvailable("new"));
	}

	private static STORKAuthnRequest request(DateTime issueInstant) {
		STORKAuthnRequest req = (STORKAuthnRequest) STORKMessagesBuilder.buildXMLObject(AuthnRequest.DEFAULT_ELEMENT_NAME);
		req.setIssueInstant(issueInstant);
		return req;
	}

	private static STORKResponse response(DateTime issueInstant) {
		STORKResponse resp = (STORKResponse) STORKMessagesBuilder.buildXMLObject(Response.DEFAULT_ELEMENT_NAME);
		resp.setIssueInstant(issueInstant);
		return resp;
	}
}
