/*
 * Offers string helpers for blank checks, splitting on a regex, splitting at the first match only,
 * removing newlines or another pattern, and joining with a separator. The blank checks are static
 * and are also used by split. Apart from join, the other helpers are instance methods that keep no
 * state between calls.
 */
package org.melleno.client.common;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PGStringUtility 
{
	public static boolean isEmptyString(String value)
	{
		return !isNonEmptyString(value);
	}
	
	public static boolean isNonEmptyString(String value)
	{
		// Whitespace-only strings count as empty, so "  " gives false here and true from
		// isEmptyString.
		if((value != null) && (value.trim().length() > 0))
		{
			return true;
		}
		return false;
	}
	
	public String[] split(String stringWithDelims, String regexDelimeter, boolean trim)
	{		
		// The delimiter is compiled again on each call; callers that split often can pass a
		// precompiled Pattern to the other overload.
		Pattern compiledDelim = Pattern.compile(regexDelimeter);
		return this.split(stringWithDelims, compiledDelim, trim);
	}
	
	public String[] split(String stringWithDelims, Pattern compiledDelimeter, boolean trim)
	{	
		// stringWithDelims == null checked by helper method below:
		if(isEmptyString(stringWithDelims)) return new String[0];
		
		// Without trim, Pattern.split keeps inner empty pieces but drops trailing ones, so "a,,b,"
		// on "," gives ["a", "", "b"].
		String[] splitStrings = compiledDelimeter.split(stringWithDelims);
		
		if(trim)
		{
			ArrayList<String> splitStringsAsList = new ArrayList<String>();
			for(String currStr : splitStrings)
			{
				// Blank pieces are dropped and the rest trimmed, so " a, ,b " on "," gives ["a",
				// "b"].
				if((currStr != null) && PGStringUtility.isNonEmptyString(currStr))
				{
					String trimmedStr = currStr.trim();
					splitStringsAsList.add(trimmedStr);
				}
			}
			
			splitStrings = splitStringsAsList.toArray(new String[0]);
		}
		
		return splitStrings;
	}
	
	public String[] splitInTwo(Pattern pattern, String input)
	{	
		// Always returns two elements; null or empty input gives two nulls, and input with no
		// match gives [input, null].
		if((input == null) || (input.length() == 0)) return new String[2];
		// The limit of 2 keeps everything after the first match in the second part, so "k=v=w" on
		// "=" gives ["k", "v=w"].
		String[] parts = pattern.split(input, 2);
		String part0 = null;
		String part1 = null;
		if(parts != null)
		{
			if(parts.length > 0) part0 = parts[0];
			if(parts.length > 1) part1 = parts[1];
		}
		
		return new String[] { part0, part1 };
	}
	
	public String removeNewline(String input)
	{
		// Each run of carriage returns and line feeds is deleted, not replaced by a space, so
		// "a\r\nb" becomes "ab".
		Pattern newlinePattern = Pattern.compile("[\r\n]+");
		String cleansedMetadataValue = removePattern(input, newlinePattern);
		return cleansedMetadataValue;
	}
	
	public String removePattern(String input, Pattern pattern)
	{
		Matcher m = pattern.matcher(input);
		String rval = m.replaceAll(""); 
		return rval;
	}
	
	public static String join(String[] valuesToJoin, String joinWith) 
	{
		StringBuffer sb = new StringBuffer("");
		if(valuesToJoin != null && valuesToJoin.length > 0) {
			for(String value : valuesToJoin) 
			{
				// The separator is added only once something has been appended, so leading null or
				// empty values add none: {"", "a"} gives "a", while {"a", null, "b"} with ","
				// gives "a,,b".
				if((sb.length() > 0) && (joinWith != null)) {
					sb.append(joinWith);
				}
				if(value != null) {
					sb.append(value);
				}
			}
		}
		String joined = sb.toString();
		return joined;
	}

}
