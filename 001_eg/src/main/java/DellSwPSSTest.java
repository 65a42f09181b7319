/*
 * Reports the status of each power supply as one numeric measure. The unit-number and status
 * tables are walked by SNMP and joined on the row key, and each supply is named from its unit
 * number.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class DellSwPSSTest extends EgSnmpGenericTest {
	
	/**
	 * Makes sure the empty-table message is logged only once per instance.
	 */
	boolean isFirst=true;

	public DellSwPSSTest(String[] args) {
		super(args);
	
			this.setMeasureCount(1);
			this.snmpPortNo = this.getValueForParam("snmpPort" );
			this.snmpVersion =  this.getValueForParam("snmpVersion");
			this.community =  this.getValueForParam("snmpCommunity");
			this.isDynamicInfoTest =true;
		
	}

	@SuppressWarnings("unchecked")
	public void computeMeasures(Hashtable params) {
		try {			
			// Both tables share row keys: the first gives the unit number and the second the
			// status.
			Hashtable<String,String> pwrUnt= this.getMeasure(".1.3.6.1.4.1.6027.3.19.1.2.2.1.1");
			Hashtable<String,String> pwrhealthHash= this.getMeasure(".1.3.6.1.4.1.6027.3.19.1.2.2.1.2");
			if(pwrUnt==null || pwrUnt.size() ==0){
				if(isFirst==true){
					this.logToErrorFile("Info :", "SwitchPowrSuplyTest_ex error occured in getMeasure for targetHost:", this.targetHost);
					isFirst=false;
				}
				return;
			}
			
			Enumeration<String> pwrEnum = pwrUnt.keys();
			
			while(pwrEnum.hasMoreElements()){
				String key=pwrEnum.nextElement();
				
				String unitno=pwrUnt.get(key);
				String health= pwrhealthHash.get(key);
				
				// A status that is missing or blank becomes -5, so the supply is still reported.
				health = ((health==null || health.trim().length()==0)? "-5" : health);
				ArrayList measureList = new ArrayList();
				String measureName  = "PowerSupply-"+unitno;
				// Non-numeric status text throws here, and the catch skips the supplies that
				// remain.
				measureList.add(new Double(health));
				
				
				this.addNewMeasure(measureName,measureList);
			}

		} catch(Exception exp){
			exp.printStackTrace();
		}

	}
	
	/**
	 * Raw values are stored as they are, with no "-5" replacement. Hashtable rejects a null value,
	 * so a null cell ends the copy through the catch and leaves a partial map.
	 */
	public Hashtable getMeasure(String oid){
		boolean isRunCommand=this.runSnmpCmdForOid(oid);
		String getValCheck1= "";
		String getValCheck2= "";
		Hashtable<String,String> scanDetails = new Hashtable();
		try{
			if(isRunCommand==true){
				for(int rowSize=0; rowSize<this.lhs.length; rowSize++) {
						
					String key=this.lhs[rowSize];
					String value =this.rhs[rowSize];
					scanDetails.put(key,value);		    		
		    		    		  
				}
				
			}
		}
		catch(Exception exp) {


			this.logToErrorFile("Error:", "SwitchPowrSuplyTest_ex error occured in getMeasure",exp.toString());
			exp.printStackTrace();
		}

		return scanDetails;
	}
	
	
			
	

	
	
	public static void main (String agrs[]) {
		DellSwPSSTest test =new DellSwPSSTest(agrs);
		test.computeMeasures(new Hashtable());
	}

}
