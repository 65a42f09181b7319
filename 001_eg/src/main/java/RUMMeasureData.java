/**
 * Holds one real-user page measurement as a mutable bean: identity, URL and grouping, timing
 * values, client and location details, error text and Apdex flags, filled through setters and read
 * through getters. Numeric timings are kept as primitive doubles but passed in and out as Double,
 * so each such setter unboxes its argument and each getter boxes a fresh value. Two setters do
 * more than store: setBrowser splits a browser string into a name and a version, and
 * setErrorMessage also raises the flag that isError reports.
 */
public class RUMMeasureData{

	private String key = null; //unique key
	private String requestTime = null;
	private String urlString = null;
	private String applicationName = null;
	private String groupName = null;
	private String pageType = null;
	private String sessionId = null;
	private double pageLoadTime = 0.0;//Page Load Time
	/**
	 * The slow-request cut-off. It is read and written only through getSlowTime and setSlowTime,
	 * whose names differ from the field's.
	 */
	private double slowRequestCuttOff = 0.0;
	private double frontEndtime = 0.0; //Front End Time
	private double pageRenderTime = 0.0; //Page Rendering Time
	private double documentReadyTime = 0.0;
	private double documentDownloadTime = 0.0;
	private double documentProcessingTime = 0.0;
	private double firstByteTime = 0.0; //First Byte Time
	private double responseAvailableTime = 0.0; //Response Available Time
	private double serverConnectionTime = 0.0; //Server Connection Time/Back End Time
	private double TCPConnectTime = 0.0; //TCP Connection Time
	private double DNSLookupTime = 0.0; //DNS Lookup Time
	private double normalPercentage = 0.0;
	private double slowPercentage = 0.0;
	private double errorPercentage = 0.0;
	private String userSession = null;
	private String ipAddress = null;
	private String device = null;
	private String browser = null;
	private String browserVersion = null;
	private String os = null;
	private String country = null;
	private String region = null;
	private String city = null;
	private double latitude = 0.0;
	private double longitude = 0.0;
	/**
	 * Stored exactly as passed to setSlowRequest. Nothing in this class compares pageLoadTime
	 * against slowRequestCuttOff to work this value out.
	 */
	private boolean isSlowRequest = false;
	private String errorMessage = null;

	/**
	 * Stored and returned as given. No method here uses it to decide isError or isErrorRequest.
	 */
	private String ignoreErrorMessage = null;
	private double requestPerMinute = 0.0;
	private String userAgent = null;
	private String timeZone = null;
	private String country_code = null;
	private String referrer = null;
	private String resourceTimingDetails = null;
	//Apdex Data
	private boolean isError = false;//apdex computation
	/**
	 * The three Apdex flags each have their own setter, and nothing here stops more than one of
	 * them being true at once.
	 */
	private boolean isSatisfied = false;
	private boolean isTolerating = false;
	private boolean isFrustrated = false;

	/**
	 * Unboxes the argument, so passing null throws NullPointerException. The same holds for every
	 * setter here that takes a Double.
	 */
	public void setRequestPerMinute(Double requestPerMinute){
		this.requestPerMinute = requestPerMinute.doubleValue();
	}
	
	/**
	 * Boxes the primitive into a new Double on each call. A value that was never set therefore
	 * reads back as 0.0, never null, as with every Double getter here.
	 */
	public Double getRequestPerMinute(){
		return new Double(this.requestPerMinute);
	}

	public void setSlowPercentage(Double slowPercentage){
		this.slowPercentage = slowPercentage.doubleValue();
	}
	
	public Double getSlowPercentage(){
		return new Double(this.slowPercentage);
	}

	public void setErrorPercentage(Double errorPercentage){
		this.errorPercentage = errorPercentage.doubleValue();
	}
	
	public Double getErrorPercentage(){
		return new Double(this.errorPercentage);
	}

	public void setUserSession(String userSession){
		this.userSession = userSession;
	}
	
	public String getUserSession(){
		return this.userSession;
	}

	public String getKey(){
		return this.key;
	}

	public void setKey(String key){
		this.key = key;
	}

	public String getRequestTime(){
		return this.requestTime;
	}

	public void setRequestTime(String requestTime) {
		this.requestTime = requestTime;
	}

	public String getUrlString() {
		return this.urlString;
	}

	public void setUrlString(String urlString) {
		this.urlString = urlString;
	}

