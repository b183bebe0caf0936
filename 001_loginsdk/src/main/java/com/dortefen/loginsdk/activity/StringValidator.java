/*
 * Static checks on user-entered strings, each built on a regular expression or a single pass over
 * the characters.
 */
package com.dortefen.loginsdk.activity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 输入框输入校验
 */

public class StringValidator {
	
	/**输入特殊字符校验
	 * @param s 校验的字符
	 * @return 如果包含特殊字符*  > < & | ( ) ? ' % = \ /  返回true，否则返回false
	 */
	public static boolean containsSpecialChars(String s){
		
		// Inside the brackets this forms one character class, so '|' is itself a member rather
		// than an alternation, and the backslash and slash are listed literally.
		String keyWord ="*|>|<|&|||(|)|?|'|%|=|\\\\|\\|/";
	        // matches() must consume the whole string, so the pattern is wrapped in ".*" on both
	        // sides to find a listed character anywhere.
	        String reg = ".*"+"["+keyWord+"]"+".*";
	        return Pattern.compile(reg).matcher(s).matches();

	}
	
	  /**
     * 是否为手机号
     * 
     * @param phoneNumber
     *            电话号码
     * @return 电话号码为手机号则返回<i>true</i>;否则返回<i>false</i>
     */
    public static boolean isPhoneNumber(final String phoneNumber) {
        // Expects exactly 11 digits starting with 1 and a second digit from 3 to 9. Example:
        // "13812345678" matches; "12812345678" fails on the second digit.
        final String phoneNumberRegex = "^1(3|4|5|6|7|8|9)\\d{9}$";
        final Pattern p = Pattern.compile(phoneNumberRegex);
        final Matcher m = p.matcher(phoneNumber);
        return m.matches();
    }

	/**
	 * 顺序字母，如abcd
	 */
	
	    public static boolean isAscendingSequence(String name){
		    // The string is lowercased first, so "AbC" counts the same as "abc".
		    char[] charArray = name.toLowerCase().toCharArray();  
	 		char lastone = '\0';  
			for (char c : charArray) {  
		 			// Each character must be exactly one code point above the previous one. "abcd"
		 			// returns true; "abd" returns false at 'd'. An empty string returns true.
		 			if(c != lastone + 1 && lastone != '\0'){  
			 			return false;  
			 		}  
			 		lastone = c;  
			 	}  
				return true;  
		}  
	           		  
	/**  
	 * 全字母  
	 */  
	 public static boolean isAlphabetic(String str) {  
	 		// null or empty returns false before any match is tried.
	 		return str==null||str.equals("") ? false : str.matches("[a-z|A-Z]+");  
	 	}  
	 
	
	/**  
	 * 全下划线  
	 */
	public static boolean isUnderscores(String str) { 
		 return str==null||str.equals("") ? false : str.matches("[_]+");  
	}
	/**  
	 * 全重复字母(或下划线、数字等)  
	 */ 
	public static boolean isRepeatedChar(String spec) { 
		 // Every character must equal the first after lowercasing. "aAa" returns true, "aab"
		 // returns false, and an empty string returns true.
		 char[] charArray = spec.toLowerCase().toCharArray();  
 		char lastone = '\0';  
		for (char c : charArray) {  
	 			if(c != lastone && lastone != '\0'){  
 					return false;  
 				}  
		       lastone = c;  
 			}  
		return true; 
	}
	
	/**  
	 * 全数字  
	 */
	 public static boolean isNumeric(String str) { 
		 // null or empty returns false; otherwise every character must be a digit, and \d means
		 // only 0 to 9 here.
		 return str==null||str.equals("") ? false : str.matches("[\\d]+");  
	 }

}
