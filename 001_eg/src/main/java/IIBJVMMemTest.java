/*
 * Reads per-node JVM memory figures and turns them into nine memory measures for each node. Each
 * run of computeMeasures calls setData and then getData("JVM_Memory"). The values of that table
 * are cast to lists of Doubles holding committed, used and maximum memory at indices 0, 1 and 2.
 * For each key the code derives used and free amounts and percentages against committed and
 * against maximum memory, then passes the nine values to addNewMeasure under that key. The main
 * method repeats a run every two minutes without end.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class IIBJVMMemTest extends IIBResourceStatisticsBase
{

  
 /**
  * Must equal the number of values added to each measure list below; both branches of the
  * maximum-memory check lead to exactly nine adds.
  */
 private static final int JVM_MEMORY_STAT_MEASURE_COUNT = 9;
 public IIBJVMMemTest(String args[])
    {
        super(args);
        setMeasureCount(JVM_MEMORY_STAT_MEASURE_COUNT);

    }

    public void computeMeasures(java.util.Hashtable params)
    {
        Hashtable data;

        // Called first on every run, ahead of the getData lookup below.
        setData();

        data = new Hashtable();
      
        data = getData("JVM_Memory");

        // An absent or empty result ends the run with no measures added for any node.
        if ((data == null) || (data.size() == 0) || (data.isEmpty() == true))
        {
            return;
        } // end-if

        Enumeration enu = data.keys();
        double committedMemory=0.0;
        double usedMemory=0.0;
        double maxMemory =0.0;
        double usedPCTOfCommittedMemory =0.0;
        double usedPCTOfMaxConfMemory =0.0;
        double freeInCommittedMemory=0.0;
        double freeInMaxConfMemory =0.0;
        double freePCTCommittedMemory =0.0;
        double freePCTMaxConfMemory =0.0; 
        
        
        while (enu.hasMoreElements())
        {
            String key = (String)enu.nextElement();
            printOut("IIB Node name  :"+key);
             ArrayList tempArrayList=(ArrayList)data.get(key);
             printOut("IIB tempArrayList  :"+tempArrayList);
             
              
             // Indices 0 to 2 hold committed, used and maximum memory; a list shorter than three
             // or holding a non-Double value throws here.
             committedMemory =  ((Double)tempArrayList.get(0)).doubleValue();
             usedMemory =  ((Double)tempArrayList.get(1)).doubleValue();
             maxMemory =  ((Double)tempArrayList.get(2)).doubleValue();
             
              ArrayList measureArrayList=new ArrayList();
             
             
              // Example: committed 512 and used 384 give 75 percent used, 128 free and 25 percent
              // free.
              usedPCTOfCommittedMemory = usedMemory/committedMemory*100;
              freeInCommittedMemory = committedMemory-usedMemory;
              freePCTCommittedMemory = freeInCommittedMemory/committedMemory*100;
              
              // A maximum of zero or below has no percentage, so all four maximum-based slots,
              // maxMemory included, are set to -5. Example with maximum 1024 and used 384: 37.5
              // percent used, 640 free, 62.5 percent free.
              if(maxMemory>0)
              {
                 usedPCTOfMaxConfMemory = usedMemory/maxMemory*100;
                 freeInMaxConfMemory = maxMemory-usedMemory;
                 freePCTMaxConfMemory = freeInMaxConfMemory/maxMemory*100;
              }
              else
              {
                // set to-5 values to take into account -1 values as well .
                 maxMemory = -5;
                 usedPCTOfMaxConfMemory= -5;
                 freeInMaxConfMemory=-5;
                 freePCTMaxConfMemory=-5;
              }   
             
              // The order of these nine adds fixes the position of each measure in the list handed
              // to addNewMeasure.
              measureArrayList.add(new Double(committedMemory));
              measureArrayList.add(new Double(usedMemory));
              measureArrayList.add(new Double(maxMemory));
              measureArrayList.add(new Double(usedPCTOfCommittedMemory));
              measureArrayList.add(new Double(usedPCTOfMaxConfMemory));
              measureArrayList.add(new Double(freeInCommittedMemory));
              measureArrayList.add(new Double(freeInMaxConfMemory));
              measureArrayList.add(new Double(freePCTCommittedMemory));
              measureArrayList.add(new Double(freePCTMaxConfMemory));  
            
            
              
                    
              printOut("Key   :"+key+"    Measure ArrayList  :"+measureArrayList);
             addNewMeasure(key, measureArrayList);
        }  
        return;
    } 



   
public static void main(String[] args)
{
    IIBJVMMemTest obj = new IIBJVMMemTest(args);

    while (true)
    {
        // computeMeasures ignores the empty Hashtable. An interrupt during the sleep is printed
        // and the loop goes on, so runs are 120000 ms, two minutes, apart.
        obj.computeMeasures(new Hashtable());
        try {
            Thread.sleep(120000);
        } catch (InterruptedException ex) {
           ex.printStackTrace();
        }
    }
   
}
}
