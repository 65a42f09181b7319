/*
 * Fills placeholder tags in a message template with values from a syslog record's data field and
 * prints each step. The entry method cuts a hard-coded fixed-width record into fields, prints
 * them, and runs a sample template through checkWhichRulesToApply. That method reads the character
 * after the template's first '&' to pick rules, or uses the '$' rule when there is no '&'. It then
 * calls the '&' helpers in a fixed order: numeric &n, &>En, &>Mn, lower-case, upper-case, then
 * mixed. Each helper receives the previous result and finishes any leftover numeric or letter
 * tags. The helpers read only their arguments, and most return their input unchanged when an
 * exception occurs.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class AsAbapSysLogTestHelper {
	
/**
 * Written by the entry method, first with the record's tail and then with sample '&'-tagged
 * values; the methods that take an SLGDATA parameter use that argument, which hides this field.
 */
static String SLGDATA = "";

public static void main(String[] args) {
	replacingDataWithTSL1toCENTDATAdata(); 
}

/**
 * The fields are only printed; decoding uses the SLGDATA, TSD2 and message values assigned near
 * the end, with message passed as TSD1 to supply the lower-case values. Nothing here catches
 * exceptions, so a record shorter than an endIndex ends the run with
 * StringIndexOutOfBoundsException.
 */
static void replacingDataWithTSL1toCENTDATAdata() {
	String data ="mQ0I20131128133424000583600000RD                                                                                   0|||||/////recv10054                   NiIReadrecv   nixxi.cp4436";
	String message ="Operating system call &5&5&4 failed (error no. &>E5)";
	message ="Error &>E6 : &7&8&8&8&8&8 in Module &8(&3)";
	message ="Error &>M5 for write/read access to a file. File = &a&b&c&d&e&f  ";
	message ="SQL error $$$$$ for $$$ access to table $$$$$$$$";
	message ="SQL error &a &b &c &d";
    message ="&a192.168.8.5572 &bhost01.example                              ";
	
	// fixed-width syslog record: each field ends at the next endIndex
	int startIndex = 0, endIndex = 4;
	String SLGTYPE = data.substring(startIndex, endIndex);
	System.out.println("SLGTYPE  :" + SLGTYPE);

	startIndex = endIndex;
	endIndex = 20;
	String SLGDATTIM = data.substring(startIndex, endIndex);
	System.out.println("SLGDATTIM   :" + SLGDATTIM);

	startIndex = endIndex;
	endIndex = 32;
	String SLGPROC = data.substring(startIndex, endIndex);
	System.out.println("SLGPROC  :" + SLGPROC);

	startIndex = endIndex;
	endIndex = 40;
	String SLGLTRM = data.substring(startIndex, endIndex);
	System.out.println("SLGLTRM  :" + SLGLTRM);

	startIndex = endIndex;
	endIndex = 52;
	String SLGUSER = data.substring(startIndex, endIndex);
	System.out.println("SLGUSER  :" + SLGUSER);

	startIndex = endIndex;
	endIndex = 72;
	String SLGTC = data.substring(startIndex, endIndex);
	System.out.println("SLGTC  :" + SLGTC);

	startIndex = endIndex;
	endIndex = 112;
	String SLGREPNA = data.substring(startIndex, endIndex);
	System.out.println("SLGREPNA  :" + SLGREPNA);

	startIndex = endIndex;
	endIndex = 115;
	String SLGMAND = data.substring(startIndex, endIndex);
	System.out.println("SLGMAND  :" + SLGMAND);

	startIndex = endIndex;
	endIndex = 116;
	String SLGMODE = data.substring(startIndex, endIndex);
	System.out.println("SLGMODE  :" + SLGMODE);
	
	startIndex = endIndex;
	endIndex = 180;
	// The tail [116,180) goes into the static field rather than a local.
	SLGDATA = data.substring(startIndex, endIndex);
	System.out.println("SLGDATA  :" + SLGDATA);
	
	// Each value is prefixed with '&' and a capital letter, so splitting on '&' lets the
	// upper-case helper key the values by letter.
	SLGDATA = "&A192.168.10.58 &Bhostname              ";
	String combinedMessage = "SQL error &A &B &a&b&c &d";
	String TSD2 = "SQL error  &a&b&c &d";
	// Traced: TSD2's first tag is '&a' and it contains no '&A', so only the lower-case rule runs.
	// message supplies a→"192.168.8.5572" and b→"host01.example", and &c and &d find no value and
	// are removed. The result is "SQL error  192.168.8.5572host01.example ".
	String s = checkWhichRulesToApply(SLGDATA,TSD2,message);
	System.out.println("Decrypted message  :" + s);
	
	
}

