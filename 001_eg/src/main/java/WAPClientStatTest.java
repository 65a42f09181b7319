/*
 * Polls per-client columns of a wireless access point over SNMP and reports, for each client, how
 * much each value changed since the previous poll. Each poll parses eleven columns into a list
 * keyed by an SSID name plus the row index written as colon-separated hex, and stores the list in
 * currHash. Each list is then diffed through getDiff against the list under the same key in
 * prevHash. The first poll, with prevHash still empty, reports -5 for every delta. After that,
 * prevHash becomes a copy of currHash, so real deltas need repeated computeMeasures calls on one
 * instance.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class WAPClientStatTest extends EgSnmpGenericTest {

        /**
         * Parsed lists from the poll in progress. Each list holds eleven Doubles in the order
         * built below.
         */
        private Hashtable currHash = new Hashtable();
        /**
         * Copy of the last completed poll. It stays untouched when a poll returns early, so the
         * next full poll diffs against the last full one.
         */
        private Hashtable prevHash = new Hashtable();
        /**
         * Limits the no-radio message to the first empty poll of this instance.
         */
        boolean isFirst=true;

       public WAPClientStatTest(String[] configuration)
	{
		super(configuration);
		isNewDynamicInfoTest=true;
		// Eleven matches the size of every list passed to addNewMeasure.
		setMeasureCount(11);
		snmpPortNo=getValueForParam("snmpPort");
		snmpVersion = getValueForParam("snmpVersion");
		community = getValueForParam("snmpCommunity");
	}




	public void computeMeasures(Hashtable params)
	{
		 Hashtable bsidTable = new Hashtable();
		 Hashtable ssidTable = new Hashtable();
		 Hashtable ssidIDTable = new Hashtable();
		 Hashtable radioMACAddTable = new Hashtable();
		 Hashtable clientMACAddTable = new Hashtable();
		 Hashtable avgPrRateTable = new Hashtable();
		 Hashtable avgSignalTable = new Hashtable();
		 Hashtable avgNoiseTable = new Hashtable();
		 Hashtable packetsSentTable = new Hashtable();
		 Hashtable packetReceivedTable = new Hashtable();
		 Hashtable dataBytesReceivedTable = new Hashtable();
		 Hashtable dataBytesSentTable = new Hashtable();
	         Hashtable dataFramesReceivedTable = new Hashtable();
		 Hashtable dataFramesSentTable = new Hashtable();

		String ssidID = "";

		//B S S I D 
		String oid= ".1.3.6.1.4.1.9.6.1.104.1.7.1.1.2";
		// A failed walk gives an empty table, and rows missing from a table later read as -5
		// through getDoubleValue.
		bsidTable = getMeasures(oid);

		
		 //S S I D
                 ssidTable = getMeasures(".1.3.6.1.4.1.9.6.1.104.1.5.1.1.2");

		//S S I D-ID
                ssidIDTable = getMeasures(".1.3.6.1.4.1.9.6.1.104.1.5.1.1.11");

		//Radio Mac Address
                radioMACAddTable = getMeasures(".1.3.6.1.4.1.9.6.1.104.1.7.1.1.3");

		//Client Mac Address
                clientMACAddTable = getMeasures(".1.3.6.1.4.1.9.6.1.104.1.7.1.1.5");

		//Average Data Rate
                avgPrRateTable = getMeasures(".1.3.6.1.4.1.9.6.1.104.1.7.1.1.6");

		//Average Signal Strength
                avgSignalTable = getMeasures(".1.3.6.1.4.1.9.6.1.104.1.7.1.1.7");

                //Average Noise Strength
                avgNoiseTable = getMeasures(".1.3.6.1.4.1.9.6.1.104.1.7.1.1.8");

		//Data Packets Sent Table
		packetsSentTable = getMeasures(".1.3.6.1.4.1.9.6.1.104.1.7.1.1.14");

                //Data Packets Received Table
                packetReceivedTable = getMeasures(".1.3.6.1.4.1.9.6.1.104.1.7.1.1.13");

		//Data Frames Sent Table
		dataFramesSentTable = getMeasures(".1.3.6.1.4.1.9.6.1.104.1.7.1.1.12");

                //Data Frames Received Table
                dataFramesReceivedTable = getMeasures(".1.3.6.1.4.1.9.6.1.104.1.7.1.1.11");

		//Data Bytes Received Table
                dataBytesReceivedTable = getMeasures(".1.3.6.1.4.1.9.6.1.104.1.7.1.1.24");

		//Data Bytes Sent Table
		dataBytesSentTable = getMeasures(".1.3.6.1.4.1.9.6.1.104.1.7.1.1.25");
 

		// Only the radio column decides whether the poll goes on, because its keys drive the loop.
		// Returning here also skips the prevHash update.
		if (radioMACAddTable == null || radioMACAddTable.size() == 0)
       		{
			if(isFirst)
			{
				logToErrorFile("Info","WAPClientStatTest No Radio found for this Accesspoint :",targetHost);
				isFirst=false;
			}
			return;
		} 

		//For Storing the Current data
		currHash.clear();
		String ssidName = "";
		String myValue = "";
		// Each radio-table key is a row index that also indexes every other column.
		for(Enumeration e3=radioMACAddTable.keys(); e3.hasMoreElements();)
		{
			ssidID = (String)e3.nextElement();
			// The BSSID cell for this row selects the SSID. When no SSID matches, the name is ""
			// and the key becomes "-" plus the MAC form, for example "-0:1a:ab:c:cd:1".
			String ssidKeyName = getSSIDName((String)bsidTable.get(ssidID), ssidTable, ssidIDTable);
			
			//an empty index keeps the previous MAC address
			if ((ssidID != null) && (ssidID.trim().length() > 0)) 
			{
				// Converts the index itself, not a table cell, into the hex form used in the key.
				myValue = getMACAddress(ssidID);
			}

			// getSSIDName returns null only when a matching SSID row has no entry in the ID table.
			// In that case the key is the MAC form alone.
			if(ssidKeyName!=null)
			{
				ssidKeyName = ssidKeyName+"-"+myValue;
			}
			else
			{
				ssidKeyName = myValue;
			}
			
			String radioMacAdd = (String)radioMACAddTable.get(ssidID);
			String clientMacAdd = (String)clientMACAddTable.get(ssidID);
			String avgDataRate = (String)avgPrRateTable.get(ssidID);
			String avgSignalStr = (String)avgSignalTable.get(ssidID);
			String avgNoiseStr = (String)avgNoiseTable.get(ssidID);
			String dataPktsSent = (String)packetsSentTable.get(ssidID);
                        String dataPktsRcvd = (String)packetReceivedTable.get(ssidID);
			String dataFramesSent = (String)dataFramesSentTable.get(ssidID);
			String dataFramesRcvd = (String)dataFramesReceivedTable.get(ssidID);
			String bytesSentMB = (String)dataBytesSentTable.get(ssidID);
			String bytesRcvdMB = (String)dataBytesReceivedTable.get(ssidID);

			// Absent or unparsable cells become -5, and getMeasures has already turned blank cells
			// into "-5".
			double doubleRadioMac = getDoubleValue(radioMacAdd);
			double doubleClientMac = getDoubleValue(clientMacAdd);
			double doubleDataRate = getDoubleValue(avgDataRate);
			double doubleSignalStr = getDoubleValue(avgSignalStr);
			double doubleNoiseStr = getDoubleValue(avgNoiseStr);
			double doublePacSent = getDoubleValue(dataPktsSent);
	                double doublePktReceived = getDoubleValue(dataPktsRcvd);
	     		double doubleDataFramesSent = getDoubleValue(dataFramesSent);
			double doubleDataFramesRcvd = getDoubleValue(dataFramesRcvd);
			double bytesSentMBval = getDoubleValue(bytesSentMB);
        		double bytesRcvdMBval = getDoubleValue(bytesRcvdMB);

			//Creation of ArrayList for Collecting All Table Values
		 	ArrayList finalList = new ArrayList();
			// Index 0 holds the radio value, which is passed on unchanged. Indexes 1 to 10 are the
			// ones diffed below.
			finalList.add(new Double(doubleRadioMac));
			finalList.add(new Double(doubleClientMac));
			finalList.add(new Double(doubleDataRate));
			finalList.add(new Double(doubleSignalStr));
			finalList.add(new Double(doubleNoiseStr));
			finalList.add(new Double(doublePacSent));
			finalList.add(new Double(doublePktReceived));
			finalList.add(new Double(doubleDataFramesSent));
			finalList.add(new Double(doubleDataFramesRcvd));
			finalList.add(new Double(bytesSentMBval));
			finalList.add(new Double(bytesRcvdMBval));
			System.out.println(entity+" Info :"+ssidKeyName+" MeasureList == >"+finalList);
			// currHash is cleared at the start of each poll, so it holds only the keys seen on
			// this poll.
			currHash.put(ssidKeyName, finalList);
		} //for end

		//Compare the current data with the previous data
		if(currHash!=null && currHash.size()>0)
		{
			for (Enumeration e = currHash.keys(); e.hasMoreElements();)
			{
				String ssidKeyNameValue1 = (String)e.nextElement();

				ArrayList valueList = (ArrayList)currHash.get(ssidKeyNameValue1);

				// prevHash is empty only until the first full poll, so this test chooses between
				// real deltas and the all -5 placeholder row.
				if(prevHash!=null && prevHash.size()>0)
				{
					ArrayList prevList = (ArrayList)prevHash.get(ssidKeyNameValue1);
					// A key that is new since the last poll gets no measure this time. Its values
					// stay in currHash and become the baseline for the next poll.
					if(prevList==null || prevList.size()==0)
						continue;

					//Collect Current Table Value
					double currDoubleClientMac = ((Double)valueList.get(1)).doubleValue();
					double currDoubleDataRate = ((Double)valueList.get(2)).doubleValue();
					double currDoubleSignalStr = ((Double)valueList.get(3)).doubleValue();
					double currDoubleNoiseStr = ((Double)valueList.get(4)).doubleValue();
					double currDoublePacSent = ((Double)valueList.get(5)).doubleValue();
					double currDoublePktReceived = ((Double)valueList.get(6)).doubleValue();
					double currDoubleDataFramesSent = ((Double)valueList.get(7)).doubleValue();
					double currDoubleDataFramesRcvd = ((Double)valueList.get(8)).doubleValue();
					double currBytesSentMBval = ((Double)valueList.get(9)).doubleValue();
					double currBytesRcvdMBval = ((Double)valueList.get(10)).doubleValue();

					//Collect Previous Table Value
					double prevDoubleClientMac = ((Double)prevList.get(1)).doubleValue();
					double prevDoubleDataRate = ((Double)prevList.get(2)).doubleValue();
					double prevDoubleSignalStr = ((Double)prevList.get(3)).doubleValue();
					double prevDoubleNoiseStr = ((Double)prevList.get(4)).doubleValue();
					double prevDoublePacSent = ((Double)prevList.get(5)).doubleValue();
					double prevDoublePktReceived = ((Double)prevList.get(6)).doubleValue();
					double prevDoubleDataFramesSent = ((Double)prevList.get(7)).doubleValue();
					double prevDoubleDataFramesRcvd = ((Double)prevList.get(8)).doubleValue();
					double prevBytesSentMBval = ((Double)prevList.get(9)).doubleValue();
					double prevBytesRcvdMBval = ((Double)prevList.get(10)).doubleValue();

					//Calculate Difference
					double diffDoubleClientMac = getDiff(ssidKeyNameValue1,currDoubleClientMac,prevDoubleClientMac);
					double diffDoubleDataRate = getDiff(ssidKeyNameValue1,currDoubleDataRate,prevDoubleDataRate);
					double diffDoubleSignalStr = getDiff(ssidKeyNameValue1,currDoubleSignalStr,prevDoubleSignalStr);
					double diffDoubleNoiseStr = getDiff(ssidKeyNameValue1,currDoubleNoiseStr,prevDoubleNoiseStr);
					double diffDoublePacSent = getDiff(ssidKeyNameValue1,currDoublePacSent,prevDoublePacSent);
					double diffDoublePktReceived = getDiff(ssidKeyNameValue1,currDoublePktReceived,prevDoublePktReceived);
					double diffDoubleDataFramesSent = getDiff(ssidKeyNameValue1,currDoubleDataFramesSent,prevDoubleDataFramesSent);
					double diffDoubleDataFramesRcvd = getDiff(ssidKeyNameValue1,currDoubleDataFramesRcvd,prevDoubleDataFramesRcvd);
					double diffBytesSentMBval = getDiff(ssidKeyNameValue1,currBytesSentMBval,prevBytesSentMBval);
					double diffBytesRcvdMBval = getDiff(ssidKeyNameValue1,currBytesRcvdMBval,prevBytesRcvdMBval);

					// Any -5 from getDiff is below zero, so each of these checks leaves it at -5.
					if(diffDoubleClientMac<0)
					{
					     diffDoubleClientMac=-5;	
					}
					
					if(diffDoubleDataRate<0)
        				{
             					diffDoubleDataRate=-5;
        				}
					
					if(diffDoubleSignalStr<0)
        				{
             					diffDoubleSignalStr=-5;
        				}

					if(diffDoubleNoiseStr<0)
        				{
             					diffDoubleNoiseStr=-5;
        				}
					
					if(diffDoublePacSent<0)
        				{
             					diffDoublePacSent=-5;
        				}
					
					if(diffDoublePktReceived<0)
        				{
             					diffDoublePktReceived=-5;
        				}
					
					if(diffDoubleDataFramesSent<0)
        				{
             					diffDoubleDataFramesSent=-5;
        				}

					// For the byte columns this check keeps the -5 marker out of the division;
					// divided, it would become about -0.0000048.
					if(diffBytesSentMBval<0)
        				{
             					diffBytesSentMBval=-5;
        				}
					else
					{
						// Positive deltas in the two byte columns are divided by 1,048,576, so a
						// delta of 2,097,152 becomes 2.0. The other columns are reported unscaled.
						diffBytesSentMBval = diffBytesSentMBval/(1024*1024);
					}
					
					if(diffDoubleDataFramesRcvd<0)
        				{
             					diffDoubleDataFramesRcvd=-5;
        				}

					if(diffBytesRcvdMBval<0)
        				{
             					diffBytesRcvdMBval=-5;
        				}
					else
					{
						diffBytesRcvdMBval = diffBytesRcvdMBval/(1024*1024);
					}
					
					// Index 0 keeps the current raw value, so the output has the same length and
					// order as the stored list.
					ArrayList finalList1 = new ArrayList();
					finalList1.add(valueList.get(0));
					finalList1.add(new Double(diffDoubleClientMac));
					finalList1.add(new Double(diffDoubleDataRate));
					finalList1.add(new Double(diffDoubleSignalStr));
					finalList1.add(new Double(diffDoubleNoiseStr));
					finalList1.add(new Double(diffDoublePacSent));
					finalList1.add(new Double(diffDoublePktReceived));
					finalList1.add(new Double(diffDoubleDataFramesSent));
					finalList1.add(new Double(diffDoubleDataFramesRcvd));
					finalList1.add(new Double(diffBytesSentMBval));
					finalList1.add(new Double(diffBytesRcvdMBval));
					System.out.println(entity+" MeasureList1 == >"+finalList1);
					addNewMeasure(ssidKeyNameValue1, finalList1);					
				}
				else
				{
					// First poll: every delta is -5, and only index 0 carries a current value.
					ArrayList initalizeList = new ArrayList(); 
					initalizeList.add(valueList.get(0));
					initalizeList.add(new Double(-5));
					initalizeList.add(new Double(-5));
					initalizeList.add(new Double(-5));
					initalizeList.add(new Double(-5));
					initalizeList.add(new Double(-5));
					initalizeList.add(new Double(-5));
					initalizeList.add(new Double(-5));
					initalizeList.add(new Double(-5));
					initalizeList.add(new Double(-5));
					initalizeList.add(new Double(-5));
					System.out.println(entity+" MeasureList2 == >"+initalizeList);
					addNewMeasure(ssidKeyNameValue1,initalizeList);
				}
			} // end For

				// A copy is needed because currHash.clear() at the start of the next poll would
				// otherwise empty prevHash too. The clone is shallow, but no code here changes a
				// list after it is stored.
				prevHash = (Hashtable)currHash.clone();
		}		

	} // closing of compute table

		/**
		 * Scans the SSID table for a cell equal, ignoring case, to the given BSSID value, and
		 * returns the ID-table entry under that cell's key. With no match, or a null BSSID, the
		 * result is "". With several matches the one visited last wins, and Hashtable order is
		 * unspecified.
		 */
		private String getSSIDName(String bssidValue,Hashtable ssidTable, Hashtable ssidIDTable)
        	{
			String retVal = "";
			String key ="";
			String value = "";	
			try
			{
				for(Enumeration e = ssidTable.keys(); e.hasMoreElements();)
				{
					  key = (String)e.nextElement();
					  value = (String)ssidTable.get(key);
					  if (value.equalsIgnoreCase(bssidValue))
					  {
                                                retVal = (String)ssidIDTable.get(key);
                                          }	
				}
			}
			catch(Exception e)
			{
				retVal = "";
				e.printStackTrace();
			}
			System.out.println(entity+" SSID == >"+retVal);	
			return retVal;
		}

                /**
                 * Maps every left-hand key to its trimmed right-hand value, with no filtering on
                 * the key, and stores blank or null values as "-5". A failed call yields an empty
                 * table. An exception part-way is logged and keeps the pairs already stored.
                 */
                private Hashtable getMeasures(String outStr)
		{
			String key = "";
			String value = "";
			Hashtable rhsKeyValue = new Hashtable();
			boolean result=runSnmpCmdForOid(outStr);
				
			try
			{
				if(result)
				{

					for(int i =0; i<lhs.length; i++)
						{
							key = lhs[i];
							if ((rhs[i] == null) || (rhs[i].trim().length() <= 0))
								value = "-5";
							else
								value = rhs[i].trim();
							rhsKeyValue.put(key,value);
						}
				}
			}
			catch (Exception e)
			{
				logToErrorFile("Error","WAPClientStatTest error occured in getMeasures for targetHost :",targetHost);
				e.printStackTrace();
			} 
			return rhsKeyValue;
		}
		
    		/**
    		 * Null, blank or unparsable input gives -5, and only the parse failure is logged. For
    		 * example, "12.5" gives 12.5.
    		 */
    		private double getDoubleValue(String value)
		{
			double doubleValue = -5;

			try
	 		{
				if(value!=null && value.trim().length()>0)
	                        	doubleValue = Double.parseDouble(value);
				else
					doubleValue=-5;
	   		}
	   		catch(Exception e)
	   		{
				doubleValue=-5;

		      		logToErrorFile("Exception","WAPClientStatTest Exception occured in Double value conversion for targetHost :",targetHost);
		     		e.printStackTrace();
	   		}	
                	return doubleValue;
		}

		/**
		 * Turns each dot-separated decimal token into lower-case hex without zero padding and
		 * joins the results with ":", so "0.26.171.12.205.1" becomes "0:1a:ab:c:cd:1". A token
		 * that is not an int throws NumberFormatException, and computeMeasures does not catch it.
		 */
		private String getMACAddress(String key)
   		{
		  StringTokenizer st = new StringTokenizer(key,".");
		  String retValue = "";
		  StringBuffer sb = new StringBuffer();
		  while(st.hasMoreTokens())
		  {
		    sb.append(Integer.toHexString(Integer.parseInt(st.nextToken())));
		    // countTokens counts the tokens still left, so a separator goes between tokens and
		    // never after the last one.
		    if(st.countTokens()>0)
		      sb.append(":");
		  }
		  retValue = sb.toString();
		  return retValue;
   		}

		/**
		 * Returns current minus previous only when both values are at least 0 and the counter did
		 * not go down. 150 after 100 gives 50, 0 after 0 gives 0. 40 after 100 gives -5.
		 */
		private double getDiff(String key,double currentValue,double PrevValue)
        	{
			  double value = -5;
			  System.out.println(entity+"Info :"+key+" Current Value :"+currentValue+" Previous Value :"+PrevValue);	
                          try
                          {
                                  if(currentValue>=0 && PrevValue>=0 && currentValue>=PrevValue)
                                        value = currentValue - PrevValue ;
                                  else
                                        value=-5;
                          }
                          catch (Exception e)
                          {
                                value=-5;
                                e.printStackTrace();
                          }
		  System.out.println(entity+"Info :"+key+" Diff Value :"+value);
                  return value;   
        	}

		/**
		 * Runs a single poll with the arguments as configuration. Because prevHash is still empty,
		 * every delta it prints is -5.
		 */
		public static void main(String args[])
		{
			new WAPClientStatTest(args).computeMeasures(new Hashtable());
		}

}
