/* Stand-in for the IAIK commons library (not served by any registry): date and time helpers. */
package at.iaik.commons.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date and time utility functions.
 */
public final class DateTimeUtil {

	private static final String TIMESTAMP_PATTERN = "yyyy-MM-dd HH:mm:ss.SSS Z";

	private DateTimeUtil() {

	}

	/**
	 * Calculates the age in whole years of a person born at dateOfBirth at the given date, e.g.
	 * born 2000-05-10: 17 on 2018-05-09, 18 on 2018-05-10.
	 */
	public static int calcAge(Date dateOfBirth, Date atDate) {

		Calendar birth = Calendar.getInstance();
		birth.setTime(dateOfBirth);
		Calendar at = Calendar.getInstance();
		at.setTime(atDate);
		int age = at.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
		if (at.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
				|| (at.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
						&& at.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {

			age--;
		}
		return age;
	}

	/**
	 * Formats the date as time stamp, e.g. "2024-05-01 10:15:30.123 +0200".
	 */
	public static String formatTimeStamp(Date date) {

		return date == null ? null : new SimpleDateFormat(TIMESTAMP_PATTERN).format(date);
	}
}
