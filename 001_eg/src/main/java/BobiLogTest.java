/*
 * Reads pipe-delimited log files, one per configured server, and reports seven message-count
 * measures for each configured search pattern. The constructor turns command-line options into two
 * sets of lists: per-file lists (path, fileNames, aliasNames and the encoding flags, all indexed
 * alike) and per-pattern lists (al_infos, al_patterns, al_prevPostLines). Each executeTest pass
 * sends every file through performTestFor, which picks the newest matching file and calls
 * readAlertFile to fetch only content added since the last pass, using offsets kept in
 * holdTimeStamp and holdFileSize. reprocessAlertLines then groups each record with its trailing
 * lines, computeErrorCount filters the groups for each pattern, and getMeasListFromLines counts
 * them into measures and detail-row tables. A path with no stored offset is given only a baseline,
 * so its lines are reported from the next pass on.
 */
import com.egurkha.util.LogFileReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Instance state persists between executeTest calls: the offset tables, dirFileMap and isFirstTime
 * decide what each later pass reads, so one object should be kept alive across passes.
 */
public class BobiLogTest extends EgTest
{
	/**
	 * When true, each line a pattern matches is removed from al_alertFileLines, so a later info in
	 * al_infos order cannot count it again; "-uniqueMatch false" or "no" turns this off.
	 */
	boolean uniqueMatch = true;

	private static int errorCountIndex = 0;

	private static String thisTest = "BobiLogTest";

	/**
	 * Static, so one lock object is shared by every instance while the constructor fills fieldSep.
	 */
	private static String fieldSepLock = new String( "x" );

	/**
	 * Shared by all instances; printOut uses it to stamp every debug line.
	 */
	static SimpleDateFormat mySDF = new SimpleDateFormat( "dd/MM/yy hh:mm:ss" );

	/**
	 * Order matters: position n here is the measure index n passed to addValueToResultSet in
	 * getMeasListFromLines, and its size sets numOutputFields.
	 */
	static ArrayList measNamesList = new ArrayList();

	/**
	 * Seven zeros, one per entry of measNamesList, reported by returnDefaults when a file is
	 * missing, empty or unreadable.
	 */
	static ArrayList defaultMeasList = new ArrayList();

	/**
	 * path, fileNames and aliasNames are parallel lists filled in the constructor: a full path
	 * that may contain a '*' file pattern, its last segment, and the server description used as
	 * the info name.
	 */
	ArrayList path = new ArrayList();
	ArrayList fileNames = new ArrayList();
	ArrayList aliasNames = new ArrayList();
	/**
	 * Keyed by the full path read, these hold the modification time and size seen on the previous
	 * pass; readAlertFile compares against them to decide whether to read and where to start.
	 */
	Hashtable holdTimeStamp = new Hashtable();
	Hashtable holdFileSize = new Hashtable();
	/**
	 * useUTF8flags, useUTF16flags and encodinglist are padded in the constructor to path's size,
	 * so index i always exists for every file.
	 */
	ArrayList useUTF8flags = new ArrayList();
	ArrayList serverAbbrevs = new ArrayList();
	ArrayList serverDescs = new ArrayList();
	ArrayList useUTF16flags = new ArrayList();
	ArrayList encodinglist = new ArrayList();

	/**
	 * Entries of the form "prev:post", giving how many lines before and after a match are kept;
	 * either one entry per info or a single entry used for all.
	 */
	ArrayList al_prevPostLines;

	/**
	 * al_patterns holds each info's pattern, where '+' separates alternatives, and al_infos holds
	 * the matching info name at the same index; index 0 is always the implicit "All" with pattern
	 * "*".
	 */
	ArrayList al_patterns;

	ArrayList al_infos;

	/**
	 * The five severity and importance tables map an info key to its detail rows from the last
	 * pass; executeTest recreates them at the start of each pass.
	 */
	public Hashtable highImpDDTbl = new Hashtable();

	public Hashtable highestImpDDTbl = new Hashtable();

	public Hashtable errorsDDTbl = new Hashtable();

	public Hashtable assertsDDTbl = new Hashtable();

	public Hashtable fatalsDDTbl = new Hashtable();

	/**
	 * Unlike the other detail tables, this one is recreated only in freeTest, so its entries carry
	 * over between executeTest passes until then.
	 */
	public Hashtable allLinesDDTbl = new Hashtable();

	/**
	 * Used only to choose the info name when a file has no alias.
	 */
	public boolean rotatingFile = false;

	/**
	 * Maps the configured path (with its pattern) to the newest matching file chosen on the
	 * previous pass; a change in that file triggers the switch-over logic in performTestFor.
	 */
	public Hashtable dirFileMap = new Hashtable();

	/**
	 * The lines being worked on; readAlertFile, reprocessAlertLines and the five-argument isMatch
	 * all replace or shrink this same list in turn.
	 */
	ArrayList al_alertFileLines = new ArrayList();

	ArrayList excludeList = new ArrayList();

	/**
	 * Cleared after the first executeTest pass; until then the newest-file switch check in
	 * performTestFor is skipped.
	 */
	private boolean isFirstTime = true;

	/**
	 * When true, any newer timestamp makes readAlertFile re-read the whole file, and an unchanged
	 * timestamp means nothing is read.
	 */
	private boolean overwrittenFile = false;

	private boolean rolloverFile = false;

	/**
	 * Selects the three-argument isMatch overload for pattern matching in the five-argument
	 * isMatch.
	 */
	private boolean isCaseSensitive = false;

	/**
	 * Set by readAlertFile from checkFileAccess; when true, the info loop in performTestFor
	 * reports zeros and drops the detail rows for that info.
	 */
	private boolean errorOccured = false;

	/**
	 * When true, an info key without '@' leaves out the file's info name and uses just the
	 * pattern's info name.
	 */
	protected boolean showPatternNameOnly = false;

	String logDir = null;

	/**
	 * Separator placed between columns of each detail row; filled once from EgTesterInfo in the
	 * constructor.
	 */
	String fieldSep = "";

	String nodeName = "";
	/**
	 * Seven measure names and seven default zeros, kept in the same order.
	 */
	static
	{
		measNamesList.add( "Number of high importance messages" );
		measNamesList.add( "Number of highest importance messages" );
		measNamesList.add( "Number of Errors" );
		measNamesList.add( "Number of Asserts" );
		measNamesList.add( "Number of Fatal messages" );
		measNamesList.add( "new messages" );
		measNamesList.add( "Rate of problem messages" );

		defaultMeasList.add( new Double( 0.0 ) );
		defaultMeasList.add( new Double( 0.0 ) );
		defaultMeasList.add( new Double( 0.0 ) );
		defaultMeasList.add( new Double( 0.0 ) );
		defaultMeasList.add( new Double( 0.0 ) );
		defaultMeasList.add( new Double( 0.0 ) );
		defaultMeasList.add( new Double( 0.0 ) );
	}

	/**
	 * Drops the current lines and every detail table, allLinesDDTbl included, so the next pass
	 * starts with empty ones.
	 */
	public void freeTest()
	{
		al_alertFileLines = new ArrayList();
		highImpDDTbl = new Hashtable();
		highestImpDDTbl = new Hashtable();
		errorsDDTbl = new Hashtable();
		assertsDDTbl = new Hashtable();
		fatalsDDTbl = new Hashtable();
		allLinesDDTbl = new Hashtable();
	}

