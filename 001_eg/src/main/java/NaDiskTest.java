/*
 * Reads one SNMP subtree of disk counts and reports seven integers from the entries whose lhs is
 * 1.0 to 5.0, 7.0 or 8.0; entry 6.0 and any others are ignored. A missing or non-numeric entry is
 * reported as -1. A failed request returns without adding a measure.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class NaDiskTest extends EgSnmpGenericTest {
	public NaDiskTest(String[] _params)
	{
		super(_params);
		// Matches the seven values added below.
		setMeasureCount(7);
	}
	public void computeMeasures(Hashtable params){
		try{
			//Disks
			boolean result = runSnmpCmdForOid(".1.3.6.1.4.1.789.1.6.4");
			if(!result){
				return;
			}
			int dataDisks     = -1;
			int spareDisks    = -1;
			int prefailDisks  = -1;
			int failedDisks   = -1;
			int maintainDisks = -1;
			int unswnInctDisk = -1;
			int opstate       = -1;

			for(int i = 0; i < lhs.length; i++){
				if(lhs[i].equals("1.0")){
					try{
						dataDisks = Integer.parseInt(rhs[i]);
					}catch(Exception exp){
						exp.printStackTrace();
					}
				}else if(lhs[i].equals("2.0")){
					try{
						spareDisks = Integer.parseInt(rhs[i]);
					}catch(Exception exp){
						exp.printStackTrace();
					}
				}else if(lhs[i].equals("3.0")){
					try{
						prefailDisks = Integer.parseInt(rhs[i]);
					}catch(Exception exp){
						exp.printStackTrace();
					}
				}else if(lhs[i].equals("4.0")){
					try{
						failedDisks = Integer.parseInt(rhs[i]);
					}catch(Exception exp){
						exp.printStackTrace();
					}
				}else if(lhs[i].equals("5.0")){
					try{
						maintainDisks = Integer.parseInt(rhs[i]);
					}catch(Exception exp){
						exp.printStackTrace();
					}
				}else if(lhs[i].equals("7.0")){
					try{
						unswnInctDisk = Integer.parseInt(rhs[i]);
					}catch(Exception exp){
						exp.printStackTrace();
					}
				}else if(lhs[i].equals("8.0")){
					try{
						opstate = Integer.parseInt(rhs[i]);
					}catch(Exception exp){
						exp.printStackTrace();
					}
				}
			}
			// The add order fixes each measure's position: data, spare, prefail, failed, maintain,
			// unswnInctDisk, opstate.
			ArrayList tmpNaDiskValues = new ArrayList(7);
			tmpNaDiskValues.add(new Double(dataDisks));
			tmpNaDiskValues.add(new Double(spareDisks));
			tmpNaDiskValues.add(new Double(prefailDisks));
			tmpNaDiskValues.add(new Double(failedDisks));
			tmpNaDiskValues.add(new Double(maintainDisks));
			tmpNaDiskValues.add(new Double(unswnInctDisk));
			tmpNaDiskValues.add(new Double(opstate));
			addNewMeasure(tmpNaDiskValues);
		}catch(Exception exp){
			exp.printStackTrace(); 
		}
	}

}
