/* Plain stand-in for the MOA-ID login server (not served by any registry), for local runs only:
 * its StartAuthentication page. No real sign-in happens: the person data is typed in. */
package standin.moaid;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Takes given name, family name, date of birth (yyyy-MM-dd) and identifier as request parameters
 * (query or form; a small form is shown while one is missing), issues a SAML 1 artifact (type
 * 0x0001, source id = SHA-1 of the MOA-ID instance name, 20 random bytes handle, Base64),
 * remembers the person under it for {@link GetAuthenticationDataServlet} and redirects the browser
 * to the return address with the parameter SAMLArtifact.
 * <p>
 * Request parameters: givenName, familyName, dateOfBirth, identifier; OA (return address,
 * default: init parameter oaURL); Target (sector of the identifier, default "BF").
 * Init parameter instance: the MOA-ID instance name (configuration category moaid/&lt;instance&gt;).
 * </p>
 */
public class StartAuthenticationServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	/** The persons of the artifacts not yet asked for. */
	static final Map<String, Person> ARTIFACTS = new ConcurrentHashMap<String, Person>();

	private static final SecureRandom RANDOM = new SecureRandom();

	private static final String[][] FIELDS = { { "givenName", "Given name" }, { "familyName", "Family name" },
			{ "dateOfBirth", "Date of birth (yyyy-MM-dd)" }, { "identifier", "Identifier" } };

	/** The person data remembered under an artifact. */
	static final class Person {

		final String givenName;

		final String familyName;

		final LocalDate dateOfBirth;

		final String identifier;

		final String identificationType;

		Person(String givenName, String familyName, LocalDate dateOfBirth, String identifier, String identificationType) {

			this.givenName = givenName;
			this.familyName = familyName;
			this.dateOfBirth = dateOfBirth;
			this.identifier = identifier;
			this.identificationType = identificationType;
		}
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		doPost(request, response);
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		request.setCharacterEncoding("UTF-8");
		String oa = param(request, "OA");
		if (oa == null) {

			oa = getInitParameter("oaURL");
		}
		if (oa == null) {

			response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Missing parameter OA (return address).");
			return;
		}
		String target = param(request, "Target") != null ? param(request, "Target") : "BF";
		String[] values = new String[FIELDS.length];
		boolean complete = true;
		for (int i = 0; i < FIELDS.length; i++) {

			values[i] = param(request, FIELDS[i][0]);
			complete &= values[i] != null;
		}
		LocalDate dateOfBirth = null;
		String error = null;
		if (complete) {

			try {
				dateOfBirth = LocalDate.parse(values[2]);
			}
			catch (DateTimeParseException e) {
				error = "The date of birth must be given as yyyy-MM-dd.";
			}
		}
		if (!complete || error != null) {

			showForm(request, response, oa, target, values, error);
			return;
		}
		String artifact;
		try {
			artifact = newArtifact(getInitParameter("instance") != null ? getInitParameter("instance") : "local");
		}
		catch (NoSuchAlgorithmException e) {
			throw new ServletException(e);
		}
		ARTIFACTS.put(artifact, new Person(values[0], values[1], dateOfBirth, values[3], "urn:publicid:gv.at:cdid+" + target));
		response.sendRedirect(oa + (oa.indexOf('?') < 0 ? '?' : '&') + "SAMLArtifact="
				+ URLEncoder.encode(artifact, "UTF-8"));
	}

	private static String newArtifact(String instance) throws NoSuchAlgorithmException {

		byte[] artifact = new byte[42];
		artifact[1] = 0x01;
		byte[] sourceID = MessageDigest.getInstance("SHA-1").digest(instance.getBytes(StandardCharsets.UTF_8));
		System.arraycopy(sourceID, 0, artifact, 2, 20);
		byte[] handle = new byte[20];
		RANDOM.nextBytes(handle);
		System.arraycopy(handle, 0, artifact, 22, 20);
		return Base64.getEncoder().encodeToString(artifact);
	}

	private static void showForm(HttpServletRequest request, HttpServletResponse response, String oa, String target,
			String[] values, String error) throws IOException {

		response.setContentType("text/html; charset=UTF-8");
		PrintWriter out = response.getWriter();
		out.println("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>Sign in (stand-in)</title></head><body>");
		out.println("<h1>Sign in (local stand-in)</h1>");
		if (error != null) {

			out.println("<p class=\"error\">" + html(error) + "</p>");
		}
		out.println("<form method=\"post\" action=\"" + html(request.getRequestURI()) + "\">");
		out.println("<input type=\"hidden\" name=\"OA\" value=\"" + html(oa) + "\">");
		out.println("<input type=\"hidden\" name=\"Target\" value=\"" + html(target) + "\">");
		for (int i = 0; i < FIELDS.length; i++) {

			out.println("<p><label>" + html(FIELDS[i][1]) + " <input name=\"" + FIELDS[i][0] + "\" value=\""
					+ html(values[i] == null ? "" : values[i]) + "\"></label></p>");
		}
		out.println("<p><input type=\"submit\" value=\"Sign in\"></p></form></body></html>");
	}

	private static String param(HttpServletRequest request, String name) {

		String value = request.getParameter(name);
		return value == null || value.trim().isEmpty() ? null : value.trim();
	}

	private static String html(String text) {

		return StringEscapeUtils.escapeHtml(text);
	}
}
