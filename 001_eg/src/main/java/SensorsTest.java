/*
 * Polls a sensor table over SNMP, sorts each row by its type code into temperature, fan and power
 * sensors, and reports nine counts per type as a measure. computeMeasures walks the index column
 * first. It then fetches the type, description and status columns through getFromSnmp and
 * getDDInfoFromSnmp and joins them to the index rows by key. Each row goes into an all-sensors
 * table and a current table for its status. It also goes into a new table for its status when the
 * previous snapshot lacks the row or shows another status. After the loop the per-status tables
 * are published through the public outer tables, a clone of sensorDD is kept in prevSensorDt for
 * the next call, and addNewMeasure runs once for each sensor type seen.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * Leans on the parent class for the SNMP walk, for setMeasureCount and for addNewMeasure. After
 * each successful runSnmpCmdForOid call the code reads the inherited lhs and rhs arrays as
 * parallel arrays of equal position.
 */
public class SensorsTest  extends EgSnmpGenericTest{
	// Index OBJECT-TYPE
	// Will be used for correlation between sensor descriptions and sensor statuses
	private static String sensorIndexOid 	= ".1.3.6.1.4.1.1588.2.1.1.1.1.22.1.1";

	// Type OBJECT-TYPE
	private static String sensorTypeOid 	= ".1.3.6.1.4.1.1588.2.1.1.1.1.22.1.2";

    // Descr OBJECT-TYPE
    private static String sensorInfoOid	 	= ".1.3.6.1.4.1.1588.2.1.1.1.1.22.1.5";

	// Status integer 
	//					1-UnKnown, 
	//					2-Faulty, 
	//					3-BelowMinimum, 
	//					4-Normal, 
	//					5-AboveMaximum, 
	//					6-Absent
	private static String sensorStatusOid 	= ".1.3.6.1.4.1.1588.2.1.1.1.1.22.1.3";
	/**
	 * All-sensor tables, one per type, map a row index from the index walk to a two-element list:
	 * description, then status text. computeMeasures only adds to them, so rows from earlier calls
	 * stay until freeTest replaces the tables.
	 */
	Hashtable tempSensor_infoDD=new Hashtable();
	Hashtable fanSensor_infoDD=new Hashtable();
	Hashtable powerSensor_infoDD=new Hashtable();
	/**
	 * New-status tables use the same index to [description, status] layout. They hold rows that
	 * the comparison with prevSensorDt marked as new in that status, and they also grow across
	 * calls until freeTest.
	 */
	Hashtable newtempNormal_infoDD=new Hashtable();
	Hashtable newfanNormal_infoDD=new Hashtable();
	Hashtable newpowerNormal_infoDD=new Hashtable();
	Hashtable newtempFaulty_infoDD=new Hashtable();
	Hashtable newfanFaulty_infoDD=new Hashtable();
	Hashtable newpowerFaulty_infoDD=new Hashtable();
	Hashtable newtempAbsent_infoDD=new Hashtable();
	Hashtable newfanAbsent_infoDD=new Hashtable();
	Hashtable newpowerAbsent_infoDD=new Hashtable();
	Hashtable newtempUnknown_infoDD=new Hashtable();
	Hashtable newfanUnknown_infoDD=new Hashtable();
	Hashtable newpowerUnknown_infoDD=new Hashtable();
	/**
	 * Current-status tables take each row whose status is Normal, UnKnown, Faulty or Absent. Rows
	 * with BelowMinimum, AboveMaximum or an unlisted code appear in none of them.
	 */
	Hashtable currtempNormal_infoDD=new Hashtable();
	Hashtable currfanNormal_infoDD=new Hashtable();
	Hashtable currpowerNormal_infoDD=new Hashtable();
	Hashtable currtempFaulty_infoDD=new Hashtable();
	Hashtable currfanFaulty_infoDD=new Hashtable();
	Hashtable currpowerFaulty_infoDD=new Hashtable();
	Hashtable currtempAbsent_infoDD=new Hashtable();
	Hashtable currfanAbsent_infoDD=new Hashtable();
	Hashtable currpowerAbsent_infoDD=new Hashtable();
	Hashtable currtempUnknown_infoDD=new Hashtable();
	Hashtable currfanUnknown_infoDD=new Hashtable();
	Hashtable currpowerUnknown_infoDD=new Hashtable();
	
