/*
 * Turns the chassis records fetched for this element into one measure row per chassis, plus a side
 * table of descriptive details. computeMeasures first calls collectMetrics. It then reads the
 * chassis and chassis-stats lists stored under reportingName and turns each into a table keyed by
 * DN. For each chassis it converts state strings to numbers and pairs them with input and output
 * power from that chassis's stats entry. The same shortened DN is used as the measure name and as
 * the key in chassisDDHash, which UCSChassisTest_DD reads by that name to print id, model,
 * revision, serial and vendor.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
    Collects chassis metrics for UCS element
 */

public class UCSChassisTest extends UCSTestBase
{

	/**
	 * Maps each shortened chassis DN to a five-item list in the order id, model, revision, serial,
	 * vendor, with "-" for any blank or absent value. UCSChassisTest_DD reaches it through the
	 * test object and prints nothing for a list shorter than five.
	 */
	public Hashtable chassisDDHash = new Hashtable();


        /**
         * Constructor
         * @param argv Arguments passed from command line
         */
        public UCSChassisTest(String argv[])
        {
          super(argv);
          setMeasureCount(measureCount);
          isNewDynamicInfoTest = true;
        }

	/**
	 * Swaps in an empty table, so the data dictionary finds no chassis entries until the next
	 * computeMeasures call that has chassis data rebuilds it.
	 */
	public void freeTest()
	{
           chassisDDHash = new Hashtable();
	}




