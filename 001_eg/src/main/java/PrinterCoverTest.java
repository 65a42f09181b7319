/*
 * Reports, for each cover row of an SNMP walk, one availability value under the cover's name.
 * discover walks the name column into ht_CoverName keyed by row OID; computeMeasures then walks
 * the status column and keys it the same way. Each status is converted by Number2Binary and only
 * its final character is tested: 0 gives 1, anything else gives 0. Any exception becomes the
 * test's error message.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class PrinterCoverTest extends EgSnmpGenericTest {

    private String coverOID = ".1.3.6.1.2.1.43.6.1.1.2";
    private String coverStatus = ".1.3.6.1.2.1.43.6.1.1.3";
    private double available = 0;
    private String comString = null;
    Hashtable ht_CoverStatus;
    Hashtable ht_CoverName;
    Enumeration ee;
    
    public static void main(String args[]){
    } 
	
    public PrinterCoverTest(String args[]) {
        super(args);
        setMeasureCount(1);
		isNewDynamicInfoTest=true;   
    }  
    
    
    /**
     * Rebuilt on every call; if the walk fails the table stays empty and computeMeasures returns
     * without measures.
     */
    public void discover(){

        ht_CoverName = new Hashtable();
        boolean isSuccess = runSnmpCmdForOid(coverOID);
        if(!isSuccess){
            return;
        }
        for(int i=0;lhs!=null && i<lhs.length;i++){
            // On a duplicate row key the first name read is kept.
            if(!ht_CoverName.containsKey(lhs[i])){
                ht_CoverName.put(lhs[i],rhs[i]);
            }

        }
    }

    public void computeMeasures(Hashtable params){
        try {
            discover();
            if(ht_CoverName.size() == 0){
                return;
            }
            ht_CoverStatus = new Hashtable();
            boolean isSuccess = runSnmpCmdForOid(coverStatus);
            if(!isSuccess){
                return;
            }
            if(lhs == null || lhs.length == 0){
                return;
            }
            for(int i=0;i<lhs.length;i++){
                // Statuses are matched to names by identical lhs keys, so both walks must return
                // the same row identifiers.
                ht_CoverStatus.put(lhs[i],rhs[i]);
            }

            ee = ht_CoverName.keys();
            String temp_key = "";
            String temp_value = "";
            String name = "";
            String value = "";
            Number2Binary n2b = new Number2Binary();
            while(ee.hasMoreElements()){
                ArrayList al = new ArrayList();
                temp_key = ee.nextElement().toString();            
                temp_value = ht_CoverStatus.get(temp_key).toString();
                temp_value = n2b.convert(temp_value);
                char c_bin[] = temp_value.toCharArray();
                // Only the last character of the converted string decides availability.
                String str_bin = c_bin[c_bin.length - 1]+"";
                if(str_bin.equals("0")){
                    available = 1;
                }else{
                    available = 0;
                }
                al.add(new Double(available));

                name = ht_CoverName.get(temp_key).toString();
                // Blank or empty names produce no measure.
                if(name !=null && name.trim().length() != 0){
                    addNewMeasure(name,al);
                }
            }
            
        }catch(Exception e){
            setErrorMessage(e.toString());
        }

    }
}
