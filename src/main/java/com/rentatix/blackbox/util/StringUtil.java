package com.rentatix.blackbox.util;

import java.io.ByteArrayOutputStream;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;

public final class StringUtil  {
    
	/**
	 * State labels for the getValue parser. They are only ever compared for equality.
	 */
	private static final int NAME = 0;
    private static final int EQUA = 1;
    private static final int VALS = 2;
    private static final int COMA = 4;
    private static final int CAPT = 7;
    
    // milliseconds
    private static final long ONE_SECOND = 1000;
    private static final long ONE_MINUTE = ONE_SECOND * 60;
    private static final long ONE_HOUR = ONE_MINUTE * 60;
    private static final long ONE_DAY = ONE_HOUR * 24;

    /**
     * Overloads are picked by static type, so a String held in an Object variable goes to
     * nchk(Object), where "" counts as present.
     */
    public static boolean nchk( String p ) {
    	return p != null && !p.equals( "" );
    }
    
    public static boolean nchk( Object p ) {
    	return p != null;
    }
    
	/**
	 * int 값을  length 만큼의 문자열로 반환하되, addChar 가 주어지고 길이가 부족할경우 오른쪽으로 addChar 를 추가하는 메소드~
	 * @param p int 형의 데이터
	 * @param len String 으로 반환되는 길이 
	 * @return String left align, right pad
	 */
	public static String left(int p, int len) { return left(p,len,null); }
	public static String left(int p, int len, String addChar) {
		return left(String.valueOf(p), len, addChar);
	}
	public static String left(long p, int len) { return left(p,len,null); }
	public static String left(long p, int len, String addChar) {
		return left(String.valueOf(p), len, addChar);
	}
	
	public static String left(float p, int len) { return left(p,len,null); }
	public static String left(float p, int len, String addChar) {
		return left(String.valueOf(p), len, addChar);
	}

	public static String left(double p, int len) { return left(p,len,null); }
	public static String left(double p, int len, String addChar) {
		return left(String.valueOf(p), len, addChar);
	}

	public static String left(Object p, int len) { return left(p,len,null); }
	/**
	 * With addChar, pads on the right with len copies of it and keeps the first len chars, so
	 * left("ab", 5, "*") gives "ab***". Without addChar, longer input is cut, but shorter input
	 * comes back unpadded.
	 */
	public static String left(Object p, int len, String addChar) {
		String tmpStr = (p == null ? "" : String.valueOf(p));
		
		if (addChar != null) {
			tmpStr += createString(addChar, len);
			tmpStr = left(tmpStr, len);
		} else {
			if (tmpStr.length() > len) {
				tmpStr = tmpStr.substring(0, len);
			}
		}

		return tmpStr;
	}
    
	/**
	 * int 값을  length 만큼의 문자열로 반환하되, addChar 가 주어지고 길이가 부족할경우 왼쪽으로 addChar 를 추가하는 메소드~
	 * @param p int 형의 데이터
	 * @param len String 으로 반환되는 길이 
	 * @return String right align, left pad
	 */
	public static String right(int p, int len) { return right(p,len,null); }
	public static String right(int p, int len, String addChar) {
		return right(String.valueOf(p), len, addChar);
	}
	public static String right(long p, int len) { return right(p,len,null); }
	public static String right(long p, int len, String addChar) {
		return right(String.valueOf(p), len, addChar);
	}
	
	public static String right(float p, int len) { return right(p,len,null); }
	public static String right(float p, int len, String addChar) {
		return right(String.valueOf(p), len, addChar);
	}

	public static String right(double p, int len) { return right(p,len,null); }
	public static String right(double p, int len, String addChar) {
		return right(String.valueOf(p), len, addChar);
	}

	public static String right(Object p, int len) { return right(p,len,null); }
	/**
	 * Mirror of left: right("7", 3, "0") gives "007". Without addChar, longer input keeps its last
	 * len chars.
	 */
	public static String right(Object p, int len, String addChar) {
		String tmpStr = (p == null ? "" : String.valueOf(p));

		if (addChar != null) {
			tmpStr = createString(addChar, len) + tmpStr;
			tmpStr = right(tmpStr, len);
		} else {
			if (tmpStr.length() > len) {
				tmpStr = tmpStr.substring(tmpStr.length() - len, tmpStr.length());
			}
		}
		return tmpStr;
	}
	
	public static String right(String tmpStr, int len) {
		if (tmpStr == null) { tmpStr = ""; }
			else {
				int l = tmpStr.length();
				if (l > len) {
					tmpStr = tmpStr.substring(l - len, l);
				}
			}
		return tmpStr;
	}
	
	/**
	 * 주어진 문자열을 nChar 길이 이하로 줄여준다.. ^^;;;
	 * @param text
	 * @param nChar
	 * @return
	 */
	public static String truncateNicely(String text, int nChar) {

		// Keeps whole words joined by single spaces and adds "..." if anything was left out,
		// staying within nChar chars. ("hello big world", 12) gives "hello big...". An nChar of 3
		// or less gives only that many dots. If the first word alone does not fit, text is cut
		// hard at nChar - 3 chars.
		String s;       // result

		// too short; can't truncate nicely
		if (nChar <= 3) {
			StringBuffer b = new StringBuffer(nChar);
			for (int i = 0; i < nChar; i++) {
				b.append(".");
			}
			return b.toString();
		}

		// available space, minus space for "..."
		int sublen = nChar - 3; 
		StringBuffer clippedtext = new StringBuffer();
		StringTokenizer st = new StringTokenizer(text);
		while (st.hasMoreTokens()) {
			String word = st.nextToken();
			// The +1 for a space is counted for the first word too, though no space precedes it.
			int cliplen = clippedtext.length();
			// +1 for space
			if (cliplen + word.length() + 1 <= sublen) {
				if (cliplen == 0) {
					clippedtext.append(word);
				} else {
					clippedtext.append(" ").append(word);
				}
			} else {
				if (clippedtext.length() == 0) { 
					// zero words yet
					clippedtext.append(text.substring(0, sublen));  
				}
				clippedtext.append("...");
				break;
			}
		}
		
		s = clippedtext.toString();
		return s;
	}

