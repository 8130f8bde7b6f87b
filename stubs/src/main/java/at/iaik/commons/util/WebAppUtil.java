/* Stand-in for the IAIK commons library (not served by any registry): web application helpers. */
package at.iaik.commons.util;

import iaik.utils.Base64Exception;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.lang.text.StrSubstitutor;

/**
 * Web application utility functions.
 * <p>
 * The status page reads what {@link #prepareStatusData} stores from these request attributes (all
 * Strings, each may be null): {@value #STATUS_TITLE} (page title), {@value #STATUS_INFOTEXT}
 * (short info text), {@value #STATUS_SUBTITLE} (heading), {@value #STATUS_CONTENT} (the message,
 * HTML, to be written unescaped) and {@value #STATUS_FORWARD} (name of a global Struts forward for
 * a "continue" link, e.g. "leaveConnector"; null: no link).
 * </p>
 * <p>
 * {@link #handOverWindowPosition} copies the integer request parameters {@value #WINDOW_POSITION_X}
 * and {@value #WINDOW_POSITION_Y} to request attributes of the same names.
 * </p>
 */
public final class WebAppUtil {

	public static final String STATUS_TITLE = "statusTitle";

	public static final String STATUS_INFOTEXT = "statusInfoText";

	public static final String STATUS_SUBTITLE = "statusSubtitle";

	public static final String STATUS_CONTENT = "statusContent";

	public static final String STATUS_FORWARD = "statusForward";

	public static final String WINDOW_POSITION_X = "windowPositionX";

	public static final String WINDOW_POSITION_Y = "windowPositionY";

	/** Type code of a SAML 1 type 0x0001 artifact (type, 20 bytes source id, 20 bytes handle). */
	private static final byte[] ARTIFACT_TYPE = { 0x00, 0x01 };

	private static final int SOURCE_ID_LENGTH = 20;

	private WebAppUtil() {

	}

	/**
	 * Checks whether the Base64 encoded SAML 1 artifact (type 0x0001) carries as source id the
	 * SHA-1 digest of the UTF-8 bytes of the given text.
	 * 
	 * @throws Base64Exception
	 *           if the artifact is not Base64.
	 */
	public static boolean isArtifactFromSourceID(String artifact, String sourceIDText)
			throws Base64Exception, NoSuchAlgorithmException {

		byte[] data;
		try {
			data = Base64.getDecoder().decode(artifact.replaceAll("\\s", ""));
		}
		catch (IllegalArgumentException e) {
			throw new Base64Exception("Invalid Base64 data: " + e.getMessage(), e);
		}
		if (data.length != ARTIFACT_TYPE.length + 2 * SOURCE_ID_LENGTH || data[0] != ARTIFACT_TYPE[0]
				|| data[1] != ARTIFACT_TYPE[1]) {

			return false;
		}
		byte[] sourceID = MessageDigest.getInstance("SHA-1").digest(sourceIDText.getBytes(StandardCharsets.UTF_8));
		return Arrays.equals(sourceID, Arrays.copyOfRange(data, ARTIFACT_TYPE.length, ARTIFACT_TYPE.length + SOURCE_ID_LENGTH));
	}

	/**
	 * Builds the part of a mailto URI after "mailto:" (RFC 6068): the address(es), then subject,
	 * cc, bcc and body as percent-encoded header fields (empty ones left out). Line breaks in the
	 * body are sent as CRLF.
	 */
	public static String generateMailTo(String to, String subject, String cc, String bcc, String body) {

		StringBuilder sb = new StringBuilder(to);
		String[][] fields = { { "subject", subject }, { "cc", cc }, { "bcc", bcc },
				{ "body", body == null ? null : body.replace("\r\n", "\n").replace("\n", "\r\n") } };
		char separator = '?';
		for (String[] field : fields) {

			if (MiscUtil.isNotEmpty(field[1])) {

				sb.append(separator).append(field[0]).append('=').append(encode(field[1]).replace("+", "%20"));
				separator = '&';
			}
		}
		return sb.toString();
	}

