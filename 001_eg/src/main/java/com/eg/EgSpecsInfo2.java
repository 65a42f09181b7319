package com.eg;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

public class EgSpecsInfo2
{
	public static String defTestMappingSection = "DEFAULT_TEST_MAPPING";
	public static String testSpecSection = "TEST_SPECIFICATION";
	public static String testMappingSection = "TEST_MAPPING";
	public static String settingsSection = "SETTINGS";
	public static String fGenericTestSection = "CONFIG_FGENERIC_TESTS";
	public static String testInfoDelimiter = "TEST_INFO_DELIMITER";
	public static String testInfoPattern = "TEST_INFO_PATTERN";
	public static String testPatternDisplay = "TEST_PATTERN_DISPLAY";

	private IniFile specsFilePtr; /* points to specsFile where the spec file
								   * for the test is looked up */
	private File specsFile; /* spec file components. */
	private String specsFileName;

	private String whoami; /* instance id used to look up the config */

	/* These cache results that should not change at least during gathering
	 * time, so that gathering results does not take long. They are reset
	 * whenever the specs file changes. */
	private Hashtable portRelevantForTest = new Hashtable();
	private Hashtable infoRelevantForTest = new Hashtable();
	private Hashtable siteRelevantForTest = new Hashtable();
	private Hashtable testServerMap = new Hashtable();
	private Hashtable fullTestServerMap = new Hashtable();
	private Hashtable allTestsServerMap = new Hashtable();

	/* Caches whether a test runs from $EG_SERVER */
	private Hashtable externalTests;

	private String[] testSpecVars; /* store test_spec contents */
	private String[] allExtTests = null;
	private String[] allIntTests = null;

	public long lastModifiedTime;

	/* The tests file; read for the AGENTS_FOR_AGGREGATE_COMPONENTS setting.
	 */
	private IniFile testsFilePtr;
	private String testsFileName;

	private boolean externalAgentsForAggComps;

    public static void main( String[] args ) {
        EgSpecsInfo2 sInfo = new EgSpecsInfo2( "manager" );

        System.out.println(sInfo.getExternalTests());
    }


	/**
	 * Takes an instance id to look into the config file for the tests file
	 * and uses the given specs file. The specs file is reloaded whenever it
	 * changes.
	 *
	 * whoami - instance id used to determine the tests file.
	 * sName  - path of the specs file
	 */
	public EgSpecsInfo2( String whoami, String sName )
	{
		this.whoami = whoami;
		EgConfigInfo cfgInfo = new EgConfigInfo( whoami );
		testsFileName = cfgInfo.getTestsFile( whoami );
		testsFilePtr = new IniFile( testsFileName );

		specsFileName = sName;
		specsFilePtr = new IniFile( sName );
		specsFile = new File( sName );
		testSpecVars = null;
		lastModifiedTime = specsFile.lastModified();
		externalTests = new Hashtable();
		portRelevantForTest = new Hashtable();
		infoRelevantForTest = new Hashtable();
		siteRelevantForTest = new Hashtable();
		testServerMap = new Hashtable();
		fullTestServerMap = new Hashtable();
		allTestsServerMap = new Hashtable();
		allExtTests = null;
		allIntTests = null;
		setExternalAgentsForAggComps();
	}

	/**
	 * Internal use. Loads testSpecVars on first use after construction or
	 * after the file changed.
	 */
	private void checkTestSpecVars()
	{
		// A null result is not remembered, so the lookup is retried on every call until the
		// section exists.
		if ( testSpecVars == null )
			testSpecVars = specsFilePtr.getVariables( testSpecSection );
	}


	/**
	 * Takes an instance id to look into the config file and uses the
	 * relevant specs file. The specs file is reloaded whenever it changes.
	 *
	 * whoami - instance id used to determine specs_file.
	 */
	public EgSpecsInfo2( String whoami )
	{
		this.whoami = whoami;
		EgConfigInfo cfgInfo = new EgConfigInfo( whoami );
		testsFileName = cfgInfo.getTestsFile( whoami );

		specsFileName = cfgInfo.getSpecsFile( whoami );
		Object obj = null;
		specsFilePtr = new IniFile( specsFileName );
		testSpecVars = null;
		specsFile = new File( specsFileName );
		lastModifiedTime = specsFile.lastModified();

		testsFilePtr = new IniFile( testsFileName );
		externalTests = new Hashtable();
		portRelevantForTest = new Hashtable();
		infoRelevantForTest = new Hashtable();
		siteRelevantForTest = new Hashtable();
		testServerMap = new Hashtable();
		fullTestServerMap = new Hashtable();
		allTestsServerMap = new Hashtable();
		allExtTests = null;
		allIntTests = null;
		setExternalAgentsForAggComps();
	}

