package com.telletia.infra.utils;

/**
 * 
 * this static class is used to parse seconds to a acceptable string format.
 */

public class TimeString {

	
	/**
	 * parse the seconds to the "hh:mm:ss" format
	 */
	public static String parse(long seconds)
	{
		// Hours are not wrapped at 24, e.g. 3725 gives 01:02:05 and 90000 gives 25:00:00.
		long hours = seconds /60/60 ;
		long minuts =(seconds - hours *60*60)/60;
		
		String hoursString = add0 (seconds/60/60 + "");
		
		String minutsString = add0 ((seconds - hours *60*60)/60 + "");
		
		String secoundsString = add0( (seconds - hours *60*60 - minuts *60) + "");
		
		return hoursString + ":" +minutsString + ":" +secoundsString;
	}
	
	/**
	 * Pads to two characters; longer strings come back unchanged.
	 */
	private static String add0(String str)
	{
		switch (str.length()) {
		case 0:
			return "00";
		case 1:
			return "0" + str;
		case 2:
			return str;
		}
		return str;
	}
}
