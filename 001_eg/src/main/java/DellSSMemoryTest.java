/*
 * Collects per-unit memory figures from a switch over SSH. computeMeasures sends "terminal length
 * 0" and "show memory" through a JSch shell channel. readChannelOutput copies everything the shell
 * prints into a file under the agent logs directory, and readDataFromLog reads that file back as
 * lines for parsing. getChannel, getSession and connect build the connection lazily and keep the
 * session and channel in fields, so they are reused while still connected. Parsing works as a
 * small state machine: a "Statistics On Unit … Processor" line arms memflag with a unit id, and
 * the following "Total(b) … Largest(b)" header plus the line after it yield four numbers for that
 * unit.
 */
import com.eg.EgInstallInfo;
import com.jcraft.jsch.ChannelShell;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

public class DellSSMemoryTest extends GenericTest
{	
	
	 /**
	  * SSH credentials and port text, read from the test parameters in the constructor; the port
	  * text is parsed into port, which connect uses.
	  */
	 String  userName = "";
	 String  password = "";
	 String  portNumber = "";
	 /**
	  * Cached SSH session and shell channel; getSession and getChannel replace them only when they
	  * are null or no longer connected, so repeated computeMeasures calls on one instance share
	  * one connection.
	  */
	 Session session ;
	 ChannelShell memoryChannel;
	 int port;
	
	/**
	 * Static, so every instance in the same JVM shares it; computeMeasures sets it before the SSH
	 * work, and readDataFromLog rebuilds the same path on its own.
	 */
	private static String outputFilePath = null;
	/**
	 * File that readChannelOutput writes the raw shell output to; it is deleted and recreated on
	 * each run.
	 */
	File tmpFile;
	
		protected static final double  bytomb		          	  = 1048576.0;              //	MB Divisor (1024 * 1024)
	
	ArrayList preList = new ArrayList();
	
