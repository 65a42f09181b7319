/*
 * Derives three garbage collection measures per key from getData("JVM_GC"): the change in
 * collection time since the previous pass, that change divided by the interval, and the change in
 * collection count. The previous table is kept in prevhash and swapped for the current one at the
 * end of each non-empty pass, so the object has to live across calls, as main's two-minute loop
 * ensures. The first pass has no previous table and reports -5 for all three values of every key.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class IIBJVMGCTest extends IIBResourceStatisticsBase{
    
    private static final int JVM_GC_STAT_MEASURE_COUNT = 3;
    public Hashtable prevhash=new Hashtable();
     
    public IIBJVMGCTest(String[] args) {
        super(args);
        setMeasureCount(JVM_GC_STAT_MEASURE_COUNT);

    }
    
    public void computeMeasures(Hashtable params) {
        
        setData();
        Hashtable currHashtable  = new Hashtable();
        currHashtable = getData("JVM_GC");
        if((currHashtable == null)||(currHashtable.size()==0)||(currHashtable.isEmpty()))
            return ;

       double gcTime =0;
       double gcCollections =0;
       double gcPCT     =0;
          
       
       double currGCTime =0;
       double prevGCTime =0;
       double currGCCollections =0;
       double prevGCCollections = 0;
       
      
       if (currHashtable != null )
       {
           
            Enumeration en = currHashtable.keys();
            while(en.hasMoreElements())
            {
               String key=(String) en.nextElement();
               // Once prevhash has entries, a key missing from it is skipped and gets no measure
               // for this pass.
               if(prevhash != null  && prevhash.size() >0)
               {
            	   ArrayList prevlist=(ArrayList) prevhash.get(key);
        			ArrayList currentlist=(ArrayList) currHashtable.get(key);
        			
	        			if(prevlist != null && currentlist != null)
		            	{
		        				// Index 0 is read as collection time and index 1 as collection
		        				// count, in both the current and the previous list.
		        				currGCTime= ((Double)currentlist.get(0)).doubleValue();
			                	currGCCollections = ((Double)currentlist.get(1)).doubleValue();
				                	 
				                prevGCTime     = ((Double)prevlist.get(0)).doubleValue();
				                prevGCCollections     = ((Double)prevlist.get(1)).doubleValue();
				                   
				                
				                // Both readings must be above zero, or time and percent both
				                // become -5. Example: 4000 now and 2800 before, with
				                // timeSinceLastTest 60, give gcTime 1200 and gcPCT 20.0.
				                if(currGCTime > 0 && prevGCTime >0)
				                {
				                	gcTime = currGCTime - prevGCTime;
				                	if(timeSinceLastTest >0)
				                	{
				                		gcPCT = gcTime/timeSinceLastTest;
				                	} 
				                	else
				                	{
				                		printOut(" WARNING :timeSinceLastTest value is  less than zero");
				                		gcPCT = -5 ;
				                	}
				                	
				                }
				                else
				                {
				                	gcTime= -5;
				                	gcPCT = -5 ;
				                	printOut("WARNING : current GCTime previous GCTime are less than zero");
				                }

				                // The same rule applies to counts: 40 then 45 gives 5, and a count
				                // of zero or below on either side gives -5.
				                if(currGCCollections > 0 && prevGCCollections > 0)
				                {
				                	gcCollections = currGCCollections -  prevGCCollections ;
				                }
				                else
				                {
				                	gcCollections = -5;
				                	printOut("WARNING : current GC collections previous GC collections are less than zero");
				                }

				                // Example: times of 0 on both passes with counts of 12 and 12 give
				                // gcTime -5 and a count change of 0. gcTime is then reset to 0,
				                // while gcPCT keeps -5.
				                if(gcTime == -5 && gcCollections == 0)
				                {
				                	gcTime = 0;
				                }
				                
				                
				                
				                     
					             
				           	  
				             if(debug)
				             
				           {
				             printOut(" gcTime ======>"+gcTime) ;
				             printOut(" gcPCT ======>"+gcPCT) ;
				             printOut(" gcCollections ======>"+ gcCollections) ;
				           }
				                   // Output order is time change, percent, then count change,
				                   // three entries to match the measure count.
				                   ArrayList measurelist=new ArrayList();
				                 measurelist.add(new Double(gcTime));
				                 measurelist.add(new Double(gcPCT));
				                 measurelist.add(new Double(gcCollections));
				                 if(debug)
				                 {
				                   printOut(" key1====>"+key +" value1===>"+measurelist);
				                 }
				                   addNewMeasure(key, measurelist);
		            	}
               }
           else
           {
        	   // no previous sample yet: report values as not available
	           ArrayList al=new ArrayList();
	           
               al.add(new Double(-5));
               al.add(new Double(-5));
               al.add(new Double(-5));
               
	                if(debug)
	                {
	                	printOut("NotAvaliablevalue key==>"+key +" value===>"+al);
	                }
                   addNewMeasure(key, al);

           }
        }
        // Replaced only after the loop, so every key in this pass is compared against the same
        // earlier table.
        prevhash=currHashtable;
        if(debug)
        printOut(" previoushash======>"+prevhash);
    }
 }
   
    
    public static void main(String[] args) {
        IIBJVMGCTest obj = new IIBJVMGCTest(args);
        while(true)
        {
            obj.computeMeasures(new Hashtable());
            try{Thread.sleep(120000);}catch(InterruptedException e){e.printStackTrace();}
        }
    

    }
}