/**
 * TSD2 is the template, TSD1 supplies the lower-case values, and SLGDATA supplies the numeric,
 * upper-case, &>E, &>M and '$' values. Returns TSD2 unchanged when it holds neither '&' nor '$',
 * and also when any step throws.
 */
static String checkWhichRulesToApply(String SLGDATA,String TSD2,String TSD1){
	boolean flgNumericRules = false;
	boolean flgErrorCaseRule= false;
	boolean flgMessageRule = false;
	boolean flgAllAlphaRule = false;
	boolean flgAllCapsRule = false;
	boolean flgAllAlphaUpperAndLOwerRule = false;
	boolean flgNoneRules = false;
	boolean flgDollorRules = false;
	String str="";
	String returnString=TSD2;
	try{
		// Only the character after the first '&' chooses the main rule. A template that ends in
		// '&' makes this substring throw, and the catch below then returns TSD2.
		if(TSD2.indexOf("&") > -1){
			String s1= TSD2.substring(TSD2.indexOf("&")+1,TSD2.indexOf("&")+2);
			System.out.println("S1 :"+s1);
			char firstChar = s1.charAt(0);
			// Example: "call &5&5&4 failed" starts with '&5', so the numeric rule is chosen.
			if(isNextCharInteger(s1)){
				flgNumericRules = true;
			}else if(isNextCharAlphapet(firstChar)){
				// Both tags anywhere in the template select the mixed rule, whichever of them
				// comes first.
				if(TSD2.indexOf("&A") > -1 && TSD2.indexOf("&a") > -1){
					flgAllAlphaUpperAndLOwerRule = true;
					System.out.println("Applied upper and lower case rules");
				}else{
					if(isLowerCase(firstChar)){
						flgAllAlphaRule = true;
					}
					if(isUpperCase(firstChar)){
						flgAllCapsRule = true;
					}
				}
			}
			// In "&>E5" the first '&' is followed by '>', which sets no numeric or letter flag, so
			// this separate search finds the tag; it counts only when a digit follows "&>E".
			if(TSD2.indexOf("&>E") > -1){
				str = TSD2.substring(TSD2.indexOf("&>E")+3,TSD2.indexOf("&>E")+4);
				System.out.println("S2 :"+str);
				if(isNextCharInteger(str)){
					flgErrorCaseRule=true;
				}
			}
			if(TSD2.indexOf("&>M") > -1){
				str = TSD2.substring(TSD2.indexOf("&>M")+3,TSD2.indexOf("&>M")+4);
				System.out.println("S3 :"+str);
				if(isNextCharInteger(str)){
					flgMessageRule=true;
				}
			}			
		}else if(TSD2.indexOf("$") > -1){
			flgDollorRules = true;
		}else{
			flgNoneRules=true;
		}
		if(flgNoneRules){
			return returnString;
		}
		if(flgNumericRules){
			// After the numeric pass, a letter tag at the head of what remains is finished by the
			// lower-case helper (values from TSD1) or the upper-case helper (values from SLGDATA).
			returnString = replacingAmbersandWithRules(SLGDATA,TSD2); 
			if(returnString.indexOf("&") > -1){
				String s1= returnString.substring(returnString.indexOf("&")+1,returnString.indexOf("&")+2);
				System.out.println("S4 :"+s1);
				char firstChar = s1.charAt(0);
				if(isNextCharAlphapet(firstChar)){
					if(isLowerCase(firstChar)){
						returnString = replacingAmbersandLowerCaseWithRules(SLGDATA,returnString,TSD1);
					}
					if(isUpperCase(firstChar)){
						returnString = replacingAmbersandUpperCaseWithRules(SLGDATA,returnString);
					}
				}
			}
		}
		if(flgErrorCaseRule){
			// If the numeric pass has not run, this starts again from TSD2. After "&>En" is
			// replaced, the first remaining tag is filled numerically when it is a digit tag.
			if(flgNumericRules == false){
				returnString = TSD2;
			}
			returnString = replacingAmbersandAndErrorWithRules(SLGDATA,returnString); 
			if(returnString.indexOf("&") > -1){
				String s1= returnString.substring(returnString.indexOf("&")+1,returnString.indexOf("&")+2);
				System.out.println("S4 :"+s1);
				if(isNextCharInteger(s1)){
					returnString = replacingAmbersandWithRules(SLGDATA,returnString);
				}
			}
		}
		// Same sequence as the &>E case, using the "&>Mn" tag.
		if(flgMessageRule){
			if(flgNumericRules == false){
				returnString =TSD2;
			}
			returnString = replacingAmbersandAndMessageWithRules(SLGDATA,returnString); 
			if(returnString.indexOf("&") > -1){
				String s1= returnString.substring(returnString.indexOf("&")+1,returnString.indexOf("&")+2);
				System.out.println("S5 :"+s1);
				if(isNextCharInteger(s1)){
					returnString = replacingAmbersandWithRules(SLGDATA,returnString);
				}
			}
		}
		
		// Lower-case tags are filled first; numeric tags are then filled only when the first '&'
		// left is followed by a digit.
		if(flgAllAlphaRule){
			returnString = replacingAmbersandLowerCaseWithRules(SLGDATA,returnString,TSD1);	
			if(returnString.indexOf("&") > -1){
				String s1= returnString.substring(returnString.indexOf("&")+1,returnString.indexOf("&")+2);
				System.out.println("S4 :"+s1);
				if(isNextCharInteger(s1)){
					returnString = replacingAmbersandWithRules(SLGDATA,returnString);
				}				
			}
		}		
		if(flgAllCapsRule){
			returnString = replacingAmbersandUpperCaseWithRules(SLGDATA,returnString);	
			if(returnString.indexOf("&") > -1){
				String s1= returnString.substring(returnString.indexOf("&")+1,returnString.indexOf("&")+2);
				System.out.println("S4 :"+s1);
				if(isNextCharInteger(s1)){
					returnString = replacingAmbersandWithRules(SLGDATA,returnString);
				}				
			}
		}
		// The mixed helper is followed by one numeric pass and then one single-case pass,
		// whichever case heads the remaining tags.
		if(flgAllAlphaUpperAndLOwerRule){
				returnString = replacingAmbersandUpperAndLowerCaseWithRules(SLGDATA,returnString,TSD1);
				if(returnString.indexOf("&") > -1){
					System.out.println("Inside upper lower satisfied and checking & ");
					String s1= returnString.substring(returnString.indexOf("&")+1,returnString.indexOf("&")+2);
					System.out.println("S4 :"+s1);
					if(isNextCharInteger(s1)){
						returnString = replacingAmbersandWithRules(SLGDATA,returnString);
					}
				}
				if(returnString.indexOf("&") > -1){
					String s1= returnString.substring(returnString.indexOf("&")+1,returnString.indexOf("&")+2);
					System.out.println("S4 :"+s1);
					char firstChar = s1.charAt(0);
					if(isNextCharAlphapet(firstChar)){
						System.out.println("Inside upper lower satisfied and checking lower or higher ");
						System.out.println("C value :" + firstChar);
						if(isLowerCase(firstChar)){
							returnString = replacingAmbersandLowerCaseWithRules(SLGDATA,returnString,TSD1);
						}
						if(isUpperCase(firstChar)){
							returnString = replacingAmbersandUpperCaseWithRules(SLGDATA,returnString);
						}
					}
				}
		}
		// Uses TSD2 directly; this branch is reached only when no '&' rule has run.
		if(flgDollorRules){
			returnString =replacingDollorsWithRules(SLGDATA,TSD2);	
		}
	}catch (Exception e) {
		// Any exception discards partial work and returns the raw template.
		returnString = TSD2;
	}
	return returnString;
}
 