	/**
	 * Outer table keyed by "TempSensor", "FanSensor" and "PowerSensor", whose values are the three
	 * all-sensor tables. It is rebuilt empty at the start of each computeMeasures and filled only
	 * after the row loop ends without an exception.
	 */
	public Hashtable sensorDD;
	/**
	 * These public outer tables use the same three keys and hold the matching per-status field
	 * tables themselves, so a reader gets those very objects, not copies.
	 */
	public Hashtable currnormalSensorDD;
	public Hashtable currunknownsensorDD;
	public Hashtable currfaultysensorDD;
	public Hashtable currabsentsensorDD;
	public Hashtable newnormalSensorDD;
	public Hashtable newunknownsensorDD;
	public Hashtable newfaultysensorDD;
	public Hashtable newabsentsensorDD;
	/**
	 * Snapshot consulted to decide whether a row is new, keyed by type name like sensorDD. While
	 * it has no entry for a type, as on the first call, no row of that type counts as new.
	 */
	Hashtable prevSensorDt=new Hashtable();
	/**
	 * Declares nine values per measure, matching the nine-element list computeMeasures hands to
	 * addNewMeasure for each sensor type.
	 */
	public SensorsTest(String args[]) {
		super(args);
        setMeasureCount(9);
	}

	
	/**
	 * Replaces every table field except prevSensorDt with a new empty Hashtable. Accumulated rows
	 * are dropped, while the snapshot used for new-row detection is kept.
	 */
	public void freeTest() {
		tempSensor_infoDD=new Hashtable();
		fanSensor_infoDD=new Hashtable();
		powerSensor_infoDD=new Hashtable();
		newtempNormal_infoDD=new Hashtable();
		newfanNormal_infoDD=new Hashtable();
		newpowerNormal_infoDD=new Hashtable();
		newtempFaulty_infoDD=new Hashtable();
		newfanFaulty_infoDD=new Hashtable();
		newpowerFaulty_infoDD=new Hashtable();
		newtempAbsent_infoDD=new Hashtable();
		newfanAbsent_infoDD=new Hashtable();
		newpowerAbsent_infoDD=new Hashtable();
		newtempUnknown_infoDD=new Hashtable();
		newfanUnknown_infoDD=new Hashtable();
		newpowerUnknown_infoDD=new Hashtable();

		currtempNormal_infoDD=new Hashtable();
		currfanNormal_infoDD=new Hashtable();
		currpowerNormal_infoDD=new Hashtable();
		currtempFaulty_infoDD=new Hashtable();
		currfanFaulty_infoDD=new Hashtable();
		currpowerFaulty_infoDD=new Hashtable();
		currtempAbsent_infoDD=new Hashtable();
		currfanAbsent_infoDD=new Hashtable();
		currpowerAbsent_infoDD=new Hashtable();
		currtempUnknown_infoDD=new Hashtable();
		currfanUnknown_infoDD=new Hashtable();
		currpowerUnknown_infoDD=new Hashtable();
		
		sensorDD = new Hashtable();
		currnormalSensorDD = new Hashtable();
		currunknownsensorDD = new Hashtable();
		currfaultysensorDD = new Hashtable();
		currabsentsensorDD = new Hashtable();
		newnormalSensorDD = new Hashtable();
		newunknownsensorDD = new Hashtable();
		newfaultysensorDD = new Hashtable();
		newabsentsensorDD = new Hashtable();
	}
	
