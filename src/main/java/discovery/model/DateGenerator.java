/*
 * Builds today's date as a dd/MM/yyyy string by rendering the current time with Date.toString()
 * and parsing that text back with the matching pattern.
 */
package discovery.model;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateGenerator
{	
	public static String generateDate()
	{
		String sDate = new Date().toString(); 
		String REQUIRED_DATE_FORMAT = "EEE MMM dd HH:mm:ss zzz yyyy";
		// Date.toString() is always in English, whatever the default locale.
		SimpleDateFormat is = new SimpleDateFormat(REQUIRED_DATE_FORMAT, Locale.ENGLISH);
		String REQUIRED_DATE = "dd/MM/yyyy";
		SimpleDateFormat os = new SimpleDateFormat(REQUIRED_DATE);
		String finalResult = null;
		try 
		{
			// If parsing fails, the exception is printed and null is returned, so callers must
			// handle a null date.
			finalResult = os.format(is.parse(sDate));
		} 
		catch (Exception e) 
		{
			System.out.println(e);
		}
		return finalResult;
	}
}
