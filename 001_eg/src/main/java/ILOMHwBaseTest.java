/*
 * Gathers hardware sensor readings over SNMP and keeps them, grouped by reportingName, in a static
 * table that the subclass tests read. Each subclass computeMeasures calls collectMetrics first.
 * Under one static lock, collectMetrics checks a per-reportingName timestamp and runs setMeasures
 * only if at least 90% of measurePeriod has passed. setMeasures walks sixteen OIDs through
 * getMeasure and joins the results by their shared key, using the entity description as the row
 * name. It files the rows into nine tables in a fixed order, and subclasses pick their table by
 * its position, so tests sharing a reportingName reuse one walk per period.
 */
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Subclasses must call collectMetrics before reading totalHash; the list they get holds nine
 * tables at positions 0 to 8, in the order setMeasures adds them.
 */
public abstract class ILOMHwBaseTest extends EgSnmpGenericTest{

	/**
	 * Last refresh time in milliseconds per reportingName, shared by every instance of every
	 * subclass, so tests with the same reportingName throttle together.
	 */
	private static Hashtable lastTimeHash = new Hashtable();
	/**
	 * This instance's working copy of the shared time; it is loaded from lastTimeHash before each
	 * check and written back after each change.
	 */
	private long lastTime = 0;
	/**
	 * A single static lock, so the check and refresh in collectMetrics run for one instance at a
	 * time across all subclasses.
	 */
	private  static String sync = new String("SolarisHw");
	/**
	 * Maps reportingName to the nine-table ArrayList built by setMeasures; the whole list is
	 * replaced on each refresh.
	 */
	protected static Hashtable totalHash = new Hashtable();

	/**
	 * Constructor for the <code>ILOMHwBaseTest</code> object
	 */
	public ILOMHwBaseTest(String[] Parameters) {
		super(Parameters);
		// Copy the SNMP port, version and community from the test parameters into the inherited
		// SNMP settings.
		snmpPortNo = getValueForParam("snmpPort");
		snmpVersion = getValueForParam("snmpVersion");
		community = getValueForParam("snmpCommunity");
		
		this.isNewDynamicInfoTest = true;
		
		// Stores lastTime, still 0 here, under reportingName. This gives getLastExectionTime an
		// entry to read, and the next collectMetrics for this reportingName refreshes at once,
		// since the current time minus 0 exceeds any period.
		this.setLastExectionTime();
		
	}//endconstructor


	/**
	 * Called from the child classes; refreshes the shared totalHash for this
	 * reportingName at most once per 90% of the measure period.
	 */
	public void collectMetrics() {
		synchronized(sync){
			// Reload the time from the shared table, because another instance with the same
			// reportingName may have refreshed since.
			getLastExectionTime();
			long current = System.currentTimeMillis();
			long diff = current - lastTime;
			// Example: a measurePeriod of 300000 gives 270000, so a second test running 5000 ms
			// after the first refresh skips the walk and reads the cached tables.
			long measurePeriodIn_mSecIn_90Prcnt = (long)(0.9 * measurePeriod);
			boolean isSnapshotPeriod = false;
			if(diff >= measurePeriodIn_mSecIn_90Prcnt){
				isSnapshotPeriod = true;
				lastTime = current;
				setLastExectionTime();
			}//endif
			if(isSnapshotPeriod){
				System.err.println("Calling every five min for each reportingName:"+this.reportingName+" Current TIme ::"+ new Date().toString());
				setMeasures();
				// Restamp after setMeasures so the next window counts from when the walk ended
				// rather than when it began.
				lastTime = System.currentTimeMillis();
				setLastExectionTime();
			}//endif
		
		}//endsync
	}//endmet
	
