/*
 * Turns text lines describing ended network connections into nine-column, separator-delimited rows
 * and uploads the busiest of them. Each of the five public methods reads one list from the
 * NSDelinkTest passed in and scans every line for labelled fields in a fixed order. It builds a
 * row from those fields and pairs it with the sum of the line's sent and received byte counts. The
 * pairs are sorted by that sum and at most ten rows are handed to addLine. uploadResults then runs
 * in its own try block, so it is attempted even when parsing failed; the methods share only the
 * uploadStatus field and the inherited separator and helper methods.
 */
import com.egurkha.util.EgSorter;

import java.util.ArrayList;

/**
 * Uses members it does not declare itself, namely fieldSep, addLine, uploadResults and
 * logToErrorFile, which come from EgTest_DD or its ancestors; every method here writes its rows,
 * uploads and errors through them.
 */
public class NSDelinkTest_DD extends EgTest_DD
{
	/**
	 * Overwritten by each of the five methods with the boolean its uploadResults call returns, so
	 * it reflects only the latest upload; if that call throws, the previous value stays, and it is
	 * false until the first upload returns.
	 */
	boolean uploadStatus = false;
	/**
	 * Only forwards the test name to the EgTest_DD constructor; no parsing state is set up here.
	 */
	public NSDelinkTest_DD(String testName) 
	{
		super(testName);
	
	}	
	
