/*
 * Uploads the dump lines behind the two R3DumpsTest measures. Each method casts the given test to
 * R3DumpsTest and reads fields its computeMeasures filled, so it must run after that. It adds one
 * "Entire System"+fieldSep+dump line per dump with addLine and then calls uploadResults.
 */
import java.util.ArrayList;

public class R3DumpsTest_DD extends EgTest_DD {

	boolean uploadStatus = false;
	String layer = "Entire System";
	
	public R3DumpsTest_DD(String testName) {
		super(testName);
	}

	public void Total_dumps_dd(String caller, String reportName, String entity, String node , String metrictype, String metricName,String depType,
			  String groupName, String serviceName, EgTest test)
	{
		// The cast is outside the try, so a test of another type throws to the caller.
		R3DumpsTest at = (R3DumpsTest)test;
		ArrayList altemp = null;
		try {
			ArrayList totalDumps = new ArrayList();
			ArrayList al_totalDD= (ArrayList)at.ht_StatusValues.get(layer);
			// No upload when the list is missing; a null ht_StatusValues throws here and is logged
			// as an upload error.
			if(al_totalDD == null){
			return;
			}
			for(int j = 0; j < al_totalDD.size(); j++){
				String dumplocal=(String)al_totalDD.get(j);
				// totalDumps keeps a dump that repeats in the list from adding a second line.
				if(dumplocal.indexOf("Short dump") >= 0 && !totalDumps.contains(dumplocal)){
					System.out.println("DDtotal:"+dumplocal);
					String valuesToBeuploaded=layer+fieldSep+dumplocal;
					addLine(valuesToBeuploaded);
					totalDumps.add(dumplocal);
				}
			}
				this.uploadStatus = this.uploadResults(caller,reportName, entity, node,metrictype, metricName,  depType,
						  groupName, serviceName);
				if(!this.uploadStatus){
				}
		}
		catch(Exception e){
			e.printStackTrace();
			logToErrorFile("Error", "Exception while uploading");
		}

	}//end of method

	public void New_dumps_dd(String caller, String reportName, String entity, String node , String metrictype, String metricName,String depType,
			  String groupName, String serviceName, EgTest test)
	{
		R3DumpsTest at = (R3DumpsTest)test;
		ArrayList altemp = null;
		try {
		 // Lists only the dumps new in the last run, and skips the upload when there are none.
		 if(at.al_dumps==null || at.al_dumps.size()==0){

			 return;
		}
		 int NewDDCount=at.al_dumps.size();
		 for(int i=0;i<NewDDCount;i++){
			 String new_dump_local= (String)at.al_dumps.get(i);
			 System.out.println("DDnewdumps:"+new_dump_local);
			 String valuesToBeadded=layer+fieldSep+new_dump_local;
				addLine(valuesToBeadded);

		 }
			
				this.uploadStatus = this.uploadResults(caller,reportName, entity, node,metrictype, metricName,  depType,
						  groupName, serviceName);
				if(!this.uploadStatus){
				}
			
		}
		catch(Exception e){
			e.printStackTrace();
			logToErrorFile("Error", "Exception while uploading");
		}

	}//end of method


}
