/*
 * Gathers configuration for JVM memory pools and their memory managers, either over JMX through a
 * helper thread or by walking three SNMP tables, and records one measure per pool with
 * addNewMeasure. In JMX mode the main thread polls the helper until it finishes or the timeout
 * runs out, then splits each '#'-separated value into a measure list. In SNMP mode it reads the
 * lhs and rhs arrays after each runSnmpCmdForOid call to build pool name, pool type and manager
 * name tables keyed by index, then joins them through the manager-pool relation table. Failures
 * set configError.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

/**
 *  Class to discover configuration for JVM Memory Pools and Managers 
 */
public class JvmMemoryPools_cf extends JVMInstrumentation 
{
	
	/**
	 * Passed to setMeasureCount in the constructor.
	 */
	private int measurecount=3;
	private static String memPoolIndexOID =".1.3.6.1.4.1.42.2.145.3.163.1.1.2.110.1";
	private static String memMgrPoolRlnOID = ".1.3.6.1.4.1.42.2.145.3.163.1.1.2.120.1.2";
	private static String memMgrOID = ".1.3.6.1.4.1.42.2.145.3.163.1.1.2.100.1.2";
	

  	
	public JvmMemoryPools_cf(String[] args)
	{
		super(args);
		setConfigInfoTestFlag(true);
		setMeasureCount(measurecount);
	}
	


