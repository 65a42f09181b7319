import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Reports one value, taken from column 1 of the same walk that UpsBattDetailsTest uses.
 */
public class UpsBattStatusTest extends EgSnmpGenericTest {

	private static String oid = ".1.3.6.1.2.1.33.1.2";
	
	public UpsBattStatusTest(String[] args) {
		super(args);
		setMeasureCount(1);
	}
	
	private double getValue(String str){
		double result = -5.0;
		if (str ==null) return result;
		try{
			result = Double.parseDouble(str);
		}catch(Exception ex){
		}
		return result;
	}	

	public void computeMeasures(Hashtable params)
	{
		System.out.println("Inside compute method");
		// Start with the initially declared values of -5.0 as that is what needs
		// to be sent if no values are obtained per obid
		
		double batteryValue = -5.0;
		// Obtain the result for the SNMP query of the obid
	
		try{		
			boolean result = runSnmpCmdForOid(oid);
			if (result == false) {
			    return;
			}
		
    
	    // If several rows start with "1.", the last one read is kept.
	    for(int k=0;k<lhs.length;k++){
    		 if(lhs[k].startsWith("1.")){
    			batteryValue=getValue(rhs[k]);
    		 }
	    }
	    ArrayList measureList = null;
	    measureList = new ArrayList();
	    measureList.add(new Double(batteryValue)); // batteryValue
	    
	    System.out.println("["+this.getClass().getName()+"]-FInal - MeasureList ==>"+measureList);
		addNewMeasure(measureList);
		}catch(Exception ee){
			ee.printStackTrace();
		}
	}
	
	public static void main(String[] args){
		
		UpsBattStatusTest bs = new UpsBattStatusTest(args);
		Hashtable measures = new Hashtable();
		bs.computeMeasures(measures);
	}
}