	public long lastModified()
	{
		return specsFile.lastModified();
	}


	/**
	 * check for update and return true if updated.
	 */
	public synchronized boolean checkForUpdate()
	{
		// Compares for inequality, not "newer", so a file restored with an older timestamp still
		// triggers a reload. Returns true only on the call that notices the change.
		long tmpLastModifiedTime = specsFile.lastModified();
		if ( tmpLastModifiedTime != lastModifiedTime ) {
			lastModifiedTime = tmpLastModifiedTime;

			// Reloads by specsFileName, which both constructors set.
			specsFilePtr = new IniFile( specsFileName );
			testsFilePtr = new IniFile( testsFileName );
			setExternalAgentsForAggComps();
			testSpecVars = null;
			/* no need to set testSpecVars. Automatically done when required */

			synchronized ( settingsSection ) {
				externalTests = new Hashtable();
				portRelevantForTest = new Hashtable();
				infoRelevantForTest = new Hashtable();
				siteRelevantForTest = new Hashtable();
				testServerMap = new Hashtable();
				fullTestServerMap = new Hashtable();
				allTestsServerMap = new Hashtable();
				allExtTests = null;
				allIntTests = null;
			}
			return true;
		}

		return false;
	}

	private void setExternalAgentsForAggComps()
	{
		String str = testsFilePtr.getValue("AGENTS_FOR_AGGREGATE_COMPONENTS",
					"ExternalAgentRunsAllAggTests" );
		// An absent, blank or "null" setting defaults to "yes". Only yes/true/y/t, in any case,
		// turn the flag on; any other value turns it off.
		if ( ( str == null ) || ( ( str = str.trim() ).length() == 0 ) ||
												str.equalsIgnoreCase( "null" ))
			str = "yes";
		externalAgentsForAggComps = str.equalsIgnoreCase( "yes" ) ||
			str.equalsIgnoreCase( "true" ) ||
			str.equalsIgnoreCase( "y" ) || str.equalsIgnoreCase( "t" );
	}


	/**
	 * Internal use.
	 * Called to switch back to test refs instead of nicks. If no matching info
	 * is found, specs are not rewritten to file.
	 */
	public void dontUseNicks()
	{
		// Loads the file with the extra flag so that the edited values can be saved back. The
		// plain reader is restored after saving, and also when there is nothing to rewrite.
		specsFilePtr = new IniFile( specsFileName, true );
		testSpecVars = specsFilePtr.getVariables( testSpecSection );

		if (( testSpecVars == null ) || ( testSpecVars.length == 0 ))
			specsFilePtr = new IniFile( specsFileName );
		else {
			int mx = testSpecVars.length;
			int k;
			for ( k = 0; k < mx; k++ )
				if (( !testSpecVars[k].startsWith( "Format" )) &&
										( !testSpecVars[k].startsWith( "#" ))) {
					String cmd1 = specsFilePtr.getValue(testSpecSection,
															testSpecVars[k] );
					// A spec value is "chkInfo, info, format params, cmdFile". Values with fewer
					// than four comma-separated fields are left as they are. Fields after the
					// fourth are dropped when the line is rewritten.
					StringTokenizer tok = new StringTokenizer( cmd1, "," );
					if ( tok.countTokens() < 4 )
						continue;
					String chkInfo = tok.nextToken();
					chkInfo = chkInfo.trim();
					String info = tok.nextToken();
					info = info.trim();
					String formatStr1 = tok.nextToken();
					formatStr1 = formatStr1.trim();
					String cmdFile = tok.nextToken();
					cmdFile = cmdFile.trim();
					StringTokenizer tok1 = new StringTokenizer( formatStr1 );
					int numParams = tok1.countTokens();
					String[] params = new String[numParams];
					int cnt;
					for ( cnt = 0; cnt < numParams; cnt++ ) {
						params[cnt] = tok1.nextToken();
						params[cnt] = params[cnt].trim();
					}

					String ret = "";
					StringBuffer bination = new StringBuffer( 128 );
					synchronized ( bination ) {
						bination.append( chkInfo ).append( "," );
						bination.append( info ).append( "," );
					}
					ret = bination.toString();
					/* replace $hostIp with $hostName wherever they may occur
					 * as such */
					for ( cnt = 0; cnt < numParams; cnt++ ) {
						params[cnt] = replace ( params[cnt], "$hostIp",
															"$hostName");
						ret += " " + params[cnt];
					}
					/* $hostName may occur for other options.  so take
					 * only "-serverIp $hostName"
					 */
					ret = replace ( ret,
							"-serverIp $hostName", "-serverIp $hostIp" );
					ret += ", " + cmdFile;
					specsFilePtr.setValue( testSpecSection, testSpecVars[k],
																		ret );
				}
			specsFilePtr.saveFile();
			specsFilePtr = new IniFile( specsFileName );
		}
	}


