import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * Reads the buffer cache table by SNMP and reports one row of 13 measures per table instance.
 */
public class CacheBufferTest extends EgSnmpGenericTest{
		
	//OIDs for the buffer cache
	  private static String 	buffSizeOid 	= ".1.3.6.1.4.1.16563.1.1.7.1.2";       //buffSize
	  private static String 	buffNumOid	= ".1.3.6.1.4.1.16563.1.1.7.1.3";	//buffNum
	  private static String 	buffBatchQOid	= ".1.3.6.1.4.1.16563.1.1.7.1.4";	//buffBatchQ
	  private static String 	buffIntOid	= ".1.3.6.1.4.1.16563.1.1.7.1.5";	//buffInt
	  private static String 	buffMaxIntOid	= ".1.3.6.1.4.1.16563.1.1.7.1.6";	//buffMaxInt
	  private static String 	buffMinReQOid	= ".1.3.6.1.4.1.16563.1.1.7.1.7";	//buffMinReQ
	  private static String 	buffMinReQBOid	= ".1.3.6.1.4.1.16563.1.1.7.1.8";	//buffMinReQB
	  private static String 	buffWrtQSzOid	= ".1.3.6.1.4.1.16563.1.1.7.1.11";	//buffWrtQSz
	  private static String 	buffWrtSzOid	= ".1.3.6.1.4.1.16563.1.1.7.1.13";	//buffWrtSz
	  private static String 	buffWrtMaxOid	= ".1.3.6.1.4.1.16563.1.1.7.1.14";	//buffWrtMax
	  private static String 	buffAvailOid	= ".1.3.6.1.4.1.16563.1.1.7.1.15";	//buffAvail
	  private static String 	buffMinOid	= ".1.3.6.1.4.1.16563.1.1.7.1.16";	//buffMin
	  
	  /**
	   * The 12 OID values plus one derived ratio; the measure array, list size and setMeasureCount
	   * all depend on this.
	   */
	  private static int numMeasures = 13; //12 measures + 1 derived measure
	  
	public CacheBufferTest(String []args) {
		super(args);
		
		 setMeasureCount(numMeasures);
	}
	
	
	  /**
	   * add one measure list per key returned by snmp
	   */
	  public void computeMeasures(Hashtable params)
	  {
		  Hashtable buffSize = new Hashtable();	  
		  Hashtable buffNum = new Hashtable();
		  Hashtable buffBatchQ = new Hashtable();
		  Hashtable buffInt = new Hashtable();
		  Hashtable buffMaxInt= new Hashtable();
		  Hashtable buffMinReQ = new Hashtable();
		  Hashtable buffMinReQB = new Hashtable();
		  Hashtable buffWrtQSz = new Hashtable();
		  Hashtable buffWrtSz = new Hashtable();
		  Hashtable buffWrtMax = new Hashtable();
		  Hashtable buffAvail = new Hashtable();
		  Hashtable buffMin = new Hashtable();
		  
		  double rate = 0;
		  
		  //call snmp to get buffer cache values, one table of values per oid keyed by instance
		    buffSize =  getFromSnmp(buffSizeOid);
		    buffNum =  getFromSnmp(buffNumOid);
		    buffBatchQ =  getFromSnmp(buffBatchQOid);
		    buffInt =  getFromSnmp(buffIntOid);
		    buffMaxInt =  getFromSnmp(buffMaxIntOid);
		    buffMinReQ =  getFromSnmp(buffMinReQOid);
		    buffMinReQB =  getFromSnmp(buffMinReQBOid);
		    buffWrtQSz =  getFromSnmp(buffWrtQSzOid);
		    buffWrtSz =  getFromSnmp(buffWrtSzOid);
		    buffWrtMax =  getFromSnmp(buffWrtMaxOid);
		    buffAvail =  getFromSnmp(buffAvailOid);
		    buffMin =  getFromSnmp(buffMinOid);
		    
		    // Only instances found in the buffSize table get a row; keys present only in other
		    // tables are ignored.
		    for (Enumeration e1 = buffSize.keys() ; e1.hasMoreElements() ; )
		    {
		    	//use the first oid table to get all the keys
		        String key = (String)e1.nextElement();
		        
		        //create new array for each key (to hold all measures for that key - all oids)
		        Double measure[] = new Double[numMeasures];
		        
		       //fill next line into measure array 
		        measure[0] = (Double)buffSize.get(key);
		        // An instance missing from one of the other tables leaves a null in that slot.
		        measure[1] = (Double)buffNum.get(key);
		        measure[2] = (Double)buffBatchQ.get(key);
		        measure[3] = (Double)buffInt.get(key);
		        measure[4] = (Double)buffMaxInt.get(key);
		        measure[5] = (Double)buffMinReQ.get(key);
		        measure[6] = (Double)buffMinReQB.get(key);
		        measure[7] = (Double)buffWrtQSz.get(key);
		        measure[8] = (Double)buffWrtSz.get(key);
		        measure[9] = (Double)buffWrtMax.get(key);
		        measure[10] = (Double)buffAvail.get(key);
		        measure[11] = (Double)buffMin.get(key);
		        
		        //compute derived measure for the key
		        if ((measure[10] != null) && (measure[3] != null))
		        {
			        double av = measure[10].doubleValue();
			        // buffInt over buffAvail as a percent; example: buffInt 30, buffAvail 120
			        // gives 25.0. buffAvail 0 gives
			        // Infinity or NaN.
			        double hitr = ((measure[3])/av) * 100;
			        
			        
			        measure[12] = new Double(hitr);
			        
			        //add measure for each key
				    List measureVec = new ArrayList();
				    for (int mm = 0; mm < numMeasures; mm++)
				    	measureVec.add(measure[mm]);
				    
				    addNewMeasure(measureVec); //add meaure to measure table for current key
				    
		        } //if meaures are there for the key
		    } //for each key for current oid file

	  }


	private Hashtable getFromSnmp(String oid)
	{
	    Hashtable values = new Hashtable();

	    boolean status = runSnmpCmdForOid(oid);
	    
	    // A failed command or no returned rows gives an empty table, so computeMeasures adds no
	    // rows.
	    if (status && (lhs != null) && lhs.length != 0)
	    {
	      for (int i = 0; i<lhs.length; i++)
	      {
	          try
	          {
	            // rhs[i] is the value paired with the instance key lhs[i].
	            double val = Double.parseDouble(rhs[i]);
	            values.put(lhs[i], new Double(val));
	          }
	          catch (Exception ex)
	          {
		            // A value that does not parse is stored as -5.0, so the key still appears in
		            // the table.
		            values.put(lhs[i], new Double(-5.0));
	          }
	        }
	    }
	    return values;

	}

	public static void main(String[] args)
	{
		// Local driver arguments for running the test by hand.
		String[] testArgs = {"-host", "192.168.10.53", "-port","161","-snmpPort", "161", "-snmpversion","v1","-snmpCommunity","public"};
		CacheBufferTest t = new CacheBufferTest(testArgs);
	    Hashtable db1 = new Hashtable();
	    t.computeMeasures(db1);
	}


}
