/*
 * Reports the domain's ConfigurationVersion as configuration measures. computeValues from
 * WebLogicConfigBase must succeed first, and EgXmlConfig.getConfigList then searches the resulting
 * data under "Domain". Each result key names one measure, and its list of values is added under
 * that name.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class WLServerConfigGeneral_cf extends WebLogicConfigBase
{


	/**
	 * Constructor
	 */
	public WLServerConfigGeneral_cf( String[] args )
	{
		super(args);
		setMeasureCount(2);
		setConfigInfoTestFlag( true );
	}

	/**
	 * Computes values for all of the measures in this group and adds the measure to the
	 * measureList for this group.
	 */
	public void computeMeasures( Hashtable params )
	{
		String[] serverQueryParts = { "ConfigurationVersion" };
		ArrayList ar = new ArrayList();
		// Without data nothing can be queried, so the run only flags a config error.
		if( !computeValues() ){
			configError = true;
			return;
		}
		try {



			Hashtable moduleValues = EgXmlConfig.getConfigList(data, "Domain", serverQueryParts);
			System.out.println(moduleValues);
			Enumeration keys = moduleValues.keys();
			String value = "";
			while( keys.hasMoreElements() ) {
				String key = (String)keys.nextElement();
				ar = (ArrayList)moduleValues.get(key);
				StringTokenizer st = new StringTokenizer( key, ">" );

				// The first ">" part of a key is skipped and the second becomes the measure name;
				// a key with one part throws, which sets configError.
				st.nextToken();
				value = st.nextToken();
				addNewMeasure( value, ar );
			}
		} catch ( Exception e ) {
			configError = true;
			e.printStackTrace();
		}

	}

    public static void main( String arr[] ) {
        new WLServerConfigGeneral_cf( arr ).computeMeasures(new Hashtable());
    }
}
