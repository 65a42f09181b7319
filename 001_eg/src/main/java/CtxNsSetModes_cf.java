/*
 * Reads the list of 19 mode and security setting strings stored in modesHash under reportingName
 * and replaces each null or empty one with "-". It then passes the 19 results to addNewMeasure as
 * one row in the same order. collectMetrics is called before the table is read. A missing entry, a
 * list of fewer than 19 values, or any exception (such as a non-String at some index) sets
 * configError and adds no row. main runs one pass from command-line arguments.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class CtxNsSetModes_cf extends CtxNsConfigTestBase {

    /**
     * Hands the arguments to the base class, then sets the measure count from the inherited
     * measureCount and turns the config-info test flag off.
     */
    public CtxNsSetModes_cf(String[] args) {
        super(args);
        setMeasureCount(measureCount);
        setConfigInfoTestFlag(false);
    }

    public void computeMeasures(Hashtable params) {
        try {
            collectMetrics();
            ArrayList info = null;

			// A null table or an absent key leaves info null, and the size check below reports
			// that as a config error.
			if (modesHash != null && modesHash.containsKey(reportingName)) {
				info = (ArrayList)modesHash.get(reportingName);
			} 

			// All 19 indices are read by position, so a shorter list would throw part way; it is
			// rejected up front instead, and values past index 18 are ignored.
			if (info == null || info.size() < 19) {
                configError = true;
                return;
            } 

			// Every index is cast to String; a value of any other type throws ClassCastException,
			// which the catch below turns into configError.
			String performanceLoggingStr = (String)info.get(0);
			String statefulStr = (String)info.get(1);
			String statelessStr = (String)info.get(2);
			String enableJMXStr = (String)info.get(3);
			String enableAppSecurityStr = (String)info.get(4);
			String enableSecurityIntegrationStr = (String)info.get(5);
			String enableGlobalSecurityStr = (String)info.get(6);
			String enableGlobalSecurityIIOPStr = (String)info.get(7);
			String securityActiveAuthStr = (String)info.get(8);
			String securityUseCollaborator = (String)info.get(9);
			String enableAssemblyDeploymentExtensionStr = (String)info.get(10);
			String applicationMemcacheStr = (String)info.get(11);
			String globalMemcacheStr = (String)info.get(12);
			String libertyStr = (String)info.get(13);
			String extremeIOStr = (String)info.get(14);
			String cgiLaunchStr = (String)info.get(15);
			String drsStr = (String)info.get(16);
			String adminHostStr = (String)info.get(17);
			String useMD5OnWSTokenStr = (String)info.get(18);

			// Each value is overwritten in place: null or zero-length becomes "-", while anything
			// else, including a whitespace-only string, passes through unchanged.
			performanceLoggingStr = (performanceLoggingStr == null || performanceLoggingStr.length() <= 0) ? "-" : performanceLoggingStr;
			statefulStr = (statefulStr == null || statefulStr.length() <= 0) ? "-" : statefulStr;
			statelessStr = (statelessStr == null || statelessStr.length() <= 0) ? "-" : statelessStr;
			enableJMXStr = (enableJMXStr == null || enableJMXStr.length() <= 0) ? "-" : enableJMXStr;
			enableAppSecurityStr = (enableAppSecurityStr == null || enableAppSecurityStr.length() <= 0) ? "-" : enableAppSecurityStr;
			enableSecurityIntegrationStr = (enableSecurityIntegrationStr == null || enableSecurityIntegrationStr.length() <= 0) ? "-" : enableSecurityIntegrationStr;
			enableGlobalSecurityStr = (enableGlobalSecurityStr == null || enableGlobalSecurityStr.length() <= 0) ? "-" : enableGlobalSecurityStr;
			enableGlobalSecurityIIOPStr = (enableGlobalSecurityIIOPStr == null || enableGlobalSecurityIIOPStr.length() <= 0) ? "-" : enableGlobalSecurityIIOPStr;
			securityActiveAuthStr = (securityActiveAuthStr == null || securityActiveAuthStr.length() <= 0) ? "-" : securityActiveAuthStr;
			securityUseCollaborator = (securityUseCollaborator == null || securityUseCollaborator.length() <= 0) ? "-" : securityUseCollaborator;
			enableAssemblyDeploymentExtensionStr = (enableAssemblyDeploymentExtensionStr == null || enableAssemblyDeploymentExtensionStr.length() <= 0) ? "-" : enableAssemblyDeploymentExtensionStr;
			applicationMemcacheStr = (applicationMemcacheStr == null || applicationMemcacheStr.length() <= 0) ? "-" : applicationMemcacheStr;
			globalMemcacheStr = (globalMemcacheStr == null || globalMemcacheStr.length() <= 0) ? "-" : globalMemcacheStr;
			libertyStr = (libertyStr == null || libertyStr.length() <= 0) ? "-" : libertyStr;
			extremeIOStr = (extremeIOStr == null || extremeIOStr.length() <= 0) ? "-" : extremeIOStr;
			cgiLaunchStr = (cgiLaunchStr == null || cgiLaunchStr.length() <= 0) ? "-" : cgiLaunchStr;
			drsStr = (drsStr == null || drsStr.length() <= 0) ? "-" : drsStr;
			adminHostStr = (adminHostStr == null || adminHostStr.length() <= 0) ? "-" : adminHostStr;
			useMD5OnWSTokenStr = (useMD5OnWSTokenStr == null || useMD5OnWSTokenStr.length() <= 0) ? "-" : useMD5OnWSTokenStr;

            // Column order equals input order, index 0 to 18, so consumers read each mode by its
            // position in the row.
            ArrayList libertyRegConfig = new ArrayList();
			libertyRegConfig.add(performanceLoggingStr);
			libertyRegConfig.add(statefulStr);
			libertyRegConfig.add(statelessStr);
			libertyRegConfig.add(enableJMXStr);
			libertyRegConfig.add(enableAppSecurityStr);
			libertyRegConfig.add(enableSecurityIntegrationStr);
			libertyRegConfig.add(enableGlobalSecurityStr);
			libertyRegConfig.add(enableGlobalSecurityIIOPStr);
			libertyRegConfig.add(securityActiveAuthStr);
			libertyRegConfig.add(securityUseCollaborator);
			libertyRegConfig.add(enableAssemblyDeploymentExtensionStr);
			libertyRegConfig.add(applicationMemcacheStr);
			libertyRegConfig.add(globalMemcacheStr);
			libertyRegConfig.add(libertyStr);
			libertyRegConfig.add(extremeIOStr);
			libertyRegConfig.add(cgiLaunchStr);
			libertyRegConfig.add(drsStr);
			libertyRegConfig.add(adminHostStr);
			libertyRegConfig.add(useMD5OnWSTokenStr);
 
			addNewMeasure(libertyRegConfig);
        } catch (Exception e) {
            configError =true;
        }
    }

    /**
     * The empty Hashtable is there only for the signature; computeMeasures never reads its params
     * argument.
     */
    public static void main(String args[]) {
        CtxNsSetModes_cf app = new CtxNsSetModes_cf(args);
        app.computeMeasures(new Hashtable());
    }
}
