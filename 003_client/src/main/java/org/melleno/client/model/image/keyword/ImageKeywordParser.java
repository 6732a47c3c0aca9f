package org.melleno.client.model.image.keyword;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.melleno.client.common.PGStringUtility;

/**
 * This class provides helper functions for parsing and validating <code>Keywords</code>
 */
public class ImageKeywordParser {
	
	private Pattern invalidCharPattern = Pattern.compile("[" + INVALID_CHARS + "]");
	private Pattern specialCharPattern = Pattern.compile("[" + SPECIAL_CHARS + "]");
	private Pattern doubleAndPattern = Pattern.compile(AND_OPERATOR_REGEX);
	private Pattern doubleOrPattern = Pattern.compile(OR_OPERATOR_REGEX);
	private Pattern tokenPattern = Pattern.compile(TOKEN_REGEX);

	private static final String SPECIAL_CHARS = "\\+\\-\\!\\(\\)\\{\\}\\[\\]\\^\\~\\*\\?\\:\\\\";
	private static final String INVALID_CHARS = SPECIAL_CHARS + "\"";
	private static final String AND_OPERATOR_REGEX = "(\\&\\&)+";
	private static final String OR_OPERATOR_REGEX = "(\\|\\|)+";
	private static final String TOKEN_REGEX = "(\"+[^\"]*\"+[\\s,]*)|([^\"\\s,]+[\\s,]*)";
	
	/**
	 * Validate the keyword. Return true if it is proper. Return false if the keyword has invalid characters
	 * 
	 * @param keyword
	 * @return true if the keyword is valid. Otherwise, return false
	 */
	public boolean isKeywordValid(String keyword) {
		if (PGStringUtility.isEmptyString(keyword)) {
			return false;
		}
		Matcher matcher = invalidCharPattern.matcher(keyword);
		if (matcher.find()) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Returns the string with all invalid characters removed.
	 * 
	 * @param rawKeywordString a String that potentially contains invalid characters
	 * @return the string without any invalid characters
	 */
	public String removeInvalidCharacters(String rawKeywordString) {
		return sanitize(rawKeywordString, invalidCharPattern);
	}

	/**
	 * Removes all characters matching the pattern, then collapses runs of "||" into "|"
	 * and runs of "&&" into "&".
	 * 
	 * @param string any string
	 * 
	 * @param pattern the regex pattern describing all invalid chars
	 * 
	 * @return the cleaned string
	 */
	private String sanitize(String string, Pattern pattern) {
		if (!PGStringUtility.isEmptyString(string)) {
			Matcher matcher = pattern.matcher(string);
			String result = matcher.replaceAll("");
			matcher = doubleOrPattern.matcher(result);
			result = matcher.replaceAll("|");
			matcher = doubleAndPattern.matcher(result);
			result = matcher.replaceAll("&");
			string = result;
		}
		return string;
	}
	
	private static String removeMatches(String string, Pattern pattern) {
		Matcher matcher = pattern.matcher(string);
		String result = matcher.replaceAll("");
		return result;
	}
	
	private String removeSpecialCharacters(String string) {
		String result = sanitize(string, specialCharPattern);
		return result;
	}
	
	public String[] getKeywords(String rawKeywordString) {
		List<String> keywords = new ArrayList<String>();
		rawKeywordString = sanitize(rawKeywordString, specialCharPattern);
		if (!PGStringUtility.isEmptyString(rawKeywordString)) {
			Matcher matcher = tokenPattern.matcher(rawKeywordString);
			Pattern commaPattern = Pattern.compile("[\",]+");
			while (matcher.find()) {
				String currentKeyword = matcher.group();
				Matcher m = commaPattern.matcher(currentKeyword);
				currentKeyword = m.replaceAll("");
				if (PGStringUtility.isNonEmptyString(currentKeyword)) {
					keywords.add(currentKeyword.trim());
				}
			}
		}
		return keywords.toArray(new String[0]);
	}

}
