import java.util.Vector;

public class JVMGCTest_DD extends EgTest_DD {

	boolean uploadStatus = false;

	// Constructor
	public JVMGCTest_DD(String testName){
		super(testName);
	} // End Constructor

	// This method is called from the test framework for drill down measures
	// for a selected interval
	
	public void Number_of_GC_dd (String methodName,
			String measureName,
			String targetHost,
			String reportingName,
			String portNo,
			String siteName,
			String info,
			String msmtHost,
			String msmtTime,
			String state,
			EgTest test) {

		// The rest of info is the drill-down key. An empty info throws
		// StringIndexOutOfBoundsException here.
		String measure=info.substring(1); //drop the first character of info
		
		// The test must be a JVMGCTest. A null vector means nothing is added or uploaded.
		Vector ddMeasuresVector=((JVMGCTest)test).getDDMeasures(measure);
		if(ddMeasuresVector==null){
            return;
        }
		int ddMeasuresVectorSize=ddMeasuresVector.size();
		for(int i=0;i<ddMeasuresVectorSize;++i){
            String ddMeasuresString=(String)ddMeasuresVector.get(i);
            // Commas are replaced by fieldSep so each stored entry becomes one output line.
            ddMeasuresString=findAndReplace(ddMeasuresString,",",fieldSep);
            addLine(ddMeasuresString);
		}
		try{
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo,siteName, info, msmtHost, msmtTime, state);
			if(uploadStatus){System.out.println("uploadStatus true");}
			
		}catch(Exception e){
			e.printStackTrace();
			logToErrorFile("Error","Number_of_GC Exception while uploading");	
		}
		
	}

} // End Class
