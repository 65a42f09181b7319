/*
 * Turns the stored output of a NimTempTrapTest into text lines and uploads them. Num_messages_dd
 * picks the output slots whose call name matches info, adds one line per stored entry through
 * addLine, and then calls uploadResults, keeping its outcome in uploadStatus.
 */
import java.util.ArrayList;
import java.util.Date;

public class NimTempTrapTest_DD extends EgTest_DD {
	
	/**
	 * Holds the result of the latest uploadResults call and stays false until a call succeeds.
	 */
	boolean uploadStatus=false;
    public NimTempTrapTest_DD(String name) {
        super(name);
    }

	
    /**
     * Expects test to be a NimTempTrapTest whose al_StoreOutput and callName arrays line up index
     * by index. info is compared without its first character, so an empty info throws here, the
     * catch below logs it, and the upload is skipped.
     */
    public void Num_messages_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state,EgTest test)
    {
        NimTempTrapTest argthTest = (NimTempTrapTest)test;
		String _eventCode = "";
        
        java.util.ArrayList storeEntries = null;
        String errorEntry="";
        String oidValue="";
        java.util.Date dataTimePerEntry = null;
        try
        {
            if(argthTest.al_StoreOutput != null )
            {
                for(int i=0; i< argthTest.al_StoreOutput.length; i++)
                {
                    if(argthTest.callName[i].equalsIgnoreCase(info.substring(1)) && argthTest.al_StoreOutput[i] != null && argthTest.al_StoreOutput[i].size() > 0)
                    {
                        // Walks a slot's entries from last to first, so lines are added in the
                        // reverse of their stored order.
                        for(int k = (argthTest.al_StoreOutput[i].size() - 1); k >= 0; k--)
                        {
                            oidValue="";
                            storeEntries = (java.util.ArrayList)argthTest.al_StoreOutput[i].get(k);
                            if(storeEntries != null && storeEntries.size() > 0)
                            {
                                errorEntry = (String)storeEntries.get(0);
                                dataTimePerEntry = (java.util.Date)storeEntries.get(1);
                                String check_value = (String)storeEntries.get(2);
                                String concat_str=check_value+"=any";

                                // Parts from index 3 on are joined with no separator. For example,
                                // with check value "x" and parts "X=ANY", "a=1" and a last part
                                // "b=2;;", the last part loses its final two characters, "X=ANY"
                                // is skipped because the comparison ignores case, and the result
                                // is "a=1b=2".
                                for(int j=3;j<storeEntries.size();j++)
                                {
                                    String str=(String)storeEntries.get(j);
                                    if((j+1) == storeEntries.size())
                                    {
                                        str=str.substring(0,str.length()-2);
                                    }
                                    if(str.equalsIgnoreCase(concat_str))
                                    {
                                        continue;
                                    }
                                    else
                                    {
                                        oidValue=oidValue+str;
                                    }
                                }

                                // An entry with only three elements, or with every part skipped,
                                // shows "-" in its last field.
                                if(oidValue == null || oidValue.length() == 0)
                                {
                                    oidValue = "-";
                                }

                                addLine(errorEntry + fieldSep + dataTimePerEntry + fieldSep + check_value +fieldSep+oidValue);
                            }
                        }
                    }
                }
            }
            // Runs once after all slots are handled, even when al_StoreOutput is null and no lines
            // were added.
            uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
            if(uploadStatus) {
               return;
            }
            
        }
        
        catch(Exception e){
            e.printStackTrace();
            System.out.println(e.getMessage());
            logToErrorFile("Error", "Exception while uploading");
        }
        
    }
}
