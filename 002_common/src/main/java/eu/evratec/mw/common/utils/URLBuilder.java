package eu.evratec.mw.common.utils;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Builds a URL string by appending query parameters to a base URL.
 */
public class URLBuilder {
	private String url;

	/**
     * A constructor which gets an URL object to work on.
     * Callers constructing a URLBuilder from a URL object 
     * should ensure, that the URL does not end with "#"!
     * This would render the new URL invalid!
     * 
     * @param url The URL to be processed.
     */
	public URLBuilder(URL url) {
		if (url == null) {
			throw new IllegalArgumentException("URL cannot be null");
		}
		
		this.url = url.toString();
	}
	
	/**
     * A constructor which gets an String representation of an URL to work on.
     * Callers constructing a URLBuilder from a URL string 
     * should ensure, that the URL does not end with "#"!
     * This would render the new URL invalid!
     * 
     * @param urlString The URL to be processed.
     */
	public URLBuilder(String urlString) {
		if (urlString == null) {
			throw new IllegalArgumentException("urlString cannot be null");
		}
		
		// The string is parsed only to reject malformed input. The original text is kept, not the
		// parsed URL.
		try {
			new URL(urlString);
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException("String ist not a URL", e);
		}
		
		this.url = urlString;
	}
	
	/**
	 * In der URL was feststeht, könnte auch ein auf "?" geendet werden was
	 * dann keine Parameter mehr sind.
	 * @param key
	 * @param value
	 */
	public void addRequesteParameter(String key, String value){
		// A null key or value leaves the URL unchanged.
		if (key == null || value == null) return;
		if (!url.contains("?")){
			url += "?";
		}else{
			url += "&";
		}
		try {
			url += key + "=" + URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * Returns null when the current string, which setUrl can replace, is not a valid URL.
	 */
	public URL getURLAsURL(){
		URL newURL = null;
		try {
			newURL = new URL(this.url);
		} catch (MalformedURLException e) {
			//ignore
		}
		return newURL;
	}
	
	
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	
	

}