	public static final String replace(Object src_, Object fnd, Object rep) {

		String result;   // result
		
		if (src_ == null) {
			result = null;
		} else {
			String line = String.valueOf( src_ ); // text to change
			// String.valueOf turns a null fnd or rep into the text "null".
			String oldString = String.valueOf(fnd);              // old string to replace
			String newString = String.valueOf(rep);              // new String to insert
			int i = 0;           // index of oldString
			// Get the position of oldString
			i = line.indexOf( oldString, i );

			if ( (i >= 0) ) {
				char line2[];       // the text, as a char[]
				char newString2[];  // the new string, as char[]
				int oLength;        // length of old String
				// look for the next occurrence of oldString in line
				StringBuffer buf;  // new string buffer to create.

				line2 = line.toCharArray();
				newString2 = newString.toCharArray();
				oLength = oldString.length();
				buf = new StringBuffer(line2.length);
				buf.append(line2, 0, i).append(newString2);
				i += oLength;
				int j = i;     
				// Replace all remaining instances of oldString with newString.
				while ( (i = line.indexOf(oldString, i)) > 0) {
					buf.append(line2, j, i - j).append(newString2);
					i += oLength;
					j = i;
				}
				buf.append(line2, j, line2.length - j);
				result = buf.toString();
			} else {
				result = line;
			}
		}
			
		return result;
	}

	/**
	 * Replaces all instances of a string with another string inside a larger string,
	 * ignoring case when searching.
	 *
	 * @param src_ the value to search to perform replacements on
	 * @param fnd the value that should be replaced by rep
	 * @param rep the value that will replace all instances of fnd
	 * @return a String with all instances of fnd replaced by rep
	 */
	public static final String replaceIgnoreCase(Object src_, Object fnd, Object rep)
   	{

		String result;  // result		
		String line = String.valueOf(src_);
		String oldString = String.valueOf(fnd);
		String newString = String.valueOf(rep);
		
		if (src_ == null) {
			result = null;
		} else {
			// Matches are found in the lower-cased copies but copied from the original line. This
			// relies on toLowerCase keeping every char at the same index.
			String lcLine = line.toLowerCase();
			String lcOldString = oldString.toLowerCase();
			int i = 0;
			if( (i = lcLine.indexOf( lcOldString, i ) ) >= 0 ) {
				char line2[] = line.toCharArray();
				char newString2[] = newString.toCharArray();
				int oLength = oldString.length();
				StringBuffer buf = new StringBuffer(line2.length);
				buf.append( line2, 0, i ).append( newString2 );
				i += oLength;
				int j = i;

				while( (i = lcLine.indexOf( lcOldString, i )) > 0 ) {
					buf.append( line2, j, i - j ).append( newString2 );
					i += oLength;
					j = i;
				}
				buf.append(line2, j, line2.length - j);
				result = buf.toString();
			} else {
				result = line;
			}    
		}

		return result;
	}
	
	/**
	 * Latin1 으로 받아진 String 을 EUC_KR 로 변경하여 반환한다^^;;;
	 * @param s
	 * @return
	 */
	public static String a2k(String s) {
		// Re-reads the ISO-8859-1 bytes of s as EUC-KR. On failure the exception text is returned
		// in place of a string, as in the methods below.
		try {
			if (s == null) s = "";
			return new String(s.getBytes("ISO-8859-1"), "EUC-KR");
		} catch (Throwable thr) {
			return thr.toString();
		}
	}
	
	/**
	 * KSC5601 로 받아진 String 을 해당 OS 의 디폴트 인코딩방식으로 변환하여 반환한다^^
	 * @param s
	 * @return
	 */
	public static String k(String s) {
		try {
			// The bytes are decoded with the platform default charset.
			return (s == null ? null : new String(s.getBytes("KSC5601")));
		} catch (Throwable thr) {
			return thr.toString();
		}
	}

	public static String e(String s) {
		try {
			return (s == null ? null : new String(s.getBytes("8859_1")));
		} catch (Throwable thr) {
			return thr.toString();
		}
	}

	/**
	 * KSC5601 로 받아진 String 을 Latin1 으로 변환하여 반환한다^^
	 * @param s
	 * @return
	 */
	public static String k2e(String s) {
		try {
			return (s == null ? null : new String(s.getBytes("KSC5601"),"8859_1"));
		} catch (Throwable thr) {
			return thr.toString();
		}
	}
	
	public static String e2k(String s) {
		try {
			return (s == null ? null : new String(s.getBytes("8859_1"),"KSC5601"));
		} catch (Throwable thr) {
			return thr.toString();
		}
	}
	
	public static ArrayList split(Object obj) {
		return split(obj,",");
	}
	
	/**
	 * Cuts ba into chopSize pieces, the last one shorter: 10 bytes by 4 give 4, 4 and 2. chopSize
	 * must be positive; 0 fails on the division.
	 */
	public static ArrayList split(byte[] ba, int chopSize) {
        int tL = ba.length;
        ArrayList vec = new ArrayList(tL / chopSize + 1);
        int ix = 0;
        while (ix < tL) {
            int iL = tL - ix;
            if (iL > chopSize) {
                iL = chopSize;
            }
            byte[] sb = new byte[iL];
            System.arraycopy(ba, ix, sb, 0, sb.length);
            ix += sb.length;
            vec.add(sb);
        }
        return vec;
	}

	/**
	 * 주어진 String 을 가져 구분자가 있는 경우 토큰들을 생성해내고 그렇지 않은 경우 자기자신으로 구성된
	 * String 객체를 가지는 ArrayList 를 반환한다.
	 * @param obj
	 * @param de
	 * @return
	 */
	public static ArrayList split(Object obj, String de) {
		// Empty fields are kept: "a,b," gives [a, b, ""]. A null or empty obj or de gives an empty
		// list, not [""].
		ArrayList vec = new ArrayList();
		
		if ( obj == null || de == null || "".equals(de) || "".equals(obj) ) { return vec; }

		String str = String.valueOf( obj );
		int j = 0;

		while ( j >= 0 ) {
			int i = j;
			j = str.indexOf( de, j );
			if ( j < 0 ) {
				if ( i > str.length() ) {
					i = str.length();
				}
				vec.add( str.substring( i, str.length() ) );
				return vec;
			} else {
				vec.add( str.substring( i, j ) );
			}
			j += de.length();
		}
		return vec;
	}

	/**
	 * Returns {idx, array index} for the first entry of arr that starts exactly at idx, otherwise
	 * both MIN_VALUE. Array order decides ties, so a longer entry sharing a prefix with a shorter
	 * one must come first to win.
	 */
	private static int[] indexOf(String str, String[] arr, int idx) {
		int[] ret = new int[] { Integer.MIN_VALUE, Integer.MIN_VALUE };
		for(int i = 0; i < arr.length; i++) {
			int k = str.indexOf(arr[i], idx);
			if (k == idx) {
				ret[0] = k;
				ret[1] = i;
				break;
			}
		}
		return ret;
	}
	
	public static String remove(Object s1, Object s2) {
		String ret;
		
		if ( s1 == null )  ret = null; else {
			// A null s2 becomes "", which removes nothing.
			if ( s2 == null ) { s2 = ""; }
			ret = remove( String.valueOf(s1), String.valueOf(s2) );
		}
			
		return ret;	
	}
	
