/*
 * Turns the detail lines that SybLongRunQueryTest leaves in its ddHash into formatted diagnosis
 * rows and uploads them. Num_of_queries_dd picks the list for one database, named by siteName, and
 * splits each line back into its 14 fields. It cleans and reformats some of those fields and hands
 * each resulting row to addLine before calling uploadResults. The upload runs even when reading
 * the detail lines failed.
 */
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class SybLongRunQueryTest_DD extends EgTest_DD{
	
	/**
	 * Result of the most recent upload attempt.
	 */
	boolean uploadStatus=false;
	
	private SybLongRunQueryTest obj=null;

	
	public SybLongRunQueryTest_DD(String testName)
	{
		super(testName);
	}
		
	
	public void Num_of_queries_dd(String methodName,String measureName,String targetHost,String reportingName,String portNo,String siteName,String info,String msmtHost,String msmtTime,String state,EgTest test )
	{
		
		try	{
			
			// The test passed in has to be a SybLongRunQueryTest; any other type throws
			// ClassCastException, which is logged, and the upload still follows.
			obj=(SybLongRunQueryTest)test;
			Hashtable ddHash=obj.ddHash;
			int size=0;
			if(ddHash!=null)size=ddHash.size();
			if(size>0)
			{
				
				String key=new String(siteName);
				// A leading "+" on the site name is dropped so the name can match the database
				// name used as the ddHash key.
				if(key.trim().startsWith("+"))key=key.substring(1,key.length());
				
			    String spID="";
				String kpID="";
				String userName="";
				String application="";
				String hostName="";
				String batchID="";
				String procedureID="";
				String startTime="";

				
				String hostName_str="";			
				String program_name_str="";
				String login_name_str="";
				String spid_str="";
				String kpid_str="";
				String block_spid_str="";
				String block_kpid_str="";
				
				
				String elapsedTime="";
				String sqlText="";

				
				ArrayList qryList=(ArrayList)ddHash.get(key);
				int qListSize=0;
				if(qryList!=null)qListSize=qryList.size();
				if(qListSize>0)
				{
					
					for(int x=0;x<qListSize;x++)
					{
						String ddLine=(String)qryList.get(x); 
						// Fields are separated by the whole "~!~" sequence; empty fields are kept.
						String[] st=ddLine.split("~!~",-1);
						int count=0;
						if(st!=null)count=st.length;
						int tok=0;
						
						// Only lines with exactly 14 fields are used; SQL text that itself
						// contains "~!~" produces more fields, and that line is skipped.
						if(count==14)
						{		
										    	
							    	spID=st[tok++];
									kpID=st[tok++];
									// Index 2 holds the database id and index 7 the client IP;
									// both are passed over.
									tok++;
									String dbName=st[tok++];
									userName=st[tok++];
									application=st[tok++];
									hostName=st[tok++];
									tok++;
									String clientOsPID=st[tok++];
									batchID=st[tok++];
									procedureID=st[tok++];
									startTime=st[tok++];
									elapsedTime=st[tok++];
									sqlText=st[tok++];
									
													
									// Null column values reached the line as the literal text
									// "null"; those values and "(NULL)" in any letter case become
									// "-".
									if(userName==null ||userName.equalsIgnoreCase("null")||userName.trim().equalsIgnoreCase("(NULL)")) userName = "-";
									if(dbName==null ||dbName.equalsIgnoreCase("null")||dbName.trim().equalsIgnoreCase("(NULL)")) dbName = "-";
									if(application==null ||application.equalsIgnoreCase("null")||application.trim().equalsIgnoreCase("(NULL)")) application = "-";
									if(hostName==null ||hostName.equalsIgnoreCase("null")||hostName.trim().equalsIgnoreCase("(NULL)")) hostName = "-";
									if(clientOsPID==null ||clientOsPID.equalsIgnoreCase("null")||clientOsPID.trim().equalsIgnoreCase("(NULL)")) clientOsPID = "-";
									if(batchID==null ||batchID.equalsIgnoreCase("null")||batchID.trim().equalsIgnoreCase("(NULL)")) batchID = "-";
									if(procedureID==null ||procedureID.equalsIgnoreCase("null")||procedureID.trim().equalsIgnoreCase("(NULL)")) procedureID = "-";
										
									String dateString="";
									try 
									{
										Date dt = new Date();
										
										// The start time is expected as yyyy-MM-dd HH:mm:ss and
										// rewritten as month name, day, year and time with a
										// leading space; if parsing fails, the date field stays
										// empty and the row is still added.
										SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
										Date dt1 = sdf.parse(startTime);
										
										sdf = new SimpleDateFormat(" MMM dd, yyyy HH:mm:ss");
										 dateString = sdf.format(dt1);

									}
									catch(Exception e) 
									{
										System.out.println(new StringBuffer().append("ERROR :[").append(this.getClass().getName()).append("]=>").append(e.toString()).toString());
									}
										
									
									userName = EgTest.getValidValue(userName,128);
									application = EgTest.getValidValue(application,128);
									procedureID = EgTest.getValidValue(procedureID,128);
									sqlText = EgTest.getValidValue(sqlText,128);
									// Nine fields are emitted, joined by the inherited fieldSep:
									// SPID, KPID, user, application, batch, procedure, start time,
									// elapsed time and SQL text.
									String ddLineFmt= new StringBuffer().append(spID).append(this.fieldSep).append(kpID).append(this.fieldSep).append(userName).append(this.fieldSep).append(application).append(this.fieldSep).append(batchID).append(this.fieldSep).append(procedureID).append(this.fieldSep).append(dateString).append(this.fieldSep).append(elapsedTime).append(this.fieldSep).append(sqlText).toString();
									addLine(ddLineFmt);
									
						}
						
					}
					
				}
			}
		}catch(Exception e)
		{
			logToErrorFile("Error",new StringBuffer().append("Exception SybLongRunQueryTest_DD ").append(e.toString()).toString());
			
		}
		
		try
		{
			// The upload is attempted whether or not any rows were added.
			uploadStatus=uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
		}catch(Exception e)
		{
			e.printStackTrace();
			logToErrorFile("Error","Exception while uploading");
		}
	}


	
	
}
