/*
 * Fetches the ICM thread list over SOAP, splits each returned row into five fields and reports,
 * per thread name, a status code, a request-type code and a request rate. computeMeasures runs
 * debugComputeMeasures with measures added to the monitor, while main runs one pass that only
 * prints. The rate comes from the per-instance monHash, which keeps each name's last request
 * count, so a name seen for the first time gets a rate of 0.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class SapWasIcmTest extends SapControlBase {

  /**
   * Static list shared by every instance; only the first constructor call fills it.
   */
  private static ArrayList elemList = new ArrayList();
  private static Hashtable requestTypes = new Hashtable();
  /**
   * SOAP operation name used both to build the request and to invoke it.
   */
  private static String operation = "ICMGetThreadList";
  private Hashtable monHash = new Hashtable();
	
	public SapWasIcmTest(String[] args) {
		super(args);
		synchronized (elemList) {
			// The five names also fix the field order of each parsed row, which the tokenizer
			// reads back as name, id, requests, status and request type.
			if (elemList.isEmpty()) {
		elemList.add("name");		
		elemList.add("id");
		elemList.add("requests");
		
		elemList.add("status");
    elemList.add("requesttype");
			}
		}
	}
	
	public void computeMeasures(Hashtable params) {
		debugComputeMeasures(true);		
	}

  public void debugComputeMeasures(boolean useMonitor) {
		ArrayList measureList = new ArrayList();
		ArrayList parseReqtypes = new ArrayList();
		// monHash is kept across calls, so the previous count for a name gives the rate below.
		Object readReq = null;
		Object readRes = null;
		Object writeReq = null;
		Object writeRes = null;
		Object semwait = null;
		int cnt = -1;
		try {
			String soapReq = getSoapRequest(operation);
			String soapResponse = invokeOperation(soapReq, operation,wsdlUrl, os_user, os_pass);
			// The result picks the branch below: 1 parses the rows, 0 means no output, -1 means
			// the listed tags are missing, and any other value is reported as unknown.
			int isValid = checkForExactSoapResponse(elemList, soapResponse, ("<thread/>"));
			if (soapResponse == null || soapResponse.trim().length() == 0) {
				printOut("Error " + entity + " : cannot get soap response from invokeOperation()");
			} else if (soapResponse.indexOf("faultcode") >= 0 || soapResponse.indexOf("faultstring") >= 0) {
				errMsg = getFaultMessage(soapResponse);
				printOut("Error " + entity + " : " + errMsg);
			} else {
				if (isValid == 1) {
					ArrayList parsedList;
					if ((parsedList = parseXML(elemList, soapResponse, delimiter)).size() == 0) {
						printOut("Error " + entity + " : in parsedList "+ parsedList);
					} else {
						for (int i = 0; i < parsedList.size(); i++) {
							// A fresh list per row, since each one is handed to addNewMeasure
							// under its thread name.
							measureList = new ArrayList();
							StringTokenizer st = new StringTokenizer(parsedList.get(i).toString(), delimiter);
							// Any row without exactly five tokens is skipped. StringTokenizer
							// skips empty fields, so one blank value shifts the count.
							if (st.countTokens() != 5){
								logToErrorFile("ERROR : "+entity,"No of tokens are lessthan elements required at : ",parsedList.get(i).toString());
								printOut("ERROR : "+ entity + " No of tokens are lessthan elements required at : "+parsedList.get(i).toString());
								continue;
							}
							String name = st.nextToken().trim();
							String id = st.nextToken().trim();
							String requests = st.nextToken().trim();
							String status = st.nextToken().trim();
              String reqType = st.nextToken().toLowerCase().trim();
							
							if (status == null) status = "Not Available";
							// A "-" or empty status becomes "Not Available" and a "-" or empty
							// request count becomes 0; together these select status code 2 further
							// down.
							if ( (status.equals("-") || status.length() == 0)) status = "Not Available";
							if (requests == null || requests.equals("-") || requests.length() == 0) {
								requests = "0";
							}
								
							// A non-numeric count throws here, and the outer catch then ends the
							// pass, so rows after it are not reported.
							double reqs = Double.parseDouble(requests);
							Object readWrite = null;
							double prevReqs=0;
							double diffReqs=0;
							// Only a name seen on an earlier call gets a difference: counts 120
							// then 150 give 30, while a drop such as 150 then 10 gives -5.
							if(monHash != null && monHash.containsKey(name))
							{
							  Double dblObj = (Double)monHash.get(name);
							  if(dblObj!=null)
								prevReqs = dblObj.doubleValue();
							  if(dblObj==null)
							    prevReqs = 0;
							  diffReqs = reqs-prevReqs;	
							  if(diffReqs<0)
  							    diffReqs = -5;
							}

							// Stored after the difference is taken, so the next call compares
							// against this run's count.
							monHash.put(name, new Double(reqs));

							if(measurePeriod == 0) measurePeriod = 300;
							// The difference is spread over the period in seconds: with
							// measurePeriod 60000 and a difference of 30, the rate is 30 / 60 =
							// 0.5. A zero difference over a zero divisor gives NaN, which the next
							// line turns into 0.
							double actualMeasure = diffReqs/(double)(measurePeriod/1000);
							if (Double.isNaN(actualMeasure)) actualMeasure = 0;
							// -5 stays for types that match nothing. The checks run in order and a
							// later match overwrites an earlier one, so "shut" wins over "time".
							// Inside the read and write groups, "req" and "res" choose request or
							// response. Any "wait" type containing "resp" gets 13 whether or not
							// it names serv or clnt. Only an exact "nop" gives 0.
							int intReqType = -5;
							
              if (reqType.equalsIgnoreCase("nop")){
                intReqType = 0;
              }else{
                if (reqType.indexOf("admin")>=0) intReqType = 1;
                if (reqType.indexOf("read")>=0){
                  if (reqType.indexOf("req")>=0) intReqType = 2;
                  if (reqType.indexOf("res")>=0) intReqType = 3;
                }
                if (reqType.indexOf("write")>=0){
                  if (reqType.indexOf("req")>=0) intReqType = 4;
                  if (reqType.indexOf("res")>=0) intReqType = 5;
                }
                if (reqType.indexOf("connect")>=0){
                  if (reqType.indexOf("open")>=0) intReqType = 6;
                  if (reqType.indexOf("close")>=0) intReqType = 7;
                  if (reqType.indexOf("accept")>=0) intReqType = 8;
                }
                if (reqType.indexOf("time")>=0) intReqType = 9;
                if (reqType.indexOf("shut")>=0) intReqType = 14;
                if (reqType.indexOf("wait")>=0){
                  if (reqType.indexOf("data")>=0) intReqType = 10;
                  if (reqType.indexOf("resp")>=0){
                    if (reqType.indexOf("serv")>=0) {
                    }
                    if (reqType.indexOf("clnt")>=0){
                    }
                    {
                      intReqType = 13;
                    }
                  }
                }

								if (intReqType == -5) {
								  printOut("DEBUG : New request type in SapWasIcmTest = " + reqType);
								}
							}

							// Status codes: running 0, idle 1, and "Not Available" with zero
							// requests 2; anything else keeps -5 and is printed.
							int intStatus = -5;
							if (status.equalsIgnoreCase("running")) intStatus = 0;
							else if (status.equalsIgnoreCase("idle")) intStatus = 1;
							else if (status.equals("Not Available") && requests.equals("0")) intStatus = 2;
							else printOut("DEBUG : New status in SapWasIcmTest = " + status);

							// Each measure list holds, in order, the status code, the request-type
							// code and the rate.
							measureList.add(new Double(intStatus));
							measureList.add(new Double(intReqType));
							measureList.add(new Double(actualMeasure));
							
							if(useMonitor) addNewMeasure(name,measureList);
						}
						return;
					}
				} else if (isValid == 0) {
					printOut("No output for: " + entity);
				} else if (isValid == -1) {
					printOut("Specified tags are not available in SoapResponse : " + entity + " : Elements List = " + elemList + "and SoapResponse = " + soapResponse);
				} else {
					printOut("Unknown Error occured. Please debug.");
				}
				return;
			}
		} catch (Exception ex) {
			// Any exception, including the parse error above, ends the pass; measures already
			// added for earlier rows stay.
			printOut("ERROR : " + entity + " Exception in computeMeasures :: " + ex);
			logToErrorFile ("ERROR : ", entity, "Exception in computeMeasures :: " + ex);					  
		}
	}
		
	public static void main(String[] args) {
		SapWasIcmTest testObj = new SapWasIcmTest(args);
    testObj.decryptPassword();
		testObj.debugComputeMeasures(false);
	}
}
