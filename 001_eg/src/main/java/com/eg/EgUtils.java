package com.eg;

import java.math.BigInteger;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Vector;

/**
 * java.lang.Object
 *   |
 *   +--com.eg.EgUtils
 *
 */
public class EgUtils
{
	/**
	 * Just to switch from <key,value> mapping to <value,key> mapping.
	 * 
	 * For Eg:
	 * <---------------------------------------->
	 * Hashtable aHashtable = new Hashtable(3);
	 * aHashtable.put("A","One");
	 * aHashtable.put("B","Two");
	 * aHashtable.put("C","Three");
	 * 
	 * Hashtable aHashtable2 = new Hashtable();
	 * aHashtable2 = swap(aHashtable);
	 * 
	 * if(aHashtable2.containsKey("Two")){
	 *    // Do something
	 * }
	 * <---------------------------------------->
	 * 
	 * For the above call the Hashtable returned
	 * contains the mappings One=A, Two=B and Three=C
	 * (in no particular order).
	 * 
	 * Note:- If several keys share the same value, only
	 * one of those keys is kept for that value.
	*/
	public static Hashtable swap(Hashtable ht)
	{
		// The result is sized to the input; a value already used as a key is overwritten, so only
		// one of several keys sharing a value survives.
		Hashtable finehash = new Hashtable(ht.size());
		Enumeration keys = ht.keys();
		Object key = null;
		while(keys.hasMoreElements())
		{
			key = keys.nextElement();
			// A null value would make Hashtable.put throw, so every value in the input must be
			// non-null.
			finehash.put(ht.get(key),key);
		}
		return finehash;
	}

	/**
	 * Rounds off the value upto the "decimalDigits" given.
	 * for e.g.
	 * double a = round(23.349776, 3)
	 * After execution of the above statement a will be 23.350
	 * double b = round(23.349776, 2)
	 * After execution of the above statement b will be 23.35
	 * double b = round(23.349776, 1)
	 * After execution of the above statement c will be 23.3
	 * double b = round(23.349776, 0)
	 * After execution of the above statement c will be 23.0
	***/
	public static final double round(double unrounded, int decimalDigits)
	{
		// Zero digits uses floor, not rounding, so 23.9 gives 23.0 and -0.5 gives -1.0.
		if(decimalDigits == 0)
		{
			return Math.floor(unrounded);
		}
		StringBuffer decimalFormat = new StringBuffer(decimalDigits+1);
		decimalFormat.append(".");
		for(int i=0;i<decimalDigits;i++)
		{
			decimalFormat.append("#");
		}
		// The pattern ".###" drops trailing zeros and uses the default HALF_EVEN mode; the English
		// symbols keep the decimal point a dot so Double.valueOf can parse the text back.
		DecimalFormat df = new DecimalFormat(decimalFormat.toString(), new DecimalFormatSymbols(Locale.ENGLISH));
		return Double.valueOf(df.format(unrounded)).doubleValue();
	}

	public static ArrayList exchange(Vector v)
	{
		ArrayList ls = new ArrayList();
		if(v != null && v.size() > 0)
		{
			for(int i=0;i<v.size();i++)
			{
				// Every element must be a String or the cast throws ClassCastException; null or
				// empty input gives an empty list.
				ls.add((String)v.get(i));
			}
		}
		return ls;
	}

	/*
	 * Checks a value of one of several types for "emptiness": a blank string, an empty
	 * String array, Vector, ArrayList or LinkedList is treated as null. A null argument
	 * or an argument of any other type is also treated as null.
	 */

