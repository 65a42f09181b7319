/*
 * After collectMetrics runs, walks the table stored in snmpAlarmsHash under reportingName, which
 * maps each id to a five-value list. For each id it formats severity and desired state as
 * non-negative numbers or "-". Message, destination and comment become their text or "-". The id
 * and the five strings then go to addNewMeasure. The config-info test flag is turned on here.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CtxNsSnmpAlarms_cf extends CtxNsConfigTestBase {

    public CtxNsSnmpAlarms_cf(String[] args) {
        super(args);
        setMeasureCount(measureCount);
        setConfigInfoTestFlag(true);
    }

    public void computeMeasures(Hashtable params) {
        try {
            collectMetrics();
            Hashtable resultsHash = null;

			if (snmpAlarmsHash != null && snmpAlarmsHash.containsKey(reportingName)) {
				resultsHash = (Hashtable)snmpAlarmsHash.get(reportingName);
			} 

			// A missing or empty table returns without setting configError, so nothing is added
			// and no error is flagged.
			if (resultsHash == null || resultsHash.size() == 0) {
                return;
            }

            // Hashtable key enumeration order is unspecified, so ids may be passed to
            // addNewMeasure in any order.
            Enumeration ids = resultsHash.keys();
            while (ids.hasMoreElements()) {
                String id = (String)ids.nextElement();
                ArrayList info = (ArrayList)resultsHash.get(id);
                // An id whose list is null or shorter than five is skipped on its own; the
                // remaining ids are still processed.
                if (info == null || info.size() < 5) {
                    continue;
                }

				String severityStr = "-";
				Long severity = (Long)info.get(0);
				long severityVal = (severity != null) ? severity.longValue() : -5;
				if (severityVal >= 0) {
					severityStr = severityVal + "";
				} 
                
				String desiredStateStr = "-";
				Long desiredState = (Long)info.get(1);
				long desiredStateVal = (desiredState != null) ? desiredState.longValue() : -5;
				if (desiredStateVal >= 0) {
					desiredStateStr = desiredStateVal + "";
				} 

				String message = (String)info.get(2);
				message = (message == null || message.length() <= 0) ? "-" : message; 

				String destination = (String)info.get(3);
				destination = (destination == null || destination.length() <= 0) ? "-" : destination; 

				String comment = (String)info.get(4);
				comment = (comment == null || comment.length() <= 0) ? "-" : comment; 

                ArrayList snmpConfig = new ArrayList();
				snmpConfig.add(severityStr);
				snmpConfig.add(desiredStateStr);
				snmpConfig.add(message);
				snmpConfig.add(destination);
				snmpConfig.add(comment);

                addNewMeasure(id, snmpConfig);
            }
        } catch (Exception e) {
            configError = true;
        }
	}

	public static void main(String args[]) {
		CtxNsSnmpAlarms_cf app = new CtxNsSnmpAlarms_cf(args);
		app.computeMeasures(new Hashtable());
	}
}
