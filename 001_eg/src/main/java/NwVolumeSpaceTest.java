import java.util.ArrayList;
import java.util.Hashtable;

public class NwVolumeSpaceTest extends EgSnmpGenericTest {

   private static final int KBtoGB = 1048576;

    public NwVolumeSpaceTest(String[] paramNames)
    {
        super(paramNames);
        setMeasureCount(4);
    }

    public void computeMeasures(Hashtable table)
    {
    try{	
		
        String cmdToRun = ".1.3.6.1.4.1.23.2.28.2.14.1";
        ArrayList ar		=	null;

        if(!(runSnmpCmdForOid(cmdToRun)))
            return;
        
		int size = lhs.length;
		Hashtable ht = new Hashtable(size);
		// Hashtable for holding the oid as the key and rhs[i] as value
		ArrayList index 	= 	new ArrayList();
		for(int i=0;i<lhs.length;i++){
           // Add to index array those oid's starting with 1, i.e., 1.2,1.3
			if((lhs[i].startsWith("1.")) )
				index.add(rhs[i]);
			//Add the oid & the rhs to the hashtable
			ht.put(lhs[i],rhs[i]);
		}
		//Now for each of the index oid , we compute all the rhs for the volume
		for(int k=0;k<index.size();k++){
			String cur = (String)index.get(k);
			String vol=(String)ht.get("2." +cur);
			ar=new ArrayList(2);
			double metric1 = Double.parseDouble((String)ht.get("3." + cur));
			double metric2 = Double.parseDouble((String)ht.get("4." + cur)); 
			double metric3 = Double.parseDouble((String)ht.get("5." + cur)); 
			
			
			double metric = 0;
			if(metric1>0)
				metric = ((metric1-metric2)*100.0)/ metric1;
			
///this metric1 is in Kb , convert to GB 1 gb==1048576Kb
			ar.add(new Double((metric1 / 1048576)));
			ar.add(new Double(metric));
			ar.add(new Double(metric2/1048576));
			ar.add(new Double(metric3/1048576));
			addNewMeasure(vol,ar);
		}

    }catch(Exception e){e.printStackTrace();}

    }
}
