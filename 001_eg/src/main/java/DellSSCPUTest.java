/*
 * Collects per-CPU usage from a switch over SSH: computeMeasures sends "terminal length 0" and
 * "show processes cpu" through a JSch shell channel. readChannelOutput then copies everything the
 * shell prints into a log file under the agent install directory, and readDataFromLog reads it
 * back as lines for parsing. The session and channel are kept in fields and reused while they are
 * still connected. tmpFile must be set before executeCLICommands runs, and computeMeasures does
 * that first. Each CPU row found under a unit header becomes one measure of three values.
 */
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

public class DellSSCPUTest extends GenericTest {

	String userName = "", password = "";
	String portNumber = "";
	Session session;
	ChannelShell cpuChannel;
	/**
	 * SSH port, parsed from the ssh_Port parameter and used by connect.
	 */
	int port;
	/**
	 * Static, so all instances share it; computeMeasures sets it again on every run from the
	 * install directory and reportingName.
	 */
	private static String outputFilePath ="";

	/** File holding the shell output of the CLI commands */
	File tmpFile ;
	ArrayList preList = new ArrayList();

	public DellSSCPUTest(String[] args) {
		super(args);
		userName= getValueForParam("ssh_userName");
		password= getValueForParam("ssh_password");
		portNumber= getValueForParam("ssh_Port");
		// A non-numeric ssh_Port makes parseInt throw here, so construction fails.
		port = Integer.parseInt(portNumber);
		isNewDynamicInfoTest=true;
		// Three values are added per measure: the three numeric columns after each CPU id.
		setMeasureCount(3);
	}


