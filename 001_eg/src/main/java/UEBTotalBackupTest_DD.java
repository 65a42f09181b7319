import java.util.ArrayList;
import java.util.Hashtable;

/*
 *This DD Test  "populates" data by means of the computeMeasure() routine of UEBTotalBackupTest "InfoTest" of a
  UEB Backup Server.
 *
 *
 */

public class  UEBTotalBackupTest_DD extends EgTest_DD
{
  boolean uploadStatus = false;

  private UEBTotalBackupTest obj = null;

  /**
   * Constructor
   */
  public UEBTotalBackupTest_DD( String testId )
  {
    super( testId );
  }

   /***
   * DD definition
   */
	public void Total_backups_dd (String methodName,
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
         obj = (UEBTotalBackupTest)unCastedtest;
         // Filled by UEBTotalBackupTest.computeMeasures. It is empty after freeTest, and then no
         // lines are added.
         Hashtable ddHash = obj.ddHash;

         String key = "";
		  // The "+" prefix is removed so the key matches the descriptor names used in ddHash.
		  // Without a "+", the key stays "" and nothing matches.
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
            logToErrorFile( "Error", " UEBTotalBackupTest_DD " + e.toString());
            e.printStackTrace();
      }

      // Upload is attempted even if adding lines failed. targetHost is left out of the columns.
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