	/**
	 * Parses options in any order after the required leading "-host <name>". If the first two
	 * arguments are wrong, nothing else is set up, al_patterns stays null, and executeTest then
	 * reports "Search pattern not specified". A missing value for -port, -Node_name, -sid, -lines,
	 * -rotatingFile or -caseSensitive prints the usage line and returns early with the same
	 * effect.
	 */
	public BobiLogTest( String[] args )
	{
		super( args );
		// Seven, from the static measure-name list.
		numOutputFields = measNamesList.size();

		String excludePattern = null;
		String searchPattern = null;
		String lines = null;
		isDynamicInfoTest = true;
		// Prints usage but does not throw; the object is still built with empty lists.
		if ( args.length < 2 || !args[0].equalsIgnoreCase( "-host" ) )
		{
			System.err.println( "Usage: " + thisTest +
				" -host <hostName> -port <portNo> -sid <sidName> -alertFile <alertFile>" );
		}
		else
		{
			targetHost = new String( args[1] );
			// The port defaults to the text "NULL" unless -port supplies one.
			portNo = new String( "NULL" );
			if ( args.length > 2 )
			{
				int i = 2;
				for ( ; i < args.length; i++ )
				{
					if ( args[i].equalsIgnoreCase( "-port" ) )
					{
						i++;
						if ( i >= args.length )
						{
							System.err.println( "Usage: " + thisTest +
								" -host <hostName> -port <portNo> -sid <sidName> -alertFile <alertFile>" );
							return;
						}
						portNo = new String( args[i] );
					}
					else if ( args[i].equalsIgnoreCase( "-Node_name" ) )
					{
						i++;
						if ( i >= args.length )
						{
							System.err.println( "Usage: " + thisTest +
								" -host <hostName> -port <portNo> -sid <sidName> -alertFile <alertFile>" );
							return;
						}
						nodeName = new String( args[i] );
					}
					else if ( args[i].equalsIgnoreCase( "-sid" ) ||
						args[i].equalsIgnoreCase( "-info" ) )
					{
						i++;
						if ( i >= args.length )
						{
							System.err.println( "Usage: BobiLogTest -host <hostName>" +
								" -port <portNo> -sid <sidName> -alertFile <alertFile>" );
							return;
						}
						sid = new String( args[i] );
					}
					else if ( args[i].equalsIgnoreCase( "-Log_directory" ) )
					{
						i++;
						if ( i < args.length )
						{
							// One trailing '/' or '\' is cut off, so "/opt/logs/" becomes
							// "/opt/logs" and the path built below gets exactly one separator.
							if ( args[i].lastIndexOf( "/" ) != args[i].length() - 1 &&
								args[i].lastIndexOf( "\\" ) != args[i].length() - 1 )
							{
								logDir = args[i];
							}
							else
							{
								logDir = args[i].substring( 0, args[i].length() - 1 );
							}
							printOut( "Got log directory " + logDir );
						}
					}
					else if ( args[i].equalsIgnoreCase( "-Server_abbreviations" ) )
					{
						// Example: "Central Management:CMS|Web Tier:WEB" gives descriptions
						// ["Central Management","Web Tier"] and abbreviations ["CMS","WEB"]; an
						// entry without ':' is used as both.
						serverAbbrevs = new ArrayList();
						serverDescs = new ArrayList();
						int j = 0;
						String serverInfo = null;
						i++;
						if ( i < args.length )
						{
							// entries are "<description>:<abbreviation>" separated by '|'
							StringTokenizer st = new StringTokenizer( args[i], "|" );
							while ( st.hasMoreTokens() )
							{
								serverInfo = st.nextToken();
								int sepPos = serverInfo.indexOf( ":" );
								if ( sepPos > -1 )
								{
									// j is always 0 here, so the description is everything before
									// the first ':'.
									serverDescs.add( serverInfo.substring( j, sepPos ) );
									serverAbbrevs.add( serverInfo.substring( sepPos + 1 ) );
								}
								else
								{
									serverDescs.add( serverInfo );
									serverAbbrevs.add( serverInfo );
								}
							}
						}
						printOut( "Got server Infos : " + serverDescs.toString() );
						printOut( "Got server abbreviations : " + serverAbbrevs.toString() );
					}
					else if ( args[i].equalsIgnoreCase( "-searchPattern" ) )
					{
						// The implicit "All:*" info always comes first. Following arguments up to
						// the next "-" option are appended with spaces, and the word "default" is
						// skipped. For example, the arguments "|" and "Err:*Exception*" give
						// "All:* | Err:*Exception*", which is later split on '|' into "All:*" and
						// "Err:*Exception*".
						searchPattern = "All:*";
						i++;
						while ( i < args.length )
						{
							if ( args[i].startsWith( "-" ) )
							{
								// Steps back one place so the outer loop's i++ lands on the option
								// that ended the list.
								i--;
								break;
							}
							if ( !args[i].equalsIgnoreCase( "default" ) )
							{
								searchPattern = searchPattern + " " + args[i];
							}
							i++;
						}
						printOut( "Search patterns " + searchPattern );
					}
					else if ( args[i].equalsIgnoreCase( "-useUTF8" ) )
					{
						i++;
						if ( i < args.length )
						{
							String nxtStr = args[i];
							// Peeks ahead without consuming an option: values up to the next
							// argument starting with '-' are joined with spaces, then split on '|'
							// into one flag per file, in path order.
							while ( args.length > (i + 1) )
							{
								if ( !args[i + 1].startsWith( "-" ) )
								{
									nxtStr = nxtStr + " " + args[++i];
									continue;
								}
								break;
							}
							nxtStr = new String( nxtStr.trim() );
							StringTokenizer st = new StringTokenizer( nxtStr, "|" );
							while ( st.hasMoreTokens() )
							{
								String useUTF8str = st.nextToken().trim();
								useUTF8flags.add( useUTF8str );
							}
						}
					}
					else if ( args[i].equalsIgnoreCase( "-useUTF16" ) )
					{
						i++;
						if ( i < args.length )
						{
							String nxtStr = args[i];
							while ( args.length > (i + 1) )
							{
								if ( !args[i + 1].startsWith( "-" ) )
								{
									nxtStr = nxtStr + " " + args[++i];
									continue;
								}
								break;
							}
							nxtStr = new String( nxtStr.trim() );
							StringTokenizer st = new StringTokenizer( nxtStr, "|" );
							while ( st.hasMoreTokens() )
							{
								String useUTF16str = st.nextToken().trim();
								useUTF16flags.add( useUTF16str );
							}
						}
					}
					else if ( args[i].equalsIgnoreCase( "-encodeFormat" ) )
					{
						i++;
						if ( i < args.length )
						{
							String nxtStr = args[i];
							while ( args.length > (i + 1) )
							{
								if ( !args[i + 1].startsWith( "-" ) )
								{
									nxtStr = nxtStr + " " + args[++i];
									continue;
								}
								break;
							}
							nxtStr = new String( nxtStr.trim() );
							StringTokenizer st = new StringTokenizer( nxtStr, "|" );
							while ( st.hasMoreTokens() )
							{
								String useEncodeformat = st.nextToken().trim();
								encodinglist.add( useEncodeformat );
							}
						}
					}
					else if ( args[i].equalsIgnoreCase( "-uniqueMatch" ) )
					{
						// Only "false" or "no", in any case, turns unique matching off; any other
						// value, or none, leaves it on.
						i++;
						if ( i < args.length )
						{
							if ( args[i].equalsIgnoreCase( "false" ) ||
								args[i].equalsIgnoreCase( "no" ) )
							{
								uniqueMatch = false;
							}
						}
					}
					else if ( args[i].equalsIgnoreCase( "-excludePattern" ) )
					{
						// Collects words up to the next option. The literal "none" clears the
						// exclusions; otherwise the joined text is split on '|' further down.
						excludePattern = null;
						i++;
						while ( i < args.length )
						{
							if ( args[i].startsWith( "-" ) )
							{
								i--;
								break;
							}
							if ( excludePattern == null )
							{
								excludePattern = new String( args[i] );
							}
							else
							{
								excludePattern = excludePattern + " " + args[i];
							}

							i++;
						}
						if ( excludePattern != null &&
							excludePattern.equalsIgnoreCase( "none" ) )
						{
							excludePattern = null;
						}
					}
					else if ( args[i].equalsIgnoreCase( "-lines" ) )
					{
						i++;
						if ( i >= args.length )
						{
							System.err.println( "Usage: " + thisTest +
								" -host <hostName> -port <portNo> -sid <sidName> -alertFile <alertFile>" );
							return;
						}
						// Kept raw here and split into al_prevPostLines once all options have been
						// read.
						lines = new String( args[i] );
					}
					else if ( args[i].equalsIgnoreCase( "-rotatingFile" ) )
					{
						i++;
						if ( i >= args.length )
						{
							System.err.println( "Usage: " + thisTest +
								" -host <hostName> -port <portNo> -sid <sidName> -alertFile <alertFile>" );
							return;
						}
						String str = new String( args[i] );
						// Compared case-sensitively, so "True" or "YES" count as false here,
						// unlike -uniqueMatch.
						if ( str.equals( "true" ) || str.equals( "yes" ) ||
							str.equals( "y" ) )
						{
							rotatingFile = true;
						}
						else
						{
							rotatingFile = false;
						}
					}
					else if ( args[i].equalsIgnoreCase( "-overwrittenFile" ) )
					{
						i++;
						if ( i < args.length )
						{
							if ( args[i].equalsIgnoreCase( "false" ) ||
								args[i].equalsIgnoreCase( "no" ) )
							{
								overwrittenFile = false;
							}
							else
							{
								overwrittenFile = true;
							}
						}
					}
					else if ( args[i].equalsIgnoreCase( "-rolloverFile" ) )
					{
						i++;
						if ( i < args.length )
						{
							if ( args[i].equalsIgnoreCase( "false" ) ||
								args[i].equalsIgnoreCase( "no" ) )
							{
								rolloverFile = false;
							}
							else
							{
								rolloverFile = true;
							}
						}
					}
					else if ( args[i].equalsIgnoreCase( "-caseSensitive" ) )
					{
						i++;
						if ( i >= args.length )
						{
							System.err.println( "Usage: " + thisTest +
								" -host <hostName> -port <portNo> -sid <sidName> -alertFile <alertFile>" );
							return;
						}
						String str = new String( args[i] );
						if ( str.equals( "true" ) || str.equals( "yes" ) ||
							str.equals( "y" ) )
						{
							isCaseSensitive = true;
						}
						else
						{
							isCaseSensitive = false;
						}
					}
				}
			}
			// one "<description>@<logDir>/<abbrev>_<node>*.glf" entry per server
			String firstServerAbbrev = (String) serverAbbrevs.get( 0 );
			String firstServerDesc = (String) serverDescs.get( 0 );
			// Builds one "<description>@<logDir>/<abbrev>_<node>*.glf" entry per server and joins
			// them with '|'. For example, "Central Management", "/opt/logs", "CMS" and node "n1"
			// give "Central Management@/opt/logs/CMS_n1*.glf".
			String nxtStr = firstServerDesc + "@" + logDir + "/" +
				firstServerAbbrev + "_" + nodeName + "*.glf";
			for ( int j = 1; j < serverAbbrevs.size(); j++ )
			{
				String serverInfo = (String) serverAbbrevs.get( j );
				String serverDesc = (String) serverDescs.get( j );
				String str = serverDesc + "@" + logDir + "/" +
					serverInfo + "_" + nodeName + "*.glf";
				nxtStr = nxtStr + "|" + str;
			}
			nxtStr = new String( nxtStr.trim() );
			StringTokenizer st = new StringTokenizer( nxtStr, "|" );
			// Each entry is split at its first '@': the text before it becomes the alias, and the
			// rest, with '\' changed to '/', becomes the path. Its last segment becomes the file
			// name; the entry above yields "CMS_n1*.glf".
			while ( st.hasMoreTokens() )
			{
				nxtStr = st.nextToken().trim();

				String archPathStr = "";

				int atPosn = nxtStr.indexOf( "@" );

				if ( atPosn >= 0 )
				{
					archPathStr = nxtStr.substring( 0, atPosn );
					nxtStr = nxtStr.substring( atPosn + 1 );
				}
				String tmpStr4 = findAndReplaceString( nxtStr, "\\", "/" );
				int fieldPos = tmpStr4.lastIndexOf( "/" );
				String fileStr = tmpStr4;
				if ( fieldPos >= 0 )
				{
					fileStr = fileStr.substring( fieldPos + 1 );
				}
				fileNames.add( fileStr );
				path.add( tmpStr4 );
				aliasNames.add( archPathStr );
			}

			printOut( "DEEP_DEBUG : Files " + fileNames );
			printOut( "DEEP_DEBUG : PATH " + path );
			printOut( "DEEP_DEBUG : Alias " + aliasNames );

			// Files past the end of an option list default to "false", "false" and "none", so
			// executeTest can index all three lists by file.
			if ( ( path != null ) && ( useUTF8flags != null ) && ( path.size() > useUTF8flags.size() ) )
			{
				int diffsize = path.size() - useUTF8flags.size();
				for ( int i = 0; i < diffsize; i++ )
				{
					useUTF8flags.add( "false" );
				}
			}

			if ( ( path != null ) && ( useUTF16flags != null ) && ( path.size() > useUTF16flags.size() ) )
			{
				int diffsize = path.size() - useUTF16flags.size();
				for ( int i = 0; i < diffsize; i++ )
				{
					useUTF16flags.add( "false" );
				}
			}

			if ( ( path != null ) && ( encodinglist != null ) && ( path.size() > encodinglist.size() ) )
			{
				int diffsize = path.size() - encodinglist.size();
				printOut( "DEEP_DEBUG : path size=" + path.size() + " encoding size=" + encodinglist.size() );
				for ( int i = 0; i < diffsize; i++ )
				{
					encodinglist.add( "none" );
				}
			}

			excludeList = new ArrayList();
			if ( excludePattern != null )
			{
				StringTokenizer st2 = new StringTokenizer(
					excludePattern, "|" );
				int totalElements = st2.countTokens();
				for ( int j = 0; j < totalElements; j++ )
				{
					excludePattern = st2.nextToken().trim();
					excludeList.add( excludePattern );
				}
			}
			// searchPattern is never null once -searchPattern is given, because it starts as
			// "All:*"; without that option no patterns exist.
			if ( searchPattern != null )
			{
				al_prevPostLines = new ArrayList();
				int k = 0;
				// With no -lines value, the single entry "0:0" keeps just the matching line for
				// every info.
				if ( lines == null || lines.trim().length() == 0 )
				{
					al_prevPostLines.add( "0:0" );
				}
				else
				{
					StringTokenizer st3 = new StringTokenizer( lines, "|" );
					int totalElements = st3.countTokens();
					for ( int j = 0; j < totalElements; j++ )
					{
						al_prevPostLines.add( st3.nextToken() );
					}
				}
				al_patterns = new ArrayList();
				al_infos = new ArrayList();
				StringTokenizer st4 = new StringTokenizer( searchPattern,
					"|" );
				int totalElements = st4.countTokens();
				// Tokens without ':' are dropped. Since "All" is always first, -lines needs one
				// entry more than the user's patterns to give each info its own "prev:post"; any
				// other count makes every info use the first entry.
				for ( k = 0; k < totalElements; k++ )
				{
					String searchString = st4.nextToken().trim();
					int pos = searchString.indexOf( ":" );
					if ( pos > -1 )
					{
						al_infos.add( searchString.substring( 0, pos ) );
						al_patterns.add( searchString.substring( pos + 1 ) );
					}
				}
			}
			setExecTimeBasedOnEndTime = true;

			// The empty check is repeated inside the lock held on the shared static object before
			// the separator is fetched from EgTesterInfo.
			if ( fieldSep.length() == 0 )
			{
				synchronized ( fieldSepLock )
				{
					if ( fieldSep.length() == 0 )
					{
						EgTesterInfo egti = new EgTesterInfo( "agent" );
						fieldSep = egti.getDDSeparator1();
					}
				}
			}
		}

	}