/**
 * Each "&n" takes the next n characters of SLGDATA in order. Example: "call &5&5&4 x" with SLGDATA
 * "ABCDEFGHIJKLMN" gives "call ABCDEFGHIJKLMN x". Only one digit is read, so "&12" takes one
 * character and leaves "2" as text, and "&0" deletes the tag.
 */
private static String replacingAmbersandWithRules(String SLGDATA, String returnString) {
	String oldReturnString = returnString;
	String currentTSD2 = returnString;
	String remainingSLG = SLGDATA;
	 boolean flag = true;
	 try{
			String replacedString = "";
			int parsedStringValue = 0;
			
			if(currentTSD2.indexOf("&") > -1){
				boolean nextCharNumeric = false;
				String s1= currentTSD2.substring(currentTSD2.indexOf("&")+1,currentTSD2.indexOf("&")+2);
				System.out.println("S1 :"+s1);
	    		if(isNextCharInteger(s1)){	
	    			nextCharNumeric = true;
	    		}
				if(nextCharNumeric == true){
					while(flag){
						if(currentTSD2.indexOf("&") > -1){
			    			String value = currentTSD2.substring(currentTSD2.indexOf("&"),currentTSD2.indexOf("&")+2);
			    			// the digit after '&' is the number of SLG characters to take
			    			parsedStringValue = parsingIntegerValue(value.substring(1));
			    			// Stops at the first '&' that is not followed by a digit, keeping the
			    			// replacements already made.
			    			if(parsedStringValue == -1){
			    				break;
			    			}
				    		// Throws when fewer than n characters remain; the catch then returns
				    		// the input with no replacements at all.
				    		String sub = remainingSLG.substring(0, parsedStringValue);
				    		// s runs up to and including the "&n" tag and s4 is the rest, so
				    		// replaceAll can swap the tag at the end of s.
				    		String s = currentTSD2.substring(0, currentTSD2.indexOf("&")+2);
				    		System.out.println("S2 :"+s);
				    		String s4 = currentTSD2.substring(s.length());
				    		System.out.println("S3 :"+s4);
				    		replacedString = replaceAll(s,value,sub);    		
				    		currentTSD2 = replacedString+s4;
				    		returnString = currentTSD2;
		    				if(currentTSD2.indexOf("&") > -1){
		    					flag = true;
		    					// Consumed characters are dropped only while more tags remain.
		    					remainingSLG = remainingSLG.substring(parsedStringValue);
		    					System.out.println("AsAbapSysLogTestHelper flag is true ");
					    	}else{
					    		flag = false;
					    		System.out.println("AsAbapSysLogTestHelper flag is false ");
					    	}	
						
				    	} 
					}
					
				}			
			}
	 }catch (Exception e) {
		 returnString =oldReturnString;
	}
	
	return returnString;
}
/**
 * True when Integer.parseInt accepts the text with a value of zero or more; callers pass one
 * character.
 */
