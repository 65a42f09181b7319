/*
 * Parses the "portNos" parameter into a list of distinct port strings, and on the first
 * measurement builds a copy of the parameter table with a "targetAppPorts" entry pairing each port
 * with serverIp. That copy is then passed to TcpPortTest's measurement. It is cached in
 * realParamList, so parameters passed on later calls are not used.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class AppConnsTest extends TcpPortTest
{
    String serverIp = null;
    ArrayList ports = new ArrayList();
    private Hashtable realParamList = null;

    public AppConnsTest (String args[])
    {
        super (args);

        setMeasureCount (9*1);
        isDynamicInfoTest = true;

        serverIp = getValueForParam ("serverIp");
        String ports_s = getValueForParam ("portNos");
        if (ports_s != null)
        {
            // Tokens are trimmed, and any token that is not an integer is dropped by the empty
            // catch. The original text is kept, so "80, 443,80,abc" yields ["80","443"].
            StringTokenizer stringtokenizer = new StringTokenizer (ports_s, ",");
            while (stringtokenizer.hasMoreTokens())
            {
                String port_s = stringtokenizer.nextToken().trim();
            try
            {
                Integer.parseInt (port_s);
                if (! ports.contains(port_s)) ports.add (port_s);
            }
            catch (Exception e) {}
            }
        }
    }

    public void computeMeasures (Hashtable params)
    {
        // With no valid port there is nothing to probe and no measure is recorded.
        if (ports.size() == 0)
            return;

        if (realParamList == null)
        {
            realParamList = (Hashtable) params.clone();
            String targetAppPorts = "";
            for (int i=0; i<ports.size(); i++)
            {
                String port = (String) ports.get(i);
                // For ports 80 and 443 and serverIp "host1" this builds
                // "80:host1:80@*:*,443:host1:443@*:*,", and the trailing comma is cut below.
                targetAppPorts += port + ":" + serverIp + ":" + port + "@*:*" + ",";
            }
            if (targetAppPorts.length() > 0)
                targetAppPorts = targetAppPorts.substring (0, targetAppPorts.length()-1);
            realParamList.put ("targetAppPorts", targetAppPorts);
        }
        super.computeMeasures (realParamList);
    }
}