	public DellSSMemoryTest(String args[])
	{
		super(args);
		userName = getValueForParam("ssh_userName");
	    password = getValueForParam("ssh_password");
	    portNumber= getValueForParam("ssh_Port");
	    // A port value that is not a decimal integer makes Integer.parseInt throw
	    // NumberFormatException out of the constructor.
	    port = Integer.parseInt(portNumber);
		isNewDynamicInfoTest=true;
		// Four values are reported per unit: total, used and free memory in MB, and the used
		// percentage.
		setMeasureCount(4);
		
		
	}

	
	/**
	 * method used for calculating the measure metrics
	 * @param	params		Hashtable
	 */
	public void computeMeasures(Hashtable params)
	{
		// The path is per reportingName, for example <install
		// dir>/agent/logs/<reportingName>_DellSSMemoryTest; it is set even when the method returns
		// early below because targetHost is empty.
		outputFilePath = EgInstallInfo.getInstallDir()  + "/agent/logs/" + reportingName+"_"+"DellSSMemoryTest";
		tmpFile = new File(outputFilePath);
		
		try
		{	
			// memflag is true only between a recognised unit header and the memory rows that
			// follow it; deviceid holds that header's unit id.
			boolean memflag = false;
			String deviceid    = null;
			// With no target host, nothing is sent or parsed and no measure is added.
			if (targetHost == null || targetHost.equals("")) {
				return;
			}
			
			ArrayList commandList = new ArrayList();
			// Sent before show memory so the device prints the whole listing at once instead of
			// paging it.
			commandList.add("terminal length 0");
			commandList.add("show memory");
			System.out.println(entity+",commandList===>" + commandList);
		
				// Returns only after readChannelOutput sees the channel close, so the log file is
				// complete before it is read below.
				executeCLICommands(commandList);
		 
			// A missing or unreadable file gives an empty list, which lands in the else branch
			// that logs an error.
			ArrayList cliList = readDataFromLog();
		
			if((cliList != null) && (cliList.size() > 0))
			{
				for(int i = 0;i<cliList.size();i++)
				{
					String cliLine = (String)cliList.get(i);
					
					if (cliLine != null && cliLine.trim().length()>0)
					{
							  // Only a header that starts and ends this way, seen while no unit is
							  // pending, begins a new unit; "Statistics On Unit 1 Processor" gives
							  // deviceid "Unit-1". A header with a token count other than five
							  // leaves memflag false, so the rows after it are ignored.
							  if( (cliLine.trim().startsWith("Statistics On Unit")) && ( cliLine.trim().endsWith( "Processor")) && (!memflag))
								{
									deviceid = null; 
									StringTokenizer st = new StringTokenizer(cliLine);
									
									// the unit number is the fourth of five tokens
									if(st.countTokens() == 5)
									{
										 st.nextToken();
										 st.nextToken();
										 st.nextToken();
										 deviceid = "Unit-"+st.nextToken();
										 st.nextToken();
										 memflag = true;
									}
								}
								 else
									{
										try{
												// The column header must start with Total(b), end
												// with Largest(b) and also contain Used(b) and
												// Free(b), and splitData must find exactly five
												// whitespace-separated labels in it.
												if ( memflag && cliLine.trim().startsWith("Total(b)") && ( cliLine.trim().endsWith( "Largest(b)")))
												{
													if(cliLine.trim().indexOf("Used(b)") > -1 && cliLine.trim().indexOf("Free(b)") > -1)
													{
														ArrayList str2 = splitData(cliLine, "None", 1, 5);
														if (str2 != null && str2.size() == 5)
														{
															// The numbers come from the line directly after the
															// header, which must also split into exactly five
															// tokens; the first three are read as total, used
															// and free bytes.
															if(i+1 < cliList.size())
															{
																		String cliLine2 = (String)cliList.get(i+1);									
																		
																	if(cliLine2 != null && cliLine2.trim().length() >0 )		
																	{
																			ArrayList str3 = splitData(cliLine2, "None", 1, 5);
																			if (str3 != null && str3.size() == 5)
																			{	
																				String totalbyt = (String)str3.get(0);
																				String usdByt  = (String)str3.get(1);
																				String freeByt = (String)str3.get(2);
																				double usedByt = 0.0;
																				double fByt    = 0.0;
																				double memUse  = -5.0;
																				double utl     = -5.0;
																				
																				// Whatever the names say, usedByt holds total MB,
																				// fByt holds used MB and memUse holds free MB;
																				// changeMyType divides by bytomb and rounds, and
																				// gives -5.0 for blank or unparsable text.
																				usedByt = changeMyType(totalbyt,1,true);
																				fByt    = changeMyType(usdByt,1,true);
																				memUse = changeMyType(freeByt,1,true); 
																				
																				// The percentage is kept to two decimals and
																				// computed only when total is positive and used is
																				// not negative. For example, 268435456 total and
																				// 134217728 used bytes become 256 and 128 MB, so utl
																				// = round(0.5*100*100)/100 = 50.0. Otherwise utl
																				// stays -5.0.
																				if(usedByt > 0.0 && fByt >= 0.0)
																				{
																					utl = (Math.round(( fByt/usedByt) * 100 * 100.0)/ 100.0);
																				}	
																				
																				
																				ArrayList measure = new ArrayList();
																				measure.add(new Double(usedByt));
																				measure.add(new Double(fByt));
																				measure.add(new Double(memUse));
																				measure.add(new Double(utl));
																				 
																				 // Clearing memflag lets the next unit header be
																				 // recognised, and i++ skips the value line so the
																				 // loop does not examine it again.
																				 if( (deviceid != null) && (deviceid.trim().length() > 0  ))
																				 {
																				 		addNewMeasure(deviceid,measure);
																						memflag = false; 
																						i++ ;
																				}
																			}
																	}												
															}
														}
													}
												}
											}
											catch(Exception e)
											{
												// An exception on one line drops the pending unit,
												// so its figures are not reported, and parsing goes
												// on with the next line.
												memflag = false;
												e.printStackTrace();
												System.out.println(entity+",Exception occur in computeMeasure else:"+e.toString()+" for targetHost-"+targetHost);
											}
									 }
								}
					}
			}
				else
				{						
					// Reached when the log file has no lines, for example when the connection or
					// channel could not be opened.
					System.out.print(entity+"ArrayList size is Empty or less than zero "+commandList+",for targetHost-"+targetHost);
					logToErrorFile("Error", "ArrayList size is Empty or less than zero "+commandList + "",",for targetHost-"+targetHost);
				}
			
	
		}	catch(Exception e)
			{
				e.printStackTrace();
				System.out.println(entity+",Exception occur in computeMeasure:"+e.toString()+",for targetHost-"+targetHost);
			}
	
	}
	
