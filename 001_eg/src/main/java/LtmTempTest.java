/*
 * Reports one temperature measure per sensor row read over SNMP. Two column walks give each row's
 * label and reading, which are matched by the key the walk returns, and each label is turned into
 * its own measure name.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

class LtmTempTest extends EgSnmpGenericTest {
	public LtmTempTest(String[] fargs) {
		super(fargs);
		snmpPortNo=getValueForParam("snmpPort");
		snmpVersion=getValueForParam("snmpVersion");
		community=getValueForParam("snmpCommunity");
		setMeasureCount(1);
		isDynamicInfoTest = true;
	}

	public void computeMeasures(Hashtable h) {

		 Hashtable lHash = this.getMeasure(".1.3.6.1.4.1.3375.2.1.3.2.3.2.1.1");
		 Hashtable rHash = this.getMeasure(".1.3.6.1.4.1.3375.2.1.3.2.3.2.1.2");

		
		// Iterates over the labels; each key in lHash needs numeric text in rHash, since new
		// Double throws on null or non-numeric input.
		Enumeration e= lHash.keys(); 
		while (e.hasMoreElements()) {
			String measureName=null;
			ArrayList measureVal = new ArrayList();
			String key = (String)e.nextElement();
			String theLabel=(String)lHash.get(key);
			String theValue=(String)rHash.get(key);
			measureVal.add(new Double(theValue));
			// For example, the label "1" gives the measure name "Temperature_1".
			measureName=new StringBuffer().append("Temperature_").append(theLabel).toString();
			System.out.println("[LtmTempTest]info===>"+measureName+"   measure===>"+measureVal);
			addNewMeasure(measureName, measureVal);
		}

	}

	 //Returns the SNMP results for the given OID as a Hashtable of lhs to rhs
	 public Hashtable getMeasure(String oid) {
		// When the walk fails, an empty table is returned and computeMeasures reports nothing.
		boolean checkVbList=runSnmpCmdForOid(oid); 
		 Hashtable returnHash =new Hashtable();
		String l="";
		String r="";
		 if(checkVbList == true) {
		for (int i=0; i<lhs.length;i++)
		{
			
		// Pairs lhs[i] with rhs[i]; if an lhs value repeats, the last rhs is kept.
		returnHash.put(lhs[i],rhs[i]); 
		}
		}
		return returnHash;
	}
	
	 public static void main(String[] args) {
		new LtmTempTest(args).computeMeasures(new Hashtable());
	}


}
