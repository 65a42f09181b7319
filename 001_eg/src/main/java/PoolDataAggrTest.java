/*
 * Reports total pool memory allocated and used, scaled down by 1048576, for each descriptor the
 * inherited getMeasures returns. computeMeasures and displayMeasures share the same steps:
 * storeMeasures, getMeasures for the two keys, procHash, then scaling each non-negative value;
 * only computeMeasures registers the results with addNewMeasure. main takes the print-only path
 * when the debug parameter is true.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class PoolDataAggrTest extends SapWasGenericTest {

    /**
     * The keys contain literal double quotes around the path and are passed to getMeasures as
     * written.
     */
    private static final String TOTAL_MEM_ALLOC = "\"/Kernel/Pool Manager/Aggregated Data/TotalMemoryAllocated\"";
    private static final String TOTAL_MEM_USED = "\"/Kernel/Pool Manager/Aggregated Data/TotalMemoryUsed\"";
    /**
     * Divisor of 1048576, so a value of 2097152 becomes 2.0.
     */
    private static final double MB = 1024*1024;
    ArrayList keysList;

    public PoolDataAggrTest(String [] args){
        super(args);
        setMeasureCount(2);
        isDynamicInfoTest=true;
        if(keysList==null){
            keysList = new ArrayList();
            // These two keys decide which values getMeasures fetches, in this order.
            keysList.add(TOTAL_MEM_ALLOC);
            keysList.add(TOTAL_MEM_USED);
        }
    }

    public void computeMeasures(Hashtable params){
        ArrayList al_stats = null;
        try{
            storeMeasures();
            Hashtable hash = getMeasures(keysList,0);
            procHash(hash);
            Enumeration enm = hash.keys();
            String currentKey = "";
            double currentValue = 0;
            while(enm.hasMoreElements()){
                al_stats = new ArrayList();
                currentKey = (String) enm.nextElement();
                al_stats = (ArrayList) hash.get(currentKey);
                if(al_stats != null && al_stats.size() != 0){
                    for(int i=0; i< al_stats.size();i++){
                        currentValue = ((Double) al_stats.get(i)).doubleValue();
                        // Negative values are left unscaled, so a -1 marker stays -1.
                        if(currentValue>=0){
                            currentValue = currentValue/MB;
                        }
                        // The list is updated in place, so the table from getMeasures also ends up
                        // holding scaled values.
                        al_stats.set(i,new Double(currentValue));                        
                    }
                    addNewMeasure(currentKey,al_stats);
                    printOut("Got new measure for descriptor "+currentKey+ " measures : "+al_stats);
                }
            }
        }catch(Exception e){
            logToErrorFile("ERROR",entity,"Error in computeMeasures() : "+e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Runs the same fetch and scaling as computeMeasures but only prints the results.
     */
    public void displayMeasures(){
        ArrayList al_stats = null;
        try{
            storeMeasures();
            Hashtable hash = getMeasures(keysList,0);
            procHash(hash);
            Enumeration enm = hash.keys();
            String currentKey = "";
            double currentValue = 0;
            while(enm.hasMoreElements()){
                al_stats = new ArrayList();
                currentKey = (String) enm.nextElement();
                al_stats = (ArrayList) hash.get(currentKey);
                if(al_stats != null && al_stats.size() != 0){
                    for(int i=0; i< al_stats.size();i++){
                        currentValue = ((Double) al_stats.get(i)).doubleValue();
                        if(currentValue>=0){
                            currentValue = currentValue/MB;
                        }
                        al_stats.set(i,new Double(currentValue));
                    }
                    printOut("Got new measure for descriptor "+currentKey+ " measures : "+al_stats);
                }
            }
        }catch(Exception e){
            logToErrorFile("ERROR",entity,"Error in computeMeasures() : "+e.toString());
            e.printStackTrace();
        }
    }

    public static void main(String[] args) {
        PoolDataAggrTest p = new PoolDataAggrTest(args);
        p.decryptPassword();
        String s_debug = p.getValueForParam("debug");
        int numberToFetch=0;
        // Boolean.valueOf yields true only for the text true in any case; a missing or other value
        // runs computeMeasures.
        boolean b_debug = Boolean.valueOf(s_debug).booleanValue();
        p.printOut("debug value is "+b_debug);
        if(b_debug){
            p.displayMeasures();
            p.printOut("Keys : "+p.keysList);
        }else{
            p.computeMeasures(new Hashtable());
        }
    }


}
