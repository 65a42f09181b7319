/*
 * Turns the disk storage helper's text report into three measures per logical drive (status, read
 * cache, write cache) and a detail string for each drive. computeMeasures walks the drive lines
 * and gathers fields. A WRITE CACHE line closes each drive's record: it emits the measure and
 * stores the detail string in ddOwner. getLunMapping cuts a fixed-column mapping table from the
 * same helper into drive name → LUN and accessible-by text, which computeMeasures puts in front of
 * the drive's current owner. The static fieldSep joins these detail fields and is loaded under a
 * lock.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class IbmDsLdevStatusTest extends GenericTest
{
	/**
	 * Detail strings keyed by the upper-cased drive name. computeMeasures puts one entry per
	 * emitted drive, and IbmDsLdevStatusTest_DD reads them back by the same key.
	 */
	public Hashtable ddOwner = new Hashtable();
	/**
	 * Separator shared by every instance for joining detail fields. The constructor fills it while
	 * it is still empty.
	 */
	private static String 	fieldSep 	= new String("");
	/**
	 * Monitor object for loading fieldSep.
	 */
	private static String 	lock 		= new String("x");

	IbmDiskStorageHelper diskHelper = null;
	public IbmDsLdevStatusTest(String args[]){
		super(args);

		// Three values per drive, in threshList order: status, read cache, write cache.
		setMeasureCount(3);
		isNewDynamicInfoTest = true;
		diskHelper 			= new IbmDiskStorageHelper(args);

		// Loads the separator only while it is unset. The lock keeps two constructors from writing
		// it at the same moment.
		if (fieldSep == null || fieldSep.length()==  0)
		{
			synchronized(lock)
			{
				EgTesterInfo ti = new EgTesterInfo("agent");
				fieldSep = ti.getDDSeparator1();
			}
		}

		egu 				= EgUtilities.createInstance();
	}
	EgUtilities egu ;
	public void computeMeasures(Hashtable params) {


		// Refreshes the helper's output before reading it. getLunMapping refreshes it again below.
		diskHelper.setData();
		ArrayList ldevData = diskHelper.getLdevData();

		// With no drive lines, no measures are reported for this run.
		if ((ldevData == null) || (ldevData.size() < 1))
		{
			logToErrorFile("Error","[IbmDsLdevStatusTest].computeMeasures",  "Output not available");
			return;
		}

		boolean foundLdev		= false;									// this flag is set when logical drive name is found
		String ldev				= "";
		String owner			= "-";

		// Each value stays -5.0 until a matching line in the report sets it.
		double status 			= -5.0;
		double readCache 		= -5.0;
		double writeCache 		= -5.0;
		double errorCode 		= -5.0;

		try {

			// getLunMapping builds its table before its try block and returns it even after an
			// error, so ldevMap is never null here and the mapping branch below always runs.
			Hashtable ldevMap 		= getLunMapping();

			for (int i=0; i < ldevData.size(); i++)
			{

				String token  = (String)ldevData.get(i);
				// Upper-casing makes every prefix check and keyword comparison case-insensitive.
				// It also makes the drive-name key upper case, which matches the keys
				// getLunMapping builds.
				token 		  = token.toUpperCase().trim();
				if (token.length() == 0) continue;

				if (token.startsWith("LOGICAL DRIVE NAME:"))
				{
					foundLdev			= true;

					// The tokenizer skips empty tokens, so 'LOGICAL DRIVE NAME: DATA1' splits into
					// 'LOGICAL DRIVE NAME' and ' DATA1'. Only the second token is kept, so any
					// text after a further colon is dropped.
					StringTokenizer st1	= new StringTokenizer(token, ":");
					if (st1.countTokens() >= 2)
					{
						String s = st1.nextToken();
						ldev	 = st1.nextToken().trim();
					}
				}
				else if ((foundLdev) && (token.startsWith("LOGICAL DRIVE STATUS:")))
				{
					String ld_status = "";
					StringTokenizer st1	= new StringTokenizer(token, ":");
					if (st1.countTokens() >= 2)
					{
						String s1 	 = st1.nextToken();
						ld_status	 		 = st1.nextToken().trim();
					}

					// Status codes: OPTIMAL 1, ONLINE 2, DEGRADED 3, FAILED 4, OFFLINE 5. Any
					// other text, including a missing value, gives 6.
					if (ld_status.equals("OPTIMAL"))
					{
						status = 1.0;
					}
					else if (ld_status.equals("ONLINE"))
					{
						status = 2.0;
					}
					else if (ld_status.equals("DEGRADED"))
					{
						status = 3.0;
					}
					else if (ld_status.equals("FAILED"))
					{
						status = 4.0;
					}
					else if (ld_status.equals("OFFLINE"))
					{
						status = 5.0;
					}
					else
					{
						status = 6.0;
					}
				}
				else if ((foundLdev) && (token.startsWith("READ CACHE:")))
				{
					String read_cache 	= "";
					StringTokenizer st1	= new StringTokenizer(token, ":");
					if (st1.countTokens() >= 2)
					{
						String s = st1.nextToken();
						read_cache = st1.nextToken().trim();
					}

					// Read cache codes: ENABLED 1, DISABLED 0, anything else 2.
					if (read_cache.equals("ENABLED"))
					{
						readCache = 1.0;
					}
					else if (read_cache.equals("DISABLED"))
					{
						readCache = 0.0;
					}
					else
					{
						readCache = 2.0;
					}
				}
				else if ((foundLdev) && (token.startsWith("CURRENT OWNER:")))
				{
					// The owner text becomes the last field of the detail string built in the
					// WRITE CACHE branch.
					StringTokenizer st1	= new StringTokenizer(token, ":");
					if (st1.countTokens() >= 2)
					{
						String s = st1.nextToken();
						owner  = st1.nextToken().trim();
					}

				}
				else if ((foundLdev) && (token.startsWith("WRITE CACHE:")))
				{
					// WRITE CACHE is treated as the last line of a drive's block. Only here are
					// the measure and the detail emitted, so a drive whose block has no such line
					// reports nothing.
					String write_cache 	= "";
					StringTokenizer st1	= new StringTokenizer(token, ":");
					if (st1.countTokens() >= 2)
					{
						String s = st1.nextToken();
						write_cache  = st1.nextToken().trim();		// write cache
					}

					if (write_cache.equals("ENABLED"))
					{
						writeCache = 1.0;
					}
					else if (write_cache.equals("DISABLED"))
					{
						writeCache = 0.0;
					}
					else
					{
						writeCache = 2.0;
					}


					// The order must match the three measures set by setMeasureCount(3): status,
					// read cache, write cache.
					ArrayList threshList	= new ArrayList();
					threshList.add(new Double(status));
					threshList.add(new Double(readCache));
					threshList.add(new Double(writeCache));

					String dd_value					= "";
					// Example: with mapping 'DATA1' → '0'+sep+'HOST A' and owner 'A', the detail
					// becomes '0'+sep+'HOST A'+sep+'A'. An unmapped drive gets
					// '-'+sep+'-'+sep+'A', so the field count stays at three.
					if (ldevMap != null)
					{
						// ==============================================================
						//	If mapping is available then look for the details by
						//	device name
						// ==============================================================

						String data = (String)ldevMap.get(ldev);
						if (data != null)
						{
							dd_value = data;
							owner					 = dd_value + fieldSep+owner;
						}
						else
						{
							dd_value =  "-"+fieldSep+"-";

							owner	 = dd_value+fieldSep + owner;
						}
					}

					if (diskHelper.debug)
					{
						System.out.println("[IbmDsLdevStatusTest].computeMeasures ==> "+ldev+" ==> "+threshList);
						System.out.println("[IbmDsLdevStatusTest].computeMeasures DD val ==> "+ldev+" ==> "+owner);
					}
					// The measure and the ddOwner entry share the drive name as their key.
					addNewMeasure(ldev, threshList);
					ddOwner.put(ldev, owner);
				}
			}
		}
		catch (Exception e)
		{
			// An exception ends the whole pass, and drives already added stay reported.
			e.printStackTrace();
			logToErrorFile("Error","[IbmDsLdevStatusTest].computeMeasures",  e.toString());
		}
	}

	/**
	 * Reads a table whose header line starts with VOLUME or LOGICAL DRIVE; the header supplies the
	 * column start positions. Each later non-empty line is cut at those positions until a line
	 * starting with TOPOLOGY. Example: LUN heading at 16 and CONTROLLER at 21 give drive = chars
	 * 0–15 and LUN = chars 16–20.
	 */
	public Hashtable getLunMapping()
	{

		diskHelper.setData();
		ArrayList mapData = diskHelper.getMappingData();

		Hashtable ldevMap		= new Hashtable();

		boolean foundLdev		= false;									// this flag is set when the mapping header line is found
		String ldev				= "";
		String owner			= "-";

		double status 			= -5.0;
		double readCache 		= -5.0;
		double writeCache 		= -5.0;
		double errorCode 		= -5.0;

		int k					= 0;
		 int lun_col_loc              = 0;
        int controller_col_loc       = 0;
        int acc_by_col_loc           = 0;
        int status_col_loc           = 0;
		try {

			// An exception here, such as a line shorter than a column start or a missing heading
			// (indexOf -1), stops parsing and returns the entries gathered so far.
			for (int i=0; i < mapData.size(); i++)
			{

				String token  = (String)mapData.get(i);
				token 		  = token.toUpperCase().trim();

				if (token.length() == 0) continue;
				// Prints each line to standard output whatever the helper's debug setting.
				System.out.println("DEBUG : ["+entity+".getLunMapping] line is '"+token+"'");

				if (token.startsWith("VOLUME") || token.startsWith("LOGICAL DRIVE"))
				{
					// column positions are taken from the header line
					foundLdev			= true;
					k = token.length();
					// indexOf on the header gives each column's start; these positions apply to
					// every data line that follows.
					lun_col_loc              = token.indexOf("LUN");
					controller_col_loc       = token.indexOf("CONTROLLER");
					acc_by_col_loc           = token.indexOf("ACCESSIBLE BY");
					status_col_loc           = token.indexOf("VOLUME STATUS");
					// Without a VOLUME STATUS heading the end of the accessible-by column falls
					// back to the LOGICAL DRIVE heading that follows the accessible-by heading.
					if ( status_col_loc == -1)
					{
						status_col_loc           = token.indexOf("LOGICAL DRIVE", acc_by_col_loc);
					}

				}
				else if ((foundLdev) && (!token.startsWith(("TOPOLOGY"))))
				{
					// The drive name ends where the LUN column starts, and the LUN column runs to
					// CONTROLLER. The accessible-by column runs to the status position. The
					// controller column itself is not stored.
					ldev	= token.substring(0, lun_col_loc).trim();
					owner	= token.substring(lun_col_loc, controller_col_loc).trim();
					String accessBy	= token.substring(acc_by_col_loc, status_col_loc).trim();
					// Lines with a blank first column are skipped. A repeated drive name
					// overwrites the earlier entry.
					if (ldev.length()>0)
						ldevMap.put(ldev, owner+fieldSep+accessBy);
				}
				// The TOPOLOGY line is kept out of the data branch above and ends the table here.
				if (token.startsWith(("TOPOLOGY")))
				{
					break;
				}
			} // end data reads
		}
		catch (Exception e)
		{
			e.printStackTrace();
			logToErrorFile("Error","[IbmDsLdevStatusTest].getLunMapping",  e.toString());
		}

		return ldevMap;
	}

    /**
     * Replaces every occurrence, scanning from the end with lastIndexOf so each replacement
     * happens right of the offsets still to be used. Example: replace('a.b.c', '.', '::') matches
     * at 3 then 1, giving 'a::b::c'.
     */
    public static final String replace(String source, String pattern, String replace)
    {
        StringBuffer result = new StringBuffer( source );
        int pattSize = pattern.length();
        int offset;

        offset = source.length();
        while( ( offset = source.lastIndexOf( pattern, offset - 1 ) ) > -1 )
            result.replace( offset, offset + pattSize, replace );
        return result.toString();
    }
    /**
     * Runs a single pass from the command line with an empty parameter table.
     */
    public static void main(String args[]) {
        IbmDsLdevStatusTest test = new IbmDsLdevStatusTest(args);
        Hashtable info = new Hashtable();
        test.computeMeasures(info);
    }
}
