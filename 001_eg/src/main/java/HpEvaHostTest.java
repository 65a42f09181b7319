/*
 * Collects per-controller performance figures for HP EVA storage arrays by writing an evaperf
 * script once and running it on each poll. The constructor reads the header parameters and
 * normalizes the path, array list and timeout. It then writes a .sh or .bat script into the
 * install lib directory, choosing by OS name. createBatchFile also sets tmpCmd, which
 * computeMeasures passes to the Windows runner. computeMeasures runs the script and turns each row
 * after the dashed separator into two numeric measures, keeping two text columns per controller in
 * ddHost. When any discovery setting is present, controller names come from the SAN helper's
 * CONTROLLER listing.
 */
import com.egurkha.util.EgUtilities;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class HpEvaHostTest extends GenericTest
{
	/**
	 * Created last in the constructor, so it stays null when the constructor returns early;
	 * computeMeasures checks for that before calling setData.
	 */
	private EgHpEvaSanHelper sanhelper=null;
	/**
	 * Flat list read in groups of three from the helper's CONTROLLER listing, with a name in each
	 * group's first slot and an address in the second; ctlrNameMapping depends on that layout.
	 */
	private ArrayList mapList=new ArrayList();
	private boolean isDiscover=false;
	EgUtilities egu;
	String evaPerfPath="";
	String debugFlag="";
	String rptName="";
	String procName="";
	String tmpCmd="";
	String arrayName="";

	String sys_OS=null;
	boolean debug=false;
	/**
	 * Passed as the timeout to the Windows script runner; set to 15 when the parameter is blank or
	 * not a number.
	 */
	long timeout=15;
	/**
	 * Maps each measure name to its two text columns from the evaperf row, and is replaced with a
	 * new table at the start of every computeMeasures call.
	 */
	public Hashtable ddHost=null;
	String sssulocation="";
	String username="";
	String password="";
	
	/*
	* Name			: public void constructor(String[] args)
	* Arguments		: String[] args
	* Purpose		: Initializes the measure EvaPerfLocation,timeout,debug.
	*/
	public HpEvaHostTest(String[] args)
	{
		super(args);
		setMeasureCount(2);
		
		//  Header Parameter Section
		evaPerfPath=getValueForParam("EvaPerfLocation");
		String valueForParam=getValueForParam("timeout");
		debugFlag=getValueForParam("debug");
		arrayName=getValueForParam("ArrayName");
		sssulocation=getValueForParam("SSSULocation");
		username=getValueForParam("username");
		password=getValueForParam("password");
		
		rptName=reportingName;		
		
		egu=EgUtilities.createInstance( );

		if(debugFlag==null)
			debug=false;
	
		if((debugFlag!=null)&&(debugFlag.equalsIgnoreCase("true")||
			debugFlag.equalsIgnoreCase("yes")))
		{
			debug=true;		
		}
		if(evaPerfPath==null)
		{			
			evaPerfPath="";
		}
		else
		{
			// Backslashes are doubled here; the shell branch of createBatchFile halves them again
			// before writing its cd line.
			evaPerfPath=replace(evaPerfPath,"\\", "\\\\");
		}
		if (arrayName == null)
			arrayName = "";
		
		// Commas become spaces so quotedArrayNames can split a list such as A,B into separate
		// quoted arguments; a comma at index 0 is left in place.
		if (arrayName.indexOf(",") > 0)
			arrayName = replace(arrayName,",", " ");
		
		if(valueForParam!=null && valueForParam.trim( ).length( )!=0)
		{
			try
			{
				timeout=Long.parseLong(valueForParam);
			}
			catch(Exception oEx)
			{			
				timeout=15;
			}
		}
		else
		{			
			timeout=15;
		}
		
		// The upper-cased OS name picks .sh or .bat both when the script is written and when it is
		// run.
		sys_OS=System.getProperty("os.name");
		if(sys_OS==null)
		{
			logToErrorFile("Error","HpEvaHostTest.constructor",
				"Operating System Name not Found");
			return;		
		}
		sys_OS=sys_OS.toUpperCase( );
		
		// Returning here leaves sanhelper null, so later polls skip setData.
		if(!createBatchFile( ))
		{
			logToErrorFile("Error","HpEvaHostTest",
			"Batch File not created");
			return;
		}
		if(debug)
			System.out.println("[HpEvaHostTest] Batch File created successfully");

		sanhelper=new EgHpEvaSanHelper(args);
	}

	/*
	* Name			: public void computeMeasures(Hashtable params)
	* Arguments		: Hashtable params
	* Purpose		: Runs the evaperf script and adds a measure per controller line
	*/
	public void computeMeasures(Hashtable params)
	{			
		ArrayList outputLines				=null;		
		ArrayList alResults					=null;	
		ArrayList errorLines				=null;
		   	
		ddHost=new Hashtable();

		if(debug)
		{
			System.out.println("[HpEvaHostTest] Configured Array Name ==> "+arrayName);
			System.out.println("[HpEvaHostTest] Command Executing ");
			
		}
		String command = tmpCmd;
	
		if(debug)
			System.out.println("[HpEvaHostTest]==> Going to invoke getExecuteOutputLines() "+new Date());
		String batFileName=EgInstallInfo.getInstallDir()+"/lib/"+
			rptName+"HC"+".bat";
		// Unix-like systems run the .sh script; all others run the .bat file with the configured
		// timeout and tmpCmd as the command.
		if ( (sys_OS.indexOf("UNIX") >=0) || (sys_OS.indexOf("LINUX") >=0) || 
		 (sys_OS.indexOf("SOLARIS") >=0) || (sys_OS.indexOf("SUNOS") >=0) )
		{
			String shFileName=EgInstallInfo.getInstallDir()+"/lib/"+
				rptName+"HC"+".sh";
			alResults=egu.getCommandOutputLines(shFileName,true,true);
		}
		else if(debug)
			alResults=egu.getExecOutputLines(batFileName,timeout,command,debug);	
		else
			alResults=egu.getExecOutputLines(batFileName,timeout,command);

		if(debug)
			System.out.println("[HpEvaHostTest]==> Executed getExecuteOutputLines() successfully"+new Date());

		if(alResults==null)
		{
			logToErrorFile("Error","HpEvaHostTest.execCommand",
							"Command Output is NULL");
			return;										
		}
		else
		{
			// Slot 0 holds standard output lines and slot 1 holds error lines; any error line
			// discards the whole run without adding measures.
			outputLines=(ArrayList) alResults.get(0);
			errorLines=(ArrayList) alResults.get(1);						
			if(errorLines!=null && 
				errorLines.size( )>0)
			{
				System.out.println("[HpEvaHostTest] Command Execution Failed "+errorLines);
				logToErrorFile("Error","HpEvaHostTest.execCommand",
				"Command execution error "+errorLines);
				return;										
			}
		}				

		// Discovery is turned on when any one of SSSULocation, username or password is non-empty.
		if(sssulocation!=null && sssulocation.length()>0 || 
		   username!=null && username.length()>0 ||
		   password!=null && password.length()>0)
		{
			isDiscover = true;
			if(sanhelper!=null)
				sanhelper.setData();
		}
		else
			isDiscover = false;
			
		if(debug)
			System.out.println("[HpEvaHostTest]-isDiscover : "+isDiscover);
		
		try
		{
			if(debug)
			{
				System.out.println("HpEvaHostTest"+"=================COMMAND OUTPUT=====================");		
				String outputLine;
				for(int counter2=0;counter2<outputLines.size( );counter2++)
				{
					outputLine=(String) outputLines.get(counter2);	
					System.out.println(outputLine);					
				}
				System.out.println("HpEvaHostTest"+"==================OUTPUT END=======================");							
				System.out.println();
			}

			if(isDiscover)
			{
				mapList=EgHpEvaSanHelper.getter(arrayName,
					"CONTROLLER","");			
				
			}
			
			String line     	= "";
			boolean hdrflag 	= false;
			for(int i=0;i<outputLines.size( );i++)  // data lines follow the "--" separator line
			{
				line = (String)outputLines.get(i);
				if(line.trim( ).length()==0)
					continue;
				
				if(line.startsWith("--"))
				{
					hdrflag = true;
					continue;		
				}
				
				if(hdrflag == true)
				{

					// Each row is split on spaces: token 1 is the controller number, token 2 is
					// skipped, tokens 3 and 4 become the two numeric measures, and tokens 5 and 6
					// are kept as text. A row with fewer than six tokens throws, and the outer
					// catch then ends parsing of all later rows.
					ArrayList alResult  	= new ArrayList();
					StringTokenizer st 		= new StringTokenizer(line," ");
					String controllerNo 	= st.nextToken().trim();
					st.nextToken().trim();
					double requestPerSec 	= getValue(st.nextToken().trim());
					double tp 				= getValue(st.nextToken().trim());
					
					String ctrlReadPerSec	= st.nextToken().trim();	
					String ctrlWritePerSec 	= st.nextToken().trim();
					
					ArrayList aStatus = new ArrayList();
					aStatus.add(ctrlReadPerSec);
					aStatus.add(ctrlWritePerSec);
					
					alResult.add(new Double(requestPerSec) );
					alResult.add(new Double(tp) );					
					
					// Without discovery the name joins the controller number and the fifth token,
					// e.g. 1 and 2A give 1_2A; with discovery the fifth token alone is looked up
					// in mapList.
					String controllerNameDisplay = controllerNo+"_"+ctrlReadPerSec;
					String ctrlNmMap = controllerNameDisplay;
					if(!isDiscover)
						ctrlNmMap = controllerNameDisplay;
					else
						ctrlNmMap=ctlrNameMapping(ctrlReadPerSec);
					
					if(debug)
					{
						System.out.println("[HpEvaHostTest] ==>"+ ctrlNmMap+ " ==> "+alResult);
						System.out.println("[HpEvaHostTest] DD Measure ==>"+ ctrlNmMap+ " ==> "+aStatus);
					}
										
					addNewMeasure(ctrlNmMap,alResult);					
					ddHost.put(ctrlNmMap,aStatus);					
				}

			}
		}
		catch (Exception e)
		{
			logToErrorFile("Error","[HpEvaHostTest].computeMeasures", e.toString());
		}
	}
	
	private String ctlrNameMapping(String controllerName)
	{
		try
		{
			String ipaddr=controllerName;
			String ctlrname="";
			if (mapList==null||mapList.size()==0)
				return ipaddr;

			int size=mapList.size();

			// Address slots sit at indexes 1, 4, 7 and so on.
			for(int i=1;i<=size ;i+=3)
			{
				String ip=(String)mapList.get(i);
				int iplength=ip.length();
				int len=ipaddr.length();
				if (len<=iplength)
				{
					
					ip=ip.substring(iplength-len);
					if(ipaddr.trim().equals(ip))
					{
						ctlrname=(String)mapList.get(i-1);			
						return ctlrname.trim(); 
					}
				}
			}
			return ipaddr; 
		}
		catch(Exception e)
		{
			e.printStackTrace( );
			return "";
		}
	}
	
	/**
	 * Null or non-numeric text gives -5.
	 */
	public double getValue(String valuesAsString)
	{
		try
		{
			return Double.parseDouble(valuesAsString);
		}
		catch(Exception e)
		{
			return -5;
		}
	}
	/*
	 * Name			: private boolean createBatchFile()
	 * Purpose		: Writes the evaperf script (.sh or .bat) to the lib directory
	 * Output		: true if the script file exists, else false
	 */	
	private boolean createBatchFile( )
	{
		//evaperf hc -sz <array>  -nots
		tmpCmd="evaperf"+" hc -sz "+arrayName+" -nots";
		// Stays false if chmod reports errors, if writing throws, or if the file is missing
		// afterwards.
		boolean bFlag=false;
		 String oCmd="";
		PrintWriter pwFile=null;
		try
		{
			if ( (sys_OS.indexOf("UNIX") >=0) || (sys_OS.indexOf("LINUX") >=0) || 
				 (sys_OS.indexOf("SOLARIS") >=0) || (sys_OS.indexOf("SUNOS") >=0) )
			{	
				pwFile=new PrintWriter(new FileWriter(EgInstallInfo.
					getInstallDir()+"/lib/"+rptName+
					"HC"+".sh"));
				oCmd="\n#!/bin/sh";
				pwFile.println(oCmd);			
				String shPath=replace(evaPerfPath,"\\\\","\\");
				// The path is single-quoted for the shell; with no path the line is a bare cd,
				// which moves to the home directory.
				oCmd="cd "+(shPath.length()>0?shellQuote(shPath):"");
				pwFile.println(oCmd);			
				pwFile.println("evaperf"+" hc -sz"+quotedArrayNames(true)+" -nots");
				ArrayList alChResults=null;
				String chModcmd="chmod 755 "+EgInstallInfo.
				getInstallDir( )+"/lib/"+rptName+
				"HC"+".sh";
				// Index 1 of the result holds error lines, and any of them fails the whole
				// creation.
				alChResults=egu.getExecOutputLines(chModcmd);
				if(alChResults!=null)
				{
					ArrayList errorLines=(ArrayList) alChResults.get(1);						
					if(errorLines!=null && 
						errorLines.size( )>0)
					{
						logToErrorFile("Error","HpEvaHostTest.execCommand",
						"Shell Script File permission error "
						+errorLines);										
						return bFlag;		
					}
				}
				if(new File(EgInstallInfo.getInstallDir( )+
					"/lib/"+rptName+"HC"+".sh").exists( ))
				{
					bFlag=true;					
				}			
			}
			else
			{		
				 pwFile = new PrintWriter(new FileWriter(EgInstallInfo.
					getInstallDir()+"/lib/"+rptName+
					"HC"+".bat"));
				// The /D switch also changes drive, and batchQuote wraps the path.
				oCmd="cd /D "+(evaPerfPath.length()>0?batchQuote(evaPerfPath):"");
				pwFile.println(oCmd);			
				pwFile.println("evaperf"+" hc -sz"+quotedArrayNames(false)+" -nots");
				if(new File(EgInstallInfo.getInstallDir( )+
					"/lib/"+rptName+"HC"+".bat").exists( ))
				{
					bFlag=true;					
				}	
			}
			pwFile.close( );
		}
		catch(Exception oExp)
		{			
			logToErrorFile("Error","HpEvaHostTest.getMeasures",
				"Batch file creation problem "+oExp.toString( ));						
		}
		finally
		{
			// Closes the writer on the exception paths as well, where the close inside the try is
			// skipped.
			try
			{
				if(pwFile!=null)
				{
					pwFile.close( );
				}
			}
			catch(Exception oIgmExp)
			{
				pwFile=null;
			}
		}
		return bFlag;
	}

	private static String shellQuote(String s)
	{
		// Each embedded single quote is replaced so it ends the quote, adds an escaped quote and
		// reopens it; a'b becomes 'a'\''b'.
		return "'"+replace(s,"'","'\\''")+"'";
	}

	private static String batchQuote(String s)
	{
		// Drops double quotes and doubles each % so cmd does not expand it as a variable; 50%x
		// becomes "50%%x".
		return "\""+replace(replace(s,"\"",""),"%","%%")+"\"";
	}

	private String quotedArrayNames(boolean unix)
	{
		StringBuffer sb=new StringBuffer();
		// Splits on whitespace, giving one quoted argument per array, each preceded by a space; an
		// empty arrayName gives an empty string.
		StringTokenizer st=new StringTokenizer(arrayName);
		while(st.hasMoreTokens())
		{
			String t=st.nextToken();
			sb.append(" ").append(unix?shellQuote(t):batchQuote(t));
		}
		return sb.toString();
	}

	/** method: replace
	 *  This method replaces all the occurrences
	 *  of given pattern (srch) with the given
	 *  rplc string in the passed string 
	 *  str.
	 */
	public final static String replace(
		String str, String srch,    
		String rplc) 
	{
    	StringBuffer srcrplbuff = 
		new StringBuffer(str);
    	int srchlnth=srch.length( );
    	// Scans backwards over the unchanged input, so each replacement leaves the indexes of
    	// earlier matches valid and inserted text is never rescanned; replace("a,b", ",", " ")
    	// gives "a b".
    	for (int i = str.length( ); 
			(i = str.lastIndexOf
			(srch,i-1)) > -1; ) 
		{
    		srcrplbuff.replace(i,
			i+srchlnth, rplc);
    	}
    	return srcrplbuff.toString( );
	}

	// Test Method to check the working
	public static void main(String[] argh)
	{	
		// Runs a single poll with the command-line arguments as test parameters.
		HpEvaHostTest his = new HpEvaHostTest(argh);	
		Hashtable oHashRetVal = new Hashtable();
		his.computeMeasures(oHashRetVal);
	}	
}
