import java.util.ArrayList;
import java.util.Hashtable;

public class NwVolumeTest extends EgSnmpGenericTest {

    public NwVolumeTest(String[] paramNames)
    {
        super(paramNames);
        setMeasureCount(2);
    }

    public void computeMeasures(Hashtable table)
    {
    try{	
		
        String cmdToRun = ".1.3.6.1.4.1.23.2.28.2.13";
        ArrayList ar		=	null;

        if(!(runSnmpCmdForOid(cmdToRun)))
            return;
			int volumeCount=Integer.parseInt(rhs[0]);
	       cmdToRun = ".1.3.6.1.4.1.23.2.28.2.14.1";

        if(!(runSnmpCmdForOid(cmdToRun)))
            return;
        
		int size = lhs.length;
		Hashtable ht = new Hashtable(size);
		// Hashtable for holding the oid as the key and rhs[i] as value
	
		for(int i=0;i<lhs.length;i++){
			//Add the oid & the rhs to the hashtable
			ht.put(lhs[i],rhs[i]);
		}
		//Now for each volume index, we compute all the rhs for the volume
		for(int k=1;k<=volumeCount;k++){
			String vol=(String)ht.get("2." +k);
			ar=new ArrayList(2);
			double metric1 = Double.parseDouble((String)ht.get("3." + k)); //Total space
			double metric2 = Double.parseDouble((String)ht.get("4." + k)); // free space
			double metric3 = ((metric1-metric2)*100)/ metric1;
			ar.add(new Double(metric3));
			ar.add(new Double((String)ht.get("5." + k)));
			addNewMeasure(vol,ar);
		}

    }catch(Exception e){e.printStackTrace();}

    }
}
