/*
 * Turns JBoss servlet counters into three values per servlet: invocations per second, average
 * execution time per invocation, and the peak execution time. The first run stores the whole
 * result in p_prev and reports only the peak, with D_minusOne in the two rate slots. Later runs
 * difference each servlet's invocation count and total execution time against p_prev and then
 * replace it. Entries with an empty key are skipped.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

public class JbServletTest extends EgJbBase_F{

  String[] as = {"InvocationTotalCount","ExecutionTimeTotal","ExecutionTimeHigh"};
  String s_whoami = "JbServletTest";
  private Properties p_prev;
  private int i_thousand = 1;
  public JbServletTest(String[] args) {
    super(args);
    setMeasureCount(3);
  }

  public void computeMeasures(Hashtable args) {
    Properties p = null;
    if(viaJmx){
        // Version 5 and later look in the jboss.web domain; older ones match any domain.
        if(version>=5){
      p = getJbServletDetails("jboss.web:j2eeType=Servlet,*",as);
        }else{
      p = getJbServletDetails("*:j2eeType=Servlet,*",as);
        }
    }else{
      p = encrypt(s_whoami);
    }
try{
    this.b_printStack = true;
    if(p == null || p.size() == 0){
        logToErrorFile("Error",s_servletName,"Got no results from JBoss for JbServletTest.");
        return;
    }
    if(p_prev == null){
      Enumeration e = p.keys();
      while(e.hasMoreElements()){
        String s_key = (String)e.nextElement();
        if(s_key != null && !s_key.equals("")){
           Properties pValue = (Properties)p.get(s_key);
           String s_executionHigh = pValue.getProperty(as[2]);
           ArrayList measure = new ArrayList();
           measure.add(D_minusOne);
           measure.add(D_minusOne);
           double d_eh = Double.parseDouble(s_executionHigh)/i_thousand;
           measure.add(new Double(d_eh));
           addNewMeasure(s_key,measure);
        }
      }
      p_prev = p;
      return;
    }
    Enumeration e = p.keys();
    while(e.hasMoreElements()){
      String s_key = (String)e.nextElement();
      if(s_key != null && !s_key.equals("")){
       Properties pCurr = (Properties)p.get(s_key);
       Properties pPrev = (Properties)p_prev.get(s_key);

       if(pCurr == null || pCurr.size() == 0){
         ArrayList measure = new ArrayList();
         measure.add(D_minusOne);
         measure.add(D_minusOne);
         measure.add(D_minusOne);
         addNewMeasure(s_key,measure);
         continue;
       }

       // A servlet missing from the previous result reports only its current peak, as on the first
       // run.
       if(pPrev == null || pPrev.size() == 0){
        ArrayList measure = new ArrayList();
         String s_pExecuteHigh = pCurr.getProperty(as[2]);
        measure.add(D_minusOne);
        measure.add(D_minusOne);
        measure.add(new Double(s_pExecuteHigh));
        addNewMeasure(s_key,measure);
        continue;
       }
       String s_executionHigh = pCurr.getProperty(as[2]);
       double d_currInvocationTotalCount = Double.parseDouble(pCurr.getProperty(as[0]));
       double d_currExecutionTimeTotal = Double.parseDouble(pCurr.getProperty(as[1]));
       double d_prevInvocationTotalCount = Double.parseDouble(pPrev.getProperty(as[0]));
       double d_prevExecutionTimeTotal = Double.parseDouble(pPrev.getProperty(as[1]));

       double d_v0,d_v1,d_v2;
       d_v0 = d_v1 = d_v2 = 0;
       double dDelta = d_currInvocationTotalCount-d_prevInvocationTotalCount;
       // Example: 150 invocations now and 100 before over 10 give 5 per second; 400 more execution
       // time over those 50 invocations gives 8. A decrease leaves both at 0.
       if(dDelta > -1 ){
         d_v0 = dDelta/timeSinceLastTest;
         dDelta = d_currExecutionTimeTotal-d_prevExecutionTimeTotal;
         if((dDelta > -1) && (d_currInvocationTotalCount-d_prevInvocationTotalCount > 0))
           d_v1 = dDelta/((d_currInvocationTotalCount-d_prevInvocationTotalCount)*i_thousand);
       }
       // A peak that fails to parse reports -1 and is logged, while the two rates are still
       // reported.
       try{
           double d_eh = Double.parseDouble(s_executionHigh)/i_thousand;
           d_v2= d_eh;
         } catch (Exception ex){
           d_v2=-1;
         logErrorStackToErrorLog("JbServletTest_ex",ex);
         }
         ArrayList measure = new ArrayList();
         measure.add(new Double(d_v0));
         measure.add(new Double(d_v1));
         measure.add(new Double(d_v2));
         addNewMeasure(s_key,measure);
      }
    }
    // An exception thrown earlier skips this line, so p_prev keeps the older sample and the next
    // run differences against it.
    p_prev = p;
    }catch(Exception e){
    System.out.println("Exception occur in JbServletTest....");
    e.printStackTrace();
    }
  }
}
