/*
 * Counts stored trap messages per call name. storeOutputFromFile fills al_StoreOutput, and each of
 * the oValue.length entries reports its list's size as one measure named by callName.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class CompFailureTest extends EgLogSnmpTrapd
{
	
	public CompFailureTest(String args[])
    {
        super(args);
		setMeasureCount(1);
	}
	
	public void computeMeasures(Hashtable table)
	{
		
		ArrayList vLists[] = new ArrayList[oValue.length];
		double v = 0;
		storeOutputFromFile();
		
		for(int i=0; i<oValue.length; i++)
		{
			vLists[i] = new ArrayList();
			if(al_StoreOutput != null)
				if(al_StoreOutput[i] != null)
					v = (double)al_StoreOutput[i].size();				
			vLists[i].add(new Double(v));
			this.addNewMeasure(callName[i], vLists[i]);
		}		
		
		
	}
	
}
