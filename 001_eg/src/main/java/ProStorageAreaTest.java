/*
 * Reports the current size of each storage area, from one query joining area and area-status rows.
 * Rows with the same area name are summed into a total and a free size in MB. Each name is
 * reported as total, used, free and percent used. Each row's figures are also kept as a
 * separator-joined detail line in ddHash, which ProStorageAreaTest_DD reads afterwards. No
 * baseline is kept, so every call reports absolute values.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class ProStorageAreaTest extends ProgressBase{
	
	double prev_idx_create =  5d;;
	double prev_idx_delete = -5d;
	double prev_idx_find = -5d;;
    double prev_idx_free = -5d;
    double prev_idx_split = -5d;
    double prev_uptime = -5d;
    /**
     * Shared by every instance and filled once, by the first constructor that finds it empty, from
     * EgTesterInfo.getDDSeparator1; it separates the fields of each detail line.
     */
    private static String fieldSep = new String("");
	private static String sync0 = new String("x");
	SimpleDateFormat sf = new SimpleDateFormat("EEE MMM d HH:mm:ss yyyy ");
    
    /**
     * Area name to its detail lines; replaced at the start of each computeMeasures call, so
     * readers see the lines of the latest call.
     */
    Hashtable ddHash = new Hashtable();
    
    public ProStorageAreaTest(String args[]){
		
		super(args);
		setMeasureCount(measureCount);
		
		// The emptiness check repeats inside the lock, so two constructors racing here fetch the
		// separator only once.
		if( fieldSep.length() == 0 ){
			synchronized( sync0) {
				if( fieldSep.length() == 0 ) {
				EgTesterInfo tester = new EgTesterInfo("agent");
				fieldSep = tester.getDDSeparator1();
			}
			}
		  }
	
	}
	
	public void computeMeasures(Hashtable ht) {
		
		Connection conn=null;
		Statement stmt=null;
		ResultSet rs=null;
	
	try{
			// Sizes are computed in SQL as block size times block count divided twice by 1024,
			// e.g. 8192 bytes times 256000 blocks gives 2000 MB.
			String sql =  "select \"_Area-number\" Area_number,\"_Area-name\" Area_name,"+
		    "(\"_Area-blocksize\"*\"_AreaStatus-Totblocks\"/1024/1024) Tot_area_size_MB, \"_AreaStatus-Lastextent\" AeeaStatus_lastextend,"+
			"(\"_Area-blocksize\"*\"_AreaStatus-Freenum\")/1024/1024 Free_area_size_MB from PUB.\"_Area\" a "+
			",PUB.\"_AreaStatus\" b where a.\"_Area-number\"=b.\"_AreaStatus-Areanum\" ";
			
			conn = getConnection();
		
				try{
				stmt = conn.createStatement();
				}catch(Exception e){
				logToErrorFile("Error : ",entity," Failed to create Statment" + targetHost);
				e.printStackTrace();
				closeStatement(stmt);
				closeConnnection(conn);
				
				return;
				}
		
		rs =stmt.executeQuery(sql);
		double tot_actual_size=0;
		double tot_free_size=0;
		double tot_used_size=0;
		double tot_used_prct=0;
		
		Hashtable areaNameTable = new Hashtable();
		ArrayList curMeasureList =new ArrayList();
		// Replaced before any row is read, so after a failed query it stays empty or holds only
		// the rows read so far.
		ddHash = new Hashtable();
		ArrayList ddList =new ArrayList();
		String last_extent_str = "";
		while(rs.next()){

			String Area_number = rs.getString("Area_number");
			String Area_name = rs.getString("Area_name");
			double Tot_area_size_MB = rs.getDouble("Tot_area_size_MB");
			String AeeaStatus_lastextend = rs.getString("AeeaStatus_lastextend");
			double Free_area_size_MB = rs.getDouble("Free_area_size_MB");
			// Rows with a negative free size are left out of both the measures and the detail
			// lines.
			if(Free_area_size_MB < 0 )
				continue;
			
			double usedSize = Tot_area_size_MB - Free_area_size_MB;
			
			// When the total is zero, tot_used_prct is 0.
			tot_used_prct = 0;
			if(Tot_area_size_MB > 0 ){
			tot_used_prct=(usedSize/Tot_area_size_MB)*100  ;
			}
			// One line per row, not per name: last extent, total, used, free, percent; e.g. total
			// 2000 and free 500 give used 1500 and 75.
			String ddStr = AeeaStatus_lastextend + fieldSep + Tot_area_size_MB + fieldSep + usedSize + fieldSep + Free_area_size_MB + fieldSep + tot_used_prct;
			
			// A repeated name adds its total and free sizes into the stored list in place, and its
			// detail line is appended to that name's list.
			if(areaNameTable.containsKey(Area_name)){
				ArrayList preMeasureList = (ArrayList)areaNameTable.get(Area_name);
				double preTotAreaSize = ((Double)preMeasureList.get(0)).doubleValue();
				double preFreeAreaSize = ((Double)preMeasureList.get(1)).doubleValue();
				double curTotAreaSize = preTotAreaSize + Tot_area_size_MB;
				double curFreeAreaSize = preFreeAreaSize + Free_area_size_MB;
				preMeasureList.set(0,new Double(curTotAreaSize));
				preMeasureList.set(1,new Double(curFreeAreaSize));
				areaNameTable.put(Area_name,preMeasureList);
				ddList = (ArrayList)ddHash.get(Area_name);
				if(ddStr!=null)
					ddList.add(ddStr);	
				ddHash.put(Area_name, ddList);
				
			}else{
				ArrayList curList = new ArrayList();
				ddList =new ArrayList();
				
				curList.add(new Double(Tot_area_size_MB));
				curList.add(new Double(Free_area_size_MB));
				areaNameTable.put(Area_name,curList);
				
				if(ddStr!=null)
				ddList.add(ddStr);	
				ddHash.put(Area_name, ddList);
				
			}
			}
		if(areaNameTable == null || areaNameTable.size() <=0)
			return;
		
		Enumeration eNum = areaNameTable.keys();
		
		while(eNum.hasMoreElements()){
			String key = (String)eNum.nextElement();
			// Used size and percent are recomputed from the summed sizes, e.g. rows 100/50 free
			// and 300/50 free give 400 total, 300 used, 75%, not the 66.7% mean of the row
			// percentages.
			ArrayList curAreaList = (ArrayList)areaNameTable.get(key);
			double Tot_area_size_MB = ((Double)curAreaList.get(0)).doubleValue();
			double Free_area_size_MB =((Double)curAreaList.get(1)).doubleValue();
			double usedSize = Tot_area_size_MB - Free_area_size_MB;
			
			// As for the per-row lines, a zero total reports zero percent used.
			tot_used_prct = 0;
			if(Tot_area_size_MB > 0 ){
				tot_used_prct=(usedSize/Tot_area_size_MB)*100  ;
				}
			
			// Reported order: total, used, free, percent used.
			ArrayList curMeasList = new ArrayList();
		curMeasList.add(new Double(Tot_area_size_MB));
		curMeasList.add(new Double(usedSize));
		curMeasList.add(new Double(Free_area_size_MB));
		curMeasList.add(new Double(tot_used_prct));
		
		System.err.println("areName::"+key+" measureList::"+curMeasList);
		addNewMeasure(key,curMeasList);
		}
		
	
	}catch(Exception e){
		
		e.printStackTrace();
		
	}finally {
		
		closeResultSet(rs);
		closeStatement(stmt);
		closeConnnection(conn);
		connMonitoring.remove(entity);
	
	}
	}
	
	/**
	 * Runs a single collection.
	 */
	public static void main(String args[]) throws InterruptedException{
		
		String arg[] = {"-host","192.168.8.247","-port","8910","-database_name","oebps", "-username" ,"dbadmin", "-password" ,"<password>"};
		ProStorageAreaTest obj = new ProStorageAreaTest(arg);
		Hashtable th = new Hashtable();
		obj.computeMeasures(th);
		
		
	}

}
