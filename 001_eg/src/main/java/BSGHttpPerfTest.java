/*
 * Polls seventeen scalar SNMP values per run and reports them as one unnamed measure row. Eleven
 * are cumulative counters, which computeMeasures turns into the change since the previous run with
 * getDiffMeasure, optionally scaled to megabytes and divided by timeSinceLastTest. After
 * addNewMeasure, the raw readings are stored in the prev fields for the next run. The two
 * percentages and the four request times are reported as read, the times divided by 1000.
 * getMeasure yields -5 for any value it cannot read, and -5 passes through as the marker for
 * unavailable data.
 */
import java.util.ArrayList;
import java.util.Hashtable;

class BSGHttpPerfTest extends EgSnmpGenericTest {

    /**
     * Raw readings from the previous run; starting at -5 makes every delta on the first run come
     * out as -5 rather than a lifetime total.
     */
    double prevHttpClientRequest=-5d;
    double prevHttpClientHits=-5d;
    double prevHttpClientPartialHits=-5d;
    double prevHttpClientMisses=-5d;
    double prevHttpClientErrors=-5d;
    double prevClientBytesIn=-5d;
    double prevClientBytesOut=-5d;
    double prevHttpServerRequests=-5d;
    double prevHttpServerErrors=-5d;
    double prevProxyBytesIn=-5d;
    double prevProxyBytesOut=-5d;

    public BSGHttpPerfTest(String[] argv) {
        super(argv);
        setMeasureCount(measureCount);
        snmpPortNo = getValueForParam("snmpPort");
        snmpVersion = getValueForParam("snmpVersion");
        community = getValueForParam("snmpCommunity");
        isNewDynamicInfoTest=true;
     }

    public void computeMeasures(Hashtable ht) {
        // An exception anywhere in the body skips the prev updates, so the next run's deltas span
        // two intervals.
        try
        {

        double httpClientRequest    =getMeasure(".1.3.6.1.4.1.3417.2.11.3.1.1.1");
        double httpClientHits       =getMeasure(".1.3.6.1.4.1.3417.2.11.3.1.1.2");
        double httpClientPartialHits=getMeasure(".1.3.6.1.4.1.3417.2.11.3.1.1.3");
        double httpClientMisses     =getMeasure(".1.3.6.1.4.1.3417.2.11.3.1.1.4");
        double httpClientErrors     =getMeasure(".1.3.6.1.4.1.3417.2.11.3.1.1.5");
        double ClientHitPercent     =getMeasure(".1.3.6.1.4.1.3417.2.11.3.1.1.6");
        double ClientByteHitPercent =getMeasure(".1.3.6.1.4.1.3417.2.11.3.1.1.7");
        double ClientBytesIn        =getMeasure(".1.3.6.1.4.1.3417.2.11.3.1.1.9");
        double ClientBytesOut       =getMeasure(".1.3.6.1.4.1.3417.2.11.3.1.1.10");
        double httpServerRequests   =getMeasure(".1.3.6.1.4.1.3417.2.11.3.1.2.1");
        double httpServerErrors     =getMeasure(".1.3.6.1.4.1.3417.2.11.3.1.2.2");
        double ProxyBytesIn         =getMeasure(".1.3.6.1.4.1.3417.2.11.3.1.2.3");
        double ProxyBytesOut        =getMeasure(".1.3.6.1.4.1.3417.2.11.3.1.2.4");
        double ClientRequestTime    =getMeasure(".1.3.6.1.4.1.3417.2.11.3.2.1.1");
        double ClientRequestTime2   =getMeasure(".1.3.6.1.4.1.3417.2.11.3.2.1.2");
        double ClientRequestTime3   =getMeasure(".1.3.6.1.4.1.3417.2.11.3.2.1.3");
        double ClientRequestTime4   =getMeasure(".1.3.6.1.4.1.3417.2.11.3.2.1.4");


        double a_httpClientRequest    =0d;
        double a_httpClientHits       =0d;
        double a_httpClientPartialHits=0d;
        double a_httpClientMisses     =0d;
        double a_httpClientErrors     =0d;
        double a_ClientByteHitPercent =0d;
        double a_ClientBytesIn        =0d;
        double a_ClientBytesOut       =0d;
        double a_httpServerRequests   =0d;
        double a_httpServerErrors     =0d;
        double a_ProxyBytesIn         =0d;
        double a_ProxyBytesOut        =0d;

        // Request, hit, partial-hit and miss counters become rates: the delta divided by
        // timeSinceLastTest.
        a_httpClientRequest=getDiffMeasure(httpClientRequest,prevHttpClientRequest,true,false);
        a_httpClientHits = getDiffMeasure(httpClientHits,prevHttpClientHits,true,false);
        a_httpClientPartialHits = getDiffMeasure(httpClientPartialHits,prevHttpClientPartialHits,true,false);
        a_httpClientMisses =getDiffMeasure(httpClientMisses,prevHttpClientMisses,true,false);
        // Error counts stay per-interval totals, not rates.
        a_httpClientErrors =getDiffMeasure(httpClientErrors,prevHttpClientErrors,false,false);

        // Only the client byte counters are scaled to megabytes; proxy byte deltas are only
        // divided by timeSinceLastTest.
        a_ClientBytesIn=getDiffMeasure(ClientBytesIn,prevClientBytesIn,true,true);
        a_ClientBytesOut=getDiffMeasure(ClientBytesOut,prevClientBytesOut,true,true);
        a_httpServerRequests=getDiffMeasure(httpServerRequests,prevHttpServerRequests,true,false);
        a_httpServerErrors=getDiffMeasure(httpServerErrors,prevHttpServerErrors,false,false);
        a_ProxyBytesIn=getDiffMeasure(ProxyBytesIn,prevProxyBytesIn,true,false);
        a_ProxyBytesOut =getDiffMeasure(ProxyBytesOut,prevProxyBytesOut,true,false);

        // Only positive times are divided by 1000, so zero and the -5 marker pass through
        // unchanged; e.g. 2500 becomes 2.5.
        if(ClientRequestTime >0)
          ClientRequestTime=ClientRequestTime/1000;
        if(ClientRequestTime2 >0)
          ClientRequestTime2=ClientRequestTime2/1000;
        if(ClientRequestTime3 >0)
          ClientRequestTime3=ClientRequestTime3/1000;
        if(ClientRequestTime4 >0)
          ClientRequestTime4=ClientRequestTime4/1000;


        ArrayList measure = new ArrayList();
        measure.add(new Double(a_httpClientRequest));
        measure.add(new Double(a_httpClientHits));
        measure.add(new Double(a_httpClientPartialHits));
        measure.add(new Double(a_httpClientMisses));
        measure.add(new Double(a_httpClientErrors));
        measure.add(new Double(ClientHitPercent));
        measure.add(new Double(ClientByteHitPercent));
        measure.add(new Double(a_ClientBytesIn));
        measure.add(new Double(a_ClientBytesOut));
        measure.add(new Double(a_httpServerRequests));
        measure.add(new Double(a_httpServerErrors));
        // Proxy bytes out is added before proxy bytes in, the reverse of the order they are read.
        measure.add(new Double(a_ProxyBytesOut));
        measure.add(new Double(a_ProxyBytesIn));
        measure.add(new Double(ClientRequestTime));
        measure.add(new Double(ClientRequestTime2));
        measure.add(new Double(ClientRequestTime3));
        measure.add(new Double(ClientRequestTime4));


        System.out.println("[BSGHttpPerfTest] measureList: " + measure);
        addNewMeasure(measure);

        //Current Infoo becomes previous Info
        prevHttpClientRequest=httpClientRequest;
        prevHttpClientHits=httpClientHits;
        prevHttpClientPartialHits=httpClientPartialHits;
        prevHttpClientMisses=httpClientMisses;
        prevHttpClientErrors=httpClientErrors;
        prevClientBytesIn = ClientBytesIn;
        prevClientBytesOut=ClientBytesOut;
        prevHttpServerRequests=httpServerRequests;
        prevHttpServerErrors =httpServerErrors;
        prevProxyBytesIn =ProxyBytesIn;
        prevProxyBytesOut=ProxyBytesOut;

        }
        catch(Exception e)
        {e.printStackTrace();}

    }

