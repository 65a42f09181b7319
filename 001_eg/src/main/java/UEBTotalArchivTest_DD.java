import java.util.ArrayList;
import java.util.Hashtable;

/*
 *This DD Test  "populates" data by means of the computeMeasure() routine of UEBTotalArchivTest "InfoTest" of a
  UEB Backup Server.
 *
 *
 */
public class  UEBTotalArchivTest_DD extends EgTest_DD
{
  boolean uploadStatus = false;

  private UEBTotalArchivTest obj = null;

  /**
   * Constructor
   */
  public UEBTotalArchivTest_DD( String testId )
  {
    super( testId );
  }

   /***
   * DD definition
   */
	public void Total_Archiv_dd (String methodName,
				     String measureName,
				     String targetHost,
				     String reportingName,
				     String portNo,
				     String siteName,
				     String info,
				     String msmtHost,
				     String msmtTime,
				     String state,
                                     EgTest unCastedtest)
	{

      try
      {
         //Cast the test object
         obj = (UEBTotalArchivTest)unCastedtest;



         // These lines were filled by the InfoTest's computeMeasures, so that must run before this
         // method.
         Hashtable ddHash = obj.ddHash;
         String key = "";
		  // The descriptor arrives with a leading "+". With it stripped, the key matches the
		  // backup name stored in obj.ddHash. Without a "+", the key stays "" and no lines are
		  // found.
		  if(info.startsWith("+")){
					key = info.substring(1, info.length());
			}

	 if(ddHash != null && ddHash.size() > 0){
          ArrayList linesList = (ArrayList)ddHash.get(key);


	 if(linesList != null && linesList.size() > 0 ){
          for(int i=0; i< linesList.size(); i++)
         {
              String singleLine = (String)linesList.get(i);
              // Add line to DataTable
             addLine(singleLine);
          }
         }
		}
      }
      catch(Exception e)
      {
            logToErrorFile( "Error", " UEBTotalArchivTest_DD " + e.toString());
            e.printStackTrace();
      }

      // Runs even when adding lines failed, so whatever lines were added are still uploaded.
      // targetHost is not passed on.
      try
      {
            uploadStatus = uploadResults( methodName,
                                          measureName,
                                          reportingName,
                                          portNo,
                                          siteName,
                                          info,
                                          msmtHost,
                                          msmtTime,
                                          state );
            if ( uploadStatus == true )
            {
               return;
            }
      }
      catch( Exception e )
      {
            e.printStackTrace();
            logToErrorFile( "Error", "Exception while uploading" );

      }
   }

}
