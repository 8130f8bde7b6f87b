package eu.evratec.mw.common;

import eu.evratec.mw.common.config.AssembledConfiguration;
import eu.evratec.mw.common.config.CommonConfiguration;
import eu.evratec.mw.common.constants.STORKConstants;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.opensaml.xml.Configuration;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.parse.BasicParserPool;
import org.w3c.dom.Element;

/**
 * Shared test helpers: the global configuration reset, XML test resources, a tiny servlet request.
 */
public final class TestSupport {

	private TestSupport() {
	}

	/**
	 * Puts AssembledConfiguration back into its state before any registration.
	 */
	public static void resetConfig() throws Exception {
		set("assembled", false);
		set("config", null);
		for (String name : new String[] { "configurationResources", "validators", "initializers" }) {
			((List<?>) field(name).get(null)).clear();
		}
	}

	/**
	 * A fresh configuration from commons_default.properties (and the system properties), validated.
	 */
	public static void loadConfig() throws Exception {
		resetConfig();
		CommonConfiguration.registerConfiguration();
		AssembledConfiguration.assembleConfiguration();
		AssembledConfiguration.validateConfiguration();
	}

	private static Field field(String name) throws Exception {
		Field field = AssembledConfiguration.class.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	private static void set(String name, Object value) throws Exception {
		field(name).set(null, value);
	}

	/**
	 * Parses and unmarshals a classpath resource with the registered OpenSAML unmarshallers.
	 */
	public static XMLObject unmarshal(String resource) throws Exception {
		BasicParserPool parser = new BasicParserPool();
		parser.setNamespaceAware(true);
		try (InputStream in = TestSupport.class.getResourceAsStream(resource)) {
			Element root = parser.parse(in).getDocumentElement();
			return Configuration.getUnmarshallerFactory().getUnmarshaller(root).unmarshall(root);
		}
	}

	/**
	 * A request from 127.0.0.1 with the STORKSessionID cookie, or no cookies if sessionId is null.
	 */
	public static HttpServletRequest request(final String sessionId) {
		return (HttpServletRequest) Proxy.newProxyInstance(TestSupport.class.getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (proxy, method, args) -> {
					if (method.getName().equals("getCookies")) {
						return sessionId == null ? null
								: new Cookie[] { new Cookie(STORKConstants.HTTP_PARAM_STORKSESSIONID, sessionId) };
					}
					return method.getName().equals("getRemoteAddr") ? "127.0.0.1" : null;
				});
	}
}
