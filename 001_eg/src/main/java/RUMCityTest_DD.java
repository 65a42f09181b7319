/*
 * Provides the detailed-diagnosis handlers for a RUMCityTest, one public method per measure, all
 * taking the same measurement context plus the running EgTest. Each handler casts the test to
 * RUMCityTest and derives a key from the info string. The six request-count handlers ask the test
 * whether detail exists for a prefixed key and, if so, queue one placeholder line. The two
 * percentage handlers fetch detail rows and queue one field-separated line per row. Queued lines
 * go out through the inherited addLine and uploadResults calls; failures inside the try blocks are
 * logged rather than rethrown.
 */
import com.eg.org.slf4j.Logger;
import com.eg.org.slf4j.LoggerFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class RUMCityTest_DD extends EgTest_DD {

  /**
   * Looked up by a fixed name rather than by class; every message is prefixed with the
   * reportingName so lines from different tests can be told apart.
   */
  private static Logger logger = LoggerFactory.getLogger("RUMLOGGER");
  /**
   * Instance field overwritten by every handler with the result of its latest uploadResults call,
   * so it reflects only the most recent upload.
   */
  boolean uploadStatus=false;
  /**
   * Input pattern for the date held in column 9 of Percentage_Slow_dd rows.
   */
  private static final String myDatePattern = "yyyy-MM-dd HH:mm:ss";

  /**
   * SimpleDateFormat is not thread-safe and these instances are static and shared, which is why
   * each use below works on a clone.
   */
  private static final SimpleDateFormat mySDF = new SimpleDateFormat(myDatePattern,Locale.US);
  /**
   * Output pattern: the year-month-day input is rewritten day-first with slashes, with the time of
   * day kept.
   */
  private static final SimpleDateFormat finalFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss",Locale.US);

 /*
  *************************************************************
  DD functions are specified for each individual measure
  ************************************************************
 */
 public RUMCityTest_DD(String aTestName){
  // Only passes the test name to the base class; all other state comes in as method arguments.
  super(aTestName);
 }

  /*
  This DD method will be called for Page Requests Measure.
   */
  public void Page_Requests_dd(String methodName, String measureName, String targetHost, String reportingName,
                               String portNo, String siteName, String info, String msmtHost, String msmtTime,
                               String state, final EgTest test)
  {   logger.trace("["+reportingName+"][ RUMCityTest_DD ] methodName="+methodName+" \t "+"measureName="+measureName+" \t "+"targetHost="+targetHost+" \t "+"reportingName="+reportingName+" \t "+"portNo="+portNo+" \t "+"siteName="+siteName+" \t "+"info="+info+" \t "+"msmtHost="+msmtHost+" \t "+"msmtTime="+msmtTime+" \t "+"state="+state+" \t ");
    // The cast sits outside the try, so a test that is not a RUMCityTest raises ClassCastException
    // to the caller.
    RUMCityTest rumTest= (RUMCityTest) test;
    String tt="";
    // Drops the first character when info contains a "+" anywhere, so "+home" gives "home" and the
    // key "All:home". Null, empty or plus-free info leaves tt empty and the key becomes just
    // "All:".
    if(info!=null&&info.length()>0&&info.indexOf("+")>-1){
      tt=info.substring(1);
    }

    try{

      // isDDAvailable is evaluated here for logging and again for the decision below, so it runs
      // twice per call.
      logger.debug("["+reportingName+"][ RUMCityTest_DD ] isDDAvailable= "+rumTest.isDDAvailable("All:"+tt) );
      if(rumTest.isDDAvailable("All:"+tt))
      {
        logger.debug("["+reportingName+"][ RUMCityTest_DD ] DD is available for measure="+measureName+", sending dummy");

        // A single placeholder line is queued so the upload carries a row; the actual detail is
        // not built here.
        addLine("DUMMY");
        // Passes the whole context except targetHost; only reached when detail was reported
        // available, otherwise nothing is uploaded.
        uploadStatus = uploadResults(  methodName,  measureName, reportingName,
                portNo, siteName, info,  msmtHost,  msmtTime, state);

        logger.debug("["+reportingName+"][ RUMCityTest_DD ] DD line sent successfully for measure="+measureName);
      }
    }catch(Exception e){
      // Only the message goes to the error level; the full stack trace is logged at trace level.
      logger.error("["+reportingName+"][ RUMCityTest_DD ] Error occured in Page request DD : "+e.getMessage());
      logger.trace("["+reportingName+"][ RUMCityTest_DD ] Error occured in Page request DD : ",e);
    }

  }

  /*
  This DD method will be called for Slow Requests Measure.
   */
  public void Slow_Requests_dd(String methodName, String measureName, String targetHost, String reportingName,
                               String portNo, String siteName, String info, String msmtHost, String msmtTime,
                               String state, final EgTest test)
  {   logger.trace("["+reportingName+"][ RUMCityTest_DD ] methodName="+methodName+" \t "+"measureName="+measureName+" \t "+"targetHost="+targetHost+" \t "+"reportingName="+reportingName+" \t "+"portNo="+portNo+" \t "+"siteName="+siteName+" \t "+"info="+info+" \t "+"msmtHost="+msmtHost+" \t "+"msmtTime="+msmtTime+" \t "+"state="+state+" \t ");
    // Same flow as Page_Requests_dd, with the availability key prefixed "Slow:" instead of "All:".
    RUMCityTest rumTest= (RUMCityTest) test;
    String tt="";
    if(info!=null&&info.length()>0&&info.indexOf("+")>-1){
      tt=info.substring(1);
    }

    try{

      logger.debug("["+reportingName+"][ RUMCityTest_DD ] isDDAvailable= "+rumTest.isDDAvailable("Slow:"+tt) );
      if(rumTest.isDDAvailable("Slow:"+tt))
      {
        logger.debug("["+reportingName+"][ RUMCityTest_DD ] DD is available for measure="+measureName+", sending dummy");

        addLine("DUMMY");
        uploadStatus = uploadResults(  methodName,  measureName, reportingName,
                portNo, siteName, info,  msmtHost,  msmtTime, state);

        logger.debug("["+reportingName+"][ RUMCityTest_DD ] DD line sent successfully for measure="+measureName);
      }
    }catch(Exception e){
      logger.error("["+reportingName+"][ RUMCityTest_DD ] Error occured in Slow request DD : "+e.getMessage());
      logger.trace("["+reportingName+"][ RUMCityTest_DD ] Error occured in Slow request DD : ",e);
    }
  }

  /*
  This DD method will be called for Error Requests Measure.
   */

  public void Error_Requests_dd(String methodName, String measureName, String targetHost, String reportingName,
                                String portNo, String siteName, String info, String msmtHost, String msmtTime,
                                String state, final EgTest test)
  {   logger.trace("["+reportingName+"][ RUMCityTest_DD ] methodName="+methodName+" \t "+"measureName="+measureName+" \t "+"targetHost="+targetHost+" \t "+"reportingName="+reportingName+" \t "+"portNo="+portNo+" \t "+"siteName="+siteName+" \t "+"info="+info+" \t "+"msmtHost="+msmtHost+" \t "+"msmtTime="+msmtTime+" \t "+"state="+state+" \t ");
    // Same flow as Page_Requests_dd, with the key prefixed "Error:".
    RUMCityTest rumTest= (RUMCityTest) test;
    String tt="";
    if(info!=null&&info.length()>0&&info.indexOf("+")>-1){
      tt=info.substring(1);
    }

    try{

      logger.debug("["+reportingName+"][ RUMCityTest_DD ] isDDAvailable= "+rumTest.isDDAvailable("Error:"+tt) );
      if(rumTest.isDDAvailable("Error:"+tt))
      {
        logger.debug("["+reportingName+"][ RUMCityTest_DD ] DD is available for measure="+measureName+", sending dummy");

        addLine("DUMMY");
        uploadStatus = uploadResults(  methodName,  measureName, reportingName,
                portNo, siteName, info,  msmtHost,  msmtTime, state);

        logger.debug("["+reportingName+"][ RUMCityTest_DD ] DD line sent successfully for measure="+measureName);
      }
    }catch(Exception e){
      logger.error("["+reportingName+"][ RUMCityTest_DD ] Error occured in Error request DD : "+e.getMessage());
      logger.trace("["+reportingName+"][ RUMCityTest_DD ] Error occured in Error request DD : ",e);
    }
  }

  /*
  This DD method will be called for Satisfied Requests Measure.
   */
  public void Satisfied_Requests_dd(String methodName, String measureName, String targetHost, String reportingName,
                                    String portNo, String siteName, String info, String msmtHost, String msmtTime,
                                    String state, final EgTest test)
  {   logger.trace("["+reportingName+"][ RUMCityTest_DD ] methodName="+methodName+" \t "+"measureName="+measureName+" \t "+"targetHost="+targetHost+" \t "+"reportingName="+reportingName+" \t "+"portNo="+portNo+" \t "+"siteName="+siteName+" \t "+"info="+info+" \t "+"msmtHost="+msmtHost+" \t "+"msmtTime="+msmtTime+" \t "+"state="+state+" \t ");
    // Same flow as Page_Requests_dd, with the key prefixed "Satisfied:".
    RUMCityTest rumTest= (RUMCityTest) test;
    String tt="";
    if(info!=null&&info.length()>0&&info.indexOf("+")>-1){
      tt=info.substring(1);
    }

    try{

      logger.debug("["+reportingName+"][ RUMCityTest_DD ] isDDAvailable= "+rumTest.isDDAvailable("Satisfied:"+tt) );
      if(rumTest.isDDAvailable("Satisfied:"+tt))
      {
        logger.debug("["+reportingName+"][ RUMCityTest_DD ] DD is available for measure="+measureName+", sending dummy");

        addLine("DUMMY");
        uploadStatus = uploadResults(  methodName,  measureName, reportingName,
                portNo, siteName, info,  msmtHost,  msmtTime, state);

        logger.debug("["+reportingName+"][ RUMCityTest_DD ] DD line sent successfully for measure="+measureName);
      }
    }catch(Exception e){
      logger.error("["+reportingName+"][ RUMCityTest_DD ] Error occured in Satisfied request DD : "+e.getMessage());
      logger.trace("["+reportingName+"][ RUMCityTest_DD ] Error occured in Satisfied request DD : ",e);
    }
  }

  /*
  This DD method will be called for Tolerated Requests Measure.
   */
  public void Tolerated_Requests_dd(String methodName, String measureName, String targetHost, String reportingName,
                                    String portNo, String siteName, String info, String msmtHost, String msmtTime,
                                    String state, final EgTest test)
  {   logger.trace("["+reportingName+"][ RUMCityTest_DD ] methodName="+methodName+" \t "+"measureName="+measureName+" \t "+"targetHost="+targetHost+" \t "+"reportingName="+reportingName+" \t "+"portNo="+portNo+" \t "+"siteName="+siteName+" \t "+"info="+info+" \t "+"msmtHost="+msmtHost+" \t "+"msmtTime="+msmtTime+" \t "+"state="+state+" \t ");
    // Same flow as Page_Requests_dd; note the key prefix used below is "Tolerating:", not the
    // method's "Tolerated".
    RUMCityTest rumTest= (RUMCityTest) test;
    String tt="";
    if(info!=null&&info.length()>0&&info.indexOf("+")>-1){
      tt=info.substring(1);
    }

    try{

      logger.debug("["+reportingName+"][ RUMCityTest_DD ] isDDAvailable= "+rumTest.isDDAvailable("Tolerating:"+tt) );
      if(rumTest.isDDAvailable("Tolerating:"+tt))
      {
        logger.debug("["+reportingName+"][ RUMCityTest_DD ] DD is available for measure="+measureName+", sending dummy");

        addLine("DUMMY");
        uploadStatus = uploadResults(  methodName,  measureName, reportingName,
                portNo, siteName, info,  msmtHost,  msmtTime, state);

        logger.debug("["+reportingName+"][ RUMCityTest_DD ] DD line sent successfully for measure="+measureName);
      }
    }catch(Exception e){
      logger.error("["+reportingName+"][ RUMCityTest_DD ] Error occured in Tolerated request DD : "+e.getMessage());
      logger.trace("["+reportingName+"][ RUMCityTest_DD ] Error occured in Tolerated request DD : ",e);
    }
  }

  /*
  This DD method will be called for Frustrated Requests Measure.
   */
  public void Frustrated_Requests_dd(String methodName, String measureName, String targetHost, String reportingName,
                                     String portNo, String siteName, String info, String msmtHost, String msmtTime,
                                     String state, final EgTest test)
  {   logger.trace("["+reportingName+"][ RUMCityTest_DD ] methodName="+methodName+" \t "+"measureName="+measureName+" \t "+"targetHost="+targetHost+" \t "+"reportingName="+reportingName+" \t "+"portNo="+portNo+" \t "+"siteName="+siteName+" \t "+"info="+info+" \t "+"msmtHost="+msmtHost+" \t "+"msmtTime="+msmtTime+" \t "+"state="+state+" \t ");
    // Same flow as Page_Requests_dd, with the key prefixed "Frustrated:".
    RUMCityTest rumTest= (RUMCityTest) test;
    String tt="";
    if(info!=null&&info.length()>0&&info.indexOf("+")>-1){
      tt=info.substring(1);
    }

    try{

      logger.debug("["+reportingName+"][ RUMCityTest_DD ] isDDAvailable= "+rumTest.isDDAvailable("Frustrated:"+tt) );
      if(rumTest.isDDAvailable("Frustrated:"+tt))
      {
        logger.debug("["+reportingName+"][ RUMCityTest_DD ] DD is available for measure="+measureName+", sending dummy");

        addLine("DUMMY");
        uploadStatus = uploadResults(  methodName,  measureName, reportingName,
                portNo, siteName, info,  msmtHost,  msmtTime, state);

        logger.debug("["+reportingName+"][ RUMCityTest_DD ] DD line sent successfully for measure="+measureName);
      }
    }catch(Exception e){
      logger.error("["+reportingName+"][ RUMCityTest_DD ] Error occured in Frustrated request DD : "+e.getMessage());
      logger.trace("["+reportingName+"][ RUMCityTest_DD ] Error occured in Frustrated request DD : ",e);
    }
  }



  /*
 This DD method will be called for Percentage Slow Measure.
 */
  public void Percentage_Slow_dd(String methodName, String measureName, String targetHost, String reportingName,
                                 String portNo, String siteName, String info, String msmtHost, String msmtTime,
                                 String state, final EgTest test)
  {   logger.trace("["+reportingName+"][ RUMCityTest_DD ] methodName="+methodName+" \t "+"measureName="+measureName+" \t "+"targetHost="+targetHost+" \t "+"reportingName="+reportingName+" \t "+"portNo="+portNo+" \t "+"siteName="+siteName+" \t "+"info="+info+" \t "+"msmtHost="+msmtHost+" \t "+"msmtTime="+msmtTime+" \t "+"state="+state+" \t ");
    RUMCityTest rumTest= (RUMCityTest) test;
    String tt="";
    // Unlike the request-count handlers, takes everything after the first "+": "page+42" gives
    // "42" and "+home" gives "home". No length check is needed because indexOf on an empty string
    // returns -1.
    if(info!=null && info.indexOf("+")>-1 ){
      tt=info.substring((info.indexOf("+"))+1);
    }

    // The fetch is outside the try, so its exceptions propagate; a null or empty result returns
    // early and nothing is uploaded.
    ArrayList<ArrayList<String>> ddData = rumTest.getDDData(tt);
    if(ddData==null||ddData.size()==0){
      return;
    }
    ArrayList<String> li = null;
    for(int j = 0; j < ddData.size(); j++){
      // A fresh buffer per row makes each detail row its own queued line.
      StringBuffer sbError = new StringBuffer();

      li = ddData.get(j);
      // Date conversion: column 9 holds the date, reformatted or "-" if unparsable
      String date= "";
      // Declared per row, so a date that fails to parse shows "-" instead of carrying over the
      // previous row's date.
      String finalDate ="-";
      for(int i = 0; i< li.size();i++){
        // Index 9 is the only column reformatted; a row with fewer than ten entries has no date
        // column and is copied as is.
        if(i == 9){
          try {
            date = li.get(i);
            // Parsing with a clone keeps concurrent callers from corrupting the shared formatter's
            // internal state.
            Date oDate = ((SimpleDateFormat) mySDF.clone()).parse(date);
            finalDate = ((SimpleDateFormat) finalFormat.clone()).format(oDate);
          } catch (Exception e) {
            logger.error("["+reportingName+"][ RUMCityTest_DD ] Exception while Parsing Date in Percentage slow DD : "+date);
          }
          // Every field, including the last, is followed by the inherited fieldSep, so each line
          // ends with a separator.
          sbError.append(finalDate).append(fieldSep);
        } else {
          sbError.append(li.get(i)).append(fieldSep);
        }
      }

      // The buffer is never null here; the length check only skips rows that had no entries at
      // all.
      if(sbError!=null &&sbError.length()>0){
        addLine(sbError.toString());
      }
    }
    try{
      // One upload after all rows are queued, so every line from this call goes out together.
      uploadStatus = uploadResults(  methodName,  measureName, reportingName,
              portNo, siteName, info,  msmtHost,  msmtTime, state);  }
    catch(Exception e){
      logger.error("["+reportingName+"][ RUMCityTest_DD ] Error occured in Percentage slow DD : "+e.getMessage());
      logger.trace("["+reportingName+"][ RUMCityTest_DD ] Error occured in Percentage slow DD : ",e);
    }
  }

  /*
  This DD method will be called for Percentage Normal Measure.
   */
  public void Percentage_Normal_dd(String methodName, String measureName, String targetHost, String reportingName,
                                   String portNo, String siteName, String info, String msmtHost, String msmtTime,
                                   String state, final EgTest test)
  {   logger.trace("["+reportingName+"][ RUMCityTest_DD ] methodName="+methodName+" \t "+"measureName="+measureName+" \t "+"targetHost="+targetHost+" \t "+"reportingName="+reportingName+" \t "+"portNo="+portNo+" \t "+"siteName="+siteName+" \t "+"info="+info+" \t "+"msmtHost="+msmtHost+" \t "+"msmtTime="+msmtTime+" \t "+"state="+state+" \t ");
    RUMCityTest rumTest= (RUMCityTest) test;
    String tt="";
    if(info!=null && info.indexOf("+")>-1 ){
      tt=info.substring((info.indexOf("+"))+1);
    }

    // Uses the same after-the-"+" key as Percentage_Slow_dd but reads from getDDResourceData; null
    // or empty returns before any upload.
    ArrayList<ArrayList<String>> ddResourceData = rumTest.getDDResourceData(tt);
    if(ddResourceData==null||ddResourceData.size()==0){
      return;
    }
    ArrayList<String> li = null;
    for(int j = 0; j < ddResourceData.size(); j++){
      StringBuffer sbError = new StringBuffer();

      li = ddResourceData.get(j);

      // Only the first two columns are used; each row needs at least two entries, since a shorter
      // one raises IndexOutOfBoundsException outside the try.
      String url =  li.get(0);
      String timetaken = li.get(1);

      // Rows with a missing or "-" time are skipped entirely, so they add no line.
      if(timetaken == null || timetaken.equals("-")){
        continue;
      }
           // The queued line has the form url, separator, time, separator.
           sbError.append(url).append(fieldSep);
        sbError.append(timetaken).append(fieldSep);
      if(sbError!=null &&sbError.length()>0){
        addLine(sbError.toString());
      }
    }
    try{
      // Called even when every row was skipped, in which case nothing from this call was queued.
      uploadStatus = uploadResults(  methodName,  measureName, reportingName,
              portNo, siteName, info,  msmtHost,  msmtTime, state);  }
    catch(Exception e){
      // Unlike Percentage_Slow_dd, the message names the measure instead of a fixed handler label.
      logger.error("["+reportingName+"][ RUMCityTest_DD ] Error in sending DD for measure "+measureName+" : "+e.getMessage());
      logger.trace("["+reportingName+"][ RUMCityTest_DD ] Error in sending DD for measure "+measureName,e);
    }
  }

}