    /**
     * Runs one full poll; the parameter is never read. The public outer tables are replaced on
     * every call, but the per-type and per-status field tables are reused, so rows from earlier
     * calls remain unless freeTest ran in between.
     */
    public void computeMeasures(Hashtable uselessParms) {
        Hashtable indexValues = null;
        sensorDD = new Hashtable();
        
		newnormalSensorDD = new Hashtable();
		newunknownsensorDD = new Hashtable();
		newfaultysensorDD = new Hashtable();
		newabsentsensorDD = new Hashtable();
        currnormalSensorDD=new Hashtable();
        currunknownsensorDD=new Hashtable();
        currfaultysensorDD=new Hashtable();
        currabsentsensorDD=new Hashtable();
		
        // Count maps keyed by type name, each value a Double. A type gets a key only once one of
        // its rows is seen, and that later decides which measures are emitted.
        Hashtable allSensingdt = new Hashtable();
        Hashtable currnormaldt = new Hashtable();
        Hashtable currunknowndt = new Hashtable();
        Hashtable currfaultydt = new Hashtable();
        Hashtable currabsentdt = new Hashtable();
        
        Hashtable newnormaldt = new Hashtable();
        Hashtable newunknowndt = new Hashtable();
        Hashtable newfaultydt = new Hashtable();
        Hashtable newabsentdt = new Hashtable();
		
		// Running counters per type. Each is copied into the count maps after every row of its
		// type, so the last copy equals the final count.
		int tempSensoderrcount = 0;
		int fanSensoderrcount = 0;
		int powerSensoderrcount = 0;
		
		int currtempFaultycount = 0;
		int currpowerFaultycount = 0;
		int currfanFaultycount = 0;
        int newtempFaultycount = 0;
		int newpowerFaultycount = 0;
		int newfanFaultycount = 0;
		
		int currtempNormalcount = 0;
		int currtempUnknowncount = 0;
		int currtempAbsentcount = 0;
		int newtempNormalcount = 0;
		int newtempUnknowncount = 0;
		int newtempAbsentcount = 0;
		
		int currpowerNormalcount = 0;
		int currpowerUnknowncount = 0;
		int currpowerAbsentcount = 0;
		int newpowerNormalcount = 0;
		int newpowerUnknowncount = 0;
		int newpowerAbsentcount = 0;
		
		int currfanNormalcount = 0;
		int currfanUnknowncount = 0;
		int currfanAbsentcount = 0;
		int newfanNormalcount = 0;
		int newfanUnknowncount = 0;
		int newfanAbsentcount = 0;


        // HW:Fault sensor information
        if(runSnmpCmdForOid(sensorIndexOid) && lhs != null && lhs.length != 0) {
            // Reached only when the index walk succeeds with at least one row; otherwise the call
            // ends with empty outer tables and no measures. Only the keys of this table are used
            // later, as row identifiers for the joins.
            indexValues = new Hashtable(); 
            //convert the keys and values
            for(int i=0; i<lhs.length; i++) {
                indexValues.put(lhs[i], rhs[i]);
            }
            Hashtable typeValues;
            Hashtable infoValues;
            Hashtable statusValues;
            // Each row is joined by looking up its index key in these three tables, so their walks
            // must return the same lhs keys as the index walk.
            typeValues = getFromSnmp(sensorTypeOid);//should come back with same count as lhs.length
            // Descriptions come back untrimmed, and a key absent from this walk yields null, which
            // is stored as is in every list.
            infoValues = getDDInfoFromSnmp(sensorInfoOid);//should come back with same count as lhs.length
            statusValues = getFromSnmp(sensorStatusOid);//should come back with same count as lhs.length

            String index = null;
            String type = null;
            // Overwritten before first use in every iteration.
            int status = 4;
            String description=null;
            try {
                // Hashtable enumeration order is unspecified, so rows are handled in no fixed
                // order; the counts do not depend on it.
                for(Enumeration e1 = indexValues.keys(); e1.hasMoreElements();) {
                    index = (String)e1.nextElement();
                    // A key missing from typeValues gives null and a NullPointerException on trim,
                    // which the outer catch turns into a poll with no measures.
                    type = (String)typeValues.get(index); type = type.trim();
                    description=(String)infoValues.get(index);
                    // A missing or non-numeric status throws here and likewise ends the loop.
                    status = Integer.parseInt(((String)statusValues.get(index)).trim());
                // Rows of any other type are skipped entirely: not counted, not stored, not
                // reported.
                if (type.equals("1")||type.equals("2")||type.equals("3")) {
                	String status_str="";
                	// Turns the numeric code into text. A code outside 1 to 6 leaves status_str
                	// empty, so the row is still counted in the total and stored in the all-sensor
                	// table but lands in no status table. Status 3, BelowMinimum, likewise reaches
                	// no status table.
                	switch(status){
                	case 4:
                		status_str="Normal";
                		break;
                	case 1:
                		status_str="UnKnown";
                		break;
                	case 2:
                		status_str="Faulty";
                		break;
                	case 3:
                		status_str="BelowMinimum";
                		break;
                	case 5:
                		status_str="AboveMaximum";
                		break;
                	case 6:
                		status_str="Absent";
                		break;
                	}
                    //store the sense data
                    if(type.equals("1")) {
                    	// Counts every type-1 row whatever its status, so this total can exceed
                    	// the sum of the four current-status counts.
                    	tempSensoderrcount++;
                    	// Three separate lists, so the all, new and current tables never share one
                    	// list object.
                    	List status_listTB=new ArrayList();
                    	List status_listTB_new=new ArrayList();
                		List status_listTB_curr=new ArrayList();
                    	status_listTB.add(description);
                    	status_listTB.add(status_str);
                    	tempSensor_infoDD.put(index,status_listTB);//all temp 
                    	// a sensor counts as new when it was not seen in the previous poll or its status changed
                    	if(prevSensorDt!=null &&prevSensorDt.containsKey("TempSensor")) {
                        	Hashtable tempSensorentry=(Hashtable)prevSensorDt.get("TempSensor");
                        	if(tempSensorentry!=null){
                        		if(!tempSensorentry.containsKey(index)){
                        			// status_str only ever holds one of the literals assigned in
                        			// the switch, so these identity comparisons match those same
                        			// interned literals. Any other way of assigning it would make
                        			// every branch miss.
                        			if(status_str=="Normal"){
                        				newtempNormalcount++;
                        				status_listTB_new.add(description);
	                                	status_listTB_new.add(status_str);
	                                	newtempNormal_infoDD.put(index,status_listTB_new);
                        				
                        			}else if(status_str=="UnKnown"){
                        				newtempUnknowncount++;
                        				status_listTB_new.add(description);
	                                	status_listTB_new.add(status_str);
	                                	newtempUnknown_infoDD.put(index,status_listTB_new);
                        				
                        			}
                        			else if(status_str=="Faulty"){
                        				newtempFaultycount++;
                        				status_listTB_new.add(description);
	                                	status_listTB_new.add(status_str);
	                                	newtempFaulty_infoDD.put(index,status_listTB_new);
                        				
                        			}
                        			else if(status_str=="Absent"){
                        				newtempAbsentcount++;
                        				status_listTB_new.add(description);
	                                	status_listTB_new.add(status_str);
	                                	newtempAbsent_infoDD.put(index,status_listTB_new);
                        			}
                        				                            			
                        		}
                        		else{
                        			
                        			// The earlier entry has the same [description, status] layout,
                        			// so element 1 is the old status text. A null entry or one
                        			// with fewer than two elements is treated as unchanged.
                        			ArrayList status_listTB2_tmp=(ArrayList)tempSensorentry.get(index);
                        			if(status_listTB2_tmp!=null && status_listTB2_tmp.size()>=2){
                        				String status_tmp=(String)status_listTB2_tmp.get(1);
	                            		// With an earlier "Normal" and a current "Faulty", the
	                            		// texts differ, so newtempFaultycount rises by one and the
	                            		// row goes into newtempFaulty_infoDD. An earlier "normal"
	                            		// and a current "Normal" match case-insensitively, and
	                            		// nothing is marked new.
	                            		if(!status_tmp.equalsIgnoreCase(status_str)){	 
	                            			if(status_str=="Normal"){
	                            				newtempNormalcount++;
	                            				status_listTB_new.add(description);
	                                        	status_listTB_new.add(status_str);
	                                        	newtempNormal_infoDD.put(index,status_listTB_new);
	                            			}else if(status_str=="UnKnown"){
	                            				newtempUnknowncount++;
	                            				status_listTB_new.add(description);
	    	                                	status_listTB_new.add(status_str);
	    	                                	newtempUnknown_infoDD.put(index,status_listTB_new);
	                            				
	                            			}else if(status_str=="Faulty"){
	                            				newtempFaultycount++;
	                            				status_listTB_new.add(description);
		                                	    status_listTB_new.add(status_str);
		                                	    newtempFaulty_infoDD.put(index,status_listTB_new);
	                            				
	                            			}
	                            			else if(status_str=="Absent"){
	                            				newtempAbsentcount++;
	                            				status_listTB_new.add(description);
		                                	    status_listTB_new.add(status_str);
	                            				newtempAbsent_infoDD.put(index,status_listTB_new);
	                            			}
	                            		}	                            		
                        			}                        			
                        		}
                        		
                        	}
                    	}
                    	
                    	// The current bucket is filled for every type-1 row, whatever the new-row
                    	// check above decided. BelowMinimum, AboveMaximum and empty statuses fall
                    	// through every branch.
                    	if(status_str=="Normal"){
                    	
                    	currtempNormalcount++;
                    	status_listTB_curr.add(description);
                    	status_listTB_curr.add(status_str);
                    	currtempNormal_infoDD.put(index,status_listTB_curr);
                    	
                    }else if(status_str=="UnKnown"){
                    	 currtempUnknowncount++;
                    	 status_listTB_curr.add(description);
                    	 status_listTB_curr.add(status_str);
                    	 currtempUnknown_infoDD.put(index,status_listTB_curr);
                    
                    }else if(status_str=="Faulty"){
                    currtempFaultycount++;
                    status_listTB_curr.add(description);
                    status_listTB_curr.add(status_str);
                    currtempFaulty_infoDD.put(index,status_listTB_curr);
                    
                    }else if(status_str=="Absent"){
                    
                    currtempAbsentcount++;
                    status_listTB_curr.add(description);
                    status_listTB_curr.add(status_str);
                    currtempAbsent_infoDD.put(index,status_listTB_curr);			
                    }
                    	
                    	// Runs after each type-1 row and overwrites the key with the running
                    	// counts. With three temperature rows, TempSensor holds 3.0 after the
                    	// third.
                    	allSensingdt.put("TempSensor",new Double(tempSensoderrcount));
                    	currnormaldt.put("TempSensor",new Double(currtempNormalcount));
                    	currunknowndt.put("TempSensor",new Double(currtempUnknowncount));
                    	currfaultydt.put("TempSensor",new Double(currtempFaultycount));
                    	currabsentdt.put("TempSensor",new Double(currtempAbsentcount));
                    	
                    	newnormaldt.put("TempSensor",new Double(newtempNormalcount));
                    	newunknowndt.put("TempSensor",new Double(newtempUnknowncount));
                    	newfaultydt.put("TempSensor",new Double(newtempFaultycount));
                    	newabsentdt.put("TempSensor",new Double(newtempAbsentcount));
                    	
                    } 
                    else if(type.equals("2")){
                    	// Fan rows follow the temperature path exactly, with their own counters
                    	// and tables and the key "FanSensor".
                    	fanSensoderrcount++;
                    	List status_listTB3=new ArrayList();
                    	List status_listTB4=new ArrayList();
                    	List status_listTB2=new ArrayList();
                    	status_listTB2.add(description);
                    	status_listTB2.add(status_str);
                    	fanSensor_infoDD.put(index,status_listTB2);//all fan 
                    	// Earlier fan rows are consulted only when the snapshot has a FanSensor
                    	// table; on the first call it does not, so every new fan count stays 0.
                    	if(prevSensorDt!=null && prevSensorDt.containsKey("FanSensor")) {
                    	Hashtable fansensorentry=(Hashtable)prevSensorDt.get("FanSensor");
                    	if(fansensorentry!=null){
                    		if(!fansensorentry.containsKey(index)){
                    			
                    			 if(status_str=="Normal"){
                              	   newfanNormalcount++;
                              	   status_listTB3.add(description);
                              	   status_listTB3.add(status_str);
                              	   newfanNormal_infoDD.put(index,status_listTB3);
                              	   
                                 }else if(status_str=="UnKnown"){
                                	 newfanUnknowncount++;
                                	 status_listTB3.add(description);
                                	 status_listTB3.add(status_str);
                                	 newfanUnknown_infoDD.put(index,status_listTB3);
                                    
                                 }else if(status_str=="Faulty"){
                              	 newfanFaultycount++;
                              	 status_listTB3.add(description);
                                 status_listTB3.add(status_str);
 	                             newfanFaulty_infoDD.put(index,status_listTB3);
                              	
                                 }else if(status_str=="Absent"){
                                 newfanAbsentcount++;
                                 status_listTB3.add(description);
                                 status_listTB3.add(status_str);
	                             newfanAbsent_infoDD.put(index,status_listTB3);
                                 }
                    			
                    		}else{
                    			
                    			// Same rule as for temperature: element 1 of the earlier list is
                    			// the old status, and a case-insensitive mismatch marks the row
                    			// new under its current status.
                    			ArrayList status_listTB3_tmp=(ArrayList)fansensorentry.get(index);
                    			if(status_listTB3_tmp!=null && status_listTB3_tmp.size()>=2){
                    				String status_tmp=(String)status_listTB3_tmp.get(1);
                        		if(!(status_tmp.equalsIgnoreCase(status_str))){	  
                        			if(status_str=="Normal"){
                                   	   newfanNormalcount++;
                                   	   status_listTB3.add(description);
                                       status_listTB3.add(status_str);
                              	       newfanNormal_infoDD.put(index,status_listTB3);
                              	   
                                    }else if(status_str=="UnKnown"){
                                   	newfanUnknowncount++;
                                   	status_listTB3.add(description);
                                    status_listTB3.add(status_str);
 	                                newfanUnknown_infoDD.put(index,status_listTB3);
                                   
                                    }else if(status_str=="Faulty"){
                                   	newfanFaultycount++;
                                   	status_listTB3.add(description);
                                    status_listTB3.add(status_str);
 	                                newfanFaulty_infoDD.put(index,status_listTB3);
                                   	
                                    }else if(status_str=="Absent"){
                                    newfanAbsentcount++;
                                    status_listTB3.add(description);
                                    status_listTB3.add(status_str);
	                                newfanAbsent_infoDD.put(index,status_listTB3);
                                    }
                        			
                        		}
                    		}	
                        	
             }
                   
                    }
                    }
                    	// Reached for every fan row, whether or not the snapshot block ran.
                    	if(status_str=="Normal"){
                       	   currfanNormalcount++;
                       	   status_listTB4.add(description);
                       	   status_listTB4.add(status_str);
                       	   currfanNormal_infoDD.put(index,status_listTB4);
                       	   
                        }else if(status_str=="UnKnown"){
                       	 currfanUnknowncount++;
                       	 status_listTB4.add(description);
                       	 status_listTB4.add(status_str);
                       	 currfanUnknown_infoDD.put(index,status_listTB4);
                           
                        }else if(status_str=="Faulty"){
                      	 currfanFaultycount++;
                      	 status_listTB4.add(description);
                         status_listTB4.add(status_str);
	                     currfanFaulty_infoDD.put(index,status_listTB4);
                     	
                        }else if(status_str=="Absent"){
                        currfanAbsentcount++;
                        status_listTB4.add(description);
                        status_listTB4.add(status_str);
                       	currfanAbsent_infoDD.put(index,status_listTB4);
                        }
                    	// Overwritten per fan row with the running counts, as for temperature.
                    	allSensingdt.put("FanSensor",new Double(fanSensoderrcount));
                    	currnormaldt.put("FanSensor",new Double(currfanNormalcount));
                    	currunknowndt.put("FanSensor",new Double(currfanUnknowncount));
                    	currfaultydt.put("FanSensor",new Double(currfanFaultycount));
                    	currabsentdt.put("FanSensor",new Double(currfanAbsentcount));
                    	
                    	newnormaldt.put("FanSensor",new Double(newfanNormalcount));
                    	newunknowndt.put("FanSensor",new Double(newfanUnknowncount));
                    	newfaultydt.put("FanSensor",new Double(newfanFaultycount));
                    	newabsentdt.put("FanSensor",new Double(newfanAbsentcount));
                    	
                    } 
                    else if(type.equals("3")){
                    	
                    	// Power rows repeat the same path under the key "PowerSensor".
                    	powerSensoderrcount++;
                    	List status_listTB5=new ArrayList();
                    	List status_listTB6=new ArrayList();
                    	List status_listTB2=new ArrayList();
                    	status_listTB2.add(description);
                    	status_listTB2.add(status_str);
                    	powerSensor_infoDD.put(index,status_listTB2);//all power 
                    	
                    	if(prevSensorDt!=null && prevSensorDt.containsKey("PowerSensor")) {
                    	Hashtable powersensorentry=(Hashtable)prevSensorDt.get("PowerSensor");
                    	if(powersensorentry!=null){
                    		// A row index absent from the earlier power table counts as new in
                    		// whatever status it has now. A fresh row reporting Absent raises
                    		// newpowerAbsentcount.
                    		if(!powersensorentry.containsKey(index)){
                    			
                    			 if(status_str=="Normal"){
                    				 newpowerNormalcount++;
                                	 status_listTB5.add(description);
                                	 status_listTB5.add(status_str);
                                	 newpowerNormal_infoDD.put(index,status_listTB5);
                                     
                                 }else if(status_str=="UnKnown"){
                                	 newpowerUnknowncount++;
                                	 status_listTB5.add(description);
                                	 status_listTB5.add(status_str);
                                	 newpowerUnknown_infoDD.put(index,status_listTB5);
                                     
                                 }else if(status_str=="Faulty"){
                                 newpowerFaultycount++;
                                 status_listTB5.add(description);
                                 status_listTB5.add(status_str);
                                 newpowerFaulty_infoDD.put(index,status_listTB5);
                                 
                                 }else if(status_str=="Absent"){
                                	 newpowerAbsentcount++;
                                 status_listTB5.add(description);
                                 status_listTB5.add(status_str);
                                 newpowerAbsent_infoDD.put(index,status_listTB5);
                                 }
                    			
                    		}
                    		else{
                    			
                    			ArrayList status_listTB5_tmp=(ArrayList)powersensorentry.get(index);
                    			if(status_listTB5_tmp!=null && status_listTB5_tmp.size()>=2){
                    				String status_tmp=(String)status_listTB5_tmp.get(1);
                        		// Unchanged status text, ignoring case, marks nothing new; only
                        		// the current bucket below is filled.
                        		if(!(status_tmp.equalsIgnoreCase(status_str))){	 
                        			if(status_str=="Normal"){
                                		 newpowerNormalcount++;
                                    	 status_listTB5.add(description);
                                    	 status_listTB5.add(status_str);
                                    	 newpowerNormal_infoDD.put(index,status_listTB5);
                                         
                                     }else if(status_str=="UnKnown"){
                                    	 newpowerUnknowncount++;
                                    	 status_listTB5.add(description);
                                    	 status_listTB5.add(status_str);
                                    	 newpowerUnknown_infoDD.put(index,status_listTB5);
                                         
                                     }else if(status_str=="Faulty"){
                                     newpowerFaultycount++;
                                     status_listTB5.add(description);
                                     status_listTB5.add(status_str);
                                     newpowerFaulty_infoDD.put(index,status_listTB5);
                                     
                                     }else if(status_str=="Absent"){
                                    	 newpowerAbsentcount++;
                                     status_listTB5.add(description);
                                     status_listTB5.add(status_str);
                                     newpowerAbsent_infoDD.put(index,status_listTB5);
                                     }
                        		}
                    		}
                        	
                        
                     }}
                    	}
                    	
                    	// Current power bucket, filled for every power row.
                    	if(status_str=="Normal"){
                		 currpowerNormalcount++;
                    	 status_listTB6.add(description);
                    	 status_listTB6.add(status_str);
                    	 currpowerNormal_infoDD.put(index,status_listTB6);
                         
                     }else if(status_str=="UnKnown"){
                    	 currpowerUnknowncount++;
                    	 status_listTB6.add(description);
                    	 status_listTB6.add(status_str);
                    	 currpowerUnknown_infoDD.put(index,status_listTB6);
                         
                     }else if(status_str=="Faulty"){
                     currpowerFaultycount++;
                     status_listTB6.add(description);
                     status_listTB6.add(status_str);
                     currpowerFaulty_infoDD.put(index,status_listTB6);
                     
                     }else if(status_str=="Absent"){
                    	 currpowerAbsentcount++;
                     status_listTB6.add(description);
                     status_listTB6.add(status_str);
                     currpowerAbsent_infoDD.put(index,status_listTB6);
                     }
                    	
                       // The last write for the power rows holds the final counts.
                       allSensingdt.put("PowerSensor",new Double(powerSensoderrcount));
                   	   currnormaldt.put("PowerSensor",new Double(currpowerNormalcount));
                    	currunknowndt.put("PowerSensor",new Double(currpowerUnknowncount));
                    	currfaultydt.put("PowerSensor",new Double(currpowerFaultycount));
                    	currabsentdt.put("PowerSensor",new Double(currpowerAbsentcount));
                    	
                    	newnormaldt.put("PowerSensor",new Double(newpowerNormalcount));
                    	newunknowndt.put("PowerSensor",new Double(newpowerUnknowncount));
                    	newfaultydt.put("PowerSensor",new Double(newpowerFaultycount));
                    	newabsentdt.put("PowerSensor",new Double(newpowerAbsentcount));
                    	
                    }
                }
            } sensorDD.put("TempSensor",tempSensor_infoDD);//all temp sensor DD
            		sensorDD.put("FanSensor",fanSensor_infoDD);
            		sensorDD.put("PowerSensor",powerSensor_infoDD);
            		
            		// The new and current outer tables link the per-status field tables
            		// themselves, under the same three keys.
            		newnormalSensorDD.put("TempSensor",newtempNormal_infoDD);
            		newnormalSensorDD.put("FanSensor",newfanNormal_infoDD);
            		newnormalSensorDD.put("PowerSensor",newpowerNormal_infoDD);
            		
            		newunknownsensorDD.put("TempSensor",newtempUnknown_infoDD);
            		newunknownsensorDD.put("FanSensor",newfanUnknown_infoDD);
            		newunknownsensorDD.put("PowerSensor",newpowerUnknown_infoDD);
            		
            		newfaultysensorDD.put("TempSensor",newtempFaulty_infoDD);
            		newfaultysensorDD.put("FanSensor",newfanFaulty_infoDD);
            		newfaultysensorDD.put("PowerSensor",newpowerFaulty_infoDD);
            		
            		newabsentsensorDD.put("TempSensor",newtempAbsent_infoDD);
            		newabsentsensorDD.put("FanSensor",newfanAbsent_infoDD);
            		newabsentsensorDD.put("PowerSensor",newpowerAbsent_infoDD);
            		
            		currnormalSensorDD.put("TempSensor",currtempNormal_infoDD);
            		currnormalSensorDD.put("FanSensor",currfanNormal_infoDD);
            		currnormalSensorDD.put("PowerSensor",currpowerNormal_infoDD);
            		
            		currunknownsensorDD.put("TempSensor",currtempUnknown_infoDD);
            		currunknownsensorDD.put("FanSensor",currfanUnknown_infoDD);
            		currunknownsensorDD.put("PowerSensor",currpowerUnknown_infoDD);
            		
            		currfaultysensorDD.put("TempSensor",currtempFaulty_infoDD);
            		currfaultysensorDD.put("FanSensor",currfanFaulty_infoDD);
            		currfaultysensorDD.put("PowerSensor",currpowerFaulty_infoDD);
            		
            		currabsentsensorDD.put("TempSensor",currtempAbsent_infoDD);
            		currabsentsensorDD.put("FanSensor",currfanAbsent_infoDD);
            		currabsentsensorDD.put("PowerSensor",currpowerAbsent_infoDD);
            		
                    //set the measure

                    if(sensorDD!=null) {
                    	// Hashtable.clone copies only the outer table, so the inner per-type
                    	// tables in the snapshot are the same objects as the all-sensor fields.
                    	// The null check always passes, since sensorDD was assigned at the top of
                    	// the call.
                    	prevSensorDt=(Hashtable)sensorDD.clone();
                    }
                    // Only types that had at least one row in this poll have a key, so a device
                    // with no fan rows emits no FanSensor measure. Emission order follows
                    // Hashtable enumeration and is unspecified.
                    for(Enumeration e1 = allSensingdt.keys(); e1.hasMoreElements();) {
                     	String sensordata = (String)e1.nextElement();
                        
                        Double sensorcountval = (Double)allSensingdt.get(sensordata);
                        Double sensorcurrnormalcountval = (Double)currnormaldt.get(sensordata);
                        Double sensorcurrunknowncountval = (Double)currunknowndt.get(sensordata);
                        Double sensorcurrfaultycountval = (Double)currfaultydt.get(sensordata);
                        Double sensorcurrabsentcountval = (Double)currabsentdt.get(sensordata);
                        Double sensornewnormalcountval = (Double)newnormaldt.get(sensordata);
                        Double sensornewunknowncountval = (Double)newunknowndt.get(sensordata);
                        Double sensornewfaultycountval = (Double)newfaultydt.get(sensordata);
                        Double sensornewabsentcountval = (Double)newabsentdt.get(sensordata);
                        // Fixed order: total, current Normal, UnKnown, Faulty, Absent, then new
                        // Normal, UnKnown, Faulty, Absent. A first poll with two temperature rows,
                        // one Normal and one Faulty, gives TempSensor [2.0, 1.0, 0.0, 1.0, 0.0,
                        // 0.0, 0.0, 0.0, 0.0].
                        ArrayList newsensevaldt = new ArrayList();
                        newsensevaldt.add(sensorcountval);
                        newsensevaldt.add(sensorcurrnormalcountval);
                        newsensevaldt.add(sensorcurrunknowncountval);
                        newsensevaldt.add(sensorcurrfaultycountval);
                        newsensevaldt.add(sensorcurrabsentcountval);
                        newsensevaldt.add(sensornewnormalcountval);
                        newsensevaldt.add(sensornewunknowncountval);
                        newsensevaldt.add(sensornewfaultycountval);
                        newsensevaldt.add(sensornewabsentcountval);
                            // One measure per type name, with nine values to match
                            // setMeasureCount(9).
                            addNewMeasure(sensordata, newsensevaldt);
                        
                    }
                    
                } catch(Exception e) {
                    // An exception in the row loop skips everything after it: the outer tables
                    // stay empty, prevSensorDt keeps its earlier value and no measures are added.
                    // One thrown from addNewMeasure stops only the remaining types.
                    e.printStackTrace();
                }

            }
        }