	/**
	 *  Computes the measures, either over JMX or over SNMP
	 */
	public void computeMeasures(Hashtable emptyHt)
	{
		
		Hashtable jmxHt = null;
	      int statusCode=0;
		  boolean status=false;
		  long timeout=this.timeout;
		  long timeSpent =  0;
		  long timeToSleep = 250;
		  long startTime = System.currentTimeMillis();
		 
		  
		  if (!isSnmp ) 
		  {
		  	
			 
			// The helper thread does the JMX work; the main thread only sleeps and polls isDone.
			JvmHelperThread job = new JvmHelperThread(entity, this, urlStr, userName, password);
			int itr = 0 ;
			
			// Suspend Main Thread for MaxAllowedTime ...
			while (true)
			{	
			    // suspend for the current sleep interval
			    suspendForPeriod(timeToSleep);
			    if (job.isDone() ) {
			          statusCode = job.getStatusCode();
			          status = job.isStatus();
			          jmxHt = job.getResult();
			          break;
			    	}
			          // compute time spent
	      
			    itr++;
	      
			    // On every fifth iteration timeSpent is taken from the wall clock, which corrects
			    // the running sum of sleep intervals used on the other iterations.
			    if (itr >= 5) {
			              itr = 0;
			              timeSpent = System.currentTimeMillis() - startTime;
			      }
					else timeSpent += timeToSleep;
	      	 	
			      
			    // On timeout the connection is closed and jmxHt stays null with statusCode 0, so
			    // the check below sets configError.
			    if (timeSpent >= timeout || timeToSleep <= 0 ) {
			        	job.closeJVMconnectionWhenInterrupt();
			        	break;
			    } else {
			    			// The last sleep is cut so the wait does not run past the timeout,
			    			// e.g. timeout 1000 and timeSpent 900 give a 100 ms sleep.
			    			long timeLeft =  timeout - timeSpent;
			          			if (timeLeft < timeToSleep) {
			                       timeToSleep =  timeLeft;
			      			}
			           }
		 }
		 
		 
		 
		 
 		      // Success needs both status code 100 and a true status.
 		      if (statusCode==100 && status) 
 		      {
			try 
			{
				if (jmxHt!=null && jmxHt.size() > 0 ) 
				{ 
					Set keyset =  jmxHt.keySet();
					Iterator iter = keyset.iterator();
					while(iter != null && iter.hasNext() ) 
					{
						ArrayList vect = new ArrayList();
						String key = (String) iter.next();
						String valStr = (String) jmxHt.get(key);
						// indexOf > 0 skips values with no '#' and values whose first '#' is the
						// first character.
						if ( valStr != null  && valStr.indexOf("#") > 0  ) 
				        {
				        	// A value such as "a#b" becomes the measure list [a, b] under its key.
				        	StringTokenizer st = new StringTokenizer(valStr,"#");
				        	while (st.hasMoreTokens()) vect.add(st.nextToken());
				              	addNewMeasure(key,vect);
				        }

				}
			}
			
			else {
			      configError = true;
			}

		}	catch(Exception e) {
		System.out.println (e.toString() + " in " + entity + " JMX mode..." );
		}
	 } else 
	        {
	        	configError = true;
	        	return;
	        }
		 
		 
}
		 
		 
	 else {
		  	// SNMP Mode
		  	
		  	
		  Hashtable mPlHt = new Hashtable();
		  Hashtable mMgrHt = new Hashtable();
		  Hashtable mPlTypeHt = new Hashtable();
		  Hashtable mgrPoolRlnHt = new Hashtable(); 
 		  
 		try {
		  	if (runSnmpCmdForOid(memPoolIndexOID) && lhs!=null ) 
	        {
			  for (int i = 0 ; i < lhs.length ; i++) 
	          {
	          		// Rows prefixed "2." hold pool names and "3." pool types, each keyed by the
	          		// last component of the row id; reading stops at the first "4." row.
	          		if (lhs[i].startsWith("2.")) 
	          		{
	          			String key = lhs[i].substring(lhs[i].lastIndexOf(".")+1);
	          			mPlHt.put(key, rhs[i]);
	          		}
	          			
	          		if (lhs[i].startsWith("3.")) 
	          		{
	          			String key = lhs[i].substring(lhs[i].lastIndexOf(".")+1);
	          			// Only the SNMP value "1" maps to "Heap Memory"; every other value,
	          			// including unexpected ones, is reported as "Non-Heap Memory".
	          			String value = (rhs[i].equals("1")) ? "Heap Memory"  :  "Non-Heap Memory" ; 
	          			mPlTypeHt.put(key, value);
	          		}
	          		
	          		 if (lhs[i].startsWith("4.")) break;
 
	          }
	        
	        }   	
	        
	        
	        if (runSnmpCmdForOid(memMgrOID) && lhs!=null ) 
	        {
				for (int i = 0 ; i < lhs.length ; i++) 
	          	{
	         		// Manager names are keyed by the full row id, which the relation rows below
	         		// use as the manager index.
	         		mMgrHt.put(lhs[i], rhs[i]);
	          	}
	        
	        }
	        
	        if (runSnmpCmdForOid(memMgrPoolRlnOID)) 
	        {
	        	for (int i = 0 ; i < lhs.length ; i++) 
	          	{
	          		String oid = lhs[i];	
	          		if (oid!= null &&  oid.indexOf(".")  > 0 )
	          		{
		          		// A relation row id "1.3" means manager 1 serves pool 3, so each pool
		          		// index maps to a list of manager indices.
		          		String mMgrIndx = oid.substring(0,oid.indexOf("."));
		          		String mPlIndx = oid.substring(oid.indexOf(".")+1);
		           	
		          		// The first manager seen for a pool creates its list; later ones are
		          		// appended.
		          		if (mgrPoolRlnHt != null && !mgrPoolRlnHt.containsKey(mPlIndx))
		          		{
		          			ArrayList vect = new ArrayList();
		          			vect.add(mMgrIndx);
		          			mgrPoolRlnHt.put(mPlIndx, vect);
		          		}
		          		else 
		          		{
		          			ArrayList vect =  (ArrayList) mgrPoolRlnHt.get(mPlIndx);
		          			vect.add(mMgrIndx);
		          			mgrPoolRlnHt.put(mPlIndx, vect);
		          		}
		          		
	          		}
	          		

	          	}
	        	
	        	
	        }
	        
	        if ( mPlHt != null  && mPlHt.size() > 0 )
	        {
	        	
			   	Set keyset =  mPlHt.keySet();
				Iterator iter = keyset.iterator();
				while(iter != null && iter.hasNext() ) 
				{
				 String mplIndx = (String)  iter.next();
				 String mplTagName  = (String) mPlHt.get(mplIndx);
				 String mplType =  (String) mPlTypeHt.get(mplIndx);
				 String mMgrNames = "";
				 // If a pool has no relation row, vect is null and vect.size() throws, so the
				 // handler below sets configError.
				 ArrayList vect = (ArrayList) mgrPoolRlnHt.get(mplIndx);
				 for (int i = 0; i < vect.size(); i++) 
				 {
				 		String mgrIndx = (String) vect.get(i);
				 		String mgrName = (String) mMgrHt.get(mgrIndx);
				 		// Manager names are joined with ", ", e.g. "A, B" for two managers.
				 		if (i == 0) mMgrNames = mgrName;
				 		else mMgrNames = mMgrNames + ", " + mgrName;	
				 }
				 
				 // Each pool's measure is its type followed by its manager names, stored under the
				 // pool name.
				 ArrayList measure = new ArrayList();
				 measure.add(mplType);
				 measure.add(mMgrNames);
				 addNewMeasure(mplTagName, measure) ;
				}
			} else configError = true;
			
								 	
	 }catch (Exception e){
	 	// Any exception in SNMP mode is logged and sets configError, while the JMX handler above
	 	// only logs.
	 	System.out.println (e.toString() + " in " + entity + " SNMP mode..." );
	 	configError = true;
	 } 
		  	
	}	
		  
		  
		  
		  
		  


	}
	
	
}
