/*
 * Turns the ODBC statistics table returned by getData into six measures per key and hands each
 * list to addNewMeasure. Success and failure counts are differenced against the table kept in
 * prevhash from the previous call and divided by timeSinceLastTest. The three connection figures
 * are passed through as read. On the first call with data prevhash is empty, so each key gets six
 * -5.0 placeholders, and afterwards the current table replaces prevhash for the next call. The
 * main method drives computeMeasures in an endless loop with a two-minute pause.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class IIBODBCTest extends IIBResourceStatisticsBase{

    /**
     * Passed to setMeasureCount in the constructor; it matches the six entries computeMeasures
     * adds to each list: success rate, failed rate, total rate, then active, closed and error
     * connections.
     */
    private static final int ODBC_STAT_MEASURE_COUNT = 6;

    /**
     * Table from the previous call that had data, keyed like the current one, whose lists carry
     * the success and failure counts at indices 0 and 1. It starts empty and is replaced by
     * reference at the end of each call whose table is non-empty.
     */
    public Hashtable prevhash = new Hashtable();

    public IIBODBCTest(String[] args) {
        super(args);
        this.setMeasureCount(ODBC_STAT_MEASURE_COUNT);
    }

    /**
     * Rates need two calls with data, because the first call only primes prevhash and reports
     * placeholders.
     */
    public void computeMeasures(Hashtable params){
       setData();
        Hashtable currHashtable = new Hashtable();
        currHashtable = getData("ODBC");

        // A null or empty table ends the call with no measures and leaves prevhash as it was, so
        // the next call with data still diffs against that older table.
        if(currHashtable != null && currHashtable.size() != 0 && !currHashtable.isEmpty()){
            if(currHashtable != null){

                for (Enumeration en = currHashtable.keys(); en.hasMoreElements(); ) {
                    String key = ((String)en.nextElement());

                        // The diff branch runs only when the previous table holds at least one
                        // key; otherwise, as on the first call, the key falls to the placeholder
                        // branch.
                        if(prevhash != null && prevhash.size()>0 ) {
                        ArrayList prevlist = (ArrayList) prevhash.get(key);
                        ArrayList currentlist = (ArrayList) currHashtable.get(key);

                        // A key present now but absent from prevhash adds no measure at all this
                        // call; it only gets rates on the following call, once the swap below has
                        // stored it.
                        if(prevlist != null && currentlist != null)
                        {
                            double suceessExecutions=0;
                            double failedExecutions=0;
                            double successRate=0;
                            double failedRate=0;
                            double totalExecutionRate=0;

                            // Entries 0 and 1 of both lists must be Double values or the casts
                            // throw; the current list also needs entries 2 to 4 further down.
                            double currSuccessExection=(Double)currentlist.get(0);
                            double currFailedExecutions= (Double)currentlist.get(1);
                            double prevSuccessExection=(Double)prevlist.get(0);
                            double prevFailedExecutions=(Double)prevlist.get(1);


                            // Both success counts must be strictly positive, and a zero on either
                            // side leaves the success delta at 0, which sends all three rates to
                            // -5.0 below. Example: 560 then 560 successes also gives a delta of 0,
                            // so the rates are -5.0 even if failures rose.
                            if(currSuccessExection > 0 && prevSuccessExection >0){
                                suceessExecutions= currSuccessExection - prevSuccessExection;
                            }else{
                                successRate=-5.0;
                                printOut("WARNING : current and previous suceess Executions are less than zero");
                            }

                            // Failure counts may be zero, so 0 then 0 failures gives a delta of 0
                            // and still allows rates; only a negative count sets the delta to
                            // -5.0, which forces the -5.0 rates.
                            if(currFailedExecutions >= 0 && prevFailedExecutions >=0){
                                failedExecutions= currFailedExecutions -prevFailedExecutions;
                            }else{
                                failedExecutions=-5.0;
                                printOut("WARNING : current and  previous failed Executions are less than zero");
                            }
                            // Rates are produced only when the success delta is positive and the
                            // failure delta is not negative; otherwise all three rates report
                            // -5.0. Example: 500 then 560 successes, 10 then 13 failures over 60
                            // gives 1.0, 0.05 and 1.05.
                            if(suceessExecutions > 0 && failedExecutions >= 0){

                                // A zero or negative interval takes the else branch, so the rates
                                // never come from a division by zero.
                                if(this.timeSinceLastTest > 0){
                                    successRate=suceessExecutions/this.timeSinceLastTest;
                                    failedRate=failedExecutions/this.timeSinceLastTest;
                                    totalExecutionRate=(suceessExecutions +failedExecutions)/this.timeSinceLastTest;
                                }else{
                                    printOut("WARNING : timeSinceLastTest value is  less than zero");
                                    successRate=-5.0;
                                    failedRate=-5.0;
                                    totalExecutionRate=-5.0;
                                }
                            }else{
                                printOut("WARNING : suceessExecutions  and failedExecutions value is  less than zero");
                                successRate=-5.0;
                                failedRate=-5.0;
                                totalExecutionRate=-5.0;
                            }
                            // Connection figures come from the current list as they stand, with no
                            // difference against prevhash and no division by the interval.
                            double activeConnections=(Double)currentlist.get(2);
                            double closedConnections=(Double)currentlist.get(3);
                            double connectionsErrors=(Double)currentlist.get(4);

                            if(debug){
                                printOut(" suceessExecutions ======>"+suceessExecutions);
                                printOut(" failedExecutions ======>"+failedExecutions);
                                printOut(" successRate ======>"+successRate);
                                printOut(" failedRate ======>"+failedRate);
                                printOut(" TotalExecutionRate =====>"+totalExecutionRate);
                                printOut(" activeConnections ======>"+activeConnections);
                                printOut(" closedConnections ======>"+closedConnections);
                                printOut(" connectionsErrors ======>"+connectionsErrors);
                            }

                            // This order fixes the position of each measure handed to
                            // addNewMeasure and must stay in step with ODBC_STAT_MEASURE_COUNT.
                            ArrayList measurelist = new ArrayList();
                            measurelist.add(new Double(successRate));
                            measurelist.add(new Double(failedRate));
                            measurelist.add(new Double(totalExecutionRate));
                            measurelist.add(new Double(activeConnections));
                            measurelist.add(new Double(closedConnections));
                            measurelist.add(new Double(connectionsErrors));

                            if(debug)
                            {
                                printOut(" key1====>"+key+" value1===>"+measurelist);

                            }

                            addNewMeasure(key,measurelist);
                        }
                    } else
                    {

                        // Placeholder for a call with no previous table: six -5.0 entries, the
                        // same length as a real measure list, so every key still reports.
                        ArrayList al = new ArrayList();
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
                // The swap happens after the loop, so every key in this call was compared with the
                // same earlier table; the current table object itself becomes the next baseline.
                prevhash=currHashtable;
                if(debug){
                    printOut("previoushash======>"+prevhash);
                }
                }

            }

    }



    public static void main(String args[]){

        IIBODBCTest obj = new IIBODBCTest(args);
        // Runs until the process is stopped, passing a fresh empty Hashtable each time.
        for(;;){
           obj.computeMeasures(new Hashtable());
            try{
                // 120000 milliseconds, a two-minute pause between calls.
                Thread.sleep(120000);
            }catch (InterruptedException e){
                // An interruption is only printed, and the loop carries on with the next call.
                e.printStackTrace();
            }
        }

    }
}
