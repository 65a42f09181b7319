/*
 * Polls fourteen SNMP values on each computeMeasures call and passes them to addNewMeasure as one
 * fourteen-entry list. Reads 1-4 and 12-14 are reported as read. Reads 5-11 are cumulative
 * counters, turned into rates by subtracting d_previous, the copy kept from the prior call. The
 * first call has no prior copy, so it reports -1 for the seven rates and only seeds d_previous;
 * b_firstTime tracks this. Any read that fails is reported as -1.
 */
import java.util.ArrayList;
import java.util.Hashtable;

// Reads the gateway counters over SNMP; seven cumulative counters are reported as per-second rates
public class GwSmtpTest extends EgSnmpGenericTest  {
  /**
   * Counter readings 5 through 11 from the last completed call, in read order, so index 0 holds
   * read 5; they are used only once b_firstTime has been cleared.
   */
  double [] d_previous; //previous values
  boolean b_firstTime=false;
  public GwSmtpTest(String [] ss_args) {
    super(ss_args);
    d_previous=new double[]{0,0,0,0,0,0,0};
    // Fourteen measures per call: four raw values, seven rates, then three raw values.
    setMeasureCount(14);
    b_firstTime=true;
  }

  public void computeMeasures(java.util.Hashtable ht)  {
    // Each value starts at -1, so a failed SNMP read is reported as -1; a successful read is taken
    // from rhs[0].
    double d_param1=-1;
    double d_param2=-1;
    double d_param3=-1;
    double d_param4=-1;
    double d_param5=-1;
    double d_param6=-1;
    double d_param7=-1;
    double d_param8=-1;
    double d_param9=-1;
    double d_param10=-1;
    double d_param11=-1;
    double d_param12=-1;
    double d_param13=-1;
    double d_param14=-1;

    try {
      ArrayList a_measureData=new ArrayList(14);
      //get the oids
      if(runSnmpCmdForOid(".1.3.6.1.4.1.23.2.70.1.48")) {
        // A reply that is not a number throws here; the catch below then drops the whole run, so
        // no measures are added and d_previous keeps the older readings.
        d_param1=Double.parseDouble(rhs[0]);
      }
      if(runSnmpCmdForOid(".1.3.6.1.4.1.23.2.70.1.49")) {
        d_param2=Double.parseDouble(rhs[0]);
      }
      if(runSnmpCmdForOid(".1.3.6.1.4.1.23.2.70.1.50")) {
        d_param3=Double.parseDouble(rhs[0]);
      }
      if(runSnmpCmdForOid(".1.3.6.1.4.1.23.2.70.1.51")) {
        d_param4=Double.parseDouble(rhs[0]);
      }
      if(runSnmpCmdForOid(".1.3.6.1.4.1.23.2.70.1.52")) {
        d_param5=Double.parseDouble(rhs[0]);
      }
      if(runSnmpCmdForOid(".1.3.6.1.4.1.23.2.70.1.53")) {
        d_param6=Double.parseDouble(rhs[0]);
      }
      if(runSnmpCmdForOid(".1.3.6.1.4.1.23.2.70.1.54")) {
        d_param7=Double.parseDouble(rhs[0]);
      }
      if(runSnmpCmdForOid(".1.3.6.1.4.1.23.2.70.1.55")) {
        d_param8=Double.parseDouble(rhs[0]);
      }
      if(runSnmpCmdForOid(".1.3.6.1.4.1.23.2.70.1.56")) {
        d_param9=Double.parseDouble(rhs[0]);
      }
      if(runSnmpCmdForOid(".1.3.6.1.4.1.23.2.70.1.57")) {
        d_param10=Double.parseDouble(rhs[0]);
      }

      if(runSnmpCmdForOid(".1.3.6.1.4.1.23.2.70.1.58")) {
        d_param11=Double.parseDouble(rhs[0]);
      }
      if(runSnmpCmdForOid(".1.3.6.1.4.1.23.2.70.1.62")) {
        d_param12=Double.parseDouble(rhs[0]);
      }
      if(runSnmpCmdForOid(".1.3.6.1.4.1.23.2.70.1.63")) {
        d_param13=Double.parseDouble(rhs[0]);

      }
      if(runSnmpCmdForOid(".1.3.6.1.4.1.23.2.70.1.64")) {
        d_param14=Double.parseDouble(rhs[0]);
      }
      a_measureData.add(new Double(d_param1));
      a_measureData.add(new Double(d_param2));
      a_measureData.add(new Double(d_param3));
      a_measureData.add(new Double(d_param4));
      double d_rate1=0;
      double d_rate2=0;
      double d_rate3=0;
      double d_rate4=0;
      double d_rate7=0;
      double d_rate8=0;
      double d_rate9=0;

      // On the first call no earlier counters exist, so the seven rate slots get -1 and the flag
      // is cleared; the current counters are still saved below.
      if(b_firstTime) {
        a_measureData.add(new Double(-1));
        a_measureData.add(new Double(-1));
        a_measureData.add(new Double(-1));
        a_measureData.add(new Double(-1));
        a_measureData.add(new Double(-1));
        a_measureData.add(new Double(-1));
        a_measureData.add(new Double(-1));
        b_firstTime=false;
      } else {
        // A rate is the counter's rise divided by timeSinceLastTest: previous 100, current 160 and
        // timeSinceLastTest 30 give (160-100)/30 = 2.0. When timeSinceLastTest is zero or negative
        // the rates stay 0.
        if(timeSinceLastTest>0) {
          d_rate1=(d_param5-d_previous[0])/timeSinceLastTest;
          d_rate2=(d_param6-d_previous[1])/timeSinceLastTest;
          d_rate3=(d_param7-d_previous[2])/timeSinceLastTest;
          d_rate4=(d_param8-d_previous[3])/timeSinceLastTest;
          d_rate7=(d_param9-d_previous[4])/timeSinceLastTest;
          d_rate8=(d_param10-d_previous[5])/timeSinceLastTest;
          d_rate9=(d_param11-d_previous[6])/timeSinceLastTest;



        }
        // A drop in a counter (reset or wrap) or a failed read of -1 gives a negative rate, which
        // is reported as -1 rather than a negative value; so is a rise from a failed previous read.
        if(d_rate1<0 || d_previous[0]<0) {
          d_rate1=-1;
        }
        if(d_rate2<0 || d_previous[1]<0) {
          d_rate2=-1;
        }
        if(d_rate3<0 || d_previous[2]<0) {
          d_rate3=-1;
        }
        if(d_rate4<0 || d_previous[3]<0) {
          d_rate4=-1;
        }
        if(d_rate7<0 || d_previous[4]<0) {
          d_rate7=-1;
        }
        if(d_rate8<0 || d_previous[5]<0) {
          d_rate8=-1;
        }
        if(d_rate9<0 || d_previous[6]<0) {
          d_rate9=-1;
        }
        // This add order fixes which rate lands in each of list positions 5 to 11.
        a_measureData.add(new Double(d_rate1));
        a_measureData.add(new Double(d_rate2));
        a_measureData.add(new Double(d_rate3));
        a_measureData.add(new Double(d_rate4));
        a_measureData.add(new Double(d_rate7));
        a_measureData.add(new Double(d_rate9));
        a_measureData.add(new Double(d_rate8));
      }
      // The last three values are not differenced; each goes out as read, or -1 if its read
      // failed.
      a_measureData.add(new Double(d_param12));
      a_measureData.add(new Double(d_param13));
      a_measureData.add(new Double(d_param14));

      //save the measures for next time
      d_previous[0]=d_param5;
      d_previous[1]=d_param6;
      d_previous[2]=d_param7;
      d_previous[3]=d_param8;
      d_previous[4]=d_param9;
      d_previous[5]=d_param10;
      d_previous[6]=d_param11;
      addNewMeasure(a_measureData);
    } catch(Exception ex) {
      ex.printStackTrace();
    }
  }


}
