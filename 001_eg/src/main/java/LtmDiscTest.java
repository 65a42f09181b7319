/*
 * Reports total, free and used space in megabytes, plus a percentage, for each disk row found over
 * SNMP. computeMeasures first reads the disk-name column. If that column is empty, it logs an
 * error once (guarded by isFirst) and returns without querying anything else. Otherwise it reads
 * block size, total blocks and available blocks, each keyed by the same row index as the names.
 * All four reported values are derived from block counts multiplied by block size.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

class LtmDiscTest extends EgSnmpGenericTest
{

   boolean isFirst=true;
  public LtmDiscTest(String[] args)
  {
    super(args);
    this.snmpPortNo = this.getValueForParam("snmpPort");
    this.snmpVersion = this.getValueForParam("snmpVersion");
    this.community = this.getValueForParam("snmpCommunity");

    // Four values per disk, added in this order: total MB, free MB, used MB, then the percentage.
    this.setMeasureCount(4);
  }

  public void computeMeasures(Hashtable h)
  {

    Hashtable discHT = getMeasure(".1.3.6.1.4.1.3375.2.1.7.3.2.1.1");
    // Returning below skips the three further SNMP queries whenever the name column has no rows.
    if((discHT== null ) || (discHT.size() ==0 ) || discHT.isEmpty()){
        if(isFirst){
              String logMsg="[LtmDiscTest] The specified targetHost is not F5 BIG-IP Traffic Manager.so please manage as F5 BIG-IP for this targetHost:";
              logToErrorFile("Error :",logMsg,targetHost);
              isFirst=false;
            }
        return;
      }

    Hashtable discHT_blockSize = getMeasure(".1.3.6.1.4.1.3375.2.1.7.3.2.1.2");//Block Size(Bytes / Bloks)
    Hashtable discHT_blocks = getMeasure(".1.3.6.1.4.1.3375.2.1.7.3.2.1.3");//Total Blocks
    Hashtable discHT_Avlblocks = getMeasure(".1.3.6.1.4.1.3375.2.1.7.3.2.1.4");//Available Blocks
    String key = "";

    Enumeration keys = discHT.keys();
    String discName = "";
    String blkSize = "";
    String blocks = "";
    String avlblocks = "";

    double d_blkSize=0;
    double d_blocks=0;
    double d_avlblocks=0;
    double d_totBytes=0;
    double d_usedBytes=0;
    double d_freeBytes=0;
    double d_usePercentage=0;
    double d_freePercentage=0;

    while(keys.hasMoreElements())
    {
      ArrayList measureList=new ArrayList();
      key = (String)keys.nextElement();
      discName = (String)discHT.get(key);
      blkSize = (String)discHT_blockSize.get(key);
      blocks = (String)discHT_blocks.get(key);
      avlblocks = (String)discHT_Avlblocks.get(key);

      // getValue turns a missing (null) or non-numeric entry into 0, so a row absent from one
      // column still yields numbers instead of an exception.
      d_blkSize=getValue(blkSize);
      d_blocks=getValue(blocks);
      d_avlblocks=getValue(avlblocks);

      // Example: block size 4096 with 262144 blocks and 131072 available gives 1073741824 bytes.
      // That is 1024 MB total, 512 MB free, 512 MB used, and a percentage of 50.
      d_totBytes=(d_blkSize * d_blocks);
      d_totBytes = d_totBytes/1024/1024;
      d_usedBytes=(d_blkSize * d_blocks) - (d_blkSize * d_avlblocks);
      d_freeBytes=(d_blkSize * d_avlblocks);
      d_usedBytes = d_usedBytes/1024/1024;
      d_freeBytes = d_freeBytes/1024/1024;

      // share of free space in percent
      d_usePercentage=(d_freeBytes/d_totBytes) * 100;



      // If block size or total blocks is 0, the percentage is 0 divided by 0, which double
      // arithmetic evaluates to NaN.
      measureList.add(new Double(d_totBytes));
      measureList.add(new Double(d_freeBytes));
      measureList.add(new Double(d_usedBytes));
      measureList.add(new Double(d_usePercentage));

            
            System.out.println("[LtmDiscTest]"+"info===>"+discName+"  measure===>"+measureList);
            
            addNewMeasure(discName, measureList);
    }


  }

  private double getValue(String value){
    double d_value = 0;
    try{
          d_value = Double.parseDouble(value);
      }
      catch(Exception e){
          // Both null and unparseable input land here, since parseDouble throws on either.
          d_value = 0;
      }
      return d_value;

  }

  public Hashtable getMeasure(String oID){

    boolean flag = runSnmpCmdForOid(oID);

    Hashtable ht= new Hashtable();
    String mValue = "";
    String mKey = "";
    if(flag)
    {
      for(int x=0; x< lhs.length; x++)
	    {
        mValue =rhs[x];
		
		// Unlike the CPU tests, every returned key is kept, including any that start with a dot.
		ht.put(lhs[x],mValue );
            }

      
    }
    return ht;
  }

  public static void main(String args[])
  {
    
    LtmDiscTest mltmcputest=new LtmDiscTest(args);
    Hashtable ht=new Hashtable();
    mltmcputest.computeMeasures(ht);
  }
}