	/**
	 * Parses the connection delink lines held by the test, formats each as a separator-delimited
	 * row, keeps the ten with the highest total bytes and uploads them; targetHost is not used.
	 */
	public void conn_delinks_dd(String methodName, String measureName,String targetHost,String reportingName,String portNo,String siteName,String info, String msmtHost,
	         String msmtTime, String state, EgTest test)
	{
		
		try
		{			
			// The cast throws ClassCastException when the test is not an NSDelinkTest; the catch
			// below logs it and the upload is still attempted.
			ArrayList delinkList =  ((NSDelinkTest)test).dd_connDelinks ;	
			
			// With a null or empty list no rows are added and control falls through to the upload
			// block.
			if(delinkList == null || delinkList.size() <=0) 
			{
				//do nothing						
			}
			else
			{				
				// Collects one two-element list per input line: the finished row string at index 0
				// and its Double byte total at index 1.
				ArrayList tmpDelinkList = new ArrayList();
				for(int count=0; count<delinkList.size();count++){
					
					// Each element must be a String; any other type throws ClassCastException and
					// ends parsing of the whole list.
					String lineToParse = (String)delinkList.get(count);
											
					String sourceIP = "";																	
					String vServerIP = "";																	
					String natIP = "";																	
					String destIP = "";																	
					String totalByteSent = "";																	
					String totalByteRecv = "";																	
					String delinkTime = "";																																									
												
					if(lineToParse.indexOf("Source") >-1 )
					{
						String tmpBuffer = lineToParse.substring(lineToParse.indexOf("Source"));
						sourceIP = tmpBuffer.substring((tmpBuffer.indexOf("Source")+"Source".length()), tmpBuffer.indexOf("-")) ;							
						lineToParse = tmpBuffer.substring(tmpBuffer.indexOf("-")+1);								
					}					
					// Later labels are not cut to first, so each value ends at the first dash
					// anywhere in the remainder. The labels must come in the order tested here
					// with no dash before each one, otherwise the end index falls before the start
					// and substring throws. A missing label leaves its field empty and the
					// remainder uncut.
					if(lineToParse.indexOf("Vserver") >-1 )
					{
						vServerIP = lineToParse.substring((lineToParse.indexOf("Vserver")+"Vserver".length()), lineToParse.indexOf("-")) ;							
						lineToParse = lineToParse.substring(lineToParse.indexOf("-")+1);								
					}					
					if(lineToParse.indexOf("NatIP") >-1 )
					{
						natIP = lineToParse.substring((lineToParse.indexOf("NatIP")+"NatIP".length()), lineToParse.indexOf("-")) ;							
						lineToParse = lineToParse.substring(lineToParse.indexOf("-")+1);								
					}					
					if(lineToParse.indexOf("Destination") >-1 )
					{
						destIP = lineToParse.substring((lineToParse.indexOf("Destination")+"Destination".length()), lineToParse.indexOf("-")) ;							
						lineToParse = lineToParse.substring(lineToParse.indexOf("-")+1);								
					}
					// The delink time is also cut at the first dash, so the fields after it are
					// read correctly only if the time itself contains no dash.
					if(lineToParse.indexOf("Delink Time") >-1 )
					{
						delinkTime = lineToParse.substring((lineToParse.indexOf("Delink Time")+"Delink Time".length()), lineToParse.indexOf("-")) ;							
						lineToParse = lineToParse.substring(lineToParse.indexOf("-")+1);								
					}
					if(lineToParse.indexOf("Total_bytes_send") >-1 )
					{
						totalByteSent = lineToParse.substring((lineToParse.indexOf("Total_bytes_send")+"Total_bytes_send".length()), lineToParse.indexOf("-")) ;							
						lineToParse = lineToParse.substring(lineToParse.indexOf("-")+1);								
					}
					if(lineToParse.indexOf("Total_bytes_recv") >-1 )
					{
						// The received total is the last field and runs to the end of the line
						// rather than to a dash, so it needs no separator after it; in the example
						// totalByteRecv is ' 300'.
						totalByteRecv = lineToParse.substring((lineToParse.indexOf("Total_bytes_recv")+"Total_bytes_recv".length()), lineToParse.length()) ;							
						
					}	
										
					// Builds nine fields in a fixed order: source, destination, NAT address,
					// Vserver, delink time, two -5 columns, bytes sent and bytes received. An
					// absent label yields an empty field between two separators.
					StringBuffer buffer = new StringBuffer();									
					buffer.append(sourceIP.trim()).append(fieldSep);
					buffer.append(destIP.trim()).append(fieldSep);
					// Like the other fields and the other methods, the NAT address is appended
					// trimmed, so no surrounding spaces stay in the row.
					buffer.append(natIP.trim()).append(fieldSep);
					buffer.append(vServerIP.trim()).append(fieldSep);
					buffer.append(delinkTime.trim()).append(fieldSep);
					// The sixth and seventh columns are not parsed from this kind of line and are
					// written as the literal -5.
					buffer.append("-5").append(fieldSep);
					buffer.append("-5").append(fieldSep);
					buffer.append(totalByteSent.trim()).append(fieldSep);
					buffer.append(totalByteRecv.trim());	
					
					double byteSent = 0;
					double byteRecv = 0;
					
					// An empty byte field counts as zero. A non-empty one that is not a number
					// makes parseDouble throw NumberFormatException, which abandons the rest of
					// the list.
					if(totalByteSent.trim().length() > 0)
						byteSent = Double.parseDouble(totalByteSent.trim());
					if(totalByteRecv.trim().length() > 0)
						byteRecv = Double.parseDouble(totalByteRecv.trim());										
					
					// This is the ranking value: with 1500 sent and 300 received the pair carries
					// 1800.0.
					double byteProcess = byteSent + byteRecv;
					
					ArrayList tmpArrayList = new  ArrayList();
					tmpArrayList.add(buffer.toString());
					tmpArrayList.add(new Double(byteProcess));										
					tmpDelinkList.add(tmpArrayList);					
				}//end of for loop
				
				
				//sort now tmpDelinkList by decending order of bytes
				EgSorter sorter = new EgSorter(tmpDelinkList, 2);
				// The sorter receives the pair list built above; only the row string at index 0 of
				// each returned entry is read afterward, and the null and size check guards the
				// returned list.
				ArrayList sortedTmpDelinkList = (ArrayList) sorter.sort(2,"Double","desc");
				
				if(sortedTmpDelinkList != null && sortedTmpDelinkList.size()>0){
					
					// Caps the output at ten rows: 25 parsed lines give the ten entries with the
					// largest totals, and 4 lines give all 4.
					int tmpsize = 10;
					if(sortedTmpDelinkList.size() < 10)
						tmpsize = sortedTmpDelinkList.size();
										
					for(int i=0; i<tmpsize; i++){
						ArrayList tmpDelinkList2 = (ArrayList) sortedTmpDelinkList.get(i);																									
						// Only the row string is added; the byte total serves just for ranking.
						// Because addLine runs only after the loop and the sort, a failure on any
						// line leaves no rows added by this call.
						addLine((String)tmpDelinkList2.get(0));						
					}							
				}						
		}
	}
	catch(Exception e)
	{		
		// Catches failures from the cast, the substrings, the number conversion or the sort and
		// logs the stack trace; execution then continues to the upload.
		logToErrorFile("Error",EgInstallInfo.getStackTraceAsString(e));			
	}
	try
	{ 	
		// Runs even when the list was empty or parsing failed, passing the caller's parameters
		// except targetHost and test; the returned flag is stored in uploadStatus.
		uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);		
	
		if(uploadStatus)
			{
			}
		else
		{
		}
	}
	catch(Exception e)
	{
		// Only a fixed message is logged here, without the exception's stack trace, unlike the
		// parsing catch above.
		logToErrorFile("Error","Exception while uploading NSDelinkTest_DD Test");			
	}	
		
}
				