	/**
	 * Internal use.
	 * Called to switch back to host nicks instead of ip alias.
	 */
	public void useNicks()
	{
		/* read in all lines and edit $hostName and $hostIp and write to file at
		 * end. */
		specsFilePtr = new IniFile( specsFileName, true );
		testSpecVars = specsFilePtr.getVariables( testSpecSection );

		if (( testSpecVars == null ) || ( testSpecVars.length == 0 ))
			specsFilePtr = new IniFile( specsFileName );
		else {
			int cnt = 0;
			for ( cnt = 0; cnt < testSpecVars.length; cnt++ )
				if (( !testSpecVars[cnt].startsWith( "Format" )) &&
										( !testSpecVars[cnt].startsWith( "#" ))) {
					String cmd1 = specsFilePtr.getValue(testSpecSection,
															testSpecVars[cnt] );
					StringTokenizer tok = new StringTokenizer( cmd1, "," );
					if ( tok.countTokens() < 4 )
						continue;

					String chkInfo = tok.nextToken();
					chkInfo = chkInfo.trim();
					String info = tok.nextToken();
					info = info.trim();
					String formatStr1 = tok.nextToken();
					formatStr1 = formatStr1.trim();
					String cmdFile = tok.nextToken();
					cmdFile = cmdFile.trim();
					StringTokenizer tok1 = new StringTokenizer( formatStr1 );
					int numParams = tok1.countTokens();
					String[] params = new String[numParams];
					int cnt1 = 0;
					boolean rptNameFound = false;
					for ( cnt1 = 0; cnt1 < numParams; cnt1++ ) {
						params[cnt1] = tok1.nextToken();
						params[cnt1] = params[cnt1].trim();
						if ( params[cnt1].equalsIgnoreCase( "-rptName" ))
							rptNameFound = true;
					}

					String ret = chkInfo + "," + info + ",";
					/* replace $hostName with $hostIp wherever they may occur
					 * as such */
					for ( cnt1 = 0; cnt1 < numParams; cnt1++ ) {
						params[cnt1] = replace ( params[cnt1], "$hostName",
															"$hostIp" );
						ret += " " + params[cnt1];
					}
					// Each rewritten line always carries a -rptName option. For example, "a,b,
					// -port $hostName, c" becomes "a,b, -port $hostIp -rptName $hostName, c".
					if ( !rptNameFound ) {
						ret += " -rptName $hostName";
					}
					ret += ", " + cmdFile;
					
					/* now that $hostNames are set as $hostIps, set -rptName
					 * back to $hostName.
					 */
					ret = replace ( ret, "-rptName $hostIp", "-rptName $hostName" );
					specsFilePtr.setValue( testSpecSection, testSpecVars[cnt],
																		ret );
				}
			specsFilePtr.saveFile();
			specsFilePtr = new IniFile( specsFileName );
		}
	}


	/**
	 * Returns the EG_SERVER for the Host System Agent.
	 */
	public String getEGServer()
	{
		checkForUpdate();
		return specsFilePtr.getValue( settingsSection, "EG_SERVER" );
	}


	/**
	 * Returns the cmd line that would run on the server or client for the given
	 * test.
	 */
	public String getArgsForTest( String testSpecVar )
	{
		checkForUpdate();
		return specsFilePtr.getValue( testSpecSection, testSpecVar );
	}


