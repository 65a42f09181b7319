/*
 * Looks up the HTTP settings list stored in httpParamSettingsHash under reportingName and turns
 * its first 15 entries into display strings. It then passes those strings to addNewMeasure as one
 * row. computeMeasures calls collectMetrics before reading the table. A missing entry, a list
 * shorter than 15, or any exception (such as a ClassCastException from a wrongly typed entry) sets
 * configError, and then no row is added. Absent, empty or negative values all display as "-".
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class CtxNsSetHttpParams_cf extends CtxNsConfigTestBase {

    /**
     * Passes the arguments to the base class, then sets the measure count from the inherited
     * measureCount field and turns the config-info test flag off.
     */
    public CtxNsSetHttpParams_cf(String[] args) {
        super(args);
        setMeasureCount(measureCount);
        setConfigInfoTestFlag(false);
    }

    /**
     * The params argument is never read; all input comes from httpParamSettingsHash, filled by
     * collectMetrics.
     */
    public void computeMeasures(Hashtable params) {
        try {
            collectMetrics();
            ArrayList info = null;

			// A null table or a missing key both leave info null, which the size test below
			// reports as a config error.
			if (httpParamSettingsHash != null && httpParamSettingsHash.containsKey(reportingName)) {
				info = (ArrayList)httpParamSettingsHash.get(reportingName);
			} 

			// Each value's meaning is its index, so a list with fewer than 15 entries cannot be
			// mapped; entries past index 14 are ignored.
			if (info == null || info.size() < 15) {
                configError = true;
                return;
            }

			// Each cast assumes that exact type at that index; a mismatch throws
			// ClassCastException, which the catch below turns into configError.
			Integer[] timeoutInMinutes = (Integer[])info.get(0);
			Long securedTimeoutInMinutes = (Long)info.get(1);
			Long invalidationCount = (Long)info.get(2);
			String logoutURL = (String)info.get(3);
			String errorURL = (String)info.get(4);
			String defaultURL = (String)info.get(5);
			String enableFormLogin = (String)info.get(6);
			String loginURL = (String)info.get(7);
			String defaultFormLoginURL = (String)info.get(8);
			String authenticationMethod = (String)info.get(9);
			String persistentCookies = (String)info.get(10);
			String persistentCookiesMaxAge = (String)info.get(11);
			Long invalidationTimeoutInMinutes = (Long)info.get(12);
			String realmName = (String)info.get(13);
			String extraSetting = (String)info.get(14);

			String timeoutInMinutesStr = "-";
			// Example: values {30, null, 60} give "30,60"; an empty array, or one holding only
			// nulls, leaves the "-" default.
			if (timeoutInMinutes != null && timeoutInMinutes.length > 0) {
				// joins the non-null values with commas
				boolean first = true;
				int size = timeoutInMinutes.length;
				for (int i=0; i<size; i++) {
					Integer val = timeoutInMinutes[i];
					if (val == null) {
						continue;
					}
					if (first) {
						timeoutInMinutesStr = val.intValue() + "";
						first = false;
					}
					else {
						timeoutInMinutesStr = timeoutInMinutesStr + "," + val.intValue();
					}
				}
			}
			String securedTimeoutInMinutesStr = "-";
			// A null Long becomes -5 so it fails the >= 0 test like a stored negative: 0 shows as
			// "0", while -1 and null both show as "-".
			long securedTimeoutInMinutesVal = (securedTimeoutInMinutes != null) ? securedTimeoutInMinutes.longValue() : -5;
			if (securedTimeoutInMinutesVal >= 0) {
				securedTimeoutInMinutesStr = securedTimeoutInMinutesVal + "";
			}
			String invalidationCountStr = "-";
			long invalidationCountVal = (invalidationCount != null) ? invalidationCount.longValue() : -5;
			if (invalidationCountVal >= 0) {
				invalidationCountStr = invalidationCountVal + "";
			}
			// Null and zero-length strings both show as "-", so a blank setting looks the same as
			// a missing one in the output.
			String logoutURLStr = (logoutURL == null || logoutURL.length() <= 0) ? "-" : logoutURL;
			String errorURLStr = (errorURL == null || errorURL.length() <= 0) ? "-" : errorURL;
			String defaultURLStr = (defaultURL == null || defaultURL.length() <= 0) ? "-" : defaultURL;
			String enableFormLoginStr = (enableFormLogin == null || enableFormLogin.length() <= 0) ? "-" : enableFormLogin;
			String loginURLStr = (loginURL == null || loginURL.length() <= 0) ? "-" : loginURL;
			String defaultFormLoginURLStr = (defaultFormLoginURL == null || defaultFormLoginURL.length() <= 0) ? "-" : defaultFormLoginURL;
			String authenticationMethodStr = (authenticationMethod == null || authenticationMethod.length() <= 0) ? "-" : authenticationMethod;
			String persistentCookiesStr = (persistentCookies == null || persistentCookies.length() <= 0) ? "-" : persistentCookies;
			String persistentCookiesMaxAgeStr = (persistentCookiesMaxAge == null || persistentCookiesMaxAge.length() <= 0) ? "-" : persistentCookiesMaxAge;
			String invalidationTimeoutInMinutesStr = "-";
			long invalidationTimeoutInMinutesVal = (invalidationTimeoutInMinutes != null) ? invalidationTimeoutInMinutes.longValue() : -5;
			if (invalidationTimeoutInMinutesVal >= 0) {
				invalidationTimeoutInMinutesStr = invalidationTimeoutInMinutesVal + "";
			}
			String realmNameStr = (realmName == null || realmName.length() <= 0) ? "-" : realmName;
			String extraSettingStr = (extraSetting == null || extraSetting.length() <= 0) ? "-" : extraSetting;
 
            // Output order mirrors input indices 0 to 14, so consumers read each column by
            // position.
            ArrayList libertyConfig = new ArrayList();
			libertyConfig.add(timeoutInMinutesStr);
			libertyConfig.add(securedTimeoutInMinutesStr);
			libertyConfig.add(invalidationCountStr);
			libertyConfig.add(logoutURLStr);
			libertyConfig.add(errorURLStr);
			libertyConfig.add(defaultURLStr);
			libertyConfig.add(enableFormLoginStr);
			libertyConfig.add(loginURLStr);
			libertyConfig.add(defaultFormLoginURLStr);
			libertyConfig.add(authenticationMethodStr);
			libertyConfig.add(persistentCookiesStr);
			libertyConfig.add(persistentCookiesMaxAgeStr);
			libertyConfig.add(invalidationTimeoutInMinutesStr);
			libertyConfig.add(realmNameStr);
			libertyConfig.add(extraSettingStr);
 
			addNewMeasure(libertyConfig);
		} catch (Exception e) {
            configError = true;
        }
	}

	/**
	 * Runs one pass; the empty Hashtable only satisfies the signature, since computeMeasures never
	 * reads params.
	 */
	public static void main(String args[]) {
		CtxNsSetHttpParams_cf app = new CtxNsSetHttpParams_cf(args);
		app.computeMeasures(new Hashtable());
	}
}
