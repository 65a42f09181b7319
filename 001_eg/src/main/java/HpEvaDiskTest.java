/*
 * Collects per-disk performance measures by writing a small script that runs a command built from
 * the array name, running that script and parsing its tabular output. The constructor reads and
 * normalises the test parameters and writes the script, so computeMeasures depends on it having
 * completed. Both derive the script path from the install directory, the reporting name and the
 * same os.name check. Each data row yields seven numeric measures plus a type/state pair kept in
 * the public ddDisk table, which HpEvaDiskTest_DD reads under the same display name. When any SSSU
 * parameter is set, display names come from controller and disk lookups through EgHpEvaSanHelper.
 */
import com.egurkha.util.EgUtilities;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class HpEvaDiskTest	extends GenericTest
{
	   /**
	    * Created last in the constructor, so it stays null if the constructor returns early;
	    * computeMeasures checks for that before calling setData.
	    */
	   private EgHpEvaSanHelper sanhelper = null;
	/**
	 * Holds the most recent lookup result; ctlrNameMapping and diskMapping both overwrite it on
	 * every call.
	 */
	private ArrayList mapList = new ArrayList();
	  	/**
	  	 * Recomputed on every computeMeasures run from the three SSSU parameters; when true,
	  	 * display names are built through the controller and disk lookups.
	  	 */
	  	private boolean isDiscover=false;
	  
    	   EgUtilities egu;
	String evaPerfPath ="";
	String debugFlag ="";
	String arrayName ="";
	String rptName ="";
	String procName="";
	/**
	 * Command line that createBatchFile writes into the script and that computeMeasures also
	 * passes to the Windows execution call.
	 */
	String tmpCmd ="";
	boolean debug = false;
	String sys_OS = null;
	/**
	 * Seconds handed to the Windows execution call; 15 unless the timeout parameter parses as a
	 * long.
	 */
	long timeout = 15;
	/**
	 * Maps each display name to a two-element list of type then state; rebuilt on every
	 * computeMeasures run and read by HpEvaDiskTest_DD.
	 */
	public Hashtable ddDisk=null;
	    String evaIP = "";
	      String sssulocation = "";
			   String username = "";
				String password = "";
	public HpEvaDiskTest(String[] args)
	{
		super(args);
		// Seven matches the seven values that each data row adds in computeMeasures.
		setMeasureCount(7);

 	   evaPerfPath = getValueForParam("EvaPerfLocation");
	String tmpTo =  getValueForParam("timeout");
	debugFlag =  getValueForParam("debug");
	arrayName =  getValueForParam("ArrayName");
	   sssulocation      = getValueForParam("SSSULocation");
	   username      = getValueForParam("username");
	   password      = getValueForParam("password");
	       rptName = reportingName;
	egu =EgUtilities.createInstance();
	if(debugFlag == null) debug = false;
		// Debug is on only for "true" or "yes" in any letter case; any other value, including
		// null, leaves it off.
		if(debugFlag != null && (debugFlag.equalsIgnoreCase("true") || debugFlag.equalsIgnoreCase("yes"))) debug = true;		 
	if(evaPerfPath == null)
		evaPerfPath="";
	else
	evaPerfPath=replace(evaPerfPath,"\\","\\\\");
	if(arrayName == null)
		arrayName ="";
		
		// The test is greater than 0, so a comma at index 0 alone does not trigger it; otherwise
		// every comma becomes a space, so "a1,a2" turns into "a1 a2" on the command line.
		if(arrayName.indexOf(",") >0)	
		arrayName = replace(arrayName,","," ");
	
	// A blank or non-numeric value, such as "abc", falls back to 15 seconds.
	if(tmpTo == null || tmpTo.trim().length() == 0)
	   timeout = 15;
	else
	{
	   try
	   {
	     timeout = Long.parseLong(tmpTo);
	   }catch(Exception ex){
	   
	     timeout = 15;
	   }
	}
     sys_OS = System.getProperty("os.name");
	 if(sys_OS == null)
	 {
	   logToErrorFile("Error", "HpEvaDiskTest.constructor", "Operating System Name not Found");
	   // Returning here leaves the script unwritten and sanhelper null.
	   return;
	   
	 }
	 // Upper-cased so the contains checks for UNIX, LINUX, SOLARIS and SUNOS match whatever case
	 // the property uses.
	 sys_OS = sys_OS.toUpperCase();
	// If the script cannot be written, the helper is not created either.
	if(createBatchFile() == false)
	{
		   logToErrorFile("Error", "HpEvaDiskTest", "Batch File not created");
		return;

	}
	if(debug)   System.out.println("[HpEvaDiskTest] Batch File created successfully");
	  sanhelper = new EgHpEvaSanHelper(args);

	}

public void computeMeasures(Hashtable inputHashtable) 
{

	Object dbParams = null;
    ddDisk=new Hashtable();
    Object disArr = null;
	String serialNo="";
	String cursor ="";
	String state ="";
	String poSt ="";
	String type = "";
	int len=0;
	String ipAddr="";
	String ipAddr1 ="";
	double busy_percentage_m1 =-5;
	double read_per_s_m2 = -5;
	double write_per_s =-5;
	double sread_kbs =-5;
	double swrite_kbs =-5;
	double avgRT =-5;
	double diskSize =-5;
	
   if(debug)	System.out.println(  "[HpEvaDiskTest] Configured Array Name ==> "+arrayName);	
   if(debug)  System.out.println("[HpEvaDiskTest] Command Executing ");
   tmpCmd = this.tmpCmd;
   
	int flag =0;

		String inputLine="";
	    String disp="";
		ArrayList cmdOutput = null;

		if(debug) System.out.println("[HpEvaDiskTest]==> Going to invoke getExecuteOutputLines() "+new Date());
		// Defaults to the .bat path; on Unix-like systems it is replaced with the .sh path that
		// createBatchFile wrote under the same OS test.
		String shFile = EgInstallInfo.getInstallDir()+"/lib/"+rptName+"PD"+".bat";

		if(sys_OS.indexOf("UNIX") >=0 || sys_OS.indexOf("LINUX") >= 0 || sys_OS.indexOf("SOLARIS") >=0 || sys_OS.indexOf("SUNOS") >=0)
		{
		shFile = EgInstallInfo.getInstallDir()+"/lib/"+rptName+"PD"+".sh";
		// Unix-like systems run the script through getCommandOutputLines without the timeout;
		// other systems use getExecOutputLines with the timeout and the command line.
		cmdOutput = egu.getCommandOutputLines(shFile, true, true);
		} else {
			if(debug)   cmdOutput = egu.getExecOutputLines(shFile, timeout, tmpCmd, debug);
				else    cmdOutput = egu.getExecOutputLines(shFile, timeout, tmpCmd);
	     
		}
		if(debug) System.out.println("[HpEvaDiskTest]==> Executed getExecuteOutputLines() successfully"+new Date());	

	  	if(cmdOutput== null)
		{
		   logToErrorFile("Error", "HpEvaDiskTest.execCommand", "Command Output is NULL");
		  return ;
			 
		}
			
		// Entry 0 holds the output lines and entry 1 the error lines; any error line ends the run
		// with no measures added.
		ArrayList lines = (ArrayList)cmdOutput.get(0);		
		ArrayList errList = (ArrayList)cmdOutput.get(1);		
		if(errList != null && errList.size() >0)
		{
		   System.out.println("[HpEvaDiskTest] Command Execution Failed "+errList);
		   logToErrorFile("Error", "HpEvaDiskTest.execCommand", "Command execution error "+errList);
		   return;
		} 

       // A non-empty SSSU location, user name or password switches to discovery naming and
       // refreshes the helper's data before any rows are mapped.
       if((sssulocation != null && sssulocation.length()>0) || (username != null && username.length() >0) || (password != null && password.length() >0))
		{
		  isDiscover=true;
		  if(sanhelper!=null)
		    sanhelper.setData();

		}
		   else isDiscover=false;
		   if(debug) 	  System.out.println( "[HpEvaDiskTest]-isDiscover : "+isDiscover);
		
		try {
		
		 if(debug)
		 {
			 System.out.println("HpEvaDiskTest=================COMMAND OUTPUT=====================");
			   for(int i=0; i<lines.size(); i++)
					 {
						 String tmpBufT = (String)lines.get(i);
						 System.out.println(tmpBufT);
					  }
			 System.out.println("HpEvaDiskTest==================OUTPUT END=======================");
			 System.out.println();
		 }
	  // Rows count only after the first line starting with "--"; blank lines and everything before
	  // that separator are skipped.
	  for(int i=0; i<lines.size(); i++)
			 {
				 inputLine = (String)lines.get(i);
				
				if(inputLine.trim().length() == 0) continue; 
				// data rows follow the "--" separator line
				if(inputLine.startsWith("--"))   
				{
					flag=1;
					continue;
				}
				
				if(flag==0) continue;
		
		  ArrayList measurementList = new ArrayList();
              // Fields are taken by position, split on spaces: 1 name, 2 busy, 4 reads, 5 writes,
              // 6 read KB, 7 write KB, 8 response time, 9 size, 10 state, 12 type, 15 controller,
              // 16 serial. Fields 3, 11, 13, 14 and 17 are read and dropped. A row with fewer than
              // 17 fields throws, and the catch below then stops all later rows as well.
              StringTokenizer st = new StringTokenizer(inputLine," ");
		   	  disp = (st.nextToken()).trim();
			  // getValue turns a non-numeric field into -5.
			  busy_percentage_m1 = getValue(st.nextToken().trim());  
		      st.nextToken();
			  read_per_s_m2 = getValue(st.nextToken().trim());  
			  write_per_s = getValue(st.nextToken().trim());  
			  sread_kbs = getValue(st.nextToken().trim());  
			  swrite_kbs = getValue(st.nextToken().trim());  
			  avgRT = getValue(st.nextToken().trim());  
			  diskSize = getValue(st.nextToken().trim());  
			  state = st.nextToken().trim();  
			  st.nextToken();
			  type = st.nextToken().trim();
			  for(int k=0; k<2; k++)
			  { st.nextToken();}
	          cursor = st.nextToken().trim();  
		      serialNo = st.nextToken().trim();  
			  st.nextToken();
              String measureName = disp + "_"+ serialNo;

	

		 // The order here, not the parse order, fixes the measure positions: reads, write KB,
		 // writes, response time, read KB, size, busy.
		 measurementList.add(new Double(read_per_s_m2));
		 measurementList.add(new Double(swrite_kbs));
		 measurementList.add(new Double(write_per_s));
         measurementList.add(new Double(avgRT));
		 measurementList.add(new Double(sread_kbs));
           measurementList.add(new Double(diskSize));
        measurementList.add(new Double(busy_percentage_m1));
	
         ArrayList ddMeasurementList=new ArrayList();
		 ddMeasurementList.add(type);
		 ddMeasurementList.add(state);
		 String newdisp="";
		 // Without discovery the name is the row name plus the serial, so "D1" and "S9" give
		 // "D1_S9". With discovery the controller field is mapped first. A non-empty result gets
		 // "_" plus the mapped serial appended, and an empty one falls back to the row-name form.
		 if(isDiscover==false)
		 {
		 newdisp=measureName;
		 }
		 else{
		 newdisp=ctlrNameMapping( cursor);
			 String a="";
		 if(newdisp!=null && newdisp.length()>0)
		 {
		  
			  a=diskMapping(serialNo);
			 newdisp=newdisp+"_"+a;
		 }
		 else{
		 	newdisp=measureName;
		 }
		 
		 }
		 
         if(debug)	System.out.println("[HpEvaDiskTest] ==>"+newdisp+" ==> " + measurementList);
		 if(debug)	System.out.println("[HpEvaDiskTest] DD Measures ==>"+newdisp+" ==> " + ddMeasurementList);

		 addNewMeasure(newdisp,measurementList);
	 	 // Keyed by the same name as the measure so the DD class can find it; a repeated name
	 	 // replaces the earlier entry.
	 	 ddDisk.put(newdisp,ddMeasurementList);

		
			 
          
			 }	
		}catch (Exception e) {
		// The try spans the whole loop, so measures added before a failing row are kept and the
		// remaining rows are lost.
		logToErrorFile("Error", "[HpEvaDiskTest].computeMeasures", e.toString());
	}

		
} 

/**
 * Returns the entry just before the first list entry whose tail matches the controller name.
 * Entries are checked at indexes 1, 4, 7 and so on, the second item of each group of three. For
 * the name "CB" and the entry "x CB", the last two characters match and the entry before it is
 * returned trimmed. With no match or an empty list the input comes back unchanged. An exception
 * prints a trace and yields "", which makes computeMeasures use the row-name form.
 */
private String ctlrNameMapping(String controllername)
{

try{
	
	        String cName=controllername;
		 mapList =EgHpEvaSanHelper.getter(arrayName,"CONTROLLER", cName );
		 
	     
		int len5=0;
			if(mapList!=null && mapList.size()!=0)
		{
			len5		=mapList.size();
			String str3="";
			String str4="";
			for(int m=1; m<=len5; m+=3)
			{
				 str3=(String)mapList.get(m);
				int strLen=str3.length();
				int len6=cName.length();
				// An entry shorter than the name cannot end with it, and the substring below would
				// get a negative index.
				if(len6>strLen)	continue;
				int f=strLen-len6;
				str4=str3.substring(f);	
				if(cName.trim().equals(str4))
				{
				 str3=(String)mapList.get(m-1);
				 return str3.trim();
				}
			}
		    
            return controllername; 
		 
	}else return controllername;
	}catch(Exception e){e.printStackTrace();
	   return "";
	}

}

/**
 * Scans every entry for one equal to the serial after trimming and returns the entry before it,
 * trimmed. No match returns the serial itself; a null or empty list returns "", which leaves the
 * display name ending in "_".
 */
private String diskMapping(String bpname)
{
		 String bpn =bpname;
		
		 mapList =EgHpEvaSanHelper.getter(arrayName,"DISK", bpn );

		
		int len6=0;
			if(mapList!=null && mapList.size()!=0)
		{
			len6		=mapList.size();
			String str4="";
			String str5="";
	        for (int m=0; m<len6; m+=1)
			{
				str4    =(String)mapList.get(m);
				 str5=str4.trim();
				if(bpn.trim().equals(str5))
				{
				 str4=(String)mapList.get(m-1);
				 return str4.trim();
				}

			}
             return bpname;
			
		  }else
		   return "";

}


/*----------------------------------
    getValue -- converts the text to a double,
	-5 when it is not a number
------------------------------------*/
	public double getValue(String s)
	{
	      try
	      {
              
	           return Double.parseDouble(s);
		      }catch(Exception ex)
			  {
		      }
			  // Also returned for null, since parseDouble throws on it and the exception is
			  // swallowed.
			  return -5;
	} //end of getValue
	/**----------------------------------
    createBatchFile -- writes the script that runs evaperf
    ------------------------------------**/

private boolean createBatchFile()
{

   // The result becomes true only when the script file exists after writing; any exception is
   // logged and leaves it false.
   boolean bFlag = false;
   tmpCmd = "";
   PrintWriter out = null;
       String dbFile ="" ;
	   	
  try
   { 
 
    // Kept in tmpCmd, which computeMeasures also passes to the Windows execution call.
    tmpCmd = "evaperf pd -sz "+ arrayName + " -nots";

	if(sys_OS.indexOf("UNIX") >=0 || sys_OS.indexOf("LINUX") >= 0 || sys_OS.indexOf("SOLARIS") >=0 || sys_OS.indexOf("SUNOS") >=0)
	{
	 out=new PrintWriter(new FileWriter(EgInstallInfo.getInstallDir()+"/lib/"+rptName+"PD"+".sh"));
	 out.println("\n#!/bin/sh");
	// The script first changes into the configured path, so the command runs from that directory.
	out.println("cd "+ evaPerfPath);
	out.println(tmpCmd);
	
	Object err = null;
			// The script is made executable right away. Any error line from chmod makes the method
			// return false, and the finally block then closes the writer left open by that return.
			String cmd1 = "chmod 755 "+EgInstallInfo.getInstallDir()+"/lib/"+rptName+"PD"+".sh";
	      ArrayList measureTestOutput = egu.getExecOutputLines(cmd1);
	  if(measureTestOutput!= null)
			err = ((ArrayList)measureTestOutput.get(1));

			if(err != null && ((ArrayList)err).size() > 0)
			{
				 logToErrorFile("Error", "HpEvaDiskTest.execCommand", "Shell Script File permission error "+err);
			     return  false;
			}			
	
	} else {
	 out=new PrintWriter(new FileWriter(EgInstallInfo.getInstallDir()+"/lib/"+rptName+"PD"+".bat"));
	    // /D lets cd switch drive as well as directory.
	    out.println("cd /D "+evaPerfPath);
		out.println(tmpCmd);	
	}
	// Closed before the existence check so the written content is flushed to the file.
	out.close();
    out=null;
	if(sys_OS.indexOf("UNIX") >=0 || sys_OS.indexOf("LINUX") >= 0 || sys_OS.indexOf("SOLARIS") >=0 || sys_OS.indexOf("SUNOS") >=0)
	{
	File shTest = new File(EgInstallInfo.getInstallDir()+"/lib/"+rptName+"PD"+".sh");
	   if(shTest.exists()) bFlag = true;
	   } else {
   File batTest = new File(EgInstallInfo.getInstallDir()+"/lib/"+rptName+"PD"+".bat");
   if(batTest.exists()) bFlag = true;
     }		
 }catch (Exception e ){
 
	logToErrorFile("Error", "HpEvaDiskTest.getMeasures", "Batch file creation problem "+e.toString());
}finally{
        try{
		   if(out != null) out.close();  
          }catch(Exception eb)
		  {}
      }
    return bFlag;

}

    
	 /**
	  * Replaces every occurrence of os, scanning the unchanged source from the end so that earlier
	  * indexes still match the buffer after each splice. For "ab,cd,ef" with "," to " ", slen 8
	  * finds index 5, slen 5 finds 2 and slen 2 finds none, giving "ab cd ef".
	  */
	 public static final String replace( String source, String os, String ns )
    {
        StringBuffer bf = new StringBuffer( source );
        int i = 0;
        int olen = os.length();
		int slen = source.length();
        while( ( i = source.lastIndexOf( os, slen-1 ) ) > -1 )
        {
            bf.replace( i, i+olen, ns );
			slen = i;
        }
        return bf.toString();
	}

	
	/**
	 * Runs one collection with an empty parameter table, building the test from the command-line
	 * arguments.
	 */
	public static void main(String[] args)
	{

		HpEvaDiskTest tpmt = new HpEvaDiskTest(args);
		Hashtable params = new Hashtable();
		tpmt.computeMeasures(params);
	}
}
