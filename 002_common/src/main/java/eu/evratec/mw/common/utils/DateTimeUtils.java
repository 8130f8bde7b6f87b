package eu.evratec.mw.common.utils;

import java.util.Date;

import org.joda.time.LocalDate;
import org.joda.time.Years;

/**
 * Date and time helper methods.
 */
public class DateTimeUtils {

	/**
	 * @return the age in whole years today of someone born on the given date.
	 */
	public static int calcAge(Date dateOfBirth) {
		return Years.yearsBetween(new LocalDate(dateOfBirth), new LocalDate()).getYears();
	}
}
