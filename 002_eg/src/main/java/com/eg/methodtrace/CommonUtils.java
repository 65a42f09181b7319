package com.eg.methodtrace;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.StringTokenizer;

import com.eg.org.objectweb.asm.Type;

/**
 * Shared constants, lookup tables filled once at class load, and string and parsing helpers.
 */
public class CommonUtils {

    /* Constant to separate logging information that occupies one line */
    public static final String SEPARATOR_STARS = "*******************************************************************************************";
    /* Constant for appending dashes */
    public static final String SEPARATOR_DASHES = "---------------------------------------------";
    /**
     * Joins the exception text and each stack frame into one line, with a separator after every
     * part, e.g. "java.io.IOException: x?^?A.run(A.java:5)?^?".
     */
    public static final String STACK_SEPARATOR = "?^?";
    /**
     * Frame limit used by shortStackTraceOf.
     */
    public static final int MAX_STACK_LINES = 10;
    private static final char SPACE = ' ';
    /**
     * External call type mapped to the comma-separated names of its valid parameters.
     */
    static final HashMap<String, String> typeParams = new HashMap<>();

    static final HashMap<String, String> servletTypes = new HashMap<>();

    public static final HashMap<String, String> methodNames = new HashMap<>();

    public static final HashMap<String, String> knownTypes = new HashMap<>();

    /**
     * Keyed by the Java source spelling, e.g. "int[]", with the ASM Type as value.
     */
    public static final Hashtable<Object, Object> primitiveTypes = new Hashtable<>();

    static {
        try {

        /* A. Map the known application types to the corresponding labels */
            servletTypes.put("FILTER", "FILTER");
            servletTypes.put("HTTPSERVLET", "HTTPSERVLET");
            servletTypes.put("JSP", "JSP");
            servletTypes.put("STRUTS", "STRUTS");
            servletTypes.put("THREAD", "THREAD");
            servletTypes.put("SpringDispatcher", "SpringDispatcher");
            servletTypes.put("GENERICSERVLET", "GENERICSERVLET");
            servletTypes.put("JSF", "JSF");

            /* B. Map the known types to the corresponding labels */
            knownTypes.put("FILTER", "FILTER");
            knownTypes.put("HTTPSERVLET", "HTTPSERVLET");
            knownTypes.put("JSP", "JSP");
            knownTypes.put("STRUTS", "STRUTS");
            knownTypes.put("THREAD", "THREAD");
            knownTypes.put("SpringDispatcher", "SpringDispatcher");
            knownTypes.put("GENERICSERVLET", "GENERICSERVLET");
            knownTypes.put("JSF", "JSF");
            knownTypes.put("POJO", "POJO");
            knownTypes.put("HTTP", "HTTP");

		/* C. List valid parameters for different external call types */
            typeParams.put("SQL", "jdbcUrl,sqlStmt,sqlError,stackTrace");
            typeParams.put("HTTP", "EXTURL,METHOD,NODE_ORDER");
            typeParams.put("WEBSERVICE", "TargetUrl,OperationName");
            typeParams.put("JMS", "JMS-PROVIDER,JMS-QUEUE,TYPE");
            typeParams.put("SAP JCO", "ASHost,SystemNo,systemID,User,CLIENT,JCOFunction,Group,URL,TPName,GWHost,GWServ,MSHost");
            typeParams.put("RMI", "host,protocol");
            typeParams.put("LDAP", "method");
            typeParams.put("EMAIL", "method");
            typeParams.put("EJB_HIDE", "ejbhost,method,NODE_ORDER");
            typeParams.put("RUNTIME", "COMMAND");

		/* D. Known servlet and JSP service method names */
            methodNames.put("doPost", "doPost");
            methodNames.put("doGet", "doGet");
            methodNames.put("service", "service");
            methodNames.put("_jspService", "_jspService");


		/* E. Registry for Java primitive types and their corresponding Type object*/
            primitiveTypes.put("void", Type.VOID_TYPE);
            primitiveTypes.put("boolean", Type.BOOLEAN_TYPE);
            primitiveTypes.put("char", Type.CHAR_TYPE);
            primitiveTypes.put("byte", Type.BYTE_TYPE);
            primitiveTypes.put("short", Type.SHORT_TYPE);
            primitiveTypes.put("int", Type.INT_TYPE);
            primitiveTypes.put("float", Type.FLOAT_TYPE);
            primitiveTypes.put("long", Type.LONG_TYPE);
            primitiveTypes.put("double", Type.DOUBLE_TYPE);
            primitiveTypes.put("boolean[]", Type.getType(boolean[].class));
            primitiveTypes.put("char[]", Type.getType(char[].class));
            primitiveTypes.put("byte[]", Type.getType(byte[].class));
            primitiveTypes.put("short[]", Type.getType(short[].class));
            primitiveTypes.put("int[]", Type.getType(int[].class));
            primitiveTypes.put("float[]", Type.getType(float[].class));
            primitiveTypes.put("long[]", Type.getType(long[].class));
            primitiveTypes.put("double[]", Type.getType(double[].class));
        } catch (SafeRuntimeException ignored) {
        /* Ignore the exception */
        }


    }