	/******************************************************************************
	 * Runs the CPU commands on the switch and reports the usage per unit and CPU
	 *  
	 *****************************************************************************/
	public void computeMeasures(Hashtable params) {
		// readDataFromLog builds this same path itself, so the two must stay in step.
		outputFilePath= com.eg.EgInstallInfo.getInstallDir()+"/agent/logs/"+reportingName+"_DellSSCPUTest";
		tmpFile = new File(outputFilePath);
		try{
			ArrayList expressionsArrayList = null;
			String unitNum = null;
			boolean startCPUGathering = false;
			// With no target host, nothing is sent and no measure is added.
			if (targetHost == null || targetHost.equals("")) return;
			ArrayList commandList = new ArrayList();
			// Sent first so the switch prints the whole CPU table without paging prompts.
			commandList.add("terminal length 0");
			commandList.add("show processes cpu");
			
			executeCLICommands(commandList);
			ArrayList linesOutputArrayList = readDataFromLog();
			if (linesOutputArrayList != null && linesOutputArrayList.size() > 0){
				for(int linesCount = 0; linesCount < linesOutputArrayList.size(); linesCount++){
					String tempActRow = (String)linesOutputArrayList.get(linesCount);
					if(tempActRow != null && tempActRow.trim().length() > 0){

						// A unit header is only taken while no CPU table is being gathered.
						// Example: "CPU Statistics Of Unit 1" splits into five tokens, the first
						// four match, and unitNum becomes "Unit-1". Any other token count leaves
						// unitNum null and gathering off.
						if((tempActRow.trim().startsWith("CPU Statistics Of Unit") ) && (!startCPUGathering)){
							unitNum = null;
							StringTokenizer str = new StringTokenizer(tempActRow);
							if(str.countTokens() == 5){
								String t1 = str.nextToken();
								String t2 = str.nextToken();
								String t3 = str.nextToken();
								String t4 = str.nextToken();
								if((t1.trim().equals("CPU")) && (t2.trim().equals("Statistics")) && (t3.trim().equals("Of")) && (t4.trim().equals("Unit")) ){
									unitNum = "Unit-" + str.nextToken();
									startCPUGathering = true;
								}								
							}
						}else{
							try{
								// The column header must contain 5sec and 1min and end with 5min;
								// only then are the rows below it parsed.
								if((startCPUGathering) && (tempActRow.trim().startsWith("CPUID")) ){
									if((tempActRow.trim().indexOf("5sec") > -1) && (tempActRow.trim().indexOf("1min") > -1) && (tempActRow.trim().endsWith("5min"))){	
										// CPU rows start two lines below the header; the bound grows while rows follow
										double startCount = linesCount + 2;
										// The loop goes on only while startCount keeps moving
										// ahead. It stops at a blank next line, at the last line
										// of the output, or at a row whose token count is neither
										// four nor five, because none of these raise startCount.
										for(int cpuCount = linesCount + 2; cpuCount <= startCount; cpuCount++){
											String cpuId = null;
											String sec5 = null;
											String min1 = "-5";
											String min5 = "-5";
											String min15 = "-5";
											
											String cpuRow = (String)linesOutputArrayList.get(cpuCount);
											if( (cpuRow != null) && (cpuRow.trim().length() > 0) ){
												StringTokenizer cpuSTK = new StringTokenizer(cpuRow);
												// Example: "1 12 10 8" gives cpuId "1" and values
												// 12, 10 and 8. A five-token row such as "CPU 0 12
												// 10 8" joins its first two tokens into cpuId "CPU
												// 0".
												if((cpuSTK.countTokens() == 4) || (cpuSTK.countTokens() == 5)){
													if(cpuSTK.countTokens() == 4){
														cpuId = cpuSTK.nextToken();
														min1 = cpuSTK.nextToken();
														min5 = cpuSTK.nextToken();
														min15 = cpuSTK.nextToken();
													}else if(cpuSTK.countTokens() == 5){
														String t1 = cpuSTK.nextToken();
														String t2 = cpuSTK.nextToken();
														min1 = cpuSTK.nextToken();
														min5 = cpuSTK.nextToken();
														min15 = cpuSTK.nextToken();
														cpuId = t1 + " " + t2;
													}
													
													expressionsArrayList = new ArrayList();
													// A non-numeric column makes new Double throw; the
													// catch below turns gathering off, and the outer
													// loop goes on with the next line.
													expressionsArrayList.add(new Double(min1));
													expressionsArrayList.add(new Double(min5));
													expressionsArrayList.add(new Double(min15));
													
													// The measure name joins unit and CPU id, e.g.
													// "Unit-1_1"; without a unit header no measure is
													// added.
													if((unitNum != null) && (unitNum.trim().length() > 0)){
														addNewMeasure(unitNum+"_"+cpuId, expressionsArrayList);				
													}

													if( (cpuCount + 1) < linesOutputArrayList.size() ){
														String nextStr = (String)linesOutputArrayList.get(cpuCount+1);
														if((nextStr != null) && (nextStr.trim().length() > 0)){
															startCount = startCount + 1;
														}else{
															// A blank line ends the table; moving linesCount to
															// it makes the outer loop resume after the table,
															// where the next unit header can be picked up.
															startCPUGathering = false;
															linesCount = cpuCount;
														}
													}
												}
											}
										}
									}
								}	
							}catch(Exception e){
								startCPUGathering = false;
								e.printStackTrace();
							}
							
						}
					}
				}
			}else{
				// Reached when the log was empty or could not be read, since readDataFromLog
				// returns an empty list on failure.
				System.out.print(entity + "ArrayList size is Empty or less than zero " + commandList + "for" + targetHost);
				logToErrorFile("Error", "ArrayList size is Empty or less than zero " + commandList + "", "for" + targetHost);
			}
		}catch(Exception e){
			e.printStackTrace();
			System.out.println(entity+",Exception occur in computeMeasures:"+e.toString()+",for host-"+targetHost);	
		}	
	}
	
	
	/******************************************************************************
	 * Sends the commands over a shell channel and stores the output in tmpFile
	 * @param commandList
	 *****************************************************************************/
	private void executeCLICommands(ArrayList commandList ){
		try{
			// Errors are logged, not thrown; sendCommands and readChannelOutput also catch their
			// own.
			ChannelShell channel = getChannel();

			System.out.println("Sending commands...");
			sendCommands(channel, commandList);

			// Reading starts only after all commands and the exit have been flushed.
			readChannelOutput(channel);
		}catch (Exception e){
			e.printStackTrace();
			System.out.println(entity+",Error ocurred during executeCLICommands:"+e.toString()+",for host-"+targetHost);
		}
	}


	/******************************************************************************
	 * Writes everything the channel outputs to tmpFile until the channel closes
	 * @param channel
	 *****************************************************************************/
	private  void readChannelOutput(ChannelShell channel){
		// Chunk size for each read from the channel.
		byte[] buffer = new byte[5024];
		
		try{	
			/*Delete tmpFile if it exists*/
			if(tmpFile.exists()){
				// Removes old output so that a run does not parse a previous run's data.
				tmpFile.delete();
			}
			BufferedWriter writer = new BufferedWriter(new FileWriter(tmpFile));
			InputStream in = channel.getInputStream();

			String line = "";
			while (true){
				// Drains all available bytes before checking closure, so output that arrives just
				// before close is still written.
				if (in.available() > 0) {
					int i = in.read(buffer, 0, 5024);
					if (i >= 0) {
						// Each chunk is decoded with the platform default charset.
						writer.write(new String(buffer, 0, i));
						continue;
					}
				}
				// The loop ends only once the channel reports closed; sendCommands ends its list
				// with exit for the remote shell.
				if (channel.isClosed()) break;
				try{ 
					// Waits 100 ms between polls when no data is ready.
					Thread.sleep(100); 
				}
				
				catch (Exception ee){
					ee.printStackTrace();
					System.out.println(entity+",Exception occur in readingchanneloutput thread method:"+ee.toString()+",for host-"+targetHost);	
				}
			}
			writer.close();
		}
		catch (Exception e){
			e.printStackTrace();
			System.out.println(entity+",Error while reading channel output:"+e.toString()+",for host-"+targetHost);
		}
	}
	
