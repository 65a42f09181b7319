/*
 * Extracts field values from text lines with a brace pattern and keeps running numeric totals for
 * each named rule. setMasterPattern must run first: it turns a pattern such as "{a} {b}--{c}" into
 * a list that alternates literal separators with positional names f0, f1, and so on, and tokenize
 * uses that list to cut each line into values. setInfoPattern fills h_info_map with named rules,
 * each holding an ALL or ANY match type, field/wildcard pairs, and computation/field pairs that
 * end in COUNT(*). processLines tokenizes a line, filters it for each rule through matchPatterns
 * and doesPatternMatch, and has manipulate fold the values into h_results (and, when enabled, the
 * raw line into dd_data). processOutput then turns AVG sums into means and drops the count slot,
 * and resetResuts starts a new batch.
 */
import java.io.StringReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * <p>Description: PatternHelper splits input lines against a master pattern
 * and aggregates the values of the extracted fields.
 */

public class PatternHelper
{
  /**
   * Separates a field name from its wildcard in a rule item such as f0:web*. It equals
   * infoNameSep, so only the first colon of a rule entry splits off the rule name, and later
   * colons split field from pattern.
   */
  public static String patternSep = ":";
  /**
   * Separates whole rule entries inside the string given to setInfoPattern.
   */
  public static  String infoSep = "#&";
  public static  String infoNameSep = ":";
  /**
   * Separates the items of one rule: first the match type, then field:pattern pairs and
   * FUNC(field) computations. StringTokenizer drops empty items between consecutive commas.
   */
  public static  String fieldSep = ",";
  /**
   * Joins the raw lines stored in dd_data. It is taken from EgTesterInfo each time setInfoPattern
   * runs, so it stays empty until then.
   */
  private String resultSep = "";

  /**
   * After setInfoPattern this holds the match type of the last rule it parsed. processLines reads
   * each rule's own type from h_info_map instead.
   */
  private String patternType = "ALL";
  /**
   * setInfoPattern builds its per-rule lists in locals of the same names, so these two fields keep
   * their initial empty lists and the getters return those.
   */
  private ArrayList patternList= new ArrayList();
  private ArrayList manipList= new ArrayList();
  String info[] = null;
  /**
   * Rule name to a list of Double slots, one for each computation/field pair in that rule's
   * manipList, in order. The last slot holds the COUNT until processOutput removes it.
   */
  public HashMap h_results =  new HashMap();
  /**
   * Rule name to a map with the keys patternType (String), patternList (field, pattern, field,
   * pattern, ...) and manipList (FUNC, FIELD, ..., COUNT, *).
   */
  public HashMap h_info_map =  new HashMap();

  /**
   * Used only to reject patterns that have no opening brace before parsing; the parse itself uses
   * openChar and closeChar.
   */
  private String openSymbol  ="{";
  private String closeSymbol  ="}";

  /**
   * Parsed pattern: literal separators and field names f0, f1, ... in line order, e.g. [f0, " ",
   * f1, "--", f2]. tokenize returns null while this list is empty.
   */
  private ArrayList masterPattern = new ArrayList();

  /**
   * Field delimiters used while parsing. count in setMasterPattern counts literal braces, so
   * changing these alone does not change the balance check.
   */
  private char openChar  ='{';
  private char closeChar ='}';
  /**
   * Rule name to the raw lines that rule saw, joined with resultSep; it is filled only when
   * isDDenabled is true.
   */
  public HashMap dd_data =  new HashMap();
  public boolean isDDenabled = false;
  /**
   * Used only to split the rule string on infoSep in setInfoPattern.
   */
  EgTestInfo testInfo = new EgTestInfo("agent");

  /**
   *  Constructor
   *  @param isDDenabled
   *
   */

  public PatternHelper(boolean isDDenabled) {
    // When true, processLines also keeps each raw line in dd_data.
    this.isDDenabled = isDDenabled;

  }

  /**
   *  default Constructor
   */

  public PatternHelper() {

  }

  /**
   * This method is used to set the master pattern
   * using given pattern.
   *
   * @param pattern
   */

