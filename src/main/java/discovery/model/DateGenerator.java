package discovery.model;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateGenerator
{	
	public static String generateDate()
	{
		Date date = null;
		String sDate = new Date().toString(); 
		String REQUIRED_DATE_FORMAT = "EEE MMM dd HH:mm:ss zzz yyyy";
		SimpleDateFormat is = null;
		// Date.toString() is always in English, whatever the default locale.
		is = new SimpleDateFormat(REQUIRED_DATE_FORMAT, Locale.ENGLISH);
		String REQIRED_DATE = "dd/MM/yyyy";
		SimpleDateFormat os = new SimpleDateFormat(REQIRED_DATE);
		String finalResult = null;
		try 
		{
			// Gives today's date as dd/MM/yyyy by reparsing Date.toString(). On failure the error
			// is printed and null is returned.
			finalResult = os.format(is.parse(sDate));
		} 
		catch (Exception e) 
		{
			System.out.println(e);
		}
		return finalResult;
	}
}
