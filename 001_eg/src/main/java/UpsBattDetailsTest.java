/*
 * Reports six battery readings from one SNMP walk as a single measure row. computeMeasures matches
 * each returned row by the prefix of its lhs entry, "2." through "7.", and parses the paired rhs
 * value with getValue. The fifth and sixth readings are scaled by 0.1 when positive.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class UpsBattDetailsTest extends EgSnmpGenericTest {

	private static String oid = ".1.3.6.1.2.1.33.1.2";
	
	public UpsBattDetailsTest(String[] args) {
		super(args);
		setMeasureCount(6);
	}
	
	/**
	 * Returns -5.0 for null or for text that Double.parseDouble rejects, the same default the
	 * measures start with.
	 */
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
		// Start with the initially declared values of -5.0 as that is what needs
		// to be sent if no values are obtained per obid
		
		double secondValue = -5.0 ;
		double thirdValue = -5.0;
		double fourthValue = -5.0;
		double fifthValue = -5.0;
		double sixthValue = -5.0;
		double seventhValue = -5.0;
		// Obtain the result for the SNMP query of the obid
	
		try{		
			boolean result = runSnmpCmdForOid(oid);
			// A failed walk adds no measure at all, not a row of -5 values.
			if (result == false) {
			    return;
			}
		
    
	    for(int k=0;k<lhs.length;k++){
    		 // Rows with other prefixes are ignored; when several rows share a prefix, the last
    		 // one wins.
    		 if(lhs[k].startsWith("2.")){
    			secondValue=getValue(rhs[k]);
    		 }else if(lhs[k].startsWith("3.")){
    			thirdValue=getValue(rhs[k]);
    		 }else if(lhs[k].startsWith("4.")){
    			fourthValue=getValue(rhs[k]);
    		 }else if(lhs[k].startsWith("5.")){
    			fifthValue=getValue(rhs[k]);
    			// Scaled the same way as the sixth reading below; zero and -5 are left as they
    			// are.
    			if(fifthValue > 0){
    				fifthValue = 0.1 * fifthValue;
    			}
    		 }else if(lhs[k].startsWith("6.")){
    			// A positive raw reading is scaled by 0.1, so 250 becomes 25.0; -5 stays -5.
    			sixthValue= getValue(rhs[k]);
    			if(sixthValue > 0){
    				sixthValue = 0.1 * sixthValue;
    			}
    		 }else if(lhs[k].startsWith("7.")){
    			seventhValue = getValue(rhs[k]);
    		 }
	    }
	    ArrayList measureList = null;
	    measureList = new ArrayList();
	    // The six values are added in prefix order to fill the six measures set in the
	    // constructor.
	    measureList.add(new Double(secondValue));
	    measureList.add(new Double(thirdValue));
	    measureList.add(new Double(fourthValue));
	    measureList.add(new Double(fifthValue));
	    measureList.add(new Double(sixthValue));
	    measureList.add(new Double(seventhValue));
	    
	    System.out.println("["+this.getClass().getName()+"]-FInal - MeasureList ==>"+measureList);
	        addNewMeasure(measureList);
		}catch(Exception ee){
			ee.printStackTrace();
		}
	}
	
	public static void main(String[] args){
		
		UpsBattDetailsTest bd = new UpsBattDetailsTest(args);
		Hashtable measures = new Hashtable();
		bd.computeMeasures(measures);
	}
}
