/*
 * Reports TCP and UDP connection figures read over SNMP as single values, turning the cumulative
 * counters into per-run differences. computeMeasures reads eleven values and computes eight
 * differences against the values kept from the previous run. It adds those differences, together
 * with the three open-connection values, to one measure list. Only after that does it store the
 * current readings as the new previous ones. The previous-value fields start at -5, so the first
 * run reports -5 for every difference. An exception is printed and leaves the stored previous
 * values unchanged.
 */
import java.util.ArrayList;
import java.util.Hashtable;

class LtmNetworkConnTest extends EgSnmpGenericTest
{
    /**
     * Previous readings start at -5, which getDiffMeasure treats as having no earlier value.
     */
    private double  prevTcpConnEstablish=-5;
    private double  prevTcpConnAccepted=-5;
    private double  prevTcpConnNotAccepted=-5;
    private double  prevTcpConnFailed=-5;
    private double  prevUdpConnEstablish=-5;
    private double  prevUdpConnAccepted=-5;
    private double  prevUdpConnNotAccepted=-5;
    private double  prevUdpConnFailed=-5;

    public LtmNetworkConnTest(String[] args)
    {
        super(args);
        this.snmpPortNo =this.getValueForParam("snmpPort");
        this.snmpVersion =this.getValueForParam("snmpVersion");
        this.community =this.getValueForParam("snmpCommunity");
       
        this.setMeasureCount(measureCount);
        isDynamicInfoTest=true;
    }


    public void computeMeasures(Hashtable ht)
    {

         try{
              double tcpConnEstablish= getMeasure(".1.3.6.1.4.1.3375.2.1.1.2.12.8.0");
              double tcpConnAccepted= getMeasure(".1.3.6.1.4.1.3375.2.1.1.2.12.6.0");
              double tcpConnNotAccepted= getMeasure(".1.3.6.1.4.1.3375.2.1.1.2.12.7.0");
              double tcpConnFailed= getMeasure(".1.3.6.1.4.1.3375.2.1.1.2.12.9.0");
              // The two TCP open values and the UDP open value are reported as read, not as
              // differences.
              double tcpConnOpenA= getMeasure(".1.3.6.1.4.1.3375.2.1.1.2.12.2.0");
              double tcpConnOpenB= getMeasure(".1.3.6.1.4.1.3375.2.1.1.2.12.5.0");

              double udpConnEstablish= getMeasure(".1.3.6.1.4.1.3375.2.1.1.2.13.5.0");
              double udpConnAccepted= getMeasure(".1.3.6.1.4.1.3375.2.1.1.2.13.3.0");
              double udpConnNotAccepted= getMeasure(".1.3.6.1.4.1.3375.2.1.1.2.13.4.0");
              double udpConnFailed= getMeasure(".1.3.6.1.4.1.3375.2.1.1.2.13.6.0");
              double udpConnOpen= getMeasure(".1.3.6.1.4.1.3375.2.1.1.2.13.2.0");

              // Example: a previous 100 and a current 130 give 30; if either reading is -5 the
              // result is -5.
              double d1=getDiffMeasure(tcpConnEstablish,prevTcpConnEstablish);
              double d2=getDiffMeasure(tcpConnAccepted,prevTcpConnAccepted);
              double d3=getDiffMeasure(tcpConnNotAccepted,prevTcpConnNotAccepted);
              double d4=getDiffMeasure(tcpConnFailed,prevTcpConnFailed);
              double d5=getDiffMeasure(udpConnEstablish,prevUdpConnEstablish);
              double d6=getDiffMeasure(udpConnAccepted,prevUdpConnAccepted);
              double d7=getDiffMeasure(udpConnNotAccepted,prevUdpConnNotAccepted);
              double d8=getDiffMeasure(udpConnFailed,prevUdpConnFailed);
              

              // Eleven values in a fixed order: four TCP differences, two TCP raw values, four UDP
              // differences, then one UDP raw value.
              ArrayList measureList = new ArrayList();
              measureList.add(new Double(d1));//Tcp Connects established
              measureList.add(new Double(d2));//Tcp Connects Accepted
              measureList.add(new Double(d3));//Tcp Connects Not Accepted
              measureList.add(new Double(d4));//Tcp Connects Failed
              measureList.add(new Double(tcpConnOpenA));//Tcp connects Opened
              measureList.add(new Double(tcpConnOpenB));//Tcp Conn Hosts
              //...StartUdp
              measureList.add(new Double(d5));//Udp Connects established
              measureList.add(new Double(d6));//Udp Connects Accepted
              measureList.add(new Double(d7));//Udp Connects Not Accepted
              measureList.add(new Double(d8));//Udp Connects Failed
              measureList.add(new Double(udpConnOpen));//Udp connects Opened
             
              System.out.println("[LtmNetworkConnTest] "+" measureList::"+measureList);
           
              addNewMeasure(measureList);
              // Previous values are stored after addNewMeasure. A failed read (-5) therefore
              // becomes the stored value, and the next run's difference for that counter is -5
              // too.
              prevTcpConnEstablish=tcpConnEstablish;
              prevTcpConnAccepted =tcpConnAccepted;
              prevTcpConnNotAccepted=tcpConnNotAccepted;
              prevTcpConnFailed=tcpConnFailed;
              prevUdpConnEstablish=udpConnEstablish;
              prevUdpConnAccepted=udpConnAccepted;
              prevUdpConnNotAccepted =udpConnNotAccepted;
              prevUdpConnFailed=udpConnFailed;
        }catch(Exception e){
          e.printStackTrace();
        }

    }

    private double getDiffMeasure(double currentVal, double previousVal){

        double diff=-5;

        // A negative current or previous reading, including the -5 marker, gives -5. Two
        // non-negative readings give their plain difference, which can itself be negative.
        if(currentVal >=0 && previousVal >=0){
              diff = currentVal-previousVal;
          }

        return diff;


    }

    public double getMeasure(String oID)
    {
        boolean flag = this.runSnmpCmdForOid(oID);
        
        String mKey = "";
        // -5 is returned when the query fails. With several rows the last row decides the result,
        // and an unparseable last row gives -5.
        double mValue=-5;

        if(flag)
        {
            for(int x=0; x< lhs.length; x++)
            {
                String val=rhs[x];
                try{
                     mValue =Double.parseDouble(val);
                    
                }catch(Exception e){
                  mValue=-5;
                  e.printStackTrace();
                }


            }

           
        }
       
        return mValue;
    }

    public static void main(String args[])
    {
        LtmNetworkConnTest mltmcpu=new LtmNetworkConnTest(args);
        Hashtable ht=new Hashtable();
        mltmcpu.computeMeasures(ht);
    }
}//end class