	/**
	 * returns the first spec ref starting with "client:testName:", else the
	 * first starting with "client::", else null
	 */
	public String findTest( String client, String testName )
	{
		checkForUpdate();
		String[] testSpecVars = specsFilePtr.getVariables(
															testSpecSection );
		int cnt = 0;
		int mx = testSpecVars.length;
		StringBuffer bination = new StringBuffer( 128 );
		String refToFind;
		synchronized ( bination ) {
			bination.append( client ).append( ":" );
			bination.append( testName ).append( ":" );
		}
		refToFind = bination.toString();
		// A client-specific match is always preferred over the generic "client::" entry, whatever
		// their order in the file.
		for ( cnt = 0; cnt < mx; cnt++ )
			if ( testSpecVars[cnt].startsWith( refToFind )) {
				return testSpecVars[cnt];
			}
		bination = new StringBuffer( 128 );
		synchronized ( bination ) {
			bination.append( client ).append( "::" );
		}
		refToFind = bination.toString();
		for ( cnt = 0; cnt < mx; cnt++ )
			if ( testSpecVars[cnt].startsWith( refToFind )) {
				return testSpecVars[cnt];
			}
		return null;
	}


	/**
	 * returns all testNames that have delimiters
	 */
	public String[] getTestInfosWithDelimiters()
	{
		checkForUpdate();
		return specsFilePtr.getVariables( testInfoDelimiter );
	}


	/**
	 * Each test info is gathered in its own line in testInfoDelimiter section
	 */
	public String getTestInfoDelimiter( String testName )
	{
		checkForUpdate();
		String matching =  specsFilePtr.getValue( testInfoDelimiter, testName );
		if ( matching == null )
			matching = "";
		return matching;
	}

	public String getTestInfoPattern( String testName )
	{
		checkForUpdate();
		String matching =  specsFilePtr.getValue( testInfoPattern, testName );
		if ( matching == null )
			matching = "";
		return matching;
	}

	public String getTestPatternDisplay( String testName )
	{
		checkForUpdate();
		String matching =  specsFilePtr.getValue( testPatternDisplay, testName );
		if ( matching == null )
			matching = "";
		return matching;
	}

	/**
	 * null if no tests are mapped to the server type.
	 * Else the tests run in the server are returned.
	 */
	public String[] getTestsForServer( String serverType )
	{
		// Host_system is answered from EgTablesInfo and never reaches the specs file or the
		// caches.
		if (( serverType != null ) && serverType.equals( "Host_system" ))
			return ( String[] )
				new EgTablesInfo( "manager" ).
											getHostLevelTests().toArray(
									new String[0] );

		checkForUpdate();
		// A cached empty array is not treated as a hit, so the mapping is parsed again in that
		// case.
		String[] sts = ( String[] )  allTestsServerMap.get( serverType );
		if (( sts != null ) && ( sts.length > 0 ))
			return sts;
		String mapping = specsFilePtr.getValue( testMappingSection, serverType );
		// An empty mapping returns null and is not cached, so callers must handle null as well as
		// an empty array.
		if (( mapping == null ) || ( mapping.equals( "" )))
			return null;
		StringTokenizer tok = new StringTokenizer( mapping, "," );
		int tmpIndex;
		int cnt1 = tok.countTokens();
		sts = new String[cnt1];
		for ( tmpIndex = 0; tmpIndex < cnt1; tmpIndex++ )
			sts[tmpIndex] = (tok.nextToken()).trim();
		synchronized ( settingsSection ) {
			allTestsServerMap.put( serverType, sts );
		}
		return sts;
	}


	/**
	 * False if test not applicable for server is specified. Else true
	 */
	public boolean isTestRelevantForServer( String serverType, String testSpecVar, boolean isFG )
	{
		if (( serverType != null ) && serverType.equals( "Host_system" ))
			return ( new EgTablesInfo( "manager" ).
				isHostLevelTest( testSpecVar ));

		if ( !isFG )
			return isTestRelevantForServer( serverType, testSpecVar );

		checkForUpdate();
		StringBuffer bination = new StringBuffer( 128 );
		synchronized ( bination ) {
			bination.append( serverType ).append( ":" );
			bination.append( testSpecVar );
		}
		String ref = bination.toString();
		// Results for FG lookups are cached apart from testServerMap because they read
		// DEFAULT_TEST_MAPPING rather than TEST_MAPPING. Keys are "serverType:testSpecVar".
		Boolean foundBool = ( Boolean ) fullTestServerMap.get( ref );
		if ( foundBool != null )
			return foundBool.booleanValue();
		String mapping = specsFilePtr.getValue( defTestMappingSection, serverType );
		if (( mapping == null ) || ( mapping.equals( "" ))) {
			return false;
		}
		StringTokenizer tok = new StringTokenizer( mapping, "," );
		boolean found = false;
		int cnt1 = tok.countTokens();
		int tmpIndex;
		for ( tmpIndex = 0; tmpIndex < cnt1; tmpIndex++ )
			if (( tok.nextToken ()).trim().equalsIgnoreCase( testSpecVar )) {
				found = true;
				break;
			}

		synchronized ( settingsSection ) {
			fullTestServerMap.put( ref, new Boolean( found ));
		}
		return found;
	}


