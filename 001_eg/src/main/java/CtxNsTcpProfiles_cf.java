/*
 * Builds one table row per TCP profile from the profile records stored for one appliance. After
 * the base class is set up, computeMeasures calls collectMetrics, then takes the inner table held
 * under reportingName in tcpProfilesHash. Each entry is a list of at least 40 values, mixing Long
 * and String at fixed positions. Longs are turned into text by getLongAsString, and empty strings
 * are replaced with '-'. The resulting 40-column row goes to addNewMeasure under the profile key.
 * Unlike the neighbouring tests, both the empty-table return and the catch here print nothing.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Reports the TCP profile configuration of a NetScaler.
 */
public class CtxNsTcpProfiles_cf extends CtxNsConfigTestBase {

    /**
     * Constructor for your class of measurements. Pass the input array on to the
     * parent constructor and then do any additional configuration that is
     * needed.
     */

    public CtxNsTcpProfiles_cf(String[] inputArray) {
        // measureCount and both setters are not declared in this class. They are set once, before
        // any computeMeasures call.
        super(inputArray);
        /*
		 * Set the number of metrics that you personally are responsible for
		 * collecting
		 */
        setMeasureCount(measureCount); // This method is inherited from the
        // Base class
        setConfigInfoTestFlag(true);
    } // End of constructor