private static boolean isNextCharInteger(String str) {
	boolean flag=false;
	if(parsingIntegerValue(str) >= 0){
		flag = true;
	}
	return flag;
}
/**
 * Returns -1 for anything parseInt rejects, and callers treat -1 as "not a digit".
 */
private static int parsingIntegerValue(String str) {
	int parsedStringValue = 0;
	try{
		parsedStringValue = Integer.parseInt(str);
	}catch(Exception e){
		parsedStringValue = -1;
	}
	return parsedStringValue;
}

/**
 * ASCII a–z only.
 */
private static boolean isLowerCase(char firstChar) {
	boolean flag = false;
	if(firstChar >= 'a' && firstChar<='z'){
		flag  = true;
	}
	return flag;
}
// returns the part of source before pattern followed by replacement; anything after pattern is dropped
private static String replaceAll(String source, String pattern, String replacement) {
    // Callers pass a source that ends in pattern and append the tail themselves. If pattern is
    // absent, indexOf returns -1 and substring throws.
    System.out.println("AsAbapSysLogTestHelper Calling replace all method");
	String replacedString = source.substring(0, source.indexOf(pattern));
	// A missed lookup in a helper's table arrives here as null, so the tag is deleted.
	if(replacement == null){
		replacement = "";
	}
	replacedString = replacedString + replacement;	
	return replacedString;

}

/**
 * ASCII A–Z only.
 */
private static boolean isUpperCase(char firstChar) {
	boolean flag = false;
	if(firstChar >= 'A'&& firstChar<='Z'){
		flag  = true;
	}
	return flag;
}



/**
 * ASCII letters only.
 */
private static boolean isNextCharAlphapet(char firstChar) {
	boolean flag = false;
	if(isLowerCase(firstChar) || isUpperCase(firstChar)){
		flag = true;
	}
	return flag;
}




/**
 * The digit after "&>E" is the number of SLGDATA characters to take, starting at offset 14.
 * Example: "Error &>E6 : x" becomes "Error " + SLGDATA[14,20) + " : x". Only the first "&>E" is
 * handled, and a short SLGDATA returns the input.
 */
