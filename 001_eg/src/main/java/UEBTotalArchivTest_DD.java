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
	public void Total_Archiv_dd (String TABLE_NAME,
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
         obj = (UEBTotalArchivTest)unCastedtest;



         // These lines were filled by the InfoTest's computeMeasures, so that must run before this
         // method.
         Hashtable ddHash = obj.ddHash;
         String key = "";
		  // The descriptor arrives with a leading "+". With it stripped, the key matches the
		  // backup name stored in obj.ddHash. Without a "+", the key stays "" and no lines are
		  // found.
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
            logToErrorFile( "Error", " UEBTotalArchivTest_DD " + e.toString());
            e.printStackTrace();
      }

      // Runs even when adding lines failed, so whatever lines were added are still uploaded.
      // tableColumn2 is not passed on.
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
