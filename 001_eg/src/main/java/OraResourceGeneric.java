/*
 * Runs shell commands for the host platform and returns their output. The ps-based methods list
 * Oracle processes on Linux, Solaris, AIX and HP-UX and return raw output lines, or null if the
 * command throws. The other three read one integer from a command's first output line: memory
 * size, page size or processor count.
 */
import java.util.ArrayList;

public class OraResourceGeneric extends TestGeneric
{
	
	public OraResourceGeneric(String inTarget, String inInfo, int versionIn, String inSuffixFile,String emrReportingName )
	{
		super(inTarget, inInfo, versionIn, inSuffixFile,emrReportingName );
		
	}
	
	//Linux
	public ArrayList getActualResultsOnLinux()
	{
		ArrayList retVal = null;
		ArrayList result = null;
		try
		{
		cmdToExec = "ps -e -o pid,user,pcpu,pmem,args | grep oracle";
		
		retVal = execCommand(cmdToExec);
		}catch(Exception e)
		{
			e.printStackTrace();
			retVal = null;
		}
		
		return retVal;
		
	}
	
	//Solaris
	public ArrayList getActualResultsOnSolaris()
	{
		ArrayList retVal = null;
		ArrayList result = null;
		try
		{
		cmdToExec = "ps -e -o pid,user,pcpu,pmem,args | grep oracle";
		
		retVal = execCommand(cmdToExec);
		}catch(Exception e)
		{
			e.printStackTrace();
			retVal = null;
		}
		
		return retVal;
		
	}
	
	//Aix
	public ArrayList getActualResultsOnAix()
	{
		ArrayList retVal = null;
		ArrayList result = null;
		try
		{
		// AIX uses -aef in place of -e.
		cmdToExec = "ps -aef -o pid,user,pcpu,pmem,args | grep oracle";
		
		retVal = execCommand(cmdToExec);
		}catch(Exception e)
		{
			e.printStackTrace();
			retVal = null;
		}
		
		return retVal;
		
	}
	
	
	//Hpunix
	public ArrayList getActualResultsOnHPUnix()
	{
		ArrayList retVal = null;
		ArrayList result = null;
		try
		{
		// UNIX95 is set so that ps accepts the -o option
		cmdToExec = "UNIX95=ps ps -e -o pid,user,pcpu,sz,args | grep oracle";
		retVal = execCommand(cmdToExec);
		}catch(Exception e)
		{
			e.printStackTrace();
			retVal = null;
		}
		
		return retVal;
		
	}
	
	/**
	 * Parses the first output line of memstat as an integer. The result is -5 when there is no
	 * output, the first line is empty, or the text is not a number.
	 */
	public int findRamSizeOnHpux()
	{
		String cmd = "/opt/egurkha/bin/memstat";
		int val = -5;
		String msg = "";
		Process pr = null;

		try
		{
			ArrayList results = execCommand(cmd);

			if(results == null || results.size() == 0)
			{
				return -5;
			}

			msg = (String)results.get(0);
			if(msg != null && msg.length() > 0)
			{
				val = (Integer.parseInt(msg));

			}

		}catch(Exception e)
		{
			e.printStackTrace();
			val = -5;
		}

		return val;
	}
	
	public int findPageSizeOnHpux()
	{
		// Parsed the same way as findRamSizeOnHpux: first line as an integer, else -5.
		String cmd = "getconf SC_PAGE_SIZE";
		int val = -5;
		String msg = "";
		Process pr = null;

		try
		{
			ArrayList results = execCommand(cmd);

			if(results == null || results.size() == 0)
			{
				return -5;
			}

			msg = (String)results.get(0);
			if(msg != null && msg.length() > 0)
			{
				val = (Integer.parseInt(msg));

			}

		}catch(Exception e)
		{
			e.printStackTrace();
			val = -5;
		}
		return val;
	}
	
	public int getNumProcessors()
	{
		// Counts the lines of /proc/cpuinfo that contain "processor". For example, four such lines
		// give 4. The file exists only on Linux.
		String cmd = "cat /proc/cpuinfo | grep processor | wc -l";
		int val = -5;
		String msg = "";
		Process pr = null;

		try
		{
			ArrayList results = execCommand(cmd);

			if(results == null || results.size() == 0)
			{
				return -5;
			}

			msg = (String)results.get(0);
			if(msg != null && msg.length() > 0)
			{
				val = (Integer.parseInt(msg));

			}

		}catch(Exception e)
		{
			e.printStackTrace();
			val = -5;
		}
		return val;
	}
}