	/**
	 * Runs two passes ten seconds apart. The first pass only records offsets, so only the second
	 * can report new lines.
	 */
	public static void main( String args[] )
	{
		BobiLogTest alTest = new BobiLogTest( args );
		for ( int k = 0; k < 2; k++ )
		{
			try
			{
				alTest.executeTest();
			}
			catch ( Exception e )
			{
				e.printStackTrace();
			}
			try
			{
				Thread.sleep( 10000 );
			}
			catch ( Exception e )
			{
			}
		}
	}

	/**
	 * Returns true without measuring when no pattern was configured, and false when no file paths
	 * exist. Otherwise it runs every file and reports the combined result after filling all result
	 * sets.
	 */
	public boolean executeTest()
	{
		initTest();

		if ( al_patterns == null || al_patterns.size() == 0 )
		{
			errorMsg = "Search pattern not specified in " + thisTest;
			updateAllResultSets();
			return true;
		}

		if ( path == null || path.size() == 0 )
		{
			updateAllResultSets();
			return false;
		}
		int sz = path.size();
		// The five severity and importance tables start empty each pass; allLinesDDTbl is left as
		// it was.
		highImpDDTbl = new Hashtable();
		highestImpDDTbl = new Hashtable();
		errorsDDTbl = new Hashtable();
		assertsDDTbl = new Hashtable();
		fatalsDDTbl = new Hashtable();
		boolean overallSuccess = true;
		for ( int i = 0; i < sz; i++ )
		{
			String filePath = (String) path.get( i );
			String encodeFormat = (String) encodinglist.get( i );
			String useUTF8str = null;
			String useUTF16str = null;
			// An explicit -encodeFormat value wins. Otherwise a "true" UTF-8 flag gives "UTF-8",
			// then a "true" UTF-16 flag gives "UTF-16", and "none" is passed when neither is set.
			if ( encodeFormat == null || encodeFormat.equalsIgnoreCase( "none" ) )
			{
				useUTF8str = (String) useUTF8flags.get( i );
				if ( useUTF8str.equalsIgnoreCase( "true" ) )
				{
					encodeFormat = "UTF-8";
				}
				else
				{
					useUTF16str = (String) useUTF16flags.get( i );
					if ( useUTF16str.equalsIgnoreCase( "true" ) )
					{
						encodeFormat = "UTF-16";
					}
					else
					{
						encodeFormat = "none";
					}
				}
			}
			if ( !performTestFor( filePath, (String) fileNames.get( i ), encodeFormat, (String) aliasNames.get( i ) ) )
			{
				overallSuccess = false;
			}
		}
		// From the next pass on, performTestFor compares each directory's newest file with the one
		// stored in dirFileMap.
		isFirstTime = false;
		printOut( "DD : " );
		printOut( "High imp : " );
		printOut( highImpDDTbl.toString() );
		printOut( "Highest imp : " );
		printOut( highestImpDDTbl.toString() );
		printOut( "errors DD: " );
		printOut( errorsDDTbl.toString() );
		printOut( "asserts DD : " );
		printOut( assertsDDTbl.toString() );
		printOut( "fatals DD: " );
		printOut( fatalsDDTbl.toString() );
		printOut( "all Lines DD: " );
		printOut( allLinesDDTbl.toString() );
		updateAllResultSets();
		return overallSuccess;
	}

