package eu.evratec.mw.common.utils;

import eu.evratec.mw.common.constants.STORKConstants;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

/**
 * HTTP helper methods.
 */
public class HttpUtils {

	/**
	 * @return the value of the STORKSessionID cookie, or null if the request has none.
	 */
	public static String getSTORKSessionIDCookie(HttpServletRequest request) {
		Cookie[] cookies = request.getCookies();
		if (cookies != null) {
			for (Cookie cookie : cookies) {
				if (STORKConstants.HTTP_PARAM_STORKSESSIONID.equals(cookie.getName())) {
					return cookie.getValue();
				}
			}
		}
		return null;
	}
}
