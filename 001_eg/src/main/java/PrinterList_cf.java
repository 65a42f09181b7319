/*
 * Configuration-info test with three measures; unless running agentless, it adds one placeholder
 * row whose descriptor and both values are ##NA##.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class PrinterList_cf extends GenericTest{

    public PrinterList_cf(String args[]) {
        super(args);
        setMeasureCount(3);
        setConfigInfoTestFlag(true);
    }

    public void computeMeasures(Hashtable params){
        if(meAgentless){
            return;
        }
        ArrayList al_prtInfo = new ArrayList();
        al_prtInfo.add("##NA##");
        al_prtInfo.add("##NA##");
        addNewMeasure("##NA##",al_prtInfo);
    }
}
