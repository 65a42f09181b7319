import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class JRunThreadTest extends GenericTest{
	/**
	 * Values for the server being processed; each computeMeasures iteration overwrites them before
	 * setMeasures reads them.
	 */
	double threadUtilPct;
    double waitingThreadCount;
    double totalThreadCount;
	double busyThreadCount;

	String homeDir=null;
	String temp =null;
	String fileName; 
	BufferedReader data;
    String line;//for monitoring log file
	StringTokenizer st;
    File f=null;
	long lastModifiedTime, newTime;
	boolean flag=true;
	String serverName=null;
	long startTime;
    EgDateInfo date = new EgDateInfo();
	boolean debug= false;
	long msecPerHour= 60*60*1000;
	String [] servList = null;
	/**
	 * Loop index shared by computeMeasures and CheckForUpdate, which reads slot i of the time
	 * lists.
	 */
	int i;
	ArrayList lastModifiedTimeList=new ArrayList();
	ArrayList currentModifiedTimeList=new ArrayList();
	ArrayList flagList = new ArrayList();
	ArrayList measureList=null;
	boolean firstTime=true;

	/**
	 * Ten test cycles 10 seconds apart; exceptions are ignored per cycle.
	 */
	public static void main(String args[]) {
		JRunThreadTest test = new JRunThreadTest(args);
		Hashtable parmList = new Hashtable(); 
		
		for(int i=0;i<10;i++){
			try{
				test.executeTest();
				Thread.sleep(10000);
			}catch(Exception e) {}
		}
	}

	public JRunThreadTest(String args[]) {
	    super(args);
		// Three matches the values setMeasures adds per server.
		setMeasureCount(3);
		startTime=0;
		if( args.length >= 2 && args[0].equalsIgnoreCase("-host") ){
			if( args.length > 2 && (!args[2].equalsIgnoreCase("-port")) ){
				usage();
				return;
			}

			if( args.length > 4 && (!args[4].equalsIgnoreCase("-homeDir")) ){
				usage();
				return;
			}
			else if( args.length > 5 ) homeDir = args[5];
		}
		else {
            usage();
			return;
		}
	}

	public void usage(){
		System.err.println("Usage: JRunThreadTest -host <targetHost> -port <Port> -homeDir <homeDir> ");
	}

	/**
	 * Returns true only when f's modification time is later than the stored one for slot i, and
	 * advances the stored time in that case.
	 */
	public synchronized boolean CheckForUpdate(File f){
		
		currentModifiedTimeList.set(i,new Long(f.lastModified()));
		
		if( ((Long)currentModifiedTimeList.get(i)).longValue() > ((Long)lastModifiedTimeList.get(i)).longValue()){
			lastModifiedTimeList.set(i,currentModifiedTimeList.get(i));
			return true;
		}
        else return false;

	}

	/**
	 * Empties the list by removing index 0 as many times as its starting size.
	 */
	public void cleanUpArrayList(ArrayList a){
		int s=a.size();
		for(int j=0;j<s;j++ )
			 a.remove(0);
	}

	public void computeMeasures(Hashtable parmList) {
      
		if(!parmList.containsKey("homeDir")){
			setErrorMessage("Home path to JRun server has not been passed");
			return;
		}
		else
			homeDir=(String)parmList.get("homeDir");
		// Runs on the first call or after more than an hour; clearing the lists here is required
		// because the refill below appends by index and assumes empty lists.
		if(((System.currentTimeMillis()-startTime) > msecPerHour) || startTime ==0){//if time elapsed > one hour, reset startTime and refresh servList
		   servList = getServerList(homeDir);
		   startTime=System.currentTimeMillis();
		   firstTime=true;
		   cleanUpArrayList(currentModifiedTimeList);
		   cleanUpArrayList(lastModifiedTimeList);
		   cleanUpArrayList(flagList);
		}
		
		if(firstTime){
			for(int k=0;servList!=null && k<servList.length;k++){
				currentModifiedTimeList.add(k,new Long(0));
				lastModifiedTimeList.add(k,new Long(0));
				flagList.add(k,new Boolean(true));
			}
			firstTime=false;
		}

		// Each server gets a fresh measureList so every addNewMeasure call receives its own three
		// values.
		for (i=0; servList!=null && i < servList.length; i++){
			measureList = new ArrayList();
			fileName=homeDir+"/logs/"+servList[i];
			// Text before the first '-' names the server; a file name lacking '-' makes substring
			// throw.
			serverName=servList[i].substring(0,servList[i].indexOf("-"));
			f=new File (fileName);
			
			// The first pass records the current file time as the baseline, so that cycle reports
			// -1 and later modifications are parsed.
			if(((Boolean)flagList.get(i)).booleanValue()) {
				lastModifiedTimeList.set(i,new Long(f.lastModified()));
				flagList.set(i,new Boolean(false));
			}

            if(CheckForUpdate(f)){//if the log file was modified, read its last line
				try{
					data = new BufferedReader(new FileReader (fileName));
					
					if(data == null){ 
    					setErrorMessage("No data in file");
      					return;
					}
					//get the last line in the metrics log file
					String lastLine="";
					while ((line = data.readLine()) != null) lastLine = line;
					data.close();
					data = null;

					// An empty file or a last line without "metrics" after position 0 reports -1
					// values.
					if(lastLine != null && (lastLine.indexOf("metrics") > 0)){ 
						st = new StringTokenizer(lastLine);
				  	 
						// 19 tokens: skip five, then tokens 6–8 are busy, waiting and total
						// threads; 17 tokens: skip three and read tokens 4–6 with parse. Other
						// counts keep the previous values.
						if(st.countTokens()==19){
							st.nextToken();
							st.nextToken();
							st.nextToken();
							st.nextToken();
							st.nextToken();
								
							busyThreadCount=Double.parseDouble(st.nextToken());  
							waitingThreadCount=Double.parseDouble(st.nextToken());  
							totalThreadCount=Double.parseDouble(st.nextToken());
						}else if(st.countTokens()==17){
							st.nextToken();
							st.nextToken();
							st.nextToken();
								
							busyThreadCount=parse(st.nextToken());  
							waitingThreadCount=parse(st.nextToken());  
							totalThreadCount=parse(st.nextToken());
						}
						// Example: 5 busy of 20 total gives 25.0 percent; a zero or negative total
						// gives 0.0.
						if(totalThreadCount >0.0)
							threadUtilPct=busyThreadCount/totalThreadCount*100.0;
						else threadUtilPct=0.0;

						if(debug){
							System.out.println("\nservList :"+serverName);
							System.out.println("threadUtilPct (%)"+threadUtilPct);
							System.out.println("waitingThreadCount(N) "+waitingThreadCount);
							System.out.println("totalThreadCount (N)"+totalThreadCount);
						}

						setMeasures();
					}else{
                        resetValue();
				        setMeasures();
					}
				}catch (FileNotFoundException e) { 
	           	    setErrorMessage("The monitoring log file not found");
		            if(debug) System.out.println("The monitoring log file not found");
					resetValue();
				    
					setMeasures();
					try{
					    if( data != null )
							data.close();
						data = null;
					} catch(Exception ee) {}
					// A missing file moves on to the remaining servers for this call.
					continue;
				} catch(Exception e) {
	           	     // Other failures, such as a number that will not parse, report -1 values and
	           	     // continue with the next server.
	           	     if(debug) System.out.println("AA"+e);
					 e.printStackTrace();
					resetValue();
					setMeasures();
					try{
					    if( data != null )
							data.close();
						data = null;
					}catch(Exception ee) { }
					continue;
				}
			}else{
                // An unchanged log still emits a row of -1 values for its server.
                try{//no change since the last check, report -1 values
					resetValue();
						
				    setMeasures();
					if( data != null )
						data.close();
					data = null;
	            }catch(Exception e){	}						
			}
		}
	}

    private String[] getServerList(String homePath){

		String path = homePath + "/logs"; 

  		ArrayList servListtemp = new ArrayList();

		String[] serverListtemp=new File(path).list();
		// A missing or empty logs directory yields null, which makes computeMeasures skip every
		// server.
		if( ( serverListtemp == null ) || ( serverListtemp.length == 0 ) ){
			return null;
		}
		for(int i = 0; i < serverListtemp.length; i++){
			// The match must start after index 0, so a file named exactly "metrics.log" is
			// excluded.
			if(serverListtemp[i].indexOf("metrics.log") > 0)
				servListtemp.add(serverListtemp[i]);
		}
		String[] servList = new String[servListtemp.size()];
		for(int i=0; i<servList.length; i++) 
		   servList[i]=(String)servListtemp.get(i);

		return servList;
	}

	/**
	 * -1 marks all three measures as unavailable.
	 */
	private void resetValue(){
		threadUtilPct=-1;
		waitingThreadCount=-1;
		totalThreadCount=-1;
	}

	private void setMeasures(){
		measureList.add(new Double(threadUtilPct));
		measureList.add(new Double(waitingThreadCount));
		measureList.add(new Double(totalThreadCount));
		addNewMeasure(serverName,measureList);
	}
    
	/**
	 * Braced or plus-containing tokens drop their first and last characters and sum the parts
	 * around "+", e.g. "{3+4}" gives 7.0.
	 */
	private double parse(String a){
		if(a.startsWith("{") || a.indexOf("+") >=0){
            a=a.substring(1,a.length()-1);
			int i=a.indexOf("+");
			if(i < 0) return Double.parseDouble(a);
			else return Double.parseDouble(a.substring(0,i))+Double.parseDouble(a.substring(i+1));
		}else return Double.parseDouble(a);
	}
}
