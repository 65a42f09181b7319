/*
 * Gathers DB2 database and instance statistics by running shell scripts from the agent's bin
 * directory and saves them as a properties file in the agent config directory. main turns its
 * arguments into a "db2<name>.dat" file name and an instance name, then calls writeToFile.
 * writeToFile lists databases with db2GetDb.sh, runs db2Perf.sh for each database and
 * db2Instance.sh once, and keeps "key = value" lines whose value begins with a digit or is empty.
 * A ".loc" file created atomically serves as a lock between processes, with up to five attempts
 * one second apart.
 */
import com.egurkha.util.EgUtilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Properties;
import java.util.StringTokenizer;

public class EgPerfMonitor {
	private String scriptDir;
	private String outputFileName;
	private static EgConfigInfo configInfo = new EgConfigInfo();
	private EgUtilities egutil = EgUtilities.createInstance();
	public EgPerfMonitor() {
		super();
		scriptDir = EgConfigInfo.homeDir+"/bin/";
		outputFileName="";
	}
	/**
	 * Takes the first element of the script output as its list of lines and keeps the text after
	 * "=" on lines starting with "Database name"; e.g. "Database name = DB1" gives "DB1". A failed
	 * run yields an empty list, never null.
	 */
	private ArrayList getDatabases(){
		ArrayList databaseList = new ArrayList();
		String script = scriptDir+"db2GetDb.sh";		
		ArrayList dbs = egutil.getExecOutputLines(script);
           if(dbs == null || dbs.size() < 1){//Execution of script failed.
           	return databaseList ;
           }       
           ArrayList tmp = (ArrayList)dbs.get(0);
           String line2 = "";
           for(int j= 0; j<tmp.size();j++){
	           line2 = (String)tmp.get(j);
	           if(line2.trim().startsWith("Database name")) {
	           	StringTokenizer st = new StringTokenizer(line2,"=");
	           	if(st.hasMoreTokens()){
	           		st.nextToken();
	           		databaseList.add(st.nextToken().trim());	           		
	           	}
	           	
	           	
	           }   		               
       	}		
       return databaseList;
	}

 	/**
 	 * Sleeps until the deadline even across interruptions by recomputing the remainder; e.g. for
 	 * 1000 ms interrupted after 400 ms it sleeps about 600 ms more, and a non-positive period
 	 * returns at once.
 	 */
 	public static void suspendForPeriod(long period) {
        long endTS = System.currentTimeMillis() + period;
        while (period > 0)  {
		try {
                Thread.sleep(period);
		} catch (InterruptedException e) {}

            // Sleep again for whatever time remains
            period = endTS - System.currentTimeMillis();
        }
    }

