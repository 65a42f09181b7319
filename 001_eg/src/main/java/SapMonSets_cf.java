/*
 * Wraps the JCo 2 or JCo 3 monitor-set collector, chosen by whether Jco_version starts with "2" or
 * "3". It forwards measuring, printing and password decryption to whichever collector was built.
 * computeMeasures passes that collector's single-entry list straight to addNewMeasure.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class SapMonSets_cf extends GenericTest {

	SapMonSetsJco2_cf ms2=null;
	SapMonSetsJco3_cf ms3=null;
	String jcoVersion=null;

	public SapMonSets_cf(String[] argsList) {
		super(argsList);

		getValueForParam("UseJco2");
		
		jcoVersion=getValueForParam("Jco_version");

		if (jcoVersion.startsWith("2")) {
			ms2=new SapMonSetsJco2_cf( argsList);	
		} 

		if (jcoVersion.startsWith("3")) {
			ms3=new SapMonSetsJco3_cf( argsList) ;		
		}

	}	  

	public void computeMeasures(Hashtable params) {
		ArrayList newHData =null;
		if (jcoVersion.startsWith("2")) {
			newHData= ms2.getMeasList();
		} else if (jcoVersion.startsWith("3")) {
			newHData= ms3.getMeasList();
		}

		// newHData stays null when the version starts with neither digit.
		addNewMeasure(newHData);

	}

	public void printOut(String msg) {
		if (jcoVersion.startsWith("2")) {
			ms2.printOut(msg );
		} 

		if (jcoVersion.startsWith("3")) {
			ms3.printOut(msg );
		}
	}

	public void decryptPassword() {
		if (jcoVersion.startsWith("2")) {
			ms2.decryptPassword();
		} 

		if (jcoVersion.startsWith("3")) {
			ms3.decryptPassword();
		}
	}
	
	public static void main(String[] args) {
		for(int i=0;i<args.length;i++)
		{
			if(args[i].equalsIgnoreCase("-password"))
			{
				args[i+1]=EgCrypt.decrypt(args[i+1]);
				break;
			}
		}
						
		SapMonSets_cf msc = new SapMonSets_cf(args);
		// This decrypts the wrapped collector's password, but the collector main called next
		// builds its own instance from args.
		msc.decryptPassword();
		if (msc.jcoVersion.startsWith("2")) {
			SapMonSetsJco2_cf.main(args);
		}

		if (msc.jcoVersion.startsWith("3")) {
			SapMonSetsJco3_cf.main(args);
		}		
	}

}
