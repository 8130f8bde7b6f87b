package eu.evratec.mw.common.utils;

public class StringUtils {

	/**
	 * Checks if given {@link String} has reasonable content.
	 * Useful when checking parameters and string concatenations.
	 * 
	 * @param toCheck
	 * @return <code>true</code> if toCheck is either null or its length == 0, <code>false</code> otherwise.
	 */
	public static boolean isEmpty(String toCheck){
		// Only null or zero length counts as empty. A string of spaces is not empty.
		if(toCheck == null || toCheck.length() ==0)
			return true;
		else
			return false;
	}
	
    
    /**
     * The method buildes a string tuple based on the given parameters. If for
     * example key = bla, value = blub and separator = = then a string like bla=blub
     * will be returned. If one of the parameters is null, then an exception will be
     * thrown
     * 
     * @param key The key name of the tupel.
     * @param value The value to the key.
     * @param separator The separator between key and value.
     * @return
     */
    public static String buildStringTuple (String key, String value, String separator) {
    	// All three parts must be non-null. For example, key "a", value "b" and separator "=" give
    	// "a=b".
    	if (key == null || value == null || separator == null) {
    		throw new NullPointerException("At least von value is null!");
    	} else {
    		StringBuffer sb = new StringBuffer();
    		sb.append(key);
    		sb.append(separator);
    		sb.append(value);
    		
    		return sb.toString();
    	}
    }
    
    /**
     * Legt alle eingaben in einen String und fügt auch den Delimiter hinzu
     * @param strings Eine anzahl von strings
     * @return
     */
    public static String addDelimiter (String delimiter, String ... strings) {
    	// The delimiter follows every element, including the last, so "," with "a" and "b" gives
    	// "a,b,". A null element is appended as "null", and no elements give "".
    	if (delimiter == null || strings == null) {
    		throw new NullPointerException("At least von value is null!");
    	} else {
    		StringBuffer sb = new StringBuffer();
    		for(String string : strings) {
    			sb.append(string);
    			sb.append(delimiter);
    		}
    		
    		return sb.toString();
    	}
    }
}