	/**
	 * Drops every non-overlapping occurrence of s2, scanning left to right.
	 */
	public static String remove(String s1, String s2) {

		StringBuffer sb = new StringBuffer( s1.length() );
		int is = 0, ie, iL = s2.length();
		
		// nothing to remove
		if ( iL == 0 ) { return s1; }
		
		while( true ) {
			ie = s1.indexOf( s2, is );
			if ( ie == -1 ) { break; }
			sb.append( s1.substring( is, ie ) );
			is = ie + iL;
		}
		
		sb.append( s1.substring( is, s1.length() ) );		
		return sb.toString();
	}
	
	/**
	 * Splits on arrTokenSeps only at nesting level zero. The level rises on arrBodyBeginStrs and
	 * falls on arrBodyEndStrs. The markers stay in the tokens, so "a,{b,c},d" with "," "{" "}"
	 * gives [a, {b,c}, d]. If the levels do not balance, the result is one element holding the
	 * whole str.
	 */
	public static ArrayList split(String str, String[] arrTokenSeps, String[] arrBodyBeginStrs, String[] arrBodyEndStrs) {
		ArrayList v  = new ArrayList();
		int v1 = 0, v2 = 0, lv = 0;
		// i runs up to str.length() inclusive so the text after the last separator is emitted.
		for(int i = 0; i <= str.length(); i++) {
			// Begin strings are tested before end strings, so a string listed in both always opens
			// a level.
			int[] ret = indexOf(str, arrBodyBeginStrs, i);
			if (ret[0] == i) {
				lv++;
			} else {
				ret = indexOf(str, arrBodyEndStrs, i);
				if (ret[0] == i) {
					lv--;
				} else {
					ret = indexOf(str, arrTokenSeps, i);
					if ((ret[0] == i && lv == 0) || i == str.length()) {
						v2 = i;
						v.add(str.substring(v1, v2));
						if (ret[1] != Integer.MIN_VALUE) {
							v1 = i + arrTokenSeps[ret[1]].length();
							// Skips the rest of the separator. The loop's i++ supplies the final
							// step.
							i += arrTokenSeps[ret[1]].length() - 1;
						}
					}
				}
			}
		}
		if (lv != 0) {
			if (v.size() > 0)
				v.clear();
			v.add(str);
		}
		return v;	
	}

	
	/**
		escape (convert) all HTML tag characters: < (lt) > (gt) to be
		displayed by the browser as simple characters 
		
		@param in the string to escape
		@return String with escaped values
	*/
	private static final char[] LT_ENCODE = "&lt;".toCharArray();
	private static final char[] GT_ENCODE = "&gt;".toCharArray();
	
	/**
	 * Only '<' and '>' are encoded; '&' and quotes pass through as they are.
	 */
	public static final String escapeHTMLTags(String in) {
		String ret;
		
		if (in == null) {
			ret = null;
		} else {
			if("".equals(in)) {
				ret = "";
			} else {
				int i = 0;
				int last = 0;
				char[] input = in.toCharArray();
				int len = input.length;
				StringBuffer out = new StringBuffer((int)(len * 1.3));
				char ch;
				for (; i < len; i++) {
					ch = input[i];
					// Chars above '>' are left here and copied later in bulk.
					if (ch > '>') {
					} else
					if (ch == '<') {
						if (i > last) {
								out.append(input, last, i - last);
						}
						last = i + 1;
						out.append(LT_ENCODE);
					} else
					if (ch == '>') {
						if (i > last) {
							out.append(input, last, i - last);
						}
						last = i + 1;
						out.append(GT_ENCODE);
					}
					
				}
			
				// Nothing was encoded, so the input instance itself is returned.
				if (last == 0) { return in; }
				if (i > last) { out.append(input, last, i - last); }

				ret = out.toString();
			}
		}
		return ret;
	}
	
	
	public static String getValue(String str, String key) {
		return getValue(str,key,"");
	}
	
/**
 * 키/값 형식의 주어진 인용부호(")를 넣을 수 있으며, , = { } " 들중 한개라도 포함될수 있는 문자열에서 주어진 키에 해당하는 값을 뽑아낸다.
 * @param str getValue 는 이 텍스트에서 값을 조사한다.
 * @param key 여기서 얻고자하는 값에 해당하는 key
 * @param rep 뽑아낼 문자열을 찾지못한 경우 치환할 기본값
 * @return
 */
	public static String getValue(String str, String key, String rep) {
		return getValue(str, key, rep, ',', '=', '{', '}');
	}
	
	/**
	 * Scans key=value pairs in one pass, using iExpected as a small state machine. A value wrapped
	 * in ENCAP/DECAP may hold separators, and the wrapping chars are not returned. Keys are
	 * compared ignoring case but are not trimmed, and the first matching pair wins. Example:
	 * getValue("id=7,name={a,b}", "NAME") gives "a,b".
	 */
	public static String getValue(String str, String key, String rep, char KEY_SEPARATOR, char VAL_SEPARATOR, char ENCAP, char DECAP) {
		
		if ("".equals(key) || "".equals(str) || key == null || str == null) { return rep; }
		
		int v1 = 0, v2 = 0, n1 = 0, n2 = 0, iExpected = NAME;
		boolean isEnclosed = false, isEncloser = false;
		
		char[] b = str.toCharArray();
		// The loop runs one step past the last char so that the final pair, which has no trailing
		// KEY_SEPARATOR, still reaches CAPT.
		for( int i = 0; i <= b.length; i++ ) {
		
			// On that extra step (i == b.length) the last char is read again instead of indexing
			// past the array.
			char c = b[ ( i + 1 >= b.length ? b.length - 1 : i ) ];
			
			// An ENCAP char starts an enclosed part wherever it appears. Everything up to DECAP is
			// skipped, so separators inside it are ignored.
			if ( c == ENCAP ) {
				isEncloser = true;
				v1 = i + 1;
				continue;
			} else if( isEncloser ) {
				if ( c == DECAP ) {
					isEncloser = false;				
					isEnclosed = true;
					iExpected = COMA;
					v2 = i;
				}
				continue;
			}
			
			if( iExpected == NAME ) {
				n1 = i;
				iExpected = EQUA;
			} else if( iExpected == EQUA ) {
				if( c == VAL_SEPARATOR ) {
					n2 = i;
					iExpected = VALS;
				}
				continue;
			}

			if( iExpected == VALS ) {
				v1 = i;
				iExpected = COMA;
			}
			
			if( iExpected == COMA ) {
			
				if( c != KEY_SEPARATOR && i != b.length ) {
					continue;
				}
				
				// An enclosed value already set v2 at its DECAP. Otherwise the value ends here at
				// the separator.
				if( isEnclosed ) { isEnclosed = false; } else { v2 = i; }
				
				iExpected = CAPT;
				
			}
			
			if( iExpected == CAPT ) {
			
				if ( str.substring( n1, n2 ).equalsIgnoreCase(key) ) {
					rep = str.substring( v1, v2 );
					break;
				} else {
					iExpected = NAME;
				}
				
			}
			
		}
		
		return rep;
		
	}

