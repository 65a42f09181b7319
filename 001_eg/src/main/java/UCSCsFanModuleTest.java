/*
 * Reports each fan module as its own measure row and keeps its descriptive fields for the data
 * dictionary. computeMeasures calls collectMetrics, takes the fan module and fan module stats
 * lists stored under reportingName, and turns each into a table keyed by DN. For every module it
 * maps six state strings to numbers, adds the ambient temperature from the matching stats entry,
 * and shortens the DN to the text after its first slash. That shortened name is both the measure
 * name and the key in chassisFanModuleDDHash, which UCSCsFanModuleTest_DD reads by the same name
 * to print id, model, revision, serial, tray and vendor.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
    Collects Fan Module metric for UCS element
 */

public class UCSCsFanModuleTest extends UCSTestBase
{

	/**
	 * Maps each shortened fan module DN to a six-item list in the order id, model, revision,
	 * serial, tray, vendor, with "-" standing in for blank or absent fields. UCSCsFanModuleTest_DD
	 * prints nothing for a list shorter than six.
	 */
	public Hashtable chassisFanModuleDDHash = new Hashtable();


        /**
         * Constructor
         * @param argv Arguments passed from command line
         */
        public UCSCsFanModuleTest(String argv[])
        {
          super(argv);
          setMeasureCount(measureCount);
          isNewDynamicInfoTest = true;
        }

	/**
	 * Replaces the detail table with an empty one, so dictionary lookups find nothing until a
	 * later computeMeasures call that has fan module data fills it again.
	 */
	public void freeTest()
	{
           chassisFanModuleDDHash = new Hashtable();
	}