        /**
         * Method override for tests
         * @param params Hashtable passed by the test framework
         */
        public void computeMeasures(Hashtable params)
        {
               // Any exception while fetching or inside the loop stops the remaining chassis
               // entries. The catch below prints and logs it, and the method then returns
               // normally.
               try
				{
					//Collect the metrics from UCS
					collectMetrics();
					ArrayList chassisArrayList = null;
                                        ArrayList chassisStatsArrayList = null;
					// Both source tables are keyed by reportingName. If either has no entry, the
					// matching list stays null and is treated the same as an empty list.
					if (equipmentChassisHash.containsKey(reportingName))
					{
						chassisArrayList = (ArrayList)equipmentChassisHash.get(reportingName);
					}
					if (equipmentChassisStatsHash.containsKey(reportingName))
					{
						chassisStatsArrayList = (ArrayList)equipmentChassisStatsHash.get(reportingName);
					}
					Hashtable chassisHash = null;
                                        Hashtable chassisStatsHash = null;
					if (chassisArrayList != null && chassisArrayList.size() > 0)
					{
					   // The loop below casts this table's keys to String and its values to
					   // Hashtable, so any other shape throws ClassCastException and ends the run
					   // through the catch.
					   chassisHash = getValueAsHashtable(chassisArrayList);
					}
                                        if (chassisStatsArrayList != null && chassisStatsArrayList.size() > 0)
                                        {
                                           chassisStatsHash = getValueAsHashtable(chassisStatsArrayList);
                                        }

					// With no chassis data the method returns before chassisDDHash is replaced and
					// adds no measures. Entries from an earlier call therefore stay visible to the
					// data dictionary until freeTest clears them.
					if (chassisHash == null || chassisHash.size() == 0)
					{
						return;
					}
					Enumeration chassisKeys = null;

					// Create the data dictionary hash
					chassisDDHash = new Hashtable();

					String chassisDN = null;
					Hashtable chassisDetailsDataHash = null;



					chassisKeys = chassisHash.keys();
					while (chassisKeys.hasMoreElements())
					{
					   chassisDN = (String)chassisKeys.nextElement();
						// Iterate through metrics
            			if (chassisDN == null || chassisDN.length() == 0)
            			{
            				// Blank DNs, and DNs whose field table is missing or empty, are
            				// skipped, so they add neither a measure nor a dictionary row.
            				continue;
            			}

						// Get the hashtable corresponding to the chassis dn
						chassisDetailsDataHash = (Hashtable)chassisHash.get(chassisDN);
						if (chassisDetailsDataHash == null || chassisDetailsDataHash.size() == 0)
						{
							continue;
						}

                                               //Get the required values from the DN
                                               String adminState = (String)chassisDetailsDataHash.get("adminState");
                                               String configState= (String)chassisDetailsDataHash.get("configState");
                                               String chassisId = (String)chassisDetailsDataHash.get("id");
                                               String licState = (String)chassisDetailsDataHash.get("licState");
                                               String model = (String)chassisDetailsDataHash.get("model");
                                               String operState=(String)chassisDetailsDataHash.get("operState");
                                               String operability = (String)chassisDetailsDataHash.get("operability");
                                               String power = (String)chassisDetailsDataHash.get("power");
                                               String presence= (String)chassisDetailsDataHash.get("presence");
                                               String revision = (String)chassisDetailsDataHash.get("revision");
                                               String serial=(String)chassisDetailsDataHash.get("serial");
                                               String thermal=(String)chassisDetailsDataHash.get("thermal");
                                               String vendor=(String)chassisDetailsDataHash.get("vendor");
                                               
                                               // These empty strings are the power values used when
                                               // the chassis has no stats entry or only an empty
                                               // one. They still pass through getDoubleValue like
                                               // values that were read.
                                               String inputPower = "";
                                               String outputPower = "";

						//Get the stats for this chassis, if present
						 if (chassisStatsHash != null && chassisStatsHash.containsKey("" + chassisDN + "/stats"))
                                                 {
                                                       // Stats rows are keyed by the full DN plus "/stats",
                                                       // e.g. "sys/chassis-1" looks up
                                                       // "sys/chassis-1/stats". This lookup must come
                                                       // before the DN is shortened further down.
                                                       Hashtable chassisStatsDataHash = (Hashtable)chassisStatsHash.get(chassisDN + "/stats");
                                                       if (chassisStatsDataHash != null && chassisStatsDataHash.size() > 0)
                                                       {
                                                          inputPower = (String)chassisStatsDataHash.get("inputPower");
                                                          outputPower = (String)chassisStatsDataHash.get("outputPower");
                                                       }

                                                }

                                                // Base-class helpers map each state string to a
                                                // number. operState and operability share the
                                                // operability mapping, power uses the chassis power
                                                // mapping, and thermal uses the sensor threshold
                                                // mapping.
                                                double adminStateNumeric = getEquipmentChassisAdminState(adminState);
                                                double configStateNumeric = getEquipmentChassisConfigState(configState);
                                                double licStateNumeric = getLicenseState(licState);
                                                double operStateNumeric = getEquipmentOperabilityState(operState);
                                                double operabilityNumeric = getEquipmentOperabilityState(operability);
                                                double powerNumeric = getEquipmentChassisPowerOperState(power);
                                                double presenceNumeric = getEquipmentPresenceState(presence);
                                                double thermalNumeric = getEquipmentSensorThresholdStatus(thermal);

                                                double inputPowerDouble = getDoubleValue(inputPower);
                                                double outputPowerDouble = getDoubleValue(outputPower);
                                               

                                                //Replace the chassisDN
                                                if (chassisDN.indexOf("/") > -1)
                                                {
                                                   // Keeps only the text after the first slash:
                                                   // "sys/chassis-1" becomes "chassis-1" and "a/b/c"
                                                   // becomes "b/c", while a DN without a slash is kept
                                                   // whole. If two DNs shorten to the same text, they
                                                   // share one dictionary key and the later put
                                                   // replaces the earlier list.
                                                   chassisDN = chassisDN.substring(chassisDN.indexOf("/")+1);
                                                }
                                                
                                              //Add it to the data dictionary hash
                                              ArrayList chassisDDList = new ArrayList();
                                              // The five details are added in a fixed order
                                              // because UCSChassisTest_DD reads them by index 0 to
                                              // 4. Turning null or empty values into "-" keeps
                                              // every list at exactly five items.
                                              if (chassisId != null && chassisId.length() > 0)
                                              {
                                            	  chassisDDList.add(chassisId);
                                              }
                                              else
                                              {
                                            	  chassisDDList.add("-");
                                              }
                                              
                                              if (model != null && model.length() > 0)
                                              {
                                                 chassisDDList.add(model);
                                              }
                                              else
                                              {
                                                  chassisDDList.add("-");
                                              }

                                              if (revision != null && revision.length() > 0)
                                              {
                                            	  chassisDDList.add(revision);
                                              }
                                              else
                                              {
                                            	  chassisDDList.add("-");
                                              }

                                              if (serial != null && serial.length() > 0)
                                              {
                                            	  chassisDDList.add(serial);
                                              }
                                              else
                                              {
                                            	  chassisDDList.add("-");
                                              }

                                              if (vendor != null && vendor.length() > 0)
                                              {
                                            	  chassisDDList.add(vendor);
                                              }
                                              else
                                              {
                                            	  chassisDDList.add("-");
                                              }
                                  
                                              chassisDDHash.put(chassisDN, chassisDDList);

                                                ArrayList metricValueCollectionArrayList = new ArrayList();
                                                // The ten values are passed to addNewMeasure by
                                                // position, in the order admin, config, license,
                                                // oper state, operability, power, presence, thermal,
                                                // input power, output power. Reordering these lines
                                                // changes which slot receives each value.
                                                metricValueCollectionArrayList.add(new Double(adminStateNumeric));
                                                metricValueCollectionArrayList.add(new Double(configStateNumeric));
                                                metricValueCollectionArrayList.add(new Double(licStateNumeric));
                                                metricValueCollectionArrayList.add(new Double(operStateNumeric));
                                                metricValueCollectionArrayList.add(new Double(operabilityNumeric));
                                                metricValueCollectionArrayList.add(new Double(powerNumeric));
                                                metricValueCollectionArrayList.add(new Double(presenceNumeric));
                                                metricValueCollectionArrayList.add(new Double (thermalNumeric));
                                                metricValueCollectionArrayList.add(new Double (inputPowerDouble));
                                                metricValueCollectionArrayList.add(new Double (outputPowerDouble));
                                             


                                              //Add the measure for the specific chassisDN
                                                addNewMeasure(chassisDN, metricValueCollectionArrayList);
						}
	         }
	         catch(Exception e)
	         {
		     // Nothing is rethrown. The error is printed, its stack trace is written to the error
		     // file under entity, and then it is printed again to standard error.
		     System.out.println("[UCSChassisTest] Exception occured while calling the computerMeasures method : "+
			e);
               String err_message=EgInstallInfo.getStackTraceAsString(e);
               logToErrorFile("ERROR",entity,err_message);
                     e.printStackTrace();
                }
        }

    /**
     * Main method
     * @param argv Arguments passed from command line
     */
    public static void main(String[] argv)
    {
    }
}
