/*
 * Polls a device over SNMP and turns the replies into one row of measures per call.
 * computeMeasures first queries cpuOid for a CPU load. It then queries miscOid and scans the
 * returned name/value pairs in lhs and rhs for a status code, a status message and eight counter
 * halves. Each pair of halves is joined and compared with the value kept from the previous call,
 * giving a rate that is appended after the status. The row goes to addNewMeasure, while status and
 * statusMsg stay in public fields for NaSystemTest_DD to read.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class NaSystemTest extends EgSnmpGenericTest {
   private static String cpuOid = ".1.3.6.1.4.1.789.1.2.1.3";
   private static String miscOid = ".1.3.6.1.4.1.789.1.2.2";
   /**
    * 2^32, used to join a high and a low half into one count: a high half of 1 and a low half of
    * 100 give 4294967396.
    */
   private static double pow = Math.pow(2.0,32.0);
   /**
    * Status message and status name from the latest computeMeasures call; both are cleared at its
    * start and stay empty when the reply lacks them.
    */
   public String statusMsg = "";
   public String status = "";
   public String newState = "";

   //previous values of counters
   private double prevRcvd = -1.0;
   private double prevSent = -1.0;
   private double prevDiskReads = -1.0;
   private double prevDiskWrites = -1.0;

   public NaSystemTest(String[] arguments) {
      super(arguments);
   }

   /**
    * Rates depend on the prev* fields left by the previous call, so the first call, or the first
    * call after a counter went missing, reports -1 for that rate.
    */
   public void computeMeasures(Hashtable data) {
      try {
         ArrayList values;
         double cpuLoad;


         statusMsg = "";
         status = "";

	 //initialize
         int intStatus = -5;
         // Defaults used when no recognized status code arrives are a user status of -1 and an
         // internal status of -5. Every counter half starts at -1, so a missing or unparsable one
         // marks its rate as unavailable.
         int userStatus = -1;
         double rcvdHi = -1.0;
         double rcvdLo = -1.0;
         double sentHi = -1.0;
         double sentLo = -1.0;
         double diskReadsHi = -1.0;
         double diskReadsLo = -1.0;
         double diskWritesHi = -1.0;
         double diskWritesLo = -1.0;

	 // If the CPU query fails, nothing is added for this call.
	 if(!runSnmpCmdForOid(cpuOid)){
	 	 return;
	 }
	 cpuLoad = -1.0;
         // A missing or unparsable first value yields -1 as the CPU load.
         if(rhs != null && rhs.length > 0){
	    try {
            	cpuLoad = Double.parseDouble(rhs[0]);
	    } catch(Exception e) {
                cpuLoad = -1.0;
            }
         }

	  values = new ArrayList();
          values.add(new Double(cpuLoad));

         // now perform snmpget for misc; without results every remaining measure is unavailable

         if(!runSnmpCmdForOid(miscOid) || lhs == null || lhs.length <= 0){
		 // Five -1 placeholders follow the CPU load, matching the row length produced when exactly
		 // one status entry is found.
		 for(int i=0; i<5; i++) {
			 values.add(new Double(-1.0));
		 }
		 addNewMeasure(values);
		 return;
	 }

	 int statusInt;
         for(int i=0; i<lhs.length; i++) {
            // Each status code sets a user value and an internal value: 3 gives Ok with 1 and 100,
            // 5 gives Critical with 0 and 200, and 2 gives Unknown with -1 for both. Codes outside
            // 1 to 6 keep the values set by earlier entries, or the defaults.
            if(lhs[i].equals("4.0")) {
		statusInt = -1;

		try{
			statusInt = Integer.parseInt(rhs[i]);
		} catch(Exception e){
			statusInt = -1;
		}

                if(statusInt == 2) {
                   userStatus = -1;
                   intStatus = -1;
                   status = "Unknown";
                } else if(statusInt == 1) {
                   userStatus = 0;
                   intStatus = 1;
                   status = "Other";
                } else if(statusInt == 3) {
                   userStatus = 1;
                   intStatus = 100;
                   status = "Ok";
                } else if(statusInt == 4) {
                   userStatus = 0;
                   intStatus = 2;
                   status = "NonCritical";
                } else if(statusInt == 5) {
                   userStatus = 0;
                   intStatus = 200;
                   status = "Critical";
                } else if(statusInt == 6) {
                   userStatus = 0;
                   intStatus = 3;
                   status = "NonRecoverable";
                }

		// With more than six measures, -5 fills this slot and the internal status is appended at
		// the end instead.
		if(measureCount > 6) {
			values.add(new Double(-5));
		} else {
			values.add(new Double(userStatus));
		}
            } else {
                if(lhs[i].equals("25.0")) {
                   // Kept as the message that Global_status_dd uploads next to the status name.
                   statusMsg = rhs[i];
                } else {
                   if(lhs[i].equals("11.0")) {
		      // Parse failures are ignored, leaving -1 so that the matching rate is reported as
		      // unavailable.
		      try{
                         rcvdHi = Double.parseDouble(rhs[i]);
		      } catch(Exception e){
		      }
                   } else {
                      if(lhs[i].equals("12.0")) {
			 try{
                            rcvdLo = Double.parseDouble(rhs[i]);
			 } catch (Exception e){
			 }
                      } else {
			 if(lhs[i].equals("13.0")) {
			    try{
			       sentHi = Double.parseDouble(rhs[i]);
			    } catch (Exception e) {
			    }
			 } else {
			    if(lhs[i].equals("14.0")) {
			       try{
                                  sentLo = Double.parseDouble(rhs[i]);
			       } catch (Exception e){
			       }
			    } else {
			       if(lhs[i].equals("15.0")) {
				  try{
                                     diskReadsHi = Double.parseDouble(rhs[i]);
				  } catch(Exception e){
				  }
                               } else {
				  if (lhs[i].equals("16.0")) {
				     try{
                            		diskReadsLo = Double.parseDouble(rhs[i]);
				     } catch (Exception e) {
				     }
                        	  } else {
				     if(lhs[i].equals("17.0")) {
					try{
                                           diskWritesHi = Double.parseDouble(rhs[i]);
					} catch (Exception e){
					}
                                     } else {
					if(lhs[i].equals("18.0")) {
					   try{
                            		      diskWritesLo = Double.parseDouble(rhs[i]);
					   } catch (Exception e){
					   }
                        		}
                                     }
                            	  }
                               }
                    	    }
                	 }
                      }
                   }
                }
             }
          }

         //compute incoming network traffic if possible

         double rcvdBytes = -1.0;

         // A missing half also clears prevRcvd, so the next sample is never compared across the
         // gap.
         if(rcvdHi < 0.0 || rcvdLo < 0.0) {
            prevRcvd = -1.0;
            values.add(new Double(-1.0));
         } else {
            rcvdBytes = rcvdHi*pow + rcvdLo;
            //rounding could result in truncation p + d might give p
            if(prevRcvd < 0.0) {
               values.add(new Double(-1.0));
            } else {
               // Example: a previous value of 1024000 and a current value of 2048000 give 1024000,
               // which is divided by 1024 to 1000 and then by a timeSinceLastTest of 10 to 100. A
               // drop below the previous value gives -1, and a zero difference stays 0 without
               // division.
               double tmp = rcvdBytes-prevRcvd;
               if(tmp < 0.0) {
                  tmp = -1.0;
               } else {
                  tmp = (tmp)/1024.0;
               }
               if(tmp > 0.0 && timeSinceLastTest > 0) {
                  tmp = tmp/timeSinceLastTest;
               }
               values.add(new Double(tmp));
            }
            // Stored even when no rate was produced, so the second valid sample yields the first
            // rate.
            prevRcvd = rcvdBytes;
         }

         //compute outgoing network traffic if possible

         double sentBytes = -1.0;

         // Same steps as for the received counter, applied here to the sent, disk read and disk
         // write counters in that order, which fixes their positions in the row.
         if(sentHi < 0.0 || sentLo < 0.0) {
            prevSent = -1.0;
            values.add(new Double(-1.0));
         } else {

            sentBytes = sentHi*pow + sentLo;

            //rounding could result in truncation p + d might give p
            if(prevSent < 0.0) {
               values.add(new Double(-1.0));
            } else {
               double tmp = sentBytes-prevSent;
               if(tmp < 0.0) {
                  tmp = -1.0;
               } else {
                  tmp = (tmp)/1024.0;
               }
               if(tmp > 0.0 && timeSinceLastTest > 0) {
                  tmp = tmp/timeSinceLastTest;
               }
               values.add(new Double(tmp));
            }
            prevSent = sentBytes;
         }

         //compute disk reads if possible

         double reads = -1.0;

         if(diskReadsHi < 0.0 || diskReadsLo < 0.0) {
            prevDiskReads = -1.0;
            values.add(new Double(-1.0));
         } else {

            reads = diskReadsHi*pow + diskReadsLo;

            //rounding could result in truncation p + d might give p
            if(prevDiskReads < 0.0) {
               values.add(new Double(-1.0));
            } else {
               double tmp = reads-prevDiskReads;
               if(tmp < 0.0) {
                  tmp = -1.0;
               } else {
                  tmp = (tmp)/1024.0;
               }
               if(tmp > 0.0 && timeSinceLastTest > 0) {
                  tmp = tmp/timeSinceLastTest;
               }
               values.add(new Double(tmp));
            }
            prevDiskReads = reads;
         }

         //compute disk writes if possible

         double writes = -1.0;

         if(diskWritesHi < 0.0 || diskWritesLo < 0.0) {
            prevDiskWrites = -1.0;
            values.add(new Double(-1.0));
         } else {

            writes = diskWritesHi*pow + diskWritesLo;

            //rounding could result in truncation p + d might give p
            if(prevDiskWrites < 0.0) {
               values.add(new Double(-1.0));
            } else {
               double tmp = writes-prevDiskWrites;
               if(tmp < 0.0) {
                  tmp = -1.0;
               } else {
                  tmp = (tmp)/1024.0;
               }
               if(tmp > 0.0 && timeSinceLastTest > 0) {
                  tmp = tmp/timeSinceLastTest;
               }
               values.add(new Double(tmp));
            }
            prevDiskWrites = writes;
         }

         // addNewMeasure keeps this list, so the status added after the call is still reported.
         addNewMeasure(values);
         if(measureCount > 6)
		values.add(new Double(intStatus));
      } catch(Exception e) {
         // Any exception is only printed; if it happens before addNewMeasure, no row is added for
         // this poll.
         e.printStackTrace();
      }
   }
}
