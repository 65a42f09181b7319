/*
 * Turns the parser statistics table from getData into eight measures per key and passes each list
 * to addNewMeasure. Every entry is differenced against the same key in prevhash, the table kept
 * from the previous call with data. The four read and write deltas are then divided by
 * timeSinceLastTest, while the thread, memory and bitstream deltas are reported as plain
 * differences. The first call with data only primes prevhash, so each key then gets eight -5.0
 * placeholders. The main method calls computeMeasures forever with a two-minute pause.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class IIBParserStTest  extends IIBResourceStatisticsBase{

    /**
     * Passed to setMeasureCount; matches the eight entries of each measure list built in
     * computeMeasures.
     */
    private static final int PARSER_STAT_MEASURE_COUNT = 8;

    /**
     * Previous call's table, whose lists must hold eight Double entries in the same order as the
     * current ones. It starts empty and is replaced by reference at the end of each call whose
     * table is non-empty.
     */
    public Hashtable prevhash = new Hashtable();

    public IIBParserStTest(String[] args) {
        super(args);
        this.setMeasureCount(PARSER_STAT_MEASURE_COUNT);
    }

    public void computeMeasures(Hashtable params){
       setData();
        Hashtable currHashtable = new Hashtable();
        currHashtable = getData("Parsers");

        // A null or empty table returns without measures and keeps prevhash unchanged, so the next
        // call diffs against the older table.
        if(currHashtable != null && currHashtable.size() != 0 && !currHashtable.isEmpty()){
            if(currHashtable != null)
            {
                for (Enumeration en = currHashtable.keys(); en.hasMoreElements(); ) {
                    String key = ((String)en.nextElement());

                    // An empty prevhash, as on the first call, sends every key to the placeholder
                    // branch.
                    if(prevhash != null && prevhash.size()>0 )
                    {

                        ArrayList prevlist = (ArrayList) prevhash.get(key);
                        ArrayList currentlist = (ArrayList) currHashtable.get(key);

                        // A key new since the previous table adds no measure this call and is only
                        // compared on the next call, after the swap below.
                        if(prevlist != null && currentlist != null)
                        {
                            double threads=0.0;
                            double memoryUtil=0.0;
                            double maxReadBitStream=0.0;
                            double maxWrittenBitStream=0.0;
                            double reads=0.0;
                            double failedReads=0.0;
                            double writes=0.0;
                            double failedWrites=0.0;

                            // Both lists need Double entries at indices 0 to 7; a shorter list or
                            // another element type makes these reads throw.
                            double currThreads=(Double)currentlist.get(0);
                            double currMemoryUtil=(Double)currentlist.get(1);
                            double currMaxReadBitStream=(Double)currentlist.get(2);
                            double currMaxWrittenBitStream=(Double)currentlist.get(3);
                            double currReads= (Double)currentlist.get(4);
                            double currFailedReads=(Double)currentlist.get(5);
                            double currWrites=(Double)currentlist.get(6);
                            double currFailedWrites=(Double)currentlist.get(7);

                            double prevThreads=(Double)prevlist.get(0);
                            double prevMemoryUtil=(Double)prevlist.get(1);
                            double prevMaxReadBitStream=(Double)prevlist.get(2);
                            double prevMaxWrittenBitStream=(Double)prevlist.get(3);
                            double prevReads= (Double)prevlist.get(4);
                            double prevFailedReads=(Double)prevlist.get(5);
                            double prevWrites=(Double)prevlist.get(6);
                            double prevFailedWrites=(Double)prevlist.get(7);
                            // Differences are taken as current minus previous, so a counter that
                            // grew yields a positive value. Example: reads 100 then 160 gives 60,
                            // and over 60 that is 1.0.
                            threads=currThreads-prevThreads;
                            // No sign check is made on any difference, so a value that fell gives
                            // a negative measure. Example: memory 300 then 250 gives -50.
                            memoryUtil=currMemoryUtil-prevMemoryUtil;
                            maxReadBitStream=currMaxReadBitStream-prevMaxReadBitStream;
                            maxWrittenBitStream=currMaxWrittenBitStream -prevMaxWrittenBitStream;
                            reads=currReads-prevReads;
                            failedReads=currFailedReads-prevFailedReads;
                            writes=currWrites-prevWrites;
                            failedWrites=currFailedWrites-prevFailedWrites;

                            // Only the four read and write deltas become per-interval rates. A
                            // zero or negative interval sets just those four to -5.0 and leaves
                            // the thread, memory and bitstream differences as computed.
                            if(this.timeSinceLastTest > 0)
                            {
                                reads=reads/this.timeSinceLastTest;
                                failedReads=failedReads/this.timeSinceLastTest;
                                writes=writes/this.timeSinceLastTest;
                                failedWrites=failedWrites/this.timeSinceLastTest;
                            } else {
                                printOut("WARNING : timeSinceLastTest  value was less than zero");
                                reads=-5.0;
                                failedReads=-5.0;
                                writes=-5.0;
                                failedWrites=-5.0;
                            }

                            if(debug)
                            {
                                printOut(" threads ======>"+threads);
                                printOut(" memoryUtil ======>"+memoryUtil);

                                printOut(" maxReadBitStream ======>"+maxReadBitStream);
                                printOut(" maxWrittenBitStream ======>"+maxWrittenBitStream);
                                printOut(" reads ======>"+reads);
                                printOut(" failedReads ======>"+failedReads);

                                printOut(" writes ======>"+writes);
                                printOut(" failedWrites ======>"+failedWrites);
                            }

                           // This order fixes the position of each measure handed to addNewMeasure
                           // and must stay in step with PARSER_STAT_MEASURE_COUNT.
                           ArrayList measurelist = new ArrayList();
                            measurelist.add(new Double(threads));
                            measurelist.add(new Double(memoryUtil));
                            measurelist.add(new Double(maxReadBitStream));
                            measurelist.add(new Double(maxWrittenBitStream));
                            measurelist.add(new Double(reads));
                            measurelist.add(new Double(failedReads));
                            measurelist.add(new Double(writes));
                            measurelist.add(new Double(failedWrites));

                            if(debug)
                            {
                                printOut(" key1====>"+key+" value1===>"+measurelist);
                            }

                            addNewMeasure(key,measurelist);
                        }
                    }
                    else
                    {
                        // Eight -5.0 entries, the same length as a real measure list, given to
                        // each key on a call with no previous table.
                        ArrayList al = new ArrayList();
                        al.add(new Double(-5.0));

                        al.add(new Double(-5.0));
                        al.add(new Double(-5.0));
                        al.add(new Double(-5.0));

                        al.add(new Double(-5.0));
                        al.add(new Double(-5.0));
                        al.add(new Double(-5.0));
                        al.add(new Double(-5.0));
                        if(debug)
                        {
                            printOut("NotAvaliablevalue key==>"+key+" value===>"+al);
                        }
                        this.addNewMeasure(key,al);
                    }
                }
                // Swapped after the loop so that every key within one call is compared against the
                // same earlier table.
                prevhash=currHashtable;
                if(debug){
                    printOut(" previoushash======>"+prevhash);
                }
                }
            }


    }



    public static void main(String args[]){

        IIBParserStTest obj = new IIBParserStTest(args);
        // Runs until the process is stopped, passing a fresh empty Hashtable each time.
        for(;;){
           obj.computeMeasures(new Hashtable());
            try{
                // 120000 milliseconds, a two-minute pause between calls.
                Thread.sleep(120000);
            }catch (InterruptedException e){
                // An interruption is only printed, and the loop continues.
                e.printStackTrace();
            }
        }

    }
}