	/**
	 * Splits on '=' and ',' that are outside double quotes. CR, LF and tab are removed everywhere
	 * first, quoted parts included. Keys and values are trimmed, and each '"' in a value becomes a
	 * space, so a="x,y", b=2 gives {a=x,y, b=2}. A repeated key keeps its last value.
	 */
	public static Map getValueMap(String sLine) {
		
		if(sLine == null) {
			return new HashMap();
		}
			
		Map dataMap = new HashMap();
			
		int k1 = 0;
		int v1 = 0;
		int v2 = 0;
		String key = "";
		boolean in = false;
		
		sLine = replace(sLine,"\r","");
		sLine = replace(sLine,"\n","");
		sLine = replace(sLine,"\t","");
			
		for(int idx = 0;  idx < sLine.length();  idx++){
			char c = sLine.charAt(idx);
			if( c == '"' && in==false ){
				in = true;
			}else if( c == '"' && in==true ){
				in = false;
			}else if( (c == '=') && in==false ){
				int k2 = idx;
				v1 = idx+1;
				key = sLine.substring(k1,k2).trim();
			}else if( c == ',' && in==false ){
				k1 = idx+1;
				v2 = idx;
				String val = sLine.substring(v1,v2).replace('"',' ').trim();
				dataMap.put( key, val );
			}
				
			if( idx+1 == sLine.length() ){
				k1 = idx+1;
				v2 = sLine.length();
				String val = sLine.substring(v1,v2).replace('"',' ').trim();
				dataMap.put( key, val );
			}
		}
			
		return dataMap;
	}
	
	

	/** 
	 * This method returns a specified number of random numbers and letters.
	 * @param length Length of random string.
	 */
	private static final char[] numbersAndLetters = 
		"0123456789abcdefghijklmnopqrstuvwxyz0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
		
	private static Random randGen = null;
	private static Object initLock = new Object();
	public static final String randomString(int length) {
		
		if (length < 1) { return ""; }
		// Init of pseudo random number generator.
		if (randGen == null) {
			synchronized (initLock) {
				// Checked again under the lock so a thread that waited here does not replace a
				// generator another thread just made.
				if (randGen == null) {
					randGen = new Random();
				}
			}
		}
		// Create a char buffer to put random letters and numbers in.
		char [] randBuffer = new char[length];
		for (int i = 0; i < randBuffer.length; i++) {
			// nextInt(71) yields 0..70, so only the first 71 of the 72 table entries are drawn.
			// Digits appear twice in the table, so each digit comes up about twice as often as a
			// letter.
			randBuffer [i] = numbersAndLetters[randGen.nextInt(71)];
		}
		return new String (randBuffer);
	}


	public static final String defaultDelim = "@";
	
	public static String decode(String r) {
		return decode(r,defaultDelim);
	}
	
	public static String decode(String r, String delim) {
		try {
			if (delim != null && r.indexOf(delim) >= 0) {
				ArrayList v = split(r, delim);
				char[] o = new char[v.size()-1];
				for(int i = 1; i < v.size(); i++) {
					int charValue = Integer.parseInt((String) v.get(i), 16);
					o[i-1] = (char) charValue;
				}
				r = new String(o);
			}
		} catch (Exception e) {
		}
		return r;
	}

	public static String encode(String r) {
		return encode(r,defaultDelim);
	}

	public static String encode(String r, String delim) {
		try {
			String s = "";
			for(int i = 0; i < r.length(); i++) {
				s += delim + Integer.toString(r.charAt(i), 16).toUpperCase();
			}
			return s;
		} catch(Exception e) {
			return r;
		}
	}
	
	/**
	 * t1 과 t2 시간 차이를 반환한다
	 * @param t1
	 * @param t2
	 * @return
	 */
	public static String getTimeDiff(long t1, long t2) {
		// Formats |t1 - t2| as days:hours:minutes:seconds:millis, each right-aligned with spaces.
		// 90061001 ms gives "  1: 1: 1: 1:  1". right() keeps only the last digits, so 1234 days
		// shows as "234".
		long t3;
		
		if (t2 > t1) { t3 = t2 - t1 ; } else {	t3 = t1 - t2; }
		
		int dd = (int)(t3 / ONE_DAY);
		if (dd > 0) { 
			t3 -= dd * ONE_DAY;
		}
		
		int hh = (int)(t3 / ONE_HOUR);
		if (hh > 0) {
			t3 -= hh * ONE_HOUR;
		}

		int mm = (int)(t3 / ONE_MINUTE);
		if (mm > 0) {
			t3 -= mm * ONE_MINUTE;
		}
		
		int ss = (int)(t3 / ONE_SECOND);
		if (ss > 0) {
			t3 -= ss * ONE_SECOND;
		}
		
		int mi = (int)t3;
		
		return right("   " + dd,3) + ":"
				+ right("  " + hh,2) + ":"
				+ right("  " + mm,2) + ":"
				+ right("  " + ss,2) + ":"
				+ right("   " + mi,3);
	}

	// 배열에 값을 cChar 값으로 채우는 메소드
	public static String createString(char cChar, int iCount) {
		char[] cChars = new char[iCount];
		for(int i = 0; i < cChars.length; i++) {
			cChars[i] = cChar;
		}
		return new String(cChars);
	}

	public static String createString(String cChar, int iCount) {
		// The result length is iCount times cChar.length().
		StringBuffer out = new StringBuffer(iCount);
		for(int i = 0; i < iCount; i++) {
			out.append(cChar);
		}
		return out.toString();
	}

	// 주어진 문자열(str)에서 특정 문자(c)가 몇개 들어있는지 계산
	public static int getCharCount(String str, char c) {
		int cc = 0;
		for(int i = 0, len = str.length(); i < len; i++) {
			if (str.charAt(i) == c) cc++;
		}
		return cc;
	}
	
	public static boolean isWhite(char ch) {
		return(   ch == ' ' || ch == '\t' || ch == '\r' || ch == '\n' );
	}
	
	public static boolean isAlphaChar(char c) {
		for(int i = 0; i < numbersAndLetters.length; i++) {
			if (numbersAndLetters[i] == c) return true;
		}
		return false;
	}

	public static boolean isAlphaString(String s) {
		for(int i = 0; i < s.length(); i++) {
			if (!isAlphaChar(s.charAt(i))) { return false; }
		}
		return true;
	}
	
	/**
	 * 유틸리티	
	 * 
	 */
	public static String getStacktrace(Throwable e) {
          CharArrayWriter buf = new CharArrayWriter();
          PrintWriter writer = new PrintWriter(buf);
          Throwable throwable=e;
          throwable.printStackTrace(writer);
          return(buf.toString());
	}	
	
