/*
 * Collects per-alias request and activity figures from the "J2EEGetApplicationAliasList" SOAP call
 * and reports them grouped by a filter key. The constructor reads the Include_Aliases and
 * Exclude_Aliases parameters and picks one mode: include, exclude, or all aliases under the key
 * "All". debugComputeMeasures splits each response row into five fields and matches the alias
 * against each comma-separated pattern, using checkAlias for patterns containing "*". It then adds
 * the row to a bucket keyed by that pattern. Inactive rows also produce detail lines in
 * measureDDHash, which SapWasAliasesTest_DD reads by the same key. Each bucket's request total is
 * then turned into an average rate and reported.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class SapWasAliasesTest  extends  SapControlBase
{

	private static final String operation ="J2EEGetApplicationAliasList";
	/**
	 * The order here is the order in which the loop reads tokens: AppName, Alias, TotalRequests,
	 * AppActive, IgnoreCookie.
	 */
	private static ArrayList elemList = new ArrayList();
	/**
	 * Maps each filter key to its AppName+fieldSep+IgnoreCookie lines for inactive rows.
	 * SapWasAliasesTest_DD reads it.
	 */
	protected Hashtable measureDDHash = new Hashtable();
	private String include_alas ="None";
	private String exclude_alas ="None";
	boolean blnINStatus = false;
	boolean blnEXStatus = false;
	static {
		elemList.add("AppName");
		elemList.add("Alias");
		elemList.add("TotalRequests");
		elemList.add("AppActive");
		elemList.add("IgnoreCookie");

	}
	
	//Method For Construtor
	public SapWasAliasesTest(String [] args)
	{

		super(args);
		isDynamicInfoTest = true;
		include_alas = getValueForParam("Include_Aliases");
		if (( include_alas == null ) || (include_alas.trim().length()  == 0))
		{
			include_alas = "None";
		}
		exclude_alas = getValueForParam("Exclude_Aliases");
		if (( exclude_alas == null ) || (exclude_alas.trim().length()  == 0))
		{
			exclude_alas = "None";
		}
			if (! exclude_alas.equalsIgnoreCase("None")) 
		{ 
			blnEXStatus = true;
		}
		// Include overrides exclude. If both parameters are set, only the include patterns are
		// applied. If neither is set, both flags stay false and every row goes to "All".
		if (! include_alas.equalsIgnoreCase("None")) 
		{	
				blnINStatus = true;
				blnEXStatus = false;
		}
	}

   	/**
   	 * The Hashtable argument is not read.
   	 */
   	public void computeMeasures(Hashtable unused)
	{
		//true -> measures are added when not called from debug
		boolean addMeasures = true;
		debugComputeMeasures(addMeasures);
	}

	//Actual Method for computing measures for Aliases detail
	public void debugComputeMeasures(boolean addMeasures)
	{
		int args=-1;
		ArrayList parsedList = new ArrayList();
		Hashtable aliasMeasureHash = new Hashtable();
		//table to store the DD values.
		ArrayList ddLines = new ArrayList();
		Hashtable ddLinesHash = new Hashtable();


		try
		{
			String soapReq = getSoapRequest(operation);
			String soapInfoValue = invokeOperation(soapReq,operation,wsdlUrl,os_user,os_pass);
			args = checkForExactSoapResponse(elemList,soapInfoValue,"<alias/>");

			if ((soapInfoValue == null) || (soapInfoValue.trim().length() == 0))
			{
				printOut("Error " +  entity + " : cannot get soap response from invokeOperation()");
   				return;
			}

			if (( soapInfoValue.indexOf("faultcode")>=0) || (soapInfoValue.indexOf("faultstring")>= 0))
			{
				errMsg = getFaultMessage(soapInfoValue);
				printOut("Error " + entity + " : " + errMsg);
				return;
   			}
			// The code from checkForExactSoapResponse picks the path: 1 parses rows, 0 means no
			// output, and -1 means the expected tags are missing.
			switch (args)
			{
				case 1: //parse the ELements Names from elemList and value from soapResponse
					parsedList = parseXML(elemList,soapInfoValue,delimiter);
					if( parsedList.size()==0 )
					{
						printOut("Error " +  entity + " : in parsedList " + parsedList);
						return ;
					}//if parse was not successful

					String key = "";

					for( int a=0; a<parsedList.size(); a++)
					{
						ArrayList col = new ArrayList();		
						//tokens is a StringTokenizer object which has each field as token.
						//token parsing
						StringTokenizer tokens = new StringTokenizer(parsedList.get(a).toString(), delimiter);
						// StringTokenizer merges adjacent delimiters, so a row with an empty field
						// yields fewer than five tokens and is skipped.
						int tokensCount = tokens.countTokens();

						if  ( tokensCount != 5)
						{
							logToErrorFile("ERROR : " + entity, "No of tokens are lessthan elements required at : ", parsedList.get(a).toString() );
							printOut("ERROR : " + entity + " No of tokens are lessthan elements required at : " + parsedList.get(a).toString());
							continue;
						}

						//we are getting a tokens for each row according to the order of elemList.


						String AppName = tokens.nextToken().toLowerCase();
						// The alias is lowercased here and patterns are lowercased before
						// matching, so matching ignores case. AppName also stays lowercased in the
						// detail lines.
						String Alias= tokens.nextToken().toLowerCase();
						String TotalRequests = tokens.nextToken();
						String AppActive = tokens.nextToken();
						String IgnoreCookie= tokens.nextToken();

						ArrayList m ;

						if ( blnINStatus ){
							// Every pattern is tried, so a row whose alias matches two include
							// patterns is counted in both buckets.
							StringTokenizer tokens1 = new StringTokenizer(include_alas,",");
							while(tokens1.hasMoreElements())
							{
								String str = tokens1.nextToken();
								String tokenalias =null;
								if(str.indexOf("*")>=0)
								{
									boolean matchstatus = checkAlias(Alias,str.toLowerCase()) ;
									if(matchstatus == true)
									{
										// The bucket key is the pattern as the user wrote it, not
										// lowercased. Its list holds [matching rows, inactive
										// rows, summed TotalRequests].
										tokenalias=str;
										m = (ArrayList)aliasMeasureHash.get(tokenalias);
										//first time creation?
										if (m == null)
										{
											m = new ArrayList();
											aliasMeasureHash.put(tokenalias,m);
											m.add(new Double(0));
											m.add(new Double(0));
											m.add(new Double(0));
										}
										double a0= ((Double) m.get(0)).doubleValue();
										a0++;
										m.set(0, new Double(a0));
										double a1= ((Double) m.get(1)).doubleValue();
										// Any AppActive value other than "yes", compared ignoring
										// case, counts as inactive and adds a detail line.
										if (AppActive.equalsIgnoreCase("yes"))
										{

										}else{
											a1++;

											String ddLine = AppName + fieldSep + IgnoreCookie;
											addDDLine(ddLinesHash, tokenalias, ddLine);
										}
										m.set(1, new Double(a1));
										double a2 = ((Double) m.get(2)).doubleValue();
										// A non-numeric TotalRequests throws
										// NumberFormatException. The outer catch then ends the run
										// before any measure is added.
										double nTotalRequest = new Double(TotalRequests).doubleValue();
										a2 = nTotalRequest + a2;
										m.set(2, new Double(a2));



									}
								}else
								{
									tokenalias=str;
									boolean matchstatus1 = Alias.equalsIgnoreCase(tokenalias.toLowerCase());
									if(matchstatus1 == true)
									{
										m = (ArrayList)aliasMeasureHash.get(tokenalias);
										//first time creation?
										if (m == null)
										{
											m = new ArrayList();
											aliasMeasureHash.put(tokenalias,m);
											m.add(new Double(0));
											m.add(new Double(0));
											m.add(new Double(0));
										}
										double a0= ((Double) m.get(0)).doubleValue();
										a0++;
										m.set(0, new Double(a0));
										double a1= ((Double) m.get(1)).doubleValue();
										if (AppActive.equalsIgnoreCase("yes"))
										{

										}else{
											a1++;

											String ddLine = AppName + fieldSep + IgnoreCookie;
											addDDLine(ddLinesHash, tokenalias, ddLine);
										}
										m.set(1, new Double(a1));
										double a2 = ((Double) m.get(2)).doubleValue();
										double nTotalRequest = new Double(TotalRequests).doubleValue();
										a2 = nTotalRequest + a2;
										m.set(2, new Double(a2));

									}

								}
							}
						}//End blnINStatus
						else  if ( blnEXStatus && (! blnINStatus) ) {
							String tokenalias =null;
							// Exclude mode keeps one bucket per exclude pattern. Each bucket
							// counts the rows that pattern does not exclude.
							StringTokenizer tokens2 = new StringTokenizer(exclude_alas,",");
							while(tokens2.hasMoreElements())
							{
								String str1 = tokens2.nextToken();

								if(str1.indexOf("*")>=0)
								{
									// In exclude mode checkAlias returns true when the alias
									// avoids the pattern, so a true result counts the row.
									boolean matchstatus = checkAlias(Alias,str1.toLowerCase()) ;
									if(matchstatus == true)
									{
										tokenalias=str1;
										m = (ArrayList)aliasMeasureHash.get(tokenalias);
										//first time creation?
										if (m == null)
										{
											m = new ArrayList();
											aliasMeasureHash.put(tokenalias,m);
											m.add(new Double(0));
											m.add(new Double(0));
											m.add(new Double(0));
										}
										double a0= ((Double) m.get(0)).doubleValue();
										a0++;
										m.set(0, new Double(a0));
										double a1= ((Double) m.get(1)).doubleValue();
										if (AppActive.equalsIgnoreCase("yes"))
										{

										}else{
											a1++;

											String ddLine = AppName + fieldSep + IgnoreCookie;
											addDDLine(ddLinesHash, tokenalias, ddLine);
										}
										m.set(1, new Double(a1));
										double a2 = ((Double) m.get(2)).doubleValue();
										double nTotalRequest = new Double(TotalRequests).doubleValue();
										a2 = nTotalRequest + a2;
										m.set(2, new Double(a2));



									}
								}else
								{
									tokenalias=str1;
									boolean matchstatus1 = Alias.equalsIgnoreCase(tokenalias.toLowerCase());
									// For example, with Exclude_Aliases "a,b", an alias "c" is
									// counted under both "a" and "b". An alias "a" is counted only
									// under "b".
									if(matchstatus1 != true)
									{
										m = (ArrayList)aliasMeasureHash.get(tokenalias);
										//first time creation?
										if (m == null)
										{
											m = new ArrayList();
											aliasMeasureHash.put(tokenalias,m);
											m.add(new Double(0));
											m.add(new Double(0));
											m.add(new Double(0));
										}
										double a0= ((Double) m.get(0)).doubleValue();
										a0++;
										m.set(0, new Double(a0));
										double a1= ((Double) m.get(1)).doubleValue();
										if (AppActive.equalsIgnoreCase("yes"))
										{

										}else{
											a1++;

											String ddLine = AppName + fieldSep + IgnoreCookie;
											addDDLine(ddLinesHash, tokenalias, ddLine);
										}
										m.set(1, new Double(a1));
										double a2 = ((Double) m.get(2)).doubleValue();
										double nTotalRequest = new Double(TotalRequests).doubleValue();
										a2 = nTotalRequest + a2;
										m.set(2, new Double(a2));

									}
								}
							}//End While

						}
						else
						{
								// With no filters, every row goes to the single key "All".
								String tokenalias = "All";
								m = (ArrayList)aliasMeasureHash.get(tokenalias);
								//first time creation?
								if (m == null)
								{
									m = new ArrayList();
									aliasMeasureHash.put(tokenalias,m);
									m.add(new Double(0));
									m.add(new Double(0));
									m.add(new Double(0));
								}
								double a0= ((Double) m.get(0)).doubleValue();
								a0++;
								m.set(0, new Double(a0));
								double a1= ((Double) m.get(1)).doubleValue();
								if( AppActive.equalsIgnoreCase("yes"))
								{

								}else
								{
									a1++;

									String ddLine = AppName + fieldSep + IgnoreCookie;
									// ddLines is a fresh local list each run. It is stored under
									// "All" directly rather than through addDDLine.
									ddLines.add(ddLine);
									measureDDHash.put(tokenalias,ddLines);
								}
								m.set(1, new Double(a1));
								double a2 = ((Double) m.get(2)).doubleValue();
								double nTotalRequest = new Double(TotalRequests).doubleValue();
								a2 = nTotalRequest + a2;
								m.set(2, new Double(a2));


						}//ELSE ALL Value if include/exclude keywords are none

					}//FOR MAIN VALUES
					//Iterate through the hash

					for (Enumeration e = aliasMeasureHash.keys(); e.hasMoreElements();)
					{
						//pick the key from enumeration
						key = (String)e.nextElement();
						//get the ArrayList having the measures for this key
						ArrayList v = (ArrayList) aliasMeasureHash.get(key);

						//calculate average for 3rd measure
						double tottotalreq = ((Double) v.get(2)).doubleValue();
						double totcountname = ((Double) v.get(0)).doubleValue();
						double avgTotalReq ;

						if (tottotalreq > 0)
						{
							// The average per matched row is divided by the period in seconds. For
							// example, sum 300 over 2 rows gives 150; with measurePeriod 60000
							// this gives 150/60 = 2.5. A zero sum skips the division and reports
							// 0.0.
							avgTotalReq = tottotalreq/(totcountname );
							avgTotalReq = avgTotalReq/(measurePeriod/1000) ;
							
						}else
						{
							avgTotalReq = 0.0;						
						}

						// This replaces the summed total in place, so v is reported as [rows,
						// inactive rows, average rate].
						v.set(2, new Double(avgTotalReq));
						printOut("DEBUG : "+entity+" adding measures  for key : "+ key + " measures : " + v );

						//addMeasures will be false when called from main() to test this test
						if(addMeasures)
						{
						// Reports each bucket as its three-value list. Buckets no row matched are
						// never created, so nothing is reported for them.
						addNewMeasure(key,v);
						}
					} //FOR aliasMeasureHash

				return;

				case 0:
					printOut("No output for: " + entity  );
					return;

				case -1:
					printOut("Specified tags are not available in SoapResponse : " + entity + " : Elements List = " + elemList + "and SoapResponse = " + soapInfoValue);
					return;

				default :
					printOut("Unknown Error occured. Please debug.");
			} //closing switch brace
			} //closing try
			catch( Exception excSysServerpAppMeasures) {
					printOut("ERROR : " + entity + " Exception in computeMeasures :: " + excSysServerpAppMeasures );
					logToErrorFile("ERROR : " ,entity , "Exception in computeMeasures :: " + excSysServerpAppMeasures);
					excSysServerpAppMeasures.printStackTrace();
				}
	
	}

	/**
	 * Matches alias p1 against a lowercase pattern p2 split on "*". The meaning follows the mode
	 * flags: in include mode true means the alias matches, and in exclude mode true means the
	 * alias avoids the pattern. If neither flag is set, or p2 has no text between stars, the loops
	 * do nothing and it returns false.
	 */
	public boolean checkAlias(String p1, String p2)
	{

		String s1,s2;
		boolean blnStatus = false;
		int count ,n;
		// In exclude mode -1 marks that no piece has been found yet. In include mode 0 is the
		// start position that later pieces must pass.
		int indxold = blnEXStatus ? -1 : 0;
		s1 = p1;
		s2 = p2;

		// A leading "*" means the first piece may occur anywhere, not only at the start.
		if ( p2.indexOf("*")== 0)
		{
			StringTokenizer tokens1 = new StringTokenizer(s2,"*");
			count = tokens1.countTokens();

			for ( int z = 0 ; z < count ; z++)
			{
				n = s1.indexOf(tokens1.nextToken());
				if (blnINStatus)
				{
					// Include mode ends true only if every piece is found, each at a later index
					// than the previous one. Once a piece fails, indxold is -1 and every later
					// piece fails. For example, "/myapp/sub" with "*app*sub" finds "app" at 3 and
					// "sub" at 7, so it returns true.
					if(( n >= 0 ) && ( z == 0 || n > indxold) && ( indxold != -1 ))
					{
						blnStatus = true;
						indxold = n;
					}
					else
					{
						blnStatus = false;
						indxold = -1;
					}
				} else if (blnEXStatus)
				{
					// Exclude mode ends true only if no piece occurs anywhere in the alias. The
					// first piece found sets false, and later steps never set it back to true.
					if(( n == -1 ) && ( n <= indxold) && ( indxold == -1 ))
					{
						blnStatus = true;

					}else if (( n != -1 ) && ( n > indxold ))
					{
						blnStatus = false;
						indxold = n;
					}
				}
			} //end of for.
		}else
		{
			StringTokenizer tokens2 = new StringTokenizer(s2,"*");
			count = tokens2.countTokens();

			for ( int z = 0 ; z < count ; z++)
			{
				String s = tokens2.nextToken();
				if (blnINStatus)
				{
					if ( z == 0 )
					{

						// Include mode requires the alias to start with the first piece, and each
						// later piece must be found past the previous index. For example,
						// "/app/v1" with "/app*v1" gives true, and "/app*" alone reduces to a
						// prefix test.
						if (s1.startsWith(s))
						{
							blnStatus = true;
						}
					}else
					{
						n = s1.indexOf(s);
						if(( blnStatus == true ) && ( n >= 0 ) && ( n > indxold) && ( indxold != -1 ))
						{
							blnStatus = true;
							indxold = n;
						}
						else if (( n == -1 ) && ( n < indxold ))
						{
							blnStatus = false;
							indxold = n;
						}else
						{
							blnStatus = false;
							indxold = n;
						}
					}
				} else if (blnEXStatus)
				{
					if ( z == 0 )
					{

						// Exclude mode is true only if the alias does not start with the first
						// piece and no later piece occurs in it. For example, "/shop" with
						// "/admin*" gives true.
						if (!(s1.startsWith(s)))
						{
							blnStatus = true;
						}
					}else
					{
						n = s1.indexOf(s);
						if(( blnStatus == true ) && ( n == -1 ) && ( n <= indxold ) && ( indxold == -1 ))
						{
							blnStatus = true;

						}
						else if (( n != -1 ) && ( n > indxold ))
						{
							blnStatus = false;
							indxold = n;
						}else
						{
							blnStatus = false;
							indxold = n;
						}
					}
				}
			}
		}

		return blnStatus;
	}

	/**
	 * Appends a line under key in the per-run table and stores that same list in measureDDHash.
	 * Because ddByKey is new each run, the first line for a key replaces the list that
	 * measureDDHash held from the previous run.
	 */
	private void addDDLine(Hashtable ddByKey, String key, String ddLine)
	{
		ArrayList lines = (ArrayList) ddByKey.get(key);
		if (lines == null)
		{
			lines = new ArrayList();
			ddByKey.put(key, lines);
		}
		lines.add(ddLine);
		measureDDHash.put(key, lines);
	}

	/**
	 * Runs one collection from the command line and only prints the buckets.
	 */
	public static void main(String[] args)
	{
   	SapWasAliasesTest obj = new SapWasAliasesTest(args);
	//decrypt the password if necessary
    obj.decryptPassword();
  	obj.debugComputeMeasures(false);
	}

} ///end of SapWasAliasesTest
