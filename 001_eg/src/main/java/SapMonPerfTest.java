/*
 * Routes performance measurement to one of two JCo-specific collectors, chosen from the
 * Jco_version parameter. A missing value or one starting with "2" picks the JCo 2 collector, and
 * one starting with "3" picks the JCo 3 collector. computeMeasures, printOut and getDDData repeat
 * the same check, so each call goes to the collector the constructor built. Measures come back as
 * a Hashtable of key to ArrayList, and each entry is passed to addNewMeasure.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class SapMonPerfTest extends GenericTest {
	SapMonPerfJco2Test mp2=null;
	SapMonPerfJco3Test mp3=null;
	String jcoVersion=null;

	
	public SapMonPerfTest(String[] argsList) {		
		super(argsList);	 
		jcoVersion=getValueForParam("Jco_version");		
		
		// Any other version, such as "4", builds neither collector, so both fields stay null.
		if ((jcoVersion==null) || (jcoVersion.startsWith("2"))) {
			mp2 = new SapMonPerfJco2Test(argsList);	
		} else if (jcoVersion.startsWith("3")) {
			mp3 = new SapMonPerfJco3Test(argsList);	
		}

	}	  
	
	public void computeMeasures(Hashtable params) {
		
		Hashtable newHData = null;
		
		if ((jcoVersion == null) || (jcoVersion.startsWith("2"))) {
			newHData = mp2.getMeasures(params);			
		} else if (jcoVersion.startsWith("3")) {
			newHData = mp3.getMeasures(params);	
			
		}
		
		Enumeration keys = newHData.keys();
	
		Object objLoggedFile = null;
		Object objErrorFile = null;
		 
		while (keys.hasMoreElements()) {
			String key = (String)(keys.nextElement());
			ArrayList al = (ArrayList)(newHData.get(key));
			addNewMeasure(key , al); 
		}
	}
	
	public void printOut(String msg) {
		 if ((jcoVersion == null) || (jcoVersion.startsWith("2"))) {
		   mp2.printOut(msg);		
		 } else if (jcoVersion.startsWith("3")) {
		   mp3.printOut(msg);			
		 }

	}
	
	public synchronized Hashtable getDDData() {
		if ((jcoVersion == null) || (jcoVersion.startsWith("2"))) {
			
			return mp2.ddhash;			
		} else if (jcoVersion.startsWith("3")) {	
			return mp3.ddhash; 
		}
		
		// Reached only when the version starts with neither "2" nor "3".
		return null;
	}
	
		
	public static void main(String[] args) {	 
	

		// Decrypt the value that follows the -password tag.
		for(int i=0;i<args.length;i++)
		{
			if(args[i].equalsIgnoreCase("-password"))
			{
				args[i+1]=EgCrypt.decrypt(args[i+1]);
				break;
			}
		}
		
		// The instance is built only to read Jco_version. The chosen collector's own main then
		// runs the test with the same args, whose password is already decrypted.
		SapMonPerfTest mp = new SapMonPerfTest(args);
		if ((mp.jcoVersion == null) || (mp.jcoVersion.startsWith("2"))) {
			SapMonPerfJco2Test.main(args);			
		} else if (mp.jcoVersion.startsWith("3")) {
			SapMonPerfJco3Test.main(args);				
		}
	} // end main
}
