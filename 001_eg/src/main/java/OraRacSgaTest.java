/*
 * Samples cumulative library cache, dictionary cache, buffer, sort and redo latch counters for
 * each cluster instance through five gV$ queries on one connection, and turns the change since the
 * previous sample into five percentages per instance. computeMeasures appends each query's two
 * numbers per row to a list keyed by the instance string 'DB0' plus inst_id, so each list grows in
 * query order. After the queries it compares each list with the one kept in prevhash from the last
 * call and reports the ratios through addNewMeasure. It then stores the new lists as prevhash. A
 * call made while prevhash is empty, such as the first, reports -1 for all five values because
 * there is no earlier sample.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Connection settings come from the parameter list given to the constructor. prevhash has to
 * survive between computeMeasures calls, so the same object must be reused for the deltas to mean
 * anything.
 */
public class OraRacSgaTest extends GenericTest{

	private String oraSid = "";;
	private String userName = "";
	private String userPasswd = "";
	/**
	 * True unless servicename is missing, empty, NULL or none; it is passed to ConnectionManager
	 * together with serviceName.
	 */
	private boolean service = true;
	private boolean debug = false;
	private String serviceName = "";
	
	/**
	 * Previous sample: instance key to the counter list described at computeMeasures. It is
	 * replaced at the end of each pass that completes, and an empty map makes the next pass report
	 * defaults.
	 */
	public Hashtable prevhash = new Hashtable();
	/**
	 * Reported for all five measures of an instance when no earlier sample exists.
	 */
	private double defValue = -1;

	
	/**
	 * Pins and reloads are summed per instance. The third column is the key that every query
	 * produces, so rows from different queries land in the same list.
	 */
	private String libraryCacheQueryStmt =  "SELECT "+
											" Sum(pins), Sum(reloads),'DB0'||inst_id from gV$LIBRARYCACHE group by inst_id";
	
	/**
	 * Misses come first and gets second, so the delta step reads position 2 as misses and position
	 * 3 as gets.
	 */
	private String dictCacheQueryStmt = "SELECT "+
										" Sum(getmisses), Sum(gets),'DB0'||inst_id  from gV$ROWCACHE group by inst_id";
	
	/**
	 * Logical reads are block gets plus consistent gets. The joins on inst_id pick one row of each
	 * of the three statistics per instance.
	 */
	private String dbCacheQueryStmt = "SELECT "+
									   " a.value+b.value \"Logical reads\",c.value \"Physical reads\",'DB0'||a.inst_id"+
									   " FROM gV$SYSSTAT A, gV$SYSSTAT B, gV$SYSSTAT C "+
									   " WHERE a.inst_id=b.inst_id and a.inst_id=c.inst_id and b.inst_id=c.inst_id and A.name='db block gets'" + 
									   " and B.name='consistent gets' and C.name='physical reads'" ;

	/**
	 * Returns two rows per instance, one per sort statistic. ORDER BY inst_id keeps an instance's
	 * rows adjacent, which the carry-forward in computeMeasures relies on.
	 */
	private String sortAreaQueryStmt =  "SELECT"+
										" name, value,'DB0'||inst_id FROM gV$SYSSTAT "+
									    " WHERE name in ('sorts (disk)', 'sorts (memory)') ORDER BY inst_id";
										
	/**
	 * Immediate misses and immediate gets of the redo copy latch, one row per instance.
	 */
	private String redoLogQueryStmt = "SELECT "+
									   " immediate_misses,immediate_gets,'DB0'||a.inst_id"+
									   " FROM gV$LATCH a, gV$LATCHNAME b"+
									   " WHERE a.inst_id=b.inst_id and a.latch#=b.latch#  and a.name='redo copy' ";
	
