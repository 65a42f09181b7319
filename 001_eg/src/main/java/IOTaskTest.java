/*
 * Measures local disk speed by appending a configurable number of short lines to a file, reading
 * the file back, and reporting both durations in seconds. The constructor resolves the line count
 * and file path from parameters. It falls back to 99999 lines and tmp/iotask.txt under the install
 * directory. computeMeasures then runs logToErrFile once per line, readFile once and deleteFile
 * once, in that order, and times the first two phases in wall-clock milliseconds.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

public class IOTaskTest extends GenericTest
{
    /**
     * Default line count, used when the parameter is absent, empty, "none" or not a valid long.
     */
    long 		num_lines	= 99999;
    String 	fileName	= "";
    boolean 	usedebug	= false;
    
    /**
     * This constructor creates an instance of the Performance monitoring class
     */
    public IOTaskTest(String arg[])
    { 
        super(arg); 		
        String 	valueArg	= getValueForParam("No_Of_Lines_To_Write");
	 if ( (valueArg == null) || (valueArg.length() == 0) || (valueArg.equalsIgnoreCase("none")) )
	 {
	 	// keep the default number of lines
	 }
	 else
	 {
		 try
			{
			// A zero or negative value parses without error and makes the write loop in
			// computeMeasures run no iterations.
			num_lines = Long.parseLong(valueArg);
			}
			catch(Exception e)
			{
				System.out.println(reportingName + ":[IOTaskTest] invalid data for No Of lines To write hence setting to default 99999");
				num_lines=99999;
			}
	 }	 
	 fileName=getValueForParam("File_Location");
	 if ( (fileName == null) || (fileName.length() == 0) || (fileName.equalsIgnoreCase("none")) )
	 {
	 	//default  
	 	System.out.println(reportingName + ":[IOTaskTest] File location is null hence setting it to default " +EgInstallInfo.getInstallDir() +"/tmp/iotask.txt");
	 	fileName=EgInstallInfo.getInstallDir() +"/tmp/iotask.txt";
	 }
    	// No of metrics set here
        setMeasureCount(measureCount);
    }
   
      
    /**
     * Implemented by this class to provide resource specific measures
     */
    public void computeMeasures(Hashtable h)
    {	    
     	ArrayList 	measures = null; 
    	long lst,let,writetime,readtime,total_time;
    	if(usedebug)
    		System.out.println(reportingName + ":[IOTaskTest]  no of lines to write is " + num_lines + "  " +new Date());
    	lst=System.currentTimeMillis();
    	for(long i=0;i<num_lines;i++)
    		logToErrFile("TEST" ,"me",i+"");
    	// let marks both the end of writing and the start of reading, so the two intervals are
    	// adjacent and their sum covers the whole write-and-read span.
    	let=System.currentTimeMillis();
    	writetime=let-lst;
    	if(usedebug)
    		System.out.println(reportingName + ":[IOTaskTest] write time in millisecs = "+ writetime + " "+ new Date());
    	
    	readFile();  
    	readtime=System.currentTimeMillis() - let;
    	if(usedebug)
    		System.out.println(reportingName + ":[IOTaskTest] read time in millisecs = " + readtime + " " +new Date());
    	// total_time does not include the deletion that follows; the file is removed because
    	// logToErrFile appends, so a leftover file would lengthen the next run's read.
    	total_time=writetime + readtime;
    	//delete file
    	deleteFile();    	
    	measures = new ArrayList();
    	// Measures are reported in the order read, write, total, each converted from milliseconds
    	// to seconds; for example 1500 ms of writing becomes 1.5.
    	measures.add(new Double((double) readtime/1000));
	    measures.add(new Double((double) writetime/1000));
	    measures.add(new Double((double) total_time/1000));
    	if(usedebug)
    		System.out.println(reportingName + ":[IOTaskTest] measures = " + measures + " " + new Date());
	    addNewMeasure(measures);	   	    	
    }
    
    public void logToErrFile(String cat, String who, String msg)
    {
	PrintWriter 	logW 	= null;
	String 		logf 	= fileName;
	EgDateInfo      eDate   = new EgDateInfo();
    	String tnow = eDate.egetDate(false);
	try
	{
		 // Each call opens the file in append mode, writes one line and closes it, so the measured
		 // write time includes an open and a close per line. Failures are printed and swallowed,
		 // so the loop in computeMeasures carries on.
		 logW = new PrintWriter(new FileWriter(logf, true));
		 logW.println(new String(tnow + " " + cat + " " + who + " " + msg));
		 logW.close();
		 // Clearing the reference after close means the finally block closes the writer only when
		 // the write threw before reaching this point.
		 logW = null;
	}
	catch(Exception e)
	{
		System.err.println(reportingName + ":Cannot write in log file ");
		e.printStackTrace();
	}
	finally
	{
		if(logW != null)
		{
			try 
			{
			 logW.close();
			}
			catch (Exception e) 
			{
			 System.err.println(reportingName + ":[IOTaskTest]  exception in closing logWriter");
			}
		}
	}
    }
    
    public void readFile()
    {
	String lte = "";
	BufferedReader br = null;	     
	try
	{			           
			File efile = new File(fileName);
			if(efile.exists() && efile.isFile() && efile.canRead() )
			{
					String temp;
			    	br = new BufferedReader ( new FileReader(efile));
			 		 // Every line is read and only the last one is kept, so the pass covers the
			 		 // whole file. A missing or unreadable file is skipped and gives a near-zero
			 		 // read time.
			 		 while((temp = br.readLine()) != null) 
			 		     lte = temp;
			} 
	}
	catch (Exception e)
	{
		System.err.println(reportingName + ":[IOTaskTest]  exception in reading file");
		e.printStackTrace();
	}
	finally
	{
	    if(br != null)
	    {
		    try
		    {
		    	br.close();
		    }
		    catch(Exception ex)
		    {
		    	System.err.println(reportingName + ":[IOTaskTest]  exception in closing br");
		    }
	    }
	}
    }
    
    public void deleteFile()
    {
    	File efile = new File(fileName);
    	if(efile.exists())
    	{
    	  efile.delete();
    	}
    	
    }
    
    public static void main(String str[])
    {
    	// Runs a single measurement with debug output turned on.
    	IOTaskTest mvs = new IOTaskTest(str);
    	mvs.usedebug = true;
    	mvs.computeMeasures(new Hashtable());      
    }

    
}