	/**
	 * False if test not applicable for server is specified. Else true
	 */
	public boolean isTestRelevantForServer( String serverType, String testSpecVar )
	{
		if (( serverType != null ) && serverType.equals( "Host_system" ))
			return ( new EgTablesInfo( "manager" ).
				isHostLevelTest( testSpecVar ));
		checkForUpdate();
		StringBuffer bination = new StringBuffer( 128 );
		synchronized ( bination ) {
			bination.append( serverType ).append( ":" );
			bination.append( testSpecVar );
		}
		String ref = bination.toString();
		Boolean foundBool = ( Boolean ) testServerMap.get( ref );
		if ( foundBool != null )
			return foundBool.booleanValue();
		String mapping = specsFilePtr.getValue( testMappingSection, serverType );
		if (( mapping == null ) || ( mapping.equals( "" ))) {
			return false;
		}
		StringTokenizer tok = new StringTokenizer( mapping, "," );
		boolean found = false;
		int cnt1 = tok.countTokens();
		int tmpIndex;
		for ( tmpIndex = 0; tmpIndex < cnt1; tmpIndex++ )
			if (( tok.nextToken ()).trim().equalsIgnoreCase( testSpecVar )) {
				found = true;
				break;
			}

		synchronized ( settingsSection ) {
			testServerMap.put( ref, new Boolean( found ));
		}
		return found;
	}


	/**
	 * true if -port is present in cmd line
	 */
	public boolean isPortRelevantForTest( String testSpecRef )
	{
		checkForUpdate();
		Boolean foundBool = ( Boolean ) portRelevantForTest.get( testSpecRef );
		if ( foundBool != null )
			return foundBool.booleanValue();

		boolean found = false;
		checkTestSpecVars();
		if ( testSpecVars == null )
			return found;
		StringBuffer bination = new StringBuffer( 128 );
		String ref;
		synchronized ( bination ) {
			bination.append( testSpecRef ).append( ":" );
		}

		ref = bination.toString();
		int mx = testSpecVars.length;
		int cnt;
		for ( cnt = 0; cnt < mx; cnt++ ) {
			// Only the first ref starting with "testSpecRef:" is checked. With no matching ref the
			// answer is false, and that false is cached too.
			if ( !testSpecVars[cnt].startsWith( ref ))
				continue;
			String cmd1 = specsFilePtr.getValue( testSpecSection, testSpecVars[cnt] );
			// The trailing space means "-port" at the very end of the line is not found. The -info
			// and -site checks have no such space.
			if ( cmd1.indexOf( "-port ") < 0 )
				found = false;
			else
				found = true;
			break;
		}

		synchronized ( settingsSection ) {
			portRelevantForTest.put( testSpecRef, new Boolean( found ));
		}
		return found;
	}


	/**
	 * true if -info is present in cmd line
	 */
	public boolean isInfoRelevantForTest( String testSpecRef )
	{
		checkForUpdate();
		Boolean foundBool = ( Boolean ) infoRelevantForTest.get( testSpecRef );
		if ( foundBool != null )
			return foundBool.booleanValue();

		boolean found = false;
		checkTestSpecVars();
		if ( testSpecVars == null )
			return found;
		StringBuffer bination = new StringBuffer( 128 );
		String ref;
		synchronized ( bination ) {
			bination.append( testSpecRef ).append( ":" );
		}
		ref = bination.toString();
		int mx = testSpecVars.length;
		int cnt;
		for ( cnt = 0; cnt < mx; cnt++ ) {
			if ( !testSpecVars[cnt].startsWith( ref ))
				continue;
			String cmd1 = specsFilePtr.getValue( testSpecSection, testSpecVars[cnt] );
			if ( cmd1.indexOf( "-info") < 0 )
				found =  false;
			else
				found = true;
			break;
		}

		synchronized ( settingsSection ) {
			infoRelevantForTest.put( testSpecRef, new Boolean( found ));
		}
		return found;
	}