	 private void writeToFile(String fileName , String _instanceName) {
		
		
		String dbName = "";
		String base="";
		OutputStream out = null;
		int extPosition = 0;
		String instanceName = _instanceName;
		outputFileName = configInfo.egAgentConfigDir+fileName;
		ArrayList dbns = this.getDatabases();
		if(dbns == null ) {
			return ;
		}		
		File f = null;
		try{
              if(fileName == null || fileName.equals("")){
               	//do nothing
              } else {
			// If fileName is empty or has no ".dat", base stays "" and the lock becomes ".loc";
			// "db2inst.dat" gives the lock "db2inst.loc".
			extPosition = fileName.lastIndexOf(".dat");	
              }
			if(extPosition != -1){
				base = fileName.substring(0, extPosition);
			}
			//Create a lock file
			f = new File (configInfo.egAgentConfigDir+base+".loc");
			int k=0;
			String exec_Script="";
			while(k<5){
				// createNewFile succeeds for only one caller while the file exists, so a false
				// result means another writer holds the lock.
				if ( f.createNewFile() ){// take a lock
				//write info into file
				Properties property = new Properties();
				property.setProperty("instanceName", instanceName);
				for( int i=0; i < dbns.size( ) ; i++ ) {
					dbName = (String) dbns.get( i );
					property.setProperty("numdb", new StringBuffer().append("").append(dbns.size()).toString());
					// Databases are recorded as "0dbName", "1dbName" and so on, with "numdb"
					// holding the count.
					property.setProperty(new StringBuffer().append(i).append("dbName").toString(), dbName);
					exec_Script = new StringBuffer().append(scriptDir).append("db2Perf.sh ").append(dbName).toString();                    
					ArrayList dbtmp = egutil.getExecOutputLines(exec_Script);                       
                    // A database whose script fails contributes only its name entry, not
                    // statistics.
                    if(dbtmp == null || dbtmp.size() < 1){//Execution of script failed.
                    	continue ;
					}
                    ArrayList tmp = (ArrayList)dbtmp.get(0);
                    
                    if(tmp == null || tmp.size()==0)continue;
					String line2 = "";
					for(int j= 0; j<tmp.size();j++){
						line2 = (String)tmp.get(j);
						String temp1 = ""; 
						if(line2.indexOf("=") != -1){
							StringTokenizer st = new StringTokenizer(line2,"=");
							if(st.hasMoreTokens()){
								temp1 = new StringBuffer().append(dbName).append(st.nextToken().trim()).toString();
								
							}
							String temp2 = "";
							StringBuffer temp = new StringBuffer();
							if(st.hasMoreTokens()) {
								temp2 = st.nextToken().trim() ;
								//If the value is a digit,we go on
								if(temp2.length() == 0 || !Character.isDigit(temp2.charAt(0))) continue;
							}
							// Keys are the database name plus the left side with spaces removed;
							// e.g. for DB1, "Lock waits = 12" becomes DB1Lockwaits=12, and a line
							// with nothing after "=" stores an empty value.
							StringTokenizer st1 = new StringTokenizer(temp1," ");
							while(st1.hasMoreTokens()){
								temp.append(st1.nextToken());
							}
							property.setProperty(temp.toString(),temp2);
						}	
															
					}																		               						
				}													
				// Instance lines use the same key rule but without a database prefix.
				exec_Script = scriptDir+"db2Instance.sh";                    
				ArrayList dbtmp = egutil.getExecOutputLines(exec_Script);                       
	            	  if(dbtmp != null && dbtmp.size() >= 1){
	              	  ArrayList tmp = (ArrayList)dbtmp.get(0);
	              	  if(tmp != null && tmp.size()!=0){	
	                        String line2 = "";
	                        for(int j= 0; j<tmp.size();j++){
	               	       line2 = (String)tmp.get(j);
	               	       if((line2.indexOf("=") >= 0)) {
	               	 	     
	               	   	     StringTokenizer st = new StringTokenizer(line2,"=");
	               	   	     if(st.hasMoreTokens()){
	               	   		    String temp1 = st.nextToken().trim();
	               	   		    String temp2 = "";
	               	   		    StringBuffer temp = new StringBuffer();
	               			    if (st.hasMoreTokens()){
	               				    temp2 = st.nextToken().trim();
	               			      //If the value is a digit,we go on
	               			        if(temp2.length() == 0 || !Character.isDigit(temp2.charAt(0)))continue;							
					}	               	   		    	               		 
	               	   		    StringTokenizer st1 = new StringTokenizer(temp1," ");
	               	   		    while(st1.hasMoreTokens()){
	               	   			   temp.append(st1.nextToken());
	               	   		    }		               	   		   
	               	   		   property.setProperty(temp.toString(),temp2);
	               	   	      }	               	   	   	                         	                    
	               	       }																		               						
                                }
                               	
	              	  }
	            	  }
				// The properties file is written and the lock released whether or not
				// db2Instance.sh returns some output, as a failed db2Perf.sh run is skipped.
				out = new FileOutputStream(outputFileName);
				property.store(out,null);
				out.close();											
				// The lock is removed only after the properties are written and the stream closed.
				f.delete();
				return;				  			
			} else {
				// After five failed attempts the method returns without writing the file.
				suspendForPeriod(1*1000);
				System.out.println("Waiting for lock ......");
			}					   						  				
			k++;
		} 			  	
	} catch (Exception re){
           	  // On any exception the stream is closed and the lock file removed so later runs are
           	  // not blocked.
           	  if(out != null)try{out.close();}catch(Exception e){}
           	  re.printStackTrace();
            if (f != null) {
               	f.delete();
           	  }
           }													   	
  }
  
  /**
   * With one argument it serves as both file-name part and instance name; with two, the first
   * names the file and the second the instance; other counts do nothing.
   */
  public static void main(String argv[]) throws IOException {
  	String instanceName="";
  	if(argv.length == 1){
  	instanceName = argv[0].trim();
  	String fileName = new StringBuffer().append("db2").append(instanceName).append(".dat").toString();
  	EgPerfMonitor pm = new EgPerfMonitor();
  	ArrayList dbns = pm.getDatabases();
  	if(dbns != null){
  	for(int i = 0; i<dbns.size(); i++);
  	}
  	pm.writeToFile(fileName,instanceName);
   }
  if(argv.length == 2 ){        	
  	String fileName = new StringBuffer().append("db2").append(argv[0].trim()).append(".dat").toString();
  	instanceName = argv[1].trim();
  	EgPerfMonitor pm = new EgPerfMonitor();
  	pm.writeToFile(fileName,instanceName);
  	}   
  }
}
