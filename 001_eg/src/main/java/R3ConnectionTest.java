/*
 * Chooses the JCo 2 or JCo 3 connection test from the "Jco_version" parameter and forwards
 * measuring, printing and password handling to it. A null version or one starting with "2" picks
 * JCo 2, and one starting with "3" picks JCo 3. Any other value creates neither, so
 * computeMeasures passes null to addNewMeasure and printOut and decryptPassword do nothing.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class R3ConnectionTest extends GenericTest {

	R3ConnectionJco2Test r3c2 = null;
	R3ConnectionJco3Test r3c3 = null;

	String jcoVersion = null;

	public R3ConnectionTest(String[] args) {
		super(args);
		jcoVersion = getValueForParam("Jco_version");
		// The same version check is repeated in each method, so it must stay in step with which
		// delegate is created here.
		if (jcoVersion == null || jcoVersion.startsWith("2")) {
			r3c2 = new R3ConnectionJco2Test(args);
		} else if (jcoVersion.startsWith("3")) {
			r3c3 = new R3ConnectionJco3Test(args);
		}
	}

	public void computeMeasures(Hashtable ht) {
		ArrayList al = null;
		if (jcoVersion == null || jcoVersion.startsWith("2")) {
			al = r3c2.getMeasList();
		} else if (jcoVersion.startsWith("3")) {
			al = r3c3.getMeasList();
		}

		addNewMeasure(al);
	}

	public void printOut(String s) {
		if (jcoVersion == null || jcoVersion.startsWith("2")) {
			r3c2.printOut(s);
		} else if (jcoVersion.startsWith("3")) {
			r3c3.printOut(s);
		}
	}

	protected void decryptPassword() {
		if (jcoVersion == null || jcoVersion.startsWith("2")) {
			r3c2.decryptPassword();
		} else if (jcoVersion.startsWith("3")) {
			r3c3.decryptPassword();
		}
	}

	public static void main(String[] args) {
		for (int i = 0; i < args.length; i++) {
			if (args[i].equalsIgnoreCase("-password")) {
				args[i + 1] = EgCrypt.decrypt(args[i + 1]);
				break;
			}
		}
		// The delegated main builds its own test from args and prints its measure list; the
		// instance made here is used only for decryptPassword and the version choice.
		R3ConnectionTest r3c = new R3ConnectionTest(args);
		r3c.decryptPassword();

		if (r3c.jcoVersion == null || r3c.jcoVersion.startsWith("2")) {
			R3ConnectionJco2Test.main(args);
		} else if (r3c.jcoVersion.startsWith("3")) {
			R3ConnectionJco3Test.main(args);
		}

	}
}