	/**
	 * Resolves the file to read, reads its new lines, then updates measures and detail tables for
	 * every info that applies. A missing file or directory, or a pattern not found in its own
	 * path, returns false before anything is reported. An exception adds to errorMsg and returns
	 * true.
	 */
	private boolean performTestFor( String dirPath, String fileName, String encodeformat, String aliaName )
	{
		printOut( "BobiLogTest - PerformTestFor called with path = " +
			dirPath + " Name = " + fileName + "endoce=" + encodeformat + " alias " + aliaName );
		boolean isDir = false;
		boolean useFileFilter = false;
		int hashIdx = -1;
		String absolute_dirpath = dirPath;
		// A '*' in the file name means dirPath is cut back to the directory prefix. For example,
		// "/opt/logs/CMS_n1*.glf" with name "CMS_n1*.glf" becomes "/opt/logs/", keeping the
		// trailing slash, and list entries are then filtered by name.
		hashIdx = fileName.indexOf( "*" );
		if ( hashIdx >= 0 )
		{
			int st = dirPath.lastIndexOf( fileName );
			if ( st < 0 )
			{
				return false;
			}
			dirPath = dirPath.substring( 0, st );
			useFileFilter = true;
		}

		File finalFile = new File( dirPath );
		if ( !finalFile.exists() )
		{
			System.out.println( "[BobiLogTest] File not exists " + dirPath );
			dirFileMap.remove( absolute_dirpath );
			return false;
		}
		if ( finalFile.isDirectory() )
		{
			isDir = true;
		}
		// The alias wins as the info name. Without one, a rotating plain file uses its parent
		// path, and a rotating directory uses the pattern or the directory path.
		String infoName = fileName;
		if ( aliaName != null && aliaName.length() > 0 )
		{
			infoName = aliaName;
		}
		else if ( rotatingFile )
		{
			if ( !isDir )
			{
				hashIdx = dirPath.lastIndexOf( "/" );
				if ( hashIdx < 0 )
				{
					hashIdx = dirPath.lastIndexOf( "\\" );
				}
				if ( hashIdx > 0 )
				{
					infoName = dirPath.substring( 0, hashIdx );
				}
			}
			else
			{
				if ( useFileFilter )
				{
					infoName = fileName;
				}
				else
				{
					infoName = dirPath;
				}
			}
		}
		try
		{
			long lastTimeStamp = 0;
			long latestFileSize = 0;
			boolean ready = false;
			String newFile = null;
			// In a directory, the newest matching entry by lastModified is chosen; on equal times
			// the first one listed is kept.
			if ( isDir )
			{
				File f = new File( dirPath );
				String[] list = null;
				list = f.list();
				// An unreadable directory or one with no matching entry forgets its stored newest
				// file and reports zeros for the infos that apply.
				if ( list == null )
				{
					dirFileMap.remove( absolute_dirpath );
					returnDefaults( infoName );
					return true;
				}
				// pick the most recently modified matching file in the directory
				int isMatch = 0;
				for ( int dirList = 0; dirList < list.length; dirList++ )
				{
					if ( useFileFilter )
					{
						if ( !isMatch( list[dirList], fileName ) )
						{
							continue;
						}
					}
					String tmpDir;
					if ( !dirPath.endsWith( "/" ) )
					{
						tmpDir = dirPath + "/" + list[dirList];
					}
					else
					{
						tmpDir = dirPath + list[dirList];
					}
					File tmp = new File( tmpDir );
					long tmpModTime = tmp.lastModified();
					isMatch = 1;
					if ( tmpModTime > lastTimeStamp )
					{
						latestFileSize = tmp.length();
						lastTimeStamp = tmpModTime;
						newFile = tmpDir;
					}
				}
				if ( isMatch == 0 )
				{
					dirFileMap.remove( absolute_dirpath );
					returnDefaults( infoName );
					return true;
				}
				printOut( "DEEP_DEBUG : NEW FILE is " + newFile + " " + latestFileSize );
				// Stores this pass's choice before comparing, so the old value is needed for the
				// switch check.
				String oldNewFile = (String) dirFileMap.get( absolute_dirpath );
				dirFileMap.put( absolute_dirpath, newFile );
				boolean previousFileDeleted = true;
				ArrayList aList = null;

				// The three alternatives together mean the stored and current newest-file names
				// differ, ignoring case, with either one possibly null.
				if ( !isFirstTime )
				{
					// the newest file changed: read the rest of the old one and start the new one from the beginning
					if ( ( oldNewFile == null && newFile != oldNewFile ) ||
						( oldNewFile != null && newFile == null ) ||
						( oldNewFile != null && !oldNewFile.equalsIgnoreCase( newFile ) ) )
					{
						if ( newFile != null )
						{
							File deletedNew = new File( newFile );
							if ( deletedNew.exists() )
							{
								String newDeletedFilePath = "";
								if ( !dirPath.endsWith( "/" ) )
								{
									newDeletedFilePath = dirPath + "/" + deletedNew.getName();
								}
								else
								{
									newDeletedFilePath = dirPath + deletedNew.getName();
								}
								// Zero offsets make readAlertFile treat the new file as unread and
								// start from its beginning.
								holdTimeStamp.put( newDeletedFilePath, new Long( 0 ) );
								holdFileSize.put( newDeletedFilePath, new Long( 0 ) );
							}
						}
						if ( oldNewFile != null )
						{
							File deletedOld = new File( oldNewFile );
							if ( deletedOld.exists() )
							{
								// readAlertFile replaces al_alertFileLines, so the tail of the old
								// file is held in aList before the new file is read.
								if ( !overwrittenFile )
								{
									if ( readAlertFile( deletedOld.lastModified(),
										deletedOld.length(), dirPath, deletedOld.getName(), encodeformat ) )
									{
										aList = al_alertFileLines;
									}
								}
							}
							// The old file's offsets are dropped whether or not its tail was read.
							String oldDeletedFilePath = dirPath + "/" + deletedOld.getName();
							holdTimeStamp.remove( oldDeletedFilePath );
							holdFileSize.remove( oldDeletedFilePath );
						}
					}
				}
				if ( newFile != null )
				{
					printOut( "DEEP_DEBUG : To readAlertFile " + newFile );
					File newAFile = new File( newFile );
					if ( newAFile.exists() )
					{
						ready = readAlertFile( lastTimeStamp, latestFileSize, dirPath, newAFile.getName(), encodeformat );
					}
				}
				// Puts the old file's remaining lines ahead of the new file's lines.
				if ( aList != null && aList.size() > 0 )
				{
					for ( int i = 0; i < al_alertFileLines.size(); i++ )
					{
						aList.add( (String) al_alertFileLines.get( i ) );
					}
					al_alertFileLines = aList;
				}
			}
			else
			{
				lastTimeStamp = finalFile.lastModified();
				latestFileSize = finalFile.length();
				// Without rollover handling, readAlertFile alone decides from the stored offsets:
				// reading is skipped when the size is unchanged, starts from the beginning when
				// the file shrank, and otherwise continues from the previous size.
				if ( !rolloverFile )
				{
					ready = readAlertFile( lastTimeStamp, latestFileSize,
						dirPath, null, encodeformat );
				}
				else
				{
					String absFilePath = dirPath;
					// Rollover needs a stored size to compare with, so the first sighting of a
					// file takes the plain read below.
					Long prevLastTimeLong = (Long) holdTimeStamp.get( absFilePath );
					Long prevSize = (Long) holdFileSize.get( absFilePath );
					if ( prevLastTimeLong != null && prevSize != null )
					{
						// file shrank: the old content was rolled over into "<file>.1"
						if ( prevSize.longValue() > latestFileSize )
						{
							String holdAbsVal = dirPath + ".1";
							File rolloverLogFile = new File( holdAbsVal );
							ArrayList preList = new ArrayList();
							if ( rolloverLogFile != null && rolloverLogFile.exists() )
							{
								long newTimeStamp = rolloverLogFile.lastModified();
								long fileSize = rolloverLogFile.length();
								if ( fileSize < prevSize.longValue() )
								{
									return false;
								}
								// The rolled file's key is seeded with the old file's offsets so
								// readAlertFile continues from there, and the key is removed
								// afterwards.
								holdTimeStamp.put( holdAbsVal, prevLastTimeLong );
								holdFileSize.put( holdAbsVal, prevSize );
								if ( readAlertFile( newTimeStamp, fileSize, holdAbsVal, null, encodeformat ) )
								{
									if ( al_alertFileLines != null )
									{
										preList = al_alertFileLines;
									}
								}
								holdTimeStamp.remove( holdAbsVal );
								holdFileSize.remove( holdAbsVal );
							}
							ready = readAlertFile( lastTimeStamp, latestFileSize,
								dirPath, null, encodeformat );
							if ( ready && al_alertFileLines != null )
							{
								for ( int kk = 0; kk < al_alertFileLines.size(); kk++ )
								{
									preList.add( (String) al_alertFileLines.get( kk ) );
								}
								al_alertFileLines = preList;
							}
						}
						else
						{
							ready = readAlertFile( lastTimeStamp, latestFileSize,
								dirPath, null, encodeformat );
						}
					}
					else
					{
						ready = readAlertFile( lastTimeStamp, latestFileSize,
							dirPath, null, encodeformat );
					}
				}
			}
			// Infos written as "<name>@<x>" apply only to the file whose info name equals <name>,
			// ignoring case; infos without '@' apply to every file.
			for ( int infoCount = 0; infoCount < al_infos.size(); infoCount++ )
			{
				boolean isInfoPresent = false;
				String infoFilePresent = (String) al_infos.get( infoCount );
				if ( infoFilePresent.indexOf( "@" ) != -1 )
				{
					String archAttr = infoFilePresent.substring( 0,
						infoFilePresent.indexOf( "@" ) );
					if ( !archAttr.equalsIgnoreCase( infoName ) )
					{
						continue;
					}
				}

				ArrayList filteredLines = null;
				int sizeOfALInfos = al_infos.size();
				String tmp1 = null;
				// When -lines gave one entry per info, the entry at the same index is used;
				// otherwise the first entry serves all. If nothing was read, an empty list gives
				// zero measures.
				if ( sizeOfALInfos == al_prevPostLines.size() )
				{
					if ( ready )
					{
						tmp1 = (String) al_prevPostLines.get( infoCount );
						if ( tmp1.indexOf( ":" ) >= 0 )
						{
							isInfoPresent = true;
						}
						filteredLines = computeErrorCount(
							(String) al_patterns.get( infoCount ), tmp1, excludeList );
					}
					else
					{
						filteredLines = new ArrayList();
					}
				}
				else
				{
					if ( ready )
					{
						tmp1 = (String) al_prevPostLines.get( 0 );
						if ( tmp1.indexOf( ":" ) >= 0 )
						{
							isInfoPresent = true;
						}
						filteredLines = computeErrorCount(
							(String) al_patterns.get( infoCount ), tmp1, excludeList );
					}
					else
					{
						filteredLines = new ArrayList();
					}
				}
				tmp1 = "";
				String infoIndex;
				// The info key is sid, the configured separator, then one of three forms.
				// "<name>@<x>" becomes "<name>:<x>". Otherwise it is "<infoName>:<info>", or just
				// "<info>" when showPatternNameOnly is set. For example, "Central Management" with
				// "Err" gives sid + separator + "Central Management:Err".
				if ( infoFilePresent.indexOf( "@" ) != -1 )
				{
					infoIndex = sid + configInfo.infoFieldSeparator +
						findAndReplaceString( (String) al_infos.get( infoCount ), "@", ":" );
				}
				else
				{
					if ( showPatternNameOnly )
					{
						infoIndex = sid + configInfo.infoFieldSeparator +
							(String) al_infos.get( infoCount );
					}
					else
					{
						infoIndex = sid + configInfo.infoFieldSeparator +
							infoName + ":" + (String) al_infos.get( infoCount );
					}
				}
				String index = new String( siteName + siteAndInfoSeparator + infoIndex );

				printOut( "index is " + index + " and infoIndex is " + infoIndex );
				Hashtable h = null;
				// readAlertFile left this flag from the last read. On an access error every
				// applicable info gets zeros, and its detail rows from earlier in this pass are
				// removed.
				if ( errorOccured )
				{
					printOut( "'Error occured' flag is true" );
					returnDefaults( infoName );
					highImpDDTbl.remove( infoIndex );
					highestImpDDTbl.remove( infoIndex );
					errorsDDTbl.remove( infoIndex );
					assertsDDTbl.remove( infoIndex );
					fatalsDDTbl.remove( infoIndex );
				}
				else
				{
					// Measures are always recorded; detail tables are filled only when the chosen
					// "prev:post" entry contains ':'.
					h = getMeasListFromLines( filteredLines, index );
					if ( isInfoPresent )
					{
						ArrayList highImpList = (ArrayList) h.get( "HighImportanceDD" );
						ArrayList highestImpList = (ArrayList) h.get( "HighestImportanceDD" );
						ArrayList errorsList = (ArrayList) h.get( "ErrorsDD" );
						ArrayList assertsList = (ArrayList) h.get( "AssertsDD" );
						ArrayList fatalsList = (ArrayList) h.get( "FatalsDD" );
						ArrayList allLinesList = (ArrayList) h.get( "allLinesDD" );
						highImpDDTbl.put( infoIndex, highImpList );
						highestImpDDTbl.put( infoIndex, highestImpList );
						errorsDDTbl.put( infoIndex, errorsList );
						assertsDDTbl.put( infoIndex, assertsList );
						fatalsDDTbl.put( infoIndex, fatalsList );
						// Rows for the implicit "All" info are left out of allLinesDDTbl, since
						// that info covers every line.
						if ( infoIndex.indexOf( ":All" ) < 0 )
						{
							allLinesDDTbl.put( infoIndex, allLinesList );
						}
					}
				}
			}
		}
		catch ( Exception e )
		{
			e.printStackTrace();
			errorMsg += "Exception " + e.toString() + " in " + thisTest;
			return true;
		}
		return false;
	}