/**
 * Applies the same parsing, nine-column layout, ten-row selection and upload as conn_delinks_dd to
 * the test's dd_otherConnDelinks list; targetHost is not used.
 */
public void other_conn_delinks_dd(String methodName, String measureName,String targetHost,String reportingName,String portNo,String siteName,String info, String msmtHost,
		         String msmtTime, String state, EgTest test)
{	
	try
	{		
		// Reads a different list of the same NSDelinkTest; a failed cast is logged and the upload
		// still runs.
		ArrayList delinkList =  ((NSDelinkTest)test).dd_otherConnDelinks ;	
		
		if(delinkList == null || delinkList.size() <=0) 
		{
			//do nothing						
		}
		else
		{			
		
			ArrayList tmpDelinkList = new  ArrayList();
			
			for(int count = 0; count < delinkList.size(); count++)
			{
				String lineToParse = (String)delinkList.get(count);
										
				String sourceIP = "";																	
				String vServerIP = "";																	
				String natIP = "";																	
				String destIP = "";																	
				String totalByteSent = "";																	
				String totalByteRecv = "";																	
				String delinkTime = "";																																									
											
				// Labels are matched case-sensitively in the order Source, Vserver, NatIP,
				// Destination, Delink Time, Total_bytes_send, Total_bytes_recv, and each value
				// except the last ends at the next dash.
				if(lineToParse.indexOf("Source") >-1 )
				{
					String tmpBuffer = lineToParse.substring(lineToParse.indexOf("Source"));
					sourceIP = tmpBuffer.substring((tmpBuffer.indexOf("Source")+"Source".length()), tmpBuffer.indexOf("-")) ;							
					lineToParse = tmpBuffer.substring(tmpBuffer.indexOf("-")+1);								
				}					
				if(lineToParse.indexOf("Vserver") >-1 )
				{
					vServerIP = lineToParse.substring((lineToParse.indexOf("Vserver")+"Vserver".length()), lineToParse.indexOf("-")) ;							
					lineToParse = lineToParse.substring(lineToParse.indexOf("-")+1);								
				}					
				if(lineToParse.indexOf("NatIP") >-1 )
				{
					natIP = lineToParse.substring((lineToParse.indexOf("NatIP")+"NatIP".length()), lineToParse.indexOf("-")) ;							
					lineToParse = lineToParse.substring(lineToParse.indexOf("-")+1);								
				}					
				if(lineToParse.indexOf("Destination") >-1 )
				{
					destIP = lineToParse.substring((lineToParse.indexOf("Destination")+"Destination".length()), lineToParse.indexOf("-")) ;							
					lineToParse = lineToParse.substring(lineToParse.indexOf("-")+1);								
				}
				if(lineToParse.indexOf("Delink Time") >-1 )
				{
					delinkTime = lineToParse.substring((lineToParse.indexOf("Delink Time")+"Delink Time".length()), lineToParse.indexOf("-")) ;							
					lineToParse = lineToParse.substring(lineToParse.indexOf("-")+1);								
				}
				if(lineToParse.indexOf("Total_bytes_send") >-1 )
				{
					totalByteSent = lineToParse.substring((lineToParse.indexOf("Total_bytes_send")+"Total_bytes_send".length()), lineToParse.indexOf("-")) ;							
					lineToParse = lineToParse.substring(lineToParse.indexOf("-")+1);								
				}
				if(lineToParse.indexOf("Total_bytes_recv") >-1 )
				{
					// Takes the rest of the line, so any text after the received count becomes
					// part of the value and makes parseDouble below throw.
					totalByteRecv = lineToParse.substring((lineToParse.indexOf("Total_bytes_recv")+"Total_bytes_recv".length()), lineToParse.length()) ;							
					
				}	
									
				// Same column order as conn_delinks_dd, so rows from both lists line up field for
				// field.
				StringBuffer buffer = new StringBuffer();									
				buffer.append(sourceIP.trim()).append(fieldSep);
				buffer.append(destIP.trim()).append(fieldSep);
				buffer.append(natIP.trim()).append(fieldSep);
				buffer.append(vServerIP.trim()).append(fieldSep);
				buffer.append(delinkTime.trim()).append(fieldSep);
				buffer.append("-5").append(fieldSep);
				buffer.append("-5").append(fieldSep);
				buffer.append(totalByteSent.trim()).append(fieldSep);
				buffer.append(totalByteRecv.trim());				
								
				double byteSent = 0;
				double byteRecv = 0;
				
				if(totalByteSent.trim().length() > 0)
					byteSent = Double.parseDouble(totalByteSent.trim());
				if(totalByteRecv.trim().length() > 0)
					byteRecv = Double.parseDouble(totalByteRecv.trim());										
				
				// Ranking value for this line; a line with neither byte label scores 0.0.
				double byteProcess = byteSent + byteRecv;
				
				ArrayList tmpArrayList = new  ArrayList();
				tmpArrayList.add(buffer.toString());
				tmpArrayList.add(new Double(byteProcess));										
				tmpDelinkList.add(tmpArrayList);
				
			}//end of for loop
			
			//sort now tmpDelinkList by decending order of bytes
			EgSorter sorter = new EgSorter(tmpDelinkList, 2);
			// Only the row strings of the first entries returned are read, at most ten of them.
			ArrayList sortedTmpDelinkList = (ArrayList) sorter.sort(2,"Double","desc");
			
			if(sortedTmpDelinkList != null && sortedTmpDelinkList.size()>0){
				
				int tmpsize = 10;
				if(sortedTmpDelinkList.size() < 10)
					tmpsize = sortedTmpDelinkList.size();
									
				for(int i=0; i<tmpsize; i++){
					ArrayList tmpDelinkList2 = (ArrayList) sortedTmpDelinkList.get(i);																									
					addLine((String)tmpDelinkList2.get(0));						
				}							
			}			
	}
}
catch(Exception e) 
{
	// Logs the stack trace of any parsing, cast or sort failure; no rows from this call have been
	// added at that point.
	logToErrorFile("Error",EgInstallInfo.getStackTraceAsString(e));			
}	
try
{
	// Attempted whatever happened above, with the same arguments as the other methods.
	uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
	
	if(uploadStatus)
		{
		}
	else
	{
	}
}
catch(Exception e)
{
	logToErrorFile("Error","Exception while uploading NSDelinkTest_DD Test");			
}

}

