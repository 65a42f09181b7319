public class TrexIndexTest_DD 
	extends
		EgTest_DD
{
	boolean uploadStatus = false;
	public TrexIndexTest_DD (String tableTag)
	{
		super (tableTag);
	}
	
	public void state_dd (String testTyp, String entity, String subentity1, String subentity2,
			String subentity3, String subentity4, String subentity5, String subentity6, String isActive,
			String instanceParams, EgTest test)
	{
		TrexIndexTest trex_test = (TrexIndexTest) test;
		// Before the test has computed measures there is nothing to upload.
		if (trex_test.ddTbl == null)
			return;
		
		// This key must match the infoParams key built in populateIndexMeas, which is type,
		// backslash, then description.
		String key = subentity5;
		if (key.startsWith ("+"))
			key = key.substring (1);
		String line = (String) trex_test.ddTbl.get (key);
		if (line == null)
			return;
		addLine (line);
		System.out.println ("TrexIndexTest : state_dd :  Added DD line " + line);
		try
		{
			// subentity1 is not passed on to the upload.
			uploadStatus = uploadResults (testTyp, entity, subentity2, subentity3, subentity4, subentity5, subentity6, isActive, instanceParams);
			if (!uploadStatus)
				System.out.println ("TrexIndexTest : state_dd :  Upload results failed");			
		}
		catch (Exception e)
		{
			e.printStackTrace ();
			System.out.println ("TrexIndexTest : state_dd : Exception while uploading : " + e.toString ());
			logToErrorFile ("Error", "TrexIndexTest : state_dd : Exception while uploading : " + e.toString ());
		}
		
	}
}
