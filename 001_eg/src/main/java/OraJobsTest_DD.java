/*
 * Turns the job lists held by an OraJobsTest into detail rows for its two measures. Each method
 * reads one list from the test instance passed in and splits each '#' record back into its fields.
 * It joins the fields again with fieldSep, adds one line per record with addLine, and uploads them
 * through uploadResults. When the list is null or empty, nothing is added or uploaded.
 */
import java.util.ArrayList;
import java.util.StringTokenizer;

public class OraJobsTest_DD extends EgTest_DD
{

  /**
   * Holds the result of the last uploadResults call made by either method.
   */
  boolean uploadStatus = false;


  public OraJobsTest_DD(String testName)
  {
    super(testName);
  }


  public void Num_failed_jobs_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo
                           , String siteName, String info, String msmtHost, String msmtTime, String state,EgTest egt)
  {

    // egt must be an OraJobsTest; any other type throws ClassCastException here, outside the try
    // block.
    ArrayList failedJobsList_dd =  ((OraJobsTest)egt).failedJobsList_dd;
    int failedJobsList_dd_size = 0;

    if(failedJobsList_dd != null)
     failedJobsList_dd_size = failedJobsList_dd.size();

    try
    {
      if(!(failedJobsList_dd_size > 0))
          return;

      for(int i=0; i < failedJobsList_dd_size; i++)
      {
        String line = "";
        String jobsInfo = "";
         jobsInfo = (String) failedJobsList_dd.get(i);
         StringTokenizer tokens = new StringTokenizer (jobsInfo,"#");//NO I18N
         // StringTokenizer merges consecutive '#' and so drops empty fields. Any record that does
         // not split into exactly six tokens still adds an empty line.
         if(tokens.countTokens() ==  6){

             String job_log_user = tokens.nextToken();
             String job_job = tokens.nextToken();
             String job_last_date = tokens.nextToken();
             String job_next_date = tokens.nextToken();
             String job_failures = tokens.nextToken();
             String job_what = tokens.nextToken();

             line = job_log_user + fieldSep + job_job + fieldSep + job_last_date + fieldSep + job_next_date + fieldSep + job_failures + fieldSep + job_what;
         }
         addLine(line);
      }

      // uploadResults receives measureName only; targetHost is not passed on.
      uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
      if(uploadStatus == false)
        return;

    }catch(Exception e)
    {
      logToErrorFile("Error","Exception while uploading");//No I18N
    }

  }//num_failed_jobs_dd

  public void Num_broken_jobs_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo
                           , String siteName, String info, String msmtHost, String msmtTime, String state,EgTest egt)
  {

    // Like the failed-jobs list, this one is read from the OraJobsTest instance, and a cast
    // failure happens outside the try block.
    ArrayList brokenJobsList_dd =  ((OraJobsTest)egt).brokenJobsList_dd;
    int brokenJobsList_dd_size = 0;
    if(brokenJobsList_dd != null)
     brokenJobsList_dd_size = brokenJobsList_dd.size();

    try
    {
      if(!(brokenJobsList_dd_size > 0))
          return;

      for(int i=0; i < brokenJobsList_dd_size; i++)
      {
        String line = "";
        String jobsInfo = "";
        jobsInfo = (String) brokenJobsList_dd.get(i);
        StringTokenizer tokens = new StringTokenizer (jobsInfo,"#");//NO I18N

        // Broken-job records must split into exactly five tokens. Otherwise an empty line is added
        // for that record.
        if(tokens.countTokens() ==  5){
            String job_log_user  = tokens.nextToken();
            String job_job  = tokens.nextToken();
            String job_last_date  = tokens.nextToken();
            String job_broken = tokens.nextToken();
            // A "Y" or "N" flag becomes "Yes" or "No", and any other value becomes "-". Rows come
            // from the broken = 'Y' query, so "Yes" is the usual result.
            if(job_broken.trim().equalsIgnoreCase("Y"))
                job_broken = "Yes";
            else if(job_broken.trim().equalsIgnoreCase("N"))
                job_broken = "No";
            else
                job_broken = "-";

            String job_what = tokens.nextToken();

            line = job_log_user + fieldSep + job_job + fieldSep + job_last_date + fieldSep + job_broken + fieldSep + job_what;
         }
         addLine(line);
       }

       // Sends every line added in the loop, including any empty ones, in a single upload.
       uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
       if(uploadStatus == false)
          return;

      }catch(Exception e)
       {
      logToErrorFile("Error","Exception while uploading");//No I18N
        }

  }//Num_broken_jobs_dd


}
