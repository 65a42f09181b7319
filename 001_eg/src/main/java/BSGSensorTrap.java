import java.util.ArrayList;
import java.util.Hashtable;

public class BSGSensorTrap extends EgLogSnmpTrapd
{
	public BSGSensorTrap(String args[])
	{
		super(args);
		setMeasureCount(1);
		this.isNewDynamicInfoTest =  true;
	}

	public void computeMeasures(Hashtable params)
	{
		// One list per entry in oValue; callName[i] names the row for slot i.
		ArrayList measureVec[] = new ArrayList[oValue.length];
		double measureVal=0;
		// reads the trap output from file and stores the trap results
		storeOutputFromFile();
		//takes the trap results stored in buffers and send them to server
		for(int i=0 ; i<oValue.length ; i++){
			measureVec[i] = new ArrayList();
			if(al_StoreOutput!=null && al_StoreOutput[i]!=null)
				measureVal = al_StoreOutput[i].size();
			measureVec[i].add(new Double(measureVal));
			addNewMeasure(callName[i], measureVec[i]);
		}
	}
}
