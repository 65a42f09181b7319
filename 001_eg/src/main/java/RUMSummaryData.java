/*
 * Accumulates per-request page timing figures and request-category counts into running totals,
 * then reports them as per-request averages, counts, percentages and a distinct-session count.
 * Each set method adds its argument to a total rather than replacing it, so a caller feeds every
 * request through the setters and reads the results afterwards. Every time average divides by
 * totalRequest, which only setRequestCount builds up, so request counts must be fed in alongside
 * the times. The percentage setters and setRequestPerMinute read the accumulated counts at the
 * moment they are called, so they belong after all counts are in; their getters only format the
 * stored value. The detail lists are collected as lists of lists and handed out as the same
 * objects the class holds.
 */
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;

public class RUMSummaryData{
    /**
     * Running totals start at zero and only grow through their setters; no getter resets them.
     */
    private double totalPageLoadTime =0.0;
    private double totalFrontEndTime = 0.0;
    private double totalDocumentReadyTime = 0.0;
    private double firstByteTime = 0.0;
    private double responseAvailableTime = 0.0;
    private double totalRequest = 0.0;
    private double totalDNSLookUpTime = 0.0;
    private double totalTCPConnectionTime = 0.0;
    private double normalRequestCount = 0.0;
    private double satisfiedRequestCount = 0.0;
    private double slowRequest = 0.0;
    private double frustratedRequest = 0.0;
    private double toleratedRequest = 0.0;
    private double errorRequest = 0.0;
    private double networkTime = 0.0;
    private double domProcessingTime = 0.0;
    private double domDownloadTime = 0.0;
    private double pageRenderingTime = 0.0;
    private double slowPercentage = 0.0;
    private double errorPercentage = 0.0;
    private double normalPercentage = 0.0;
    /**
     * Raw HashSet of session ids, so duplicates collapse and its size is the number of distinct
     * sessions seen.
     */
    private HashSet sessionList = new HashSet();
    private ArrayList RUMData = new ArrayList();
    private ArrayList ddDataList = new ArrayList();
    private ArrayList rscDataList = new ArrayList();
    private double requestPerMinute = 0.0;
    /**
     * One decimal place with a dot as separator whatever the default locale, so the formatted text
     * can be parsed back by new Double; 66.666 formats as 66.7, using DecimalFormat's default
     * half-even rounding.
     */
    DecimalFormat formatter = new DecimalFormat("##.#", new java.text.DecimalFormatSymbols(java.util.Locale.US));
    /**
     * Appends the whole list as one element, so getDDDataList returns a list of lists with one
     * entry per call.
     */
    public void setDDData(ArrayList ddList)
    {
        ddDataList.add(ddList);
    }
    public ArrayList getDDDataList()
    {
        return ddDataList;
    }
    /**
     * Same pattern as setDDData: each call adds one whole list to rscDataList.
     */
    public void setDDResourceData(ArrayList ddResList)
    {
        rscDataList.add(ddResList);
    }
    public ArrayList getDDResourceData()
    {
        return rscDataList;
    }
    /**
     * Adds to the running total; every average getter below divides by this total.
     */
    public void setRequestCount(double reqCount)
    {
        totalRequest = totalRequest + reqCount;
    }
    public Double getRequestCount()
    {
        return (new Double(totalRequest));
    }
    /**
     * Adds to the page-load total; a null argument throws NullPointerException when unboxed, as in
     * every Double setter here.
     */
    public void setPageLoadTime(Double pageLoadTime)
    {
        totalPageLoadTime = totalPageLoadTime + pageLoadTime.doubleValue();
    }
    /**
     * Total divided by request count and rounded to a whole number: 2500 over 3 requests is
     * 833.33, returned as 833.0. With no requests and a zero total, 0/0 is NaN, which Math.round
     * turns into 0.
     */
    public Double getAveragePageLoadTime()
    {
        double average = 0.0;
        try
        {
            average = totalPageLoadTime/totalRequest;
        }
        catch(Exception ie)
        {
            average = 0.0;
           
        }
        return (new Double(Math.round(average)));
    }
    public void setFrontEndTime(Double frontEndinTime)
    {
        totalFrontEndTime = totalFrontEndTime + frontEndinTime.doubleValue();
    }
    public Double getAverageFrontEndTime()
    {
        double average = 0.0;
        try
        {
            average = totalFrontEndTime/totalRequest;
        }
        catch(Exception ie)
        {
            average = 0.0;
        }
        
        return (new Double(Math.round(average)));
    }
    public void setDocumentReadyTime(Double dReadyTime)
    {
        totalDocumentReadyTime = totalDocumentReadyTime + dReadyTime.doubleValue();
    }
    public Double getAverageDocumentReadyTime()
    {
        double average = 0.0;
        try
        {
            average = totalDocumentReadyTime/totalRequest;
        }
        catch(Exception ie)
        {
            average = 0.0;
        }
        return (new Double(Math.round(average)));
    }
    public void setNormalRequestCount(double normReqCount)
    {
        normalRequestCount = normalRequestCount + normReqCount;
    }
    public Double getNormalRequestCount()
    {
        return (new Double(normalRequestCount));
    }
    public void setSlowRequestCount(double slowReqCount)
    {
        slowRequest = slowRequest + slowReqCount;
    }
    public Double getSlowRequestCount()
    {
        return (new Double(slowRequest));
    }
    public void setErrorRequestCount(double errReqCount)
    {
        errorRequest = errorRequest + errReqCount;
    }
    public Double getErrorRequestCount()
    {
        return new Double(errorRequest);
    }
    public void setSatisfiedRequestCount(double satisfiedReqCount)
    {
        satisfiedRequestCount = satisfiedRequestCount + satisfiedReqCount;
    }
    public Double getSatisfiedRequestCount()
    {
        return new Double(satisfiedRequestCount);
    }
    public void setFrustratedRequestCount(double frustratedReqCount)
    {
        frustratedRequest = frustratedRequest +frustratedReqCount;
    }
    public void setToleratedRequestCount(double toleratedReqCount)
    {
        toleratedRequest = toleratedRequest + toleratedReqCount;
    }
    public Double getToleratedRequestCount()
    {
        return new Double(toleratedRequest);
    }
    public Double getFrustratedRequestCount()
    {
        return new Double(frustratedRequest);
    }
    public void setFirstByteTime(Double fByteTime)
    {
             firstByteTime = firstByteTime + fByteTime.doubleValue();
    }
    public Double getAverageFirstByteTime()
    {
        double average = 0.0;
        try
        {
            average = firstByteTime/totalRequest;
        }
        catch(Exception ie)
        {
            average = 0.0;
        }
       
        return (new Double(Math.round(average)));
    }
    public void setResponseAvailableTime(Double responseAvailTime)
    {
        responseAvailableTime = responseAvailableTime + responseAvailTime.doubleValue();
    }
    public Double getAverageResponseAvailableTime()
    {
        double average = 0.0;
        try
        {
            average = responseAvailableTime/totalRequest;
        }
        catch(Exception ie)
        {
            average = 0.0;
        }      
        return (new Double(Math.round(average)));
    }
    public void setNetworkTime(Double nTime)
    {
        networkTime = networkTime + nTime.doubleValue();
    }
    public Double getAverageNetworkTime()
    {
        double average = 0.0;
        try
        {
            average = networkTime/totalRequest;
        }
        catch(Exception ie)
        {
            average = 0.0;
        }
        return (new Double(Math.round(average)));
    }
    public void setDomProcessingTime(Double domTime)
    {
        domProcessingTime = domProcessingTime + domTime.doubleValue();
    }
    /**
     * Returns the per-request average of the accumulated DOM processing time, not the total,
     * rounded like the other averages.
     */
    public Double getDomProcessingTime()
    {
        double average = 0.0;
        try
        {
            average = domProcessingTime/totalRequest;
        }
        catch(Exception ie)
        {
            average = 0.0;
        }
        return (new Double(Math.round(average)));
    }
    public void setDomDownloadTime(Double domDownloadTime)
    {
        this.domDownloadTime = this.domDownloadTime + domDownloadTime.doubleValue();
    }
    /**
     * Also an average per request: a total of 900 over 4 requests gives 225.0.
     */
    public Double getDomDownloadTime()
    {
        double average = 0.0;
        try
        {
            average = domDownloadTime/totalRequest;
        }
        catch(Exception ie)
        {
            average = 0.0;
        }
        return (new Double(Math.round(average)));
    }
    public void setPageRenderingTime(Double pageRenderTime)
    {
        this.pageRenderingTime = this.pageRenderingTime + pageRenderTime.doubleValue();
    }
    /**
     * Per-request average of the summed rendering time, rounded to a whole number.
     */
    public Double getPageRenderingTime()
    {
        double average = 0.0;
        try
        {
            average = pageRenderingTime/totalRequest;
        }
        catch(Exception ie)
        {
            average = 0.0;
        }
        return (new Double(Math.round(average)));
    }    
    /**
     * Counts a session only if it is non-null, non-empty, not the text null in any letter case,
     * and not a single dash; a repeated id adds nothing because the set keeps one copy.
     */
    public void setUserSession(String userSession)
    {
        if((userSession != null) && (!userSession.equalsIgnoreCase("null")) && (userSession.length() != 0))
        {
            if(!userSession.equals("-"))
            {
                sessionList.add(userSession);
            }
        }
    }
    /**
     * Returns the distinct-session count as text, or "-5" when no session has been recorded.
     */
    public String getUserSession()
    {
        int sessionCount = sessionList.size();
        if(sessionCount == 0)
            sessionCount = -5;
        return (String.valueOf(sessionCount));
    }
    /**
     * Appends the measure object; getRUMData returns this same list, so changes made through it
     * show up here.
     */
    public void setRUMData(RUMMeasureData result)
    {
        RUMData.add(result);
    }
    public ArrayList getRUMData()
    {
        return RUMData;
    }
    /**
     * Computes the slow share of all requests from the counts accumulated so far: 3 slow out of 40
     * requests stores 7.5.
     */
    public void setSlowPercentage(Double slowPercentage)
    {
        this.slowPercentage = (slowRequest/totalRequest) * 100;
    }
    /**
     * Formats to one decimal and parses the text back, so 7.5 stays 7.5 and 66.666 becomes 66.7.
     */
    public Double getSlowPercentage()
    {
    	return new Double(formatter.format(slowPercentage));
    }
    public void setErrorPercentage(Double errPercentage)
    {
        // Same calculation from the error count: 2 errors out of 8 requests stores 25.0.
        this.errorPercentage = (errorRequest/totalRequest) * 100;
    }
    public Double getErrorPercentage()
    {
    	return new Double(formatter.format(errorPercentage));
    }
    public void setNormalPercentage(double normalPercentage)
    {
        // Share of normal requests from the running counts: 30 of 40 stores 75.0.
        this.normalPercentage = (normalRequestCount/totalRequest) * 100;
    }
    public Double getNormalPercentage()
    {
    	return new Double(formatter.format(normalPercentage));
    }
    /**
     * The parameter shadows the field, so the total request count is divided by the argument: 120
     * requests with an argument of 4 stores 30.
     */
    public void setRequestPerMinute(Double requestPerMinute)
    {
        this.requestPerMinute = totalRequest/requestPerMinute;
    }
    public Double getRequestPerMinute()
    {
        // Rounded to a whole number when read, not when stored.
        return new Double(Math.round(requestPerMinute));
    }
    public void setTCPConnectionTime(Double tcpConnTime)
    {
        this.totalTCPConnectionTime = this.totalTCPConnectionTime + tcpConnTime.doubleValue();
    }
    /**
     * Per-request average of the summed TCP connection time, rounded like the other averages.
     */
    public Double getTCPConnectionTime()
    {
        double average = 0.0;
        try
        {
            average = totalTCPConnectionTime/totalRequest;
        }
        catch(Exception ie)
        {
            average = 0.0;
        }
        return new Double(Math.round(average));
    }
    public void setDNSLookUpTime(Double dnsLookUpTime)
    {
        this.totalDNSLookUpTime = this.totalDNSLookUpTime + dnsLookUpTime.doubleValue();
    }
    /**
     * Per-request average of the summed DNS lookup time, rounded to a whole number.
     */
    public Double getDNSLookUpTime()
    {
        double average = 0.0;
        try
        {
            average = totalDNSLookUpTime/totalRequest;
        }
        catch(Exception ie)
        {
            average = 0.0;
        }
        return new Double(Math.round(average));
    }
}
