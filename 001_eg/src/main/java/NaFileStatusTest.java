/*
 * Reports one value per run: the first value of one SNMP request parsed as a double. A failed
 * request adds nothing, and an empty or non-numeric result gives -1.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class NaFileStatusTest extends EgSnmpGenericTest {
	public NaFileStatusTest(String[] _params)
	{
		super(_params);

		setMeasureCount(1);
	}
	public void computeMeasures(Hashtable params)
	{
		try{
			ArrayList tmpMeasureValues = new ArrayList();
			//Server files
			boolean result = runSnmpCmdForOid(".1.3.6.1.4.1.789.1.5.7.4");
			if(!result){
				return;
			}
			double reservedFiles = -1;
			if(result){
				try{
					// Only rhs[0] is read; any further returned entries are ignored.
					reservedFiles = Double.parseDouble(rhs[0]);
				}catch(Exception exp){
					exp.printStackTrace();
				}
			}
			tmpMeasureValues.add(new Double(reservedFiles));
			
			
			addNewMeasure(tmpMeasureValues);
		}catch(Exception exp){
			exp.printStackTrace();
		}
	}

}
