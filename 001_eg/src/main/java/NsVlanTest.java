/*
 * Walks one SNMP table per run and reports six measures for each VLAN found in it. Each lhs entry
 * is split into a column prefix and a VLAN id, and columns 16 to 20 fill slots 0 to 4 of a
 * per-VLAN array held in infoHt. Each slot is then turned into a delta against the previous run
 * using the prev* tables keyed by VLAN id. Byte deltas are converted to megabytes, and the first
 * four deltas are divided by timeSinceLastTest. The prev* tables persist across calls and are
 * replaced by reinit whenever the table cannot be read.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class NsVlanTest extends EgSnmpGenericTest
{
	private static String runOid=".1.3.6.1.4.1.5951.4.1.1.24.1";
	
  private static int numMeasures=6;
  /**
   * 1048576 bytes per megabyte; for example a byte delta of 5,242,880 becomes 5.
   */
  private static double bToMb=1024*1024;
  
  /**
   * Previous raw counter per VLAN id, stored as Double; a missing key means no baseline yet.
   */
  private Hashtable prevRxBytes=new Hashtable();
  private Hashtable prevTxBytes=new Hashtable();
  private Hashtable prevRxPkts=new Hashtable();
  private Hashtable prevTxPkts=new Hashtable();
  private Hashtable prevDroppedPkts=new Hashtable();
  
  public NsVlanTest(String[] testInfo)
  {
    super(testInfo);
    setMeasureCount(numMeasures);   
    this.isDynamicInfoTest=true;
  }
  
  private double getValue()
	{
		if(this.lhs==null || this.lhs.length==0)
			return -5;
		
		double val=-5;
		
		try{
			val=Double.parseDouble(this.rhs[0]);
		}catch(Exception ex){}
		
		return val;
	}
  
  /**
   * Parses the rhs entry at the same index as the lhs entry, giving -5 when lhs is empty or when
   * the entry is missing or not numeric.
   */
  private double getValue(int index)
	{
		if(this.lhs==null || this.lhs.length==0)
			return -5;
		
		double val=-5;
		
		try{
			val=Double.parseDouble(this.rhs[index]);
		}catch(Exception ex){}
		
		return val;
	}
  
  /**
   * Drops all baselines, so after a failed poll the next successful run only records new baselines
   * and reports -5 deltas instead of differencing across the gap.
   */
  private void reinit()
  {
  	prevRxBytes=new Hashtable();
  	prevTxBytes=new Hashtable();
  	prevRxPkts=new Hashtable();
  	prevTxPkts=new Hashtable();
  	prevDroppedPkts=new Hashtable();
  }
  
  public void computeMeasures(Hashtable params)
  {    
  	// Maps each VLAN id to a double array of numMeasures slots, all starting at -5; only slots 0
  	// to 4 are ever filled.
  	Hashtable infoHt=new Hashtable();
  	
    if(!runSnmpCmdForOid(this.runOid))
    {
    	reinit();
    	return;
    }
    
    if(this.rhs==null || this.lhs==null)
    {
    	reinit();
    	return;
    }
    
    for(int i=0;i<this.lhs.length;i++)
    {
    	// Only the text after the first dot is taken as the VLAN id, so "17.12" gives column
    	// prefix 17 and id 12. Entries with no dot are skipped, and prefixes other than 16 to 20
    	// are ignored.
    	int indIndex=this.lhs[i].indexOf(".");
    	if(indIndex<0)
        continue;
    	
    	String vlanId=this.lhs[i].substring(indIndex+1);
    	
    	// indicates packets received on this interface
    	if(this.lhs[i].startsWith("16."))
    	{
    		double[] vals=(double[])infoHt.get(vlanId);
    		if(vals==null)
    		{
    			vals=new double[numMeasures];
    			for(int k=0;k<vals.length;k++)
    				vals[k]=-5;
    		}
    		
    		vals[0]=getValue(i);
    		
    		infoHt.put(vlanId,vals);
    		
    	}
    	// indicates bytes received on this interface
    	else if(this.lhs[i].startsWith("17."))
    	{
    		double[] vals=(double[])infoHt.get(vlanId);
    		if(vals==null)
    		{
    			vals=new double[numMeasures];
    			for(int k=0;k<vals.length;k++)
    				vals[k]=-5;
    		}
    		
    		vals[1]=getValue(i);
    		
    		infoHt.put(vlanId,vals);
    	}
    	// indicates packets transmitted on this interface
    	else if(this.lhs[i].startsWith("18."))
    	{
    		double[] vals=(double[])infoHt.get(vlanId);
    		if(vals==null)
    		{
    			vals=new double[numMeasures];
    			for(int k=0;k<vals.length;k++)
    				vals[k]=-5;
    		}
    		
    		vals[2]=getValue(i);
    		
    		infoHt.put(vlanId,vals);
    	}
    	// indicates bytes transmitted on this interface
    	else if(this.lhs[i].startsWith("19."))
    	{
    		double[] vals=(double[])infoHt.get(vlanId);
    		if(vals==null)
    		{
    			vals=new double[numMeasures];
    			for(int k=0;k<vals.length;k++)
    				vals[k]=-5;
    		}
    		
    		vals[3]=getValue(i);
    		
    		infoHt.put(vlanId,vals);
    	}
    	// indicates total packets dropped on this interface
    	else if(this.lhs[i].startsWith("20."))
    	{
    		double[] vals=(double[])infoHt.get(vlanId);
    		if(vals==null)
    		{
    			vals=new double[numMeasures];
    			for(int k=0;k<vals.length;k++)
    				vals[k]=-5;
    		}
    		
    		vals[4]=getValue(i);
    		
    		infoHt.put(vlanId,vals);
    	}    	    	
    }
    
    Enumeration keys=infoHt.keys();
    while(keys.hasMoreElements())
    {    	
    	String ifID=(String)keys.nextElement();
    	
    	double[] vals=(double[])infoHt.get(ifID);
    	
    	// Packet rate of ingress traffic in packets per second
    	if(vals[0]>=0)
    	{
    		// Each slot is differenced only when this run's value is non-negative, so an
    		// unavailable value leaves the old baseline untouched. With no usable baseline, the
    		// value is stored and -5 reported. A negative difference also reports -5, but the
    		// current value still replaces the baseline.
    		double val=-5;
    		Double d=(Double)prevRxPkts.get(ifID);
    		if(d==null || d.doubleValue()<0)
    		{
    			prevRxPkts.put(ifID,new Double(vals[0]));
    			vals[0]=-5;    		
    		}else{    		
    			val=vals[0]-d.doubleValue();
    			prevRxPkts.put(ifID,new Double(vals[0]));
    			vals[0]=val>=0 ? val : -5;
    		}
    		
    	}
    	
    	// Packet rate of outgoing traffic in packets per second
    	if(vals[2]>=0)
    	{
    		double val=-5;
    		Double d=(Double)prevTxPkts.get(ifID);
    		if(d==null || d.doubleValue()<0)
    		{
    			prevTxPkts.put(ifID,new Double(vals[2]));
    			vals[2]=-5;    		
    		}else{    		
    			val=vals[2]-d.doubleValue();
    			prevTxPkts.put(ifID,new Double(vals[2]));
    			vals[2]=val>=0 ? val : -5;
    		}    		
    	}
    	
    	// Packet rate of total dropped packets per second
    	if(vals[4]>=0)
    	{
    		double val=-5;
    		Double d=(Double)prevDroppedPkts.get(ifID);
    		if(d==null || d.doubleValue()<0)
    		{
    			prevDroppedPkts.put(ifID,new Double(vals[4]));
    			vals[4]=-5;    		
    		}else{    		
    			val=vals[4]-d.doubleValue();
    			prevDroppedPkts.put(ifID,new Double(vals[4]));
    			vals[4]=val>=0 ? val : -5;
    		}    		
    	}
    	
    	// incoming traffic in bytes
    	if(vals[1]>=0)
    	{
    		double val=-5;
    		Double d=(Double)prevRxBytes.get(ifID);
    		if(d==null || d.doubleValue()<0)
    		{
    			prevRxBytes.put(ifID,new Double(vals[1]));
    			vals[1]=-5;    		
    		}else{    		
    			val=vals[1]-d.doubleValue();
    			prevRxBytes.put(ifID,new Double(vals[1]));
    			
    			vals[1]=val>=0 ? val : -5;
    			
    			// Only positive deltas are scaled, so a zero stays 0 and -5 is not divided into a
    			// small negative.
    			if(vals[1]>0)    			
    				vals[1]=vals[1]/bToMb;
    		} 
    	}    	
    	
    	// outgoing traffic bytes
    	if(vals[3]>=0)
    	{
    		double val=-5;
    		Double d=(Double)prevTxBytes.get(ifID);
    		if(d==null || d.doubleValue()<0)
    		{
    			prevTxBytes.put(ifID,new Double(vals[3]));
    			vals[3]=-5;    		
    		}else{    		
    			val=vals[3]-d.doubleValue();
    			prevTxBytes.put(ifID,new Double(vals[3]));
    			
    			vals[3]=val>=0 ? val : -5;
    			
    			if(vals[3]>0)    			
    				vals[3]=vals[3]/bToMb;
    		}    		      
    	}    
    	
    	// Baselines above are already updated before this check, so when timeSinceLastTest is not
    	// positive the VLAN gets no row this run but its history still advances.
    	ArrayList al=new ArrayList();
    	
    	// rates for the first four measures
    	if(timeSinceLastTest<=0)
    		continue;
    	
    	// For example 5 MB received over a timeSinceLastTest of 10 gives 0.5; -5 entries pass
    	// through undivided.
    	for(int i=0;i<4;i++)
    	{
    		double val=-5;
    		if(vals[i]>=0)
    			val=vals[i]/timeSinceLastTest;
    		al.add(new Double(val));
    	}
    	
    	// dropped packets
    	al.add(new Double(vals[4]));
    	
    	// dropped packets percentage
    	double dropPct=-5;
    	// The percentage uses the undivided packet deltas still held in vals: 300 received, 200
    	// sent and 10 dropped give 10*100/500 = 2, capped at 100. It is -5 when either packet
    	// delta or the drop delta is missing, or when the packet total is 0.
    	double totalPkts=-5;
    	if(vals[0]>=0 && vals[2]>=0){
    		totalPkts=vals[0]+vals[2];
    		if(vals[4]>=0 && totalPkts!=0){
    			dropPct=vals[4]*100/totalPkts;
    			if(dropPct>100)
    				dropPct=100;	
    		}else
    			dropPct=-5; 
    	}else
    		dropPct=-5; 
    	
    	al.add(new Double(dropPct));
    	
    	// Each VLAN adds its own row keyed by its id; VLANs that disappear from the table keep
    	// their baselines until reinit runs.
    	addNewMeasure(ifID,al);
    }        
  }
}
