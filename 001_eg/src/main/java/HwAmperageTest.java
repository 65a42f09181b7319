/*
 * Reads amperage probe data over SNMP and reports three values per probe. computeMeasures picks
 * which vendor routine to run from three private flags. The Dell routine walks four table columns
 * with getMeasure and joins them by their shared row index. Each row becomes a descriptor from its
 * chassis and device index plus the first column's value, with the mapped state, the mapped status
 * and the raw reading as measures.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

class HwAmperageTest extends EgSnmpGenericTest{
	
	/**
	 * These scratch fields are overwritten for every row, so they hold only the last row's data.
	 */
	private String key = "";
	
	private String LocVal= "";	
	
	private String StatusVal= "";
	
	private String ReadingVal = "";
	
	private String StatesVal = "";
	
	private String info ="";
	
	private int Len =0;
	
	private String chasisIndex = "";
	
	private String deviceIndex = "";
	
private boolean isDell=false;
	
	private boolean isCpq=false;
	
	private boolean isIbm=false;
	
	public HwAmperageTest(String[] argList){
		super(argList);
		this.isDynamicInfoTest = true;
		this.snmpPortNo=this.getValueForParam("snmpPort");
		this.snmpVersion=this.getValueForParam("snmpVersion");
		this.community=this.getValueForParam("snmpCommunity");
		setMeasureCount(3);
		
	}
	public void computeMeasures(Hashtable hash){
	
		// With no vendor detected, every vendor test is run
		boolean flag=false;
		// The flags are private and never assigned in this class, so all stay false and every
		// routine runs. Dell, when flagged, takes precedence; Cpq or Ibm runs only as the sole
		// flag.
		if(isDell||isCpq||isIbm){
			flag=true;
		}
		if(isDell||!flag){
	      runDellAmperageTest();
		}
		if((!isDell&&isCpq&&!isIbm)||!flag){
	      runCpqAmperageTest();
		}
		if((!isDell&&!isCpq&&isIbm)||!flag){
	      runIbmAmperageTest();
		}
	
	}
	
	
	public void runDellAmperageTest(){
		
		String oid1=".1.3.6.1.4.1.674.10892.1.600.30.1.8";
		String oid2=".1.3.6.1.4.1.674.10892.1.600.30.1.4";		
		String oid3=".1.3.6.1.4.1.674.10892.1.600.30.1.5";
		String oid4=".1.3.6.1.4.1.674.10892.1.600.30.1.6";
 				
		
		
		Hashtable varHash1 = this.getMeasure(oid1);
 		Hashtable varHash2 = this.getMeasure(oid2);
		Hashtable varHash3 = this.getMeasure(oid3);
		Hashtable varHash4 = this.getMeasure(oid4);
		

		Enumeration keys= varHash1.keys();
		while(keys.hasMoreElements())
		{
			ArrayList measure=new ArrayList();
			key = (String)keys.nextElement();
			
			// Key "1.3" with first-column value N gives "chasis1_Amperage3_N"; a key without a dot
			// makes substring throw.
			Len=key.indexOf(".");
			
			chasisIndex=key.substring(0,Len);
			deviceIndex=key.substring(Len+1);
			
			info=(String)varHash1.get(key);
			info="chasis"+chasisIndex+"_"+"Amperage"+deviceIndex+"_"+info;
			
			StatesVal=(String)varHash2.get(key);
			// A row missing from a column gets "-5", which passes unchanged through getState and
			// getStatus.
			StatesVal=checkNull(StatesVal);
			double StatesCount=getState(StatesVal);
			
			StatusVal=(String)varHash3.get(key);
			StatusVal=checkNull(StatusVal);
			double StatusCount=getStatus(StatusVal);
			
			ReadingVal=(String)varHash4.get(key);
			ReadingVal=checkNull(ReadingVal);
		
			measure.add(new Double(StatesCount));
			measure.add(new Double(StatusCount));
			// A non-numeric reading throws NumberFormatException, which this method does not
			// catch.
			measure.add(new Double(ReadingVal));
			System.out.println("[HwAmpersgeTest]info========>"+info+"Measure=======>"+measure);
			addNewMeasure(info, measure);
			
		}			
		
		
	}
	
	public Hashtable getMeasure(String oid){
 		boolean flag = runSnmpCmdForOid(oid);
 		String value = "";
 		String objectName = "";
 		Hashtable varHash = new Hashtable();
 		if (flag)
 		{
 			// Pairs lhs[i] with rhs[i] after a successful walk; on failure the table stays empty,
 			// and an empty first column means no rows.
 			for (int i=0; i<lhs.length; i++)
 			{
 				varHash.put(lhs[i],rhs[i]);
 			}
 		}
 		return varHash;
 	}
	
	public String checkNull(String value)
	{
		if (value == null || value.length()==0)
			value = "-5";
		return value;
	}
	
	public double getStatus(String status)
	{
		double Status=Double.parseDouble(status);
		// Status 5 and 7 swap places; every other value passes through.
		if(Status==5.0)
		{
			return Status+2;
		}
		else if(Status==7)
		{
			 return Status-2;
		}
			else
			{
				 return Status;
			}
	}
	
	public double getState(String state)
	{
		double State=Double.parseDouble(state);
		double count=0.0;
		// State 2, 4 and 6 map to 0, 5 and 3; every other value passes through unchanged.
		if(State==2)
		{
			count = 0.0;
			return count;
		}
		else if(State==4)
		{
			 count = 5.0;
			  return count;
		}
		else if(State==6)
		{
			 count = 3.0;
			  return count;
		}
		else
		{ 
			 return State;
		}
	}
	
	public void runCpqAmperageTest(){}
	
	public void runIbmAmperageTest(){}

	public static void main(String[] args) {
      String[] argList={"-host","192.168.8.50","-port","NULL","-snmpPort","161","-snmpversion","v1","-snmpCommunity","public"};
      HwAmperageTest amp=new HwAmperageTest(argList);
      amp.computeMeasures(new Hashtable());
	}

}
