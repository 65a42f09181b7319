/*
 * Turns the "Buffers" data into four measures per node. computeMeasures loads data with setData,
 * passes the "Buffers" lines to getOutput, and reads DirectoryUsed, SpaceUsed, HitRatio and Swap
 * for each node through getFromHash, adding them in that order. getOutput groups each
 * "node|metric|value" line into a table keyed by node and then by metric. main decrypts the value
 * after "-password" before the test is built, since the constructor takes the same args.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class R3BufferTest extends EgSapGenericTest {

	double defValue = -1;

	public R3BufferTest(String args[]) {
		super(args);
		this.setMeasureCount(4);
		if (this.isPassive)
			defValue = -5;
	}

	/**
	 * Adds the buffer measures for every node
	 */
	public void computeMeasures(Hashtable ht) {
		setData();
		ArrayList altemp = getData("Buffers");
		System.out.println("Get Data value in altemp  is :" + altemp);

		Hashtable subElements = getOutput(altemp);
		ArrayList alMeas = null;

		// getOutput returns null for a null list or for any malformed line, and then no node gets
		// measures.
		if (subElements != null) {
			Enumeration en = subElements.keys();
			int i = 0;
			while (en.hasMoreElements()) {
				String nodeName = (String) en.nextElement();

				Hashtable ht1 = (Hashtable) subElements.get(nodeName);
				// A node with no metrics is skipped and gets no measure.
				if (ht1 == null || (ht1 != null && ht1.size() == 0)) {
					i++;
					continue;
				}

				Enumeration enVals = ht1.keys();
				alMeas = new ArrayList();
				double directoryUsed = getFromHash(ht1, "DirectoryUsed");
				double spaceUsed = getFromHash(ht1, "SpaceUsed");
				double hitRatio = getFromHash(ht1, "HitRatio");
				// Only a parsed 0 becomes 100; a missing or unparsable hit ratio stays -5 from
				// getFromHash.
				if (hitRatio == 0) {
					hitRatio = 100;
				}
				double swap = getFromHash(ht1, "Swap");

				alMeas.add(new Double(directoryUsed));
				alMeas.add(new Double(spaceUsed));
				alMeas.add(new Double(hitRatio));
				alMeas.add(new Double(swap));

				addNewMeasure(nodeName, alMeas);
				i++;
			}
		}

	}

	/**
	 * Returns -5 when the table or key is missing or the text is not a number, e.g. "12.5" gives
	 * 12.5 and "n/a" gives -5.
	 */
	private double getFromHash(java.util.Hashtable ht, String key) {
		double val = -5;
		if (ht == null)
			return val;
		String temp = (String) ht.get(key);
		if (temp == null) {
			return val;
		}
		try {
			val = Double.parseDouble(temp);
		} catch (Exception e) {
			val = -5;
		}
		return val;
	}

	private Hashtable getOutput(ArrayList altemp) {
		Hashtable ht = new Hashtable();
		if (altemp != null) {
			for (int i = 0; i < altemp.size(); i++) {
				String line = (String) altemp.get(i);
				if (line == null)
					continue;
				StringTokenizer st = new StringTokenizer(line, "|");
				// StringTokenizer drops empty fields, so "app1||7" has two tokens and, like any
				// line without exactly three, makes the whole parse return null.
				if (st.countTokens() != 3)
					return null;
				String node = st.nextToken();
				if (node == null)
					continue;
				String valueCom = st.nextToken();
				if (valueCom == null) {
					continue;
				}
				String value = st.nextToken();
				if (value == null) {
					value = "-5";
				}

				// Later lines add to the node's table, so "app1|SpaceUsed|42" then "app1|Swap|3"
				// give app1 -> {SpaceUsed=42, Swap=3}; a repeated metric keeps the last value.
				Hashtable valuesHT = (Hashtable) ht.get(node);
				if (valuesHT == null)
					valuesHT = new Hashtable();
				valuesHT.put(valueCom, value);
				ht.put(node, valuesHT);

			}// end of for loop
		} else {
			System.out.println("ArrayList is null");
			return null;
		}
		return ht;
	}

	public static void main(String[] args) {

		for (int i = 0; i < args.length; i++) {
			if (args[i].equalsIgnoreCase("-password")) {
				args[i + 1] = EgCrypt.decrypt(args[i + 1]);
				break;
			}
		}

		R3BufferTest bi = new R3BufferTest(args);
		Hashtable ht = new Hashtable();
		bi.computeMeasures(ht);
	}
}