	public static final boolean isNull(Object arg1)
	{
		// A null argument fails every instanceof test and falls to the final branch, so the null
		// checks inside each branch never fire.
		if (arg1 instanceof String)
		{
			String arg = (String)arg1;
			if((arg == null) || (arg.trim().equals("")))
				return true;
			else
				return false;
		}
		else if(arg1 instanceof String[])
		{
			String[] argArray = (String[])arg1;
			if((argArray == null) || (argArray.length <= 0))
				return true;
			else
				return false;
		}
		else if(arg1 instanceof Vector)
		{
			Vector argVector = (Vector)arg1;
			if((argVector == null) || (argVector.size() <= 0))
				return true;
			else
				return false;
		}
		else if(arg1 instanceof ArrayList)
		{
			ArrayList argArray = (ArrayList)arg1;
			if((argArray == null) || (argArray.size() <= 0))
				return true;
			else
				return false;
		}
		else if(arg1 instanceof LinkedList)
		{
			LinkedList list = (LinkedList)arg1;
			if((list == null) || (list.size() <= 0))
				return true;
			else
				return false;
		}
		else 
			return true;
		
	}

	
	public static String convertToMemoryUnits(double value, String units)
	{
		// Zero returns in the caller's own unit, e.g. "0.0|MB".
		if(value == 0)
		{
			return(String.valueOf(value) + "|" + units);
		}
		// An unrecognised unit leaves the divisor at zero, so the loop yields "0.0|KB".
		double divisor = 0;
		BigInteger bi = new BigInteger("1024");
		if(units.equalsIgnoreCase("KB"))
		{
			BigInteger be = bi.pow(1);
			divisor = Double.parseDouble(be.toString());
		}
		else if(units.equalsIgnoreCase("MB"))
		{
			BigInteger be = bi.pow(2);
			divisor = Double.parseDouble(be.toString());
		}
		else if(units.equalsIgnoreCase("GB"))
		{
			BigInteger be = bi.pow(3);
			divisor = Double.parseDouble(be.toString());
		}
		else if(units.equalsIgnoreCase("TB"))
		{
			BigInteger be = bi.pow(4);
			divisor = Double.parseDouble(be.toString());
		}
		else if(units.equalsIgnoreCase("PB"))
		{
			BigInteger be = bi.pow(5);
			divisor = Double.parseDouble(be.toString());
		}
		else if(units.equalsIgnoreCase("EB"))
		{
			BigInteger be = bi.pow(6);
			divisor = Double.parseDouble(be.toString());
		}
		else if(units.equalsIgnoreCase("ZB"))
		{
			BigInteger be = bi.pow(7);
			divisor = Double.parseDouble(be.toString());
		}
		else if(units.equalsIgnoreCase("YB"))
		{
			BigInteger be = bi.pow(8);
			divisor = Double.parseDouble(be.toString());
		}
		String returnValue = "";
		// Tries KB up to YB and stops at the first unit whose value is below 1024; e.g. 2048 MB
		// gives 2048*1024^2/1024^3 = 2.0 and "2.0|GB".
		for(int i=1;i<=8;i++)
		{
			double dividedValue =  value * divisor;
			BigInteger bi1 = bi.pow(i);
			double divBy = Double.parseDouble(bi1.toString());
			dividedValue /= divBy;
			dividedValue = round(dividedValue,3);
			returnValue = String.valueOf(dividedValue);
			// Values still 1024 or more at YB leave the last number with no unit suffix.
			if(!(dividedValue < 1024))
			{
				continue;
			}
			switch(i)
			{
				case 1:
					returnValue = new StringBuffer().append(returnValue).append("|KB").toString();
					break;
				case 2:
					returnValue = new StringBuffer().append(returnValue).append("|MB").toString();
					break;
				case 3:
					returnValue = new StringBuffer().append(returnValue).append("|GB").toString();
					break;
				case 4:
					returnValue = new StringBuffer().append(returnValue).append("|TB").toString();
					break;
				case 5:
					returnValue = new StringBuffer().append(returnValue).append("|PB").toString();
					break;
				case 6:
					returnValue = new StringBuffer().append(returnValue).append("|EB").toString();
					break;
				case 7:
					returnValue = new StringBuffer().append(returnValue).append("|ZB").toString();
					break;
				case 8:
					returnValue = new StringBuffer().append(returnValue).append("|YB").toString();
					break;
				default:
					break;
			}
			break;
		}
		return returnValue;
	}
	
	public static String convertToMemoryUnits(String value, String units)
	{
		// Throws NumberFormatException on text that is not a number and NullPointerException on
		// null.
		double doubleValue = Double.parseDouble(value);
		return(convertToMemoryUnits(doubleValue,units));
	}
	
	public static String convertMemoryValues(String value, String subtype, String base){
		String operator = new String();
		ArrayList byteList = new ArrayList();
		byteList.add("B");
		byteList.add("KB");
		byteList.add("MB");
		byteList.add("GB");
		byteList.add("TB");
		byteList.add("PB");
		BigInteger bi = new BigInteger("1024");
		double dbl = 0.0;
		if(value != null)
		{
			dbl = Double.parseDouble(value);
		}
		int count = 0;
		// Unit names are matched case-sensitively against B to PB; an unknown name leaves count at
		// zero and the value is returned unchanged.
		int subTypeLength = byteList.indexOf(subtype);
		int baseLength = byteList.indexOf(base);
		if((subTypeLength != -1) && (baseLength != -1) && (baseLength > subTypeLength))
		{
			count = baseLength-subTypeLength;
			operator = "1";
		}
		else if((subTypeLength != -1) && (baseLength != -1) && (baseLength < subTypeLength))
		{
			count = subTypeLength-baseLength;
			operator = "2";
		}

		BigInteger bi1 = bi.pow(count);
		if((count != 0) && (dbl != 0))
		{
			if((operator != null) && 
				 (operator.equals("1")))
			{
				// Converting to a larger unit divides, e.g. "2048" from KB to MB gives "2.0".
				dbl /= Double.parseDouble(bi1.toString());
			}
			else if((operator != null) && 
							(operator.equals("2")))
			{
				dbl *= Double.parseDouble(bi1.toString());
			}
			else
			{
				return value;
			}
			return String.valueOf(dbl);
		}
		return value;
	}
	