private static String replacingAmbersandAndErrorWithRules(String SLGDATA,String returnString) {
	String oldTSD2TSD1String = returnString;
	String s = "";
	try{
		String errorCode = "&>E";
		String str = returnString.substring((returnString.indexOf(errorCode) + errorCode.length()), (returnString.indexOf(errorCode) + errorCode.length() + 1));
		if(isNextCharInteger(str)){
			int value = parsingIntegerValue(str);
			// The start offset is fixed and does not depend on how other rules consumed SLGDATA.
			int countSLGData = 14;
			s = SLGDATA.substring(countSLGData, countSLGData + value);
			// replaceAll keeps the text before the four-character tag and adds s; the text after
			// the tag is appended separately.
			returnString = replaceAll(returnString, returnString.substring(returnString.indexOf("&>E"),returnString.indexOf("&>E") + 4), s) + returnString.substring(returnString.indexOf("&>E") + 4);
		}
	}catch(Exception e){
		returnString = oldTSD2TSD1String;
	}
	return returnString;
}


/**
 * Same steps as the &>E helper for the first "&>M" tag, with the same offset of 14.
 */
private static String replacingAmbersandAndMessageWithRules(String SLGDATA,String returnString) {
	String s = "";
	String oldTSD2TSD1String = returnString;
	try{
		String errorCode = "&>M";
		String str = returnString.substring((returnString.indexOf(errorCode) + errorCode.length()), (returnString.indexOf(errorCode) + errorCode.length() +1 ));
		if(isNextCharInteger(str)){
			int value = parsingIntegerValue(str);
			int countSLGData = 14;
			s = SLGDATA.substring(countSLGData, countSLGData + value);
			returnString = replaceAll(returnString, returnString.substring(returnString.indexOf("&>M"),returnString.indexOf("&>M")+4), s) + returnString.substring(returnString.indexOf("&>M")+4);
		}
	}catch(Exception e){
		returnString = oldTSD2TSD1String;
	}
	return returnString;
}


/**
 * Each '$' takes the next single character of SLGDATA. Example: "err $$$ t" with "XYZ" gives "err
 * XYZ t". Fewer characters than '$' signs makes substring throw, and the template is returned
 * unchanged.
 */