	/**
	 * Reports the seven zero measures for each info that applies to infoName. Each key is built
	 * exactly as in the performTestFor info loop, so the zeros replace that info's values.
	 */
	private void returnDefaults( String infoName )
	{
		for ( int infoCount = 0; infoCount < al_infos.size(); infoCount++ )
		{
			String index = "";
			String infoFilePresent = (String) al_infos.get( infoCount );
			if ( infoFilePresent.indexOf( "@" ) != -1 )
			{
				String archPath = infoFilePresent.substring( 0,
					infoFilePresent.indexOf( "@" ) );
				if ( !archPath.equalsIgnoreCase( infoName ) )
				{
					continue;
				}
				index = sid + configInfo.infoFieldSeparator +
					findAndReplaceString( infoFilePresent, "@", ":" );
			}
			else
			{
				if ( showPatternNameOnly )
				{
					index = sid + configInfo.infoFieldSeparator +
						(String) al_infos.get( infoCount );
				}
				else
				{
					index = sid + configInfo.infoFieldSeparator +
						infoName + ":" + (String) al_infos.get( infoCount );
				}
			}
			index = new String( siteName + siteAndInfoSeparator + index );
			printOut( "Got default measures for index " + index );

			for ( int j = 0; j < defaultMeasList.size(); j++ )
			{
				addValueToResultSet( index, j, ( (Double) defaultMeasList.get( j ) ).doubleValue() );
			}
		}
	}

