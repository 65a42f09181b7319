/*
 * Reports memory and session figures for each JRun server by reading the last line of its metrics
 * log under homeDir/logs. computeMeasures rebuilds the list of log files at most once an hour. It
 * keeps a stored modification time and a first-visit flag per file, at matching indexes in
 * parallel lists, and parses a file only when its time has advanced since the previous run. Each
 * server gets four values, added under the part of the file name before its first hyphen, with -1
 * for values that could not be read.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class JRunServerTest extends GenericTest {
	
	/**
	 * The four reported values; resetValue sets all of them to -1 and setMeasures sends them in
	 * this order.
	 */
	double totalMemory;
	double freeMemeory;
	double numOfSessions;
	double numOfSessionsInMem;
	String homeDir;
	String temp; 
	String fileName;
						
	BufferedReader data;
	String line;
	StringTokenizer st;
	long lastModifiedTime; 
	long newTime; 
	File f = null;
	boolean flag = true;
	ArrayList measureList = null;
	long startTime;
	String servList[] = null;
	EgDateInfo date = new EgDateInfo();
	int i;
	String serverName = null; 
	boolean debug = false;

	/**
	 * Parallel lists indexed like servList: the file time stored at the last update, the time read
	 * on this run, and whether the file has yet to be visited since the list was rebuilt.
	 */
	ArrayList lastModifiedTimeList = new ArrayList();
	ArrayList currentModifiedTimeList = new ArrayList();
	ArrayList flagList = new ArrayList();
	boolean firstTime = true;
	long msecPerHour = 3600000;
	
	
	/**
	 * Runs ten rounds of executeTest ten seconds apart; exceptions in a round are ignored, and
	 * params is not used.
	 */
	public static void main(String args[]) {
		JRunServerTest test = new JRunServerTest(args);
		Hashtable params = new Hashtable();

		for (int i=0; i<10; i++) {
			try {
				test.executeTest();
				
				Thread.sleep(10000);
			} catch (Exception e) {
			}
		}	
	}

	/**
	 * Expects -host, -port and -homeDir at positions 0, 2 and 4; a wrong flag prints usage and
	 * stops parsing. computeMeasures replaces homeDir with the value from params.
	 */
	public JRunServerTest(String args[]) {
		super(args);
		setMeasureCount(4);
		startTime = 0;
		
		if ((args.length < 2) || (!args[0].equalsIgnoreCase("-host"))) {
			usage();
			return;
		}
		
		
		if ((args.length > 2) && 
			(!args[2].equalsIgnoreCase("-port"))) {
			usage();
			return;
		}
				
		if ((args.length > 4) &&
			(!args[4].equalsIgnoreCase("-homeDir"))){
				
			usage();
			return;
		}
		// args[5] is read only when six or more arguments were given.
		if (args.length > 5) {
			homeDir = args[5];
		}
	}

	public void usage() {
		System.err.println("Usage: JRunThreadTest -host <targetHost> "
		+ "-port <Port> -homeDir <homeDir> ");
	}
	
	/**
	 * Compares the file's current time with the stored one at the shared index i. Only a strictly
	 * newer time counts, and it then becomes the stored time, so each change is reported once.
	 */
	public synchronized boolean CheckForUpdate(File modifiedTestFile){
		boolean modified = false;
			
		currentModifiedTimeList.set(i,new Long(modifiedTestFile.lastModified()));
		if (debug)
			System.out.println("currentModifiedTimeList :" + currentModifiedTimeList.get(i) +
								" lastModifiedTimeList:" + lastModifiedTimeList.get(i));					 

		if ((Long)currentModifiedTimeList.get(i)  > (Long)lastModifiedTimeList.get(i)){					  
			lastModifiedTimeList.set(i, currentModifiedTimeList.get(i));
			modified = true;
		} else {
			modified = false;
		}
		
		return modified;
	}
		
	/**
	 * Empties the list by removing its first element as many times as its starting size.
	 */
	public void cleanUpArrayList(ArrayList currentModifiedTimeList){
		int size = currentModifiedTimeList.size();
		for (int i =0; i < size; i++){
			currentModifiedTimeList.remove(0);
		}	
	}
	
	public void computeMeasures(Hashtable params) {
		measureList = new ArrayList();
		/*
		 * Do measure computations
		 */ 

		if (!params.containsKey("homeDir")) {
			setErrorMessage("Home path to JRun server has not been passed");
			return;
		} 
		homeDir = (String) params.get("homeDir");
			
		// A startTime of 0 marks the first call. After that, the list is rebuilt once it is over
		// an hour old, and all three parallel lists are cleared so they can be refilled to match
		// the new servList.
		if (((System.currentTimeMillis() - startTime) > msecPerHour) || 
			(startTime ==0)){
			servList = getServerList(homeDir);
			startTime = System.currentTimeMillis();
			firstTime = true;
			cleanUpArrayList(currentModifiedTimeList);
			cleanUpArrayList(lastModifiedTimeList);
			cleanUpArrayList(flagList);
		}
			 
		if(firstTime && servList != null){
			for ( int i =0; i < servList.length; i++){
				currentModifiedTimeList.add(i, new Long(0));
				lastModifiedTimeList.add(i, new Long(0));	
				flagList.add(i, new Boolean(true));
			}
			firstTime = false;
		}
	
		// The field i is also the index used by CheckForUpdate
		i = 0;
		if (servList != null){
			
			for (i = 0; i < servList.length; i++){
				measureList = new ArrayList();
				fileName =  homeDir + "/logs/" + servList[i];
				// For example, server1-metrics.log gives the server name server1.
				serverName = servList[i].substring(0, servList[i].indexOf("-"));	
				
				f = new File(fileName);
								
				// On the first visit, the stored time is set to the file's current time.
				// CheckForUpdate then sees no change, so the server reports -1 values until the
				// file is next written.
				if ((Boolean)flagList.get(i) == true){
					lastModifiedTimeList.set(i,new Long(f.lastModified()));
					flagList.set(i, new Boolean(false));
				} 								
				
				if (CheckForUpdate(f)){	
				
					try {	
						data = new BufferedReader(new FileReader(fileName)); 		
		
						if (data == null){
							setErrorMessage("No data in file");
							return;
						}
		
						String temp = "";
						// Only the last line of the log is kept.
						while ((line = data.readLine()) != null){
							temp = line; 
						}	 
							 
						data.close();
						data = null;
						
						// With 19 tokens, the first eight are skipped; with 17, the first six. The
						// next four are total memory, free memory, sessions and sessions in
						// memory. With any other count, the fields keep their earlier values.
						if ((temp != null) &&(temp.indexOf("metrics") > 0)){
							st = new StringTokenizer(temp);
							if (st.countTokens() == 19){
								st.nextToken();	st.nextToken();	st.nextToken();	st.nextToken();st.nextToken(); st.nextToken();
								st.nextToken();st.nextToken();
								totalMemory		= Double.parseDouble(st.nextToken())/(1024);
								freeMemeory		= Double.parseDouble(st.nextToken())/(1024);
								numOfSessions	= Double.parseDouble(st.nextToken());
								numOfSessionsInMem = Double.parseDouble(st.nextToken());
								
							} else if(st.countTokens() == 17){
								st.nextToken();	st.nextToken();	st.nextToken();	st.nextToken();st.nextToken(); st.nextToken();
								totalMemory		= Double.parseDouble(st.nextToken())/(1024);
								freeMemeory		= Double.parseDouble(st.nextToken())/(1024);
								numOfSessions	= Double.parseDouble(st.nextToken());
								numOfSessionsInMem = Double.parseDouble(st.nextToken());		
							}
							
							if (debug){
								System.out.println("\nservList :" + serverName);
								System.out.println("totalMemory (MB)" +  totalMemory);
								System.out.println("freeMemeory(MB) " + freeMemeory); 
								System.out.println("numOfSessions (N)" + numOfSessions);
								System.out.println("numOfSessionsInMem (N)"+ numOfSessionsInMem); 		
							}		
							setMeasures();										
						} else {
							resetValue();
							setMeasures();	
						}
					} catch (FileNotFoundException ex) {
						setErrorMessage("The monitoring log file not found");
						
						if (debug){
							System.out.println("The monitoring log file not found");
						}
						resetValue();
						setMeasures();	
						
						try {
							if (data != null){
								data.close();
							}
							data = null;   			
						}catch (Exception e) {
						}
						// Continuing here moves on to the remaining servers for this run.
						continue;
					
					} catch (Exception e) {
						
						if (debug){	 
							System.out.println("AA" + e);
						} 
						e.printStackTrace();
						
						resetValue();
						setMeasures();	
						try {
							if (data != null){
								data.close();
							}
							data = null;   			
						}catch (Exception e1) {
						}
						continue;
					}
				} else {
					// An unchanged file yields -1 for all four values.
					try {
						resetValue();
						setMeasures();	
						if (data != null){
							data.close();
						}
						data = null;
					} catch (Exception  e){
					}	
				}
			}
		}	
	 }

	/**
	 * Returns the names containing metrics.log after their first character, or null when the
	 * folder cannot be listed or is empty; the array can be empty if no name matches.
	 */
	private String[] getServerList(String homeDir){
		String tempDir = homeDir + "/logs";
		String tempList[];
		ArrayList newtempList = new ArrayList();
						
		tempList = new File(tempDir).list();

		if ((tempList == null) || (tempList.length == 0)) {
			return null;
		}
		for (int i =0; i< tempList.length; i++){	
			if (tempList[i].indexOf("metrics.log") > 0){
				newtempList.add(tempList[i]);
			}
		}
		String servList[] = new String[newtempList.size()];
		
		for (int i =0; i < servList.length; i++){ 
			servList[i] = (String)newtempList.get(i);	
		}
		return servList;
	}
							
	private void resetValue(){
		totalMemory = -1;
		freeMemeory = -1;
		numOfSessions = -1;
		numOfSessionsInMem = -1; 
	} 
	
 	/**
 	 * Appends to the list created for the current server and adds it under serverName.
 	 */
 	private void setMeasures(){
		measureList.add(new Double(totalMemory));
		measureList.add(new Double(freeMemeory));
		measureList.add(new Double(numOfSessions));
		measureList.add(new Double(numOfSessionsInMem));
		addNewMeasure(serverName,measureList);
	}
}
