/*
 * Reads four SNMP tables for each stack unit and reports its CPU load over 1 minute, 5 minutes and
 * 1 hour. The tables are joined on the shared row key, with the unit table driving the loop.
 * getMeasures turns blank cells into "-5".
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class DellSwCpuUtTest extends EgSnmpGenericTest {
	
	/**
	 * Makes sure the empty-table message is logged only once per instance.
	 */
	boolean isFirst=true;

	public DellSwCpuUtTest(String[] args) {
		
		super(args);		
		this.snmpPortNo = this.getValueForParam("snmpPort" );
		this.snmpVersion =  this.getValueForParam("snmpVersion");
		this.community =  this.getValueForParam("snmpCommunity");
		this.isDynamicInfoTest =true;
	
	}

	@SuppressWarnings("unchecked")
	public void computeMeasures(Hashtable params) {
		try {					
		    
			// The values of this table become the unit labels, and its keys select the rows in the
			// three load tables.
			Hashtable<String,String> unitCpu =this.getMeasures(".1.3.6.1.4.1.6027.3.19.1.2.1.1.15");
			
			Hashtable<String,String> one_min =this.getMeasures(".1.3.6.1.4.1.6027.3.19.1.2.8.1.2");
			
			Hashtable<String,String> five_min =this.getMeasures(".1.3.6.1.4.1.6027.3.19.1.2.8.1.3");
			
			Hashtable<String,String> one_hour =this.getMeasures(".1.3.6.1.4.1.6027.3.19.1.2.8.1.4");
			
			// Only the unit table is checked; empty load tables just give "-5" for every unit.
			if(unitCpu==null || unitCpu.size()==0){
				if(isFirst==true){
					this.logToErrorFile("Info :", "DellSwCpuUtTest error occured in getMeasure for targetHost:", this.targetHost);
					isFirst=false;
				}
				return;
			}
			
			Enumeration<String> unicpuEnum =unitCpu.keys();
			
				
			while(unicpuEnum.hasMoreElements()){
				
				String unitno=unicpuEnum.nextElement();				
				String cpu_cent=unitCpu.get(unitno);
				// A row missing from a load table gets the "-5" missing-value marker, so the
				// remaining units are still measured.
				String min1=one_min.get(unitno)!=null?one_min.get(unitno):"-5";
				String min5=five_min.get(unitno)!=null?five_min.get(unitno):"-5";
				String hour1=one_hour.get(unitno)!=null?one_hour.get(unitno):"-5";
				
				// The label comes from the unit table's value, not from its row key.
				String measureName  = "Stack-Unit "+cpu_cent;
				ArrayList measureList =  new ArrayList();
				// Non-numeric load text makes new Double throw; the catch then ends the loop for
				// the remaining units.
				measureList.add(new Double(min1));
				measureList.add(new Double(min5));
				measureList.add(new Double(hour1));
				
				
				this.addNewMeasure(measureName,measureList);
			}
		} catch(Exception exp){
			exp.printStackTrace();
		}

	}
	
	
	 /**
	  * Maps each row key to its value, with null or blank values replaced by "-5". A failed
	  * command gives an empty map.
	  */
	 public Hashtable getMeasures(String oid){		
		    boolean isRunCommand=this.runSnmpCmdForOid(oid);
			String getValCheck1= "";
			String getValCheck2= "";		
			
			Hashtable collectDetails = new Hashtable();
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
						 collectDetails.put(key, value);
					    		    		  
					}
				
				}
		}
		catch(Exception exp) {

			this.logToErrorFile("Error:", "DellSwCpuUtTest error occured in getMeasures",exp.toString());
			exp.printStackTrace();
		}
			
			return collectDetails;
		}
	
	 
	 /**
	  * Returns the last row's value, or "-5" if that value is empty. It returns "" when the
	  * command fails.
	  */
	 public String  getMeasure(String oid){		
			boolean isRunCommand=this.runSnmpCmdForOid(oid);
				String value = "";
			try{
				if(isRunCommand==true){
					for(int rowSize=0; rowSize<this.lhs.length; rowSize++) {
						value=this.rhs[rowSize];
						}

						if(value==null || value.length()==0)
							value="-5";
				}
			}
			catch(Exception exp) {
					this.logToErrorFile("Error:", "DellSwCpuUtTest error occured in getMeasure",exp.toString());
				exp.printStackTrace();
			}

				return value;
			}	

	
	
	
	public static void main(String agrs[]) {
		DellSwCpuUtTest test=new DellSwCpuUtTest(agrs);
		test.computeMeasures(new Hashtable());
	}
}