	/**
	 * Rebuilds the table list for this reportingName from a fresh walk. Each block below has its
	 * own catch, so a failure in one block still leaves the other tables, and that block's partial
	 * table, in the list; subclasses index by the list order.
	 */
	private void setMeasures(){
		try{
			ArrayList tempList = new ArrayList();
			
			Hashtable indexHash = null;
			ArrayList valHash1 = null;
			Hashtable valHash2 = null;
			Hashtable valHash3 = null;
			
			Hashtable lowerNonCriticalHash = new Hashtable();
			Hashtable powerSupplyHash = new Hashtable();
			Hashtable upperUnRecoveryHash = new Hashtable();
			Hashtable processorHash = new Hashtable();
			Hashtable measuredUnitsHash = new Hashtable();
			ArrayList cumulativeList = new ArrayList();
			
			String NNNMIB_ENTITY_DESC_OID = ".1.3.6.1.2.1.47.1.1.1.1.7";
			String NNNMIB_SENSOR_VALUE_OID =".1.3.6.1.4.1.42.2.70.101.1.1.2.1.1";
			String NNNMIB_SENSOR_LOWER_CRTCL_THRESHOLD_OID =".1.3.6.1.4.1.42.2.70.101.1.1.2.1.2";
			String NNNMIB_SENSOR_UPPER_CRTCL_THRESHOLD_OID = ".1.3.6.1.4.1.42.2.70.101.1.1.2.1.3";
			String NNNMIB_SENSOR_UPPER_NON_CRTCL_THRESHOLD_OID = ".1.3.6.1.4.1.42.2.70.101.1.1.14.1.1";	
			String NNNMIB_SENSOR_LOWER_NON_CRTCL_THRESHOLD_OID =".1.3.6.1.4.1.42.2.70.101.1.1.11.1.1";	
			String NNNMIB_ENT_SENSOR_MEASURED_UNITS_OID = ".1.3.6.1.4.1.42.2.70.101.1.1.3.1.1";
			String NNNMIB_SENSOR_UPPER_UNRECOVER_THRESHOLD_OID = ".1.3.6.1.4.1.42.2.70.101.1.1.15.1.1";
			String NNNMIB_SENSOR_LOWER_UNRECOVER_THRESHOLD_OID = ".1.3.6.1.4.1.42.2.70.101.1.1.5.1.1";
			String NNNMIB_SENSOR_DATA_TYPE_OID = ".1.3.6.1.4.1.42.2.70.101.1.1.6.1.2";
			String NNNMIB_SENSOR_BASE_UNITS_OID = ".1.3.6.1.4.1.42.2.70.101.1.1.6.1.3";
			String NNNMIB_SENSOR_DISCRETE_VALUE_OID = ".1.3.6.1.4.1.42.2.70.101.1.1.7.1.1";
			String NNNMIB_SENSOR_NUMERIC_VALUE_OID = ".1.3.6.1.4.1.42.2.70.101.1.1.8.1.4";
			String NNNMIB_SENSOR_SCALE_OID = ".1.3.6.1.4.1.42.2.70.101.1.1.9.1.1";
			String NNNMIB_SENSOR_SELECTOR_OID = ".1.3.6.1.4.1.42.2.70.101.1.1.6.1.1";
			String NNNMIB_SENSOR_INSTANCE_OID = ".1.3.6.1.4.1.42.2.70.101.1.1.8.1.3";
			
			
			
			// Each result maps the walk's left-hand key to its value. The blocks below look up the
			// same key in the other tables, so they rely on every table using the same index keys.
			Hashtable entityDesc = getMeasure(NNNMIB_ENTITY_DESC_OID);
			Hashtable sensorVal = getMeasure(NNNMIB_SENSOR_VALUE_OID);
			Hashtable lowerCriticalThreshold = getMeasure(NNNMIB_SENSOR_LOWER_CRTCL_THRESHOLD_OID);
			Hashtable upperCriticalThreshold = getMeasure(NNNMIB_SENSOR_UPPER_CRTCL_THRESHOLD_OID);
			
			Hashtable upperNonCriticalThreshold = getMeasure(NNNMIB_SENSOR_UPPER_NON_CRTCL_THRESHOLD_OID);

			Hashtable lowerNonCriticalThreshold = getMeasure(NNNMIB_SENSOR_LOWER_NON_CRTCL_THRESHOLD_OID);
			
			Hashtable entSensorMesrdUnits = getMeasure(NNNMIB_ENT_SENSOR_MEASURED_UNITS_OID);
			
			Hashtable upperUnRecoveryThreshold = getMeasure(NNNMIB_SENSOR_UPPER_UNRECOVER_THRESHOLD_OID);
			
			Hashtable lowerUnRecoveryThreshold = getMeasure(NNNMIB_SENSOR_LOWER_UNRECOVER_THRESHOLD_OID);
			
			Hashtable sensorDataType = getMeasure(NNNMIB_SENSOR_DATA_TYPE_OID);
			
			Hashtable sensorBaseUnits = getMeasure(NNNMIB_SENSOR_BASE_UNITS_OID);
			
			Hashtable sensorDiscreteValue = getMeasure(NNNMIB_SENSOR_DISCRETE_VALUE_OID);
			
			Hashtable sensorNumericValue = getMeasure(NNNMIB_SENSOR_NUMERIC_VALUE_OID);
			
			Hashtable sensorScale = getMeasure(NNNMIB_SENSOR_SCALE_OID);
			
			Hashtable sensorSelector = getMeasure(NNNMIB_SENSOR_SELECTOR_OID);
			
			Hashtable sensorInstance = getMeasure(NNNMIB_SENSOR_INSTANCE_OID);
			
			
			
			try {
                
				// Entries listed under the lower non-critical threshold OID
				if(lowerNonCriticalThreshold != null && lowerNonCriticalThreshold.size() > 0){
				// Only this table's keys are used. Each row is the sensor value, lower critical
				// and upper critical threshold, with -5 for a missing or blank value.
				String keyVal = null;
				Enumeration etnums = lowerNonCriticalThreshold.keys();
				while(etnums.hasMoreElements()){
					keyVal = (String)etnums.nextElement();
					if(keyVal == null)
						continue;
					// Rows are keyed by description, so two indexes with the same description
					// leave one row, whichever the enumeration reaches last.
					String name = (String)entityDesc.get(keyVal);
					if(name == null)
						continue;
					String val1 = (String)sensorVal.get(keyVal);
					String val2 = (String)lowerCriticalThreshold.get(keyVal);
					String val3 = (String)upperCriticalThreshold.get(keyVal);
					
					if(val1 == null || val1.trim().length() == 0)
						val1 ="-5";
					if(val2 == null || val2.trim().length() == 0)
						val2 ="-5";
					if(val3 == null || val3.trim().length() == 0)
						val3 ="-5";
					
					ArrayList aList = new ArrayList();
					// new Double throws on non-numeric text; the catch below then ends this loop
					// and keeps the rows already added.
					aList.add(new Double(val1));
					aList.add(new Double(val2));
					aList.add(new Double(val3));
					
					lowerNonCriticalHash.put(name, aList);
					
				}//endwhile
				
			}//endif
                
                }catch (Exception ex) {
                ex.printStackTrace();
                }//endtry catch
                
                // Position 0 of the list.
                cumulativeList.add(lowerNonCriticalHash);
           		
	       	// Entries listed under the upper non-critical threshold OID
            		try {
                        // Same row shape as position 0, but driven by the upper non-critical
                        // table's keys; this becomes position 1, read by ILOMPowerSupplyTest.
                        if(upperNonCriticalThreshold != null && upperNonCriticalThreshold.size() > 0){
				String keyVal = null;
				Enumeration etnums = upperNonCriticalThreshold.keys();
				while(etnums.hasMoreElements()){
					keyVal = (String)etnums.nextElement();
					if(keyVal == null)
						continue;
					String name = (String)entityDesc.get(keyVal);
					if(name == null)
						continue;
					String val1 = (String)sensorVal.get(keyVal);
					String val2 = (String)lowerCriticalThreshold.get(keyVal);
					String val3 = (String)upperCriticalThreshold.get(keyVal);
					
					if(val1 == null || val1.trim().length() == 0)
						val1 ="-5";
					if(val2 == null || val2.trim().length() == 0)
						val2 ="-5";
					if(val3 == null || val3.trim().length() == 0)
						val3 ="-5";
					
					ArrayList aList = new ArrayList();
					aList.add(new Double(val1));
					aList.add(new Double(val2));
					aList.add(new Double(val3));
					
					powerSupplyHash.put(name, aList);
					
				}//endwhile
				
                        }//endif
                
                	}catch (Exception ex) {
                ex.printStackTrace();
             		}//endtry catch
                cumulativeList.add(powerSupplyHash);
                // State codes listed under the upper unrecoverable threshold OID
                try {
			
								
                        // Position 2: one value per index, the upper unrecoverable value itself
                        // after remapping.
                        if(upperUnRecoveryThreshold != null && upperUnRecoveryThreshold.size() > 0){
				String keyVal = null;
				Enumeration etnums = upperUnRecoveryThreshold.keys();
				while(etnums.hasMoreElements()){
					keyVal = (String)etnums.nextElement();
					if(keyVal == null)
						continue;
					String name = (String)entityDesc.get(keyVal);
					if(name == null)
						continue;
					// Missing becomes -5; then 4 becomes 1, 5 becomes 0 and 1 becomes 12, and any
					// other code is kept, so "5" yields the row [0.0].
					String val1 = (String)upperUnRecoveryThreshold.get(keyVal);
					
					if(val1 == null || val1.trim().length() == 0)
						val1 ="-5";
					
					// Map the reported state codes onto measure values
					if(val1.equalsIgnoreCase("4"))
						val1 = "1";
					else if(val1.equalsIgnoreCase("5"))
						val1="0";
					else if(val1.equalsIgnoreCase("1"))
						val1="12";					
					ArrayList vList = new ArrayList();
                    			vList.add(new Double(val1));
					upperUnRecoveryHash.put(name, vList);
					
				}//endwhile
				
	
                        }//endif
                        
                }catch (Exception ex) {
                ex.printStackTrace();
                }//endtry catch
                cumulativeList.add(upperUnRecoveryHash);
                
                // Service processor entry (/SYS/SP)
						try{
			// Position 3, read by ILOMProcessorTest: scans all descriptions for /SYS/SP, ignoring
			// case, and keys the row by the description as reported.
			if(entityDesc != null && entityDesc.size() > 0){
				String keyVal = null;
				Enumeration etnums = entityDesc.keys();
				while(etnums.hasMoreElements()){
					keyVal = (String)etnums.nextElement();
					if(keyVal == null)
						continue;
					String name = (String)entityDesc.get(keyVal);
					if(name != null && name.equalsIgnoreCase("/SYS/SP")){
						String val1 = (String)sensorVal.get(keyVal);
						String val2 = (String)lowerCriticalThreshold.get(keyVal);
						String val3 = (String)upperCriticalThreshold.get(keyVal);
						if(val1 == null || val1.trim().length() == 0)
							val1 ="-5";
						if(val2 == null || val2.trim().length() == 0)
							val2 ="-5";
						if(val3 == null || val3.trim().length() == 0)
							val3 ="-5";
							
						ArrayList chkList = new ArrayList();
						chkList.add(new Double(val1));
						chkList.add(new Double(val2));
						chkList.add(new Double(val3));
					
						processorHash.put(name, chkList);
						
					}//endif
					
				}//endwhile
				
			}//endif
			}catch(Exception Ex){
				Ex.printStackTrace();
			}//endtry catch
			cumulativeList.add(processorHash);
			
			// Entries listed under the measured units OID
		   try{
			
			// Position 4: the same three-value rows, driven by the measured-units table's keys.
			if(entSensorMesrdUnits != null && entSensorMesrdUnits.size() > 0){
				String keyVal = null;
				Enumeration etnums = entSensorMesrdUnits.keys();
				while(etnums.hasMoreElements()){
					keyVal = (String)etnums.nextElement();
					if(keyVal == null)
						continue;
		    String name = (String)entityDesc.get(keyVal);
					if(name == null)
						continue;
					String val1 = (String)sensorVal.get(keyVal);
					String val2 = (String)lowerCriticalThreshold.get(keyVal);
					String val3 = (String)upperCriticalThreshold.get(keyVal);
					if(val1 == null || val1.trim().length() == 0)
						val1 ="-5";
					if(val2 == null || val2.trim().length() == 0)
						val2 ="-5";
					if(val3 == null || val3.trim().length() == 0)
						val3 ="-5";
                       
					ArrayList aList = new ArrayList();
					aList.add(new Double(val1));
					aList.add(new Double(val2));
					aList.add(new Double(val3));
					
					measuredUnitsHash.put(name, aList);
					
				}//endwhile
				
			}//endif
				
		   }catch (Exception ex) {
                ex.printStackTrace();
                }//endtry catch

			cumulativeList.add(measuredUnitsHash);
			
			Hashtable sensorType6Hash = new Hashtable();
			Hashtable tempSensorHash = new Hashtable();
			Hashtable voltSensorHash = new Hashtable();
			Hashtable powerSensorHash = new Hashtable();
			
			try{
				
				
					// Positions 5 to 8: each index with both a description and a data type gets
					// five values, the usual three followed by a reading and the base units.
					if(sensorDataType != null && sensorDataType.size() > 0){
						String keyVal = null;
						Enumeration etNums = sensorDataType.keys();
						while(etNums.hasMoreElements()){
							keyVal = (String)etNums.nextElement();
						  	
						   	if(keyVal == null)
								continue;
									String name = (String)entityDesc.get(keyVal);
							String sensorTypeVal = (String)sensorDataType.get(keyVal);
							if(name == null || sensorTypeVal == null)
								continue;
								String val1 = (String)sensorVal.get(keyVal);
								String val2 = (String)lowerCriticalThreshold.get(keyVal);
								String val3 = (String)upperCriticalThreshold.get(keyVal);
							   	if(val1 == null || val1.trim().length() == 0)
								{
									val1 ="-5";
								}//endif
								if(val2 == null || val2.trim().length() == 0)
								{
									val2 ="-5";
								}//endif
								if(val3 == null || val3.trim().length() == 0)
								{
									val3 ="-5";
								}//endif
						  
								ArrayList aList = new ArrayList();
						  		aList.add(new Double(val1));
							 	aList.add(new Double(val2));
							 	aList.add(new Double(val3));
						 
							 	// Base units are appended as a Double, so a non-numeric base-units
							 	// value throws and ends this loop.
							 	String baseUnitsVal = (String)sensorBaseUnits.get(keyVal);
							 	
							 	if(baseUnitsVal == null || baseUnitsVal.trim().length() == 0 ) {
									baseUnitsVal ="-5";
							 	}//endif
							 	
							 	String selectorVal =(String)sensorSelector.get(keyVal);
							 
							 	if(selectorVal == null || selectorVal.trim().length() == 0) {
  									selectorVal ="-5";
							 	}//endif
							 	
							 	// The selector decides which table holds the reading
							 	String readingVal = "-5";
							 	
							 	// Selector 1, 2 or 3 picks the discrete, numeric or scale table;
							 	// any other selector leaves the reading at "-5". A missing entry
							 	// gives null, which getDoubleValue turns into -5.
							 	if(selectorVal.trim().equalsIgnoreCase("1")){
									readingVal = (String)sensorDiscreteValue.get(keyVal);
							}else if(selectorVal.trim().equalsIgnoreCase("2")){
								readingVal = (String)sensorNumericValue.get(keyVal);
							}else if(selectorVal.trim().equalsIgnoreCase("3")){
								readingVal = (String)sensorScale.get(keyVal);
							}//endif
						  	double rdngValue = -5;
						  	
						  	String instanceVal = (String)sensorInstance.get(keyVal);
						  	
						  	if(instanceVal == null || instanceVal.trim().length() == 0){
									instanceVal = "-5";
						  	}//endif
							    
						  	// The reading counts only when the instance value is 1; otherwise, and
						  	// for data types outside 3 to 6, it stays -5.
						  	if(instanceVal.equalsIgnoreCase("1")){
								// Readings of type 3 and 4 are scaled down by 1000
								if(sensorTypeVal.trim().equalsIgnoreCase("3") || sensorTypeVal.trim().equalsIgnoreCase("4"))
							{
									// Example: type 3, selector 2 and numeric value "45000" give
									// 45.0, while the default "-5" gives -0.005, which the clamp
									// below turns into -5.
									rdngValue = getDoubleValue(readingVal)/1000;
							} else if(sensorTypeVal.trim().equalsIgnoreCase("6") || sensorTypeVal.trim().equalsIgnoreCase("5")){
									rdngValue = getDoubleValue(readingVal);
							}//endif
												
						  }else{
								rdngValue = -5;
						  }//endif
						 	// Any negative result, whether a real negative reading or a scaled -5,
						 	// is stored as -5.
						 	if(rdngValue < 0){
								rdngValue = -5;
							}//endif
								aList.add(new Double(rdngValue));
								aList.add(new Double(baseUnitsVal));
								// Rows for data types other than 3 to 6 are built but put in no
								// table.
								if(sensorTypeVal.trim().equalsIgnoreCase("3"))
								{
									tempSensorHash.put(name, aList);//read by ILOMTempSensorTest
								}//endif
								else if(sensorTypeVal.trim().equalsIgnoreCase("4"))
								{
									voltSensorHash.put(name,aList);//read by ILOMVoltSensorTest
								}//endif
								else if(sensorTypeVal.trim().equalsIgnoreCase("5"))
								{
									powerSensorHash.put(name,aList);//read by ILOMPowerSensorTest
								}//endif
								else if(sensorTypeVal.trim().equalsIgnoreCase("6"))
								{
									sensorType6Hash.put(name,aList);
								}//endif
							}//endwhile
						}//endif
					}catch(Exception ex){
						ex.printStackTrace();
					}//endif

				// The child classes read their entries from this list by position
				cumulativeList.add(sensorType6Hash);
				// Positions 6, 7 and 8 hold the type 3, 4 and 5 rows.
				cumulativeList.add(tempSensorHash);
				cumulativeList.add(voltSensorHash);
				cumulativeList.add(powerSensorHash);
				
				if(cumulativeList != null && cumulativeList.size() > 0) {					
						// The finished list replaces the previous one in a single put, so a reader
						// gets either the old list or the new one.
						totalHash.put(reportingName,cumulativeList);
					
				}//endif
				
				System.err.println(" reportingName:"+reportingName+" Current TIme ::"+ new Date().toString() +"totalHash: "+totalHash);
		} catch(Exception ex){
			ex.printStackTrace();
		}//endtry-catch
			
	}//endmet
	
	
	/**
	 * Writes this instance's lastTime into the shared table under reportingName.
	 */
	private void setLastExectionTime(){
			lastTimeHash.put(this.reportingName,new Long(this.lastTime));
	}//endmet.
	
	
	private void getLastExectionTime(){
		// Unboxes the stored Long, so an entry for reportingName must already exist; the
		// constructor stores one.
		this.lastTime = ((Long)lastTimeHash.get(this.reportingName)).longValue();
	}//endmet.
	
	
	/**
	 * Walks one OID and copies the key/value pairs from the inherited parallel lhs and rhs arrays,
	 * skipping keys that start with a dot. Returns an empty table, never null, when the walk
	 * reports failure or the copying throws.
	 */
	public Hashtable getMeasure(String oid) {

		boolean bVal = runSnmpCmdForOid(oid);
		Hashtable aHash = new Hashtable();
		
		String lhsTmp = "";
		String rhsTmp = "";
		try {
			if (bVal) {
				for (int i = 0; i < lhs.length; i++) {
					if(lhs[i].startsWith(".")){
						continue;
                    				}else{
						aHash.put(lhs[i], rhs[i]);//got the values in the snmp query
                    				}//endif
                   		}//endfor
                   	}//endif
           
        }catch (Exception ex) {
       	    this.logToErrorFile("Error :","ILOMHwBaseTest error occured in getMeasure",ex.toString());
       	    ex.printStackTrace();
        }//endtry catch

        return aHash;
	}//endmet  
       
	private double getDoubleValue(String str){
		// Returns -5 when str is null or not a number, the same marker used for missing values
		// elsewhere.
		double val = -5;
		try{
			val = Double.parseDouble(str);
		}catch(Exception ex){
			System.out.println("Exception in getDoubleValueMethod:"+ex);
			ex.printStackTrace();
		}//endtry catch
		return val;
	}//endmet       
       
	} //endclass
