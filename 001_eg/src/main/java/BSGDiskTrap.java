/*
 * Reports one value per configured trap name, added under that name from callName: the number of
 * records in the matching al_StoreOutput entry, read after storeOutputFromFile runs. The
 * constructor sets one measure per name to match.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class BSGDiskTrap extends EgLogSnmpTrapd {
    public BSGDiskTrap(String[] argv) {
        super(argv);
        setMeasureCount(1);
        isNewDynamicInfoTest =true;
    }

    public void computeMeasures(Hashtable ht) {

        ArrayList[] measure = new ArrayList[oValue.length];
        double count=0d;
        storeOutputFromFile();

        for (int i=0; i<oValue.length; i++) {
            measure[i] = new ArrayList();

                if(al_StoreOutput!=null && al_StoreOutput[i]!=null)
                 count = al_StoreOutput[i].size();
            measure[i].add(new Double(count));

            addNewMeasure(callName[i], measure[i]);
        }


    }



}
