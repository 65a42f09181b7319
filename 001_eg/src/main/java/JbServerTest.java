/*
 * Turns cumulative JBoss connector counters into per-interval values, reporting six per connector
 * in this order: requests per second, KB sent per second, KB received per second, processing time
 * per request, maximum time and errors per second. The scheme used depends only on version. For 7
 * and later, each connector's raw counters are kept in lastMeasure under its name and differenced
 * on the next run. Below 7, the whole previous result is kept in p_prev and each key is
 * differenced against it. Each run passes its rows to addNewMeasure and then stores the current
 * sample for the next call.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;

public class JbServerTest extends EgJbBase{
  /**
   * Attribute names asked of JBoss; the pre-7 branch reads them by index, so 0 is requestCount, 1
   * maxTime, 2 bytesSent, 3 processingTime, 4 bytesReceived and 5 errorCount.
   */
  String[] as = {"requestCount","maxTime","bytesSent","processingTime","bytesReceived","errorCount"};
  String s_whoami = "JbServerTest";
  private Properties p_prev;
  /**
   * Divisor for time values; at 1 they pass through unchanged.
   */
  private int i_thousand = 1;
  /**
   * Bytes per kilobyte, used to turn byte deltas into KB per second.
   */
  private int i_BToKB = 1024;

  /**
   * Raw counters of the last sample for each connector name in the version 7 branch, stored as
   * requestCount, bytesSent, bytesReceived, processingTime, errorCount.
   */
  Hashtable lastMeasure = new Hashtable();

  public JbServerTest(String[] args) {
    super(args);
    // Six measures per row, matching the six values each branch adds.
    setMeasureCount(6);
  }

  public void computeMeasures(Hashtable args) {
    Properties p = null;
    if(viaJmx){
        // From version 7 the name attribute is also requested, because that branch keys rows and
        // lastMeasure by it; the field is replaced on each call.
        if(version>=7){
            as = new String[]{"name","requestCount","maxTime","bytesSent","processingTime","bytesReceived","errorCount"};
            //for version 7 and later
            p = getJbServerDetails("jboss.as:subsystem=*,connector=*",as);
        }else{
            p = getJbConnServerDetails("*:type=GlobalRequestProcessor,*",as);
        }
    }else{
      p = encrypt(s_whoami);
    }

    this.b_printStack = true;
    // An empty result returns here without touching lastMeasure or p_prev, so the next run still
    // compares against the last stored sample.
    if(p == null || p.size() == 0){
        logToErrorFile("Error",s_servletName,"Got no results from JBoss for JbServerTest.");
        return;
    }
    if(version>=7){
        Iterator it = p.keySet().iterator();
        while(it.hasNext()) {
            // -5 marks an attribute absent from the reply; it is stored as is, so on the next run
            // the prev >= 0 checks skip that counter.
            double d_requestCount = -5;
            double d_maxTime = -5;
            double d_bytesSent = -5;
            double d_processingTime = -5;
            double d_bytesReceived = -5;
            double d_errorCount = -5;
            
            String key = (String)it.next();
            Hashtable value = (Hashtable)p.get(key);
            // Entries without a value or a name are skipped and never enter lastMeasure.
            if(value == null) continue;
            String name = (String)value.get("name");
            if(name == null || name.length() <= 0) continue;
            // raw counters of the previous run for this connector
            ArrayList prevValues = (ArrayList)lastMeasure.get(name);
            // -1 means no earlier sample; the checks below then leave the delta at -5, so
            // the first run for a connector reports 0 rates.
            double prev_d_requestCount = -1;
            double prev_d_bytesSent = -1;
            double prev_d_bytesReceived = -1;
            double prev_d_processingTime = -1;
            double prev_d_errorCount = -1;
            // Fewer than five stored values is treated like having no earlier sample.
            if(prevValues != null && prevValues.size()>=5){
            prev_d_requestCount = (Double)prevValues.get(0);
            prev_d_bytesSent = (Double)prevValues.get(1);
            prev_d_bytesReceived = (Double)prevValues.get(2);
            prev_d_processingTime = (Double)prevValues.get(3);
            prev_d_errorCount = (Double)prevValues.get(4);
            }
            Object ob = value.get("requestCount");
            if(ob != null){ d_requestCount = convertToDouble(ob.toString());
            }
            ob = value.get("maxTime");
            if(ob != null){ d_maxTime = convertToDouble(ob.toString());
            }
            ob = value.get("bytesSent");
            if(ob != null){ d_bytesSent = convertToDouble(ob.toString());
            }
            ob = value.get("processingTime");
            if(ob != null){ d_processingTime = convertToDouble(ob.toString());
            }
            ob = value.get("bytesReceived");
            if(ob != null){ d_bytesReceived = convertToDouble(ob.toString());
            }
            ob = value.get("errorCount");
            if(ob != null){ d_errorCount = convertToDouble(ob.toString());
            }
            //v0
            double d_requestDelta = -5;
            double v0 = 0;  //Request Per Sec
            // Example: 1200 requests now and 1000 before, over a timeSinceLastTest of 10, give a
            // delta of 200 and 20 requests per second; a counter that went down leaves the rate at
            // 0.
            if(prev_d_requestCount >= 0) d_requestDelta = d_requestCount - prev_d_requestCount;
            if(d_requestDelta >= 0){
                v0 = d_requestDelta/timeSinceLastTest;
            }
            //v1
            double d_processingDelta = -5;
            double v1 = 0;  //Request Process Time
            if(prev_d_processingTime >= 0) d_processingDelta = d_processingTime - prev_d_processingTime;
            // Average time per request needs a positive request delta, which also means an earlier
            // sample exists; 500 more processing time over 200 requests gives 2.5.
            if(d_requestDelta > 0){
                v1 = d_processingDelta / (d_requestDelta*i_thousand);
            }
            //v2
            double d_bytesSentDelta = -5;
            double v2 = 0;  //KByte Sent per sec
            if(prev_d_bytesSent >= 0) d_bytesSentDelta = d_bytesSent - prev_d_bytesSent;
            if(d_bytesSentDelta >= 0){
               // Example: 20480 more bytes over 10 gives 20480 / (10 * 1024) = 2 KB per second.
               v2 = d_bytesSentDelta/(timeSinceLastTest*i_BToKB);
            }
            //v3
            double d_bytesReceivedDelta = -5;
            double v3 = 0;  //KByte received per sec
            if(prev_d_bytesReceived >= 0) d_bytesReceivedDelta = d_bytesReceived - prev_d_bytesReceived;
            if(d_bytesReceivedDelta >= 0){
               v3 = d_bytesReceivedDelta/(timeSinceLastTest*i_BToKB);
            }
            //v4
            double v4 = -5; //Max Response Time
            // Max time is a level, not a counter, so it needs no earlier sample and is reported
            // from the first run.
            if(d_maxTime >= 0){
                v4 = d_maxTime/i_thousand;
            }
            //v5
            double d_errorDelta = -5;
            double v5 = 0;  //Errors per sec
            if(prev_d_errorCount >= 0) d_errorDelta = d_errorCount - prev_d_errorCount;
            if(d_errorDelta >= 0){
                v5 = d_errorDelta/timeSinceLastTest;
            }

            // v1 goes fourth, after both byte rates, so the slots line up with the order the pre-7
            // branch reports.
            ArrayList l = new ArrayList();
            l.add(new Double(v0));
            l.add(new Double(v2));
            l.add(new Double(v3));
            l.add(new Double(v1));
            l.add(new Double(v4));
            l.add(new Double(v5));
            addNewMeasure(name,l);

            // Raw counters, not rates, are kept for the next delta; their order must match the
            // reads at get(0) to get(4) above.
            prevValues = new ArrayList();
            prevValues.add(new Double(d_requestCount));
            prevValues.add(new Double(d_bytesSent));
            prevValues.add(new Double(d_bytesReceived));
            prevValues.add(new Double(d_processingTime));
            prevValues.add(new Double(d_errorCount));
            lastMeasure.put(name,prevValues);
        }
    }
    else{
    // First run in this scheme: only max time is known, so the rate slots get D_minusOne.
    if(p_prev == null){
      Enumeration e = p.keys();
      while(e.hasMoreElements()){
        String s_key = (String)e.nextElement();
        Properties pValue = (Properties)p.get(s_key);
        String s_maxTime = pValue.getProperty(as[1]);
        ArrayList measure = new ArrayList();
        measure.add(D_minusOne);
        measure.add(D_minusOne);
        measure.add(D_minusOne);
        measure.add(D_minusOne);
        // Double.parseDouble throws if maxTime is missing or not numeric, and nothing in this
        // method catches it.
        double d_mt = Double.parseDouble(s_maxTime)/i_thousand;
        measure.add(new Double(d_mt));
        measure.add(D_minusOne);
        addNewMeasure(s_key,measure);
      }
      p_prev = p;
      return;
    }
    Enumeration e = p.keys();
    while(e.hasMoreElements()){
      String s_key = (String)e.nextElement();

      Properties pCurr = (Properties)p.get(s_key);
      // pPrev is null for a key that was not in the previous result.
      Properties pPrev = (Properties)p_prev.get(s_key);

      if(pCurr == null || pCurr.size() == 0){
        ArrayList measure = new ArrayList();
        measure.add(D_minusOne);
        measure.add(D_minusOne);
        measure.add(D_minusOne);
        measure.add(D_minusOne);
        measure.add(D_minusOne);
        measure.add(D_minusOne);
        addNewMeasure(s_key,measure);
        continue;
      }
      // A key new since the last run reports only its max time, as on the first run.
      if(pPrev == null || pPrev.size() == 0){
        ArrayList measure = new ArrayList();
        String s_maxTime = pCurr.getProperty(as[1]);
        measure.add(D_minusOne);
        measure.add(D_minusOne);
        measure.add(D_minusOne);
        measure.add(D_minusOne);
        double d_mt = Double.parseDouble(s_maxTime)/i_thousand;
        measure.add(new Double(d_mt));
        measure.add(D_minusOne);
        addNewMeasure(s_key,measure);
        continue;
      }
      String s_maxTime = pCurr.getProperty(as[1]);
      double d_currRequestCount = Double.parseDouble(pCurr.getProperty(as[0]));
      double d_currBytesSent = Double.parseDouble(pCurr.getProperty(as[2]));
      double d_currProcessingTime = Double.parseDouble(pCurr.getProperty(as[3]));
      double d_currBytesReceived = Double.parseDouble(pCurr.getProperty(as[4]));
      double d_currErrorCount = Double.parseDouble(pCurr.getProperty(as[5]));
      double d_prevRequestCount = Double.parseDouble(pPrev.getProperty(as[0]));
      double d_prevBytesSent = Double.parseDouble(pPrev.getProperty(as[2]));
      double d_prevProcessingTime = Double.parseDouble(pPrev.getProperty(as[3]));
      double d_prevBytesReceived = Double.parseDouble(pPrev.getProperty(as[4]));
      double d_prevErrorCount = Double.parseDouble(pPrev.getProperty(as[5]));

      double d_v0,d_v1,d_v2,d_v3,d_v5;
      d_v5 = d_v2 = d_v3 = d_v1=d_v0=0;
      double dDelta = d_currRequestCount-d_prevRequestCount;
      // Deltas above -1 count, so an unchanged counter gives 0 and a decrease leaves the rate at
      // 0; time per request is computed only inside this check and only with at least one new
      // request.
      if(dDelta > -1 ){
        d_v0 = dDelta/timeSinceLastTest;
        dDelta = d_currProcessingTime-d_prevProcessingTime;
        if((dDelta > -1) && (d_currRequestCount-d_prevRequestCount > 0))
          d_v1 = dDelta/((d_currRequestCount-d_prevRequestCount)*i_thousand);
      }
      dDelta =  d_currBytesSent-d_prevBytesSent;
      if(dDelta > -1 ){
        d_v2 = dDelta/(timeSinceLastTest*i_BToKB);
      }
      dDelta = d_currBytesReceived-d_prevBytesReceived;
      if(dDelta > -1 ){
        d_v3 = dDelta/(timeSinceLastTest*i_BToKB);
      }
      dDelta =  d_currErrorCount-d_prevErrorCount;
      if(dDelta > -1){
          d_v5 = dDelta/timeSinceLastTest;
      }
      ArrayList measure = new ArrayList();
      measure.add(new Double(d_v0));
      measure.add(new Double(d_v2));
      measure.add(new Double(d_v3));
      measure.add(new Double(d_v1));
      double d_mt = Double.parseDouble(s_maxTime)/i_thousand;
      measure.add(new Double(d_mt));
      measure.add(new Double(d_v5));
      addNewMeasure(s_key,measure);
    }
    // The whole current result replaces p_prev, so keys absent now have no previous sample next
    // time.
    p_prev = p;
  }
}
}
