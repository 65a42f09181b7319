/*
 * Reads one SNMP OID through the inherited runSnmpCmdForOid, which fills the parallel lhs and rhs
 * arrays, and picks voltage, temperature and a charge value by each row's suffix. The three go to
 * addNewMeasure in that order; a missing row leaves -5, and a failed query reports nothing.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class ExtBatteryInfoTest extends EgSnmpGenericTest {
	
	private static String startOid=".1.3.6.1.4.1.318.1.1.1.2.2";
	private static int numMeasures = 3;

	public ExtBatteryInfoTest(String args[]){
		super(args);
		setMeasureCount(numMeasures);
	}

	/**
	 * Parses the text after the first colon, so "INTEGER: 27" gives 27; unparsable text leaves -5.
	 */
	private double getValue(String cmdLine){
		if(cmdLine == null || cmdLine.length() == 0)
			return -5d;
		double val = -5d;
		try{
			String tempStr = cmdLine.substring(cmdLine.indexOf(":")+1,cmdLine.length()).trim();
			val = Double.parseDouble(tempStr);
			System.out.println("[UpsStatusTest] D value is ==>"+val);
		}catch(Exception ioe){
			ioe.printStackTrace();
		}
		return val;
	}

	public void computeMeasures(Hashtable params){
		double battTemp = -5 ;
		double battVoltage = -5 ;
		double batCharge = -5 ;
		
		try{
			if(!runSnmpCmdForOid(startOid))
				return;
			
			for(int i=0;i<lhs.length;i++){
				
				if(lhs[i].startsWith("1.0")){
					battVoltage = getValue(rhs[i]);
					
				}
				else if(lhs[i].startsWith("2.0")){
					battTemp = getValue(rhs[i]);
				}
				else if(lhs[i].startsWith("4.0")){
					// Parsed as is rather than through getValue: code 2 is reported as 0 and 1 as
					// 100; a parse failure skips reporting for this run.
					batCharge = Double.parseDouble(rhs[i]);
					if(batCharge ==2)
						batCharge =0;
					else if(batCharge ==1)
						batCharge =100;
				}
			}
			ArrayList measureList = new ArrayList();

			measureList.add(new Double(battVoltage));
			measureList.add(new Double(battTemp));
			measureList.add(new Double(batCharge)); 
			
			System.out.println("MeasureList  :"+measureList);
			addNewMeasure(measureList);
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static void main(String argv[]){
		ExtBatteryInfoTest obj = new ExtBatteryInfoTest(argv);
		obj.computeMeasures(new Hashtable());
	}
}
