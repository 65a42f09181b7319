import java.util.ArrayList;
import java.util.Hashtable;

public class StreamTunable_cf extends GenericTest {

	public StreamTunable_cf(String[] str_Arg) {

		super(str_Arg);
		setMeasureCount(3);
		setConfigInfoTestFlag(false);

	}

	public void computeMeasures(Hashtable params) {

		// Values are added only when the test runs with an agent.
		if (!meAgentless) {

			ArrayList al_measureNames = new ArrayList();
			// Three "##NA##" placeholders, one for each of the three measures set in the
			// constructor.
			for (int i = 1; i <= 3; i++) {
				al_measureNames.add("##NA##");// Default Values: as required to have the configuration tunables.
			}
			addNewMeasure(al_measureNames);

		} // end of if(!meAgentless)

	} // end of compute measure.

	public static void main(String args[]) {

		System.out.println("Hello World!");

	}

}
