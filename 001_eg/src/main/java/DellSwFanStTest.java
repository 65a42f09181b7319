/*
 * Reports the status of each fan tray as a single numeric measure. The tray-number table and the
 * status table are walked by SNMP and joined on the same row key, and each tray is named from its
 * number.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class DellSwFanStTest extends EgSnmpGenericTest {

	/**
	 * Makes sure the empty-table message is logged only once per instance.
	 */
	boolean isFirst=true;
	public DellSwFanStTest(String[] args) {
		super(args);
		
			this.setMeasureCount(1);
			this.snmpPortNo = this.getValueForParam("snmpPort" );
			this.snmpVersion =  this.getValueForParam("snmpVersion");
			this.community =  this.getValueForParam("snmpCommunity");
			this.isDynamicInfoTest =true;
	}

	@SuppressWarnings("unchecked")
	public void computeMeasures(Hashtable params)
	{
		
		try {			
			// Both tables are keyed by row index; the first supplies the tray number and the
			// second the status code.
			Hashtable   <String, String>unDetail= this.getMeasure(".1.3.6.1.4.1.6027.3.19.1.2.3.1.1");
			Hashtable   <String, String>healthHash= this.getMeasure(".1.3.6.1.4.1.6027.3.19.1.2.3.1.2");
			if(unDetail==null || unDetail.size() ==0){
				if(isFirst==true){
					this.logToErrorFile("Info :", "DellSwFanStTest error occured in getMeasure for targetHost:", this.targetHost);
					isFirst=false;
				}
				return;
			}
			
			Enumeration<String> DetailEnum = unDetail.keys();
			
			while(DetailEnum.hasMoreElements()){
				
				String key=DetailEnum.nextElement();
				String unitno=unDetail.get(key);	
				// A status that is missing or blank for a row becomes -5, so that tray is still
				// reported.
				String health=healthHash.get(key);
				
				health = ((health==null || health.trim().length()==0)? "-5" : health);
				
				ArrayList measureList = new ArrayList();
				// The measure name uses the tray-number value, not the row key.
				String measureName  = "FanTray-"+unitno;
				// Non-numeric status text throws here, and the catch stops the trays that remain.
				measureList.add(new Double(health));
				
				System.out.println("[DellSwFanStTest]MeasureList=====>"+measureList);
				this.addNewMeasure(measureName,measureList);
			}

		} catch(Exception exp){
			exp.printStackTrace();
		}

	}

	/**
	 * Maps each row key to its value, with null or blank cells replaced by "-5". A failed command
	 * gives an empty map.
	 */
	public Hashtable getMeasure(String oid){	
		
		boolean isRunCommand=this.runSnmpCmdForOid(oid);
		String getValCheck1= "";
		String getValCheck2= "";
		Hashtable<String,String> scanDetails = new Hashtable();
		try{
			if(isRunCommand==true){
				for(int rowSize=0; rowSize<this.lhs.length; rowSize++) {
					String key =this.lhs[rowSize];
					 String value="";
					 if(this.rhs[rowSize]!=null && this.rhs[rowSize].trim().length() > 0){
						 	value=this.rhs[rowSize];
				    }
					 else{
						    value="-5";
						 
					 }	 
					scanDetails.put(key, value);
					 
				   
				}
			}
		}
		catch(Exception exp) {


			this.logToErrorFile("Error:", "DellSwFanStTest error occured in getMeasure",exp.toString());
			exp.printStackTrace();
		}

		return scanDetails;
	}

	
		
	
	
	public static void main(String agrs[]) {
		DellSwFanStTest test=new DellSwFanStTest(agrs);
		test.computeMeasures(new Hashtable());
	}
}