    /* This function works on hashtable with Oids and Values. The way intended to be used is
     * in situations where the index to another table needs to be decoded 
     */
    private Hashtable getFromSnmp(String oid) {
        // Returns the rhs values, trimmed and keyed by lhs, for one OID walk. A failed or empty
        // walk returns the empty table, so the caller's lookups yield null.
        Hashtable htOidValues = new Hashtable();
        
		if(runSnmpCmdForOid(oid) && lhs != null && lhs.length != 0) {
            for(int i=0; i<lhs.length; i++) {
                 try {
                     // A null rhs entry, or an rhs shorter than lhs, throws here. The catch prints
                     // the trace and drops just that entry, and the loop goes on.
                     String value = rhs[i].trim();
                     htOidValues.put(lhs[i], value);
                 }catch(Exception e) {
                     e.printStackTrace();
                 }
            }
        } else {//cannot find type
            // Both paths return the same table; on this path it is still empty.
            return htOidValues;
        }
        return htOidValues;
    }

    /**
     * Works like getFromSnmp, but keeps values untrimmed and drops failing entries without
     * printing anything. It serves the description column, whose text is stored as returned.
     */
    private Hashtable getDDInfoFromSnmp(String oid) {
        Hashtable htOidValues = new Hashtable();

        if (runSnmpCmdForOid(oid) && lhs != null && lhs.length != 0) {
            for (int i = 0; i < lhs.length; i++) {
                try {
                    String value = rhs[i];
                    htOidValues.put(lhs[i], value);
                } catch (Exception e) {

                }
            }
        } else {//cannot find type
            return htOidValues;
        }
        return htOidValues;
    }



    /**
     * Runs a single poll with the command-line arguments handed to the parent constructor. With no
     * earlier snapshot, every new count in that poll is 0.
     */
    public static void main(String[] args) {
        SensorsTest sensors = new SensorsTest(args);
        sensors.computeMeasures(new Hashtable());
    }
}
