/*
 * Reports four values per memory pool, in the order committed, initial, third statistic and fourth
 * statistic, each under the pool's name through addNewMeasure. Via JMX, a table maps pool names to
 * four Longs; otherwise "MemoryPool:name,v1,v2,v3,v4" lines are parsed. The first three values are
 * converted from bytes to megabytes; the fourth is published unscaled. No state is kept between
 * calls.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

public class JVMMemoryTest extends EgTomcatBase {

	// Constructor
	public JVMMemoryTest (String args[]){
		super(args);
		setMeasureCount(4);
	}
		
    // Main program for testing
	public static void main(String args[]) {
	JVMMemoryTest tst = new JVMMemoryTest(args);
			
        Hashtable m = new Hashtable();
		tst.computeMeasures(m);

	}

	// Compute measures for this period and populate measurements
	public void computeMeasures(Hashtable measureParams) {
		
			
		if(viaJmx){
			Hashtable t = getJvmMemoryPoolDetails();
			if(t != null && t.size() > 0){
			for(Iterator i = t.keySet().iterator();i.hasNext();){
				String key = (String)i.next();
				ArrayList memoryStats =(ArrayList) t.get(key);
				double committedMemory=-5;
				double initialMemory=-5;
				double maxMemory=-5;
				double usedMemory=-5;
				
				if(memoryStats != null && memoryStats.size() != 0){
				// Lists of any other non-zero size publish the -5 defaults for all four values.
				if(memoryStats.size() == 4){
				for(int j=0;j < memoryStats.size();){
					Long crrCommitedMem = (Long)memoryStats.get(j);
					j++;
					Long crrInitialMem = (Long)memoryStats.get(j);
					j++;
					Long crrMaxMem = (Long)memoryStats.get(j);
					j++;
					Long crrUsedMem = (Long)memoryStats.get(j);
					j++;
					committedMemory = crrCommitedMem.doubleValue();
					initialMemory = crrInitialMem.doubleValue();
					// The third element, held in crrMaxMem, goes to usedMemory and is published
					// third; the fourth, held in crrUsedMem, goes to maxMemory and is published
					// fourth.
					usedMemory = crrMaxMem.doubleValue();
					maxMemory = crrUsedMem.doubleValue();
					
					// Bytes to megabytes by dividing by 1,048,576, e.g. 268,435,456 bytes becomes
					// 256.
					initialMemory=initialMemory/(1024*1024);
					committedMemory=committedMemory/(1024*1024);
					usedMemory=usedMemory/(1024*1024);
				}
			}
		ArrayList newMeasure = new ArrayList();
		
		newMeasure.add(new Double(committedMemory));
		newMeasure.add(new Double(initialMemory));
		newMeasure.add(new Double(usedMemory));
		newMeasure.add(new Double(maxMemory));
		
		// Populate measurements
				addNewMeasure(key,newMeasure);
			}
			}
		}
	}else{
		double committedMemory=-5;
		double initialMemory=-5;
		double maxMemory=-5;
		double usedMemory=-5;
		String key = "";
		try{
			ArrayList memoryPollList=getDataFromUrlConnection();
			if(memoryPollList !=null && memoryPollList.size() > 0){
				for(int i=0;i < memoryPollList.size();i++){
					key = (String)memoryPollList.get(i);
				if(key.startsWith("MemoryPool:")){
					StringTokenizer st = new StringTokenizer(key,":");
					if(st.countTokens() == 2){
						st.nextToken();
						key = st.nextToken().trim();
						st = new StringTokenizer(key,",");
						// Expects the pool name followed by four numbers.
						if(st.countTokens() == 5){
							ArrayList list = new ArrayList();
							String name = st.nextToken();
							// Values are rounded to four places before the megabyte division, so
							// results may carry more decimals.
							committedMemory = Double.parseDouble(round(Double.parseDouble(st.nextToken()),4));
							initialMemory = Double.parseDouble(round(Double.parseDouble(st.nextToken()),4));
							initialMemory=initialMemory/(1024*1024);
							committedMemory=committedMemory/(1024*1024);
							usedMemory = Double.parseDouble(round(Double.parseDouble(st.nextToken()),4));
							maxMemory = Double.parseDouble(round(Double.parseDouble(st.nextToken()),4));
							usedMemory=usedMemory/(1024*1024);
							
							list.add(new Double(committedMemory));
							list.add(new Double(initialMemory));
							list.add(new Double(usedMemory));
							list.add(new Double(maxMemory));
							addNewMeasure(name,list);
						}
					}
				}
			}
		}
	}catch(Exception e){
		// A malformed number stops processing of the remaining lines for this period.
		System.out.println(e);
	}
}
}

}