	/** 
	 * Reads the stored command output line by line
	 */
	public ArrayList readDataFromLog() {
		BufferedReader in;
		// Returned empty, not null, when the file is missing or unreadable.
		ArrayList linesVec = new ArrayList();
		try {
			in = new BufferedReader(new InputStreamReader(new FileInputStream(com.eg.EgInstallInfo.getInstallDir() + "/agent/logs/" + reportingName + "_DellSSCPUTest")));

			String line = null;
			while ((line = in.readLine()) != null) {
				linesVec.add(line);
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(entity+",Exception occur in readDataFromLog:"+e.toString()+",for host-"+targetHost);
		
		}
		return linesVec;
	}
	
	/* Send a set of commands to the remote host through channel. 
	 */

	private void sendCommands(ChannelShell channel, ArrayList commandList){
		try{
			PrintStream commander = new PrintStream(channel.getOutputStream());

			for(int i= 0; i < commandList.size(); i++){	
				String command = (String)commandList.get(i);
				// println adds its own line end, so each command is followed by an empty line.
				commander.println(command + "\n");
			}	

			// Ends the remote shell session after the commands.
			commander.println("exit");
			commander.flush();
		}
		catch (Exception e){
			e.printStackTrace();
			System.out.println(entity+",Error while sending commands: "+e.toString()+",for host-"+targetHost);
		}

	}
	
	/* Gets the channel. If it is not started, starts one */
	private  ChannelShell getChannel(){
		try{
			// An open channel is reused; otherwise a new shell channel is opened on the current
			// session or on a freshly connected one.
			if(cpuChannel==null ||!cpuChannel.isConnected()){
				try{
					cpuChannel=(ChannelShell)getSession().openChannel("shell");
					cpuChannel.setPty(false);
					cpuChannel.connect();
				}
				catch (Exception cc){
					cc.printStackTrace();
					System.out.println(entity+",Error while opening channel:"+cc.toString()+",for Host-"+targetHost);
				}
			}
			
		}	
		catch (Exception e) {
			e.printStackTrace();
			System.out.println(entity+",Exception occur in channel creation,"+e.toString()+",for host-"+targetHost);
		}
		// May return null or an unconnected channel if opening failed; the callers' catches handle
		// the errors this causes.
		return cpuChannel;
	}

	/* Gets the session and connects if not connected */
	private Session getSession() {
				
		try {
			
			// Reconnects only when no session exists or the previous one dropped.
			if(session==null ||!session.isConnected()){
				session = connect(targetHost, userName, password);
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(entity+",Exception occur in session creation:"+e.toString()+",for host-"+targetHost);
		}
	
		return session;
	}

	/* Connects to a host */
	private Session connect(String hostName,String userName, String password){
		JSch jsch = new JSch();
		try {
			// Assigns the session field as well as returning it, so a failed connect still leaves
			// the new, unconnected session in the field, and getSession retries it next time.
			session = jsch.getSession(userName, hostName, port);

			Properties config = new Properties();
			// With this setting JSch accepts the host key of any host without checking known
			// hosts.
			config.put("StrictHostKeyChecking", "no");
			session.setConfig(config);

			session.setPassword(password);

			System.out.println(entity+",Connecting SSH to " + hostName + " - Please wait for few seconds... ");
			session.connect();
			System.out.println(entity+",Connected!");
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(entity+",An error occurred while connecting to "+hostName+":"+e.toString());
		}
		return session;
	}	

	/**
	 * @param args
	 */
	public static void main(String[] args) {
		// Runs one collection with an empty parameter table; the arguments go to the GenericTest
		// constructor.
		DellSSCPUTest tm = new DellSSCPUTest(args);
		try{
			tm.computeMeasures(new Hashtable());
		}catch(Exception w){
			w.printStackTrace();
			System.out.println("Exception occur in the main method of Dell CPU Test:"+w.toString());
			
		}
	}
}