/**
 * Handles the test's dd_connTerminate list, whose lines carry start and end times instead of
 * Vserver, NAT and delink time. Rows keep the nine-column shape, with those three middle columns
 * set to -5; targetHost is not used.
 */
public void conn_terminate_dd(String methodName, String measureName,String targetHost,String reportingName,String portNo,String siteName,String info, String msmtHost,
         		 String msmtTime, String state, EgTest test)
{
	try
	{	
		
		// Same cast and empty-list handling as the other methods.
		ArrayList delinkList =  ((NSDelinkTest)test).dd_connTerminate ;			
		
		if(delinkList == null || delinkList.size() <=0) 
		{
			//do nothing						
		}
		else
		{			
			ArrayList tmpDelinkList = new ArrayList();
			for(int count = 0; count <delinkList.size() ; count++)
			{
				String lineToParse = (String)delinkList.get(count);
										
				String sourceIP = "";																	
				String destIP = "";																	
				String totalByteSent = "";																	
				String totalByteRecv = "";																	
				String startTime = "";																																									
				String endTime = "";	
											
				// Labels here are Source, Destination, Start Time, End Time and the two byte
				// totals, expected in that order; Source again drops any text before it first.
				if(lineToParse.indexOf("Source") >-1 )
				{
					String tmpBuffer = lineToParse.substring(lineToParse.indexOf("Source"));
					sourceIP = tmpBuffer.substring((tmpBuffer.indexOf("Source")+"Source".length()), tmpBuffer.indexOf("-")) ;							
					lineToParse = tmpBuffer.substring(tmpBuffer.indexOf("-")+1);								
				}					
				if(lineToParse.indexOf("Destination") >-1 )
				{
					destIP = lineToParse.substring((lineToParse.indexOf("Destination")+"Destination".length()), lineToParse.indexOf("-")) ;							
					lineToParse = lineToParse.substring(lineToParse.indexOf("-")+1);								
				}					
				// The start time is cut at the first dash of the remainder, so the End Time and
				// byte fields are found only if the start time contains no dash.
				if(lineToParse.indexOf("Start Time") >-1 )
				{
					startTime = lineToParse.substring((lineToParse.indexOf("Start Time")+"Start Time".length()), lineToParse.indexOf("-")) ;							
					lineToParse = lineToParse.substring(lineToParse.indexOf("-")+1);								
				}					
				if(lineToParse.indexOf("End Time") >-1 )
				{
					endTime = lineToParse.substring((lineToParse.indexOf("End Time")+"End Time".length()), lineToParse.indexOf("-")) ;							
					lineToParse = lineToParse.substring(lineToParse.indexOf("-")+1);								
				}
				if(lineToParse.indexOf("Total_bytes_send") >-1 )
				{
					totalByteSent = lineToParse.substring((lineToParse.indexOf("Total_bytes_send")+"Total_bytes_send".length()), lineToParse.indexOf("-")) ;							
					lineToParse = lineToParse.substring(lineToParse.indexOf("-")+1);								
				}
				if(lineToParse.indexOf("Total_bytes_recv") >-1 )
				{
					totalByteRecv = lineToParse.substring((lineToParse.indexOf("Total_bytes_recv")+"Total_bytes_recv".length()), lineToParse.length()) ;							
					
				}	
									
				// Layout: source, destination, three -5 columns, start time, end time, bytes sent
				// and bytes received, so the byte totals stay in the last two columns as in the
				// other methods.
				StringBuffer buffer = new StringBuffer();									
				buffer.append(sourceIP.trim()).append(fieldSep);
				buffer.append(destIP.trim()).append(fieldSep);
				buffer.append("-5").append(fieldSep);
				buffer.append("-5").append(fieldSep);
				buffer.append("-5").append(fieldSep);
				buffer.append(startTime.trim()).append(fieldSep);
				buffer.append(endTime.trim()).append(fieldSep);
				buffer.append(totalByteSent.trim()).append(fieldSep);
				buffer.append(totalByteRecv.trim());			
								
				double byteSent = 0;
				double byteRecv = 0;
				
				if(totalByteSent.trim().length() > 0)
					byteSent = Double.parseDouble(totalByteSent.trim());
				if(totalByteRecv.trim().length() > 0)
					byteRecv = Double.parseDouble(totalByteRecv.trim());										
				
				double byteProcess = byteSent + byteRecv;
				
				ArrayList tmpArrayList = new  ArrayList();
				tmpArrayList.add(buffer.toString());
				tmpArrayList.add(new Double(byteProcess));										
				tmpDelinkList.add(tmpArrayList);
			}//end of for loop
			
			if(tmpDelinkList != null && tmpDelinkList.size() > 0)
			{
				//sort now tmpDelinkList by decending order of bytes
				EgSorter sorter = new EgSorter(tmpDelinkList, 2);
				// Ranked the same way as the other lists, by sent plus received bytes.
				ArrayList sortedTmpDelinkList = (ArrayList) sorter.sort(2,"Double","desc");
				
				if(sortedTmpDelinkList != null && sortedTmpDelinkList.size()>0){
					
					int tmpsize = 10;
					if(sortedTmpDelinkList.size() < 10)
						tmpsize = sortedTmpDelinkList.size();
										
					for(int i=0; i<tmpsize; i++){
						ArrayList tmpDelinkList2 = (ArrayList) sortedTmpDelinkList.get(i);																									
						addLine((String)tmpDelinkList2.get(0));						
					}							
				}
			}
			
	}
}
catch(Exception e)
{
	// Same stack-trace logging as the other parsing blocks; the upload below still runs.
	logToErrorFile("Error",EgInstallInfo.getStackTraceAsString(e));			
}	
try 
{
	// Stores the upload result in the shared uploadStatus field.
	uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);	
	
	if(uploadStatus)
		{
		}
	else
	{
	}
}
catch(Exception e)
{
	logToErrorFile("Error","Exception while uploading NSDelinkTest_DD Test");			
}

}

