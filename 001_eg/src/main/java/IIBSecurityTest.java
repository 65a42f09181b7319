/*
 * Turns the security statistics table from getData into five measures per key and passes each list
 * to addNewMeasure. Only the operation total at index 1 is differenced against prevhash, the table
 * kept from the previous call with data. The cache, success and cache-served figures are reported
 * as read from the current list, and none of the values is divided by an interval. On the first
 * call with data each key gets five -5.0 placeholders, and the current table then becomes
 * prevhash. The main method repeats this every two minutes.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class IIBSecurityTest extends IIBResourceStatisticsBase{

    /**
     * Matches the five entries of each measure list: cache entries, operation delta, successes,
     * cache-served operations and unsuccessful operations.
     */
    private static final int SECURITY_STAT_MEASURE_COUNT = 5;

    /**
     * Previous call's table, whose lists must hold a Double at index 1. It is replaced by
     * reference after each call whose table is non-empty.
     */
    public Hashtable prevhash = new Hashtable();

    public IIBSecurityTest(String[] args) {
        super(args);
        this.setMeasureCount(SECURITY_STAT_MEASURE_COUNT);
    }

    public void computeMeasures(Hashtable params){
       setData();
        Hashtable currHashtable = new Hashtable();
        currHashtable = getData("Security");

        // A null or empty table ends the call with no measures and leaves prevhash as it was.
        if(currHashtable != null && currHashtable.size() != 0 && !currHashtable.isEmpty()){
            if(currHashtable != null){
                for (Enumeration en = currHashtable.keys(); en.hasMoreElements(); ) {
                    String key = ((String)en.nextElement());

                    // An empty prevhash, as on the first call, sends every key to the placeholder
                    // branch.
                    if(prevhash != null && prevhash.size()>0 ) {
                        ArrayList prevlist = (ArrayList) prevhash.get(key);
                        ArrayList currentlist = (ArrayList) currHashtable.get(key);

                        // A key new since the previous table adds no measure this call and is only
                        // compared on the next call.
                        if(prevlist != null && currentlist != null)
                        {
                            double totalOperations= 0.0;

                            // The current list needs Double entries at indices 0 to 3, or these
                            // reads throw.
                            double currTotalOperations=(Double)currentlist.get(1);
                            double prevTotalOperations=(Double)prevlist.get(1);

                            // Not divided by timeSinceLastTest, so this is a plain difference
                            // between calls, and it is negative if the total fell.
                            totalOperations=currTotalOperations-prevTotalOperations;
                            double totalCacheEntries=(Double)currentlist.get(0);
                            double successOperations=(Double)currentlist.get(2);
                            double operationServiceByCache=(Double)currentlist.get(3);

                            // Subtracts the current success value from the current running total
                            // of operations. Example: a total of 100 then 150 with 30 successes gives
                            // 50 operations and 120 unsuccessful.
                            double unSucessfulOperations=currTotalOperations -successOperations;


                            if(debug){
                                printOut(" totalCacheEntries ======>"+totalCacheEntries);
                                printOut(" totalOperations ======>"+totalOperations);
                                printOut(" successOperations ======>"+successOperations);
                                printOut(" operationServiceByCache ======>"+operationServiceByCache);
                                printOut(" unSucessfulOperations ======>"+unSucessfulOperations);

                            }



                            // This order fixes each measure's position and must stay in step with
                            // SECURITY_STAT_MEASURE_COUNT.
                            ArrayList measurelist = new ArrayList();
                            measurelist.add(new Double(totalCacheEntries));

                            measurelist.add(new Double(totalOperations));
                            measurelist.add(new Double(successOperations));
                            measurelist.add(new Double(operationServiceByCache));
                            measurelist.add(new Double(unSucessfulOperations));


                            if(debug)
                            {
                                printOut(" key1====>"+key+" value1===>"+measurelist);
                            }


                            addNewMeasure(key,measurelist);
                        }
                    } else
                    {
                        // Five -5.0 entries, the same length as a real measure list, given to each
                        // key on a call with no previous table.
                        ArrayList al = new ArrayList();
                        al.add(new Double(-5.0));

                        al.add(new Double(-5.0));
                        al.add(new Double(-5.0));
                        al.add(new Double(-5.0));

                        al.add(new Double(-5.0));
                        if(debug)
                        {
                            printOut("NotAvaliablevalue key==>"+key+" value===>"+al);
                        }
                            addNewMeasure(key,al);
                    }
                }
                // Swapped after the loop so that every key in one call is compared against the
                // same earlier table.
                prevhash=currHashtable;
                if(debug){
                    // Writes straight to standard output with entity in brackets, rather than
                    // going through printOut.
                    System.out.println("["+entity+"]previoushash======>"+prevhash);
                }
                }
            }



    }



    public static void main(String args[]){

        IIBSecurityTest obj = new IIBSecurityTest(args);
        for(;;){
           // Runs until the process is stopped, passing a fresh empty Hashtable each time.
           obj.computeMeasures(new Hashtable());
            try{
                // 120000 milliseconds, a two-minute pause between calls.
                Thread.sleep(120000);
            }catch (InterruptedException e){
                e.printStackTrace();
            }
        }

    }
}
