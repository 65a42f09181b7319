/*
 * Chooses, by the first character of the Jco_version parameter, between SapMonsJco2_cf and
 * SapMonsJco3_cf. It forwards measure collection, logging and password decryption to whichever one
 * it built. At most one of ms2 and ms3 is created, and each method checks the same prefix before
 * using it.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class SapMons_cf extends GenericTest{

	SapMonsJco2_cf ms2 = null;
	SapMonsJco3_cf ms3 = null;
	String jcoVersion = null;

	public SapMons_cf(String[] initCriteria){
		super(initCriteria);
		jcoVersion = getValueForParam("Jco_version");
		if (jcoVersion.startsWith("2")){
			ms2 = new SapMonsJco2_cf(initCriteria);
		}
		if (jcoVersion.startsWith("3")){
			ms3 = new SapMonsJco3_cf(initCriteria);
		}

	}//constructor

	public void computeMeasures(Hashtable params){

		Hashtable MeasHT = null;
		if (jcoVersion.startsWith("2")){
			MeasHT = ms2.getMeasures();
		}
		if (jcoVersion.startsWith("3")){
			MeasHT = ms3.getMeasures();
		}

		// Each map key becomes a measure descriptor, and its list becomes the measure values.
		Enumeration msKeys = MeasHT.keys();
		ArrayList ag = null;
		ArrayList values = null;
		while (msKeys.hasMoreElements()){
			String key = (String)msKeys.nextElement();
			values = (ArrayList)MeasHT.get(key);
			addNewMeasure(key,values);
		}//while
	}//computeMeasures(Hashtable measures)

	public void printOut(String s){
		if (jcoVersion.startsWith("2")){
			ms2.printOut(s);
		}
		if (jcoVersion.startsWith("3")){
			ms3.printOut(s);
		}

	}//printOut(String s)

	public void decryptPassword(){
		if (jcoVersion.startsWith("2")){
			ms2.decryptPassword();
		}
		if (jcoVersion.startsWith("3")){
			ms3.decryptPassword();
		}
	}//decryptPassword();

	public static void main(String[] args){
		for (int i = 0; i < args.length; i++){
			if (args[i].equalsIgnoreCase("-password")){
				args[i+1] = EgCrypt.decrypt(args[i+1]);
				break;
			}
		}

		SapMons_cf msm = new SapMons_cf(args);
		msm.decryptPassword();
		if (msm.jcoVersion.startsWith("2")){
			SapMonsJco2_cf.main(args);
		}
		if (msm.jcoVersion.startsWith("3")){
			SapMonsJco3_cf.main(args);
		}
	}//main

}//SapMons_cf
