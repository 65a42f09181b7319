/*
 * Runs the tmsh command "show sys performance" and parses its rows into per-section lists of
 * numbers, which subclasses share through the static totalHash. The command runs locally, or over
 * SSH for agentless Linux targets. collectMetrics runs the command at most once per roughly 90% of
 * measurePeriod for each reportingName, and one lock serialises it across all instances.
 * Subclasses call collectMetrics and then read totalHash.get(reportingName). setMeasures starts a
 * list for each primary row (Connections, HTTP, SSL, Service, Hit), and setMeasureValue appends
 * the values of that row's follow-on rows to the list.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class LtmSysPerformanceBase extends GenericTest {
	//Last execution time and collected metrics are kept per reportingName, so that multiple instances do not overwrite each other
	private static Hashtable lastTimeHash = new Hashtable();
	/**
	 * One lock object shared by every instance, so only one collectMetrics call runs at a time
	 * across all reportingNames.
	 */
	private static String sync = new String("F5_LTM_Sych");
	/**
	 * Working copy of this reportingName's last run time; lastTimeHash holds the value that
	 * carries over between instances.
	 */
	private long lastTime=0;
	/**
	 * Parsed metrics keyed by reportingName; each value is the Hashtable built by setMeasures, and
	 * the subclasses read it after calling collectMetrics.
	 */
	protected static Hashtable totalHash = new Hashtable();
	StringTokenizer st;	
	/**
	 * Rebuilt by each setMeasures run; setMeasureValue reads and extends it, so it must hold the
	 * current run's table.
	 */
	Hashtable metricHash=null;
	EgUtilities egutil = EgUtilities.createInstance();

	
	
	public LtmSysPerformanceBase(String[] fargs) {
		super(fargs);
		setMeasureCount(measureCount);	
		isNewDynamicInfoTest=true;
		// Stores 0 for this reportingName, so the next collectMetrics finds a full period elapsed
		// and runs the command.
		setLastExectionTime();
	}
	
	private void setLastExectionTime() {
		lastTimeHash.put(reportingName,new Long(lastTime));
	}
	private void getLastExectionTime() {
		// Unboxes the stored Long; the constructor has already stored an entry for this
		// reportingName.
		lastTime = (Long)lastTimeHash.get(reportingName);		
	}

	public void collectMetrics() {
		synchronized(sync){
			byte b = 1;
			long currentTime;
			getLastExectionTime();
			currentTime = System.currentTimeMillis();			
			long elapsedTime = currentTime - lastTime;
			// run the command at most once per measure period for each reportingName
			long MIN_WAIT_PERIOD = (long)(0.9*(measurePeriod));
			byte c = ((elapsedTime >= MIN_WAIT_PERIOD) ? b : 0);
			if(c == 1)	{
				lastTime = currentTime;
				setLastExectionTime();
			}
			if(c == 1) {
				System.err.println("Calling every five min for each reportingName:"+reportingName+ " Current TIme ::"+(new Date().toString()));               
				setMeasures();
				// Recorded again after the command finishes, so the next wait is measured from
				// completion rather than from the start.
				lastTime = System.currentTimeMillis();
				setLastExectionTime();
			}
		}
	}
	public void setMeasures(){
		EgJavaSSH ssh;

		try{
			ArrayList output = new ArrayList();
			if(!meAgentless){				
				output = egutil.getCommandOutputLines("echo \"show sys performance\" | tmsh",true);				
			} else {  //Agentless
				// Agentless output comes only from SSH or rexec with alos "linux"; in any other
				// case output stays empty and the method returns below.
				if(isSSH || isRexec){
					if(alos.equalsIgnoreCase("none") || aluser.equalsIgnoreCase("NONE")){
						errorMsg="LtmSysPerformanceBase  is configured in Agentless and os/aluser can't  be NONE for "+targetHost;
						logToErrorFile("ERROR",entity,errorMsg);					
					}
					if(alos.equalsIgnoreCase("linux")){
						ssh= new EgJavaSSH(targetHost,sshPort,aluser,alpassword);
						output = ssh.executeCommand("echo \"show sys performance\" | tmsh");						
					}
				}
			}
			System.out.println("[LtmSysPerformanceBase ] reportingName:"+reportingName+" output------------:"+output);
			if(output == null || output.size()==0 || output.isEmpty())
				return;
				metricHash=new Hashtable();	
 			ArrayList rowList = new ArrayList();
			// The first element of output is itself the list of text lines.
			rowList=(ArrayList)output.get(0);
			if(rowList != null && rowList.size()>0){
			String first="";
			String second="";
			double d=0;
			int index=1;
			String sub="";
			for(int i=0;i<rowList.size();i++){
				String line=(String)rowList.get(i);
				if(line == null || line.length() == 0 || line == null || line.length()<=0)
							continue;
			        if((line.startsWith("Connections")||line.startsWith("Client Connections")||line.startsWith("Server Connections")||line.startsWith("Service")||line.startsWith("In")||line.startsWith("Out")||line.startsWith("HTTP Requests")&&line.indexOf("HTTP Requests(/sec)")==-1||line.startsWith("SSL TPS")||line.startsWith("Hit Rate")||line.startsWith("Byte Rate")||line.startsWith("Eviction Rate"))){
					// Drops the last space-separated token of the row before tokenizing.
					line=line.substring(0,line.lastIndexOf(" "));
					StringTokenizer st = new StringTokenizer(line," ");
					ArrayList al=new ArrayList ();
                    first = st.nextToken();
					first=first.trim();
                    if(first.equalsIgnoreCase("Connections") || first.equalsIgnoreCase("HTTP")||first.equalsIgnoreCase("SSL")||first.equalsIgnoreCase("Service")||first.equalsIgnoreCase("Hit")){
						// A second Service row is appended to the existing Service list rather
						// than replacing it.
						if(first.equalsIgnoreCase("Service") && metricHash.containsKey("Service")){
							setMeasureValue(first,st);
							continue;
						}
						// Skips the second word of the label (for example TPS in "SSL TPS"), so
						// only numbers remain.
						if(first.equalsIgnoreCase("HTTP")||first.equalsIgnoreCase("SSL")||first.equalsIgnoreCase("Hit"))
							st.nextToken();
						while(st.hasMoreTokens()){
							String v=st.nextToken();
							v=v.trim();
							// A value containing K or M loses its last character and is divided by
							// 1024, e.g. "2048K" gives 2048/1024 = 2.0; other values are parsed as
							// they stand.
							if(v != null && v.indexOf('K') >= 0 || v.indexOf('M') >= 0){
								v =v.substring(0,v.length()-1);
								d=getDoubleValue(v);
								if(d > 0)
								  d=d/1024;
							}else
							 d=getDoubleValue(v);
								al.add(new Double(d));
						}
						metricHash.put(first,al);
					}else if((first.equalsIgnoreCase("Client") || first.equalsIgnoreCase("Server")) && metricHash.containsKey("Connections")){
						 setMeasureValue(first,st);
						 continue;
					}else if((first.equalsIgnoreCase("In") || first.equalsIgnoreCase("Out")) && metricHash.containsKey("Service")){
						setMeasureValue(first,st);continue;
					}else if((first.equalsIgnoreCase("Byte")||first.equalsIgnoreCase("Eviction")) && metricHash.containsKey("Hit")){
                      		setMeasureValue(first,st);continue;
					}
				 }
				}
				System.out.println("[LtmSysPerformanceBase]ReportingName:"+reportingName+" metricHash::"+metricHash);
		   }
	 	   		// Stored even when no row matched, leaving an empty table that subclasses treat as
	 	   		// no data.
	 	   		totalHash.put(reportingName,metricHash);
	    }catch(Exception e){
		  e.printStackTrace();
	    }
	}
  
