/*
 * Polls a printer's lifetime page counter over SNMP and reports how many pages were printed since
 * the previous poll. computeMeasures calls fiveminpagecount, which compares the new reading with
 * count_prev, then moves count_prev forward so the next poll measures from this one. A first poll,
 * an empty SNMP result or a counter that went backwards gives -1, and no measure is added.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class PrinterPageCount extends EgSnmpGenericTest {

	private long prev5minpagecount = 0;
	private long lifeprintcount = 0;
	private String pagesprintedlifetime = ".1.3.6.1.2.1.43.10.2.1.4";
	private String comString = null;
	ArrayList pagetime = new ArrayList();
	ArrayList pagecount = new ArrayList();
	private long count_prev = 0;
	private long count_current = 0;

	public static void main(String[] args) {

	}

	public PrinterPageCount(String[] args) {
		super(args); //Parsing the arguments
		setMeasureCount(1);
	}

	/**
	 * Compute measures.
	 */
	public void computeMeasures(Hashtable params) {
		try {
			prev5minpagecount = 0;

			prev5minpagecount = fiveminpagecount();

			//Storing the current page count as the previous value
			if(count_current>0)
			count_prev = count_current;

			ArrayList measureList = new ArrayList();

			measureList.add(new Double(prev5minpagecount));

			if (prev5minpagecount == -1) {
				return;
			}

			addNewMeasure(measureList);

		} catch (Exception e) {
			setErrorMessage(e.toString());
		}
	}

	public long fiveminpagecount() {
		runSnmpCmdForOid(pagesprintedlifetime);

		if (rhs == null || rhs.length <= 0) {
			return -1;
		} else {
			if(rhs[0] != null)
			count_current = Long.parseLong(rhs[0]);// current lifetime page count

			// Example: previous 1200 and current 1250 give 50; on the first poll count_prev is
			// still 0, so the result is -1.
			if (count_prev > 0 && count_current >= count_prev) {
				prev5minpagecount = count_current - count_prev;
			} else {
				prev5minpagecount = -1;
			}

			return prev5minpagecount;
		}

	}
}
