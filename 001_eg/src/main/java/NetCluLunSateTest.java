/*
 * Reports two state values for each LUN returned by lun-get-iter: whether it is offline and how
 * its I/O is aligned. computeMeasures pages through the LUNs by next-tag, skips entries with no
 * path or whose path matches an exclude pattern, and adds one measure per remaining path. No state
 * carries over between calls, so a single call yields measures.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import netapp.manage.NaElement;
import netapp.manage.NaServer;

class NetCluLunSateTest extends NAUSDCluBase
{

    /**
     * Filled from the exclude_luns parameter, split on commas and trimmed; none, in any case,
     * leaves it empty.
     */
    ArrayList excludeList = new ArrayList();
    /**
     * Sent unchanged as max-records on every page request; it stays a string and is not checked as
     * a number.
     */
    private String maxRecords = "10";

    public NetCluLunSateTest( String args[] )
    {
        super( args);
        // Index 0 is the offline flag and index 1 the alignment code.
        this.setMeasureCount(2);
        isNewDynamicInfoTest = true; // this test support new dynamic instance discovery
        String excl;
        String max_records_per_call;

        excl = getValueForParam("exclude_luns");
        max_records_per_call = getValueForParam("records_per_call");
        // populate excluded lun(s)
        excludeList = new ArrayList();
        if (excl != null && !(excl.equalsIgnoreCase("none"))) {
            StringTokenizer st = new StringTokenizer(excl, ",");
            int size = st.countTokens();
            for (int i = 0; i < size; i++) {
                String token = st.nextToken().trim();
                excludeList.add(token);
            }
        }

        // take max_records_per_call from params
        if (max_records_per_call != null && !(max_records_per_call.equalsIgnoreCase("none")))
             maxRecords = max_records_per_call;
    }

    public void computeMeasures( Hashtable myParams )
    {
        NaServer server = null;
        try
        {
            server = getConnection();
            if(server == null)
            {
                closeConnection(server);
                logToErrorFile("Error :", "NetCluLunSateTest ", "Connection is null");
                printOut("Error","NetCluLunSateTest Connection is null:");
                return;
            }

        }catch(Exception ex )
        {
            logToErrorFile("Error :", "NetCluLunSateTest error occured while connecting ", ex.toString() );
            printOut(  "Error","NetCluLunSateTest error occured while connecting :" + ex.toString() );
            ex.printStackTrace();
        }

        try{


            NaElement request, response;
            NaElement attrList;
            List list;
            Iterator iterator;
            // call the api for lun.
            String next = "";
            request = new NaElement("lun-get-iter");
            // Pages until a response has no next-tag or reports zero records.
            while (next != null)
            {
                request = new NaElement("lun-get-iter");
                request.addNewChild("max-records", maxRecords);
                if (next.equals("") == false)
                request.addNewChild("tag",next);
                response = execONTAPI(server,request);
                if(response == null){
                    closeConnection(server);
                    printOut("DEBUG","NetCluLunSateTest output is null");
                   return;
                }
                next = response.getChildContent("next-tag");

                int recordsCount = response.getChildIntValue("num-records",0);
                // Is there any instance to process?
                if( recordsCount <= 0 )    //There are no instances to process
                {
                    printOut("DEBUG","NetCluLunSateTest noOfRecords is zero");
                    // Clearing next stops paging even when this response carried a next-tag.
                    next = null;
                    continue;
                }
                attrList = response.getChildByName("attributes-list");
                list = attrList.getChildren();
                for(iterator = list.iterator(); iterator.hasNext(); )
                {
                    // Both values start at -5 and keep it unless a known input replaces them.
                    ArrayList lunData2 = new ArrayList();
                    lunData2.add(new Double(-5));
                    lunData2.add(new Double(-5));

                    NaElement element = (NaElement)iterator.next();
                    String path = element.getChildContent("path");
                    String alignment = element.getChildContent("alignment");
                    String onlineFlag = element.getChildContent("online");

                    // An entry without a path gets no measure, since the path is the measure's
                    // key.
                    if (path == null)
                    {
                        continue;
                    }

                // add path in the excluded list filter
                    boolean excluded = false;
                    if (excludeList != null && excludeList.size() > 0) {
                        for (int i=0; i< excludeList.size(); i++) {
                            String woo = (String)excludeList.get(i);
                            if ( isMatch(path, woo) ) {
                                excluded  = true;
                                break;
                            }
                        }
                    }

                    if (excluded) {
                        continue;
                    }

                    // Codes are aligned 0, partial_writes 1, indeterminate 2, misaligned 3,
                    // matched without regard to case; any other text, or no alignment element,
                    // leaves -5.
                    if (alignment != null)
                    {
                      if (alignment.equalsIgnoreCase("aligned"))
                      {
                          lunData2.set(1, new Double(0));
                      } else if (alignment.equalsIgnoreCase("partial_writes"))
                      {
                          lunData2.set(1, new Double(1));
                      }else if (alignment.equalsIgnoreCase("indeterminate"))
                      {
                          lunData2.set(1, new Double(2));
                      }else if (alignment.equalsIgnoreCase("misaligned"))
                      {
                          lunData2.set(1, new Double(3));
                      }else {
                      lunData2.set(1, new Double(-5));
                      }

                    }

                    // Only the text false marks the LUN offline with 1, any other value gives 0.
                    // An entry with no online element makes this call throw, and the catch below
                    // skips all remaining LUNs.
                    if (onlineFlag.equalsIgnoreCase("false"))
                    {
                        lunData2.set(0, new Double(1));
                    }else{
                        lunData2.set(0, new Double(0));
                    }
                    addNewMeasure(path,lunData2);
                }
            }
        } catch(Exception e){
           logToErrorFile("Error :", "NetCluLunSateTest error occured in computeMeasure ", e.toString());
           printOut("Error",  "NetCluLunSateTest error occured in computeMeasure:"+ e.toString()  );
           e.printStackTrace();

    }
        // Runs after normal completion and after a caught exception alike.
        closeConnection(server);
    }

    public static void main(String args[])
    {

        // One call is enough because these values are reported as read, not as deltas.
        NetCluLunSateTest qt = new NetCluLunSateTest(args);
        qt.computeMeasures(new Hashtable());
    }
}