private static String replacingDollorsWithRules(String SLGDATA, String returnString) {
	String oldReturnString = returnString;
	String currentTSD2 = returnString;
	String remainingSLG = SLGDATA;
	 boolean  flag = true;
	 String s = "";
	 try{
		if(currentTSD2.indexOf("$") > -1){
				while(flag){
					if(currentTSD2.indexOf("$") > -1){
		    			String value = currentTSD2.substring(currentTSD2.indexOf("$"),currentTSD2.indexOf("$")+1);
		    			int countSLGData = 1;
			    		String sub = remainingSLG.substring(0, countSLGData);
			    		s = currentTSD2.substring(0, currentTSD2.indexOf("$")+1);
			    		System.out.println("S2 :"+s);
			    		String s4 = currentTSD2.substring(s.length());
			    		System.out.println("S3 :"+s4);
			    		String replacedString = replaceAll(s,value,sub);    		
			    		currentTSD2 = replacedString+s4;
	    				if(currentTSD2.indexOf("$") > -1){
	    					flag = true;
	    					remainingSLG = remainingSLG.substring(countSLGData);
	    					System.out.println("AsAbapSysLogTestHelper  flag is true ");
				    	}else{
				    		flag = false;
				    		System.out.println("AsAbapSysLogTestHelper flag is false ");
				    	}	
			    	} 
				}
				returnString = currentTSD2;
		}
	}catch (Exception e) {
		returnString = oldReturnString;
	}
	
	return returnString;
}
private static String replacingAmbersandUpperCaseWithRules(String SLGDATA,String returnString) {
	String s = "";
	String oldReturnString = returnString;
	String  currentTSD2 = returnString;
	String remainingSLG = SLGDATA;
	 boolean  flag = false;
	try{
		String replacedString = "";
		

			Hashtable hash = new Hashtable();
		
			 char alphabet[] = "ABCDEFGHIJKLMNOP".toCharArray();
			ArrayList arryList = new ArrayList();
			for(int i=0;i<alphabet.length;i++){
				arryList.add("" + alphabet[i]);
			}
		
		
		// The table is built only when the input's first tag is an upper-case letter. Otherwise
		// flag stays false and the input is returned.
		if(oldReturnString.indexOf("&") > -1){
			 s= oldReturnString.substring(oldReturnString.indexOf("&")+1,oldReturnString.indexOf("&")+2);
			System.out.println("S6 :"+s);
			char firstChar = s.charAt(0);
			
			// map A, B, C... to the '&'-separated SLG values in order
			if(isNextCharAlphapet(firstChar) && isUpperCase(firstChar)){
				flag = true;
				StringTokenizer st = new StringTokenizer(remainingSLG,"&");
				int i=0;
				while(st.hasMoreTokens()){
					String secondChar = (String)arryList.get(i);
					System.out.println("secondChar :"+secondChar);
					String str = st.nextToken().trim();
					System.out.println("str  :"+str);
					hash.put(secondChar,str);
					i++;
				}
			}

		
		while(flag){
			
			
			// remainingSLG only limits the number of replacements, since it loses one character
			// per replacement; the values come from the table.
			if(currentTSD2.indexOf("&") > -1 && remainingSLG.length() > 0){
    			String value = currentTSD2.substring(currentTSD2.indexOf("&"),currentTSD2.indexOf("&")+2);
    			int countSLGData = 1;
    			char secondChar = value.charAt(1);
    			
    			if(isNextCharAlphapet(secondChar)){
    				if(isUpperCase(secondChar)){
	    				String sub = (String)hash.get("" + secondChar);		    		
			    		String s2 = currentTSD2.substring(0, currentTSD2.indexOf("&")+2);
			    		System.out.println("Bef (Upper)S2 :"+s2);
			    		String s3 = currentTSD2.substring(currentTSD2.indexOf("&")+2);
			    		System.out.println("S3 :"+s3);
			    		replacedString = replaceAll(s2,value,sub);    		
			    		currentTSD2 = replacedString+s3;		    		
			    		returnString = currentTSD2;
	    				if(currentTSD2.indexOf("&") > -1){
	    					flag = true;
	    					remainingSLG = remainingSLG.substring(countSLGData);
	    					System.out.println("AsAbapSysLogTestHelper flag is true ");
				    	}else{
				    		flag = false;
				    		System.out.println("AsAbapSysLogTestHelper flag is false ");
				    	}	
    				}else{
    					// The loop stops at the first tag whose letter is not upper-case.
    					flag = false;
    				}

    	    	}else{
    	    		flag = false;
    	    	}	    							
			}else{
				flag = false;
			}
		}
		
		
		
		
		
		
		
		}
	}catch (Exception e) {
		returnString = oldReturnString;
	}
	
	return returnString;
}

/**
 * Values come from TSD1's '&'-separated tokens, trimmed with their first character dropped, keyed
 * a–j in token order. Tokens line up with letters only when TSD1 starts with '&'; otherwise the
 * text before the first '&' becomes 'a'. More than 10 tokens throws, and the input is returned.
 */
