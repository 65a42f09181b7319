import java.util.Vector;

public class JVMGCTest_DD extends EgTest_DD {

	boolean uploadStatus = false;

	// Constructor
	public JVMGCTest_DD(String title){
		super(title);
	} // End Constructor

	// This method is called from the test framework for drill down measures
	// for a selected interval
	
	public void Number_of_GC_dd (String machine_id,
			String time_interval,
			String measure_label,
			String measure_group,
			String instance,
			String instance_group,
			String interval_type,
			String chart_type,
			String rpt_type,
			String date,
			EgTest test) {

		String measure=interval_type.substring(1); //drop the first character of interval_type
		
		Vector ddMeasuresVector=((JVMGCTest)test).getDDMeasures(measure);
		if(ddMeasuresVector==null){
            return;
        }
		int ddMeasuresVectorSize=ddMeasuresVector.size();
		for(int i=0;i<ddMeasuresVectorSize;++i){
            String ddMeasuresString=(String)ddMeasuresVector.get(i);
            ddMeasuresString=findAndReplace(ddMeasuresString,",",fieldSep);
            addLine(ddMeasuresString);
		}
		try{
			uploadStatus = uploadResults(machine_id, time_interval, measure_group, instance,instance_group, interval_type, chart_type, rpt_type, date);
			if(uploadStatus){System.out.println("uploadStatus true");}
			
		}catch(Exception e){
			e.printStackTrace();
			logToErrorFile("Error","Number_of_GC Exception while uploading");	
		}
		
	}

} // End Class
