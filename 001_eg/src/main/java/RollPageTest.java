/*
 * Reads rows listed under the "Entire System" heading and builds one row of two measures: the
 * paging value first, then the roll value. Each row is split on "|" into three fields. The first
 * field selects the row, the second becomes a map key and the third is parsed as a Double. -5
 * fills in for any value that is missing or cannot be parsed. When no row matches at all, a row of
 * two -5 values is added instead.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class RollPageTest extends EgSapGenericTest {

	/**
	 * Fallback row of two -5 values, one per measure, used when getOutput finds nothing.
	 */
	static ArrayList dummyMeasList = new ArrayList();
	static {
		dummyMeasList.add(new Double(-5));
		dummyMeasList.add(new Double(-5));
	}

	public RollPageTest(String[] argsArray) {
		super(argsArray);
		setMeasureCount(2);
	}

	public void computeMeasures(Hashtable ht) {
		debugComputeMeasures(true);
	}

	public void debugComputeMeasures(boolean addMeasures) {
		setData();
		Hashtable measures = getOutput("R3RollPaging", "R3Paging", "Entire System");
		// Null means getData returned no list, and empty means no row passed the filters in
		// getOutput.
		if (measures == null || measures.size() == 0) {
			printOut("adding dummy meas : " + dummyMeasList);
			if (addMeasures)
				addNewMeasure(dummyMeasList);
		} else {
			Double rPaged = getValue("R3PagingUsed", measures);
			Double rRolled = getValue("R3RollUsed", measures);
			ArrayList resultRow = new ArrayList();
			resultRow.add(rPaged);
			resultRow.add(rRolled);
			printOut("adding measures : " + resultRow);
			if (addMeasures)
				addNewMeasure(resultRow);
		}
	}

	/**
	 * A missing key yields -5, the same fallback as the dummy row.
	 */
	private Double getValue(String key, Hashtable hTab) {
		Double lParam = (Double) hTab.get(key);
		if (lParam == null) {
			return new Double(-5);
		}
		return lParam;
	}

	private Hashtable getOutput(String keyWord, String searchStr, String heading) {
		ArrayList outpArray = getData(heading);
		Hashtable htab = new Hashtable();
		if (outpArray != null) {
			for (int li = 0; li < outpArray.size(); li++) {
				String l_outputData = (String) outpArray.get(li);
				if (l_outputData != null) {
					StringTokenizer stringStringTokenizer = new StringTokenizer(l_outputData, "|");
					// Only rows with exactly three non-empty fields count, since StringTokenizer
					// drops empty tokens. For example, "R3Paging|R3PagingUsed|12.5" maps key
					// R3PagingUsed to 12.5.
					if (stringStringTokenizer.countTokens() != 3)
						continue;

					String lMetaData = stringStringTokenizer.nextToken();
					if (lMetaData == null) {
						printOut("Null token");
						continue;
					}

					// This is a substring match, and either keyword is enough.
					boolean pFlag = (lMetaData.indexOf(keyWord) > -1) || (lMetaData.indexOf(searchStr) > -1);
					if (!pFlag)
						continue;

					String pMetaData = stringStringTokenizer.nextToken();
					String lValue = stringStringTokenizer.nextToken();
					if (pMetaData == null)
						continue;

					boolean hFlag = false;
					// The first value seen for a key is kept, and later rows with the same key are
					// ignored.
					if (htab.containsKey(pMetaData))
						hFlag = true;
					if (hFlag == false) {
						Double lDoub = null;
						try {
							lDoub = new Double(lValue);
						} catch (NumberFormatException npe) {
							// An unparsable value is stored as -5, so callers cannot tell it apart
							// from a missing key.
							lDoub = new Double(-5);
						}

						htab.put(pMetaData, lDoub);
					}
				}
			}

			return htab;
		}
		printOut("ArrayList is null");
		return null;
	}

	public static void main(String[] argsArray) {
		for (int li = 0; li < argsArray.length; li++) {
			if (argsArray[li].equalsIgnoreCase("-password")) {
				// The argument after "-password" is replaced in place, so the constructor only
				// sees the EgCrypt.decrypt result.
				argsArray[li + 1] = EgCrypt.decrypt(argsArray[li + 1]);
				break;
			}
		}
		RollPageTest rpTest = new RollPageTest(argsArray);
		rpTest.computeMeasures(new Hashtable());
	}
}