	/**
	 * '*' 와일드카드를 포함한 패턴(wild)과 src 가 일치하는지 검사한다.
	 * @param src
	 * @param wild
	 * @return
	 */
	public static boolean isMatchWildCard(String src, String wild) {
		if (!wild.equals("*")) {
			if (wild.indexOf('*') != -1) {
			
				int srcIndex = 0;
				int wildIndex = 0;
				int srcLength = src.length();
				int wildLength = wild.length();
			
				while (!(srcLength == srcIndex && wildLength == wildIndex)) {
				
					// src exhausted: a match only if the rest of the pattern is '*'
					if (srcLength == srcIndex) { return(wild.substring(wildIndex).replace("*", "").length() == 0); }
				
					if (wildLength == wildIndex) { return(false); }
				
					char c1 = src.charAt(srcIndex);
					char c2 = wild.charAt(wildIndex);
				
					if (c2 == '*') {
						if (wildIndex + 1 < wildLength && src.charAt(srcIndex) == wild.charAt(wildIndex + 1)) {
							wildIndex += 1;
						} else {
							srcIndex += 1;
						}
					} else {
						if (c1 == c2) {
							srcIndex += 1;
							wildIndex += 1;
						} else { return(false); }
					}
				
				}		
			
			} else { return(src.equals(wild)); }
		}
		return(true);
	}
	
	/**
	 * 바이트 배열의 16진수 바이트 문자열 표현을 반환한다^^;;;
	 * @param buff
	 * @return
	 */
	public static String b2h(byte[] buff) {
		return b2h(buff, 0, buff.length);
	}

	public static String b2h(byte[] buff, int offset, int len) {
		return b2h(buff, offset, len, 16);
	}

	public static String b2h(byte[] buff, int offset, int len, int cols) {
		StringBuffer sb = new StringBuffer();
		int L = 0;
		for (int i = offset, M = offset + len; i < M; i++) {
			// Integer.toHexString of a negative byte gives eight digits (-128 gives "ffffff80"),
			// and right() keeps the last two. These digits are lowercase, unlike hexString.
			sb.append(right("00" + Integer.toHexString(buff[i]),2));
			L++;
			if (L == cols) { L = 0; sb.append("\r\n"); } else {
				if (i + 1 < M) { sb.append(" "); }
			}
		}
		return sb.toString();		
	}
	
	
	/**
	 * 주어진 byte 의 2진문자열을 반환하되 그 길이를 8 로 맞춘다..
	 * @param b
	 * @return
	 */
	public static String binaryString(byte b) {
		// Negative bytes give 32 digits and are cut to the last 8. Short results are padded, so 5
		// gives "00000101".
		String s = Integer.toBinaryString(b);
		if (s.length() < 8)
			s = "00000000" + s;
		if (s.length() > 8)
			s = s.substring(s.length() - 8, s.length());
		return s;
	}

	/**
	 * 주어진 바이트의 16진 문자열 표현을 구해 반환한다.
	 * @param byte0
	 * @return
	 */
	public static String hexString(byte byte0) {
        StringBuffer sb = new StringBuffer();
        // byte0 >> 4 sign-extends a negative byte, and & 0xf keeps only the high nibble. 65 is 'A'
        // and 48 is '0', so (byte)0xAF gives "AF".
        char c1 = (char)(byte0 >> 4 & 0xf);
        if (c1 > '\t') {
            c1 = (char)(c1 - 10 + 65);
        } else {
            c1 += 48;
        }
        sb.append(c1);
        c1 = (char)(byte0 & 0xf);
        if (c1 > '\t') {
            c1 = (char)(c1 - 10 + 65);
        } else {
            c1 += 48;
        }
        sb.append(c1);
        return sb.toString();
	}

	/**
	 * 주어진 int 값의 16진 문자열 표현을 구해 반환한다.
	 * @param ik
	 * @return
	 */
	public static String hexString(int ik) {
        StringBuffer sb = new StringBuffer();
        // Walks eight nibbles from the top, always giving 8 uppercase digits: 255 gives
        // "000000FF".
        for(int i = 28; i >= 0; i -= 4) {
            char c1 = (char)(ik >> i & 0xf);
            if (c1 > '\t') {
                c1 = (char)(c1 - 10 + 65);
            } else {
                c1 += 48;
            }
            sb.append(c1);         
        }
        return sb.toString();
	}
	
