/*
 * Defines a dynamic-info test that reports five measures; main runs computeMeasures twice, one
 * second apart, each time with a fresh Hashtable, and parse turns command text into numbers.
 */
import com.egurkha.util.EgUtilities;

import java.util.Hashtable;

public class InodeCacheTest extends GenericTest
{
	public EgUtilities egutil=null;
        private static String cmd = "kstat -n inode_cache";
        private double prevCacheHits = -1;
        private double prevCacheMisses = -1;
        
	public InodeCacheTest(String[] argsArray) 
	{
		super(argsArray);
		egutil = EgUtilities.createInstance();
                setMeasureCount(5);
                isDynamicInfoTest = true;
	}

	public static void main(String[] argsArray) 
	{
		InodeCacheTest yt=new InodeCacheTest(argsArray);
                yt.computeMeasures(new Hashtable());
                try{
                    Thread.currentThread().sleep(1000);
                }catch(Exception e){}
                yt.computeMeasures(new Hashtable());
	}
        
        /**
         * Returns -5.0 instead of throwing when the text is null or not a number.
         */
        private double parse(String src){
            double d = -5.0;
            try{
                d = Double.parseDouble(src);
            }catch(Exception e){}
            return d;
        }

	public void computeMeasures(Hashtable ht) 
        {
	}
}
