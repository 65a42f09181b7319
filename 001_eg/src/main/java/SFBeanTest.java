import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 
 This monitor will collect statistics related to SF Beans.

 It calculates :
	activation = (Difference between 2 consecutive activation_count ) / 1000
	passivation = (Difference between 2 consecutive passivation_count ) / 1000

 */

class SFBeanTest extends BaseClass4BESTests {

  // stores the last measures (activation count and passivation count) as basis
  // for calculation of the difference / 1000
  // Format: <targetHost>-<targetport>-<beanName>
  private static Hashtable lastMeasures = new Hashtable();
  /**
   * These are loaded per bean from lastMeasures before each comparison, and -1 means there is no
   * earlier sample yet.
   */
  private double activation_last  = -1;  // 2 consecutive activation count
  private double passivation_last = -1; // 2 consecutive passivation count

  public SFBeanTest(String []args)
  {
    super(args);
    setMeasureCount(2);
  }

  /**
   * Keys in SFBeanStatistics are "host-port-bean" and their values are "activation,passivation".
   * Only keys that start with this monitor's host and port are used, and a bean name containing a
   * hyphen is skipped.
   */
  public void computeMeasures( Hashtable params )
  {
     String tmp = "";
     Enumeration keyList;

     getTheMeasures();

     String portNo = this.portNo;

     // create prefix for key [targethost]-[portNo]
     String prefix = this.targetHost+"-"+portNo;

     // create a list of beans that correspond to a specific target host and port no.
     Vector beanList = new Vector();
     String key = "";
     keyList = SFBeanStatistics.keys();

     while (keyList.hasMoreElements())
     {
       key = (String)keyList.nextElement();

       // format for inserting value in the BeanList
       if(key.startsWith(prefix+"-"))
       {
         StringTokenizer token = new StringTokenizer(key.substring(prefix.length()+1), "-");
         if (token.countTokens() == 1)
         {
           // Stored as "bean,activation,passivation" and split again below, so a value holding
           // more commas is skipped.
           beanList.add(token.nextToken()+","+SFBeanStatistics.get(key));
         }
       }
     }

     Enumeration beanEntries = beanList.elements();
     while (beanEntries.hasMoreElements())
     {
      ArrayList al = new ArrayList(); // list used for multiple measurements per attribute
       tmp = (String)beanEntries.nextElement();
       String keyName = "";
       StringTokenizer beans = new StringTokenizer(tmp, ",");
       int num = beans.countTokens();
       double cum_act = 0.0 , cum_pass = 0.0;
       double activation = 0.0, passivation=0.0;

       // correct format has token "number" = 3
       if (num != 3)
         continue;
       key = beans.nextToken();
       keyName = key;

       key = prefix+"-"+key;

       // This must run before the comparison, otherwise the previous bean's counts would be used
       // as the baseline.
       populateLastMeasures(key);

       try
       {
         activation = Double.parseDouble(beans.nextToken());
         passivation = Double.parseDouble(beans.nextToken());
       }
       catch( NumberFormatException e )
       {
        // any invalid number, consider the entire measure to be invalid, continue with the next bean
         continue;
       }

       // the first call will not have any value to compare with
       if (activation_last == -1)
       {
         // negative value marks the measure as invalid
         al.add(new Double(-1));
         al.add(new Double(-1));
       }
       else
       {
         if (activation < activation_last)
         {
           // the activation count went down, e.g. it over-flowed
           // we do not want to report any measure in this case
           // we continue and reset the last recorded count here
           al.add(new Double(-1));
         }
         else
         {
           // Example: going from 12500 to 14500 reports 2.0.
           cum_act = activation-  activation_last;
           double act_result = cum_act/1000;
           al.add(new Double(act_result));
         }

         if (passivation < passivation_last)
         {
           // the passivation count went down, so the measure is invalid
           al.add(new Double(-1));
         }
         else
         {
           cum_pass = passivation-  passivation_last;
           double pass_result = cum_pass/1000;
           al.add(new Double(pass_result));
        }
      }

      // set the latest measure for the next computation
      activation_last = activation;
      passivation_last = passivation;

      // State is saved after the update, so the next call compares against this sample, including
      // one that went down.
      addNewMeasure(keyName, al);
      saveLastMeasures(key);

     } // while

    return ;
   }

   /**
    * load the lastMeasures data structure with data for this monitoring class
    * the data structure contains one entry for each instance of this monitor
    *
    * @param instanceName to retrieve the state of
    */

   private void populateLastMeasures(String instanceName)
   {
	// The stored state is "activation,passivation" as written by saveLastMeasures. The table is
	// static, so it is shared by all instances in the JVM.
	if( !lastMeasures.isEmpty() && lastMeasures.containsKey(instanceName) )
	  {
		String state = (String) lastMeasures.get(instanceName);
		int split = state.indexOf(",");
		activation_last = Double.parseDouble( state.substring(0, split) );
		passivation_last = Double.parseDouble( state.substring(split+1) );
         }
	else
	  {
        activation_last = -1;
        passivation_last = -1;
	   }

   } // method

   /**
    * set any measure related state data for this instance of the monitoring class.
    *
    * @param instanceName to save the state of
    */
   private void saveLastMeasures(String instanceName)
   {
     String state = activation_last+","+passivation_last;
     lastMeasures.put(instanceName, state);
   } // method

} // class
