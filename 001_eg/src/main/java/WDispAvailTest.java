/*
 * Checks whether a web dispatcher is up by running its wdispmon command with -ping and mapping the
 * status text it prints to a number. The constructor builds the command line from the install
 * directory and profile file, and computeMeasures runs it within the timeout and parses stdout or
 * stderr. Lines that describe states other than running are kept in ddList, which
 * WDispAvailTest_DD reads for detail and freeTest clears.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Hashtable;

public class WDispAvailTest extends GenericTest 
{
	private String sapHomeDir = "";
	private String profilePath = "";
	private String sys_OS = "";
	/**
	 * Public so the detail class can read it; each run of computeMeasures starts it afresh.
	 */
	public ArrayList ddList =  new ArrayList();
	private EgUtilities util = null;
	private long timeOut    = 60L;


	public WDispAvailTest(String[] args)
	{
		super(args);
		util = EgUtilities.createInstance();
		String temp = "";
		sapHomeDir = getValueForParam("web_dispatcher_dir");
		profilePath = getValueForParam("profile_file");
		temp = getValueForParam("timeout(seconds)");

		try 
		{
			// Timeout is in seconds; a missing or non-numeric value falls back to 60.
			timeOut =  Long.parseLong(temp);
		} 
		catch (Exception e) 
		{
			timeOut = 60L;
		}
	
			sys_OS =System.getProperty("os.name").toUpperCase();
			
			// With a usable directory, sapHomeDir becomes the whole command: directory /usr/sap/W1
			// and profile W1 give /usr/sap/W1/wdispmon pf=W1.pfl -ping. Otherwise it stays as
			// given.
			if (sapHomeDir != null && (!sapHomeDir.equalsIgnoreCase("NULL")) && (!sapHomeDir.equalsIgnoreCase("none")) && sapHomeDir.trim().length() > 0)                 
			{
				if (!profilePath.endsWith(".pfl"))
				{
					profilePath += ".pfl";
				}
				
				if (sys_OS.trim().startsWith("WIN"))
				{
					// On Windows the separators become backslashes, elsewhere forward slashes, and
					// a trailing one is added before the command name.
					sapHomeDir = sapHomeDir.replace('/', '\\');
					if (!sapHomeDir.endsWith("\\"))
						sapHomeDir += "\\";
					sapHomeDir += "wdispmon pf=" + profilePath + " -ping";
				}
				else
				{
					sapHomeDir = sapHomeDir.replace('\\','/');
					if (!sapHomeDir.endsWith("/"))
						sapHomeDir += "/";
					sapHomeDir += "wdispmon pf=" + profilePath + " -ping";
				}// else
			}
			setMeasureCount(measureCount);	
		}//constructor


	public void computeMeasures(Hashtable params) 
	{
		ddList = new ArrayList();
		ArrayList ar = new ArrayList();
		double statusval=0.0;
		ArrayList something = new ArrayList();
		System.out.println("Sap Home Path == " + sapHomeDir);	
		String status = "";
		
		try{
		
			// The result should hold two lists, stdout lines then stderr lines; any other shape
			// reports -5.
			something = util.getExecOutputLines(sapHomeDir, this.timeOut, sapHomeDir);
			
			if((something == null) || (something.size() != 2)){
				ar.add(new Double(-5.0));
			}
			else{
				ArrayList out = (ArrayList)something.get(0);
				ArrayList error =(ArrayList)something.get(1);
				String stOutput="";
				String stError="";
				if((out == null) || (out.size()==0))
				{	
					stOutput = "";
				}
				else{
					stOutput = (String)out.get(0);
					// Status is the text after the first colon of the first stdout line, so "x:
					// ICM_STATUS_RUN" gives ICM_STATUS_RUN.
					int index1 = stOutput.indexOf(":");
					if (index1 > 0)
					{
						status = stOutput.substring(index1+1,stOutput.length());
						status = status.trim();
					}
					System.out.println(status);
				}//else
				// No stdout and a single stderr line is logged and reported as 0. With two stderr
				// lines, status is the text before the first hyphen of the second line, which is
				// also kept for detail.
				if((out.size()==0)&&(error != null)&&(error.size() == 1))
				{
					stError = error.get(0).toString();
					logToErrorFile("Error :", "WDispAvailTest computeMeasure ", stError.toString());
					ar.add(new Double(0.0));
				
				}
				else if((out.size()==0)&&(error != null)&&(error.size() == 2))
				{ 
			 		stError = (String)error.get(1);
					ddList.add(stError);
					int index1 = stError.indexOf("-");	
					
					if(index1 > 0)
					{
						status = stError.substring(0,index1);
						status = status.trim();
					}
				}	
				// Codes: 0 maintenance, 1 running, 2 soft shutdown, 3 shutdown or a failed
				// IcmShmCreate. A status matching none of these adds nothing, so an empty list is
				// reported.
				if(status.equalsIgnoreCase("ICM_STATUS_MAINT"))
				{
					System.out.println("Status == "+ "ICM_STATUS_MAINT");
					ar.add(new Double(0.0));
					ddList.add(stOutput);
				} 
				else if(status.equalsIgnoreCase("ICM_STATUS_RUN"))
				{	
					System.out.println("Status == "+ "ICM_STATUS_RUN");
					ar.add(new Double(1.0));
				}
				else if(status.equalsIgnoreCase("ICM_STATUS_SOFT_SHUTDOWN"))
				{
					System.out.println("Status == "+ "ICM_STATUS_SOFT_SHUTDOWN");
					ar.add(new Double(2.0));
					ddList.add(stOutput);
				}
				else if(status.equalsIgnoreCase("ICM_STATUS_SHUTDOWN"))
				{
					System.out.println("Status == "+ "ICM_STATUS_SHUTDOWN");
					ar.add(new Double(3.0));
					ddList.add(stOutput);
				}
				else if(status.equalsIgnoreCase("IcmShmCreate failed"))
				{
					ar.add(new Double(3.0));
				}	
			}	
			addNewMeasure(ar);
			} catch(Exception e){
				e.printStackTrace();
				logToErrorFile("Error :", "WDispAvailTest error occured in computeMeasure ", e.toString());
			}
		}


	/**
	 * Clears the detail lines so a later report does not show stale ones.
	 */
	public void freeTest()
	{
		ddList = new ArrayList();		
	}



	public static void main(String[] args) 
	{
		WDispAvailTest test = new WDispAvailTest(args);
		Hashtable masterThreadArgs = new Hashtable();
		test.computeMeasures(masterThreadArgs);
	}

}