    /**
     * Reads from tcpProfilesHash only. A single catch covers the whole pass, so an element of the
     * wrong type ends the loop, while rows already added remain.
     */
    public void computeMeasures(Hashtable params) {

    	Hashtable profilesHash = null;
        try{
        	// Runs before the lookup, so tcpProfilesHash is read only after it returns. If it
        	// throws, configError is set and no row is produced.
        	collectMetrics();
        	
        	//we just take ns name to get all TCP profile
    		if((tcpProfilesHash!=null) && (tcpProfilesHash.containsKey(reportingName))) 
    			profilesHash=(Hashtable)tcpProfilesHash.get(reportingName);
    		
    		// No inner table, or an empty one, ends the pass quietly: no message and no
    		// configError.
    		if((profilesHash==null) || profilesHash.size()==0){
    			return;
    		}
    		
        	// Hashtable keys come out in no fixed order, so rows are added in no set order. Each
        	// key must be a String.
        	for(Enumeration keys = profilesHash.keys();keys.hasMoreElements();){
    			String profileName = (String)keys.nextElement();
	   			ArrayList<Object> tmpArray = (ArrayList<Object>)profilesHash.get(profileName);
	   			// Entries with fewer than 40 elements are skipped without a message. This keeps
	   			// indexes 0 to 39 in range; anything after index 39 is ignored.
	   			if((tmpArray==null) || tmpArray.size()<40 )
	   				continue;
				String tcpProfileNameStr 				= (String)tmpArray.get(0);
				// Indexes 1 to 13, 18 to 20 and 25 must be Long or null. Each becomes digits or
				// '-' through getLongAsString, so they need no empty check.
				String windowScalingStr 				= getLongAsString((Long)tmpArray.get(1));
				String bufferSizeStr 					= getLongAsString((Long)tmpArray.get(2));
				String minRTOStr 						= getLongAsString((Long)tmpArray.get(3));
				String slowStartIncrementStr 			= getLongAsString((Long)tmpArray.get(4));
				String numericField5Str					= getLongAsString((Long)tmpArray.get(5));
				String numericField6Str					= getLongAsString((Long)tmpArray.get(6));
				String numericField7Str					= getLongAsString((Long)tmpArray.get(7));
				String numericField8Str					= getLongAsString((Long)tmpArray.get(8));
				String numericField9Str					= getLongAsString((Long)tmpArray.get(9));
				String numericField10Str				= getLongAsString((Long)tmpArray.get(10));
				String numericField11Str				= getLongAsString((Long)tmpArray.get(11));
				String numericField12Str				= getLongAsString((Long)tmpArray.get(12));
				String numericField13Str				= getLongAsString((Long)tmpArray.get(13));
				// Indexes 14 to 17, 21 to 24 and 26 to 39 are cast to String. A value of any other
				// type throws here and ends the whole pass in the catch below.
				String textField14						= (String)tmpArray.get(14);
				String textField15						= (String)tmpArray.get(15);
				String textField16						= (String)tmpArray.get(16);
				String textField17						= (String)tmpArray.get(17);
				String numericField18Str				= getLongAsString((Long)tmpArray.get(18));
				String numericField19Str				= getLongAsString((Long)tmpArray.get(19));
				String numericField20Str				= getLongAsString((Long)tmpArray.get(20));
				String textField21						= (String)tmpArray.get(21);
				String textField22						= (String)tmpArray.get(22);
				String textField23						= (String)tmpArray.get(23);
				String textField24						= (String)tmpArray.get(24);
				String numericField25Str				= getLongAsString((Long)tmpArray.get(25));
				String textField26						= (String)tmpArray.get(26);
				String textField27						= (String)tmpArray.get(27);
				String textField28						= (String)tmpArray.get(28);
				String textField29						= (String)tmpArray.get(29);
				String textField30						= (String)tmpArray.get(30);
				String textField31						= (String)tmpArray.get(31);
				String textField32						= (String)tmpArray.get(32);
				String textField33						= (String)tmpArray.get(33);
				String textField34						= (String)tmpArray.get(34);
				String textField35						= (String)tmpArray.get(35);
				String textField36						= (String)tmpArray.get(36);
				String textField37						= (String)tmpArray.get(37);
				String textField38						= (String)tmpArray.get(38);
				String textField39						= (String)tmpArray.get(39);
	   			
	   						   			
	   			//Empty values are reported as '-'
				if(tcpProfileNameStr ==null ||  tcpProfileNameStr.length()<=0)
					tcpProfileNameStr = "-";
				if(textField14 ==null ||  textField14.length()<=0)
					textField14 = "-";
				if(textField15 ==null ||  textField15.length()<=0)
					textField15 = "-";
				if(textField16 ==null ||  textField16.length()<=0)
					textField16 = "-";
				if(textField17 ==null ||  textField17.length()<=0)
					textField17 = "-";
				if(textField21 ==null ||  textField21.length()<=0)
					textField21 = "-";
				if(textField22 ==null ||  textField22.length()<=0)
					textField22 = "-";
				if(textField23 ==null ||  textField23.length()<=0)
					textField23 = "-";
				if(textField24 ==null ||  textField24.length()<=0)
					textField24 = "-";
				if(numericField25Str ==null ||  numericField25Str.length()<=0)
					numericField25Str = "-";
				if(textField27 ==null ||  textField27.length()<=0)
					textField27 = "-";
				if(textField28 ==null ||  textField28.length()<=0)
					textField28 = "-";
				if(textField29 ==null ||  textField29.length()<=0)
					textField29 = "-";
				if(textField30 ==null ||  textField30.length()<=0)
					textField30 = "-";
				if(textField31 ==null ||  textField31.length()<=0)
					textField31 = "-";
				if(textField32 ==null ||  textField32.length()<=0)
					textField32 = "-";
				if(textField33 ==null ||  textField33.length()<=0)
					textField33 = "-";
				if(textField34 ==null ||  textField34.length()<=0)
					textField34 = "-";
				if(textField35 ==null ||  textField35.length()<=0)
					textField35 = "-";
				if(textField36 ==null ||  textField36.length()<=0)
					textField36 = "-";
				if(textField37 ==null ||  textField37.length()<=0)
					textField37 = "-";
				if(textField38 ==null ||  textField38.length()<=0)
					textField38 = "-";
				if(textField39 ==null ||  textField39.length()<=0)
					textField39 = "-";
				
   				// Columns follow input indexes one to one, so output column i is the cleaned value
   				// of index i for all 40 columns. For example, a null Long at index 3 shows as '-'
   				// in column 3, and an empty string at index 30 shows as '-' in column 30. The size
   				// check, the reads and this list must change together.
   				ArrayList<String> top = new ArrayList<String>();
				top.add(tcpProfileNameStr);
				top.add(windowScalingStr);
				top.add(bufferSizeStr);
				top.add(minRTOStr);
				top.add(slowStartIncrementStr);
				top.add(numericField5Str);
				top.add(numericField6Str);
				top.add(numericField7Str);
				top.add(numericField8Str);
				top.add(numericField9Str);
				top.add(numericField10Str);
				top.add(numericField11Str);
				top.add(numericField12Str);
				top.add(numericField13Str);
				top.add(textField14);
				top.add(textField15);
				top.add(textField16);
				top.add(textField17);
				top.add(numericField18Str);
				top.add(numericField19Str);
				top.add(numericField20Str);
				top.add(textField21);
				top.add(textField22);
				top.add(textField23);
				top.add(textField24);
				top.add(numericField25Str);
				top.add(textField26);
				top.add(textField27);
				top.add(textField28);
				top.add(textField29);
				top.add(textField30);
				top.add(textField31);
				top.add(textField32);
				top.add(textField33);
				top.add(textField34);
				top.add(textField35);
				top.add(textField36);
				top.add(textField37);
				top.add(textField38);
				top.add(textField39);
				
	    		// One row per entry that passes the size check, keyed by the Hashtable key rather
	    		// than by the name held at index 0.
	    		addNewMeasure(profileName,top);
	
			}//end for enumeration keys and computing 
        	
        }catch(Exception e) {
            // Only configError records the failure; nothing is printed and nothing is rethrown.
            configError = true;
        }
    }
    /**
     * Non-negative Longs become decimal text, and everything else becomes '-'. Null is replaced by
     * -5L and so fails the test. So null gives '-', 0 gives "0", 8190 gives "8190" and -1 gives
     * '-'.
     */
    private String getLongAsString(Long lValue){
    	String value = "-";
    	try{
   			long iTemp = (lValue!=null)?lValue.longValue():-5L;
   			if(iTemp>=0)
   				value = iTemp+"";
   		} catch(Exception e) {
   			// Resets to '-' so that a failure in the block above always yields the placeholder.
   			value = "-";
            System.out.println("["+entity+"] Exception occur will running getLongAsString() method. \n" + e);
        } 
   		return value ;
    }
    /**
     * A handy test-rig.
     */
    public static void main(String[] inputArray) {
        // Builds the test from the command-line arguments and runs one pass with an empty params
        // table.
        final CtxNsTcpProfiles_cf me = new CtxNsTcpProfiles_cf(inputArray);
        final Hashtable allHash = new Hashtable();
        me.computeMeasures(allHash);
    }

} // End of CtxNsTcpProfiles_cf Class
