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
	public void Total_backups_dd (String TABLE_NAME,
				     String tableColumn1,
				     String tableColumn2,
					 String tableColumn3,
					 String tableColumn4,
				     String tableColumn5,
					 String tableColumn6,
					 String tableColumn7,
					 String tableColumn8,
					 String tableColumn9,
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
		  if(tableColumn6.startsWith("+")){
					key = tableColumn6.substring(1, tableColumn6.length());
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

      // Upload is attempted even if adding lines failed. tableColumn2 is left out of the columns.
      try
      {
         uploadStatus = uploadResults( TABLE_NAME,
                                       tableColumn1,
                                       tableColumn3,
                                       tableColumn4,
                                       tableColumn5,
                                       tableColumn6,
                                       tableColumn7,
                                       tableColumn8,
                                       tableColumn9 );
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