    /**
     * Check if the given string matches the specified wildcard pattern. Wildcard
     * used is *.
     *
     * @param stringValue String to be matched with the given wildcard
     * @param wildcard    The wildcard pattern to be matched with
     * @return boolean value indicating whether match is successful or not
     */
    public static boolean wildcardMatch(String stringValue, String wildcard) {
        // Without '*' the match is case-insensitive equality; with '*' token matching is
        // case-sensitive. For example, "a*c" matches "abc" because "a" and "c" are found in order.
        // Null arguments throw NullPointerException.
        boolean matchFound = false;
        int index = -1;
        /* If the wildcard is just "*", then match is always found */
        if (wildcard.equals("*"))
            return true;
        else if ((index = wildcard.indexOf("*")) < 0) {
			/* If the wildcard does not contain any star characters, then
			 * matching is based on complete string comparison */
            return stringValue.equalsIgnoreCase(wildcard);
        }
		/* See if the wildcard starts with "*" */
        int notStartsWithStar = 0;
        int notEndsWithStar = 0;
        if (!wildcard.startsWith("*"))
            notStartsWithStar = 1;

		/* See if the wildcard ends with "*" */
        if (!wildcard.endsWith("*"))
            notEndsWithStar = 1;

        // A wildcard made only of stars but longer than one, such as "**", has no tokens and never
        // matches.
        StringTokenizer tokenizer = new StringTokenizer(wildcard, "*");
        int tokenCount = tokenizer.countTokens();
        if (tokenCount <= 0)
            return false;

        String trimmedString = new String(stringValue);
		/* Construct array of tokens between "*" characters */
        String tokens[] = new String[tokenCount];
        for (int i = 0; i < tokenCount; i++) {
            tokens[i] = tokenizer.nextToken();
        }

		/* First check if string starts with the first token */
        if (notStartsWithStar != 0 && !trimmedString.startsWith(tokens[0])) {
            // The anchor checks alone are not enough. "ab*ab" passes both for "ab", but the loop
            // below needs two separate occurrences and returns false.
            return false;
        }

		/* Then check if string ends with the last token */
        else if (notEndsWithStar != 0 && !trimmedString.endsWith(tokens[tokenCount - 1])) {
            return false;
        }

		/* Successively remove prefix of matching tokens from the target string */
        for (int i = 0; i < tokenCount; i++) {
            String token = tokens[i];
            if ((index = trimmedString.indexOf(token)) == -1) {
                return false;
            } else {
                matchFound = true;
                int endIndex = index + token.length();
                // Searching continues after the matched token, so tokens must appear in order and
                // may not overlap.
                trimmedString = new String(trimmedString.substring(endIndex));
            }
        }
        return matchFound;
    }


    /**
     * Return the UTC time in milliseconds
     * @return  time in milliseconds since midnight of January 1, 1970
     */
    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * Format the full stack trace of a throwable and return it as a string.
     *
     * @param t The throwable whose stack trace is to be formatted
     * @return A formatted stack trace string
     */
    public static String stackTraceOf (Throwable t) {
        try {
            // -1 means no frame limit.
            return formatThrowable(t, -1);
        } catch (SafeRuntimeException ignored) {
            // Only SafeRuntimeException yields null; other exceptions reach the caller.
            return null;
        }
    }

    /**
     * Format the stack trace of a throwable and return it as a string.
     * Will trim the stack trace depth to MAX_STACK_LINES frames
     *
     * @param t The throwable whose stack trace is to be formatted
     * @return A formatted stack trace string
     */
    public static String shortStackTraceOf (Throwable t) {
        try {
            return formatThrowable(t, MAX_STACK_LINES);
        } catch (SafeRuntimeException ignored) {
            return null;
        }
    }

    /**
     * Format the stack trace of a throwable and return it as a string.
     *
     * @param t The throwable whose stack trace is to be formatted
     * @param maxLines Maximum number of lines of stack trace to return
     * @return A formatted stack trace string
     */
    public static String formatThrowable (Throwable t, int maxLines) {
        // Multi-line exception text is folded into one line. For example, "E: a\nb" becomes "E: a
        // b ?^?", with a space before the separator. A null throwable throws NullPointerException.
        StringBuffer sb = new StringBuffer();
        StackTraceElement[] st = t.getStackTrace();
        String cause = t.toString().trim();
        StringTokenizer tokenizer = new StringTokenizer(cause, "\n");
        StringBuffer estr = new StringBuffer();
        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            if (token != null && token.length() > 0) {
                estr.append(token.trim());
                estr.append(SPACE);
            }
        }
        sb.append(estr).append(STACK_SEPARATOR);

