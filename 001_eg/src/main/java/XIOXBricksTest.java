/*
 * Polls an XtremIO cluster for each X-Brick's state, SSD count and battery unit count, and sends
 * them as three measures per brick. debugComputeMeasures gets a table of brick names to links from
 * getXBricks, rewrites each link for newer API versions, and has xBrickdata fetch and parse that
 * brick's JSON. xBrickStatus and noOfBatteryUnits turn two of its fields into numbers. A brick
 * whose fetch yields nothing is sent three -5 values, and in debug mode nothing is sent.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Monitors the X-Bricks of an XtremIO device.
 * 
 * The following measures are obtained by using the XtremIO API:
 * XBrick state: 0 when "in_sys", otherwise 1
 * Number of SSDs
 * Number of battery units
 * Default values are passed when no data could be collected.
 */
public class XIOXBricksTest extends XtremIOBase{
	/**
	 * Length of each list given to addNewMeasure: state, SSD count and battery units.
	 */
	private  static final int XTREM_IO_X_BRICKS_MEASURE_COUNT = 3 ;
	
	public XIOXBricksTest(String[] args) {
		super(args);
		
		try
		{
			setMeasureCount(XTREM_IO_X_BRICKS_MEASURE_COUNT);
		}catch(Exception e)
    	{
		     printOut("Error in constructor "+e.toString());
		     putErrorMessageToLogfile("Error in constructor "+e.toString());
    	}		
		}

	public void debugComputeMeasures(Hashtable params, boolean isDebug) {
		try
		{
			long startTime5 = System.currentTimeMillis();
			
			Hashtable xBricksHashtable =  getXBricks();
			  System.out.println("XBricks  :"+xBricksHashtable) ;
			
			  printOut("xBricksHashtable "+xBricksHashtable, false);
			
			Enumeration brickNames =  xBricksHashtable.keys();
			while(brickNames != null && brickNames.hasMoreElements()){
			
				String brickName = (String)brickNames.nextElement();
				String brickhrefUrl = (String)xBricksHashtable.get(brickName);
				
					// Same rewrite as for volumes: for API versions above 1, the last path segment
					// is replaced by a name and cluster-name query.
					if(brickhrefUrl.lastIndexOf("/")> -1 && (xioAPIVersion > 1))
					{
						String tempHrefData =brickhrefUrl;
						brickhrefUrl = tempHrefData.substring(0,tempHrefData.lastIndexOf("/"));
						printOut("Temp href :"+brickhrefUrl);
						brickhrefUrl =brickhrefUrl+"?name="+brickName+"&cluster-name="+monitoredCluster;	
					}
				
					printOut("XBrick Name  :"+brickName+" href  :"+brickhrefUrl);
				
					ArrayList measureArrayList = xBrickdata(brickhrefUrl);
				
					// An empty list means the fetch, the parse or the content lookup failed before
					// any value was added. A partly filled list, left when a later step throws, is
					// sent as it is.
					if(measureArrayList != null && !measureArrayList.isEmpty() && measureArrayList.size() > 0   ) {
						
						printOut("XBrick Name  :"+brickName+" measureArrayList  :"+measureArrayList, true);
							if(!isDebug){    
									addNewMeasure(brickName, measureArrayList) ;
								}

					}else
					{
						// Didn't get any values so assigning default values
						for(int i=0;i<XTREM_IO_X_BRICKS_MEASURE_COUNT;i++)				    			
							measureArrayList.add(new Double(-5));
						
						if(!isDebug){    
							addNewMeasure(brickName, measureArrayList) ;
						}
						
						printOut("XBrick Name  :"+brickName+" measureArrayList(Passing defaultvalues) :"+measureArrayList, true);
						
					}
			}
			
			long endTime5 = System.currentTimeMillis();
			
			long timeTakenToAPICall5= (endTime5-startTime5);			
			printOut("Total time(millis) took to this computeMeasure call :"+timeTakenToAPICall5);
	
		}catch(Exception e)
    	{
    		printOut("Error in debugComputeMeasure "+e.toString());
    		putErrorMessageToLogfile("Error in debugComputeMeasure "+e.toString());
    	}
	    	
    }

