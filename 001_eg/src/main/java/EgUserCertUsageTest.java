/*
 * Fetches user certificate usage rows from the manager's EgCertInfoServlet over HTTP and reads
 * them as one serialized list of string lists. Each row becomes a measure set whose info is its
 * first string and whose values are the remaining strings parsed as doubles. Deserialization is
 * limited to ArrayList and String.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;

public class EgUserCertUsageTest extends GenericTest {

	public EgUserCertUsageTest(String[] args) {
		super(args);
		setMeasureCount(11);
		isDynamicInfoTest = true;
	}

	public void computeMeasures(Hashtable ht) {
		System.out
				.println("[EgUserCertUsageTest] computeMeasures() starting...");
		InputStream rawStream = null;
		try {
			String urlStr = com.eg.EgInstallInfo.urlPrefix + "//" + EgMainAgent.mgrIp + ":" + EgMainAgent.port + "/EgCertInfoServlet?usage=user";
			URL url = new URL(urlStr);
			rawStream = url.openStream();
			ObjectInputStream ois =  new ObjectInputStream(rawStream) {
				// the servlet answers with lists of strings only
				protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					String name = desc.getName();
					// Any other class aborts readObject with InvalidClassException; the catch
					// below then reports no rows at all.
					if (!name.equals(ArrayList.class.getName()) && !name.equals(String.class.getName())) {
						throw new InvalidClassException(name, "Unexpected class in certificate usage data");
					}
					return super.resolveClass(desc);
				}

				protected Class resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
					throw new InvalidClassException("Unexpected proxy class in certificate usage data");
				}
			};
			ArrayList userCertDataEntries = (ArrayList)ois.readObject();
			for (int i = 0; i < userCertDataEntries.size(); i++) {
				// first entry is the info, the rest are the measure values
				ArrayList entry = (ArrayList) userCertDataEntries.get(i);
				ArrayList values = new ArrayList();
				String info = null;
				for (int j = 0; j < entry.size(); j++) {
					Object item = entry.get(j);
					if (j == 0) {
						info = (String) item;
					} else {
						// A non-numeric string throws NumberFormatException, which ends the loop;
						// rows already added stay reported.
						values.add(new Double((String) item));
					}
				}
				addNewMeasure(info, values);
			}
		}
		catch(Exception e){
			System.out.println("[EgUserCertUsageTest] Error in computeMeasures()");
			e.printStackTrace();
		}
		finally {
			// Closing the raw stream here also covers failures thrown before the ObjectInputStream
			// existed.
			if(rawStream != null) {
				try { rawStream.close(); } catch(IOException ignored) { }
			}
		}

	}

	/**
	 * Runs one collection by hand with an empty table.
	 */
	public static void main(String[] args) throws InterruptedException {
		Hashtable ht = new Hashtable();
		EgUserCertUsageTest test = new EgUserCertUsageTest(args);
		test.computeMeasures(ht);
	}

}
