/*
 * Reports used memory, free memory, their difference, and free memory as a percentage of used, all
 * derived from two SNMP values converted from bytes to MB. getMeasure returns -5 when the query
 * fails or the value cannot be parsed. The guards in computeMeasures keep that -5 marker instead
 * of deriving numbers from it.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class LtmMemoryTest extends EgSnmpGenericTest
{

  /**
   * Number of bytes in one MB: 1024 times 1024.
   */
  private double bytesToMB=1048576;

  public LtmMemoryTest(String arg[])
  {
    super(arg);
    this.snmpPortNo =this.getValueForParam("snmpPort");
    this.snmpVersion =this.getValueForParam("snmpVersion");
    this.community =this.getValueForParam("snmpCommunity");
    this.setMeasureCount(4);
    this.isNewDynamicInfoTest=true;

  }

  public void computeMeasures(Hashtable h){
 
    ArrayList measureList=new ArrayList();
    double usedMemory = getMeasure(".1.3.6.1.4.1.3375.2.1.7.4.2.1.2");
    double freeMemory = getMeasure(".1.3.6.1.4.1.3375.2.1.7.4.2.1.3");
    double dFreePct=-5,dbalanceMem=-5;
    // Example: 2147483648 used bytes and 1073741824 free bytes become 2048 MB and 1024 MB, giving
    // a difference of 1024 and a percentage of 50.
    if (usedMemory>0)
      usedMemory=usedMemory/bytesToMB;
    if (freeMemory>0)
      freeMemory=freeMemory/bytesToMB;
    // The difference stays -5 if either value still holds the -5 marker.
    if (usedMemory>=0 && freeMemory>=0)
      dbalanceMem=usedMemory-freeMemory;

   
    // Zero used memory leaves the percentage at -5 instead of dividing by zero.
    if (usedMemory>0)
      dFreePct=(freeMemory/usedMemory)* 100;
      
    measureList.add(new Double(usedMemory));
    measureList.add(new Double(freeMemory));
    measureList.add(new Double(dbalanceMem));
    measureList.add(new Double(dFreePct));
      

    System.out.println("[LtmMemoryTest]:"+ "Non Info"+"====================>"+measureList);
      
    addNewMeasure(measureList);
    
  }//end metric.



  public  double getMeasure(String query){
    boolean flag = this.runSnmpCmdForOid(query);
    String mKey = "";
    double mValue=-5;
    
    if(flag)
    {
      // With several returned rows the last row decides the result; an unparseable last row yields
      // -5.
      for(int x=0; x< lhs.length; x++)
      {         
        String val=rhs[x];
        try{
            mValue = Double.parseDouble(val);
          }catch(Exception e){
                mValue = -5;
                e.printStackTrace();
          }
      }
      
    }
    
    return mValue;
  }

}//end class
