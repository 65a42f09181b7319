/*
 * Reports total, used and free memory and the used percentage for each stack unit. Three SNMP
 * tables are joined on the row key, with the unit-name table driving the loop. Used and free
 * memory are worked out from the total and the percentage.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class DellSwMemUTest extends EgSnmpGenericTest {
	
	/**
	 * Makes sure the empty-table message is logged only once per instance.
	 */
	boolean isFirst=true;

	public DellSwMemUTest(String[] args) {
		
		super(args);		
			this.setMeasureCount(4);
			this.snmpPortNo = this.getValueForParam("snmpPort" );
			this.snmpVersion =  this.getValueForParam("snmpVersion");
			this.community =  this.getValueForParam("snmpCommunity");
			this.isDynamicInfoTest =true;
	
	}

	@SuppressWarnings("unchecked")
	public void computeMeasures(Hashtable params) {
		try {					
		
			// All three tables share row keys. The loop follows unitname, so a row missing from
			// the other two gives a null.
			Hashtable<String,String> totalmem =this.getMeasure(".1.3.6.1.4.1.6027.3.19.1.2.6.1.4");
			Hashtable<String,String> unitname =this.getMeasure(".1.3.6.1.4.1.6027.3.19.1.2.1.1.15");
			Hashtable<String,String> usedmemper =this.getMeasure(".1.3.6.1.4.1.6027.3.19.1.2.8.1.5");
			if(unitname==null || unitname.size()==0){
				if(isFirst==true){
					this.logToErrorFile("Info :", "DellSwMemUTest error occured in getMeasure for targetHost:", this.targetHost);
					isFirst=false;
				}
				return;
			}
			
				
			double usedmem=0;
			double freemem=0;
			
			Enumeration<String> memEnum =unitname.keys();
			while(memEnum.hasMoreElements()){
				
				String detail_Index=memEnum.nextElement();				
				String unitno=unitname.get(detail_Index);
				String total_mem=totalmem.get(detail_Index);
				// Double.parseDouble throws on null, so a row missing from either table ends the
				// loop through the catch. Blank cells arrive as "-5" and parse normally.
				double usedpercent= Double.parseDouble(usedmemper.get(detail_Index));
				double total=Double.parseDouble(total_mem);
				
				// For example, total 2048 at 25 percent gives used 512 and free 1536. A negative
				// total or percentage, such as -5, makes both used and free -5.
				if(total>=0 && usedpercent>=0){
				 usedmem=(total*usedpercent)/100;
				 freemem=total-usedmem;
				}else{
					usedmem=-5;
					freemem=-5;
				}
				String measureName  = "Stack-Unit "+unitno;
				ArrayList measureList =  new ArrayList();
				
				// The order total, used, free, percent matches the four measures set in the
				// constructor.
				measureList.add(new Double(total));
				measureList.add(new Double(usedmem));
				measureList.add(new Double(freemem));
				measureList.add(new Double(usedpercent));
				
				
				
				this.addNewMeasure(measureName,measureList);
				System.out.println("[DellSwMemUTest]MeasureList====>"+measureList);
			}
		} catch(Exception exp){
			exp.printStackTrace();
		}

	}
		
	   public Hashtable getMeasure(String oid){		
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

			this.logToErrorFile("Error:", "DellSwMemUTest error occured in getMeasures",exp.toString());
			exp.printStackTrace();
		}
			
			return collectDetails;
		}
		

	
	
	
	
	public static void main (String agrs[])	{
		DellSwMemUTest test=new DellSwMemUTest(agrs);
		test.computeMeasures(new Hashtable());
	}
}
