/*
 * Turns cumulative AppFlow counters of one entity into per-interval differences. Each
 * computeMeasures call runs collectMetrics, reads an eight-entry list of Long values under
 * reportingName in the inherited appFlowHash, and subtracts the values kept in prevValueList by
 * the previous call. Three of the deltas are then divided by 1024 * 1024. The current values
 * replace prevValueList, and the eight deltas go to addNewMeasure as a single row. Because
 * prevValueList carries state between calls, one instance must be reused across runs for real
 * deltas to appear.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class CtxNsAppFlowTest extends CtxNsTestBase
{

    /**
     * Holds the eight current values from the last successful call as Doubles, in the same order
     * as the appFlowHash list; an empty list means there is no baseline yet.
     */
    private ArrayList prevValueList = new ArrayList();

    /**
     * Passes the arguments to the base class, sets the measure count from measureCount and sets
     * the inherited isNewDynamicInfoTest flag.
     */
    public CtxNsAppFlowTest (String[] args)
    {
        super(args);

        //determine the # of measurements for a non-topN test
        this.setMeasureCount(measureCount);
        isNewDynamicInfoTest = true;

    }

    public void computeMeasures(Hashtable params)
    {
        try 
        {
            collectMetrics ();  

            ArrayList appFlowValues = null;

            if (appFlowHash != null && appFlowHash.containsKey(reportingName))
            appFlowValues = (ArrayList) appFlowHash.get(reportingName);

            // Missing or short data clears the baseline, so the next call after data returns
            // reports -1 rather than a difference across the gap.
            if( appFlowValues == null || appFlowValues.size() < 8)
            {
                prevValueList = new ArrayList(); 
                return;
            }

            Long aFWebhits = (Long) appFlowValues.get(0);
            Long aFHTHHit = (Long) appFlowValues.get(1);
            Long aFHTRsp = (Long) appFlowValues.get(2);
            Long aFHbt = (Long) appFlowValues.get(3);
            Long aFHbr = (Long) appFlowValues.get(4);
            Long aFTcpConns = (Long) appFlowValues.get(5);
            Long aFWebTxn = (Long) appFlowValues.get(6);
            Long aFHTTPTst = (Long) appFlowValues.get(7);

            // A null counter becomes -5, and that -5 is stored as the baseline below, so it also
            // forces the next call's delta for that counter to -1.
            double dAFWebhits = (aFWebhits != null) ? aFWebhits.doubleValue() : -5;
            double dAFHTHHit = (aFHTHHit != null) ? aFHTHHit.doubleValue() : -5;
            double dAFHTRsp = (aFHTRsp != null) ? aFHTRsp.doubleValue() : -5;
            double dAFHbt = (aFHbt != null) ? aFHbt.doubleValue() : -5;
            double dAFHbr = (aFHbr != null) ? aFHbr.doubleValue() : -5;
            double dAFTcpConns = (aFTcpConns != null) ? aFTcpConns.doubleValue() : -5;
            double dAFWebTxn = (aFWebTxn != null) ? aFWebTxn.doubleValue() : -5;
            double dAFHTTPTst = (aFHTTPTst != null) ? aFHTTPTst.doubleValue() : -5;

            double pdAFWebhits = -1;
            double pdAFHTHHit = -1;
            double pdAFHTRsp = -1;
            double pdAFHbt = -1;
            double pdAFHbr = -1;
            double pdAFTcpConns = -1;
            double pdAFWebTxn = -1;
            double pdAFHTTPTst = -1;

            // Values are read back as Doubles because that is how the baseline is stored below;
            // until a baseline exists, the -1 defaults make the previous values count as missing.
            if(prevValueList != null && prevValueList.size() >= 8) 
            {
                pdAFWebhits = ((Double) prevValueList.get(0)).doubleValue();
                pdAFHTHHit = ((Double) prevValueList.get(1)).doubleValue();
                pdAFHTRsp = ((Double) prevValueList.get(2)).doubleValue();
                pdAFHbt = ((Double) prevValueList.get(3)).doubleValue();
                pdAFHbr = ((Double) prevValueList.get(4)).doubleValue();
                pdAFTcpConns= ((Double) prevValueList.get(5)).doubleValue();
                pdAFWebTxn= ((Double) prevValueList.get(6)).doubleValue();
                pdAFHTTPTst = ((Double) prevValueList.get(7)).doubleValue();
            }

            double deltaAFWebhits = -5;
            double deltaAFHTHHit = -5;
            double deltaAFHTRsp = -5;
            double deltaAFHbt = -5;
            double deltaAFHbr = -5;
            double deltaAFTcpConns = -5;
            double deltaAFWebTxn = -5;
            double deltaAFHTTPTst = -5;

            // The first run, a negative timeSinceLastTest, or a missing current or previous value gives -1;
            // otherwise delta is current minus previous, for example 1500 - 1200 = 300.
            deltaAFWebhits = (timeSinceLastTest < 0 || (pdAFWebhits < 0) || (dAFWebhits < 0)) ? -1 : dAFWebhits - pdAFWebhits;
            deltaAFHTHHit = (timeSinceLastTest < 0 || (pdAFHTHHit < 0) || (dAFHTHHit < 0)) ? -1 : dAFHTHHit - pdAFHTHHit;
            deltaAFHTRsp = (timeSinceLastTest < 0 || (pdAFHTRsp < 0) || (dAFHTRsp < 0)) ? -1 : dAFHTRsp - pdAFHTRsp;
            deltaAFHbt = (timeSinceLastTest < 0 || (pdAFHbt < 0) || (dAFHbt < 0)) ? -1 : dAFHbt - pdAFHbt;
            deltaAFHbr = (timeSinceLastTest < 0 || (pdAFHbr < 0) || (dAFHbr < 0)) ? -1 : dAFHbr - pdAFHbr;
            deltaAFTcpConns = (timeSinceLastTest < 0 || (pdAFTcpConns < 0) || (dAFTcpConns < 0)) ? -1 : dAFTcpConns - pdAFTcpConns;
            deltaAFWebTxn = (timeSinceLastTest < 0 || (pdAFWebTxn < 0) || (dAFWebTxn < 0)) ? -1 : dAFWebTxn - pdAFWebTxn;
            deltaAFHTTPTst = (timeSinceLastTest < 0 || (pdAFHTTPTst < 0) || (dAFHTTPTst < 0)) ? -1 : dAFHTTPTst - pdAFHTTPTst;

            // Only positive deltas are scaled, so -1 and 0 keep their meaning; for example, a
            // delta of 3145728 becomes 3.0.
            if (deltaAFHTRsp > 0)
            {
                deltaAFHTRsp = deltaAFHTRsp/(1024 * 1024);
            }

            if (deltaAFHbt > 0)
            {
                deltaAFHbt = deltaAFHbt/(1024 * 1024);
            }

            if (deltaAFHbr > 0)
            {
                deltaAFHbr = deltaAFHbr/(1024 * 1024);
            }

            // The baseline is replaced only after all deltas have been computed from the old one,
            // and before the row is added.
            prevValueList = new ArrayList();
            prevValueList.add(new Double(dAFWebhits));
            prevValueList.add(new Double(dAFHTHHit));
            prevValueList.add(new Double(dAFHTRsp));
            prevValueList.add(new Double(dAFHbt));
            prevValueList.add(new Double(dAFHbr));
            prevValueList.add(new Double(dAFTcpConns));
            prevValueList.add(new Double(dAFWebTxn));
            prevValueList.add(new Double(dAFHTTPTst));

            ArrayList temp = new ArrayList();
            temp.add(new Double(deltaAFWebhits));
            temp.add(new Double(deltaAFHTHHit));
            temp.add(new Double(deltaAFHTRsp));
            temp.add(new Double(deltaAFHbt));
            temp.add(new Double(deltaAFHbr));
            temp.add(new Double(deltaAFTcpConns));
            temp.add(new Double(deltaAFWebTxn));
            temp.add(new Double(deltaAFHTTPTst));

            addNewMeasure(temp);
        } 
        catch (Exception ex)
        {
          // An exception thrown before the baseline is rebuilt leaves the old prevValueList in
          // place for the next call; the error is printed, logged with its stack trace and not
          // rethrown.
          System.out.println("[CtxNsAppFlowTest] Exception occured while calling the computeMeasures method " + ex);
          logToErrorFile("ERROR", "CtxNsAppFlowTest", EgInstallInfo.getStackTraceAsString(ex));
          ex.printStackTrace();
        }


    }

}
