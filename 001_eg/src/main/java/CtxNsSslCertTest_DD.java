/*
 * Builds and uploads the detail line for the Days_to_expire measure of CtxNsSslCertTest.
 * Days_to_expire_dd casts the passed test to CtxNsSslCertTest and derives a key from info. If
 * ddHash holds a row of seven or more entries for that key, it joins the name, issuer, subject and
 * expiry value with fieldSep and adds the result as one line. The upload runs in its own try
 * block, so it still happens when the key is absent or the first block throws. The only case that
 * skips the upload is the incomplete-record return.
 */
import java.util.ArrayList;

public class CtxNsSslCertTest_DD
extends EgTest_DD
{
  boolean uploadStatus = false;
  /**
   * Holds the test passed to the most recent call.
   */
  CtxNsSslCertTest sslCertObj =null;
  public CtxNsSslCertTest_DD(String testName)
  {
    super(testName);

  }

  public void Days_to_expire_dd( String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test)
  {

      try
      {
        sslCertObj = (CtxNsSslCertTest)test;
        
        // The first character of info is dropped to form the ddHash key, e.g. "/abc" gives
        // "abc".
        String tdKey = info.substring(1,info.length());

        // clear() runs on every call before the lookup, whether or not a line is added afterwards.
        clear();

        if (sslCertObj != null && sslCertObj.ddHash != null && sslCertObj.ddHash.containsKey(tdKey ))
        {
          ArrayList vals = (ArrayList) sslCertObj.ddHash.get(tdKey); 
          // incomplete records end the call without uploading
          if (vals == null || vals.size() < 7)
            return;

          String certName = (String)vals.get(3);
          String issuer = (String)vals.get(4);
          String subject = (String)vals.get(5); 

          // The expiry value must be a Long; null prints "-", and 86400 prints "86400".
          Long expiryDateInSecs = (Long)vals.get(6);
          String expiryDate = "-";
          if(expiryDateInSecs !=null)
            expiryDate = expiryDateInSecs.toString();

          // The name, issuer and subject are not normalized, so a null among them is printed as
          // "null" by string concatenation.
          String ddLine = certName + fieldSep + issuer + fieldSep + subject + fieldSep + expiryDate;
          System.out.println("[CtxNsSslCertTest_DD] ddLine: "+ ddLine);                 
          addLine(ddLine);
        }
              
      }
      catch(Exception e)
      {
       logToErrorFile("Error", " CtxNsSslCertTest_DD "+e.toString());
       e.printStackTrace();
      }      

      try
      {
        //default call for all test down here
        uploadStatus = uploadResults(methodName, measureName,  reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
        if(uploadStatus)
        {
        }
      }
      catch ( Exception e) 
      {
        e.printStackTrace();
        logToErrorFile("Error","Exception while uploading");
      }
   }


   

}
