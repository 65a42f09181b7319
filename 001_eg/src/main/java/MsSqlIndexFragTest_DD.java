/*
 * Supplies the detail rows behind MsSqlIndexFragTest's high and very-high fragmentation measures.
 * Each handler casts the given test to MsSqlIndexFragTest and looks up the list stored under the
 * measure's descriptor in the matching hash. It adds each non-empty string as a line, then uploads
 * the results. The upload has its own try, so it runs even when the lookup throws.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class MsSqlIndexFragTest_DD extends EgTest_DD {
	boolean uploadStatus = false;
	/**
	 * Holds the test most recently passed to either handler.
	 */
	private MsSqlIndexFragTest obj=null;
	 		
    public MsSqlIndexFragTest_DD(String args)
    {
        super(args);
	}

	
	public void VH_FRAGMENT_dd(String methodName, String measureName,String targetHost, String reportingName, String portNo,String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test)
    {

        try{
            obj=(MsSqlIndexFragTest)test;           
            Hashtable kk = obj.VeryHighDDHash;
			int kkSize =0;
            if(kk != null)
			 kkSize =kk.size();
			if(kk != null && kkSize>0){
			 String new_desc = new String(info);
			// A leading '+' on info is dropped so that it matches the descriptor key used when the
			// hash was filled.
			if(info.startsWith("+")){
				new_desc =  info.substring(1,info.length());
			}
			// A descriptor with no entry yields null, so no lines are added, but the upload below
			// still runs.
			ArrayList list = (ArrayList)kk.get(new_desc);
            int mList =0;
			if(list != null)
			 mList =list.size();
            for(int i=0;i<mList; i++){
                    String st = (String)list.get(i);
                    if(st != null && st.length()>0){                     
                        addLine(st);
                    }
              
            }
            }
        }catch(Exception e){
            logToErrorFile("Error", "MsSqlIndexFragTest "+ e.toString()) ;
            e.printStackTrace();
        }
                

          
       try{           
            uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);  
            if(uploadStatus){}
        }catch(Exception e){
              e.printStackTrace();
              logToErrorFile("Error", " VH Fragment Exception while uploading");
           }
                   
    }
	
	    /**
	     * Follows the same steps as VH_FRAGMENT_dd, but reads HighDDHash instead of
	     * VeryHighDDHash.
	     */
	    public void H_FRAGMENT_dd(String methodName, String measureName,String targetHost, String reportingName, String portNo,String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test)
    {

        try{
            obj=(MsSqlIndexFragTest)test;
           
            Hashtable kk = obj.HighDDHash;
			int kkSize =0;
            if(kk != null)
			 kkSize =kk.size();
			if(kk != null && kkSize>0)
			{
			 String new_desc = new String(info);
			if(info.startsWith("+")){
				new_desc =  info.substring(1,info.length());
			}
			ArrayList list = (ArrayList)kk.get(new_desc);
			int mList =0;
			if(list != null)
			 mList =list.size();

            for(int i=0;i<mList; i++){
                    String st = (String)list.get(i);
                    if(st != null && st.length()>0){
                        addLine(st);
                    }
              
            }

           
         }
        }catch(Exception e){
            logToErrorFile("Error", "  High Fragment MsSqlIndexFragTest "+ e.toString()) ;
            e.printStackTrace();
        }
                 

          
       try{           
            uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);  
            if(uploadStatus){}
        }catch(Exception e){
              e.printStackTrace();
              logToErrorFile("Error", " High Fragment Exception while uploading");
           }
                   
    }
}