	/**
	 * Reads settings by name: username falls back to user, and orasid falls back to sid. A value
	 * that is NULL or none in any case, or empty, is treated as absent. For example, user=none
	 * yields an empty userName, and servicename=NULL turns service off while serviceName keeps its
	 * text.
	 */
	public OraRacSgaTest(String[] paramList) {
		super(paramList);
		// Five values per instance are reported: the library, dictionary, buffer cache, redo and
		// sort ratios.
		setMeasureCount(5);
		isDynamicInfoTest = true;
		oraSid = getValueForParam("orasid");
		userName = getValueForParam("username");
		if(userName == null) userName = getValueForParam("user");
	        userPasswd = getValueForParam("password");
		serviceName = getValueForParam("servicename");
		String debugString = getValueForParam("debug");
		if (debugString==null) {
			debug = false;
		}
		// Debug is on only for true or yes, ignoring case; any other text leaves it off.
		if (debugString!=null) {
			if (debugString.equalsIgnoreCase("true") || debugString.equalsIgnoreCase("yes")) {
				debug = true;
			}
		}
		if(oraSid == null) oraSid = getValueForParam("sid");
		// The null test comes first because the other tests call methods on the value.
		if(userName == null || userName.equalsIgnoreCase("NULL")|| userName.equalsIgnoreCase("none") ||userName.length() == 0) userName="";
		if(oraSid == null || oraSid.equalsIgnoreCase("NULL")|| oraSid.equalsIgnoreCase("none") ||oraSid.length() == 0) oraSid="";
		if(userPasswd == null || userPasswd.equalsIgnoreCase("NULL")|| userPasswd.equalsIgnoreCase("none") ||userPasswd.length() == 0) userPasswd="";
		if(serviceName  == null || serviceName.equalsIgnoreCase("NULL")|| serviceName.equalsIgnoreCase("none") ||serviceName.length() == 0) service = false;
	}
	
	/**
	 * Runs a single pass with an empty parameter map. Since prevhash starts empty, this pass
	 * reports only the -1 defaults and stores the sample.
	 */
	public static void main(String[]  args) {
		OraRacSgaTest test = new OraRacSgaTest(args);
		test.computeMeasures(new Hashtable());
	}
	
