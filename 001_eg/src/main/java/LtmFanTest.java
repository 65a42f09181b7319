/*
 * Reports a status value and a speed for each fan row read over SNMP, and keeps a text status per
 * fan in the public table dd. computeMeasures reads three columns keyed by the same row index: the
 * value used to build the fan name, the status code and the speed. LtmFanTest_DD reads dd to look
 * up a status text by fan name. freeTest replaces dd with an empty table.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

class LtmFanTest extends    EgSnmpGenericTest
{
  /**
   * Maps each fan name (Fan_ plus the first column's value) to Good, Bad or NotPresent; filled by
   * computeMeasures and replaced by freeTest.
   */
  public Hashtable dd = new Hashtable();

 
   

    public LtmFanTest(String[] args)
    {
        super(args);
        this.snmpPortNo =this.getValueForParam("snmpPort");
        this.snmpVersion =this.getValueForParam("snmpVersion");
        this.community =this.getValueForParam("snmpCommunity");
        this.setMeasureCount(2);
    }


    public void computeMeasures(Hashtable ht)
    {
      
        Hashtable item_val1= this.getMeasure(".1.3.6.1.4.1.3375.2.1.3.2.1.2.1.1");
        Hashtable item_val2 = this.getMeasure(".1.3.6.1.4.1.3375.2.1.3.2.1.2.1.2");
        Hashtable item_val3 = this.getMeasure(".1.3.6.1.4.1.3375.2.1.3.2.1.2.1.3");
        String itemname= "";
        String name="";
        String itemStatusOid="";
        String itemVlaueOid="";
        String itemSpeedOid="";
        
        Enumeration e = item_val1.keys();
        while(e.hasMoreElements())
        {//one entry per fan
          ArrayList measureList=new ArrayList();
            itemname = (String)e.nextElement();
            name = (String)item_val1.get(itemname);
         
             // For a first-column value of 3 the name is Fan_3.
             name="Fan_"+name;          

            //status and speed
            itemStatusOid = (String)item_val2.get(itemname);
            itemSpeedOid = (String)item_val3.get(itemname);
            // parseDouble throws on a missing or non-numeric status, and that exception propagates
            // out of computeMeasures.
            double state=Double.parseDouble(itemStatusOid);
            // Status 1 reports 1 and Good; 0 reports 0 and Bad; 2 reports 0 and NotPresent; any
            // other code reports 0 and adds no dd entry.
            if(state ==1.0){
              
                measureList.add(new Double(itemStatusOid));
                dd.put(name,new String("Good"));
            }else{
                measureList.add(new Double(0));
                if(state ==0)
                   dd.put(name,new String("Bad"));
                else if(state==2)
                   dd.put(name,new String("NotPresent"));
           }

           // The speed is reported as read; like the status, it must parse as a number.
           measureList.add(new Double(itemSpeedOid));
            System.out.println("[LtmFanTest]"+ "info===>" + name+"  measure::"+measureList);
            addNewMeasure(name, measureList);
       

        }//end while


    }//end measures

    public void freeTest()
    {
      this.dd = new Hashtable();
    }

     public Hashtable getMeasure(String oID )
    {
        boolean flag = this.runSnmpCmdForOid(oID);


        Hashtable ht= new Hashtable();
        String mValue = "";
        String mKey = "";
        if(flag)
        {
            for(int x=0; x< lhs.length; x++)
            {
                mValue =rhs[x];
                // Every returned key is kept here; no key filtering is done.
                ht.put(lhs[x],mValue );
            }

        }
        return ht;
    }
    
    
    public static void main(String args[])
    {

        LtmFanTest ltmftt=new LtmFanTest(args);

        Hashtable ht=new Hashtable();


        ltmftt.computeMeasures(ht);
    }


}//end class
