/*
 * Builds detail lines for the disk failure traps held by a JnxDiskFailureTest and uploads them.
 * disk_failure_count_dd picks the stored trap list whose call name matches path minus its first
 * character. It formats each record as description, trap time, a string and joined varbinds,
 * separated by fieldSep, and then calls uploadResults. Any exception is printed and logged.
 */
import java.util.ArrayList;
import java.util.Date;

public class JnxDiskFailureTest_DD extends EgTest_DD
{
	boolean uploadStatus = false;
	public JnxDiskFailureTest_DD(String s)
	{
		super(s);
	}
	
	public void disk_failure_count_dd(
		String schedueName, String schedueName_clean, String dataId, 
		String dataName, String userName, String param6, 
		String path, String param8, 
		String param9, String param10, EgTest testObj)
 	{	
		// A testObj of any other type throws ClassCastException, which the catch below logs.
		JnxDiskFailureTest dobj = (JnxDiskFailureTest) testObj;
		String msg = "";
		ArrayList al_run = null;
		String description = "";
		String state = "";
		String any_string="";			
		try
		{
			if(dobj.al_StoreOutput !=null)
			for(int index=0;index<dobj.al_StoreOutput.length;index++)
		 	{
				// For example, path "/Disk" matches call name "disk" because the comparison
				// ignores case; an empty path throws and is logged.
				if(!dobj.callName[index].equalsIgnoreCase(path.substring(1)))				
					continue;
				
				if(dobj.al_StoreOutput[index] == null || dobj.al_StoreOutput[index].size() <=0 )
					continue;
				
				// Records are read from the last stored to the first.
				for(int tmpVar = (dobj.al_StoreOutput[index]).size()-1; tmpVar >= 0 ;tmpVar-- )
			 	{ 
					 msg = "";
					 al_run = (ArrayList)dobj.al_StoreOutput[index].get(tmpVar);
					 if (al_run == null || al_run.size() <= 0)
						 continue;
					// Each record holds the description at 0, a Date at 1, a string at 2 and
					// varbind strings from 3 on.
					description = (String)al_run.get(0);
					Date traptime = (Date)al_run.get(1);
					any_string = (String) al_run.get(2);
					// Varbinds equal to "<value>=any" are skipped
					String anyEntry = any_string + "=any";
					
					for (int i=3; i < al_run.size(); i++)
					{
						state = (String) al_run.get(i);
						// The last varbind loses its final two characters before the check, so
						// "a=1xy" becomes "a=1"; one shorter than two characters throws.
						if (i+1 == al_run.size())
							state = state.substring(0, state.length()-2);
						if(state.equalsIgnoreCase(anyEntry))	
							continue;
						msg += state;
					}
					// An empty message becomes "-".
					if(msg == null || msg.length() == 0)
						msg = "-";
					addLine(description+fieldSep+traptime+fieldSep+any_string+fieldSep+msg);
				 }
		 	}
			// The upload runs even when no line was added.
			uploadStatus = uploadResults(schedueName, schedueName_clean, dataName, 
								 userName, param6, path, 
								 param8, param9, param10); 
			if (uploadStatus)
				return;
 	   }//	End of try
	   catch(Exception e)
	   {
		 e.printStackTrace();
		 System.out.println(e.getMessage());  
		 logToErrorFile("Error","Exception while uploading");
	   }
 	}//End of disk_failure_count_dd
 	
}//End of JnxDiskFailureTest_DD
