package com.eg;

import com.ireasoning.util.ParseArguments;

/**
 * Base of the SNMP command line programs (snmptrapd): reads the options they share, -v version,
 * -p port, -u user, -a auth protocol, -A auth password, -x privacy protocol, -X privacy password,
 * and -? or -h for help. A subclass names its option letters in newParseArgumentsInstance and
 * reads its own options after parseOptions.
 */
public abstract class snmp {

    protected ParseArguments _parseArgs;
    protected int _port = 161;
    protected boolean _isSnmpV3 = false;
    protected String _user;
    protected String _authProtocol;
    protected String _authPassword;
    protected String _privProtocol;
    protected String _privPassword;

    /**
     * Reads the shared options. With -? or -h the usage is printed (and the program ends when exit
     * is set); with printHelp the values read are printed.
     */
    protected void parseOptions(String[] arg, String scripter, boolean printHelp, boolean exit) {
        // The subclass's instance decides which letters take values; this method only reads them.
        _parseArgs = newParseArgumentsInstance(arg);
        // After help, no field is set: _port stays 161, _isSnmpV3 false, the strings null.
        if (_parseArgs.isSet('?') || _parseArgs.isSet('h')) {
            usage(scripter);
            if (exit) {
                System.exit(0);
            }
            return;
        }
        // Only "3" selects SNMPv3; "1", "2" or any other value counts as not v3.
        _isSnmpV3 = _parseArgs.getOptionValue('v', "1").equals("3");
        // A non-numeric -p throws NumberFormatException out of parseOptions.
        _port = Integer.parseInt(_parseArgs.getOptionValue('p', "161"));
        _user = _parseArgs.getOptionValue('u');
        _authProtocol = _parseArgs.getOptionValue('a', "md5");
        _authPassword = _parseArgs.getOptionValue('A');
        _privProtocol = _parseArgs.getOptionValue('x', "des");
        _privPassword = _parseArgs.getOptionValue('X');
        // The passwords are not printed.
        if (printHelp) {
            System.out.println("SNMPv3 =\t" + _isSnmpV3);
            System.out.println("Port =\t" + _port);
            System.out.println("User =\t" + _user);
            System.out.println("Auth protocol =\t" + _authProtocol);
            System.out.println("Privacy protocol =\t" + _privProtocol);
            printMoreOptions();
        }
    }

    protected void usage(String scripter) {
        System.out.println("Usage: java " + scripter + " [options]");
        System.out.println("-? -h\thelp");
        System.out.println("-v <v>\tSNMP version: 1, 2 or 3");
        System.out.println("-p <p>\tport");
        System.out.println("-u <u>\tSNMPv3 user");
        System.out.println("-a <a>\tauthentication protocol: md5, sha, sha224, sha256, sha384, sha512");
        System.out.println("-A <A>\tauthentication password");
        System.out.println("-x <x>\tprivacy protocol: des, 3des, aes, aes192, aes256");
        System.out.println("-X <X>\tprivacy password");
        moreOptions();
        System.out.println("Examples:");
        printExample(scripter);
    }

    /**
     * The bytes written by a hex string, with or without "0x"; an odd count of digits is read with
     * a leading 0, so "12345" gives 01 23 45.
     */
    protected static byte[] getHexString(String s) {
        // A null s throws. "0x" alone gives an empty array.
        String hex = s.trim();
        if (hex.startsWith("0x") || hex.startsWith("0X")) {
            hex = hex.substring(2);
        }
        if (hex.length() % 2 != 0) {
            hex = "0" + hex;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // A non-hex pair throws NumberFormatException. Pairs above 7f wrap negative: "ff"
            // gives -1.
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    protected abstract void moreOptions();

    protected abstract void printExample(String classPrefix);

    protected abstract void printMoreOptions();

    protected abstract ParseArguments newParseArgumentsInstance(String[] arg);
}