/**
 * Handles the test's dd_NATconnDelinks list. Its NAT label is matched case-sensitively as 'NatIp'
 * with a lowercase p, and the Vserver column is written as -5; targetHost is not used.
 */
public void nat_conn_delinks_dd(String methodName, String measureName,String targetHost,String reportingName,String portNo,String siteName,String info, String msmtHost,
		        		   String msmtTime, String state, EgTest test)
{	
	try
	{		
		// Same cast and empty-list handling as the other methods.
		ArrayList delinkList =  ((NSDelinkTest)test).dd_NATconnDelinks ;			
		
		if(delinkList == null || delinkList.size() <=0) 
		{
			//do nothing						
		}
		else
		{			
			ArrayList tmpDelinkList = new ArrayList();
			
			for(int count =0; count < delinkList.size(); count++)			
			{
				String lineToParse = (String)delinkList.get(count);
										
				String sourceIP = "";																	
				String destIP = "";																	
				String totalByteSent = "";																	
				String totalByteRecv = "";																	
				String natIP = "";																																									
				String delinkTime = "";	
											
				if(lineToParse.indexOf("Source") >-1 )
				{
					String tmpBuffer = lineToParse.substring(lineToParse.indexOf("Source"));
					sourceIP = tmpBuffer.substring((tmpBuffer.indexOf("Source")+"Source".length()), tmpBuffer.indexOf("-")) ;							
					lineToParse = tmpBuffer.substring(tmpBuffer.indexOf("-")+1);								
				}					
				if(lineToParse.indexOf("Destination") >-1 )
				{
					destIP = lineToParse.substring((lineToParse.indexOf("Destination")+"Destination".length()), lineToParse.indexOf("-")) ;							
					lineToParse = lineToParse.substring(lineToParse.indexOf("-")+1);								
				}					
				// Matches only the exact spelling NatIp; a line without it keeps natIP empty and
				// leaves the remainder uncut for the later labels.
				if(lineToParse.indexOf("NatIp") >-1 )
				{
					natIP = lineToParse.substring((lineToParse.indexOf("NatIp")+"NatIp".length()), lineToParse.indexOf("-")) ;							
					lineToParse = lineToParse.substring(lineToParse.indexOf("-")+1);								
				}					
				if(lineToParse.indexOf("Delink Time") >-1 )
				{
					delinkTime = lineToParse.substring((lineToParse.indexOf("Delink Time")+"Delink Time".length()), lineToParse.indexOf("-")) ;							
					lineToParse = lineToParse.substring(lineToParse.indexOf("-")+1);								
				}
				if(lineToParse.indexOf("Total_bytes_send") >-1 )
				{
					totalByteSent = lineToParse.substring((lineToParse.indexOf("Total_bytes_send")+"Total_bytes_send".length()), lineToParse.indexOf("-")) ;							
					lineToParse = lineToParse.substring(lineToParse.indexOf("-")+1);								
				}
				if(lineToParse.indexOf("Total_bytes_recv") >-1 )
				{
					totalByteRecv = lineToParse.substring((lineToParse.indexOf("Total_bytes_recv")+"Total_bytes_recv".length()), lineToParse.length()) ;							
					
				}	
									
				// Layout: source, destination, NAT address, -5 for the Vserver column, delink
				// time, two -5 columns, bytes sent and bytes received. The delink time sits in the
				// fifth column, as in conn_delinks_dd.
				StringBuffer buffer = new StringBuffer();									
				buffer.append(sourceIP.trim()).append(fieldSep);
				buffer.append(destIP.trim()).append(fieldSep);
				buffer.append(natIP.trim()).append(fieldSep);
				buffer.append("-5").append(fieldSep);
				buffer.append(delinkTime.trim()).append(fieldSep);
				buffer.append("-5").append(fieldSep);				
				// This chained append writes the seventh column's -5 and then the bytes-sent
				// field, each followed by a separator.
				buffer.append("-5").append(fieldSep).append(totalByteSent.trim()).append(fieldSep);
				buffer.append(totalByteRecv.trim());									
								
				double byteSent = 0;
				double byteRecv = 0;
				
				if(totalByteSent.trim().length() > 0)
					byteSent = Double.parseDouble(totalByteSent.trim());
				if(totalByteRecv.trim().length() > 0)
					byteRecv = Double.parseDouble(totalByteRecv.trim());										
				
				double byteProcess = byteSent + byteRecv;
				
				ArrayList tmpArrayList = new  ArrayList();
				tmpArrayList.add(buffer.toString());
				tmpArrayList.add(new Double(byteProcess));										
				tmpDelinkList.add(tmpArrayList);					
											
			}//end of for loop
			
			//sort now tmpDelinkList by decending order of bytes
			EgSorter sorter = new EgSorter(tmpDelinkList, 2);
			// The returned pairs are read in order and at most ten row strings are added.
			ArrayList sortedTmpDelinkList = (ArrayList) sorter.sort(2,"Double","desc");
			
			if(sortedTmpDelinkList != null && sortedTmpDelinkList.size()>0){
				
				int tmpsize = 10;
				if(sortedTmpDelinkList.size() < 10)
					tmpsize = sortedTmpDelinkList.size();
									
				for(int i=0; i<tmpsize; i++){
					ArrayList tmpDelinkList2 = (ArrayList) sortedTmpDelinkList.get(i);																									
					addLine((String)tmpDelinkList2.get(0));						
				}							
			}					
		}
}
catch(Exception e)
{
	// Logs the stack trace; the upload below is still attempted.
	logToErrorFile("Error",EgInstallInfo.getStackTraceAsString(e));			
}	
try
{
	// Upload result replaces the previous value of uploadStatus.
	uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);	

	if(uploadStatus)
	{
	}
	else
	{
	}
}
catch(Exception e)
{
	logToErrorFile("Error","Exception while uploading NSDelinkTest_DD Test");			
}

}