	/**
	 * Errors are printed, and whatever was written so far is returned.
	 */
	public static String getBinaryHexDump(byte[] bin, int off, int len) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			writeBinaryHexDump(baos, bin, off, len);
		} catch (Throwable thr) {
			thr.printStackTrace();
		}
		String s = baos.toString();
		baos.reset();
		return s;
	}
	
	public static void writeBinaryHexDump(OutputStream out, byte[] bin, int off, int len)
		throws IOException {
			
		writeBinaryHexDump(out, bin, off, len, 16, 8);
			
	}
	
    /**
     * Each row holds the row counter as 8 hex digits (not the byte offset), then the bytes in hex
     * with a two-space gap every columns bytes, then a printable ASCII view with other bytes shown
     * as '.'. A short last row is padded with spaces in both parts.
     */
    public static void writeBinaryHexDump(OutputStream out, byte[] bin, int off, int len, int bytesPerLine, int columns)
        throws IOException
    {
        int iRow = 0;
        int iIdx = off;
        StringBuffer sb1 = new StringBuffer();
        StringBuffer sb2 = new StringBuffer();
        byte b;

        while (iIdx < off + len)
        {
            sb1.delete(0, sb1.length());
            sb2.delete(0, sb2.length());
            sb1.append(hexString(iRow));
            sb1.append(':');
            // <= runs one extra step so that a group gap is also written before the ASCII view.
            for (int iCol = 0; iCol <= bytesPerLine; iCol++) {

                if ((iCol % columns) == 0) {
                    sb1.append("  ");
                }
                
                if (iCol == bytesPerLine) { break; }
                
                String s1;
                if (iIdx < off + len) {
                    b = bin[iIdx];
                    s1 = hexString(b);
                } else {
                    b = (byte)' ';
                    s1 = "  ";
                }
                if (b >= 0x20 && b <= 0x7e) {
                    sb2.append((char)b);
                } else {
                    sb2.append(".");
                }
                sb1.append(s1);
                sb1.append(' ');
                iIdx++;
            }

            sb1.append(sb2.toString());
            sb1.append("\r\n");
            iRow++;
            // getBytes() uses the platform default charset.
            out.write(sb1.toString().getBytes());
        }
    }
	
	/**
	 * s 에 "" 가 들어와도 에러를 유발한다....
	 * startIdx 부터 endIdx-1 까지를 문자열로 반환한다..
	 * @param String s
	 * @param int startIdx
	 * @param int endIdx
	 * @return String
	 */
	public static String getB( String s, int startIdx, int endIdx ) 
	{

		if ( s == null ) 
		{ throw new NullPointerException("s can't be null"); }
		if( s.equals("") )
		{ throw new IllegalArgumentException("s can't be empty"); }
		if ( startIdx < 0 ) 
		{ throw new StringIndexOutOfBoundsException(startIdx); }
		if ( endIdx > s.getBytes().length ) 
		{ throw new StringIndexOutOfBoundsException(endIdx); }
		if ( startIdx > endIdx ) 
		{ throw new StringIndexOutOfBoundsException(endIdx - startIdx); }

		// Indexes are byte offsets into the platform default encoding, so a range can split a
		// multibyte char.
		byte[] b = s.getBytes();
		byte[] b2 = new byte[endIdx - startIdx];

		int j = 0;
		for ( int i = startIdx; i < endIdx; i++ ) 
		{

			b2[j] = b[i];
			j++;
		}

		return new String( b2 );
	}
	
	/**
	 * 주어진 문자열을 Timestamp 객체로 만들며, pattern 은 java.text.SimpleDateFormat 에서 서술하고 있는것과 같고 만약 pattern 이 null 이면  yyyy/MM/dd 로 가정^^
	 * @param pattern
	 * @param time
	 * @return
	 */
	public static Timestamp setTimeStamp(String pattern, String time) throws Exception
	{
		SimpleDateFormat df;
		Date date;
		try {			
			if ( pattern == null )
			{
				df = new SimpleDateFormat( "yyyy/MM/dd" );
			}
			else
			{
				df = new SimpleDateFormat( pattern );
			}
			// parse is lenient by default, so out-of-range fields roll over, and text after the
			// matched pattern is ignored.
			date = df.parse(time);
		}catch(Exception e) {
			// The failure is printed and then rethrown unchanged.
			e.printStackTrace();
			throw e;
		}
		return new Timestamp( date.getTime() );
	}
	
	/**
	 * 주어진 문자열을 Timestamp 객체로 만든다. yyyy/MM/dd 로 가정^^
	 * @param time
	 * @return
	 */
	public static Timestamp setTimeStamp(String time) throws Exception
	{
		return StringUtil.setTimeStamp( null, time );
	}

	/**
	 * 주어진 Timestamp 객체의 정보를 pattern 형식에 따라 문자열로 뽑아낸다. pattern 은 java.text.SimpleDateFormat 에서 서술하고 있는것과 같고 만약 pattern 이 null 이면  yyyy/MM/dd 로 가정^^
	 * @param pattern
	 * @param timeStamp
	 * @return
	 */
	public static String getTimeStamp(String pattern, Timestamp timeStamp)
	{
		SimpleDateFormat formatter;
		
		if ( pattern == null )
		{
			formatter = new SimpleDateFormat( "yyyy/MM/dd" );
		}
		else
		{
			formatter = new SimpleDateFormat( pattern );
		}
		return formatter.format( timeStamp );
	}

	/**
	 * 주어진 Timestamp 객체의 정보를 yyyy/MM/dd 형식의 문자열로 뽑아낸다.
	 * @param timeStamp
	 * @return
	 */
	public static String getTimeStamp( Timestamp timeStamp )
	{
		return StringUtil.getTimeStamp( null, timeStamp );
	}

	/**
	 * 주어진 문자열에 NULL 이 들어있을 경우 빈 문자열로 반환한다.
	 * @param str
	 * @return
	 */
	public static String null2Space( String str )
	{
		return str == null ? "" : str;
	}
	
	public static Vector getStrCut( String str, String cv )
	{
		Vector vt = new Vector();
		
		if ( str == null ) return vt;
		// == compares references. An empty string held in a different instance gets past this
		// check but still yields no tokens.
		if ( str == "" ) return vt;
		
		// Every char of cv is a delimiter, and runs of delimiters give no empty tokens.
		StringTokenizer st = new StringTokenizer( str, cv );
		while ( st.hasMoreTokens() )
		{
			vt.addElement( st.nextToken() );
		}
		
		return vt;
	}
	
	public static String zerostr( String str )
	{
		if ( str == null || str.equals( "" ) )
		{
			return "0";
		}
		
		return str;
	}
	
	/**
	 * 주어진 문자열의 소수점 부분을 floatLength 만큼 채우거나
	 * 반올림하여 잘라낸 결과를 반환
	 * @param str
	 * @param floatLength
	 * @return
	 */
	public static String alignFloat( String str, int floatLength )
	{
		// Rounds half up on the digit after floatLength, or pads with '0'. A carry runs left
		// through '9's and over the '.', and a new '1' goes at the front or after a leading '-':
		// ("9.96", 1) gives "10.0". The '.' is kept even when floatLength is 0, so ("1.5", 0)
		// gives "2.".
		if ( str != null )
		{
			String laststr = ""; // 반올림시 사용할 문자열
			int index = 0; // 소수점 인덱스 위치
			int last = 0; // 반올림 인덱스 위치
			int rest = 0; // 소수점 부분 남은 길이

			if ( str.indexOf( '.' ) == -1 ) // 소수점이 없다?
			{
				str = str + "."; // 일단 붙여주자.
				index = str.length() - 1;
			}
			else
			{
				index = str.indexOf( '.' );
				if ( index == 0 )
				{
					str = "0" + str;
				}
			}

			rest = str.length() - ( index + 1 ); // 소수점 나머지 길이 구한다.

			if ( rest > floatLength ) // 나머지 길이가 쪼개줄 길이와 비교
			{ // 남은길이 보다 쪼개줄 길이가 더 크다면
				last = str.length() - ( rest - floatLength );
				laststr = str.substring( last, last + 1 );
				if ( Integer.parseInt( laststr ) >= 5 ) // 반올림으로~
				{ // 5 이상일때만 반올림
					StringBuffer sb = new StringBuffer( str.substring( 0, last ) );
					int k = last - 1;
					while ( k >= 0 && ( sb.charAt( k ) == '.' || sb.charAt( k ) == '9' ) )
					{ // 9 는 0 이 되고 윗자리로 올린다 (소수점은 건너뜀)
						if ( sb.charAt( k ) == '9' ) sb.setCharAt( k, '0' );
						k--;
					}
					if ( k < 0 || sb.charAt( k ) == '-' ) sb.insert( k + 1, '1' ); else sb.setCharAt( k, (char) ( sb.charAt( k ) + 1 ) );

					str = sb.toString();
				}
				else
				{ // 5 미만일때는
					str = str.substring( 0, str.length() - ( rest - floatLength ) );
				}
			}
			else
			{
				for ( int i = rest; i < floatLength; i++ )
				{
					str = str + "0";
				}
			}
		}
		return str;
	}
	
	public static String alignFloat( double val, int floatLength )
	{
		// Double.toString gives exponent form such as 1.0E7 for magnitudes from 1e7 up or below
		// 1e-3, and that string is what gets aligned.
		return alignFloat( val+"", floatLength );
	}
	
	/**
	 * 주어진 문자열이 NULL 이거나 "" 상수일 경우 &nbsp; 로 대체된다.
	 * @param str
	 * @return
	 */
	public static String nbspConvert( String str )
	{
		return str == null || str.equals( "" ) ? "&nbsp;" : str;
	}
	/**
	 * 주어진 문자열이 NULL 이거나 "" 상수일 경우 <br> 로 대체된다.
	 * @param str
	 * @return
	 */
	public static String brConvert( String str )
	{
		if ( str == null || str.equals( "" ) )
		{
			return "<br>";
		}
		
		return str;
	}
	
	/**
	 * Sets null public String fields to "", including inherited and static ones. Fields that
	 * cannot be written, such as final ones, are skipped without notice.
	 */
	public static void fixNull( Object o )
	{
		if ( o == null ) return;
        Class c = o.getClass();
        if ( c.isPrimitive() ) return;
        Field[] fields = c.getFields();
        for ( int i = 0; i < fields.length; i++ )
        {
        	try
        	{
        		Object f = fields[i].get( o );
        		Class fc = fields[i].getType();
        		
        		if ( fc.getName().equals( "java.lang.String" ) )
        		{
        			if ( f == null )
        			{
        				fields[i].set( o, "" );
        			}
        			else
        			{
        				fields[i].set( o, f );
        			}
        		}
        	}catch( Exception e ){}	// Silently
        }
	}
	public static void fixNullAll( Object o )
	{
		fixNullAll( o, new IdentityHashMap() );
	}

	// seen : 이미 처리한 객체 (static 필드나 서로 가리키는 객체를 다시 돌지 않도록)
	private static void fixNullAll( Object o, Map seen )
	{
		// seen compares by identity. put returns the earlier entry for an object already visited,
		// so cycles and shared objects are walked only once.
		if ( o == null || seen.put( o, o ) != null ) return;
        Class c = o.getClass();

        if ( c.isPrimitive() ) return;
        
        if ( c.isArray() )
        {
	        int length = Array.getLength( o );
	        for( int i = 0; i < length; i++ )
	        {
	            // Null elements are skipped, not replaced, even in a String[].
	            Object element = Array.get( o, i );
	            fixNullAll( element, seen );
	            
	        }
        }
        else
        {
        	Field[] fields = c.getFields();
	        for ( int i = 0; i < fields.length; i++ )
	        {
	        	try
	        	{
	        		Object f = fields[i].get( o );
	        		Class fc = fields[i].getType();
	
	        		if ( fc.isPrimitive() ) continue;	// Do not process this field 
	        		
	        		if ( fc.getName().equals( "java.lang.String" ) )
	        		{
	        			if ( f == null )
	        			{
	        				fields[i].set( o, "" );
	        			}
	        			else
	        			{
	        				fields[i].set( o, f );
	        			}
	        		}
	        		else	// Nested field handling
	        		{
	        			if( f != null)
	        			{
		            		fixNullAll( f, seen );
	        			}
	        		}
	        	}catch( Exception e ){}	// Silently
	        }
        }
        
	}
	
	public static String nvl(int p)
	{
		return nvl(p, "");
	}
	
	public static String nvl(int p, String s) {String s1 = String.valueOf(p); return nvl(s1, s);}

	public static String nvl(String s) {
		return nvl(s, "");
	}

	/**
	 * Whitespace-only counts as empty, but a non-empty s comes back untrimmed.
	 */
	public static String nvl(String s, String s1) {
		if(s == null || s.trim().equals(""))
			return s1;
		else
			return s;
	}

	public static String stos(int p)
	{
		return stos(p, "");
	}
	
	public static String stos(int p, String s) {String s1 = String.valueOf(p); return stos(s1, s);}

	public static String stos(String s)
	{
		return stos(s, "");
	}
	
	public static String stos(String s, String s1) {
		if(s == null || s.trim().equals("")) return s1;
		else
			return s;
	}
	
	
	/**
	 * Returns a new array one longer, with value last. A null org gives a one-element array.
	 */
	public static Properties[] copyProperty(Properties[] org, Properties value) {
		Properties[] result;
		if ( org == null ) {
			result = new Properties[] { value };
		} else {
			try {
				result = new Properties[org.length+1];
				System.arraycopy(org, 0, result, 0, org.length);
				result[org.length] = value;
			} catch ( Exception e ) {
				result = org;
			}
		}
		return( result );
	}
	
	/**
	 * Fills a 10-char "xxx/xx/xxx" shape from the right with the chars of s. It pads with '0' and
	 * drops extra chars on the left: "12345" gives "000/12/345".
	 */
	public static String getSplitStr( String s )
	{	
		int j = s.length() - 1;
		char[] ch = s.toCharArray();
		char[] retch = new char[10];
		 
		for( int i = 9; i >= 0; i-- ){
			if( i == 3 || i == 6 ){
				retch[i] = '/';
			}else{
				if( j >= 0 ){
					retch[i] = ch[j--];
				}else{
					retch[i] = '0';
				}
			}
		}
		return new String( retch );
		
	}
	/**
	 * 파일 명 (확장자 제외) 을 length 길이에 맞추어 앞쪽을 '0' 으로 채워준다...
	 * @param String fileName  파일 명
 * @param int length        최대 길이 ( 이 길이보다 작을경우 채워준다.)
 * @param String fillChar        사용되지 않음 ( 항상 '0' 으로 채운다. )
	 * @return File Name + char
	 */
	public static String fillChar( String fileName, int length, String fillChar ) throws Exception
	{	
		// Left-pads the part before the last '.' with '0' to length, or cuts it from the left, and
		// keeps the extension: ("ab.txt", 5) gives "000ab.txt". A '.' at index 0 counts as no
		// extension.
		try {
				String retStr = "";
				char[] retch = null;
				String ext = "";		
				if( fileName.indexOf(".")>0 ){
					retStr = fileName.substring( 0, fileName.lastIndexOf(".") );
					ext = fileName.substring(fileName.lastIndexOf("."));
				}else{
					retStr = fileName;
				}
				
				
				int j = retStr.length() - 1;
				char[] ch = retStr.toCharArray();
				 retch = new char[length];
				 
				for( int i = length-1; i >= 0; i-- ){
	
						if( j >= 0 ){
							retch[i] = ch[j--];
						}else{
							retch[i] = '0';
						}
	
				}		
		
				if( retch == null) retch = new char[0];
				return new String(retch) + ext;
		}catch(Exception e){
			throw new Exception("StringUtil.fillChar() : "+e );
		}
		
	}
	

	public static String strReplace(String str, String oldChar, String newChar) {
		int index = 0;
		while (true) {
			index = str.indexOf(oldChar, index);
			if (index < 0) { break; }
			// index moves past the inserted text, so a newChar that contains oldChar is not
			// rescanned.
			str = str.substring(0, index) + newChar + str.substring(index + oldChar.length());
			index += newChar.length();
		}
		return str;
	}
	
	/**
	 * 주어진 String 을 addStr 로 기존 문자열의 왼편에 채움
	 * @param str
	 * @param pad
	 * @param addStr
	 * @return
	 */
	public static String lPad(String str, int pad, String addStr) {
		// addStr is repeated pad - str.length() times whatever its own length, so lPad("7", 3,
		// "ab") gives "abab7". Input that is already pad long or longer is returned unchanged.
		if (str == null)
			str = "";
		StringBuffer sb = new StringBuffer(pad);
		for (int i = 0; i < pad - str.length(); i++) {
			sb = sb.append(addStr);
		}
		return sb.toString() + str;
	}
	
	public static String rPad(String str, int pad, String addStr) {
		if (str == null)
		    str = "";
		StringBuffer sb = new StringBuffer(pad);
		for (int i = 0; i < pad - str.length(); i++) {
		    sb = sb.append(addStr);
		}
		return str + sb.toString();
	}
	/**
	 * 한글글자수를 계산해서 입력된 글자수에 따라 입력된 한글검색어만큼 반환한다. 
	 * str:대상문자열
	 * len:글자길이
	 * bEllipsis: .. 사용여부
	 */
	public static String getSubstring( String str, int len, boolean bEllipsis ) 
	{

		// Hangul chars count 2 and all others count 1. Copying stops at the first char that would
		// pass len, and the ".." is appended without counting toward len.
		StringBuffer strTemp = new StringBuffer();
		
		char[] ch = str.toCharArray();
		int n_length = 0;
		
		for ( int i = 0; i < ch.length; i++ )
		{
			if ( Character.UnicodeBlock.of( ch[i] ) == Character.UnicodeBlock.HANGUL_SYLLABLES 
						|| Character.UnicodeBlock.of( ch[i] ) == Character.UnicodeBlock.HANGUL_COMPATIBILITY_JAMO
						|| Character.UnicodeBlock.of( ch[i] ) == Character.UnicodeBlock.HANGUL_JAMO )
			{
				n_length += 2;
				if ( n_length > len )
				{
					if( bEllipsis )
					{
						strTemp.append( ".." );
					}
					break;
				}
				else
				{
					strTemp.append( ch[i] );
				}
			}
			else
			{
				n_length++;
				if ( n_length > len )
				{
					if( bEllipsis )
					{
						strTemp.append( ".." );
					}
					break;
				}
				else
				{
					strTemp.append( ch[i] );
				}
			}
		}
		
		return strTemp.toString();
	}	
	
	/**
	 * HTML 문서처리를 위해 텍스트에서 <BR>개행문자를 처리한다..
	 * @param comment
	 * @return
	 */
	public static String convertHtmlBr( String comment ) 
	{
		
		if( comment != null )
		{
			int length = comment.length();
		
			StringBuffer buffer = new StringBuffer();
			
			for ( int i = 0; i < length; i++ ) 
			{
				
				String tmp = comment.substring( i, i + 1 ); 
			   	
				// Only a "\r\n" pair becomes "<br>\r\n". A lone "\n", or a '\r' at the very end,
				// is left as it is.
				if ( "\r".compareTo( tmp ) == 0 && i + 1 < length )
				{
					tmp = comment.substring( ++i, i + 1 );
				
					if ( "\n".compareTo( tmp ) == 0 ) { buffer.append("<br>\r"); } else { buffer.append("\r");	}
				}
			
				buffer.append( tmp ); 
			}
		
			return buffer.toString();
		}		
		
		return "";
	}
	
	
	
	
	/**
	 * 예외상황이 발생하였을 경우 그 상황을 스트링으로 반환한다.
	 * @param ex Exception
	 * @return Exception String
	 */
	public static String stackTraceToString ( Throwable ex ) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		PrintStream p = new PrintStream( b );
		ex.printStackTrace( p );
		p.close();
		
		String stackTrace = b.toString();
		
		try {
			b.close();
		} catch ( IOException e ) {
			e.printStackTrace();
		}
		
		// Only CRLF line ends get <br>, so the result depends on the platform line separator that
		// printStackTrace writes.
		return convertHtmlBr(stackTrace);
		
	}	


	
