/*
 * Serializes a string-to-string map as key=value pairs joined by '|' and parses that text back
 * into a map. Each reserved symbol in a value is escaped as '%' plus two uppercase hex digits, and
 * decode turns those triples back into characters. parse rejects a segment without '=' and any
 * repeated key other than the message id keys. The typed getters all go through getKeyString,
 * which treats a missing value and an empty value alike.
 */
package com.telletia.infra.conn;

import com.telletia.infra.protocol.ProtocolException;
import com.telletia.infra.utils.AppGenUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Key/value map serialized as key=value pairs separated by '|', with reserved
 * symbols in values escaped as %XX.
 */
public final class StringProtocol extends HashMap<String, String>
{
	public static final String SEPERATOR = "|";
	public static final String SPLIT_SEPERATOR = "\\|";
	public static final String KEY_VALUE_SEPERATOR = "=";

	public static final String reservedSymbols = "%<>=|\n\0";

	/**
	 * A reserved character becomes %HL, built from the high and low nibble of its code. For
	 * example, '|' is 124, so hi = 7 and low = 12, giving "%7C". Every other character passes
	 * through unchanged.
	 */
	private static String encode(char symbol)
	{
		String s;
		if (reservedSymbols.indexOf(symbol) >= 0)
		{
			int low = symbol % 16;
			int hi = symbol / 16;
			s = "%";
			if (hi < 10)
			{
				s = s + hi;
			}
			else
			{
				s = s + (char)(hi + 65 - 10);

			}
			if (low < 10)
			{
				s = s + low;
			}
			else
			{
				s = s + (char)(low + 65 - 10);
			}

		}
		else
		{
			s = Character.toString(symbol);
		}
		return s;
	}

	/**
	 * The caller's buffer is cleared and reused, but the result is a new String, so toString can
	 * pass one buffer to several calls in a row.
	 */
	private static String encode(String str, StringBuffer sb)
	{
		sb.setLength(0);
		for (int i = 0; i < str.length(); i++)
		{
			sb.append(encode(str.charAt(i)));
		}
		return sb.toString();
	}