	public String getApplicationName() {
		return this.applicationName;
	}

	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}
	public String getGroupName() {
		return this.groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getPageType() {
		return this.pageType;
	}

	public void setPageType(String pageType) {
		this.pageType = pageType;
	}

	public Double getPageLoadTime() {
		return new Double(this.pageLoadTime);
	}

	public void setPageLoadTime(Double pageLoadTime) {
		this.pageLoadTime = pageLoadTime.doubleValue();
	}

	public Double getFrontEndtime() {
		return new Double(this.frontEndtime);
	}

	public void setFrontEndtime(Double frontEndtime) {
		this.frontEndtime = frontEndtime.doubleValue();
	}

	public Double getPageRenderTime() {
		return new Double(this.pageRenderTime);
	}

	public void setPageRenderTime(Double pageRenderTime) {
		this.pageRenderTime = pageRenderTime.doubleValue();
	}
	
	public Double getDocumentReadyTime() {
		return new Double(this.documentReadyTime);
	}

	public void setDocumentReadyTime(Double documentReadyTime) {
		this.documentReadyTime = documentReadyTime.doubleValue();
	}
	
	public Double getDocumentDownloadTime() {
		return new Double(this.documentDownloadTime);
	}

	public void setDocumentDownloadTime(Double documentDownloadTime) {
		this.documentDownloadTime = documentDownloadTime.doubleValue();
	}
	
	public Double getDocumentProcessingTime() {
		return new Double(this.documentProcessingTime);
	}

	public void setDocumentProcessingTime(Double documentProcessingTime) {
		this.documentProcessingTime = documentProcessingTime.doubleValue();
	}
	
	public Double getFirstByteTime() {
		return new Double(this.firstByteTime);
	}

	public void setFirstByteTime(Double firstByteTime) {
		this.firstByteTime = firstByteTime.doubleValue();
	}

	public Double getResponseAvailableTime() {
		return new Double(this.responseAvailableTime);
	}

	public void setResponseAvailableTime(Double responseAvailableTime) {
		this.responseAvailableTime = responseAvailableTime.doubleValue();
	}

	public Double getServerConnectionTime() {
		return new Double(this.serverConnectionTime);
	}

	public void setServerConnectionTime(Double serverConnectionTime) {
		this.serverConnectionTime = serverConnectionTime.doubleValue();
	}
	
	/**
	 * The accessor names say TCPConnection while the field is TCPConnectTime. This pair is the
	 * only way to reach that value.
	 */
	public Double getTCPConnectionTime() {
		return new Double(this.TCPConnectTime);
	}

	public void setTCPConnectionTime(Double TCPConnectTime) {
		this.TCPConnectTime = TCPConnectTime.doubleValue();
	}
	
	public Double getDNSLookUpTime() {
		return new Double(this.DNSLookupTime);
	}
	
	public void setDNSLookUpTime(Double DNSLookupTime) {
		this.DNSLookupTime = DNSLookupTime.doubleValue();
	}

	public String getIpAddress() {
		return this.ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getDevice() {
		return this.device;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	public String getBrowser() {
		return this.browser;
	}

	/**
	 * Normalises a browser string into a name and a version. If any listed name appears in the
	 * input and the input has a space after its first character, the string is split at its last
	 * space: "Firefox 115" gives browser "Firefox" and version "115". A recognised string with no
	 * such space, such as "Safari", is kept whole with version "Unknown". A null string, or one
	 * matching none of the names, becomes "Others" with version "Unknown". Each call overwrites
	 * both fields, and the version has no setter of its own.
	 */
	public void setBrowser(String browser) {
		if(browser!=null)
		{
			// indexOf matches anywhere in the string. "Chrome Mobile 99" is therefore accepted
			// through "Chrome" and split into "Chrome Mobile" and "99".
			if(browser.indexOf("Internet Explorer")!=-1 || browser.indexOf("Opera")!=-1 || browser.indexOf("Chrome")!=-1 || browser.indexOf("iOS Mobile")!=-1 || browser.indexOf("Firefox")!=-1 || browser.indexOf("Android Mobile")!=-1 || browser.indexOf("Safari")!=-1 || browser.indexOf("Microsoft Edge")!=-1  || browser.indexOf("Others")!=-1)
			{
				// The last space must come after index 0. In " Chrome" the only space is at index
				// 0, so the whole string is kept and the version is "Unknown".
				if(browser.lastIndexOf(" ")>0)
				{
					this.browser = browser.substring(0, browser.lastIndexOf(" "));
					//Others.. browser and version name
					if(this.browser.indexOf("Others")>-1)
						this.browserVersion = "Unknown";
					this.browserVersion = browser.substring(browser.lastIndexOf(" ")+1);
				}	
				else
				{
					this.browser = browser;
					this.browserVersion = "Unknown";
				}
			}
			else
			{
				this.browser = "Others";
				this.browserVersion = "Unknown";
			}	
		}
		else
		{
			this.browser = "Others";
			this.browserVersion = "Unknown";
		}
	}
	
	/**
	 * Filled only as a side effect of setBrowser, and null until setBrowser has been called.
	 */
	public String getBrowserVersion(){
		return this.browserVersion;
	}

	public String getOs() {
		return this.os;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public String getCountry() {
		return this.country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getRegion() {
		return this.region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getCity() {
		return this.city;
	}

	public void setCity(String city) {
		this.city = city;
	}
	
	public Double getLatitude() {
		return new Double(this.latitude);
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude.doubleValue();
	}
	
	public Double getLongitude() {
		return new Double(this.longitude);
	}
	
	public void setLongitude(Double longitude) {
		this.longitude = longitude.doubleValue();
	}
	
	public boolean isSlowRequest() {
		return this.isSlowRequest;
	}

	public void setSlowRequest(boolean isSlowRequest) {
		this.isSlowRequest = isSlowRequest;
	}

	public String getErrorMessage() {
		return this.errorMessage;
	}

	/**
	 * Stores the message and, when it is non-null and non-empty, sets isError. A later null or
	 * empty message replaces the text but leaves isError unchanged.
	 */
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
		if(errorMessage!=null && errorMessage.length()>0)
			this.isError = true;
	}

	/**
	 * Works from the stored text on every call rather than from isError. "timeout" gives true,
	 * while "", null or exactly "-" give false, even though setErrorMessage("-") still sets
	 * isError.
	 */
	public boolean isErrorRequest() {
		if(this.errorMessage!=null && this.errorMessage.length()>0 && !this.errorMessage.equals("-"))
			return true;
		else
			return false;
	}

	
	/**
	 * Takes and returns a primitive double, unlike the other percentage accessors, so null cannot
	 * be passed in.
	 */
	public void setNormalPercentage(double normalPercentage) {
		this.normalPercentage = normalPercentage;
	}
	
	public double getNormalPercentage() {
		return this.normalPercentage;
	}

	public Double getSlowTime(){
		return new Double(this.slowRequestCuttOff);
	}

	/**
	 * Only stores the cut-off. isSlowRequest is not recomputed from it.
	 */
	public void setSlowTime(Double slowRequestCuttOff){
		this.slowRequestCuttOff = slowRequestCuttOff.doubleValue();
	}

	public String getIgnoreErrorMessage(){
		return this.ignoreErrorMessage;
	}

	public void setIgnoreErrorMessage(String ignoreErrorMessage){
		this.ignoreErrorMessage = ignoreErrorMessage;
	}

	public void setUserAgent(String ua){
		this.userAgent = ua;
	}

	public String getUserAgent(){
		return this.userAgent;
	}

	public void setTimeZone(String timeZone){
		this.timeZone = timeZone;
	}

	public String getTimeZone(){
		return this.timeZone;
	}

	public void setCountryCode(String country_code){
		this.country_code = country_code;
	}

	public String getCountryCode(){
		return this.country_code;
	}
	
	public void setReferrer(String ref){
		this.referrer = ref;
	}

	public String getReferrer(){
		return this.referrer;
	}


	//Apdex
	public boolean isError(){
		// Reflects only what setErrorMessage has recorded; isErrorRequest is the check that also
		// treats "-" as no error.
		return this.isError;
	}

	public boolean isSatisfied(){
		return this.isSatisfied; 
	}

	public void setSatisfied(boolean satisfied){
		this.isSatisfied=satisfied;
	}

	public boolean isTolerating(){
		return this.isTolerating;
	}

	public void setTolerating(boolean tolerating){
		this.isTolerating=tolerating;
	}

	public boolean isFrustrated(){
		return this.isFrustrated;
	}

	public void setFrustrated(boolean frustrated){
		this.isFrustrated=frustrated;
	}
	
	/**
	 * The resource timing details are kept as one string, which this class never parses.
	 */
	public void setResourceTimingDetails(String resourceTiming){
		this.resourceTimingDetails=resourceTiming;
	}
	
	public String getResourceTimingDetails(){
		return this.resourceTimingDetails;
	}

}