private static String replacingAmbersandLowerCaseWithRules(String SLGDATA, String returnString, String TSD1String) {
	
	System.out.println("calling replacingAmbersandLowerCaseWithRules ");
	System.out.println("prevTSD1String  "+ TSD1String);
	
	
	
	String oldReturnString = returnString;
	String  currentTSD2 = returnString;
	String remainingSLG = SLGDATA;
	 boolean  flag = false;
	try{
		String replacedString = "";
		

		
			Hashtable hash = new Hashtable();
		
			 char alphabet[] = "abcdefghij".toCharArray();
			ArrayList arryList = new ArrayList();
			for(int i=0;i<alphabet.length;i++){
				arryList.add("" + alphabet[i]);
			}
		
		
		if(currentTSD2.indexOf("&") > -1){
			// Whether the table is built depends on TSD1's first tag, not the template's.
			String s= TSD1String.substring(TSD1String.indexOf("&")+1,TSD1String.indexOf("&")+2);
			System.out.println("S6 :"+s);
			char firstChar = s.charAt(0);
			
			// map a, b, c... to the '&'-separated TSD1 values, dropping each value's leading letter
			if(isNextCharAlphapet(firstChar) && isLowerCase(firstChar)){
				flag = true;
				StringTokenizer st = new StringTokenizer(TSD1String,"&");
				int i=0;
				while(st.hasMoreTokens()){
					String secondChar = (String)arryList.get(i);
					String str = st.nextToken();
					str= str.substring(1).trim();
					hash.put(secondChar,str);
					i++;
				}
			}

		
		while(flag){
			
			
			// SLGDATA only caps the number of substitutions at its length.
			if(currentTSD2.indexOf("&") > -1 && remainingSLG.length() > 0){
    			String value = currentTSD2.substring(currentTSD2.indexOf("&"),currentTSD2.indexOf("&")+2);
    			int countSLGData = 1;
    			char secondChar = value.charAt(1);
    			
    			if(isNextCharAlphapet(secondChar)){
    				if(isLowerCase(secondChar)){
	    				String sub = (String)hash.get("" + secondChar);		    		
			    		String s2 = currentTSD2.substring(0, currentTSD2.indexOf("&")+2);
			    		System.out.println("Bef S2 :"+s2);
			    		String s3 = currentTSD2.substring(currentTSD2.indexOf("&")+2);
			    		System.out.println("S3 :"+s3);
			    		replacedString = replaceAll(s2,value,sub);    		
			    		currentTSD2 = replacedString+s3;		    		
			    		returnString = currentTSD2;
	    				if(currentTSD2.indexOf("&") > -1){
	    					flag = true;
	    					remainingSLG = remainingSLG.substring(countSLGData);
	    					System.out.println("AsAbapSysLogTestHelper flag is true ");
				    	}else{
				    		flag = false;
				    		System.out.println("AsAbapSysLogTestHelper flag is false ");
				    	}	
    				}else{
    					flag = false;
    				}

    	    	}else{
    	    		flag = false;
    	    	}	    							
			}else{
				flag = false;
			}
		}
		
		
		
		
		
		
		
		}
	}catch (Exception e) {
		returnString = oldReturnString;
	}
	
	return returnString;
}



/**
 * First pass: lower-case tags are filled from TSD1, stopping at the first tag with a
 * non-lower-case letter. Second pass: upper-case tags are filled from SLGDATA tokens with their
 * tag letter dropped, unlike the upper-case helper. The second pass runs only when the input's
 * first tag is upper-case, so upper-case tags after a leading lower-case tag are left for the
 * caller.
 */
