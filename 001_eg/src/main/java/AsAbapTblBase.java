/*
 * Reads ABAP table rows through whichever of the JCo 2 or JCo 3 readers the Jco_version parameter
 * selects, and forwards each call to that reader. The constructor reads the parameter once and
 * builds only the matching delegate. Every method repeats the same test: a missing value or one
 * starting with "2" means JCo 2, and one starting with "3" means JCo 3. For any other version no
 * delegate exists, so the methods return null, 0 or 0.0, or do nothing.
 */
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class AsAbapTblBase extends GenericTest
{
	/**
	 * The constructor builds at most one of m_jco2Base and m_jco3Base, and the other stays null,
	 * so each method must test the version before using either.
	 */
	AsAbapTblJco2Base m_jco2Base = null;
	AsAbapTblJco3Base m_jco3Base = null;
	

	/**
	 * Copied once from the chosen delegate, and stays null when the version is neither 2 nor 3.
	 */
	protected String thisServer = null;

	String jcoVersion = null;
	
	public AsAbapTblBase (String[] args)
	{
		super(args);

		// Read once here; the methods below re-test this string rather than checking which
		// delegate is non-null.
		jcoVersion = getValueForParam("Jco_version");
		// The null test comes first so startsWith is never called on null, which makes a missing
		// parameter select JCo 2. For example "3.0" skips this branch and takes the next one,
		// while "4" builds no delegate.
		if (jcoVersion == null || jcoVersion.startsWith("2"))
		{
			m_jco2Base = new AsAbapTblJco2Base(args);

			thisServer = m_jco2Base.thisServer;
		}
		else if (jcoVersion.startsWith("3"))
		{
			m_jco3Base = new AsAbapTblJco3Base(args);

			thisServer = m_jco3Base.thisServer;
		}
	}
			
	/**
	 * Returns the delegate's rows: one list of trimmed field values per table row, in the order
	 * the fields appear in the comma-separated fldNames.
	 */
	protected ArrayList getTblData(String tblName, String fldNames, ArrayList whereList)
	{
		if (jcoVersion == null || jcoVersion.startsWith("2"))
			return(m_jco2Base.getTblData(tblName, fldNames, whereList));
		else if (jcoVersion.startsWith("3"))
			return(m_jco3Base.getTblData(tblName, fldNames, whereList));
		else
			return(null);

	}

	public void printOut(String text)
	{
		if (jcoVersion == null || jcoVersion.startsWith("2"))
			m_jco2Base.printOut(text);
		else if (jcoVersion.startsWith("3"))
			m_jco3Base.printOut(text);
	}

	protected String convertTimeOnlyFormatEG(String timeText)
	{
		if (jcoVersion == null || jcoVersion.startsWith("2"))
			return(m_jco2Base.convertTimeOnlyFormatEG(timeText));
		else if (jcoVersion.startsWith("3"))
			return(m_jco3Base.convertTimeOnlyFormatEG(timeText));
		else
			return(null);
	}

	protected String convertDateOnlyFormatEG(String dateText)
	{
		if (jcoVersion == null || jcoVersion.startsWith("2"))
			return(m_jco2Base.convertDateOnlyFormatEG(dateText));
		else if (jcoVersion.startsWith("3"))
			return(m_jco3Base.convertDateOnlyFormatEG(dateText));
		else
			return(null);

	}
	
	protected ArrayList getSystemTimestamp()
	{
		if (jcoVersion == null || jcoVersion.startsWith("2"))
			return(m_jco2Base.getSystemTimestamp());
		else if (jcoVersion.startsWith("3"))
			return(m_jco3Base.getSystemTimestamp());
		else
			return(null);
	}

	public SimpleDateFormat getTimeStampSDF()
	{
		if (jcoVersion == null || jcoVersion.startsWith("2"))
			return(m_jco2Base.timestampSDF);
		else if (jcoVersion.startsWith("3"))
			return(m_jco3Base.timestampSDF);
		else
			return(null);
	}

	/**
	 * Both recognised versions return the same pattern; only an unrecognised version yields null.
	 */
	public String getEGTimeFormatString()
	{
		if (jcoVersion == null || jcoVersion.startsWith("2"))
			return("MM/dd/yyyy HH:mm:ss");
		else if (jcoVersion.startsWith("3"))
			return("MM/dd/yyyy HH:mm:ss");
		else
			return(null);
	}
	
	protected ArrayList getEndAndStartTimestamps()
	{
		if (jcoVersion == null || jcoVersion.startsWith("2"))
			return(m_jco2Base.getEndAndStartTimestamps());
		else if (jcoVersion.startsWith("3"))
			return(m_jco3Base.getEndAndStartTimestamps());
		else
			return(null);
	}
	
	protected double roundDouble(double roundValue, int numberOfDecimals)
	{
		if (jcoVersion == null || jcoVersion.startsWith("2"))
			return(m_jco2Base.roundDouble(roundValue, numberOfDecimals));
		else if (jcoVersion.startsWith("3"))
			return(m_jco3Base.roundDouble(roundValue, numberOfDecimals));
		else
			return(0.0);
	}

	protected ArrayList getEndAndStartTimestamps(long okLimit)
	{
		if (jcoVersion == null || jcoVersion.startsWith("2"))
			return(m_jco2Base.getEndAndStartTimestamps(okLimit));
		else if (jcoVersion.startsWith("3"))
			return(m_jco3Base.getEndAndStartTimestamps(okLimit));
		else
			return(null);
	}

	protected long timeStampToMillsecond(String tsText)
	{
		if (jcoVersion == null || jcoVersion.startsWith("2"))
			return(m_jco2Base.timeStampToMillsecond(tsText));
		else if (jcoVersion.startsWith("3"))
			return(m_jco3Base.timeStampToMillsecond(tsText));
		else
			return(0);
	}

	public void freeTest()
	{
		if (jcoVersion == null || jcoVersion.startsWith("2"))
			m_jco2Base.freeTest();
		else if (jcoVersion.startsWith("3"))
			m_jco3Base.freeTest();
	}

	/**
	 * Reads the delegate's field at call time rather than the copy held in thisServer.
	 */
	public String getThisServer()
	{
		if (jcoVersion == null || jcoVersion.startsWith("2"))
			return(m_jco2Base.thisServer);
		else if (jcoVersion.startsWith("3"))
			return(m_jco3Base.thisServer);
		else
			return(null);
	}

	protected String convertTimeStampForEG(String timeStamp)
	{
		if (jcoVersion == null || jcoVersion.startsWith("2"))
			return(m_jco2Base.convertTimeStampForEG(timeStamp));
		else if (jcoVersion.startsWith("3"))
			return(m_jco3Base.convertTimeStampForEG(timeStamp));
		else
			return(null);
	}
	
	/**
	 * Replaces the argument after the first "-password" with the result of EgCrypt.decrypt before
	 * constructing. It then reads TRSTATUS and TRKORR from E070 for rows matching TRFUNCTION = 'F'
	 * and discards the result.
	 */
	public static void main(String args[])
	{
		for (int i = 0; i < args.length; i++)
		{
			if (args[i].equalsIgnoreCase("-password"))
			{
				args[i+1] = EgCrypt.decrypt(args[i+1]);
				break;
			}
		}

		AsAbapTblBase tbase = new AsAbapTblBase(args);

		String tblName = "E070";		
		String fldNames = "TRSTATUS, TRKORR";

		ArrayList whereList = new ArrayList();

		whereList.add("TRFUNCTION = 'F'");
		
		tbase.getTblData(tblName, fldNames, whereList);
	}
}