/**
 * 파일 명에서 확장자('.' 포함)를 반환한다. 확장자가 없으면 null.
		*/

		public static String getFileExt( String fileName ) throws Exception
		{	
			try {
					String ext = null;
					
					if( fileName.indexOf(".")>0 ){
						ext = fileName.substring(fileName.lastIndexOf("."));
					}
			
					return ext ;
			}catch(Exception e){
				throw new Exception("StringUtil.fillChar() : "+e );
			}
			
		}		
		
		public static String getFileExtStr( String fileName )
		{	
			String ext = null;
			
			// A null fileName lands in the catch and yields the fixed fallback text instead of
			// null.
			try{
				if( fileName.indexOf(".")>0 ){
					ext = fileName.substring( fileName.lastIndexOf(".")+1 );
				}
			}catch(Exception e){
				ext = "알수없는파일";
			}
			
			return ext ;
			
			
		}	
		
		public static String getFileName( String fileName ) throws Exception
		{	
			try {
					String name = null;
					
					if( fileName.indexOf(".")>0 ){
						name = fileName.substring( 0, fileName.lastIndexOf(".") );
					}
			
					return name ;
			}catch(Exception e){
				throw new Exception("StringUtil.fillChar() : "+e );
			}
			
		}
		
		public static String getFileNameFromPath( String filePath ) throws Exception
		{	
			try {
					String name = null;
					
					// Only backslash separators are recognized. A path with none after index 0
					// gives null.
					if( filePath.indexOf("\\")>0 ){
						name = filePath.substring( filePath.lastIndexOf("\\") + 1 );
					}
			
					return name ;
			}catch(Exception e){
				throw new Exception("StringUtil.fillChar() : "+e );
			}
			
		}
		
		/**	코드에서 문자열 길이 구하기 위해	USC-2
		*	@param String str
		*	@return int tempSize
		*/
		
		public static int getCharLength( String str )
		{	
			int tempSize =0;
			int length = str.length();
		
			for ( int i =1; i<=length;i++) {
				// Any char above 127 counts as two.
				if( str.charAt(i-1) > 127 ) {
					tempSize += 2;
				} else {
					tempSize++;
				}
			}
			return tempSize;
		}		

}