    public void computeMeasures(Hashtable params) {
    	 debugComputeMeasures(params, false);
	}
   
    /**
     * Runs one debug cycle, which fetches and prints but sends nothing.
     */
    public static void main(String[] args) {
		new XIOXBricksTest(args).debugComputeMeasures(new Hashtable(), true) ;	
	}

	/**
	 * Returns state, SSD count and battery count in that order. An empty response, or a failed
	 * parse (json stays null, so the content lookup throws into the catch), leaves the list empty.
	 */
	private ArrayList xBrickdata(String brickhrefUrl) {
		ArrayList measureArrayList =new ArrayList();
	 
		try{
			 String xBrickJSONData =  getJSONDataFromURL(brickhrefUrl);
			 JSONObject json = null;
			 if(xBrickJSONData != null && xBrickJSONData.length() > 0 ){
			    JSONParser parser = new JSONParser();
			    try {
			        	json = (JSONObject) parser.parse(xBrickJSONData);
			    } catch (ParseException e) {
			            e.printStackTrace();
			    }
			    	        
			    json = (JSONObject)json.get("content");
			    double xBrickSatusDouble = 0.0;
			    
			    xBrickSatusDouble = xBrickStatus((String) json.get("brick-state"));
			    
		    	printOut("XEnv state  :"+xBrickSatusDouble);
			    measureArrayList.add(new Double(xBrickSatusDouble)) ;
			           	 
		    	double noOfSSDsDouble=0.0;
		    	noOfSSDsDouble= getValueFromJSONObject(json, "num-of-ssds", true);
		    	printOut("No Of SSDs   :"+noOfSSDsDouble);
			    measureArrayList.add(new Double(noOfSSDsDouble)) ;
				    	    	
			    double noOfBatteryDouble=noOfBatteryUnits(json,"ups-list");
			    measureArrayList.add(new Double(noOfBatteryDouble)) ;
			 }
		}catch(Exception e)
		{
			printOut("Error in xBrickdata "+e.toString());
			putErrorMessageToLogfile("Error in  xBrickdata"+e.toString());
		}
		return measureArrayList;
    }


	/**
	 * Maps brick-state without regard to case: in_sys or IN_SYS gives 0, any other nonblank text
	 * gives 1, and null or blank gives -5.
	 */
	private  double xBrickStatus(String statusStr) {
		double statusDouble =-5 ;
		 try
		 {
			 
		  if(statusStr != null && statusStr.trim().length() != 0)
	       {
			 
			  if(statusStr.equalsIgnoreCase("in_sys")){
				 statusDouble =0;
			 }else{
				 statusDouble =1 ;
			 	}
		   	}else
		   	{
		   	    statusDouble =-5;
		   	}
		 }catch(Exception e)
		 {
			 printOut("Error in xBrickStatus "+e.toString());
				putErrorMessageToLogfile("Error in  xBrickStatus"+e.toString());
		 }
		return statusDouble;
	}
	
	/**
	 * Counts the entries of the JSON array under property, so a ups-list with two entries gives 2.
	 * A missing key, a null or empty object, or a value that is not an array gives 0.
	 */
	double noOfBatteryUnits(JSONObject object,String property)
	{
		 double batteryCount =0 ;
		 if(object != null && !object.isEmpty())
		 {
			 try
			 {
			 	JSONArray batterunitArray = (JSONArray)object.get(property);
			 	if(batterunitArray != null)
			 	{
			 		batteryCount = batterunitArray.size() ;
					 }
			 }catch(Exception e)
			 {
				 printOut("Error in noOfBatteryUnits "+e.toString());
					putErrorMessageToLogfile("Error in noOfBatteryUnits "+e.toString());
			 }
		 }
		 else
		 {
			 printOut("jsonObject is  null or empty for the parameter :"+property);
		 }
			
		 return batteryCount;
	}
}
