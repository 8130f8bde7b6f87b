package at.gv.egiz.moodle.eidconnector.webapp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.webapp.JettyWebXmlConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The connector's web application (its own web.xml and struts-config.xml, the MOA-ID stand-in
 * servlets of stubs/local/override-web.xml when present) in an embedded Jetty on a free loopback
 * port, and a minimal browser: no redirects followed automatically, cookies kept.
 */
public class WebTestServer {

	public static final String CONTEXT_PATH = "/eidconnector";

	/** Override descriptor registering the MOA-ID stand-in servlets (relative to 001_eidconnector). */
	public static final File STAND_IN_DESCRIPTOR = new File("../stubs/local/override-web.xml");

	private final Server server = new Server();

	private final ContextHandlerCollection contexts = new ContextHandlerCollection();

	private WebAppContext webapp;

	private final Map<String, String> cookies = new LinkedHashMap<String, String>();

	/** Starts Jetty (without application) on 127.0.0.1 and a free port. */
	public WebTestServer() throws Exception {

		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		server.addConnector(connector);
		server.setHandler(contexts);
		org.eclipse.jetty.webapp.Configuration.ClassList.setServerDefault(server).addBefore(
				JettyWebXmlConfiguration.class.getName(), AnnotationConfiguration.class.getName());
		server.start();
	}

	public int getPort() {

		return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	/** @return the base URL of the application, e.g. http://127.0.0.1:4711/eidconnector */
	public String getBaseURL() {

		return "http://127.0.0.1:" + getPort() + CONTEXT_PATH;
	}

	/**
	 * Writes the configuration (class path resource, "@PORT@" replaced by the port, then the given
	 * pairs of search and replacement strings) to a temporary file, names it by the system property
	 * moodleeidconnector.configuration and starts the application.
	 */
	public void startApplication(String configResource, String... replacements) throws Exception {

		String config;
		try (InputStream in = getClass().getClassLoader().getResourceAsStream(configResource)) {
			config = new String(readAll(in), StandardCharsets.UTF_8).replace("@PORT@", String.valueOf(getPort()));
		}
		for (int i = 0; i < replacements.length; i += 2) {
			config = config.replace(replacements[i], replacements[i + 1]);
		}
		File file = File.createTempFile("web_application_config", ".xml");
		file.deleteOnExit();
		Files.write(file.toPath(), config.getBytes(StandardCharsets.UTF_8));
		System.setProperty("moodleeidconnector.configuration", file.getPath());

		webapp = new WebAppContext();
		webapp.setContextPath(CONTEXT_PATH);
		webapp.setResourceBase("src/main/webapp");
		webapp.setDescriptor("src/main/webapp/WEB-INF/web.xml");
		if (STAND_IN_DESCRIPTOR.isFile()) {
			webapp.addOverrideDescriptor(STAND_IN_DESCRIPTOR.getPath());
		}
		// The classes and libraries come from the test class path; the Struts tag libraries are
		// looked up in the struts-taglib jar there.
		webapp.setParentLoaderPriority(true);
		webapp.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", ".*/struts-taglib-[^/]*\\.jar$");
		contexts.addHandler(webapp);
		webapp.start();
	}

	/** Stops the application (the server keeps running). */
	public void stopApplication() throws Exception {

		webapp.stop();
		contexts.removeHandler(webapp);
		cookies.clear();
	}

	public void stop() throws Exception {

		server.stop();
	}

	/** Forgets the cookies (a new browser). */
	public void clearCookies() {

		cookies.clear();
	}

	/** GET of a path below the application, or of an absolute URL. */
	public Response get(String pathOrURL) throws IOException {

		return request(pathOrURL, null);
	}

	/** POST of the parameters (name, value, name, value, ...) form encoded. */
	public Response post(String pathOrURL, String... parameters) throws IOException {

		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < parameters.length; i += 2) {
			sb.append(i == 0 ? "" : "&").append(URLEncoder.encode(parameters[i], "UTF-8")).append('=')
					.append(URLEncoder.encode(parameters[i + 1], "UTF-8"));
		}
		return request(pathOrURL, sb.toString());
	}

	/** GET of the redirect target of the response. */
	public Response follow(Response redirect) throws IOException {

		if (redirect.status / 100 != 3) {
			throw new AssertionError("no redirect but " + redirect.status + ": " + redirect.body);
		}
		return get(redirect.location);
	}

	private Response request(String pathOrURL, String form) throws IOException {

		String url = pathOrURL.startsWith("http") ? pathOrURL : getBaseURL() + pathOrURL;
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setInstanceFollowRedirects(false);
		if (!cookies.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, String> cookie : cookies.entrySet()) {
				sb.append(sb.length() == 0 ? "" : "; ").append(cookie.getKey()).append('=').append(cookie.getValue());
			}
			con.setRequestProperty("Cookie", sb.toString());
		}
		if (form != null) {
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = con.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		Response response = new Response();
		response.status = con.getResponseCode();
		response.headers = con.getHeaderFields();
		List<String> setCookies = response.headers.get("Set-Cookie");
		if (setCookies != null) {
			for (String setCookie : setCookies) {
				String pair = setCookie.split(";", 2)[0];
				cookies.put(pair.substring(0, pair.indexOf('=')).trim(), pair.substring(pair.indexOf('=') + 1).trim());
			}
		}
		String location = con.getHeaderField("Location");
		response.location = location == null ? null : new URL(new URL(url), location).toString();
		InputStream in = response.status < 400 ? con.getInputStream() : con.getErrorStream();
		response.body = in == null ? "" : new String(readAll(in), StandardCharsets.UTF_8);
		return response;
	}

	private static byte[] readAll(InputStream in) throws IOException {

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	/** An HTTP answer. */
	public static class Response {

		public int status;

		public Map<String, List<String>> headers;

		/** Absolute redirect target, or null. */
		public String location;

		public String body;

		public String header(String name) {

			for (Map.Entry<String, List<String>> header : headers.entrySet()) {
				if (name.equalsIgnoreCase(header.getKey())) {
					return header.getValue().get(0);
				}
			}
			return null;
		}

		/** @return the (decoded) value of the query parameter of the redirect target, or null. */
		public String locationParameter(String name) throws IOException {

			String query = location.contains("?") ? location.substring(location.indexOf('?') + 1) : "";
			for (String pair : query.split("&")) {
				if (pair.startsWith(name + "=")) {
					return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
				}
			}
			return null;
		}

		@Override
		public String toString() {

			return status + (location != null ? " -> " + location : "") + "\n" + body;
		}
	}
}
