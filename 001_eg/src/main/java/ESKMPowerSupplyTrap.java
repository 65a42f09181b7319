/*
 * Counts the stored traps per configured entry: after storeOutputFromFile fills al_StoreOutput,
 * entry k reports the size of al_StoreOutput[k], or 0 when it is absent, under callName[k].
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class ESKMPowerSupplyTrap extends EgLogSnmpTrapd
{
	public ESKMPowerSupplyTrap(String[] tempTestParts)
	{
		super(tempTestParts);
		setMeasureCount(1);
		isNewDynamicInfoTest = true;
	}
	public void computeMeasures(Hashtable params)
	{
		ArrayList[] al_actualData = new ArrayList[oValue.length]; 
		double noofTrapReceived = 0;
		
		storeOutputFromFile();
		
		for (int k = 0;k<oValue.length; k++)      
		{
			al_actualData[k] = new ArrayList();
			noofTrapReceived = 0;
			if(al_StoreOutput != null && al_StoreOutput[k] != null)
			{
				noofTrapReceived = al_StoreOutput[k].size();	
			}
			al_actualData[k].add(new Double(noofTrapReceived));
			addNewMeasure(callName[k],al_actualData[k]);
		}
		
	}
}