	/**
	 * change the value as per required
	 */
	 private double changeMyType(String value,int flag,boolean flag2)
	 {
		// -5.0 is what comes back for blank or unparsable text, or when flag is not 1.
		double changedValue = -5.0;
		
		try
		{
			if(flag == 1)
			{
				if(value != null && value.trim().length()>0)
				{
					changedValue = Double.parseDouble(value);
					if(flag2)
					{	
						if(changedValue > 0)
						{
							// Only positive values are converted, rounded to whole MB: 1572864
							// bytes is 1.5 MB and becomes 2.0. Zero stays 0.0, and negatives are
							// left unconverted.
							changedValue = Math.round(changedValue/bytomb); 
						}	
					}	
				}
				else
				{
					changedValue = -5.0;
				}
			}
		}
		catch(Exception e)
		{
			// A NumberFormatException from parseDouble ends up here, and the caller receives -5.0.
			changedValue = -5.0;
			e.printStackTrace();
			System.out.println(entity+",Exception occur in changeMyType:"+e.toString()+",for targetHost-"+targetHost);
		}
		
		return changedValue;
	 }
	 
	 
	/**
 	 *Method to split the string with specific delimiter 
	 */
	private ArrayList splitData(String line,String delimetter,int flagFor,int size)
	{
		// Returns an empty list, not null, unless the line splits into exactly size tokens.
		// flagFor 1 splits on whitespace, flagFor 2 splits on the delimiter characters, and any
		// other flagFor gives an empty list; a null line is caught and also gives an empty list.
		ArrayList alist = new ArrayList();
		StringTokenizer st;
		try
		{
			if(flagFor == 1)
			{
				st = new StringTokenizer(line);
				if(st.countTokens() == size)
				{	
					while(st.hasMoreTokens())
					{
						alist.add(st.nextToken());
					}
				 }
			}
			
			else if(flagFor == 2)
			{
				st = new StringTokenizer(line, delimetter);
				if(st.countTokens() == size)
				{	
					while(st.hasMoreTokens())
					{
						alist.add(st.nextToken());
					}
				} 
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			System.out.println(entity+",Exception occur in splitData "+e.toString()+" for targetHost-"+targetHost);
		}
		return alist;
		
	}
		
	
	  /**
  	  * Method to execute the show-commands
  	  */
	 private void executeCLICommands(ArrayList commandList) 
	 	 {
		try{
		 
		     // Reuses the cached channel if it is still connected; otherwise opens a new shell,
		     // reconnecting the session first if needed.
		     ChannelShell channel = getChannel();
		 
			System.out.println("Sending commands...");
			sendCommands(channel, commandList);
			// Sending comes before reading: the exit command that sendCommands writes is what ends
			// the remote shell and lets readChannelOutput return.
			readChannelOutput(channel);
			
		
			System.out.println("Finished sending commands!");
		 }	 
		catch(Exception e)
			{   
				e.printStackTrace();
				System.out.println(entity+",Error ocurred during executeCLICommands:"+e.toString()+",for targetHost-"+targetHost);
			}
		 
	 } 
	 
	 private void readChannelOutput(ChannelShell channel)
	 {

		// Each read takes at most 5024 bytes of what is currently available.
		byte[] buffer = new byte[5024];
		try{
			// Deleting first means the file holds only this run's output.
			if (tmpFile.exists())
			{
				tmpFile.delete();
			}
			
			BufferedWriter output = new BufferedWriter(new FileWriter(tmpFile));
	
			InputStream in = channel.getInputStream();
	
			String line = "";
			// Polls rather than blocking: available data is written and the loop checks again at
			// once. The closed state is checked only when nothing was read, so output buffered
			// before close is drained first. The loop ends only when the channel reports closed.
			while (true){
				if (in.available() > 0) {
					int i = in.read(buffer, 0, 5024);
					if (i >= 0) {
						// Bytes are turned into text with the platform default charset.
						output.write(new String(buffer, 0, i));
						continue;
					}
				}
	
				if (channel.isClosed()) {
					break;
				}
				try
				{
					// Pauses 100 ms between polls while nothing is waiting.
					Thread.sleep(100);
				}catch(Exception e){
					e.printStackTrace();
					System.out.println(entity+",Exception while readingchanneloutput thread method:"+e.toString()+",for targetHost-"+targetHost);
				}
			}
			
			// Closing flushes the BufferedWriter; readDataFromLog needs this to see the full
			// output.
			output.close();
		}catch(Exception e){ 
		e.printStackTrace();
		System.out.println(entity+",Exception while reading channel output:"+e.toString()+",for targetHost-"+targetHost);
		}
	 }
	 
	 /**
	  * Returns the shell output file as a list of lines in order; on a read error it returns the
	  * lines read so far, possibly none.
	  */
	 public ArrayList readDataFromLog()
	 {
		 ArrayList dataList = new ArrayList();
		 try
		 {		
			 BufferedReader input = new BufferedReader
							 (new InputStreamReader(new FileInputStream(EgInstallInfo.getInstallDir()  + "/agent/logs/" + reportingName+"_"+"DellSSMemoryTest")));
		
			 String li = null;
			 while((li = input.readLine()) != null)
			 {
				dataList.add(li);
			 }
					
			 input.close();
			
		 }
		 catch(Exception e)
		 {
			e.printStackTrace();
			System.out.println(entity+",Exception occur in readDataFromLog "+e.toString()+",for targetHost-"+targetHost);
		 }
		 
		 return dataList;
	 }
	 
	 /**
	 * Method to send the commands
	 */
	private void sendCommands(ChannelShell channel,ArrayList commandList)
	{
		 try{            
               
                PrintStream commander = new PrintStream(channel.getOutputStream());
                for(int i =0; i<commandList.size();i++){
                	
                	String cmd1 = (String)commandList.get(i);	
                   // Adding "\n" before println sends each command followed by an empty line.
                   commander.println(cmd1+"\n");
                  
                }
                
               // exit makes the remote shell end so the channel closes and readChannelOutput's
               // loop stops; flush pushes all buffered commands out.
               commander.println("exit");
                commander.flush();
               
            
            }catch(Exception e){  
			e.printStackTrace();
			System.out.println(entity+",Error while sending commands: "+e.toString()+",for targetHost-"+targetHost);
		
		}
        }	 
	
	/**
	 * 
	 * @return ChannelShell
	 */
	private ChannelShell getChannel() 
	{	
		try
		{
			// A channel is opened only when none exists or the old one has disconnected;
			// setPty(false) asks for a shell without a pseudo-terminal. If opening fails, the
			// error is logged and memoryChannel is returned as it was, possibly null.
			if ((memoryChannel == null) || !memoryChannel.isConnected()) 
			{
				try
				{
					memoryChannel = (ChannelShell)getSession().openChannel("shell");
					memoryChannel.setPty(false);
					memoryChannel.connect();
				}catch(Exception e)
				{
					e.printStackTrace();
					System.out.println(entity+",Error while opening channel: "+e.toString()+",for targetHost-"+targetHost);
				}
			}
		}catch(Exception e)
		{
			e.printStackTrace();
			System.out.println(entity+",Exception occur in channel creation,"+e.toString()+",for targetHost-"+targetHost);
		}
			return memoryChannel;
    }
    
       /**
      * @return Session
     */
 	private Session getSession()
    {
    
    	try
    	{
			// Reconnects only when there is no session or it has dropped; connect also stores the
			// new session in the field.
			if ((session == null) || !session.isConnected()) 
			{
		   		session = connect(targetHost,userName,password);
		   		
			}
		}catch(Exception e)
		 	{
		 		e.printStackTrace();
		 		System.out.println(entity+",Exception occur in session creation"+e.toString()+",for targetHost-"+targetHost);
		 	}
		 	return session;
	} 
    
      /**
	 * @param	host	String
      * @param	user	String
	 * @param	pass	String
	 * @return Session
  	 */
  	private Session connect(String host,String user,String pass) 
   {
	// Uses password authentication on the port parsed in the constructor. StrictHostKeyChecking
	// "no" makes JSch accept a host key it has not seen before instead of refusing it. If
	// session.connect fails, the exception is logged and the unconnected session is still
	// returned, and the next getSession call tries again.
	JSch jsch = new JSch();
	try{
		
		session = jsch.getSession(user, host, port);
		Properties config = new Properties();
		config.put("StrictHostKeyChecking", "no");
		session.setConfig(config);
		session.setPassword(pass);

		System.out.println("Connecting SSH to " + host + " - Please wait for few seconds... ");
		session.connect();
		System.out.println("Connected!");
	}catch(Exception e)
	 {
		e.printStackTrace();
		System.out.println(entity+",An error occurred while connecting to "+host+": "+e.toString()+",for targetHost-"+targetHost);
		
	}
		
	return session;
	}
	
		
	/**
	 * Runs one collection with an empty parameter table; computeMeasures does not read that table.
	 */
	public static void main(String arg[])
    {
        DellSSMemoryTest csmemTestObj = new DellSSMemoryTest(arg);
        try
        {
            Hashtable bkTestReturnValues = new Hashtable();
            csmemTestObj.computeMeasures(bkTestReturnValues);
        }catch(Exception localException)
        {
            localException.printStackTrace();
            System.out.println("Exception occur in the main method of the DellSSMemoryTest:"+localException.toString());
        }

    }
	
	
}