        int length = st.length;
        // A limit below 1 or above the trace depth prints every frame. For example, a limit of 10
        // with a 4-frame trace prints 4.
        if (maxLines < 1 || maxLines > length) {
            maxLines = length;
        }
        for (int i = 0; i < maxLines; i++) {
            String frame = st[i].toString().trim();
            if (frame == null || frame.length() <= 0 || frame.equals("\n"))
                continue;
            sb.append(frame).append(STACK_SEPARATOR);
        }

    /* return stackTrace */
        return sb.toString();
    }

    /**
     * Same frame formatting as formatThrowable, without the exception text header.
     */
    public static String formatStackTrace (StackTraceElement[] st, int maxLines) {
        StringBuffer sb = new StringBuffer();
        int length = st.length;
        if (maxLines < 1 || maxLines > length) {
            maxLines = length;
        }
        for (int i = 0; i < maxLines; i++) {
            String frame = st[i].toString().trim();
            if (frame == null || frame.length() <= 0 || frame.equals("\n"))
                continue;
            sb.append(frame).append(STACK_SEPARATOR);
        }
        return sb.toString();
    }

    public static String formatFullStackTrace (StackTraceElement[] st) {
        try {
            return formatStackTrace(st, -1);
        } catch (SafeRuntimeException ignored) {
            return null;
        }
    }

    /**
     * Returns null when the port can be bound and released, otherwise a message describing the
     * problem. A number outside 0..65535 falls into the generic exception branch, and "0" binds
     * any free port and so returns null.
     */
    public static String checkPortAvailability(String portstr) {
        java.net.ServerSocket temp = null;
        int port;

        try {
            port = Integer.parseInt(portstr);
        } catch (NumberFormatException e) {
            return("port number " + portstr + " is not valid");
        }

        try {
            temp = new java.net.ServerSocket(port);
        } catch (Exception connectException) {
            if (connectException instanceof java.net.BindException) {
                BtmLog.logger.warn("BindException from checkPortAvailability for "
                        + port, connectException);
                return("Port " + port + " may already be in use.");
            } else {
                BtmLog.logger.warn("Exception while checking PortAvailability for "
                        + port, connectException);
                return("Exception while checking availability of port "+port);
            }
        }

        // close the temporary test socket
        try {
            BtmLog.logger.info("Closing temporary server socket");
            temp.close();
        } catch (java.io.IOException cex) {
            BtmLog.logger.error("Exception while closing temporary server socket", cex);
            return ("Could not close server socket created for testing connection properties! : "+cex.toString());
        }
        return null;
    }

    /**
     * Returns -1 on invalid input, so callers cannot tell it from a parsed -1. Double.parseDouble
     * throws NullPointerException for null, which is not caught here.
     */
    public static double parseDoubleOrDefault (String dstr) {
        double value = -1;
        try {
            value = Double.parseDouble(dstr);
        } catch (NumberFormatException e) {
            BtmLog.logger.warn("Obtained invalid double value " + dstr, e);
        }
        return value;
    }

    /**
     * Same -1 convention; null input is a NumberFormatException and also yields -1.
     */
    public static long parseLongOrDefault (String lstr) {
        long value = -1;
        try {
            value = Long.parseLong(lstr);
        } catch (NumberFormatException e) {
            BtmLog.logger.warn("Obtained invalid long value " + lstr, e);
        }
        return value;
    }

    public static int parseIntOrDefault (String istr) {
        int value = -1;
        try {
            value = Integer.parseInt(istr);
        } catch (NumberFormatException e) {
            BtmLog.logger.warn("Obtained invalid int value " + istr, e);
        }
        return value;
    }

    /**
     * Only "true", in any case, gives TRUE; any other text gives FALSE. A null string throws
     * NullPointerException.
     */
    public static Boolean parseBooleanOrNull(String bstr) {
        Boolean value = null;
        try {
            boolean testVal = bstr.equalsIgnoreCase("true");
            if (testVal) {
                value = Boolean.TRUE;
            } else {
                value = Boolean.FALSE;
            }
        } catch (SafeRuntimeException ignored) {
        }
        return value;
    }

    /**
     * Builds a key from the name and JVM descriptor by dropping '(', ')', '/' and ';' and spelling
     * '[' as "_sqr_". For example, "run" with "([Ljava/lang/String;)V" gives
     * "run__sqr_LjavalangStringV".
     */
    public static String sanitizeMethodKey (String methodName, String descriptor) {
        try {
            char [] charArray = descriptor.toCharArray();
            StringBuffer methodKey = new StringBuffer(methodName);
            methodKey.append("_");
            for (int i = 0; i < charArray.length; i++) {
                char ch = charArray[i];
                switch (ch) {
                    case '(':
                    case ')':
                    case '/':
                    case ';':
                        break;

                    case '[':
                        methodKey.append("_sqr_");
                        break;

                    default:
                        methodKey.append(ch);
                        break;
                }
            }
            return methodKey.toString();
        } catch (SafeRuntimeException ignored) {
            return null;
        }
    }
}