   public void setMasterPattern(String pattern ) {
       String pattern_str = pattern;
       try {
           if(pattern == null || pattern.length()==0 || pattern.indexOf(openSymbol)==-1) {
              return ;
           }
           pattern_str = removeLeadAndTrailQuotes(pattern_str);
           // The old list is dropped before the brace check, so an unbalanced pattern leaves
           // masterPattern empty and tokenize then returns null for every line.
           masterPattern = new ArrayList();
           // Counts are taken on the quote-stripped text. For example, "{a} {b}--{c}" gives 3 and
           // 3, while "{a} {b" gives 2 and 1 and is rejected.
           int openCnt = count('{',pattern_str);

           int closeCnt = count('}',pattern_str);
           if(openCnt==0 || closeCnt==0 || (openCnt != closeCnt)) {
               System.out.println("Invalid input ");
               return;
           }

       }catch(Exception e){
           e.printStackTrace();
       }
       int n =0;
       boolean field_flag  = false;
       char f = ' ';
       String str_c   = "";
       try {
           // Reads one character at a time. Text outside braces builds up in str_c, an opening
           // brace flushes it as a literal, and a closing brace replaces whatever name was typed
           // inside the braces with the next positional name.
           StringReader reader = new StringReader(pattern_str);
           int fieldCnt = 0;
           while((n=reader.read())!=-1) {
               f = (char) n;
               if (f ==openChar) {
                   field_flag = true;
                    if(str_c  != null && str_c.length() >0) {
                        masterPattern.add(str_c);
                        str_c      ="";
                    }
               }else if ( f==closeChar && field_flag) {
               //...end of a field: replace it with its positional name...
                    str_c      ="";
                    // Field names come from position only, counted from zero: "{x} {y}" yields
                    // [f0, " ", f1]. The get methods and matchers later read values by the number
                    // after f.
                    masterPattern.add(new String("f"+fieldCnt));
                    ++fieldCnt;
                    field_flag = false;

               }else {
                    // Characters inside braces also land here but are discarded at the closing
                    // brace. A closing brace with no open field is kept as literal text.
                    str_c = str_c + f;
               }
         }
         // Text after the last field becomes a trailing literal.
         if(str_c  != null && str_c.length() >0) {
            masterPattern.add(str_c);
         }
      }catch(Exception e){
          e.printStackTrace();
      }
    }

    /**
     * Counts the occurrences of arg in s1 recursively, one call per character, so the recursion
     * depth equals the string length. s1 must be non-empty because charAt(0) is read first; for
     * example, count('{', "{a}{b}") is 2.
     */
    int count(char arg,String s1) {
        int segmentCnt = 0;
        if(arg == s1.charAt(0)) {
           segmentCnt = 1;
        }
        if(s1.length() == 1) {
           return segmentCnt;
        }
        else {
           return (segmentCnt + count(arg,s1.substring(1,s1.length())));
        }
    }

    /**
     * Return the tokens by comparing the input string
     * to the masterPattern
     *
     * @param input_line
     * @return ArrayList of tokens
     */

    public    ArrayList tokenize(String input_line) {

            try {
            String input_str = input_line;

            ArrayList result_list = new ArrayList();

            // A null or blank line, or an empty parsed pattern, yields null rather than an empty
            // list; processLines treats both as no values.
            if(input_line== null || input_str.trim().length()==0) {
              return null;
            }
            if(masterPattern == null || masterPattern.size() == 0) {
              return null;
            }
            // Working copy that shrinks as each separator, and the value before it, is cut off the
            // front.
            String inLine_map = new String(input_str).trim();
            String seg  = "";
            int size = masterPattern.size();
            String str_seg   = "";
            String pattern_token ="";
            // Walks the pattern in order. Only literal separators do work, each cutting off the
            // value that sits before it at the front of the remaining line.
            for(int j = 0; j<size;j++) {
               pattern_token = (String)masterPattern.get(j);
               str_seg= pattern_token.toLowerCase();
               // An element counts as a field name when it is f or F followed by an integer.
               // Literal text of that shape, such as f5, is skipped the same way.
               if(str_seg.startsWith("f")) {
                  try {
                      Integer.parseInt(str_seg.trim().substring(1));
                      continue;

                  }catch(Exception e){}
              }
              //
              // check if the input_line is empty
              //
              if(inLine_map.length()==0) {
                  // The line is used up while separators remain, so the whole line fails and the
                  // method returns null.
                  if(result_list!= null)
                      result_list.clear();
                  return null;
              }
              String trimmed = inLine_map.trim();
              // Searches the trimmed remainder, so spaces around values are dropped. A
              // whitespace-only separator is still found between words, e.g. " " in "a b" at index
              // 1.
              int e_index   =  trimmed.indexOf(pattern_token);
              // A missing separator fails the line. A literal that comes first in the pattern must
              // also sit at the very start, so "[{a}]" does not match "x[1]".
              if(e_index<0 || (j==0 && e_index>0)) {
                 //...fail....
                 if(result_list!= null)
                     result_list.clear();
                 return null;
              }else if (e_index==0) {
                  // A separator right at the front means the field before it was empty. The empty
                  // string keeps later values at the right index, except at j 0, where no field
                  // precedes the literal.
                  if(j>0) {
                     result_list.add("");
                  }
                  if(trimmed.length() == pattern_token.length()) {
                     // ... input_line is same as pattern
                      inLine_map = "";
                  }else {
                    inLine_map   = trimmed.substring(e_index+pattern_token.length());
                  }
              }
              else {
                 // Text before the literal is the field value; an empty field is added as an empty
                 // string in the branch above, so values stay lined up with their fN names.
                 if((seg = trimmed.substring(0,e_index)).length()>0) {
                    result_list.add(seg);
                 }
                 //..get rid of the seg in input_line
                 inLine_map   = trimmed.substring(e_index+pattern_token.length());
              }
           }
           // Whatever follows the last separator is the value of the final field. With [f0, " ",
           // f1, "--", f2], the line "x y--z" gives [x, y, z].
           if((inLine_map != null) && (inLine_map.length()>0)) {
                result_list.add(inLine_map);
           }
           return result_list;
         }catch(Exception e){
           e.printStackTrace();
            // Any runtime error also gives null, after the stack trace is printed.
            return null;
        }
   }

