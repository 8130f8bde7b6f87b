/*
 * Builds Moodle's user table in an in-memory H2 database with one account whose password column
 * holds a hex MD5 digest. It then checks that MoodleUserAP finds that account for the right
 * password and returns null for a wrong one.
 */
package at.gv.egiz.moodle.eidconnector.data.ap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import at.gv.egiz.moodle.eidconnector.ConfiguredTestBase;
import at.gv.egiz.moodle.eidconnector.data.MoodleUser;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import org.junit.Test;

/**
 * An existing Moodle account is found by username and password, the hash made with the
 * second configured salt (moodle.password.salt), MD5 as by default.
 */
public class MoodleUserAPTest extends ConfiguredTestBase {

	@Test
	public void findsUserByPasswordHashedWithConfiguredSalt() throws Exception {

		// The digest covers the password followed by the salt text. Signum 1 keeps the BigInteger
		// positive, and %032x pads back the leading zeros it drops, giving 32 hex digits for the
		// 16 digest bytes.
		String hash = String.format("%032x", new BigInteger(1,
				MessageDigest.getInstance("MD5").digest("s3cret!second salt".getBytes(StandardCharsets.UTF_8))));
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive after this connection closes, so
		// the row outlives the try block.
		try (Connection c = DriverManager.getConnection("jdbc:h2:mem:moodle;MODE=LEGACY;DB_CLOSE_DELAY=-1", "sa", "")) {
			c.createStatement().execute("CREATE TABLE mdl_user (id INT PRIMARY KEY, username VARCHAR(100) NOT NULL,"
					+ " auth VARCHAR(20) NOT NULL, deleted BOOLEAN, password VARCHAR(255))");
			PreparedStatement ps = c.prepareStatement("INSERT INTO mdl_user VALUES (?, ?, ?, ?, ?)");
			ps.setInt(1, 42);
			ps.setString(2, "jdoe");
			ps.setString(3, "manual");
			ps.setBoolean(4, false);
			ps.setString(5, hash);
			ps.executeUpdate();
		}

		MoodleUser user = MoodleUserAP.findUserByUsernameAndPassword("jdoe", "s3cret!");
		assertEquals(Integer.valueOf(42), user.getId());
		assertNull(MoodleUserAP.findUserByUsernameAndPassword("jdoe", "wrong"));
	}
}