	/**
	 * Stores the data for the status page in request attributes (see the class description).
	 */
	public static void prepareStatusData(HttpServletRequest request, String title, String infotext, String subtitle,
			String content) {

		prepareStatusData(request, title, infotext, subtitle, content, null);
	}

	/**
	 * Stores the data for the status page in request attributes (see the class description).
	 * 
	 * @param forward
	 *          the name of the global forward the page links to, or null.
	 */
	public static void prepareStatusData(HttpServletRequest request, String title, String infotext, String subtitle,
			String content, String forward) {

		request.setAttribute(STATUS_TITLE, title);
		request.setAttribute(STATUS_INFOTEXT, infotext);
		request.setAttribute(STATUS_SUBTITLE, subtitle);
		request.setAttribute(STATUS_CONTENT, content);
		request.setAttribute(STATUS_FORWARD, forward);
	}

	/**
	 * Copies the window position parameters of the request (if they are integers) to request
	 * attributes of the same names, so that the next page can restore the position.
	 */
	public static void handOverWindowPosition(HttpServletRequest request) {

		for (String name : new String[] { WINDOW_POSITION_X, WINDOW_POSITION_Y }) {

			String value = request.getParameter(name);
			if (value != null && value.trim().matches("-?\\d{1,9}")) {

				request.setAttribute(name, Integer.valueOf(value.trim()));
			}
		}
	}

	/**
	 * Replaces the request variables ${scheme}, ${host}, ${port}, ${context} (context path without
	 * leading slash), ${serverurl} ({@link #getServerURL}) and ${baseurl} ({@link #getBaseURL}) in
	 * the text. Other references are left as they are.
	 * 
	 * @return the text with replacements, or null for null.
	 */
	public static String substituteHttpServletRequestData(String text, HttpServletRequest request) {

		if (text == null) {

			return null;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("scheme", request.getScheme());
		map.put("host", request.getServerName());
		map.put("port", String.valueOf(request.getServerPort()));
		map.put("context", MiscUtil.removePrecedingSlash(request.getContextPath()));
		map.put("serverurl", getServerURL(request));
		map.put("baseurl", getBaseURL(request));
		return new StrSubstitutor(map).replace(text);
	}

	/**
	 * @return scheme, host and port (left out if it is the scheme's default), e.g.
	 *         "https://example.org" or "http://localhost:8080".
	 */
	public static String getServerURL(HttpServletRequest request) {

		String scheme = request.getScheme();
		int port = request.getServerPort();
		boolean defaultPort = port <= 0 || ("http".equalsIgnoreCase(scheme) && port == 80)
				|| ("https".equalsIgnoreCase(scheme) && port == 443);
		return scheme + "://" + request.getServerName() + (defaultPort ? "" : ":" + port);
	}

	/**
	 * @return the server URL followed by the context path (no trailing slash), e.g.
	 *         "http://localhost:8080/eid".
	 */
	public static String getBaseURL(HttpServletRequest request) {

		return getServerURL(request) + request.getContextPath();
	}

	/**
	 * Appends the parameters (URL encoded, UTF-8) to the query of the URL.
	 */
	public static URL appendPostParameter(URL url, NameValuePair[] parameters) throws MalformedURLException {

		StringBuilder sb = new StringBuilder();
		String spec = url.toString();
		String fragment = "";
		int hash = spec.indexOf('#');
		if (hash >= 0) {

			fragment = spec.substring(hash);
			spec = spec.substring(0, hash);
		}
		sb.append(spec);
		String separator = spec.indexOf('?') < 0 ? "?" : (spec.endsWith("?") || spec.endsWith("&") ? "" : "&");
		for (NameValuePair parameter : parameters) {

			sb.append(separator).append(encode(parameter.getName())).append('=')
					.append(encode(parameter.getValue() == null ? "" : parameter.getValue()));
			separator = "&";
		}
		return new URL(sb.append(fragment).toString());
	}

	private static String encode(String text) {

		try {
			return URLEncoder.encode(text, "UTF-8");
		}
		catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