/**
 * Handles the test's dd_NATotherConnDelinks list with the same labels, layout and ten-row
 * selection as nat_conn_delinks_dd, except that the NAT label is matched as 'NatIP'; targetHost is
 * not used.
 */
public void nat_other_delinks_dd(String methodName, String measureName,String targetHost,String reportingName,String portNo,String siteName,String info, String msmtHost,
	        			   String msmtTime, String state, EgTest test)
{	
	try
	{		
				// Same cast and empty-list handling as the other methods.
				ArrayList delinkList =  ((NSDelinkTest)test).dd_NATotherConnDelinks ;			
				
				if(delinkList == null || delinkList.size() <=0) 
				{
					//do nothing						
				}
				else
				{							
					ArrayList tmpDelinkList = new ArrayList();
					
					for(int count = 0; count<delinkList.size(); count++)
					{
						String lineToParse = (String)delinkList.get(count);
												
						String sourceIP = "";																	
						String natIP = "";																	
						String destIP = "";																	
						String totalByteSent = "";																	
						String totalByteRecv = "";																	
						String endTime = "";	
													
						// Labels are expected in the order Source, Destination, NatIP, Delink
						// Time, Total_bytes_send, Total_bytes_recv, each value except the last
						// ending at the next dash.
						if(lineToParse.indexOf("Source") >-1 )
						{
							String tmpBuffer = lineToParse.substring(lineToParse.indexOf("Source"));
							sourceIP = tmpBuffer.substring((tmpBuffer.indexOf("Source")+"Source".length()), tmpBuffer.indexOf("-")) ;							
							lineToParse = tmpBuffer.substring(tmpBuffer.indexOf("-")+1);								
						}					
						if(lineToParse.indexOf("Destination") >-1 )
						{
							destIP = lineToParse.substring((lineToParse.indexOf("Destination")+"Destination".length()), lineToParse.indexOf("-")) ;							
							lineToParse = lineToParse.substring(lineToParse.indexOf("-")+1);								
						}					
						if(lineToParse.indexOf("NatIP") >-1 )
						{
							natIP =  lineToParse.substring((lineToParse.indexOf("NatIP")+"NatIP".length()), lineToParse.indexOf("-")) ;							
							lineToParse = lineToParse.substring(lineToParse.indexOf("-")+1);								
						}					
						if(lineToParse.indexOf("Delink Time") >-1 )
						{
							// The Delink Time value is held in endTime but written to the fifth
							// column, the same place nat_conn_delinks_dd puts its delink time.
							endTime = lineToParse.substring((lineToParse.indexOf("Delink Time")+"Delink Time".length()), lineToParse.indexOf("-")) ;							
							lineToParse = lineToParse.substring(lineToParse.indexOf("-")+1);								
						}
						if(lineToParse.indexOf("Total_bytes_send") >-1 )
						{
							totalByteSent = lineToParse.substring((lineToParse.indexOf("Total_bytes_send")+"Total_bytes_send".length()), lineToParse.indexOf("-")) ;							
							lineToParse = lineToParse.substring(lineToParse.indexOf("-")+1);								
						}
						if(lineToParse.indexOf("Total_bytes_recv") >-1 )
						{
							totalByteRecv = lineToParse.substring((lineToParse.indexOf("Total_bytes_recv")+"Total_bytes_recv".length()), lineToParse.length()) ;							
							
						}	
											
						// Same nine-column layout as nat_conn_delinks_dd, with -5 in the fourth,
						// sixth and seventh columns.
						StringBuffer buffer = new StringBuffer();									
						buffer.append(sourceIP.trim()).append(fieldSep);
						buffer.append(destIP.trim()).append(fieldSep);
						buffer.append(natIP.trim()).append(fieldSep);
						buffer.append("-5").append(fieldSep);
						buffer.append(endTime.trim()).append(fieldSep);
						buffer.append("-5").append(fieldSep);				
						buffer.append("-5").append(fieldSep).append(totalByteSent.trim()).append(fieldSep);
						buffer.append(totalByteRecv.trim());									
										
						double byteSent = 0;
						double byteRecv = 0;
						
						if(totalByteSent.trim().length() > 0)
							byteSent = Double.parseDouble(totalByteSent.trim());
						if(totalByteRecv.trim().length() > 0)
							byteRecv = Double.parseDouble(totalByteRecv.trim());										
						
						// With 1500 sent and no received label, the pair carries 1500.0, since the
						// missing field counts as zero.
						double byteProcess = byteSent + byteRecv;
						
						ArrayList tmpArrayList = new  ArrayList();
						tmpArrayList.add(buffer.toString());
						tmpArrayList.add(new Double(byteProcess));										
						tmpDelinkList.add(tmpArrayList);
					}
					
					//sort now tmpDelinkList by decending order of bytes
					EgSorter sorter = new EgSorter(tmpDelinkList, 2);
					// Only row strings from the first entries returned are read, at most ten.
					ArrayList sortedTmpDelinkList = (ArrayList) sorter.sort(2,"Double","desc");
					
					if(sortedTmpDelinkList != null && sortedTmpDelinkList.size()>0){
						
						int tmpsize = 10;
						if(sortedTmpDelinkList.size() < 10)
							tmpsize = sortedTmpDelinkList.size();
											
						// tmpsize is the smaller of ten and the sorted list's size, so get(i)
						// stays within range.
						for(int i=0; i<tmpsize; i++){
							ArrayList tmpDelinkList2 = (ArrayList) sortedTmpDelinkList.get(i);																									
							addLine((String)tmpDelinkList2.get(0));						
						}							
					}	
						
				}
		}
		catch(Exception e) 
		{
			// Any exception from the cast, parsing or sort is logged with its stack trace, and no
			// rows from this call have been added.
			logToErrorFile("Error",EgInstallInfo.getStackTraceAsString(e));			
		}	
		try 
		{
			// Attempted whether or not parsing succeeded; the result replaces the shared
			// uploadStatus value.
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
			
			if(uploadStatus)
				{
				}
			else
			{
			}
		} 
		catch (Exception e) 
		{
			// Logs a fixed message only, without the exception's stack trace.
			logToErrorFile("Error","Exception while uploading NSDelinkTest_DD Test");			
		}
	}
}