	/**
	 * true if -site is present in cmd line
	 */
	public boolean isSiteRelevantForTest( String testSpecRef )
	{
		checkForUpdate();
		Boolean foundBool = ( Boolean ) siteRelevantForTest.get( testSpecRef );
		if ( foundBool != null )
			return foundBool.booleanValue();

		boolean found = false;
		checkTestSpecVars();
		if ( testSpecVars == null )
			return found;
		StringBuffer bination = new StringBuffer( 128 );
		String ref;
		synchronized ( bination ) {
			bination.append( testSpecRef ).append( ":" );
		}
		ref = bination.toString();
		int mx = testSpecVars.length;
		int cnt;
		for ( cnt = 0; cnt < mx; cnt++ ) {
			if ( !testSpecVars[cnt].startsWith( ref ))
				continue;
			String cmd1 = specsFilePtr.getValue( testSpecSection, testSpecVars[cnt] );
			if ( cmd1.indexOf( "-site" ) < 0 )
				found =  false;
			else
				found = true;
			break;
		}
		synchronized ( settingsSection ) {
			siteRelevantForTest.put( testSpecRef, new Boolean( found ));
		}
		return found;
	}


	/**
	 *   returns true only if the test's cmd line starts with $hostName,
	 *   and not $EG_SERVER which is external.
	 */
	public boolean isTestInternal( String serverType, String testNm )
	{
		checkForUpdate();
		String fullTestName = findTest( serverType, testNm );
		if (( fullTestName == null ) || ( fullTestName.equals( "" )))
			return false;

		String serverInfo = specsFilePtr.getValue( testSpecSection, fullTestName );
		// A missing value for a found ref throws here, because getValue can only return the refs
		// that getVariables lists.
		if (( serverInfo.trim()).startsWith( "$hostName" ))
			return true;
		else
			return false;

	}


	/**
	 * returns true only if the test runs from $EG_SERVER
	 */
	public boolean isExternalTest( String testName )
	{
		// With the aggregate setting on, names ending in "_ag" or "_agx" count as external without
		// a look at the specs file. Such answers are never cached.
		if ( externalAgentsForAggComps ) {
			/* all _agg tests are run from external machine.
			 * same with AggExt tests */
			if (( testName.endsWith( "_ag" )) ||
				( testName.endsWith( "_agx" )))
				return true;
		}
		return isTestExternal( testName );
	}


	/**
	 * returns true only if the test runs from $EG_SERVER
	 */
	public synchronized boolean isTestExternal( String testName )
	{
		checkForUpdate();
		Boolean foundBool = ( Boolean ) externalTests.get( testName );
		if ( foundBool != null )
			return foundBool.booleanValue();

		String[] testSpecVars = specsFilePtr.getVariables( testSpecSection );
		if (( testSpecVars == null ) || ( testSpecVars.length == 0 ))
			return false;

		int cnt;
		for ( cnt = 0; cnt < testSpecVars.length; cnt++ ) {
			/* the first spec entry for the test decides */
			if ( testSpecVars[cnt].startsWith( testName + ":" )) {
				String cmd1 = specsFilePtr.getValue(testSpecSection,
															testSpecVars[cnt] );
				if ( cmd1.startsWith( "$EG_SERVER" )) {
					synchronized ( settingsSection ) {
						externalTests.put( testName, new Boolean( true ));
					}
					return true;
				}
				else {
					synchronized ( settingsSection ) {
						externalTests.put( testName, new Boolean( false ));
					}
					return false;
				}
			}
		}

		// Nothing is cached when no spec line matches, so an unknown name is looked up again on
		// every call.
		return false;
	}


