/*
 * For each measure slot, reports how many entries storeOutputFromFile left in al_StoreOutput, as
 * one Double per callName entry.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class NetworkTrapTest extends EgLogSnmpTrapd
{

    public NetworkTrapTest(String a[]){
        super(a);
        setMeasureCount(1);
    }
    public void computeMeasures(Hashtable ht) {
        double tempValue = 0;
        ArrayList measure[] = new ArrayList[oValue.length];
        storeOutputFromFile();
        for(int i=0; i<oValue.length; i++){
            measure[i] = new ArrayList();
            if(al_StoreOutput !=null && al_StoreOutput[i]!=null){
                // tempValue is not reset per slot, so a slot with no list repeats the previous
                // slot's count, or 0 for the first slot.
                tempValue = al_StoreOutput[i].size();
            }
            measure[i].add(new Double(tempValue));
            addNewMeasure(callName[i], measure[i]);
        }
    }
}
