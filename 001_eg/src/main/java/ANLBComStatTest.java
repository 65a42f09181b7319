/*
 * Collects seven compression statistics from a device over an SSH shell and reports them as one
 * measure row per run. computeMeasures builds a per-report log path, then executeCLICommands gets
 * a shell channel through getChannel, getSession and connect. sendCommands writes the enable step,
 * the statistics command and "exit", and readChannelOutput copies the shell output into the log
 * file until the channel closes. readDataFromLog reads that file back line by line, and
 * getDataForService pulls the leading number from each matched line. The three cumulative byte
 * counters become per-run MB deltas against preList from the previous call, while -5 marks any
 * value not obtained.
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
import java.util.StringTokenizer;

public class ANLBComStatTest extends GenericTest{
	String userName 		= "";
	String password 		= "";
	String portNumber 		= "";
	String enPassword 		= "";
	Session session; 
	ChannelShell channel;
	int port;
	/**
	 * Divisor of 1048576 that turns byte differences into megabytes in getDiff.
	 */
	final protected static double BYTES_TO_MB=(1024*1024);
	/**
	 * Rebuilt on every computeMeasures call; readDataFromLog builds the same path again on its
	 * own, so both must stay in step.
	 */
	private static String outputFilePath=null;
	File tmpFile=null;
	/**
	 * Raw absolute values from the previous successful run, in dList order; it is empty on the
	 * first run, so no deltas can be computed then.
	 */
	ArrayList preList=new ArrayList();
	public ANLBComStatTest(String args[]) {
		super(args);
		userName=getValueForParam("ssh_userName");
		password=getValueForParam("ssh_password");
		enPassword=getValueForParam("ssh_enable_Password");
		portNumber=getValueForParam("ssh_port");
		// A missing or non-numeric ssh_port makes parseInt throw, so construction fails.
		port=Integer.parseInt(portNumber);
		isNewDynamicInfoTest = true;
		// Seven measures, matching the seven entries added to each measure list below.
		setMeasureCount(7);
	}
	
	public void computeMeasures(Hashtable params) {
		StringBuffer buffer=new StringBuffer();
		outputFilePath = buffer.append(EgInstallInfo.getInstallDir())
				.append("/agent/logs/").append(reportingName)
				.append("_ANLBComStatTestLog").toString();
		tmpFile=new File(outputFilePath);
		try {
			// With no target host nothing is executed and no measure is added.
			if(targetHost==null || targetHost.equals("")){
				return;
			}
			// "None" is treated like a blank enable password, so an empty line is sent after "en".
			if(enPassword==null || enPassword.equals("") || enPassword.equalsIgnoreCase("None"))
			{	
				enPassword = "";
			}
			ArrayList alist=new ArrayList();
			alist.add("en");
			alist.add("show statistics compression");
			// The command output is not returned; it lands in the log file that readDataFromLog
			// reads next.
			executeCLICommands(alist);
			ArrayList datalst=readDataFromLog();
			ArrayList dList =new ArrayList();
			if(datalst!=null && datalst.size()>0)
			{
				// -5 stays in place for any statistic whose line is absent or fails to parse.
				double bytesSentToClient 			= -5D;
				double bytesSentTocompression 		= -5D;
				double bytesRevdFromcompression 	= -5D;
				double sentBytesPerSec 				= -5D;
				double revdBytesPerSec 				= -5D;
				double currActiveTran 				= -5D;
				double cmpErsRatio 					= -5D;
				
				for(int i=0;i<datalst.size();i++){
					String compressionStats=(String)datalst.get(i);
					if(compressionStats!=null && compressionStats.trim().length()>0){
						compressionStats=compressionStats.trim();
						// Header lines such as a section title ending in "Statistics:" carry no
						// value and are skipped.
						if(!compressionStats.trim().endsWith("Statistics:")){
							if(compressionStats.trim().indexOf("Total bytes sent out to client")>-1){
								// The last argument is the exact token count the line must have,
								// e.g. "123456 Total bytes sent out to client" splits into 7
								// tokens and yields 123456.
								bytesSentToClient = getDataForService(compressionStats,"Total bytes sent out to client",1,7);
							}
							else if(compressionStats.trim().indexOf("Total bytes sent to compression")>-1){
								bytesSentTocompression = getDataForService(compressionStats,"Total bytes sent to compression",1,6);
							}
							else if(compressionStats.trim().indexOf("Total bytes rcvd from compression")>-1){
								bytesRevdFromcompression = getDataForService(compressionStats,"Total bytes rcvd from compression",1,6);
							} 
							else if(compressionStats.trim().indexOf("Sent bytes/second")>-1 && compressionStats.trim().indexOf("Peak Sent bytes/second")==-1){
								sentBytesPerSec = getDataForService(compressionStats,"Sent bytes/second",1,3);	
							}
							else if(compressionStats.trim().indexOf("Rcvd bytes/second")>-1 && compressionStats.trim().indexOf("Peak Rcvd bytes/second")==-1){
								revdBytesPerSec = getDataForService(compressionStats,"Rcvd bytes/second",1,3);
							}
							else if(compressionStats.trim().indexOf("Currently active transactions")>-1){
								currActiveTran = getDataForService(compressionStats,"Currently active transactions",1,4);
							}
							else if(compressionStats.trim().indexOf("compression ratio of compressible data")>-1){
								// A line like "45% compression ratio of compressible data" has 6
								// tokens; getDataForService strips the % and returns 45.
								cmpErsRatio = getDataForService(compressionStats,"compression ratio of compressible data",1,6);
							}
							
						}
					}
				}
				dList.add(new Double(bytesSentToClient));
				dList.add(new Double(bytesSentTocompression));
				dList.add(new Double(bytesRevdFromcompression));
				dList.add(new Double(sentBytesPerSec));
				dList.add(new Double(revdBytesPerSec));
				dList.add(new Double(currActiveTran));
				dList.add(new Double(cmpErsRatio));
			}
			else
			{
				// When the log is empty or unreadable, dList stays empty, no measure is added and
				// preList keeps the older baseline.
				System.out.print(entity+"ArrayList size is Empty or less than zero "+alist+"for"+targetHost);
				logToErrorFile("Error","ArrayList size is Empty or less than zero "+alist+"",
						"for"+targetHost);
			}
			if(dList!=null && dList.size()>0){
				double bytesSentToClient 			= ((Double)dList.get(0)).doubleValue();
				double bytesSentTocompression 		= ((Double)dList.get(1)).doubleValue();
				double bytesRevdFromcompression 	= ((Double)dList.get(2)).doubleValue();
				double sentBytesPerSec 				= ((Double)dList.get(3)).doubleValue();
				double revdBytesPerSec 				= ((Double)dList.get(4)).doubleValue();
				double currActiveTran 				= ((Double)dList.get(5)).doubleValue();
				double cmpErsRatio 					= ((Double)dList.get(6)).doubleValue();
				// cumulative byte counters are reported as MB deltas since the previous run
				if(preList!=null && preList.size()>0){
					double preBytesSentToClient = ((Double)preList.get(0)).doubleValue();
					double preBytesSentToComp 	= ((Double)preList.get(1)).doubleValue();
					double preBytesRecdFromComp = ((Double)preList.get(2)).doubleValue();
					
					// Example: previous 1048576 and current 3145728 give 2.0 MB; a previous -5 or
					// a counter that went down yields -5.
					bytesSentToClient		=getDiff(bytesSentToClient,preBytesSentToClient,true);
					bytesSentTocompression	=getDiff(bytesSentTocompression,preBytesSentToComp,true);
					bytesRevdFromcompression=getDiff(bytesRevdFromcompression,preBytesRecdFromComp,true); 
					
					ArrayList measureList1=new ArrayList();
					measureList1.add(new Double(bytesSentToClient));
					measureList1.add(new Double(bytesSentTocompression));
					measureList1.add(new Double(bytesRevdFromcompression));
					measureList1.add(new Double(sentBytesPerSec));
					measureList1.add(new Double(revdBytesPerSec));
					measureList1.add(new Double(currActiveTran));
					measureList1.add(new Double(cmpErsRatio));
					addNewMeasure(measureList1);
					System.out.println(entity+",measureList1===>"+measureList1);	
				}
				else {
					// Without a baseline the three counter deltas are reported as -5, while the
					// rates, active transactions and ratio are reported directly.
					ArrayList measureList1=new ArrayList();
					measureList1.add(new Double(-5D));
					measureList1.add(new Double(-5D));
					measureList1.add(new Double(-5D));
					measureList1.add(new Double(sentBytesPerSec));
					measureList1.add(new Double(revdBytesPerSec));
					measureList1.add(new Double(currActiveTran));
					measureList1.add(new Double(cmpErsRatio));
					addNewMeasure(measureList1);
					System.out.println(entity+",measureList2===>"+measureList1);
				}
				// Stores the raw counters, not the deltas, so the next run subtracts absolute from
				// absolute.
				preList=(ArrayList)dList.clone();
			}
		} catch(Exception e){
			e.printStackTrace();
			System.out.print(entity+ ",Exception occur in compute measure,"+e.toString()+",for:"+targetHost);
		}
	}
	
	/**
	 * Returns -5 unless both values form a valid non-decreasing pair; isKbRequired true divides
	 * the difference by BYTES_TO_MB.
	 */
	private double getDiff(double todayEdge,double yesterdayEdge,boolean isKbRequired){
		double kb = -5D;
		if(yesterdayEdge >= 0D  && todayEdge >= yesterdayEdge ){
			if(isKbRequired ==true){
					kb = (todayEdge - yesterdayEdge) / BYTES_TO_MB;
			}else{
					kb = todayEdge - yesterdayEdge;
			}
		}
		return  kb;
	}
	
	/**
	 * Only inputtype 1 is handled; the line must split on whitespace into exactly
	 * lengthOfSpaceseperatedToken tokens, and the first token is the value, otherwise -5.
	 */
	private double getDataForService(String compressionStatsData,String key,int inputtype,int lengthOfSpaceseperatedToken){
		double attr=-5D;
		try{
			if(inputtype ==1){
				if(compressionStatsData!=null && compressionStatsData.trim().length()>0  ){
					if(compressionStatsData.trim().indexOf(key)>-1){
	   					StringTokenizer tokenList = new StringTokenizer(compressionStatsData.trim());
	   					if(tokenList!=null && !tokenList.equals("") && tokenList.countTokens()==lengthOfSpaceseperatedToken){
	   						String token =tokenList.nextToken();
	   						String unit=tokenList.nextToken();
	   						if(token !=null && token.trim().length()>0 && token.endsWith("%")){
	   							token=token.substring(0,token.length()-1);
	   						}
	   						// A second token of "Peak" means the line holds a peak figure rather
	   						// than the wanted value.
	   						if(unit!=null && !unit.trim().equals("Peak")){
	   							attr =changeMyType(token,1);
	   						}
						}
	   				}
				}
			}
		}catch(Exception e){
			attr=-5D;
			e.printStackTrace();
			System.out.println(entity+",Exception occur in getDataForService:"+e.toString()+",for host-"+targetHost);
		}
		return attr;
	}
	/**
	 * Parses the token as a double only when i is 1; blank or unparsable tokens give -5.
	 */
	private double changeMyType(String token,int i){
		double val=-5D;
		if(i==1){
			try {
				if(token!=null && token.trim().length()>0){
					val =Double.parseDouble(token);
				}else{
					val=-5D;
				}
			} catch(Exception e){
				val=-5D;
				e.printStackTrace();
				System.out.println(entity+",Exception occur in ChangeMyType:"+e.toString()+",for host-"+targetHost);
			}
		}
		return val;
	}
	/**
	 * Failures are only logged, so computeMeasures continues and reads whatever the log file
	 * holds.
	 */
	private void executeCLICommands(ArrayList list){
		try{
			ChannelShell channel = getChannel();
			System.out.println("Sending commands...");
			sendCommands(channel,list);
			readChannelOutput(channel);
			System.out.println("Finished sending commands!");
			
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(entity+",Error ocurred during executeCLICommands:"+
					e.toString()+",for host-"+targetHost);
		}
	}
	
	/**
	 * Polls the stream: reads whenever bytes are available, otherwise stops once the channel is
	 * closed, else sleeps 100 ms; closing depends on the "exit" sent by sendCommands.
	 */
	private void readChannelOutput(ChannelShell channel) {

		byte[] buffer = new byte[5024];
		try{
			if(tmpFile.exists()){
				// The previous run's output is removed so the file holds only this run's shell
				// output.
				tmpFile.delete();
			}
			BufferedWriter bw= new BufferedWriter(new FileWriter(tmpFile));
			InputStream in = channel.getInputStream();
			String line = "";
			while (true) {
				if (in.available() > 0) {
					int i = in.read(buffer, 0, 5024);
					if (i >= 0) {
						// Bytes are decoded with the platform default charset, chunk by chunk.
						line = new String(buffer, 0, i);
						bw.write(line);
						continue;
					}
				}
				if (channel.isClosed()) {
					break;
				}
				try {
					Thread.sleep(100);
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println(entity+",Error while readingchanneloutput thread method "+e.toString()+
							" for host-"+targetHost);
				}
			}
			bw.close();
		}catch (Exception ex){
			ex.printStackTrace();
			System.out.println(entity+",Error while reading channel output "+ex.toString()+
					" for host-"+targetHost);
		}
	}
	
	/**
	 * Returns an empty list if the file cannot be read, which computeMeasures treats as no data.
	 */
	public ArrayList readDataFromLog(){
		ArrayList dataList=new ArrayList();
		try{
			StringBuffer buffer=new StringBuffer();
        	BufferedReader br = new BufferedReader(new InputStreamReader(new	FileInputStream(buffer.append(EgInstallInfo.getInstallDir()).append("/agent/logs/").append(reportingName).append("_ANLBComStatTestLog").toString())));
        	String line = null;
	        while ((line = br.readLine()) != null) {
        		dataList.add(line);
	        }
        	br.close();
		}catch(Exception ex){
	   		ex.printStackTrace();
	   		System.out.println(entity+",Exception occur in readDataFromLog:"+ex.toString()+" for host-"+targetHost);
		}
		return dataList;
	}
	
	/**
	 * "en" is followed by the enable password on its own line; println plus the extra "\n" also
	 * sends a blank line after each command.
	 */
	private void sendCommands(ChannelShell channel,ArrayList list) {
		try {
			PrintStream commander = new PrintStream(channel.getOutputStream());
			for(int i=0;i<list.size();i++){
				String cmd=(String)list.get(i);
				if(cmd.trim().equals("en")){
					commander.print(cmd+"\n");
					commander.println(enPassword+"\n");
				}
				else{
					commander.println(cmd+"\n");
				}
			}
			// Ending the shell closes the channel, which is the only exit from the
			// readChannelOutput loop.
			commander.println("exit");
			commander.flush();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(entity+",Error while sending commands: "+e.toString()+
					" for host-"+targetHost);
		}
	}
	
	/**
	 * Reuses the cached channel while it is connected; if opening fails, the field may be null or
	 * unconnected, and the caller's exception handling takes over.
	 */
	private ChannelShell getChannel() {
		try{
			if(channel==null || !channel.isConnected()){
				try {
					channel = (ChannelShell) getSession().openChannel("shell");
					// No pseudo-terminal is requested for the shell.
					channel.setPty(false);
					channel.connect();
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println(entity+",Exception while opening channel: "+e.toString()+
							" for host-"+targetHost);
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
			System.out.println(entity+",Exception occur in channel creation,"+e.toString()+
					" for host-"+targetHost);
		}
		return channel;
	}
	
	/**
	 * Reconnects only when no session exists or the cached one has dropped.
	 */
	private Session getSession() {
		try{
			if (session == null || !session.isConnected()) {
				session = connect(targetHost, userName, password);
			}
		} catch(Exception e){
			e.printStackTrace();
			System.out.println(entity+",Exception occur in session creation:"+e.toString()+",for host-"+targetHost);
		}
		return session;
	}
	
	/**
	 * Assigns the session field directly and returns it even when connect throws, so callers may
	 * get an unconnected session.
	 */
	private Session connect(String ip,String uname,String password){
		JSch jsch=new JSch();
		try {
			session=jsch.getSession(uname,ip,port);
			java.util.Properties config=new java.util.Properties();
			// Host keys are accepted without a matching known-hosts entry and without prompting.
			config.put("StrictHostKeyChecking","no");
			session.setConfig(config);
			session.setPassword(password);
			System.out.println("Connecting SSH to "+ip+" - Please wait for few seconds... ");
			session.connect();
			System.out.println("Connected!");
		} catch(Exception e) {
			e.printStackTrace();
			System.out.println(entity+",An exception occurred while connecting to "+ip+": "+e.toString());
		}
		return session;
	}
	
	/**
	 * Runs one collection pass; the empty Hashtable is passed through, and computeMeasures does
	 * not read it.
	 */
	public static void main(String[] args){
		ANLBComStatTest ANLBComStatTest=new ANLBComStatTest(args);
		try{
			Hashtable targetInfo=new Hashtable();
			ANLBComStatTest.computeMeasures(targetInfo);
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("Exception occur in the main method of compression statistics:"+
					e.toString());
		}
	}
}
