/*
 * Polls eight scalar counters over SNMP on each computeMeasures call and reports each one as a
 * per-interval rate. Each value is read through getMeasure and collected in curList, then compared
 * against preList, which holds the previous call's values; rate divides the difference by
 * timeSinceLastTest. The first call has no previous values, so it reports a row of eight -5
 * values, the marker used throughout for an unavailable value. Rates therefore appear only from
 * the second call on the same instance.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class RZDDetailStatTest extends EgSnmpGenericTest {
    /**
     * Values of the current poll in the order tx, rx, txbytes, rxbytes, radioutil, interference,
     * clientnum, noisefloor; the rate code below reads them back by these positions.
     */
    private ArrayList curList = new ArrayList();
    /**
     * Values of the last completed poll. It is empty until the first call finishes, and that empty
     * state is what selects the all -5 row.
     */
    private ArrayList preList = new ArrayList();	
	/**
	 * Must equal the size of every record passed to addNewMeasure, which here is always eight.
	 */
	private final static int RUCKUS_DetailStat_MEASURE_COUNT = 8;
	
    public RZDDetailStatTest(String[] args) {
		        super(args);
        setMeasureCount(RUCKUS_DetailStat_MEASURE_COUNT);
       snmpPortNo = getValueForParam("snmpPort");
        snmpVersion =getValueForParam("snmpVersion");
        community = getValueForParam("snmpCommunity");
	 	isNewDynamicInfoTest=true;
    }

    public static void main(String[] args) {
		  	String args1[] = {"-host", "192.168.8.247", "-port", "NULL",
			"-snmpPort","161","-snmpversion","v1","-snmpCommunity","public"};
	RZDDetailStatTest obj = new RZDDetailStatTest(args1);
		obj.computeMeasures(new Hashtable());
    }

    public void computeMeasures(Hashtable params) {
        try {
			
////////// Get the statistics from the agent //////////
		 double tx;
		 double rx;
		 double txbytes;
		 double rxbytes;
		 double radioutil;
		 double interference;
		 double clientnum;
		 double noisefloor;
		 tx=getMeasure(".1.3.6.1.4.1.25053.1.2.1.1.1.15.8");
		 rx=getMeasure(".1.3.6.1.4.1.25053.1.2.1.1.1.15.5");
		 txbytes=getMeasure(".1.3.6.1.4.1.25053.1.2.1.1.1.15.9");
		 rxbytes=getMeasure(".1.3.6.1.4.1.25053.1.2.1.1.1.15.6");
		 radioutil=getMeasure(".1.3.6.1.4.1.25053.1.2.1.1.1.15.11.0");
		 interference=getMeasure(".1.3.6.1.4.1.25053.1.2.1.1.1.15.12.0");
		 clientnum=getMeasure(".1.3.6.1.4.1.25053.1.2.1.1.1.15.10.0");
		 noisefloor=getMeasure(".1.3.6.1.4.1.25053.1.2.1.1.1.15.7.0");
		
		
		curList=new ArrayList();
		curList.add(new Double(tx));
		curList.add(new Double(rx));
		curList.add(new Double(txbytes));
		curList.add(new Double(rxbytes));
		curList.add(new Double(radioutil));
		curList.add(new Double(interference));
		curList.add(new Double(clientnum));
		curList.add(new Double(noisefloor));
		
		
		double t1=-5;
		double t2=-5;
		double t3=-5;
		double t4=-5;
		double t5=-5;
		double t6=-5;
		double t7=-5;
		double t8=-5;
		
		if (curList!=null&&curList.size()>0) {		
			
			if (preList!=null&&preList.size()>0) {
				double t1N=((Double) curList.get(0)).doubleValue();
				double t2N=((Double) curList.get(1)).doubleValue();
				double t3N=((Double) curList.get(2)).doubleValue();
				double t4N=((Double) curList.get(3)).doubleValue();
				double t5N=((Double) curList.get(4)).doubleValue();
				double t6N=((Double) curList.get(5)).doubleValue();
				double t7N=((Double) curList.get(6)).doubleValue();
				double t8N=((Double) curList.get(7)).doubleValue();
				double t1P=((Double) preList.get(0)).doubleValue();
				double t2P=((Double) preList.get(1)).doubleValue();
				double t3P=((Double) preList.get(2)).doubleValue();
				double t4P=((Double) preList.get(3)).doubleValue();
				double t5P=((Double) preList.get(4)).doubleValue();
				double t6P=((Double) preList.get(5)).doubleValue();
				double t7P=((Double) preList.get(6)).doubleValue();
				double t8P=((Double) preList.get(7)).doubleValue();
				
				
				double temp1=-5;
				double temp2=-5;
				double temp5=-5;
				double temp6=-5;
				double temp7=-5;
				double temp8=-5;
				double temp9=-5;
				double temp10=-5;
			
				temp5=rate(t3N,t3P)/1024*1024;
				temp6=rate(t4N,t4P)/1024*1024;
			
								
				t1=t1N-t1P;
				t2=t2N-t2P;
				
				t3=(t5N-t5P);
				t4=(t6N-t6P);
				t7=(t7N-t7P);
				t8=(t8N-t8P);
				
				// Example: t1N 1500, t1P 1000 and timeSinceLastTest 10 give 50. If either reading
				// is -5, the result is -5 instead of a false difference.
				temp1=rate(t1N,t1P);
				temp2=rate(t2N,t2P);				
				temp7=rate(t5N,t5P);				
				temp8=rate(t6N,t6P);				
				temp9=rate(t7N,t7P);
				temp10=rate(t8N,t8P);
				
								
				// Record order follows curList, so positions 2 and 3 carry the byte rates held in
				// temp5 and temp6.
				ArrayList record=  new ArrayList();
				record.add(new Double(temp1));
				record.add(new Double(temp2));
				record.add(new Double(temp5));
				record.add(new Double(temp6));
				record.add(new Double(temp7));
				record.add(new Double(temp8));
				record.add(new Double(temp9));
				record.add(new Double(temp10));
				addNewMeasure(record);
				
			}else {
				ArrayList record=  new ArrayList();
				record.add(new Double(-5));
				record.add(new Double(-5));
				record.add(new Double(-5));
				record.add(new Double(-5));
				record.add(new Double(-5));
				record.add(new Double(-5));
				record.add(new Double(-5));
				record.add(new Double(-5));					
				addNewMeasure(record);
				
				
					}
				// Saved only after a record has been added. An exception earlier in the method
				// leaves the older values in place for the next call.
				preList=  curList;
				}
			
       } catch (Exception ex) {
            logToErrorFile("Error :", entity + "error occured in computeMeasures", ex.toString());
            ex.printStackTrace();
           
        }
    }
	
    /**
     * Runs the SNMP request for one OID, then walks the rhs entries by the positions of lhs and
     * parses each one as a double. The last entry decides the result; a failed request or an
     * unparseable last entry yields -5.
     */
    public double getMeasure(String oidStr) {
        boolean success = false;
        double val = -5;
        String key = null;
        String key_val = null;
        success = runSnmpCmdForOid(oidStr);
        if (success) {
            for (int i = 0; i < lhs.length; i++) {               
                key_val = rhs[i];
                try{
                val = Double.parseDouble(key_val);
                }catch (Exception ce) {
             val = -5;
			logToErrorFile("Error :", entity + "error occured in getMeasure", ce.toString());
			ce.printStackTrace();
				}
           	}   
		}
        return val;
    }

    /**
     * A -5 in either reading marks a missing value, so the result stays -5 rather than entering
     * the difference.
     */
    private double rate(double cur, double prev) {
        if (cur == -5 || prev == -5) {
            return -5;
        }
        return (cur - prev) / timeSinceLastTest;
    }
}
