/*
 * Returns a fixed "John Doe" identity for every request, with a random date of birth and a random
 * "TEST/" eIdentifier. No request data is read and no check is made.
 */
package at.gv.egiz.moodle.eidconnector.auth.impl;

import at.gv.egiz.moodle.eidconnector.EIDConnectorException;
import at.gv.egiz.moodle.eidconnector.auth.AuthenticationProvider;
import at.gv.egiz.moodle.eidconnector.auth.data.SubjectAttributes;
import at.iaik.commons.util.CryptUtil;

import java.util.Date;
import java.util.Random;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.log4j.Logger;

/**
 * This Authentication Provider is used for testing purposes. When installed
 * at a production Moodle instance, everyone is authenticated with the name
 * "John Doe".
 *
 */
public class TestAuthenticationProviderImpl implements AuthenticationProvider {

    private final Logger log = Logger.getLogger(TestAuthenticationProviderImpl.class);
    /**
     * One shared generator per instance, used for the random birth date.
     */
    private Random rnd = new Random();

    public TestAuthenticationProviderImpl() {
        log.warn(this.getClass().getName() + " has been configured. This class" +
                " should only be used for testing purposes.");
    }

    @Override
    public SubjectAttributes authenticate(HttpServletRequest request) throws EIDConnectorException {
        SubjectAttributes sa = new SubjectAttributes();
        // Java's % keeps the sign of the dividend, so the millisecond value lies strictly between
        // minus and plus the current time. The date can therefore fall anywhere from about as far
        // before 1970 as now is after it, up to today.
        sa.setDateOfBirth(DateFormatUtils.format(new Date(rnd.nextLong() % new Date().getTime()), "yyyy-MM-dd"));
        // The 20 random characters come only from the given alphabet, which leaves out look-alike
        // characters such as 0, O, 1 and l.
        sa.setEIdentifier("TEST/" + CryptUtil.calcRandomText("3456789ABCDEFGHJKLMNPQRTUVWXYabcdefghijkmnopqrstuvwxyz", 20));
        sa.setGivenName("John");
        sa.setSurName("Doe");
        log.debug("TestAuthenticationProvider returns: " + sa);
        return sa;
    }

    @Override
    public boolean isResponsible(HttpServletRequest request) throws EIDConnectorException {
        // Always true, so this provider accepts every request it is asked about.
        return true;
    }
}