	/**
	 * Each instance's list is filled in query order, two values per row: 0-1 library
	 * pins/reloads, 2-3 dict getmisses/gets, 4-5 logical/physical reads, 6-9 two sort memory/disk
	 * pairs of which 8-9 is complete, 10-11 redo misses/gets. The delta step reads them by these
	 * positions, so the query order must not change.
	 */
	public void computeMeasures(Hashtable params) {

		// Each ratio is assigned for every instance before it is reported, so these starting
		// values are never output.
		double libCacheHitRatio =-1;
		double libCacheMissRatio =-1;
		double dictCacheHitRatio =-1;
		double dictCacheMissRatio =-1; 
		double sortAreaHitRatio =-1;
		double bufferCacheHitRatio =-1;
		double redoLogHitRatio = 0;
		
		// These live outside the row loop so a sort row carries forward the other statistic's last
		// value. Each instance therefore gets two pairs appended, and only the second pair
		// (positions 8-9) holds both values; the delta step reads positions 8-9. They are reset
		// when the instance changes.
		double sortMem = 0;
		double sortDisk = 0;
		String sortInst = "";
		
		// Instance key to the list of counters gathered in this pass; built fresh on each call.
		Hashtable currentvalues = new Hashtable();

		Connection connection = null;
		Statement statement = null;
		ResultSet resultSet = null;

		try {
			System.out.println("OraRacSgaTest before getting connection" + " targetHost:"+targetHost+" CurrentTime:"+new Date());
			connection = ConnectionManager.getOraClstrConn( entity, targetHost,portNo, oraSid, service, serviceName, userName, userPasswd,debug );
		
			// A null connection ends the pass without any measures and leaves prevhash as it was.
			// The next pass that completes then computes deltas over the longer interval.
			if( connection == null ){
				System.out.println("Connection is null OraRacSgaTest"+" targetHost:"+targetHost+" CurrentTime:"+new Date());
				return;
			}else{
				System.out.println("OraRacSgaTest connection established"+" targetHost:"+targetHost+" CurrentTime:"+new Date());
			}
	
			statement = connection.createStatement();
			System.out.println("OraRacSgaTest statement is created"+" targetHost:"+targetHost+" CurrentTime:"+new Date());
	        /*
			 * Code to extract info for library cache
			 */
			System.out.println("OraRacSgaTest before executing librarayCachequery"+" targetHost:"+targetHost+" CurrentTime:"+new Date());
	        resultSet = statement.executeQuery(libraryCacheQueryStmt);
			System.out.println("OraRacSgaTest after executing librarayCachequery"+" targetHost:"+targetHost+" CurrentTime:"+new Date());
	        // Each query loop appends its two values to the instance's list and creates the list
	        // the first time the instance appears. The put in the else branch stores the same list
	        // again.
	        while (resultSet.next()){
	            double pins = 0;
	            double reloads = 0;
	            String sid = "";
		    String instid = "";
	            pins =  resultSet.getDouble(1);
	            reloads =  resultSet.getDouble(2);
	            instid = resultSet.getString(3);
	        	    if(currentvalues.get(instid) == null){
	            		ArrayList a = new ArrayList();
	            		a.add(new Double(pins));
	            		a.add(new Double(reloads));
	            		currentvalues.put(instid,a);
	            	}else{
	            		ArrayList a = (ArrayList)currentvalues.get(instid);
	            		a.add(new Double(pins));
	            		a.add(new Double(reloads));
	            		currentvalues.put(instid,a);
	            	}
	        }//while
		// Nulled so the finally block does not close this result set a second time.
		resultSet.close();resultSet = null;
		
		/*	code to extract info for dict cache
		 *  
		 */
		System.out.println("OraRacSgaTest before executing dictCacheQuery"+" targetHost:"+targetHost+" CurrentTime:"+new Date());
		resultSet = statement.executeQuery(dictCacheQueryStmt);		
		System.out.println("OraRacSgaTest after executing dictCacheQuery"+" targetHost:"+targetHost+" CurrentTime:"+new Date());
        while (resultSet.next()){
            String instid = "";
            double getmisses = 0;
            double gets = 0;
            getmisses =  resultSet.getDouble(1);
            gets =  resultSet.getDouble(2);
            instid =  resultSet.getString(3);
            if(currentvalues.get(instid) == null){
            		ArrayList a = new ArrayList();
            		a.add(new Double(getmisses));
            		a.add(new Double(gets));
            		currentvalues.put(instid,a);
            	}else{
            		ArrayList a = (ArrayList)currentvalues.get(instid);
            		a.add(new Double(getmisses));
            		a.add(new Double(gets));
            		currentvalues.put(instid,a);
            	}
            
        }
	resultSet.close();resultSet = null;
	/*  code to extract the info for db buffer cache 
	 */
	System.out.println("OraRacSgaTest before executing dbCacheQuery"+" targetHost:"+targetHost+" CurrentTime:"+new Date());
	resultSet = statement.executeQuery(dbCacheQueryStmt);	
	System.out.println("OraRacSgaTest after executing dbCacheQuery"+" targetHost:"+targetHost+" CurrentTime:"+new Date());
	while (resultSet.next()){
            String instid = "";
            double logical = 0;
            double physical = 0;
            logical =  resultSet.getDouble(1);
            physical =  resultSet.getDouble(2);
            instid =  resultSet.getString(3);
            if(currentvalues.get(instid) == null){
            		ArrayList a = new ArrayList();
            		a.add(new Double(logical));
            		a.add(new Double(physical));
            		currentvalues.put(instid,a);
            	}else{
            		ArrayList a = (ArrayList)currentvalues.get(instid);
            		a.add(new Double(logical));
            		a.add(new Double(physical));
            		currentvalues.put(instid,a);
            	}
        }
	resultSet.close();resultSet = null;
	/*  code to extract the info for sort area 
	 * 
	 */
	System.out.println("OraRacSgaTest before executing sortAreaQuery"+" targetHost:"+targetHost+" CurrentTime:"+new Date());
	resultSet = statement.executeQuery(sortAreaQueryStmt);
	System.out.println("OraRacSgaTest after executing sortAreaQuery"+" targetHost:"+targetHost+" CurrentTime:"+new Date());
	while (resultSet.next()){

            String memstr = "sorts (memory)";
            String diskstr = "sorts (disk)";
		    // Example: for DB01 the rows (sorts (disk), 12) then (sorts (memory), 900) append 0,12
		    // and then 900,12, so positions 8-9 read 900 and 12.
		    if(!resultSet.getString(3).equals(sortInst)){
		    	sortInst = resultSet.getString(3);
		    	sortMem = 0;
		    	sortDisk = 0;
		    }
		    if(resultSet.getString(1).equalsIgnoreCase(memstr)){
		    	sortMem = resultSet.getDouble(2);
		    }else if (resultSet.getString(1).equalsIgnoreCase(diskstr)){
		    	sortDisk =  resultSet.getDouble(2);
		    }
            String instid = "";
            instid = resultSet.getString(3);
            
            if(currentvalues.get(instid) == null){
            		ArrayList a = new ArrayList();
            		
            		a.add(new Double(sortMem));
            		a.add(new Double(sortDisk));
            		currentvalues.put(instid,a);
            	}else{
            		ArrayList a = (ArrayList)currentvalues.get(instid);
            		
            		a.add(new Double(sortMem));
            		a.add(new Double(sortDisk));
            		currentvalues.put(instid,a);
            	}
        }
	resultSet.close();resultSet = null;
	/* code to extract the info for redo log buffer
	 * 
	 */
	System.out.println("OraRacSgaTest before executing redoLogQuery"+" targetHost:"+targetHost+" CurrentTime:"+new Date());
	resultSet = statement.executeQuery(redoLogQueryStmt);
	System.out.println("OraRacSgaTest after executing redoLogQuery"+" targetHost:"+targetHost+" CurrentTime:"+new Date());
	while (resultSet.next()){
            double redo = 0;
            double allocs = 0;
            String instid = "";
            redo =  resultSet.getDouble(1);
            allocs =  resultSet.getDouble(2);
            instid = resultSet.getString(3);
            if(currentvalues.get(instid) == null){
                	ArrayList a = new ArrayList();
                	a.add(new Double(redo));
                	a.add(new Double(allocs));
                	currentvalues.put(instid,a);
            }else{
            		ArrayList a = (ArrayList)currentvalues.get(instid);
            		a.add(new Double(redo));
            		a.add(new Double(allocs));
            		currentvalues.put(instid,a);
            }
        }
	resultSet.close();
	
	/*
	 * Closing the connection
	 */
        statement.close();
        connection.close();
    
       if(currentvalues != null){

            // Only instances seen in this pass are reported. An instance present in prevhash but
            // absent now produces nothing.
            Enumeration keys = currentvalues.keys();
            while (keys.hasMoreElements()){
            	String tmp = (String)keys.nextElement();
            	// prevhash is the same for every key, so in one pass either every instance gets
            	// defaults or none does.
            	if(prevhash  == null || prevhash.size() <= 0){
            		ArrayList res = new ArrayList();
            		res.add(new Double(defValue));
            		res.add(new Double(defValue));
            		res.add(new Double(defValue));
            		res.add(new Double(defValue));
            		res.add(new Double(defValue));
            		addNewMeasure(tmp,res);
            	}else{
            		ArrayList prev = (ArrayList)prevhash.get(tmp);
            		ArrayList current = (ArrayList)currentvalues.get(tmp);
            		// An instance that is new since the last pass has no previous list and is
            		// skipped. Its counters are still saved below, so it gets ratios on the next
            		// pass.
            		if(prev == null || current == null) continue;
            		double currLibPins = ((Double)current.get(0)).doubleValue();
            		double currLibRelds = ((Double)current.get(1)).doubleValue();
            		double currDictUpd = ((Double)current.get(2)).doubleValue();
            		double currDictGets = ((Double)current.get(3)).doubleValue();
            		double currBufLogi = ((Double)current.get(4)).doubleValue();
            		double currBufPhy = ((Double)current.get(5)).doubleValue();
            		// Positions 6-7 are skipped because that sort pair can hold a zero left by the
            		// per-instance reset.
            		double currSortMem = ((Double)current.get(8)).doubleValue();
            		double currSortDisk = ((Double)current.get(9)).doubleValue();
            		double currRedoMiss = ((Double)current.get(10)).doubleValue();
            		double currRedoAllc = ((Double)current.get(11)).doubleValue();
            		
            		double prevLibPins = ((Double)prev.get(0)).doubleValue();
            		double prevLibRelds = ((Double)prev.get(1)).doubleValue();
            		double prevDictUpd = ((Double)prev.get(2)).doubleValue();
            		double prevDictGets = ((Double)prev.get(3)).doubleValue();
            		double prevBufLogi = ((Double)prev.get(4)).doubleValue();
            		double prevBufPhy = ((Double)prev.get(5)).doubleValue();
            		double prevSortMem = ((Double)prev.get(8)).doubleValue();
            		double prevSortDisk = ((Double)prev.get(9)).doubleValue();
            		double prevRedoMiss = ((Double)prev.get(10)).doubleValue();
            		double prevRedoAllc = ((Double)prev.get(11)).doubleValue();

            		// The counters are cumulative, so subtracting gives the activity between the
            		// previous pass and this one.
            		double pins = currLibPins - prevLibPins;
            		double reloads = currLibRelds - prevLibRelds;
            		double updates = currDictUpd - prevDictUpd ;
            		double gets =  currDictGets - prevDictGets ;
            		double logical =  currBufLogi - prevBufLogi;
            		double physical =  currBufPhy - prevBufPhy;
            		double sortMem1 = currSortMem - prevSortMem;
            		double sortDisk1 = currSortDisk - prevSortDisk;
            		double redoMiss = currRedoMiss - prevRedoMiss;
            		double redoAllc = currRedoAllc - prevRedoAllc;

            		
            		// Example: 1000 pins and 10 reloads give 100*(1-10/1000) = 99. If either delta
            		// is zero or negative, the ratio is reported as 100.
            		if(pins > 0  && reloads > 0 )
            			libCacheHitRatio = 100 * (1 - (reloads / (pins)));
            		else
            			libCacheHitRatio = 100;
            		
            		// More reloads than pins gives a negative value, for example 10 pins and 20
            		// reloads give -100, which is clamped to 0.
            		if(libCacheHitRatio<0)
            			libCacheHitRatio=0;	
            		// Position 2 holds misses, so 50 misses over 5000 gets give 99.
            		if(updates > 0 && gets > 0 )
            			dictCacheHitRatio = 100 * (1 - (updates / (gets)));
            		else
            			dictCacheHitRatio = 100;
            		
            		if(dictCacheHitRatio<0)
            			dictCacheHitRatio=0;	
            			
            		// Example: 5000 logical and 250 physical reads give 100*(1-0.05) = 95.
            		if(logical > 0 && physical > 0 )	
            			bufferCacheHitRatio = 100 * (1 - (physical/logical));
            		else
            				bufferCacheHitRatio = 100;
            		
            		if(bufferCacheHitRatio<0)
            			bufferCacheHitRatio=0;
            			
            		// This is the share of sorts done on disk: 10 disk sorts and 90 memory sorts
            		// give 10. With no new disk sorts it is 0.
            		if(sortMem1 > 0 && sortDisk1 > 0 )
		            	sortAreaHitRatio = 100 * (sortDisk1 /(sortDisk1 +sortMem1 ));
		            else
		            	sortAreaHitRatio = 0;
            		
            		if(sortAreaHitRatio<0)
            			sortAreaHitRatio=0;	
            			
            				            		

		            // Percent of immediate redo copy requests that missed: 5 misses over 1000 gets
		            // give 0.5. No activity reports 0.
		            if(redoAllc > 0 && redoMiss > 0 )
		            	redoLogHitRatio = 100 * (redoMiss /redoAllc );
		            else
		            	redoLogHitRatio = 0;
		            
		            if(redoLogHitRatio<0)
            			redoLogHitRatio=0;
            		// Value order is library, dictionary, buffer cache, redo, sort. This order
            		// matches the five measures set in the constructor.
            		ArrayList al = new ArrayList();
            		al.add(new Double(libCacheHitRatio));
            		al.add(new Double(dictCacheHitRatio));
            		al.add(new Double(bufferCacheHitRatio));
            		al.add(new Double(redoLogHitRatio));
            		al.add(new Double(sortAreaHitRatio));
            		addNewMeasure(tmp,al);
            		
            	}
            }
            // Reached only when every query and every delta succeeded, so an exception keeps the
            // older sample. The clone copies the map but shares the lists, which no later code
            // changes because each pass builds new ones.
            this.prevhash = (Hashtable)currentvalues.clone();
        }
			
		} catch (Exception e) {
			// Measures already added for earlier instances in this pass stay reported, and
			// prevhash is not replaced.
			e.printStackTrace();
			try {
				connection.close();
			} catch (Exception e1) {
			}
		} finally {
			// Closes whatever is still open; errors from objects closed earlier are only printed.
			try {
				if (resultSet != null)
					resultSet.close();
				if (statement != null)
					statement.close();
				if (connection != null)
						connection.close();
			} catch (Exception ignore) {
				ignore.printStackTrace();
			}
		}
		
	}
}