	/**
	 * Reverses encode: "%7C" gives (7 << 4) + 12 = 124, which is '|'. Hex digits are read as 0-9
	 * or uppercase A-F, the form encode writes. If a '%' has fewer than two characters after it,
	 * it is kept literally along with what follows, and decoding stops there.
	 */
	private static String decode(String str, StringBuffer sb)
	{
		sb.setLength(0);
		for (int i = 0; i < str.length(); i++)
		{
			char c = str.charAt(i);
			if (c == '%')
			{
				int code = 0;
				if (++i >= str.length())
				{
					sb.append(c);
					break;
				}
				char hi = str.charAt(i);
				if (++i >= str.length())
				{
					sb.append(c);
					sb.append(hi);
					break;
				}
				char low = str.charAt(i);
				if (hi >= '0' && hi <= '9')
				{
					code += (hi - '0') << 4;
				}
				else
				{
					code += (((hi - 'A') + 10) << 4);
				}
				if (low >= '0' && low <= '9')
				{
					code += (low - '0');
				}
				else
				{
					code += ((low - 'A') + 10);
				}
				c = (char)code;
			}
			sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * Pairs come out in the HashMap's iteration order, which is unspecified, and an empty map
	 * gives "". The first pair's key is written as is; every later key goes through encode.
	 */
	public String toString()
	{
		StringBuffer res=null;
		StringBuffer sb=new StringBuffer();
		for (Map.Entry<String, String> entry : entrySet())
		{
			String key = entry.getKey();
			String value = entry.getValue();
			if(res==null)
			{
				res=new StringBuffer();
				res.append(key + KEY_VALUE_SEPERATOR + encode(value,sb));
			}
			else
			res.append(SEPERATOR + encode(key,sb) + KEY_VALUE_SEPERATOR + encode(value,sb));
				

		}
		return res != null ? res.toString() : "";
	}

	/**
	 * split takes a regex, which is why the escaped separator is used. An empty input still yields
	 * one empty segment, which has no '=' and so throws. Only the value is decoded; the key is
	 * everything before the first '='.
	 */
	public static StringProtocol parse(String data) throws ProtocolException
	{
		StringProtocol st = new StringProtocol();
		StringBuffer sb=new StringBuffer();
		String[] lines = data.split(SPLIT_SEPERATOR);
		for (String line : lines)
		{
			int equalPos = line.indexOf(KEY_VALUE_SEPERATOR);
			if (equalPos < 0)
			{
				throw new ProtocolException("malformed protocol structure " + "key = value. '" + KEY_VALUE_SEPERATOR + "' not found in a line.");
			}
			String key = line.substring(0, equalPos);
			if (st.containsKey(key))
			{
				ProtocolException exception=new ProtocolException("double key [" + key + "]");
				if(key.equals(IStringProtocolListener.KEY_MESSAGE_ID) || key.equals("MUIdServerIn") || key.equals("MUIdServerOut"))
				{
					// duplicated message id keys are reported but tolerated
					AppGenUtils.postErrorToServer(AppGenUtils.LOG_URL, exception, line, null, null, false);
					
				}
				else
					throw exception;
			}
			String value = line.substring(equalPos + KEY_VALUE_SEPERATOR.length());
			// put replaces any earlier value, so for a tolerated duplicate key the last occurrence
			// wins.
			st.put(key,AppGenUtils.parseNewLine(decode(value,sb)));
			
		}
		return st;
	}

	public boolean getKeyBoolean(String key, boolean isMust) throws Exception
	{
		return getKeyBoolean(key, isMust, false);
	}

	public boolean getKeyBoolean(String key, boolean isMust, boolean defaultValue) throws Exception
	{
		String value = getKeyString(key, isMust);
		// Only the exact text "True" counts as true; any other non-empty value, including "true",
		// gives false.
		return value != null ? value.equals("True") : defaultValue;
	}

	public float getKeyFloat(String key, boolean isMust) throws Exception
	{
		return getKeyFloat(key, isMust, 0);
	}

	public float getKeyFloat(String key, boolean isMust, float defaultValue) throws Exception
	{
		String value = getKeyString(key, isMust);
		return value != null ? Float.parseFloat(value) : defaultValue;
	}

	public long getKeyLong(String key, boolean isMust) throws Exception
	{
		return getKeyLong(key, isMust, 0);
	}

	public long getKeyLong(String key, boolean isMust, long defaultValue) throws Exception
	{
		String value = getKeyString(key, isMust);
		return value != null ? Long.parseLong(value) : defaultValue;
	}

	public int getKeyInt(String key, boolean isMust) throws Exception
	{
		return getKeyInt(key, isMust, 0);
	}

	public int getKeyInt(String key, boolean isMust, int defaultValue) throws Exception
	{
		String value = getKeyString(key, isMust);
		return value != null ? Integer.parseInt(value) : defaultValue;
	}

	
	/**
	 * With isMust set, a missing or empty value throws a ProtocolException carrying the key name.
	 * Otherwise null is returned, and the typed getters then fall back to their defaults.
	 */
	public String getKeyString(String key, boolean isMust) throws ProtocolException
	{
		String value = get(key);
		if (value == null || value.length()==0)
		{
			if (isMust)
			{
				throw new ProtocolException(key);
			}

			value = null;
		}
		return value;
	}

	public String[] getKeyStringArray(String key, boolean isMust) throws ProtocolException
	{
		String arrayData = getKeyString(key, isMust);
		String[] stringArray = null;

		if (arrayData != null)
		{
			// Elements are not trimmed, so "1, 2" hands " 2" to the numeric parsers, which throw
			// NumberFormatException.
			stringArray = arrayData.split(",");
		}

		return stringArray;
	}

	public int[] getKeyIntArray(String key, boolean isMust) throws ProtocolException
	{
		String[] stringArray = getKeyStringArray(key, isMust);
		int[] intArray;

		if (stringArray == null)
		{
			intArray = null;
		}
		else
		{
			intArray = new int[stringArray.length];
			for (int i = 0; i < stringArray.length; ++i)
			{
				intArray[i] = Integer.parseInt(stringArray[i]);
			}
		}

		return intArray;
	}

	public long[] getKeyLongArray(String key, boolean isMust) throws ProtocolException
	{
		String[] stringArray = getKeyStringArray(key, isMust);
		long[] longArray;

		if (stringArray == null)
		{
			longArray = null;
		}
		else
		{
			longArray = new long[stringArray.length];
			for (int i = 0; i < stringArray.length; ++i)
			{
				longArray[i] = Long.parseLong(stringArray[i]);
			}
		}

		return longArray;
	}

	
	public String getKeyString(String key, boolean isMust,String defaultValue) throws ProtocolException
	{
		String str=getKeyString(key, isMust);
		
		return str!=null?str:defaultValue;
	}
}
