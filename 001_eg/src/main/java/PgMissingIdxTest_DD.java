import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Uploads the lines PgMissingIdxTest stored for one database as the detailed diagnosis of its
 * index-count measure.
 */
public class PgMissingIdxTest_DD extends EgTest_DD{
    boolean uploadStatus = false;
    private PgMissingIdxTest conn = null;

    public PgMissingIdxTest_DD(String s) {
	super(s);
    }
    
//pgt instance of EgTest instance 
    public void Number_of_index_dd(String name, String unit, String unique_id, String unique_name, String unique_type, String file_type, String owner, String group, String perm, String mod_time, EgTest pgt) {
	try {
	    	conn = (PgMissingIdxTest)pgt;
		// The first character of owner is dropped to get the database key, so owner "xsales" looks
		// up "sales" in ddHash.
		String dbName = owner.substring(1,owner.length());
	
		Hashtable ddhash = conn.ddHash;
		if (ddhash==null) 
			return ;
		ArrayList temp = (ArrayList) ddhash.get(dbName);
		// No stored lines for the database means nothing is added and nothing is uploaded.
		if (temp == null)
			return ;	
		for (int i = 0; i < temp.size(); i++)
		{
			String value = (String)temp.get(i);
			System.out.println("[PgMissingIdxTest_DD].Number_of_index_dd() addLine value ==> "+value);
			if(value != null) 
				addLine(value);
		} 

	    	uploadStatus = uploadResults(name,unit,unique_name,unique_type,file_type,owner,group,perm,mod_time);
	    	if (uploadStatus){
	    	}
    	} catch (Exception e) {
		logToErrorFile("[PgMissingIdxTest_DD].Number_of_index_dd()","Exception while uploading " + e.toString());
    	}
    }
 }
