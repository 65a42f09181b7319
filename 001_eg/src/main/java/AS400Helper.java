/*
 * Creates an authenticated AS400 connection object for the test classes. It returns null when the
 * system, user ID or password is null or empty, or when construction or authentication throws;
 * that failure is logged through the given test, and callers stop on null.
 */
import com.ibm.as400.access.AS400;

public class AS400Helper {

    public static AS400 getAS400Instance(String system, String userId, String password, EgTest et) {
        if (system == null || system.length() == 0) {
            return null;
        }
        if (userId == null || userId.length() == 0) {
            return null;
        }
        if (password == null || password.length() == 0) {
            return null;
        }
        AS400 s = null;
        try {
            s = new AS400(system);
            s.authenticate(userId, password);
            s.setUserId(userId);
            s.setPassword(password);
        } catch (Exception ex1) {
            et.logToErrorFile("ERROR", "AS400Helper", "For system - " + system + " got exception while creating the AS400 instance - " + ex1.toString());
            ex1.printStackTrace();
            s = null;
        }
        return s;
    }

}