        /**
         * Method override for tests
         * @param params Hashtable passed by the test framework
         */
        public void computeMeasures(Hashtable params)
        {
               // An exception at any step ends the loop over the remaining modules. It is reported
               // in the catch at the bottom and not passed on to the caller.
               try
				{
					//Collect the metrics from UCS
					collectMetrics();
					ArrayList chassisFanModuleArrayList = null;
                                        ArrayList chassisFanModuleStatsArrayList = null;
					// Both lists are looked up by reportingName. A missing entry leaves the list
					// null, which the size checks below treat like an empty list.
					if (equipmentChassisFanModuleHash.containsKey(reportingName))
					{
						chassisFanModuleArrayList = (ArrayList)equipmentChassisFanModuleHash.get(reportingName);
					}
					if (equipmentChassisFanModuleStatsHash.containsKey(reportingName))
					{
						chassisFanModuleStatsArrayList = (ArrayList)equipmentChassisFanModuleStatsHash.get(reportingName);
					}
					Hashtable chassisFanModuleHash = null;
                                        Hashtable chassisFanModuleStatsHash = null;
					if (chassisFanModuleArrayList != null && chassisFanModuleArrayList.size() > 0)
					{
					   // The loop casts this table's keys to String and its values to Hashtable. A
					   // value of another type raises ClassCastException, which is handled by the
					   // catch.
					   chassisFanModuleHash = getValueAsHashtable(chassisFanModuleArrayList);
					}
                                        if (chassisFanModuleStatsArrayList != null && chassisFanModuleStatsArrayList.size() > 0)
                                        {
                                           chassisFanModuleStatsHash = getValueAsHashtable(chassisFanModuleStatsArrayList);
                                        }

					// When there are no fan modules the method returns before the detail table is
					// rebuilt, so the previous call's entries remain until freeTest runs, and no
					// measures are added.
					if (chassisFanModuleHash == null || chassisFanModuleHash.size() == 0)
					{
						return;
					}
					Enumeration chassisFanModuleKeys = null;

					// Create the data dictionary hash
					chassisFanModuleDDHash = new Hashtable();

					String chassisFanModuleDN = null;
					Hashtable fanModuleDetailsDataHash = null;



					chassisFanModuleKeys = chassisFanModuleHash.keys();
					while (chassisFanModuleKeys.hasMoreElements())
					{
					   chassisFanModuleDN = (String)chassisFanModuleKeys.nextElement();
						// Iterate through metrics
            			if (chassisFanModuleDN == null || chassisFanModuleDN.length() == 0)
            			{
            				// A blank DN, or a DN whose field table is missing or empty, is
            				// skipped and produces neither a measure nor a dictionary row.
            				continue;
            			}

						// Get the hashtable corresponding to the fan module dn
						fanModuleDetailsDataHash = (Hashtable)chassisFanModuleHash.get(chassisFanModuleDN);
						if (fanModuleDetailsDataHash == null || fanModuleDetailsDataHash.size() == 0)
						{
							continue;
						}

                                               //Get the required values from the DN
                                               String operState = (String)fanModuleDetailsDataHash.get("operState");
                                               String operability= (String)fanModuleDetailsDataHash.get("operability");
                                               String perf = (String)fanModuleDetailsDataHash.get("perf");
                                               String power = (String)fanModuleDetailsDataHash.get("power");
                                               String presence=(String)fanModuleDetailsDataHash.get("presence");
                                               String thermal=(String)fanModuleDetailsDataHash.get("thermal");
                                               String id = (String)fanModuleDetailsDataHash.get("id");
                                               String model=(String)fanModuleDetailsDataHash.get("model");
                                               String revision=(String)fanModuleDetailsDataHash.get("revision");
                                               String serial=(String)fanModuleDetailsDataHash.get("serial");
                                               String tray = (String)fanModuleDetailsDataHash.get("tray");
                                               String vendor=(String)fanModuleDetailsDataHash.get("vendor");
                                               
                                               // Stays as the empty string when the module has no
                                               // stats entry or an empty one; getDoubleValue
                                               // converts it along with any value that was read.
                                               String ambientTemp = "";

						//Get the stats for this fan module, if present
						 if (chassisFanModuleStatsHash != null && chassisFanModuleStatsHash.containsKey("" + chassisFanModuleDN + "/stats"))
                                                 {
                                                       // Stats are stored under the unshortened DN plus
                                                       // "/stats", so this lookup has to run before the DN
                                                       // is cut further down; e.g.
                                                       // "sys/chassis-1/fan-module-1-1" looks up
                                                       // "sys/chassis-1/fan-module-1-1/stats".
                                                       Hashtable fanModuleStatsDataHash = (Hashtable)chassisFanModuleStatsHash.get(chassisFanModuleDN + "/stats");
                                                       if (fanModuleStatsDataHash != null && fanModuleStatsDataHash.size() > 0)
                                                       {
                                                          ambientTemp = (String)fanModuleStatsDataHash.get("ambientTemp");
                                                       }

                                                }

                                                // operState and operability both use the operability
                                                // mapping, perf and thermal both use the sensor
                                                // threshold mapping, and power uses the general
                                                // power mapping rather than the chassis one.
                                                double operStateNumeric = getEquipmentOperabilityState(operState);
                                                double operabilityNumeric = getEquipmentOperabilityState(operability);
                                                double perfNumeric = getEquipmentSensorThresholdStatus(perf);
                                                double powerNumeric = getEquipmentPowerState(power);
                                                double presenceNumeric = getEquipmentPresenceState(presence);
                                                double thermalNumeric = getEquipmentSensorThresholdStatus(thermal);
                                                
                                                double ambientTempDouble = getDoubleValue(ambientTemp);


                                                //Replace the chassisFanModuleDN
                                                if (chassisFanModuleDN.indexOf("/") > -1)
                                                {
                                                   // Drops everything up to and including the first
                                                   // slash, so "sys/chassis-1/fan-module-1-1" becomes
                                                   // "chassis-1/fan-module-1-1". Later slashes stay,
                                                   // and a DN with no slash is used unchanged.
                                                   chassisFanModuleDN = chassisFanModuleDN.substring(chassisFanModuleDN.indexOf("/")+1);
                                                }
                                                
                                              //Add it to the data dictionary hash
                                              ArrayList fanModuleDDList = new ArrayList();
                                              // The order id, model, revision, serial, tray,
                                              // vendor matters because UCSCsFanModuleTest_DD reads
                                              // indexes 0 to 5. Substituting "-" for missing
                                              // values guarantees six items.
                                              if (id != null && id.length() > 0)
                                              {
                                            	  fanModuleDDList.add(id);
                                              }
                                              else
                                              {
                                                  fanModuleDDList.add("-");
                                              }

                                              if (model != null && model.length() > 0)
                                              {
                                            	  fanModuleDDList.add(model);
                                              }
                                              else
                                              {
                                            	  fanModuleDDList.add("-");
                                              }

                                              if (revision != null && revision.length() > 0)
                                              {
                                            	  fanModuleDDList.add(revision);
                                              }
                                              else
                                              {
                                            	  fanModuleDDList.add("-");
                                              }

                                              if (serial != null && serial.length() > 0)
                                              {
                                            	  fanModuleDDList.add(serial);
                                              }
                                              else
                                              {
                                            	  fanModuleDDList.add("-");
                                              }

                                              if (tray != null && tray.length() > 0)
                                              {
                                            	  fanModuleDDList.add(tray);
                                              }
                                              else
                                              {
                                            	  fanModuleDDList.add("-");
                                              }

                                              if (vendor != null && vendor.length() > 0)
                                              {
                                            	  fanModuleDDList.add(vendor);
                                              }
                                              else
                                              {
                                            	  fanModuleDDList.add("-");
                                              }
                                  
                                              chassisFanModuleDDHash.put(chassisFanModuleDN, fanModuleDDList);

                                                ArrayList metricValueCollectionArrayList = new ArrayList();
                                                // addNewMeasure takes these seven values by
                                                // position: oper state, operability, perf, power,
                                                // presence, thermal, ambient temperature. Inserting
                                                // or moving a value shifts every later slot.
                                                metricValueCollectionArrayList.add(new Double(operStateNumeric));
                                                metricValueCollectionArrayList.add(new Double(operabilityNumeric));
                                                metricValueCollectionArrayList.add(new Double(perfNumeric));
                                                metricValueCollectionArrayList.add(new Double(powerNumeric));
                                                metricValueCollectionArrayList.add(new Double(presenceNumeric));
                                                metricValueCollectionArrayList.add(new Double (thermalNumeric));
                                                metricValueCollectionArrayList.add(new Double (ambientTempDouble));
                                             


                                              //Add the measure for the specific chassisFanModuleDN
                                                addNewMeasure(chassisFanModuleDN, metricValueCollectionArrayList);
						}
	         }
	         catch(Exception e)
	         {
		     // The exception is printed, its stack trace is logged to the error file under entity,
		     // and it is printed again. The method then returns as if it had finished.
		     System.out.println("[UCSCsFanModuleTest] Exception occured while calling the computerMeasures method : "+
			e);
               String err_message=EgInstallInfo.getStackTraceAsString(e);
               logToErrorFile("ERROR",entity,err_message);
                     e.printStackTrace();
                }
        }

   
}