    /**
     * Returns -5 when either reading is negative or the counter went down, as after a reset.
     * Otherwise it returns the difference, divided by 1048576 when isMb and then by
     * timeSinceLastTest when isNeedPerSecond. E.g. current 3145728 and previous 1048576 with both
     * flags give 2.0, then 0.5 if timeSinceLastTest is 4.
     */
    private double getDiffMeasure(double currentInfo, double PrevInfo,boolean isNeedPerSecond,boolean isMb)
    {
      double actualInfo = -5d;
        //computing Actual Information
        if(currentInfo<0 || PrevInfo <0 || currentInfo < PrevInfo)//value returned from snmpget is -5
          actualInfo=-5d;
        else
           actualInfo = currentInfo - PrevInfo;

       if(isMb && actualInfo >=0)
       {
         actualInfo = actualInfo/(1024d * 1024d);
       }

       // With double division, a timeSinceLastTest of zero gives Infinity, or NaN when the delta
       // is also zero.
       if(isNeedPerSecond && actualInfo >=0)
         actualInfo = actualInfo / timeSinceLastTest;
       return actualInfo;
       }

    public double getMeasure(String par_snmpOID) {
        boolean status = runSnmpCmdForOid(par_snmpOID);
        String measure = "";
        double d_measure =-5d;
        if(status)
        {
          // Each returned row is parsed and the last parsed row sets the result; a failed command
          // or no rows leaves -5.
          for(int i=0;i<lhs.length;i++)
          {
            String tmp = rhs[i];
            try
            {d_measure =Double.parseDouble(tmp);
            }
            catch(Exception nfe)
            {
              d_measure =-5d;
              nfe.printStackTrace();
            }

          }
        }
        return d_measure;

    }


    /**
     * Empty, so running this class directly does nothing.
     */
    public static void main (String argv[]) {

    }

}
