/*
 * Passes the eight global cache values per key from getData("GlobalCache") straight through to
 * addNewMeasure, with no rate or difference step. The constructor sets the measure count to eight,
 * so the input list and the output list each hold eight Doubles in the same order. main repeats
 * the pass every two minutes, and each pass starts with setData.
 */
import com.eg.EgDbInfo;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class IIBGloCacheTest extends IIBResourceStatisticsBase{
    private static final int GLOBAL_CACHE_STAT_MEASURE_COUNT=  8;
    static EgDbInfo d = new EgDbInfo("");
    public IIBGloCacheTest(String[] args) {
        super(args);
        setMeasureCount(GLOBAL_CACHE_STAT_MEASURE_COUNT);

    }
    
    public void computeMeasures(Hashtable params) {
        
        setData();
        Hashtable data  = new Hashtable();
        data = getData("GlobalCache");
        // No measures at all are added for a pass whose table is null or empty.
        if((data == null)||(data.size()==0)||(data.isEmpty()))
            return ;

       Enumeration enu = data.keys();
       
       double connects = 0;
       double mapReads = 0;
       double mapWrites = 0;
       double mapRemoves = 0;
       double failedAction=0;
       double mapsUsed = 0;
       double connectionFailures = 0;
       double totalMapActions=0;

       
       
        while(enu.hasMoreElements()) {
           String key = (String)enu.nextElement();
           
           printOut("IIB Node name  :"+key);
           ArrayList  tempArrayList =(ArrayList)data.get(key);
           printOut("IIB tempArrayList  :"+tempArrayList);
           
           
           
           // Each of indexes 0 to 7 is cast to Double. A missing index or a non-Double value
           // throws and stops the pass for any keys still unvisited.
           connects     = ((Double)tempArrayList.get(0)).doubleValue();
           mapReads     = ((Double)tempArrayList.get(1)).doubleValue();
           mapWrites     = ((Double)tempArrayList.get(2)).doubleValue();
           mapRemoves     = ((Double)tempArrayList.get(3)).doubleValue();
           failedAction     = ((Double)tempArrayList.get(4)).doubleValue();
          
           mapsUsed   = ((Double)tempArrayList.get(5)).doubleValue();
           connectionFailures     = ((Double)tempArrayList.get(6)).doubleValue();
           
          
           totalMapActions = ((Double)tempArrayList.get(7)).doubleValue();
           
           // A fresh list is made for each key, so no values carry over from one key to the next.
           // Its order, copied from input indexes 0 to 7, fixes the measure order.
           ArrayList measureArrayList = new ArrayList();
               
           
           //Adding measures to measure ArrayList
           measureArrayList.add(new Double(connects));
           measureArrayList.add(new Double(mapReads));
           measureArrayList.add(new Double(mapWrites));
           measureArrayList.add(new Double(mapRemoves));
           measureArrayList.add(new Double(failedAction));
           measureArrayList.add(new Double(mapsUsed));
           measureArrayList.add(new Double(connectionFailures));
           measureArrayList.add(new Double(totalMapActions));
       
           printOut("Key   :"+ key + "    Measure ArrayList  :"+measureArrayList);
           addNewMeasure(key,measureArrayList);
       }
    }
    
    public static void main(String[] args) {
        IIBGloCacheTest obj = new IIBGloCacheTest(args);
        // Runs until the process stops. computeMeasures ignores the empty Hashtable passed here.
        while(true)
        {
            obj.computeMeasures(new Hashtable());
            try{Thread.sleep(120000);}catch(InterruptedException e){e.printStackTrace();}
        }
    

    }
}
