/*
 * Runs the multiple-logon measurement through a helper chosen by the Jco_version parameter and
 * reports that helper's measures as its own. The constructor builds AsAbapMultipleUsrLgnJco2Test
 * when the value is null or starts with "2", or AsAbapMultipleUsrLgnJco3Test when it starts with
 * "3". Every other method repeats the same test, so each call reaches the helper that was built.
 * For any other value no helper exists: the getters return null and freeTest does nothing.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class AsAbapMultLgnTest extends GenericTest
{

        ArrayList measureList = new ArrayList();

	AsAbapMultipleUsrLgnJco2Test jco2Support = null;
	AsAbapMultipleUsrLgnJco3Test jco3Support = null;

	String jcoVersion = null;
        String isSapcontrol = null;

        public AsAbapMultLgnTest(String[] cmd_args)
        {
		super(cmd_args);

		jcoVersion = getValueForParam("Jco_version");

		System.out.println("AsAbapMultLgnTest constructor 1");

		if( jcoVersion == null || jcoVersion.startsWith("2") )
		{
			jco2Support = new AsAbapMultipleUsrLgnJco2Test(cmd_args);
		}
		else if( jcoVersion.startsWith("3") )
		{
			jco3Support = new AsAbapMultipleUsrLgnJco3Test(cmd_args);
		}

		System.out.println("AsAbapMultLgnTest constructor 2");
        }

        public void computeMeasures(Hashtable hash)
        {

		if( jcoVersion == null || jcoVersion.startsWith("2") )
		{
			jco2Support.computeMeasures(hash);
			// Replaces the list kept from the previous call. With an unmatched version, the old
			// list, initially empty, is reported again.
			measureList = jco2Support.getMeasureHashtable();
		}
		else if( jcoVersion.startsWith("3") )
		{
			jco3Support.computeMeasures(hash);
			measureList = jco3Support.getMeasureHashtable();
		}

                System.err.println("DEBUG : AsAbapMultLgnTest :: computeMeasures ==> measureList ====>" +measureList);
                addNewMeasure(measureList);

        }

	/**
	 * Read by AsAbapMultLgnTest_DD to fetch the helper's drill-down lines;
	 * getMultiple_LogonSessions_DD does the same for sessions.
	 */
	public ArrayList getMultiple_Logons_DD()
	{
		if( jcoVersion == null || jcoVersion.startsWith("2") )
		{
			return jco2Support.multipleLogonsDDList;
		}
		else if( jcoVersion.startsWith("3") )
		{
			return jco3Support.multipleLogonsDDList;
		}

		return null;
        }

	public ArrayList getMultiple_LogonSessions_DD()
	{
		if( jcoVersion == null || jcoVersion.startsWith("2") )
		{
			return jco2Support.multipleSessionsDDList;
		}
		else if( jcoVersion.startsWith("3") )
		{
			return jco3Support.multipleSessionsDDList;
		}

		return null;
	}

        public void freeTest()
        {
		if( jcoVersion == null || jcoVersion.startsWith("2") )
		{
			jco2Support.freeTest();
		}
		else if( jcoVersion.startsWith("3") )
		{
			jco3Support.freeTest();
		}
        }


		public static void main(String args[])
		{

			for(int loop = 0;loop < args.length;loop++) {
		 		if(args[loop].equalsIgnoreCase("-password")) {

		 			String decrypted = EgCrypt.decrypt(args[loop+1]);
		 			args[loop+1] = decrypted;
		 			break;
		 		}
		 	}

		    AsAbapMultLgnTest egsap =new AsAbapMultLgnTest(args);
		    // main passes null for the hash, which goes straight to the helper's computeMeasures.
		    egsap.computeMeasures(null);

		   }
}