/**
 * Maps a follow-on row's first word to its primary key, skips a label word where the row has one,
 * and appends the parsed values to the existing list for that key.
 */
private void setMeasureValue(String tag,StringTokenizer st) {
	ArrayList al=new ArrayList ();
   if(tag.equalsIgnoreCase("Client") || tag.equalsIgnoreCase("Server"))
            {
            tag="Connections";
            al=(ArrayList)metricHash.get(tag);
			// Skips the word that follows Client or Server.
			st.nextToken();
           }else if(tag.equalsIgnoreCase("Service") || tag.equalsIgnoreCase("In") || tag.equalsIgnoreCase("Out")){
			  tag="Service";
			 al=(ArrayList)metricHash.get(tag);
		     }else if(tag.equalsIgnoreCase("Byte") || tag.equalsIgnoreCase("Eviction")){
			   tag="Hit";
			   al=(ArrayList)metricHash.get(tag);
			   // Skips the word that follows Byte or Eviction.
			   st.nextToken();
		   }
				while(st.hasMoreTokens())
							{
							String v=st.nextToken();
 						    v=v.trim();
							double d=0;
							if(v != null && v.indexOf('K') >= 0 || v.indexOf('M') >= 0){
							 v =v.substring(0,v.length()-1);
							 d=getDoubleValue(v);
							 if(d > 0)
							   d=d/1024;
							}else
							 d=getDoubleValue(v);
							// K and M suffixes are handled as in setMeasures, and a value that
							// does not parse becomes 0.
							al.add(new Double(d));
							}
							metricHash.put(tag,al);
}
   /**
    * Returns 0 for any text that Double.parseDouble rejects.
    */
   private double getDoubleValue(String v) {
		double d=0.0;
		try{
		  d = Double.parseDouble(v);
		}catch(Exception ex){
		  d=0;
		}
	return d;
}

}
