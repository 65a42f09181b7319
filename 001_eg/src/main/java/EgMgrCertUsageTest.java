/*
 * Fetches a serialized list of numeric strings from the manager's EgCertInfoServlet and reports
 * them, parsed to doubles, as one new measure row.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;

public class EgMgrCertUsageTest extends GenericTest {

	public EgMgrCertUsageTest(String[] args)
	{
		super(args);
		setMeasureCount(21);
		isDynamicInfoTest = true;
	}

	public void computeMeasures(Hashtable params)  
	{
		System.out.println("[EgMgrCertUsageTest] computeMeasures() starting");
		ArrayList values = new ArrayList();
		InputStream rawStream = null;

		try {
			URL urlltt = new URL(com.eg.EgInstallInfo.urlPrefix + "//" + EgMainAgent.mgrIp + ":" + EgMainAgent.port + "/EgCertInfoServlet?usage=manager");
			rawStream = urlltt.openStream();
			ObjectInputStream inputStream = new ObjectInputStream(rawStream) {
				// Only ArrayList and String may be deserialized; any other class in the stream
				// ends the read with InvalidClassException.
				protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					String name = desc.getName();
					if(!name.equals(ArrayList.class.getName()) && !name.equals(String.class.getName()))
						throw new InvalidClassException(name, "Unexpected class in stream");
					return super.resolveClass(desc);
				}
			};
			ArrayList ltt = (ArrayList)inputStream.readObject();
			for(int i=0; i < ltt.size(); i++) {
				Object obg = ltt.get(i);
				// Each element must be a String holding a number; a cast or parse failure stops
				// the loop and keeps the values already added.
				values.add(new Double((String)obg));
			}
		}
		catch(Exception e) {
			System.out.println("[EgMgrCertUsageTest] Error in computeMeasures()");
			e.printStackTrace();
		}
		finally {
			if(rawStream != null) {
				try { rawStream.close(); } catch(IOException ignored) { }
			}
		}
		// Runs even after a failure, so a failed fetch still adds a row, possibly empty or
		// partial.
		addNewMeasure(values);
	}

	public static void main(String args[]) throws InterruptedException
	{
		EgMgrCertUsageTest gen = new EgMgrCertUsageTest(args);
		Hashtable h = new Hashtable();
		gen.computeMeasures(h);
	}

}