    /**
     * Set the infoPattern using the given string
     *
     * @param map_s
     * @return true or false if infoPattern is set successfully.
     */

    public boolean setInfoPattern(String map_s) {
            String s   = map_s;
            try {

               // Results from earlier rules are dropped, but h_info_map is not cleared, so rules
               // from a previous call stay unless a new rule with the same name replaces them.
               h_results =  new HashMap();
               resultSep = new EgTesterInfo("agent").getDDSeparator2();
                if(map_s==null || map_s.length()==0)
                   return false;
                ArrayList patternList= new ArrayList();
                ArrayList manipList= new ArrayList();
                HashMap h_tmp =  null;
                // Splits the rule string into entries on infoSep, e.g.
                // "cpu:ALL,f0:web*+app*,AVG(f2),MAX(f3)" followed by #& and the next entry.
                ArrayList list = testInfo.egTokenizer(s, infoSep);

                if(list== null || list.size()==0)
                    return false;
                int size = list.size();
                // Sized by the raw entry count, so skipped empty entries leave null slots at the
                // end of both arrays.
                String nameList[] =  new String[size];
                String infolist[] =  new String[size];
                int nameCnt = 0;
                for(int i = 0; i<size;i++) {
                     s = (String)list.get(i);
                    if(s== null ||s.length()==0)
                        continue;
                    // Each entry is name:spec. The name is cut at the first colon, and the spec
                    // keeps any later colons for field:pattern items. An entry without a colon
                    // makes substring throw, and the catch returns false.
                    nameList[nameCnt]  = s.substring(0,s.indexOf(infoNameSep));
                    s                  = s.substring(s.indexOf(infoNameSep)+1);
                    infolist[nameCnt]  = new String(s);
                    nameCnt++;
                }

                if(infolist == null || infolist.length==0) {
                    System.out.println("list is null");
                    return false;
                }
                int listSize     = infolist.length;
                for(int j = 0; j<listSize;j++) {
                    patternList= new ArrayList();
                    manipList= new ArrayList();
                    h_tmp =  new HashMap();
                    // A null or empty slot returns false at this point; rules already stored in
                    // h_info_map for earlier slots remain there.
                    if(infolist[j]== null || infolist[j].length()==0)
                        return false;

                    StringTokenizer  st = new StringTokenizer(infolist[j],fieldSep);
                    if(st.hasMoreTokens()) {
                       // The first item is the match type, e.g. ALL.
                       patternType = st.nextToken();
                    }
                    String tmp_s = "";
                    while(st.hasMoreTokens()) {
                         tmp_s   = st.nextToken();
                        if( tmp_s.indexOf(patternSep) !=-1) {
                          // A field:pattern item adds two elements to patternList: f0:web*+app*
                          // gives f0 and web*+app*, where + separates alternatives.
                          patternList.add(tmp_s.substring(0,tmp_s.indexOf(patternSep)));
                          patternList.add(tmp_s.substring(tmp_s.indexOf(patternSep) +1));
                        }else {
                          // Any other item must look like FUNC(field); the name and field are
                          // upper-cased, so avg(f2) gives AVG and F2. An item without parentheses
                          // throws and ends the whole call with false.
                          manipList.add(( tmp_s.substring(0,tmp_s.indexOf("("))).toUpperCase());
                          manipList.add(tmp_s.substring(tmp_s.indexOf("(")+1,tmp_s.indexOf(")")).toUpperCase());
                        }
                   }
                   // Every rule ends with COUNT over *, which counts the lines folded into it.
                   // processOutput divides the AVG sums by this last slot and then removes it. The
                   // example entry gives manipList [AVG, F2, MAX, F3, COUNT, *].
                   manipList.add("COUNT");
                   manipList.add("*");
                   //..save it in hashmap.....
                   h_tmp.put("patternType", patternType);
                   h_tmp.put("patternList", patternList);
                   h_tmp.put("manipList", manipList);
                   h_info_map.put(nameList[j],h_tmp);
                }
                return true;
        }catch(Exception e){
           e.printStackTrace();
           return false;
        }
    }

    /**
     * Resets the values of resuts and data.
     */

    public void resetResuts() {
        // Starts a new batch of results and raw lines. The rules in h_info_map and the master
        // pattern stay as they are.
        h_results =  new HashMap();
        dd_data =  new HashMap();
    }

    /**
     * It is used to process the lines.
     */