private static String replacingAmbersandUpperAndLowerCaseWithRules(String SLGDATA, String returnString, String TSD1String) {
	String oldReturnString = returnString;
	String  currentTSD2 = returnString;
	String remainingSLG = SLGDATA;
	 boolean  flag = false;
	// first pass: lower-case placeholders from TSD1
	try{
		String replacedString = "";
		

		
			Hashtable hash = new Hashtable();
		
			 char alphabet[] = "abcdefghij".toCharArray();
			ArrayList arryList = new ArrayList();
			for(int i=0;i<alphabet.length;i++){
				arryList.add("" + alphabet[i]);
			}
		
		
		if(currentTSD2.indexOf("&") > -1){
			String s= TSD1String.substring(TSD1String.indexOf("&")+1,TSD1String.indexOf("&")+2);
			System.out.println("S6 :"+s);
			char firstChar = s.charAt(0);
			
			if(isNextCharAlphapet(firstChar) && isLowerCase(firstChar)){
				flag = true;
				StringTokenizer st = new StringTokenizer(TSD1String,"&");
				int i=0;
				while(st.hasMoreTokens()){
					String secondChar = (String)arryList.get(i);
					String str = st.nextToken();
					str= str.substring(1).trim();
					hash.put(secondChar,str);
					i++;
				}
			}

		
		while(flag){
			
			
			if(currentTSD2.indexOf("&") > -1 && remainingSLG.length() > 0){
    			String value = currentTSD2.substring(currentTSD2.indexOf("&"),currentTSD2.indexOf("&")+2);
    			int countSLGData = 1;
    			char secondChar = value.charAt(1);
    			
    			if(isNextCharAlphapet(secondChar)){
    				if(isLowerCase(secondChar)){
	    				String sub = (String)hash.get("" + secondChar);		    		
			    		String s2 = currentTSD2.substring(0, currentTSD2.indexOf("&")+2);
			    		System.out.println("Bef S2 :"+s2);
			    		String s3 = currentTSD2.substring(currentTSD2.indexOf("&")+2);
			    		System.out.println("S3 :"+s3);
			    		replacedString = replaceAll(s2,value,sub);    		
			    		currentTSD2 = replacedString+s3;		    		
			    		returnString = currentTSD2;
	    				if(currentTSD2.indexOf("&") > -1){
	    					// A following tag that is not a letter keeps flag true, and the next
	    					// iteration then stops at that tag.
	    					char fc = currentTSD2.substring(currentTSD2.indexOf("&"),currentTSD2.indexOf("&")+2).charAt(1);
	    					if(isNextCharAlphapet(fc)){
	    						if(isLowerCase(fc)){
	    							flag = true;
	    						}else{
	    							flag = false;
	    						}
	    					}
	    					// One SLGDATA character is dropped per lower-case replacement, and the
	    					// second pass splits whatever remains.
	    					remainingSLG = remainingSLG.substring(countSLGData);
	    					System.out.println("AsAbapSysLogTestHelper flag is true ");
				    	}else{
				    		flag = false;
				    		System.out.println("AsAbapSysLogTestHelper flag is false ");
				    	}	
    				}else{
    					flag = false;
    				}

    	    	}else{
    	    		flag = false;
    	    	}	    							
			}else{
				flag = false;
			}
		}
		
		
	
		
		}
	}catch (Exception e) {
		returnString = oldReturnString;
	}
	
		
	// second pass: upper-case placeholders from the remaining SLG data
	 flag = false;
	try{
		String replacedString = "";
		

		
			Hashtable hash = new Hashtable();
		
			 char alphabet[] = "ABCDEFGHIJKLMNOP".toCharArray();
			ArrayList arryList = new ArrayList();
			for(int i=0;i<alphabet.length;i++){
				arryList.add("" + alphabet[i]);
			}
		
		
		if(currentTSD2.indexOf("&") > -1){
			// The decision reads the original input, not the first pass's result.
			String s= oldReturnString.substring(oldReturnString.indexOf("&")+1,oldReturnString.indexOf("&")+2);
			System.out.println("S6 :"+s);
			char firstChar = s.charAt(0);
			
			if(isNextCharAlphapet(firstChar) && isUpperCase(firstChar)){
				flag = true;
				StringTokenizer st = new StringTokenizer(remainingSLG,"&");
				int i=0;
				while(st.hasMoreTokens()){
					String secondChar = (String)arryList.get(i);
					System.out.println("secondChar :"+secondChar);
					String str = st.nextToken();
					str= str.substring(1).trim();
					System.out.println("str  :"+str);
					hash.put(secondChar,str);
					i++;
				}
			}

		
		while(flag){
			
			
			if(currentTSD2.indexOf("&") > -1 && remainingSLG.length() > 0){
    			String value = currentTSD2.substring(currentTSD2.indexOf("&"),currentTSD2.indexOf("&")+2);
    			int countSLGData = 1;
    			char secondChar = value.charAt(1);
    			
    			if(isNextCharAlphapet(secondChar)){
    				if(isUpperCase(secondChar)){
	    				String sub = (String)hash.get("" + secondChar);		    		
			    		String s2 = currentTSD2.substring(0, currentTSD2.indexOf("&")+2);
			    		System.out.println("Bef (Upper)S2 :"+s2);
			    		String s3 = currentTSD2.substring(currentTSD2.indexOf("&")+2);
			    		System.out.println("S3 :"+s3);
			    		replacedString = replaceAll(s2,value,sub);    		
			    		currentTSD2 = replacedString+s3;		    		
			    		returnString = currentTSD2;
	    				if(currentTSD2.indexOf("&") > -1){
	    					// Continues only while the next tag is upper-case.
	    					char fc = currentTSD2.substring(currentTSD2.indexOf("&"),currentTSD2.indexOf("&")+2).charAt(1);
	    					if(isNextCharAlphapet(fc)){
	    						if(isUpperCase(fc)){
	    							flag = true;
	    						}else{
	    							flag = false;
	    						}
	    					
	    					
	    					remainingSLG = remainingSLG.substring(countSLGData);
	    					System.out.println("AsAbapSysLogTestHelper flag is true ");
				    	}
	    					}else{
				    		flag = false;
				    		System.out.println("AsAbapSysLogTestHelper flag is false ");
				    	}	
    				}else{
    					flag = false;
    				}

    	    	}else{
    	    		flag = false;
    	    	}	    							
			}else{
				flag = false;
			}
		}
		
		
		
		
		}
	}catch (Exception e) {
		// An exception here returns the original input, which also discards the first pass's
		// replacements.
		returnString = oldReturnString;
	}
	
	
	
	return returnString;
}


}
