/*
 * Reads measure values by SNMP, one OID per measure, from the MEASURE_OID_MAPPING entry for this
 * test's entity, and adds them as one measure row. computeMeasures calls loadMethods, then
 * setMeasures, which calls getData to parse the mapping when needed before querying each OID.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class EgNonInfoSnmpTest extends EgSmartSnmpTest {

	private double[] objectValues;
	private boolean firstTime = false;

	public static void main(String args[]) {
		EgNonInfoSnmpTest t = new EgNonInfoSnmpTest(args);
		t.executeTest();
	}

	public EgNonInfoSnmpTest(String[] args)	{
		super(args);
		firstTime = true;
		debug = false;
	}

	public void computeMeasures(Hashtable params) {
		if(!loadMethods())
			return;
		// getData parses the mapping only while firstTime is true, so setting it from fileModified
		// means the mapping is reread only when that flag is set.
		firstTime = fileModified;

		if(!setMeasures()) return;

		firstTime = fileModified;
		fileModified = false;

		ArrayList values = new ArrayList(); 
		// Config tests report values as strings and skip processMeasures; other tests report
		// Doubles.
		if(!isConfigTest) {
			for(int i=0;i<this.objectValues.length; i++) {
				values.add(new Double(this.objectValues[i]));
			}
		}
		else {
			for(int i=0;i<this.objectValues.length; i++) {
				String strValue = Double.toString(this.objectValues[i]);
				values.add(strValue);
			}
		}
		if(!isConfigTest) {
			values = processMeasures(values);
		}
		addNewMeasure(values);

	}

	private boolean setMeasures() {
		getData();
		if(al_measureNames == null || al_measureNames.size() == 0)
		{
			sop(entity+":No measures Defined");
			return false;
		}
		if(al_oids == null || al_oids.size() == 0) {
			sop(entity+":No oids Defined");
			return false;
		}

		// Names and OIDs are paired by index, so both lists must have the same length.
		if(al_measureNames.size() != al_oids.size()) {
			sop(entity+":Measure_oid mapping not unique");
			return false;
		}

		objectValues = new double[al_oids.size()];

		//run the snmp command for each oid, store in the values array
		for(int i=0;i<al_oids.size();i++)
		{
			// A failed query, an empty reply or a non-numeric first field stores -1 for that
			// measure.
			if(runSnmpCmdForOid((String)al_oids.get(i)) && rhs.length >= 1)
			{
				//get the value
				try {
					objectValues[i] = Double.parseDouble(rhs[0]);
				}
				catch(NumberFormatException e) {//some error ocurred
					objectValues[i] = -1;
					sop(entity+e.toString());
				}
			}
			else {
				logToErrorFile("ERROR", entity, "Snmpwalk failed for oid "+(String)al_oids.get(i));
				objectValues[i] = -1;
			}
		}
		return true;
	}

	private void getData()
	{
		if(firstTime) 
		{
			al_measureNames = new ArrayList();
			al_oids = new ArrayList();

			String MOPstring = testsFilePtr.getValue("MEASURE_OID_MAPPING",entity);
			sop("MOP = "+MOPstring);
			if(MOPstring == null || MOPstring.equals("")) {
				logToErrorFile("ERROR", entity, "No measure_oid mapping available");
				// Returning here leaves both lists empty, so setMeasures reports that no measures
				// are defined.
				return;
			}
			//break into pieces
			StringTokenizer commaSep = new StringTokenizer(MOPstring,",");
			while(commaSep.hasMoreTokens())
			{
				String token = commaSep.nextToken();
				sop("Token = "+token);
				//get MEASURE_NAME:OID pair
				StringTokenizer colonSep = new StringTokenizer(token,":");
				// Each comma-separated token must be exactly name:oid; for Load:.1.3.6.1,Bad the
				// pair Load and .1.3.6.1 is kept and Bad is skipped.
				if(colonSep.countTokens() != 2)
				{
					sop(entity+":Wrong measure_oid mapping");
					continue;
				}

				String sHost = "", sMeasureName = "", sOid = "";

				sMeasureName = colonSep.nextToken();
				sOid = colonSep.nextToken();

				al_measureNames.add(sMeasureName);
				al_oids.add(sOid);
			}

			firstTime = false;   //dont read again!
		}
	}
}