	/**
	 * returns the server types whose tests all run from $EG_SERVER, or null
	 * if there are none
	 */
	public String[] getAllExternalServerTypes()
	{
		checkForUpdate();
		List resList = new LinkedList();
		String[] mapping = specsFilePtr.getVariables( defTestMappingSection );
		if (( mapping == null ) || ( mapping.length == 0 ))
			return null;
		int cnt;
		int mx = mapping.length;
		for ( cnt = 0; cnt < mx; cnt++ ) {
			if ( mapping[cnt].startsWith( "Format:" ) ||
						mapping[cnt].startsWith( "#" ))
				continue;

			/* see if all the tests for server type is external */
			/* cannot check if the server is all internal or all external by
			 * looking at internal and external tests as it may be possible
			 * that no internal tests map to the server type, yet the server
			 * type in itself is only internal.
			 */
			if ( externalAgentsForAggComps && mapping[cnt].startsWith( "Agg_" ))
				continue;
			String[] testsInSvr = getTestsForServer( mapping[cnt] );
			if (( testsInSvr == null ) || ( testsInSvr.length == 0 ))
				continue;
			boolean isExt = true;
			int cnt1;
			for ( cnt1 = 0; cnt1 < testsInSvr.length; cnt1++ )
				if ( !isTestExternal( testsInSvr[cnt1] )) {
					isExt = false;
					break;
				}
			if ( isExt )
				resList.add( mapping[cnt] );
		}

		int resListSize = resList.size();
		if ( resListSize == 0 )
			return null;
		String[] res = new String[resListSize];
		for ( cnt = 0; cnt < resListSize; cnt++ )
			res[cnt] = ( String ) resList.get( cnt );
		return res;
	}


	/**
	 * returns the names of the tests that run only from $EG_SERVER
	 */
	public String[] getExternalTests()
	{
		checkForUpdate();
		if ( allExtTests != null )
			return allExtTests;
		checkTestSpecVars();
		if (( testSpecVars == null ) || ( testSpecVars.length == 0 ))
			return null;

		List resList = new ArrayList();
		List testNamesList = new ArrayList();

		int cnt, mx = testSpecVars.length;
		for ( cnt = 0; cnt < mx; cnt++ ) {
			// Entries starting with "#" are not skipped here, unlike in useNicks and dontUseNicks.
			if (( testSpecVars[cnt].startsWith( "Format:" )))
				continue;

			String cmd1 = specsFilePtr.getValue(testSpecSection,
														testSpecVars[cnt] );
			if ( cmd1.startsWith( "$EG_SERVER" )) {
				// Only the part of the ref before the first ':' names the test. A test is listed
				// only if none of its spec lines starts with something other than $EG_SERVER. A
				// later internal line removes an earlier external entry and blocks any later one.
				int indx = testSpecVars[cnt].indexOf( ":" );
				if ( indx >= 0 ) {
					/* order must be unchanged. so, let the same order as in
					 * specs file be followed
					 */
					String testRef = testSpecVars[cnt].substring( 0, indx );
					if (( !testNamesList.contains( testRef )) &&
									( resList.indexOf( testRef ) < 0 ))
						resList.add( testRef );
				}
			}
			else {
				int indx = testSpecVars[cnt].indexOf( ":" );
				if ( indx >= 0 ) {
					String testRef = testSpecVars[cnt].substring( 0, indx );
					if ( !testNamesList.contains( testRef ))
						testNamesList.add( testRef );
					indx = resList.indexOf( testRef );
					if ( indx >= 0 )
						resList.remove( indx );
				}
			}
		}

		int resListSize = resList.size();
		String[] res = new String[resListSize];
		for ( cnt = 0; cnt < resListSize; cnt++ )
			res[cnt] = ( String ) resList.get( cnt );

		synchronized( settingsSection ) {
			allExtTests = res;
		}
		return res;
	}


	/**
	 * returns the names of the tests whose cmd line starts with $hostName
	 */
	public String[] getInternalTests()
	{
		checkForUpdate();
		if ( allIntTests != null )
			return allIntTests;
		checkTestSpecVars();
		if (( testSpecVars == null ) || ( testSpecVars.length == 0 ))
			return null;

		List resList = new ArrayList();

		int cnt, mx = testSpecVars.length;
		for ( cnt = 0; cnt < mx; cnt++ ) {
			if (( testSpecVars[cnt].startsWith( "Format:" )))
				continue;

			String cmd1 = specsFilePtr.getValue(testSpecSection,
														testSpecVars[cnt] );
			if ( cmd1.startsWith( "$hostName")) {
				int indx = testSpecVars[cnt].indexOf( ":" );
				if ( indx >= 0 ) {
					/* order must be unchanged. so, let the same order as in
					 * specs file be followed
					 */
					String testRef = testSpecVars[cnt].substring( 0, indx );
					if ( !resList.contains( testRef ))
						resList.add( testRef );
				}
			}
		}

		int resListSize = resList.size();
		String[] res = new String[resListSize];
		for ( cnt = 0; cnt < resListSize; cnt++ )
			res[cnt] = ( String ) resList.get( cnt );
		synchronized( settingsSection ) {
			allIntTests = res;
		}
		return res;
	}