    public void processLines(String s_line) {
        try {
             // Needs setInfoPattern and setMasterPattern to have run first; otherwise nothing is
             // recorded.
             if (h_info_map==null || h_info_map.size()==0) {
                 System.out.println("h_info_map is null ");
                 return;
             }

            // Values are indexed as f0, f1, ...; a line that does not fit the master pattern stops
            // here.
            ArrayList VariableValues = tokenize(s_line);
            if(VariableValues== null || VariableValues.size()==0 ) {
              System.out.println("valueList  is null ");
              return;
            }
            String s_tmp ="";
             HashMap  values = null;
            String    patternType = "";
            int checkPattern = 0;
            ArrayList l_patternList = null;
            ArrayList l_manipList = null;
            // Each rule sees the same values, in HashMap order. Order matters only for the early
            // returns below, since any of them skips the remaining rules for this line.
            Iterator i =    h_info_map.keySet().iterator();
            values = new HashMap();
            String dd_line ="";
            while(i.hasNext()) {
               s_tmp = (String) i.next();
               if(s_tmp== null || s_tmp.length()==0){
                  System.out.println("s_tmp is null ");
                  return;
               }
               values          = (HashMap)h_info_map.get(s_tmp);
               patternType = (String)values.get("patternType");
               if(patternType== null || patternType.length()==0){
                    return;
               }
               l_patternList =(ArrayList)values.get("patternList");
               l_manipList =(ArrayList)values.get("manipList");

               if(l_manipList==null || l_manipList.size()==0){
                   return;
               }
               checkPattern=0;
               // A rule with field patterns must pass ALL or ANY matching; a rule without any
               // patterns is applied to every line.
               if (l_patternList != null &&l_patternList.size()>0) {
                 checkPattern = matchPatterns(VariableValues,patternType,l_patternList);
               }
               if(checkPattern==1|| l_patternList==null || l_patternList.size()==0) {
                    //Process only if the comparison succeeded 
                         if(validateValList(l_manipList,VariableValues)) {
                           // validateValList has already checked that every field the computations
                           // read is numeric, so the get methods work on values that parse.
                           manipulate(l_manipList,VariableValues,s_tmp);
                         }
                 }
                 // The raw line is kept for every rule the loop reaches, whether or not its
                 // patterns matched. Lines for the same rule are joined with resultSep.
                 if(isDDenabled) {
                   if(dd_data != null && dd_data.containsKey(s_tmp) ) {
                         dd_line = (String)dd_data.get(s_tmp);
                         dd_data.put(s_tmp,dd_line+resultSep+s_line);
                   }else {
                       dd_data.put(s_tmp,s_line);
                   }
                }
            }
        }catch(Exception e){
           e.printStackTrace();
        }
    }

    /**
     * Type of the last rule parsed by setInfoPattern.
     */
    public String getPatternType() {return patternType;}

    public ArrayList getPatternList() {return patternList;}

    public ArrayList getManipList() {return manipList;}

    /**
     * Wildcard test of strOne against strTwo, where * matches any run of characters and a leading
     * ! inverts the outcome. The pieces between stars must appear in order. An empty pattern or a
     * lone * matches any non-empty value, and an empty value never matches.
     */
    public static boolean doesPatternMatch(String strOne, String strTwo,
            boolean caseSensitive)

