/*
 * Declares a dynamic-info GenericTest with one measure. freeTest replaces ddInfoList with a fresh
 * empty list. main calls computeMeasures once with an empty parameter table.
 */
import java.util.ArrayList;
import java.util.Hashtable;

class DnsInfoTest extends GenericTest {
	private String prevDnsName = null;
	public ArrayList ddInfoList = null;

	public DnsInfoTest(String[] args){
		super(args); 
		setMeasureCount (1);
		isDynamicInfoTest = true;
	}
	
	public void freeTest(){
		ddInfoList = new ArrayList();
	}
	
	public void computeMeasures(Hashtable params){

	}
	
	public static void main(String[] args){
		(new DnsInfoTest(args)).computeMeasures(new Hashtable());
		
	}
}
