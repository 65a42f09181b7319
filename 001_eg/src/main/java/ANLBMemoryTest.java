/*
 * Collects memory figures from a device over SSH and reports four numbers per memory row.
 * computeMeasures sends "en" and "show memory" through a shell channel, and readChannelOutput
 * writes everything the device prints into a per-test log file. readDataFromLog then reads that
 * file back, and dataSplit breaks each data row into an index and its values, which go to
 * addNewMeasure. getSession and getChannel keep the session and channel in fields and reopen them
 * only when they are null or disconnected. The capture must finish before the log is read, because
 * each run replaces the file.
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
import java.util.StringTokenizer;

public class ANLBMemoryTest extends GenericTest{
	
	String userName="";
	String password="";	
	int port;
	String enPassword="";
	/**
	 * Kept across calls so that later runs can reuse a live connection.
	 */
	Session session;
	ChannelShell channel;
	/**
	 * Static, so every instance in the JVM sees the last path assigned by computeMeasures.
	 */
	private static String outputFilePath = null;
	File tmpFile = null;
	public ANLBMemoryTest(String args[])
	{
		super (args);
		userName = getValueForParam("ssh_userName");
		password = getValueForParam("ssh_password");
		enPassword = getValueForParam("ssh_enable_Password");
		// parseInt throws NumberFormatException when ssh_port is not an integer, and construction
		// then fails.
		port = Integer.parseInt(getValueForParam("ssh_port")); 
		isNewDynamicInfoTest=true;
		// The four values are item, condition, limit and used, matching the four Doubles added per
		// row.
		setMeasureCount(4);
		 
	}
	
	public void computeMeasures(Hashtable params)
	{
		// readDataFromLog rebuilds this same path itself, so the two expressions must stay
		// identical.
		outputFilePath = com.eg.EgInstallInfo.getInstallDir() + "/agent/logs/" + reportingName + "_ANLBMemoryTestLog";
		tmpFile = new File(outputFilePath);
		 try
		 {
			 
			 if (targetHost==null || targetHost.equals(""))
			 return; 
			 // An empty value or "None" means no enable password, so sendCommands sends an empty
			 // line after "en".
			 if (enPassword==null || enPassword.equals("") || enPassword.equalsIgnoreCase("None")){				 
				 enPassword="";
			 }
			 ArrayList commandList = new ArrayList();
			 String c1 = "en";
			 String c2 = "show memory";
			 commandList.add(c1);
			 commandList.add(c2);
			 // The output is not returned here; it ends up in the log file at outputFilePath.
			 executeCLICommands(commandList);
			 
			 ArrayList outputList = readDataFromLog();
			 if(outputList!=null && outputList.size()>0){
				 for(int i=0;i<outputList.size();i++){
					 String splitStr = (String)outputList.get(i);
					 // Blank lines and the header, limit and diskspace lines are skipped by
					 // substring match.
					 if(splitStr!=null && splitStr.trim().length()>0 && splitStr.trim().indexOf("ITEM")<=-1 && splitStr.trim().indexOf("LIMIT")<=-1 && splitStr.trim().indexOf("diskspace:")<=-1){
					    // For example, "3: 10, 1, 512, 200, 312" splits on ':' into exactly "3"
					    // and " 10, 1, 512, 200, 312". A line with any other number of colons
					    // gives an empty list and is dropped.
					    ArrayList firstList = dataSplit(splitStr,2,1);
					    if(firstList!=null && firstList.size()==2){
					       String index_final = (String)firstList.get(0);
					       // The remainder must split on whitespace into exactly five tokens, and
					       // trailing commas are stripped below, so "512," becomes "512".
					       ArrayList secondList = dataSplit((String)firstList.get(1),5,2);
					       // If the five-token split fails, the row is still reported with -5 in
					       // every field.
					       String item_str = "-5";
					       String condition_str = "-5";
					       String limit_str = "-5";
					       String used_str = "-5";
					       String freeMb_str = "-5";
					       if((secondList!=null && secondList.size()==5)){
							 item_str = (String)secondList.get(0);
							 if(item_str.endsWith(",")){
						    	item_str = item_str.substring(0,item_str.length()-1);
					          }  
							 condition_str = (String)secondList.get(1);
							 if(condition_str.endsWith(",")){
						    	condition_str = condition_str.substring(0,condition_str.length()-1);
					          } 
							 limit_str = (String)secondList.get(2);
							 if(limit_str.endsWith(",")){
						    	limit_str = limit_str.substring(0,limit_str.length()-1);
					          } 
							 used_str = (String)secondList.get(3);
							 if(used_str.endsWith(",")){
						    	used_str = used_str.substring(0,used_str.length()-1);
					          }
							 freeMb_str = (String)secondList.get(4);
						   }
							ArrayList measureList = new ArrayList();
							// new Double throws NumberFormatException on a non-numeric token. That
							// exception reaches the outer catch, so rows after it are not
							// processed.
							measureList.add(new Double(item_str));  
							measureList.add(new Double(condition_str));  
							measureList.add(new Double(limit_str));  
							measureList.add(new Double(used_str)); 
					        System.out.println(entity+",index_final===>"+ index_final +",measureList===>"+measureList);
							addNewMeasure(index_final,measureList); 
					       }
				      } 
			     }
			 }else{
				  // readDataFromLog returns an empty list when the file cannot be read, so this
				  // branch also covers a missing log.
				  System.out.print(entity+",ArrayList size is less than zero or empty "+commandList+",for targetHost-"+targetHost);
				  logToErrorFile("Error" , entity+",ArrayList size is less than zero or empty "+commandList+""  , "for targetHost-"+targetHost);
			 }
			 
	   }catch (Exception e) {
		e.printStackTrace();
		System.out.print(entity+",Exception occur in the compute measure for host-"+targetHost+":"+e.toString());
	  }
	}
	
	/**
	 * countVal 1 splits on ':' and countVal 2 on whitespace. cnt is the exact token count
	 * required; any other count, or any other countVal, yields an empty list.
	 */
	private ArrayList dataSplit(String line, int cnt, int countVal){
		ArrayList splitList = new ArrayList();
		if(countVal==1){
		 try{ 
		   StringTokenizer st = new StringTokenizer(line,":");
		   int tknCnt= st.countTokens();
		   if(tknCnt==cnt){  	
		    while(st.hasMoreTokens()){
				String val = st.nextToken();
			 	splitList.add(val);
			} 
		  }
		 }catch(Exception e){
			 e.printStackTrace();
			 System.out.println(entity+",Exception in dataSplit option 1 for host-"+targetHost+"-"+e.toString());
		 }
	   }else if(countVal==2){
		   try{
			 StringTokenizer st = new StringTokenizer(line);
			 int tknCnt= st.countTokens();
			  if(tknCnt==cnt){  
			   while(st.hasMoreTokens()){
				  String val = st.nextToken();
				  splitList.add(val);
			   }  
			  }
			 }catch(Exception e){
				 e.printStackTrace();
				 System.out.println(entity+",Exception in dataSplit option 2 for host-"+targetHost+"-"+e.toString());
			 }
	   }
	 return splitList;		    
	}
	
	private void executeCLICommands(ArrayList cmdStr){	 	 
	  try{ 
 	   ChannelShell nchannel = getChannel();
 	   //Send command        
 		System.out.println("Sending commands...");
 	   // Commands are written before reading starts. The trailing "exit" they include closes the
 	   // shell, which lets readChannelOutput's loop end.
 	   sendCommands(nchannel,cmdStr);
      //Read channel data
 	   readChannelOutput(nchannel);
 		 System.out.println("Finished sending commands!");
	  }catch(Exception e){ 
 	    e.printStackTrace();
 	    System.out.println(entity+",An error ocurred during executeCLICommands: "+e.toString()+",for host-"+targetHost);
       }
	}
	
    /**
     * Copies channel output into the log file in chunks of up to 5024 bytes, polling every 100 ms
     * until the channel reports closed.
     */
    private void readChannelOutput(ChannelShell channel){
    	byte[] buffer = new byte[5024];
    	try{ 
    		// Write or replace new data
    		if(tmpFile.exists())
    			tmpFile.delete();
    		// The file is recreated on every capture, so it only ever holds the latest command
    		// output.
    		BufferedWriter writer = new BufferedWriter(new FileWriter(tmpFile));
    		    
    		InputStream in = channel.getInputStream();
    		String line = "";
    		while(true){
              while (in.available() > 0) {
    		    int i = in.read(buffer, 0, 5024);
    		        if (i < 0) {
    		           break;		          
    		        }else{		    	    	         
    		    	 // Each chunk is decoded separately with the platform default charset.
    		    	 writer.write(new String(buffer, 0, i));
    		        }     		  
    		      }
    		  
    		    // Closure is checked only after the available bytes are drained, so output that
    		    // arrived before the close is written.
    		    if (channel.isClosed()) {
    		      break;
    		    }
    		    try {
    		    	Thread.sleep(100);
    		    } catch (Exception ee) {
           		   ee.printStackTrace();
    		       System.out.println(entity+",Exception occur in thread method "+ee.toString()+",for targetHost-"+targetHost);
    		    }
    		}  
    		
    		writer.close();
    		}catch(Exception e){
    		     e.printStackTrace();
       		     System.out.println(entity+",Error while reading channel output: "+e.toString()+",for targetHost-"+targetHost);
       	
    	}
    }
    
    /**
     * Returns the log lines in file order, or an empty list if the file cannot be opened or read.
     */
    public ArrayList readDataFromLog(){
    	ArrayList temp_outputList = new ArrayList();
    	 try{
    		 BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(com.eg.EgInstallInfo.getInstallDir() + "/agent/logs/" + reportingName + "_ANLBMemoryTestLog")));
        	 String tmpStr = null;   
             while((tmpStr = br.readLine())!= null){  
              temp_outputList.add(tmpStr);   
             }
            br.close();  
           
    	 }catch(Exception e){
    		e.printStackTrace();
    		System.out.println(entity+",Exception occur while readDataFromLog: "+ e.toString()+",for host-"+targetHost);					
    	}
       return temp_outputList;
      }
    
    
    /**
     * After "en" the enable password goes on the following line. Because println is given a string
     * ending in "\n", every command is followed by an extra blank line. "exit" is always sent
     * last.
     */
    private void sendCommands(ChannelShell channel, ArrayList cmdStr){
    	  try{
    		  PrintStream out = new PrintStream(channel.getOutputStream());
    			for(int i=0;i<cmdStr.size();i++){
    				String tmpCmd = (String)cmdStr.get(i);
    				System.out.println("command===>"+tmpCmd);
    				if(tmpCmd.trim().equals("en")){
    				 out.print(tmpCmd+"\n");
    				 out.println(enPassword+"\n");    					
    				}else{
    				 out.println(tmpCmd+"\n");    					
    				}
    			}
    			out.println("exit");			
    		    out.flush();
    	  } catch(Exception e){
		      e.printStackTrace();
		      System.out.println(entity+",Error while sending commands: "+e.toString()+",for host-"+targetHost);		
	      }
    } 
    
    /**
     * If opening fails, the field keeps its earlier value, which may be null or a closed channel.
     */
    private ChannelShell getChannel(){
     try{	
  	  if(channel==null || !channel.isConnected()){
  		try{
  		 channel = (ChannelShell) getSession().openChannel("shell");
         // No pseudo-terminal is requested for the shell.
         channel.setPty(false);
         channel.connect();
   	    }catch(Exception e){
 	      e.printStackTrace();
 	      System.out.println(entity+",Error while opening channel: "+ e.toString()+",for host-"+targetHost);		
        }
   	}
     }catch(Exception e){
   	  e.printStackTrace();
   	  System.out.println(entity+",Exception occur in channel creation,"+e.toString()+",for host-"+targetHost);		 
     }
  	return channel;
   }

   private Session getSession(){
     try{
        if (session ==null || !session.isConnected()){
       	  // connect assigns the session field itself and also returns it.
       	  session = connect(targetHost,userName,password);
        }
     }catch(Exception e){
   	    e.printStackTrace();
   	    System.out.println(entity+",Exception occur in session creation"+e.toString()+",for host-"+targetHost);		 
     }
     return session;
    } 
 
   private Session connect(String ipAddress,String userNm, String password) {
      int Port = port;
      
      JSch jsch = new JSch();	
	  try{
		  session = jsch.getSession(userNm, ipAddress, Port);
	      java.util.Properties config = new java.util.Properties(); 
		  // The host key is accepted without checking it against known hosts.
		  config.put("StrictHostKeyChecking", "no");
		  session.setConfig(config);			     
		  session.setPassword(password);
     	  System.out.println("Connecting SSH to " + ipAddress + " - Please wait for few seconds... ");
	      session.connect();
          System.out.println("Connected!");	  
	  } catch(Exception e){
		  e.printStackTrace();
		  System.out.println(entity+",An error occurred while connecting to "+ipAddress+": "+e.toString());
      }
	  // On a failed connect this returns a session that exists but is not connected, or null if
	  // getSession itself threw.
	  return session;
	}  
 
  /**
   * Builds the test from the command-line arguments and runs one collection.
   */
  public static void main(String[] args)
  {
     ANLBMemoryTest mt = new ANLBMemoryTest(args);
	 try{
	  mt.computeMeasures(new Hashtable());
	 } catch(Exception ex){
		 ex.printStackTrace();
		 System.out.println("Exception occur in the main method of the Array memory test:"+ex.toString());
	 }
  }
}