    {
        try {
            if (strOne == null || strOne.length() == 0)
            {
                return false;
            }

            String pattern;

            // An empty pattern or a lone * returns true before the ! check, so that result is
            // never inverted.
            if (strTwo == null || strTwo.length() == 0)
            {
                return true;
            }
            else
            {
                pattern = strTwo.trim();
                if(pattern.equals("*"))
                return true;
            }
            boolean exclusionResult=false;
            // A leading ! flips the final result: !web* is true for db01 and false for web01.
            if(pattern.startsWith("!")) {
                exclusionResult=true;
                pattern = pattern.substring(1);
            }


           boolean startWild=false;
           boolean endWild=false;

            StringTokenizer st;
            String whatToMatch = strOne.trim();

            // With caseSensitive false, both sides are lower-cased; the matchers in this class
            // always pass false.
            if (caseSensitive==false)
            {
                whatToMatch = whatToMatch.toLowerCase();
                pattern  = pattern.toLowerCase();
            }

            // If this is a Windows platform, convert each token to lower case
            // so we are NOT case sensitive on Windows file names
            else {
                String osName;
                osName = System.getProperty("os.name");
                if (osName != null) {
                    if (osName.trim().toLowerCase().startsWith("windows")) {
                        whatToMatch = whatToMatch.toLowerCase();
                        pattern  = pattern.toLowerCase();
                    }
                }
            }

            // startWild is set when the pattern does not begin with *, which means the first piece
            // must sit at the start of the value. endWild likewise ties the last piece to the end.
            if(!pattern.startsWith("*"))
            {
                startWild=true;
            }

            if(!pattern.endsWith("*"))
            {
                endWild=true;
            }

            // Consecutive stars produce no empty pieces, since StringTokenizer drops them.
            st=new StringTokenizer(pattern,"*");

            String token = "";

            ArrayList tokenList=new ArrayList();

            while(st.hasMoreTokens())
            {
                token = st.nextToken().toLowerCase();

                tokenList.add(token);
            }

            boolean result = true;

            boolean done=false;

             // With no star the test is plain equality, so web01 matches only web01.
             if(pattern.indexOf("*") <0)
             {
                 result = whatToMatch.equals(pattern);
                 done = true;
             }


            else if ((startWild==true) && (endWild==true))
            {
                // Both ends are anchored: ab*cd needs the value to start with ab and end with cd.
                if((whatToMatch.startsWith((String)tokenList.get(0))==false)||
                (whatToMatch.endsWith((String)tokenList.get(tokenList.size()-1))==false))
                {
                    result = false;

                    done=true;
                }
            }
            else if((startWild==true) && (endWild==false))
            {
                if(whatToMatch.startsWith((String)tokenList.get(0))==false)
                {
                   result = false;

                   done=true;
                }
            }
            else if((startWild==false) && (endWild==true))
            {
                if(whatToMatch.endsWith((String)tokenList.get(tokenList.size()-1))==false)
                {
                    done=true;
                    result = false;
                }
            }

            if((result==true)&&(done==false))
            {
                String str="";

                // Each piece must be found in what is left after the previous one, and the
                // remainder kept starts one character after where that piece was found. For ab*cd
                // on abxcd, ab is found at 0, leaving bxcd, and cd is found at 2, so the result is
                // true.
                for(int j=0;j<tokenList.size();j++)
                {
                   str=(String)tokenList.get(j);

                   int n=whatToMatch.indexOf(str);

                   if((str==null)||(n<0))
                   {
                         result = false;

                         break;
                   }
                   else
                   {
                       whatToMatch=whatToMatch.substring(n+1,whatToMatch.length());

                       result = true;
                   }
                }
            }

            // Do the exlclusion checks
            if (result && exclusionResult) return false;
            else if (result==false && exclusionResult) return true;
            else if (result==false && exclusionResult==false) return false;
            else if (result == true && exclusionResult==false) return true;
            else return false;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Replaces each occurrence of searchString from left to right, searching only the text after
     * the last replacement, so replaced text is never searched again. For example, a.b.c with .
     * and / gives a/b/c.
     */
    public String findAndReplaceString(String originalString,String searchString,
    String replaceString)
    {
        int size=0;

        String str="";

        StringBuffer sbf = new StringBuffer();


        while(originalString.indexOf(searchString)>-1)
        {
            str=originalString.substring(0,originalString.indexOf(searchString));

            str=str+replaceString;

            sbf.append(str);

            originalString=originalString.substring(
            originalString.indexOf(searchString)+searchString.length(),originalString.length());
        }

        size=originalString.length();

        if(size>0)
        {
            sbf.append(originalString);
        }

        return sbf.toString();
    }

    //***************************************************************************
    // Function name : matchPatterns
    // Description   : Called to find if this token is to be processed selectively.
    //
    // Parameters    : valueList    - ArrayList of tokens
    //                 patternType - "ALL" or "ANY" comparison
    //                 patternList -  Array List of Field pattern matches
    //
    // Returns       : 1 (success), 0 (fail)
    //***************************************************************************
   public int matchPatterns(ArrayList valueList,String patternType,ArrayList patternList){
        // Returns 0 for any type other than ALL or ANY, so a rule with such a type and field
        // patterns never applies.
        int status = 0;
        if(patternType.equalsIgnoreCase("ALL")) {
          status =matchAllPatterns(valueList,patternList);
        }else if (patternType.equalsIgnoreCase("ANY")) {
          status =matchAnyPattern(valueList,patternList);
        }else {
           System.out.println("Unknown criteria ..................");
        }
        return status;
    }
    //------------ method : matchAllPatterns
    //***************************************************************************
    // Function name :  matchAllPatterns
    // Description   : Called to find if this token matches all ("AND") pattern
    //                 conditions
    //
    // Parameters    : valueList    - ArrayList of tokens
    //                 patternList -  Array List of Field pattern matches
    //
    // Returns       : 1 (success), 0 (fail)
    //***************************************************************************

    public int matchAllPatterns(ArrayList valueList,ArrayList patternList) {
        try {
             if (valueList== null || valueList.size()==0 || patternList== null || patternList.size()==0)
             {
                 return 0;
             }
             int patternSize = patternList.size();
             // At least one complete field/pattern pair is needed.
             if(patternSize < 2) return 0;
             String fld = "";
             String pattern_str = "";
              //..PatternList holds field/pattern pairs: f2,word1,f4,word2
              // every pair has to match the valueList
              for(int i=0;i<patternSize;) {
                 fld = (String)patternList.get(i);
                 if ((fld== null)|| (fld.length() < 2))
                 {
                     return 0;
                 }
                 String i_str = fld.trim();

                 // The field name becomes an index from the number after its first character, so
                 // f2 reads valueList.get(2). A name that is not a letter plus an integer throws
                 // and yields 0.
                 int fax =Integer.parseInt(i_str.substring(1,i_str.length()));
                 // A field beyond the line's values fails the whole match.
                 if (fax > valueList.size()-1)
                 {
                     return 0;
                 }
                 String valueStr = (String)valueList.get(fax);
                 ++i;
                 pattern_str = (String)patternList.get(i)   ;
                 // + separates alternatives, and the pair passes if any one of them matches
                 // case-insensitively; web*+app* accepts app02.
                 StringTokenizer st  = new StringTokenizer(pattern_str,"+");
                 boolean flag      = false;
                 while(st.hasMoreTokens()) {
                      String token    = st.nextToken().trim();
                      flag         = false;
                      if(doesPatternMatch(valueStr,token,false)){
                          flag = true;
                          break;
                      }
                 }
                 if(flag == false) {
                    return 0;
                 }
                 ++i;
              }
              // Reached only when every pair passed. An odd-length list fails when get reads past
              // its end, and the catch returns 0.
              return  1;
       }catch(Exception e){
           e.printStackTrace();
            return 0;
        }
    }

    //***************************************************************************
    // Function name : matchAnyPattern
    // Description   : Called to find if this token matches any ("OR") pattern
    //                 condition.
    //
    // Parameters    : valueList    - ArrayList of tokens
    //                 patternList -  Array List of Field pattern matches
    //
    // Returns       : 1 (success), 0 (fail)
    //***************************************************************************

     public int matchAnyPattern(ArrayList valueList   , ArrayList patternList) {
         try {
           if (valueList== null || valueList.size()==0 || patternList== null || patternList.size()==0)
           {
               return 0;
           }
           int patternSize = patternList.size();
           if(patternSize < 2) return 0;
            boolean flag  = false;
            String fld = "";
            String pattern_str = "";
            //..PatternList holds field/pattern pairs: f2,word1,f4,word2
            // one matching pair is enough; invalid pairs are skipped
            for(int i=0;i<patternSize;) {
               fld = (String)patternList.get(i);
               // Unlike the ALL match, a field name that is too short or a field out of range
               // skips its pair instead of failing.
               if ((fld== null)|| (fld.length() < 2))
               {
                   i += 2;
                   continue;
               }
               String i_str = fld.trim();
               int fax =Integer.parseInt(i_str.substring(1,i_str.length()));

               if (fax > valueList.size()-1)
               {
                   i += 2;
                   continue;
               }
               String  valueStr = (String)valueList.get(fax);
               ++i;
               pattern_str = (String)patternList.get(i);
               StringTokenizer st  = new StringTokenizer(pattern_str,"+");
               flag      = false;
               
               while(st.hasMoreTokens()) {
                  String token    = st.nextToken();
                  if(doesPatternMatch(valueStr,token,false)){
                    flag = true;
                    break;
                  }
               }
               // The first matching pair ends the search, giving 1.
               if(flag == true) {
                  break;
               }
               ++i;
            }
           // flag holds the last pair's outcome, which is false unless the loop broke on a match.
           return  (flag == true) ? 1 : 0;
         }catch(Exception e){
           e.printStackTrace();
            return 0;
        }
    }

    //***************************************************************************
    // Function name : manipulate
    // Description   : Applies the computations of manipList to the values and
    //                 stores the results under tmpStr in h_results
    //
    // Parameters    : manipList    - ArrayList of computation/field pairs
    //                 valueList    - ArrayList of tokens
    //                 tmpStr       - key of the results
    //***************************************************************************
    public void manipulate(ArrayList manipList,ArrayList valueList,String tmpStr ) {
             //.........................................................................
            // Set the Result string using the values and string....
            //............................................................................
              try {
                 String method      = "";
                 if(manipList == null || manipList.size() == 0) {
                     return;
                 }
                 int size =   manipList.size();
                 // Signature shared by all the getXXX computations: values, field name, previous
                 // Double.
                 Class arg1[]     = new Class[3];
                 arg1[0]          = Class.forName("java.util.ArrayList");
                 arg1[1]          = Class.forName("java.lang.String");
                 arg1[2]          = Class.forName("java.lang.Double");
                 Object arg[] =    new Object[3];
                 arg[0]   =valueList;

                 // Slots for this rule from earlier lines. Each pair reads its previous value from
                 // the slot at its own position jj.
                 ArrayList result_list = (ArrayList) (h_results.get(tmpStr));
                 if(result_list == null) {
                     result_list =new ArrayList();
                 }

                int jj = 0;
                // Even positions hold the computation name, and odd positions hold its field.
                for(int i = 0;i<size;i = i+2) {
                      method = (String)manipList.get(i)       ;
                      if(method== null || method.length()==0) {
                        continue;
                      }
                      method = method.toUpperCase();
                      // AVG accumulates as a sum; processOutput later divides it by the COUNT
                      // slot.
                      if(method.equalsIgnoreCase("AVG")) {
                          method = "SUM";
                      }
                      method  = "get"+method;
                      //..call a local method to return the result
                      Method m =this.getClass().getMethod(method,arg1) ;
                      arg[1]    = (String)manipList.get(i+1);
                      // On a rule's first line there is no slot yet, so prev is null and each get
                      // method starts from the current value alone.
                      if(result_list!= null && result_list.size() !=0 && jj < result_list.size()) {
                          System.out.println("current value of  "+jj+" and results is "+result_list);
                          arg[2] = (Double)result_list.get(jj);
                      }else {
                          System.out.println("setting previous value null "+jj);
                          arg[2] =null;
                      }
                      Object d   = m.invoke(this,arg);

                    if(result_list!= null && result_list.size() !=0 && jj < result_list.size()) {
                         System.out.println("setting the result "+result_list+" with jj "+jj);
                         // Existing slots are overwritten in place, and new ones are appended,
                         // giving one slot per pair. With [AVG, F2, MAX, F3, COUNT, *] and f2=250,
                         // f3=7, then f2=150, f3=9, the slots go to [250, 7, 1] and then [400, 9,
                         // 2].
                         result_list.set(jj,(Double)d);
                    }else {
                        result_list.add((Double)d);
                    }
                      jj ++;
                }
                 h_results.put(tmpStr,result_list);
            }catch(Exception e){
                System.out.println("Error while manipulating input string ");
                e.printStackTrace();
            }
   }

      /**
       *  MAX Computation
       */
       public Double getMAX(ArrayList arg1,String fld,Double prev) {
           // The field number is read after the first character, so F3 and f3 both give index 3. A
           // missing field or empty value returns noMeasure, which replaces the running value; a
           // value that does not parse returns prev unchanged.
           try {
                 if(fld==null) return prev;
                 String i_str = fld.trim();
                 int fax =Integer.parseInt(i_str.substring(1,i_str.length()));
                 if (fax > arg1.size()-1)
                 {
                     return noMeasure();
                 }

                 String valueStr = (String)arg1.get(fax);
                 if(valueStr== null ||valueStr.length()==0)
                 {
                     return noMeasure();
                 }
                 double value = Double.parseDouble(valueStr.trim());
                 if (prev==null) return new Double(value);
                 double pval = prev.doubleValue() ;
                 // Keeps the larger of the new value and the running maximum: prev 7 and value 9
                 // give 9.
                 return (value >pval)?   new Double(value) :   new Double(pval) ;
  	   } catch(Exception e) {
               System.out.println("in getmax");
                e.printStackTrace();
                 return prev;
            }
        }
        /**
         *  MIN Computation
         */
         public Double getMIN(ArrayList arg1,String fld,Double prev) {
             try {
                 if(fld==null) return prev;
                 String i_str = fld.trim();
                 //---------
                 int fax =Integer.parseInt(i_str.substring(1,i_str.length()));

                 if (fax > arg1.size()-1)
                 {
                     return noMeasure();
                 }

                 String valueStr = (String)arg1.get(fax);
                 if(valueStr== null ||valueStr.length()==0)
                 {
                     return noMeasure();
                 }
                 //---------
                 double value = Double.parseDouble(valueStr.trim());
                 if (prev==null) return new Double(value);
                 double pval = prev.doubleValue() ;

                 // Keeps the smaller of the two: prev 7 and value 9 give 7.
                 return (value <pval)?   new Double(value) :   new Double(pval) ;
  	   } catch(Exception e) {
                  return prev;
            }
        }
        /**
         *  AVG Computation
         */
         public Double getAVG(ArrayList arg1,String fld,Double prev) {
              try {
                 if(fld==null) return prev;
                 String i_str = fld.trim();
                 //---------
                 int fax =Integer.parseInt(i_str.substring(1,i_str.length()));

                 if (fax > arg1.size()-1)
                 {
                     return noMeasure();
                 }

                 String valueStr = (String)arg1.get(fax);
                 if(valueStr== null ||valueStr.length()==0)
                 {
                     return noMeasure();
                 }
                 //-----------
                 double value = Double.parseDouble(valueStr.trim());
                 if(prev == null) return new Double(value);
                 double pval = prev.doubleValue()    ;
                 // Mean of the new value and prev: prev 4 and value 8 give 6, and a following 12
                 // then gives 9.
                 return    new Double((pval+value)/2);
  	   } catch(Exception e) {
               System.out.println("in getavg");
                e.printStackTrace();
                 return prev;
            }
        }
        /**
         *  SUM Computation
         */
         public Double getSUM(ArrayList arg1,String fld,Double prev) {
             // for SUM we do not use method Count.
              try {
                 if(fld==null) return prev;
                 String i_str = fld.trim();
                 //---------
                 int fax =Integer.parseInt(i_str.substring(1,i_str.length()));

                 if (fax > arg1.size()-1)
                 {
                     return noMeasure();
                 }

                 String valueStr = (String)arg1.get(fax);
                 if(valueStr== null ||valueStr.length()==0)
                 {
                     return noMeasure();
                 }
                 //-----------
                 double value = Double.parseDouble(valueStr.trim());
                 if(prev == null) return new Double(value);
                 double pval = prev.doubleValue()    ;
                 // Running total: 250 then 150 gives 400. This is also the AVG numerator built up
                 // by manipulate.
                 return    new Double((pval+value));
  	   } catch(Exception e) {
                return prev;
            }
        }
        /**
         *  VAL Computation
         */
         public Double getVAL(ArrayList arg1,String fld,Double prev) {
             // for VAL we do not use method Count.
              try {
                 if(fld==null) return prev;
                 String i_str = fld.trim();
                 //---------
                 int fax =Integer.parseInt(i_str.substring(1,i_str.length()));

                 if (fax > arg1.size()-1)
                 {
                     return noMeasure();
                 }

                 String valueStr = (String)arg1.get(fax);
                 if(valueStr== null ||valueStr.length()==0)
                 {
                     return noMeasure();
                 }
                 //-----------
                 double value = Double.parseDouble(valueStr.trim());
                 // Returns the latest value only; prev comes back only when parsing fails.
                 return new Double(value) ;
  	 	} catch(Exception e) {
                 System.out.println("in getval");
                 e.printStackTrace();
                  return prev;
            }
        }
        /**
         *  Count Computation
         */
         public Double getCOUNT(ArrayList arg1,String fld,Double prev) {
            // for COUNT we always ignore arg1 and fld
               try {
                 if(fld==null) return prev;
                 fld = fld.trim();
                 // fld is only checked for null, so * works. The count is prev plus one, starting
                 // at 1.
                 if(prev == null) return  new Double(1.0);
                 double pval = prev.doubleValue()    ;
                 return    new Double((pval +1.0));
  	   } catch(Exception e) {
                System.out.println("in getcount");
                e.printStackTrace();
                 return prev;
            }
        }

    public  HashMap getInfoMap() {
        return h_info_map;
    }
    /**
     * Marker -1.0 for a field that is missing or empty on the line.
     */
    private Double noMeasure() {
            return new Double (-1);
    }

        /**
         * PROCESS Computation
         */
    // compute ..averaging
   public void processOutput() {
        try {
          // Call once per batch, after all processLines calls. A second call would divide the AVG
          // slots again by whatever is then the last slot, and drop another slot.
          if(h_info_map == null ||h_info_map.size()<= 0) {
              return;
          }

          Iterator i = h_info_map.keySet().iterator();
          String tmp_key    = "";
          HashMap tmp_map = new HashMap();
          double value =0;
          double pval  =0;
           ArrayList result_list   = new ArrayList();
           String manip = "";
           while(i.hasNext()) {
               tmp_key = (String) i.next();
               tmp_map = (HashMap) h_info_map.get(tmp_key);
               if(tmp_map == null|| tmp_map.size()<=0) {
                    System.out.println("hresults here********: "+h_results);
                    continue;
               }
               // Rules that never matched a line have no slots and are left as they are.
               result_list  = (ArrayList) h_results.get(tmp_key);
               if(result_list == null || result_list.size()==0) {
                   continue;
               }
               System.out.println("result here is "+result_list);
               ArrayList l_manipList = (ArrayList) tmp_map.get("manipList");

               int size = l_manipList.size();
               for(int k = 0 ; k<size;k++) {
                    manip = (String) l_manipList.get(k);
                    // Manip names sit at even positions k, so AVG at k maps to slot k/2, which is
                    // divided by the last slot, the COUNT. With slots [400, 9, 2] and AVG at 0,
                    // slot 0 becomes 200.
                    if(manip.equalsIgnoreCase("AVG")) {
                          int loc    = k / 2;
                               pval = ((Double)result_list.get(loc)).doubleValue();
                               value  = ((Double)result_list.get(result_list.size()-1)).doubleValue();
                               result_list.set(loc,new Double(pval/value));
                    }
               }
               // Drops the COUNT slot, leaving one slot per computation the rule declared, e.g.
               // [200, 9].
               result_list.remove(result_list.size() -1);
               h_results.put(tmp_key,result_list);
               System.out.println("hresults here********: "+h_results);
          }
        }catch(Exception e){
            System.out.println("in processoutput");
            e.printStackTrace();
        }
    }

   /**
    * Returns true only when every field named at the odd positions of manipList, other than *,
    * holds a non-empty value that parses as a double. A field index past the end of valueList
    * throws and yields false.
    */
   private boolean validateValList(ArrayList manipList, ArrayList valueList) {
            //.........................................................................
            // Check that every field used by manipList holds a number....
            //............................................................................
              System.out.println("Inside validateValList ");
              if(manipList== null || manipList.size()==0 ||
              valueList== null || valueList.size()==0) {
                  System.out.println("validateValList returning false ");
                   return false;
              }
              System.out.println(" manip list is "+manipList);
              try {
                 String i_str      =  "";
                  int size =   manipList.size();
                  int fax            = 0;
                  String valueStr = "";
                  String loc      = "";
                  for(int i = 1;i<size;i = i+2) {
                      loc = (String)manipList.get(i);
                      if(loc== null ||loc.trim().length()==0 )
                      {
                         return false;
                      }
                      if(loc.equalsIgnoreCase("*")) continue;
                      i_str      = loc;
                      // Uses the same naming as elsewhere: F2 reads index 2.
                      fax        =Integer.parseInt(i_str.substring(1,i_str.length()));
                      valueStr = (String)valueList.get(fax);
                       if(valueStr== null ||valueStr.length()==0)
                       {
                           return false;
                       }
                      Double.parseDouble(valueStr.trim());
                }
                return true;
         }catch(Exception e){
               System.out.println("validateValList returning false "+e);
                e.printStackTrace();
                return false;
         }
  }

    /**
     * After trimming, strips one double quote at the start and one at the end, each on its own. A
     * quoted {a}:{b} gives {a}:{b}, and text with only a leading quote loses just that one.
     */
    private String removeLeadAndTrailQuotes(String s1) {
        if(s1==null) return s1;
         String tmp = s1.trim();
         int a = -1;
         if((a = tmp.indexOf("\""))== 0) {
             tmp = tmp.substring(1,tmp.length());
         }
         if((a = tmp.lastIndexOf("\""))== tmp.length()-1) {
             a = tmp.length()-1;
             tmp  = tmp.substring(0,a);
        }
        return tmp;
     }

      public static void main(String args[]) {
         // Parses a sample pattern into [f0, " ", f1, "--", f2, " ", f3]; nothing is printed.
         new PatternHelper().setMasterPattern("{f1} {f2}--{f3} {f4}");
      }
}
