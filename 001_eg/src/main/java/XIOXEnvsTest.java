/*
 * Reports two measures for each XtremIO XEnv: CPU usage and a numeric state. debugComputeMeasures
 * gets XEnv names and hrefs from getXEnvs, rewrites each href for newer API versions, and calls
 * xEnvdata. xEnvdata parses the JSON "content" object and maps "xenv-state" through xEnvStatus. A
 * result with any entries is passed on as returned, and an empty one is padded with -5 for both
 * measures.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class XIOXEnvsTest extends XtremIOBase
{
    /**
     * Sets how many values each XEnv reports, and also how many -5 placeholders are used when no
     * data comes back.
     */
    private static final int XTREM_IO_XENVS_MEASURE_COUNT = 2;
	
    public XIOXEnvsTest(String[] args) {

        super(args);

        try{

            setMeasureCount(XTREM_IO_XENVS_MEASURE_COUNT);

        }
        catch(Exception e){

            printOut("Error in constructor "+e.toString());
            putErrorMessageToLogfile("Error in constructor "+e.toString());
        }
    }

    /**
     * Collects the measures of every XEnv.
     *
     * @param params not used.
     * @param debugflag when true, the measures are only printed, not reported.
     */

	public void debugComputeMeasures(Hashtable params,boolean debugflag) {

		try{

			long startTime = System.currentTimeMillis();

			// Names map to hrefs; an exception here goes to the outer catch and nothing is
			// reported for any XEnv.
			Hashtable xEnvsHashtable = getXEnvs();
			System.out.println("XEnvs  :"+xEnvsHashtable);
			printOut("xEnvsHashtable"+xEnvsHashtable,false);

			String xEnvName = null;
			String xEnvHref = null;
			String tempHref = null;
			ArrayList measureArrayList = null;

			Enumeration xidEnum = xEnvsHashtable.keys();
			while(xidEnum != null && xidEnum.hasMoreElements()){

                xEnvName = (String)xidEnum.nextElement();
                xEnvHref = (String)xEnvsHashtable.get(xEnvName);

                // Above API version 1.0, "base/xenvs/2" for XEnv "E1" in cluster "C1" becomes
                // "base/xenvs?name=E1&cluster-name=C1"; otherwise the href is used unchanged.
                if(xEnvHref.lastIndexOf("/") > -1 && xioAPIVersion > 1.0) {

                    tempHref = xEnvHref.substring(0,xEnvHref.lastIndexOf("/"));
                    printOut("Temp href :"+tempHref);
                    xEnvHref = tempHref+"?name="+xEnvName+"&cluster-name="+monitoredCluster;
                }

                printOut("XEnv Name  :"+xEnvName+" href  :"+xEnvHref);

                // xEnvdata always returns a list of its own, possibly empty, never null.
                measureArrayList = xEnvdata(xEnvHref);

                // Any non-empty result is reported as it is, even a lone CPU value when reading
                // the state failed, so the entry count is not forced to two here.
                if(measureArrayList != null && !measureArrayList.isEmpty() && measureArrayList.size() > 0){

                    printOut("XEnv Name  :"+xEnvName+" measureArrayList  :"+measureArrayList,true);

                    if(!debugflag) addNewMeasure(xEnvName, measureArrayList);
                    continue;

                }   // if(measureArrayList != null && !measureArrayList.isEmpty() && measureArrayList.size() > 0)

               // Reached only with an empty list, which receives one -5 entry per measure.
               for(int count = 0; count < XTREM_IO_XENVS_MEASURE_COUNT; count++){
                    measureArrayList.add(new Double(-5));
                }   // for(int count = 0; count < XTREM_IO_XENVS_MEASURE_COUNT; count++)

                if(!debugflag) addNewMeasure(xEnvName, measureArrayList);

                printOut("XEnv Name  :"+xEnvName+" measureArrayList(Passing defaultvalues)  :"+measureArrayList, true);
                
			}	// while

			long endTime = System.currentTimeMillis();

			printOut("Total time(millis) took to this computeMeasure call :"+(endTime - startTime));

		}	// try
		catch(Exception e){

	        printOut("Error in debugComputeMeasure "+e.toString());
	        putErrorMessageToLogfile("Error in debugComputeMeasure "+e.toString());
		}
    }	// debugComputeMeasures

    public void computeMeasures(Hashtable params) {

        debugComputeMeasures(params, false);
    }

    public static void main(String[] args) {

        // Debug run: values are printed and never passed to addNewMeasure.
        new XIOXEnvsTest(args).debugComputeMeasures(new Hashtable(),true);
    }

    private ArrayList xEnvdata(String xEnvHref){

        ArrayList measureArrayList = new ArrayList();

        try{

            String xEnvDataStr = getJSONDataFromURL(xEnvHref);

            if(xEnvDataStr != null && xEnvDataStr.length() > 0){

                JSONParser parser = new JSONParser();
                JSONObject xEnv = null;

                try {
                    xEnv  = (JSONObject) parser.parse(xEnvDataStr);
                }
                catch (ParseException e) {
                    e.printStackTrace();
                }

                // A parse failure leaves xEnv null, so this line throws into the outer catch and
                // an empty list is returned, which the caller pads with -5.
                JSONObject contentObject = (JSONObject) xEnv.get("content");

                double cpu_usage = getValueFromJSONObject(contentObject, "cpu-usage",true);

                printOut("CPU Usage  in percent :"+cpu_usage);
                measureArrayList.add(new Double(cpu_usage));

                // A missing key yields null, which xEnvStatus maps to -5; a non-string value
                // throws here, and only the CPU entry is kept.
                String xenvState  = (String) contentObject.get("xenv-state");

				double xenvStateNum = xEnvStatus(xenvState);

                printOut("XEnv state  :"+xenvStateNum);
                measureArrayList.add(new Double(xenvStateNum));
            }   // if(xEnvDataStr != null && xEnvDataStr.length() > 0)

        }   // try
        catch(Exception e){

            printOut("Error in  xEnvdata "+e.toString());
            putErrorMessageToLogfile("Error in  xEnvdata "+e.toString());
        }

        return measureArrayList;
    }

	// 0 for an active XEnv, 1 for any other state, -5 when the state is missing
	private double xEnvStatus(String inputStr){

		double xenvState = -5;

		try{

			// Blank text counts as missing, so "  " gives -5 just as null does.
			if(inputStr == null || inputStr.trim().length() == 0){

				xenvState = -5;
				return xenvState;
			}

			// The match ignores case, so "Active" and "ACTIVE" both give 0; any other text gives
			// 1.
			if(inputStr.equalsIgnoreCase("active")) {
				xenvState = 0;
			}
			else{

				xenvState = 1;
			}
		}	// try
		catch(Exception e){

			printOut("Error in  xEnvStatus "+e.toString());
			putErrorMessageToLogfile("Error in xEnvStatus "+e.toString());
		}

		return xenvState;
	}	// xEnvStatus

}
//XIOXEnvsTest.java class
