import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;

/*=============================================================================================================
  Measures: Free Memory, Used Memory, Total Memory, Thread Count
  =============================================================================================================*/

public class JbJVMTest extends EgJbBase{

	/*Names of the values read from the server*/
    String[] as = {"FreeMemory", "TotalMemory", "ActiveThreadCount"};
    /**
     * The key passed to encrypt() for the non-JMX path.
     */
    String s_whoami = "JbJVMTest";

	/*
	  ==================================================================================
	  * @function public JbJVMTest(String args[])
	  * @purpose : Constructor; sets the number of measures.
   	  ==================================================================================
   	*/
    public JbJVMTest(String args[]) {

        super(args);
        // Free, used, total and thread count, in that order, as in the list built below.
        setMeasureCount(4);
    }

	/*
		======================================================================================================
		* @function 	public void computeMeasures(Hashtable hashtable)
		* @purpose 		: Function compute the JVM values from the jboss server
		======================================================================================================
	*/
	public void computeMeasures(Hashtable hashtable) {

        Properties properties = null;

		if(viaJmx)
		{
			properties = getJbJVMDetails("jboss.system:type=ServerInfo");
		}
		else

        {
            properties = encrypt(s_whoami);
        }

		b_printStack = true;

        // No data is reported as -1 for all four measures, so the test still produces a row.
        if(properties == null || properties.size() == 0) {

            logToErrorFile("Error", this.s_servletName, "Got no results from JBoss for JbJVMTest.");
            ArrayList arraylist = new ArrayList();

            arraylist.add(D_minusOne);
            arraylist.add(D_minusOne);
            arraylist.add(D_minusOne);
            arraylist.add(D_minusOne);
            addNewMeasure(arraylist);
        } else {

			/*Get the JVM Details needed from the Oject*/
            String font = properties.getProperty(as[0]);
            String font1 = properties.getProperty(as[1]);
            String font2 = properties.getProperty(as[2]);


            // Double.parseDouble throws on a missing attribute. Any of the three reads can end the
            // call.
            double measure = Double.parseDouble(font);  //JVM new Free memory
            // Both memory values are converted to MB before the subtraction. For example, 512
            // total and 200 free give 312 used.
            measure = measure/BtoMB;

            double measure2 = Double.parseDouble(font1);  //JVM Total Memory
            measure2 = measure2/BtoMB;
            double used_mem = measure2 - measure;

			double measure3 = Double.parseDouble(font2);  //JVM Thread

            ArrayList arraylist1 = new ArrayList();
            arraylist1.add(new Double(measure));//FM
            arraylist1.add(new Double(used_mem)); //UM
            arraylist1.add(new Double(measure2)); //TM
            arraylist1.add(new Double(measure3)); //TT
            addNewMeasure(arraylist1);
        }

    }
}