	/**
	 * Reads the file's new content into al_alertFileLines and groups it, returning true only when
	 * lines were actually read. Before any early return, the stored time and size are replaced by
	 * the current ones, so the next call compares against this call's values even when nothing was
	 * read. A path with no stored entry gets equal old and new values, so the first call only
	 * records a baseline and returns false.
	 */
	private boolean readAlertFile( long lastTimeStamp, long latestFileSize, String dirPath, String newFull, String encdformat )
	{
		String tempCompValue = "";
		String tempHoldPath = dirPath;
		// A non-empty file name is joined to dirPath with exactly one '/'; otherwise dirPath is
		// already the full file path.
		if ( newFull != null && newFull.length() > 0 )
		{
			if ( !dirPath.endsWith( "/" ) )
			{
				tempHoldPath = dirPath + "/" + newFull;
			}
			else
			{
				tempHoldPath = dirPath + newFull;
			}
		}
		// Emptied first, so every false return leaves an empty list rather than the previous
		// file's lines.
		al_alertFileLines = new ArrayList();
		long prevLastTimeStamp = lastTimeStamp;
		long prevFileSize = latestFileSize;
		Long prevLastTimeLong = (Long) holdTimeStamp.get( tempHoldPath );
		Long prevSize = (Long) holdFileSize.get( tempHoldPath );
		if ( prevLastTimeLong != null && prevSize != null )
		{
			prevLastTimeStamp = prevLastTimeLong.longValue();
			prevFileSize = prevSize.longValue();
		}
		else
		{
			holdTimeStamp.put( tempHoldPath, new Long( prevLastTimeStamp ) );
			holdFileSize.put( tempHoldPath, new Long( prevFileSize ) );
		}
		holdTimeStamp.put( tempHoldPath, new Long( lastTimeStamp ) );
		holdFileSize.put( tempHoldPath, new Long( latestFileSize ) );
		// checkFileAccess returns true when the file cannot be opened or read, so this flag means
		// "unreadable".
		errorOccured = false;
		errorOccured = checkFileAccess( tempHoldPath );
		if ( errorOccured )
		{
			return false;
		}
		// An older timestamp than stored means nothing is read this pass.
		if ( lastTimeStamp < prevLastTimeStamp )
		{
			return false;
		}
		if ( lastTimeStamp == prevLastTimeStamp )
		{
			if ( overwrittenFile )
			{
				return false;
			}
		}
		// read from the previous size onwards, or from the start if the file was overwritten or truncated
		if ( overwrittenFile )
		{
			// In overwrite mode the whole file is re-read whenever its timestamp moved forward.
			prevFileSize = 0;
		}
		else if ( latestFileSize == prevFileSize )
		{
			return false;
		}
		else if ( latestFileSize < prevFileSize )
		{
			// A file smaller than before was truncated or replaced, so reading restarts from the
			// beginning. Example: stored 1000 and now 1500 continues from 1000; stored 1000 and
			// now 400 starts at 0.
			prevFileSize = 0;
		}
		try
		{
			// Grouping must follow the read, because computeErrorCount expects one entry per
			// grouped record.
			al_alertFileLines = new LogFileReader( tempHoldPath, prevFileSize, encdformat ).readAllLines();
			reprocessAlertLines();
		}

		catch ( Exception e )
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Joins each pipe-delimited record with the non-record lines that follow it
	 * (up to a limit, plus any "Caused by:" lines), prefixed with the line that preceded the record.
	 */
	public void reprocessAlertLines()
	{
		// Up to six non-record lines after a record are kept, since the counter must exceed 5
		// before dropping starts; later lines are kept only if they contain "Caused by:". Each
		// output entry is the raw line just before the record, then the record, '|', and the kept
		// lines each ending in "\n". For example, "A|x", "  at f", "B|y" gives "A|x|  at f\n" and
		// "  at fB|y|".
		ArrayList al_newlines = new ArrayList();
		int sz = 0;
		int line_to_be_dropped_count = 5;
		int line_droped_count = 0;
		String logDataRecord = null;
		int firstPipeAt = -1;
		String currentFirstLine = "";
		String previousFirstLine = "";
		StringBuffer stackTraceTobeAppended = new StringBuffer();
		String previousLine = "";
		String tempString = "";
		boolean cond1 = true;
		boolean isRecordFound = false;
		int k = 0;
		for ( k = 0; k < al_alertFileLines.size(); k++ )
		{
			tempString = (String) al_alertFileLines.get( k );
			printOut( "Got raw log line : " + tempString );
			// Any line containing '|' counts as the start of a new record.
			firstPipeAt = tempString.indexOf( "|" );
			if ( firstPipeAt > -1 )
			{
				isRecordFound = true;
				// A new record closes the pending one, and the line just before this record
				// becomes the prefix for the next output entry.
				if ( cond1 == false )
				{
					logDataRecord = currentFirstLine + "|" + stackTraceTobeAppended.toString();
					al_newlines.add( previousFirstLine + logDataRecord );
					previousFirstLine = previousLine;
				}
				// A line starting "COLUMNS:Location" is not kept as a record and clears both
				// prefix lines.
				if ( tempString.indexOf( "COLUMNS:Location" ) == 0 )
				{
					previousLine = "";
					previousFirstLine = "";
					continue;
				}
				else
				{
					currentFirstLine = tempString;
					line_droped_count = 0;
					stackTraceTobeAppended = new StringBuffer();
					cond1 = false;
				}
			}
			else
			{
				if ( line_droped_count > line_to_be_dropped_count &&
					tempString.indexOf( "Caused by:" ) == -1 )
				{
					previousLine = tempString;
					continue;
				}
				stackTraceTobeAppended.append( tempString ).append( "\n" );
				line_droped_count++;
			}
			// Dropped lines are still remembered as the previous line, so they can become the next
			// record's prefix.
			previousLine = tempString;
		}

		// The last pending record has no following record to close it, so it is written here.
		if ( isRecordFound == true )
		{
			logDataRecord = currentFirstLine + "|" + stackTraceTobeAppended.toString();
			al_newlines.add( previousFirstLine + logDataRecord );
		}

		printOut( "al_alertFileLines size => " + al_alertFileLines.size() );
		printOut( "al_newLines size => " + al_newlines.size() );
		al_alertFileLines = al_newlines;
	}

	/**
	 * Each entry of linesList is one match window, and only its first line is parsed. Counts, the
	 * number of windows and the problem rate go to result-set indexes 0 to 6 for index. The
	 * returned table holds the detail rows under six fixed keys that performTestFor reads back.
	 */
	public Hashtable getMeasListFromLines( ArrayList linesList, String index )
	{
		String infoIndex = "";
		String infoSeverity = null;
		String infoImportance = null;
		double numHighImp = 0.0D;
		double numHighestImp = 0.0D;
		double numErrors = 0.0D;
		double numAsserts = 0.0D;
		double numFatals = 0.0D;
		double numProblemMsgs = 0.0D;
		ArrayList HighImportanceList = new ArrayList();
		ArrayList HighestImportanceList = new ArrayList();
		ArrayList ErrorsList = new ArrayList();
		ArrayList AssertsList = new ArrayList();
		ArrayList FatalsList = new ArrayList();
		ArrayList allLinesList = new ArrayList();
		Hashtable h = new Hashtable();
		ArrayList chosenFields = null;
		String line;
		printOut( "Number of filtered lines : " + linesList.size() );
		int k = 0;
		for ( int mp = 0; mp < linesList.size(); mp++ )
		{
			boolean prob = false;
			printOut( "------------------------------------------------" );
			printOut( ( mp + 1 ) + ".)" );
			line = (String) ( (ArrayList) linesList.get( mp ) ).get( 0 );
			printOut( line );
			// The twelve parsed values are ten display columns, then the raw importance at index
			// 10 and the raw severity at index 11.
			chosenFields = getChosenFieldsList( line );
			infoImportance = (String) chosenFields.get( 10 );
			infoSeverity = (String) chosenFields.get( 11 );
			// ">=" and ">>" are exclusive; a line can still also count as an error, assert or
			// fatal.
			if ( infoImportance.equals( ">=" ) )
			{
				numHighImp++;
				StringBuffer sb = new StringBuffer();
				sb.append( (String) chosenFields.get( 0 ) );
				// Appends columns 1 to 9, so each detail row starts with all ten display columns
				// joined by fieldSep.
				for ( k = 1; k < ( chosenFields.size() - 2 ); k++ )
				{
					String temp = (String) chosenFields.get( k );
					sb.append( fieldSep + temp );
				}
				// Importance rows end with "-" and then the severity description; severity rows
				// below end with the importance description and then "-".
				sb.append( fieldSep + "-" );
				String nextstring = getSeverityDesc( (String) chosenFields.get( chosenFields.size() - 1 ) );
				sb.append( fieldSep + nextstring );
				HighImportanceList.add( sb.toString() );
				prob = true;
			}
			else if ( infoImportance.equals( ">>" ) )
			{
				numHighestImp++;
				StringBuffer sb = new StringBuffer();
				sb.append( (String) chosenFields.get( 0 ) );
				for ( k = 1; k < ( chosenFields.size() - 2 ); k++ )
				{
					String temp = (String) chosenFields.get( k );
					sb.append( fieldSep + temp );
				}
				sb.append( fieldSep + "-" );
				String nextstring = getSeverityDesc( (String) chosenFields.get( chosenFields.size() - 1 ) );
				sb.append( fieldSep + nextstring );
				HighestImportanceList.add( sb.toString() );
				prob = true;
			}
			if ( infoSeverity.equalsIgnoreCase( "E" ) )
			{
				numErrors++;
				StringBuffer sb = new StringBuffer();
				sb.append( (String) chosenFields.get( 0 ) );
				for ( k = 1; k < ( chosenFields.size() - 2 ); k++ )
				{
					String temp = (String) chosenFields.get( k );
					sb.append( fieldSep + temp );
				}
				String nextstring = getImportanceDesc( (String) chosenFields.get( chosenFields.size() - 2 ) );
				sb.append( fieldSep + nextstring );
				sb.append( fieldSep + "-" );
				ErrorsList.add( sb.toString() );
				prob = true;
			}
			else if ( infoSeverity.equalsIgnoreCase( "A" ) )
			{
				numAsserts++;
				StringBuffer sb = new StringBuffer();
				sb.append( (String) chosenFields.get( 0 ) );
				for ( k = 1; k < ( chosenFields.size() - 2 ); k++ )
				{
					String temp = (String) chosenFields.get( k );
					sb.append( fieldSep + temp );
				}
				String nextstring = getImportanceDesc( (String) chosenFields.get( chosenFields.size() - 2 ) );
				sb.append( fieldSep + nextstring );
				sb.append( fieldSep + "-" );
				AssertsList.add( sb.toString() );
				prob = true;
			}
			else if ( infoSeverity.equalsIgnoreCase( "F" ) )
			{
				numFatals++;
				StringBuffer sb = new StringBuffer();
				sb.append( (String) chosenFields.get( 0 ) );
				for ( k = 1; k < ( chosenFields.size() - 2 ); k++ )
				{
					String temp = (String) chosenFields.get( k );
					sb.append( fieldSep + temp );
				}
				String nextstring = getImportanceDesc( (String) chosenFields.get( chosenFields.size() - 2 ) );
				sb.append( fieldSep + nextstring );
				sb.append( fieldSep + "-" );
				FatalsList.add( sb.toString() );
				prob = true;
			}
			// Every parsed line also goes into the all-lines rows, ending with both descriptions.
			StringBuffer sb = new StringBuffer();
			sb.append( (String) chosenFields.get( 0 ) );
			for ( k = 1; k < ( chosenFields.size() - 2 ); k++ )
			{
				String temp = (String) chosenFields.get( k );
				sb.append( fieldSep + temp );
			}
			String nextstring = getImportanceDesc( (String) chosenFields.get( chosenFields.size() - 2 ) );
			sb.append( fieldSep + nextstring );
			nextstring = getSeverityDesc( (String) chosenFields.get( chosenFields.size() - 1 ) );
			sb.append( fieldSep + nextstring );
			allLinesList.add( sb.toString() );
			if ( prob )
			{
				numProblemMsgs++;
			}
		}
		// measurePeriod is divided by 1000 first. Example: 6 problem lines and a measurePeriod of
		// 300000 give 6 / 300 = 0.02; a line that is both high importance and an error counts
		// once.
		double rateOfProblemMsgs = numProblemMsgs / ( measurePeriod / 1000.0 );
		printOut( "Measures : " );
		printOut( "Num High importance : " + numHighImp );
		printOut( "Num Highest importance : " + numHighestImp );
		printOut( "Num Errors " + numErrors );
		printOut( "Num Asserts " + numAsserts );
		printOut( "Num Fatals " + numFatals );
		printOut( "Total Msgs " + linesList.size() );
		printOut( "Rate problem msgs " + rateOfProblemMsgs );
		addValueToResultSet( index, 0, numHighImp );
		addValueToResultSet( index, 1, numHighestImp );
		addValueToResultSet( index, 2, numErrors );
		addValueToResultSet( index, 3, numAsserts );
		addValueToResultSet( index, 4, numFatals );
		addValueToResultSet( index, 5, linesList.size() );
		addValueToResultSet( index, 6, rateOfProblemMsgs );
		h.put( "HighImportanceDD", HighImportanceList );
		h.put( "HighestImportanceDD", HighestImportanceList );
		h.put( "ErrorsDD", ErrorsList );
		h.put( "AssertsDD", AssertsList );
		h.put( "FatalsDD", FatalsList );
		h.put( "allLinesDD", allLinesList );
		return h;
	}

	/**
	 * Prints a detail list one numbered row per line, or a single notice when it is null or empty.
	 */
	void printDDList( String info, ArrayList al )
	{
		if ( al == null || al.size() == 0 )
		{
			printOut( "No dd for info : " + info );
		}
		else
		{
			printOut( "DD for info : " + info + " has " + al.size() + " rows." );
			for ( int l = 0; l < al.size(); l++ )
			{
				String line = (String) al.get( l );
				printOut( ( l + 1 ) + ".) " + line );
			}
		}
	}

	/**
	 * Exact, case-sensitive match on one letter; any other token, including the empty string left
	 * by a short record, gives "unknown".
	 */
	String getSeverityDesc( String severityToken )
	{
		if ( severityToken.equals( "S" ) )
		{
			return "Success";
		}
		if ( severityToken.equals( "W" ) )
		{
			return "Warning";
		}
		if ( severityToken.equals( "E" ) )
		{
			return "Error";
		}
		if ( severityToken.equals( "A" ) )
		{
			return "Assert";
		}
		if ( severityToken.equals( "F" ) )
		{
			return "Fatal";
		}
		return "unknown";
	}

	/**
	 * Maps the two-character importance token to its word, case-sensitively, with "unknown" for
	 * anything else.
	 */
	String getImportanceDesc( String impToken )
	{
		if ( impToken.equals( "<<" ) )
		{
			return "Least";
		}
		if ( impToken.equals( "<=" ) )
		{
			return "Less";
		}
		if ( impToken.equals( "==" ) )
		{
			return "Normal";
		}
		if ( impToken.equals( ">=" ) )
		{
			return "High";
		}
		if ( impToken.equals( ">>" ) )
		{
			return "Highest";
		}
		return "unknown";
	}

	/**
	 * Picks the displayed columns (by 1-based position) out of a pipe-delimited log record.
	 */
	public ArrayList getChosenFieldsList( String documentRecord )
	{
		// Fields are counted from 1 between '|' characters. Text after the last '|' is never
		// examined, and positions that never appear keep "-", or "" for importance and severity.
		int indx = 1;
		int oldIndx = 0;
		String location = "-";
		String time_stamp = "-";
		String trace_text = "-";
		String source_comp_name = "-";
		String messageTitle = "-";
		String messageDesc = "-";
		String exception_text = "-";
		String OSProcessName = "-";
		String callerName = "-";
		String calleeName = "-";
		String importance = "";
		String severity = "";
		int nextIndx = documentRecord.indexOf( "|", oldIndx );
		String dispErrorCnt = "-";
		while ( nextIndx != -1 )
		{
			// Fields are trimmed, and an empty one becomes "-".
			String tmpStr = documentRecord.substring( oldIndx, nextIndx ).trim();
			if ( tmpStr.equalsIgnoreCase( "" ) )
			{
				tmpStr = "-";
			}
			// Long fields are cut with "..." added: position 1 above 512 characters keeps 500,
			// position 36 above 1024 keeps 1000, and position 37 above 2048 keeps 2040.
			if ( indx == 1 )
			{
				if ( tmpStr.length() > 512 )
				{
					tmpStr = tmpStr.substring( 0, 500 ) + "...";
				}
				location = tmpStr;
			}
			else if ( indx == 3 )
			{
				time_stamp = tmpStr;
			}
			else if ( indx == 5 )
			{
				trace_text = tmpStr;
			}
			else if ( indx == 10 )
			{
				// Position 10 is reduced to a server name by parseServerName.
				source_comp_name = parseServerName( tmpStr );
			}
			else if ( indx == 36 )
			{
				if ( tmpStr.length() > 1024 )
				{
					tmpStr = tmpStr.substring( 0, 1000 ) + "...";
				}
				messageTitle = tmpStr;
			}
			else if ( indx == 37 )
			{
				if ( tmpStr.length() > 2048 )
				{
					tmpStr = tmpStr.substring( 0, 2040 ) + "...";
				}
				messageDesc = tmpStr;
			}
			else if ( indx == 9 )
			{
				exception_text = tmpStr;
			}
			else if ( indx == 11 )
			{
				OSProcessName = tmpStr;
			}
			else if ( indx == 21 )
			{
				callerName = tmpStr;
			}
			else if ( indx == 23 )
			{
				calleeName = tmpStr;
			}
			else if ( indx == 7 )
			{
				importance = tmpStr;
			}
			else if ( indx == 8 )
			{
				severity = tmpStr;
			}
			oldIndx = nextIndx + 1;
			nextIndx = documentRecord.indexOf( "|", oldIndx );
			indx++;
		}
		printOut( "Parsed Line cols : Location = " + location
			+ "Time = "
			+ time_stamp
			+ " Trace = "
			+ trace_text
			+ " Server process name  = "
			+ source_comp_name
			+ " Text = "
			+ messageTitle
			+ " Details = "
			+ messageDesc
			+ " excpn  = "
			+ exception_text
			+ " pid = "
			+ OSProcessName
			+ " callerName = "
			+ callerName
			+ " calleeName = "
			+ calleeName
			+ " Importance = " + importance + " Severity = " + severity );
		// The order of this list is what getMeasListFromLines relies on: display columns 0 to 9,
		// then importance, then severity.
		ArrayList retList = new ArrayList();
		retList.add( location );
		retList.add( time_stamp );
		retList.add( trace_text );
		retList.add( source_comp_name );
		retList.add( messageTitle );
		retList.add( messageDesc );
		retList.add( exception_text );
		retList.add( OSProcessName );
		retList.add( callerName );
		retList.add( calleeName );
		retList.add( importance );
		retList.add( severity );
		return retList;
	}

	/**
	 * Cuts at the first '.' and then before "_" plus nodeName. For example, "CMS_n1.1234" with
	 * node "n1" gives "CMS"; text without a '.' is returned unchanged.
	 */
	String parseServerName( String serName )
	{
		int firstDotAt = serName.indexOf( "." );
		int toBeReturned = -1;
		String server = "";
		if ( firstDotAt > -1 )
		{
			server = serName.substring( 0, firstDotAt );
			toBeReturned = server.indexOf( "_" + nodeName );
			if ( toBeReturned > -1 )
			{
				server = server.substring( 0, toBeReturned );
			}
		}
		else
		{
			server = serName;
		}
		return server;
	}

	/**
	 * Returns one window list per matched line in al_alertFileLines, skipping any line that
	 * matches an exclusion. "2:3" keeps 2 lines before and 3 after the match, and text without ':'
	 * means 0:0. The '+'-separated alternatives are tried in order and the first match wins.
	 */
	public ArrayList computeErrorCount( String searchPattern, String prevPostLines, ArrayList exclList )
	{
		int prev = 0;
		int post = 0;
		StringTokenizer temp = new StringTokenizer( prevPostLines, ":" );
		if ( prevPostLines.indexOf( ":" ) > -1 )
		{
			prev = Integer.parseInt( temp.nextToken() );
			post = Integer.parseInt( temp.nextToken() );
		}
		StringTokenizer st3 = new StringTokenizer( searchPattern, "+" );
		int tC = st3.countTokens();
		int k = 0;
		ArrayList patternsList = new ArrayList();
		for ( ; k < tC; k++ )
		{
			patternsList.add( st3.nextToken() );
		}
		ArrayList allFilteredLinesList = new ArrayList();
		boolean matchFound = false;
		int sz1 = exclList.size();
		// al_alertFileLines may shrink during this loop, because a unique match removes the
		// matched line.
		for ( int i = 0; i < al_alertFileLines.size(); i++ )
		{
			boolean isUndesired = false;
			String strLine = (String) al_alertFileLines.get( i );
			for ( k = 0; k < sz1; k++ )
			{
				if ( isMatch( strLine, (String) exclList.get( k ) ) )
				{
					isUndesired = true;
					break;
				}
			}
			if ( isUndesired )
			{
				continue;
			}
			ArrayList filteredLinesList = new ArrayList();
			ArrayList resultList = new ArrayList();
			int sz = patternsList.size();
			matchFound = false;
			for ( k = 0; k < sz; k++ )
			{
				resultList = isMatch( (String) patternsList.get( k ), al_alertFileLines, i, prev, post );
				if ( resultList != null && resultList.size() == 2 )
				{
					matchFound = true;
					break;
				}
			}
			if ( matchFound )
			{
				// isMatch hands back the same list it was given, now possibly one line shorter.
				al_alertFileLines = (ArrayList) resultList.get( 0 );
				filteredLinesList = (ArrayList) resultList.get( 1 );
				// the matched line was removed, so look at the same position again
				if ( uniqueMatch )
				{
					i--;
				}
				// The window always holds at least the matched line, so every match adds one
				// entry.
				if ( filteredLinesList != null && filteredLinesList.size() > 0 )
				{
					allFilteredLinesList.add( filteredLinesList );
				}
			}
		}
		return allFilteredLinesList;
	}

	private ArrayList isMatch( String pattern, ArrayList tempLines, int lineNo, int prev, int post )
	{
		String currentStr = (String) tempLines.get( lineNo );
		boolean match = false;
		if ( isCaseSensitive )
		{
			match = this.isMatch( currentStr, pattern, isCaseSensitive );
		}
		else
		{
			match = this.isMatch( currentStr, pattern );
		}
		if ( !match )
		{
			return null;
		}
		ArrayList filteredLinesList = new ArrayList();
		int tempstart = lineNo - prev;
		if ( tempstart < 0 )
		{
			tempstart = 0;
		}
		for ( int j = tempstart; j <= lineNo; j++ )
		{
			filteredLinesList.add( (String) tempLines.get( j ) );
		}
		tempstart = lineNo + post;
		int sz = tempLines.size();
		if ( tempstart >= sz )
		{
			tempstart = sz - 1;
		}
		for ( int j = lineNo + 1; j <= tempstart; j++ )
		{
			filteredLinesList.add( (String) tempLines.get( j ) );
		}
		// Removed only after the window is copied, so the window still holds the matched line.
		if ( uniqueMatch )
		{
			tempLines.remove( lineNo );
		}
		ArrayList resultList = new ArrayList();
		resultList.add( tempLines );
		resultList.add( filteredLinesList );
		return resultList;
	}

	/**
	 * Replaces every occurrence, scanning left to right without re-scanning inserted text. For
	 * example, "C:\\logs\\a" with "\\" and "/" gives "C:/logs/a".
	 */
	protected String findAndReplaceString( String sourceStr,
		String findStr, String replaceWith )
	{
		StringBuffer finalStr = new StringBuffer();
		while ( sourceStr.indexOf( findStr ) > -1 )
		{
			finalStr.append( sourceStr.substring( 0, sourceStr.indexOf( findStr ) ) + replaceWith );
			sourceStr = sourceStr.substring( sourceStr.indexOf( findStr ) + findStr.length(), sourceStr.length() );
		}
		if ( sourceStr.length() > 0 )
		{
			finalStr.append( sourceStr );
		}
		return finalStr.toString();
	}

	/**
	 * Upper-cases both strings before searching; null or empty arguments give -1.
	 */
	private int indexOfIgnoreCase( String input, String findStr )
	{
		if ( input == null || input.length() == 0 )
		{
			return -1;
		}
		if ( findStr == null || findStr.length() == 0 )
		{
			return -1;
		}
		String inputString = input.toUpperCase();
		findStr = findStr.toUpperCase();
		int index = -1;
		index = inputString.indexOf( findStr );
		return index;
	}

	/**
	 * Upper-cases both strings before comparing; null or empty arguments give false.
	 */
	private boolean startsWithIgnoreCase( String input, String findStr )
	{
		if ( input == null || input.equals( "" ) )
		{
			return false;
		}
		if ( findStr == null || findStr.equals( "" ) )
		{
			return false;
		}
		String inputString = input.toUpperCase();
		findStr = findStr.toUpperCase();
		return inputString.startsWith( findStr );
	}

	/**
	 * Upper-cases both strings before comparing; null or empty arguments give false.
	 */
	private boolean endsWithIgnoreCase( String input, String findStr )
	{
		if ( input == null || input.equals( "" ) )
		{
			return false;
		}
		if ( findStr == null || findStr.equals( "" ) )
		{
			return false;
		}
		String inputString = input.toUpperCase();
		findStr = findStr.toUpperCase();
		return inputString.endsWith( findStr );
	}

	/**
	 * Returns true if the file cannot be opened and read.
	 */
	private boolean checkFileAccess( String path1 )
	{
		// Opens the file and reads one line with the platform's default character set, whatever
		// encoding the file uses elsewhere. Any exception, including an I/O one, which is also
		// logged to the error file, returns true.
		BufferedReader br1 = null;
		String x = "";
		try
		{
			br1 = new BufferedReader(
				new FileReader( path1 ) );
			if ( ( x = br1.readLine() ) != null )
			{
			}
			br1.close();
			br1 = null;
		}
		catch ( IOException ioex )
		{
			logToErrorFile( "Error : ", "[BobiLogTest]", " exception occured while reading a file:" + ioex.toString() );
			ioex.printStackTrace();
			return true;
		}
		catch ( Exception ex )
		{
			ex.printStackTrace();
			return true;
		}
		finally
		{
			// Closes the reader if the try block failed before closing it.
			try
			{
				if ( br1 != null )
				{
					br1.close();
					br1 = null;
				}
			}
			catch ( IOException ioex )
			{
				ioex.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Each line carries the formatted time, reportingName and entity so output from many tests can
	 * be told apart.
	 */
	void printOut( String str )
	{
		System.out.println( mySDF.format( new Date() ) +
			" : [ " + reportingName + " ] : " + entity + " : " + str );
	}

}