	/**
	 * Needs a scrollable ResultSet; it is left before the first row, and on SQLException the count
	 * is 0.
	 */
	public static int getRowCount(ResultSet res){
		int result = 0;
		try
		{
			res.last();
			result = res.getRow();
			res.beforeFirst();
		}catch(SQLException ex){
			ex.printStackTrace();
		}
		return result;
	}
	
	public static String getTestFrequency(String testName){
		String testFrequency = null;
		if(!isNull(testName)){
			IniFile iniFile = new IniFile(EgInstallInfo.getInstallDir()+"/manager/config/eg_ui.ini");
			testFrequency = iniFile.getValue("TEST_FREQUENCY",testName);
		}
		return testFrequency;
	}
	
	public static void main(String ar[])
	{
		Hashtable a = new Hashtable(3);
		a.put("A","One");
		a.put("B","Two");
		a.put("C","Three");

		Hashtable b = swap(a);
		System.out.println("Two = "+ b.get("Two"));
	}

	public static ArrayList myTokenizer(String source, String delimiter)
	{
		// Null or empty input gives null here, unlike the five-argument egTokenizer, which gives
		// an empty list.
		if((source == null) || (source.length() == 0))
				return null;
		ArrayList result = new ArrayList();
		String token = null;
		int END = 0, START = 0;
		END = source.indexOf(delimiter);
		while(END >= 0)
		{
			token = source.substring(START, END);
			result.add(token);
			// Skips one character only, so this is correct only for single-character delimiters.
			START = END + 1;
			END = source.indexOf(delimiter, START);
		}
		token = source.substring(START);
		result.add(token);
		return result;
	}

	/**
	 * Here delimiter is gets considered as a string not individual 
	 * characters. For eg if delimiter is <\r\n> then end result 
	 * will be delimited by only occurance of <\r\n> not individual <\r> & individual <\n>.
	 */
	public static ArrayList egTokenizer(String source, String delimiter)
	{
		if((source == null) || 
			 (source.length() == 0))
			 return null;
		ArrayList result = new ArrayList();
		String token = null;
		int END = 0, START = 0, stringLength = 0;
		stringLength = delimiter.length();
		END = source.indexOf(delimiter);
		while(END >= 0)
		{
			token = source.substring(START, END);
			result.add(token);
			// Advancing by the full delimiter length is what lets multi-character delimiters such
			// as "\r\n" work.
			START = END + stringLength;
			END = source.indexOf(delimiter, START);       
		}
		token = source.substring(START);
		result.add(token);
		return result;
	}

	public static final String[] getTokens(String source, String delimiter)
	{
		String[]	tokens = null;

		if(source == null)
		{
			return	null;
		}

		if(delimiter == null)
		{
			return	null;
		}
		
		// Empty tokens are dropped, so "a,,b" gives two tokens and a source of only delimiters
		// gives an empty array.
		ArrayList	list = egTokenizer(source, delimiter, false, false, false);
		int size = list.size();
		tokens = new String[size];

		for(int i=0; i<size; i++)
		{
			tokens[i] = (String)list.get(i);
		}

		return	tokens;
	}

	/**
	 * Here delimiter is gets considered as a string not individual 
	 * characters. For eg if delimiter is <\r\n> then end result 
	 * will be delimited by only occurance of <\r\n> not individual <\r> & individual <\n>.
	 */
	public static ArrayList egTokenizer(String source, String delimiter, boolean returnEmptyString, boolean uniqueString, boolean trimTokens)
	{
		if((source == null) || (source.length() == 0))
		{
			return new ArrayList();
		}
		ArrayList result = new ArrayList();
		String token = null;
		int END = 0, START = 0, stringLength = 0;
		stringLength = delimiter.length();
		END = source.indexOf(delimiter);
		while(END >= 0)
		{
			token = source.substring(START, END);
			
			if(trimTokens)
			{
				token = token.trim();
			}
			
			// An empty delimiter would match at every position; both branches must advance START
			// so the loop ends.
			if(!returnEmptyString && token.length() == 0)
			{
				START = END + stringLength;
				END = source.indexOf(delimiter, START);

				continue;
			}
			
			if(uniqueString)
			{
				// Uniqueness uses a linear contains, so cost grows with the square of the token
				// count.
				if(!result.contains(token))
				{
					result.add(token);
				}
			}
			else
			{
				result.add(token);
			}
			START = END + stringLength;
			END = source.indexOf(delimiter, START);       
		}
		token = source.substring(START);
		if(trimTokens)
		{
			token = token.trim();
		}
		if(!returnEmptyString && token.length() == 0)
		{
			return result;
		}
		if(uniqueString)
		{
			if(!result.contains(token))
			{
				result.add(token);
			}
		}
		else
		{
			result.add(token);
		}
		return result;
	}

}