	/**
	 * replaces all occurrences of str1 by str2 in s
	 */
	private String replace( String s, String str1, String str2 )
	{
		StringBuffer ret_val = new StringBuffer();
		String tmpStr = s;

		// Each pass resumes after the inserted text, so a replacement that contains str1 is never
		// matched again. An empty str1 would loop forever.
		while( tmpStr.indexOf( str1 ) >= 0 ) {
			ret_val.append(tmpStr.substring(0, tmpStr.indexOf(str1)) + str2);
			tmpStr = tmpStr.substring(tmpStr.indexOf(str1) +
						str1.length(), tmpStr.length());
		}
		// An empty s yields "".
		if (tmpStr.length() > 0)
			ret_val.append(tmpStr);
		return (ret_val.toString());
	}

	public String getTestsInGroup( String group )
	{
		checkForUpdate();
		String mapping =  specsFilePtr.getValue( fGenericTestSection, group );
		if ( mapping == null )
			mapping = "";
		return mapping;
	}

	public String[] getTestSpecVar()
	{
		checkForUpdate();
		checkTestSpecVars();
		return testSpecVars;
	}

	public Vector getTestsWithGroupNames()
	{
		checkForUpdate();
		Vector testGroups = new Vector();
		String[] testGroupsTmp = specsFilePtr.getVariables ( fGenericTestSection );
		String stringTests = "";
		// getVariables is assumed to return a non-null array here, unlike in the other methods.
		for( int i = 0; i < testGroupsTmp.length; i++ )
		{
			// Group lists are joined with commas and split again. Empty entries disappear, while
			// duplicates across groups are kept.
			stringTests = stringTests + specsFilePtr.getValue ( fGenericTestSection, testGroupsTmp[i] ) + ",";
		}

		StringTokenizer stringTokenizer = new StringTokenizer( stringTests, "," );
		String testName;

		while ( stringTokenizer.hasMoreTokens( ) )
		{
			testName = stringTokenizer.nextToken( );
			testGroups.add( testName.trim( ));
		}

		return testGroups;
	}

	/**
	 * true if the test's spec for the server type, else its generic spec,
	 * contains " -agentless ".
	 */
	public boolean isAgentlessTest( String testName, String svrType )
	{
		checkForUpdate();
		String[] testSpecVars = specsFilePtr.getVariables ( testSpecSection );
		if ( testSpecVars == null )
			return false;

		int cnt2;

		// A server-specific ref "test:svrType:" wins over the generic "test::". The first match
		// decides and the search stops there.
		String ref = testName + ":" + svrType + ":";

		int fsz = testSpecVars.length;
		for ( cnt2 = 0; cnt2 < fsz; cnt2++ ) {
			if ( testSpecVars[cnt2].startsWith( ref )) {
				String cmd1 = specsFilePtr.getValue(testSpecSection,
															testSpecVars[cnt2] );
				// The spaces on both sides mean an -agentless option at either end of the line is
				// not found.
				if ( cmd1.indexOf( " -agentless " ) >= 0 )
					return true;
				else
					return false;
			}
		}

		ref = testName + "::";
		for ( cnt2 = 0; cnt2 < fsz; cnt2++ ) {
			if ( testSpecVars[cnt2].startsWith( ref ))	{
				String cmd1 = specsFilePtr.getValue(testSpecSection,
															testSpecVars[cnt2] );
				if ( cmd1.indexOf( " -agentless " ) >= 0 )
					return true;
				else
					return false;
			}
		}

		return false;
	}


	/**
	 * returns true if any test in the svr type is agentless.
	 */
	public boolean isAgentlessServer( String svrType )
	{
		checkForUpdate();
		String[] testsInSvr = getTestsForServer( svrType );
		if (( testsInSvr == null ) || ( testsInSvr.length <= 0 )) {
			return false;
		}
		int cnt;
		for ( cnt = 0; cnt < testsInSvr.length; cnt++ )
			if ( isAgentlessTest( testsInSvr[cnt], svrType ))
				return true;
		return false;
	}


}
