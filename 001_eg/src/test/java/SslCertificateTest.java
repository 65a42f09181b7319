/*
 * Before each test, the JDK's keytool makes a fresh temp directory holding a 30-day self-signed
 * RSA key pair in a PKCS12 keystore, plus that certificate exported as PEM. args() passes both to
 * the test classes. Keystore entries come back keyed by alias, with SSLCertValidityTest appending
 * " [KeyStore entry]", and the PEM file comes back keyed by its path. Tests vary the password or
 * swap the keystore to reach the error path and the extension case.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Hashtable;

import org.junit.Before;
import org.junit.Test;

/**
 * Certificate tests (SSLCertValidityTest: days to expiry; SSLCertificate_cf: issuer, subject, dates)
 * on a keystore and a PEM certificate that keytool makes here, valid for 30 days.
 */
public class SslCertificateTest {

    private File store;
    private File pem;

    /**
     * Stderr is merged and the output is drained before waitFor, so keytool cannot stall on a full
     * pipe. A non-zero exit code fails the test.
     */
    private static void keytool(String... args) throws Exception {
        String[] cmd = new String[args.length + 1];
        cmd[0] = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        System.arraycopy(args, 0, cmd, 1, args.length);
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        p.getInputStream().readAllBytes();
        assertEquals("keytool failed", 0, p.waitFor());
    }

    @Before
    public void makeCertificate() throws Exception {
        File dir = Files.createTempDirectory("certs").toFile();
        store = new File(dir, "test.p12");
        pem = new File(dir, "test.pem");
        // The certificate is self-signed, so -dname gives both its issuer and its subject.
        keytool("-genkeypair", "-alias", "egtest", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
                "-dname", "CN=cert.eg.test, O=Eg Test", "-keystore", store.getPath(), "-storetype", "PKCS12",
                "-storepass", "changeit");
        // -rfc writes the certificate as Base64 PEM rather than DER.
        keytool("-exportcert", "-rfc", "-alias", "egtest", "-keystore", store.getPath(), "-storepass", "changeit",
                "-file", pem.getPath());
    }

    private String[] args(String password) {
        return new String[] {"-host", "127.0.0.1", "-port", "NULL", "-rptName", "certs", "-keystore_type", "PKCS12",
                "-keystore_file", store.getPath(), "-keystore_password", password, "-targetFiles", pem.getPath()};
    }

    @Test
    public void daysToExpiryOfKeystoreEntryAndFile() {
        SSLCertValidityTest test = new SSLCertValidityTest(args("changeit"));
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        for (String key : new String[] {"egtest [KeyStore entry]", pem.getPath()}) {
            ArrayList days = (ArrayList) test.descMeasures.get(key);
            assertNotNull(key + " in " + test.descMeasures, days);
            double d = ((Double) days.get(0)).doubleValue();
            // Either 29 or 30 is accepted, since a little time passes after creation and the day
            // count may be rounded down.
            assertTrue("days " + d, d >= 29 && d <= 30);
        }
    }

    @Test
    public void issuerAndSubjectOfTheCertificate() {
        SSLCertificate_cf test = new SSLCertificate_cf(args("changeit"));
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        ArrayList values = (ArrayList) test.descMeasures.get("egtest");
        assertNotNull(String.valueOf(test.descMeasures), values);
        assertTrue(values.toString(), values.contains("CN=cert.eg.test, O=Eg Test"));
        // SHA256withRSA is keytool's default signature algorithm for an RSA 2048 key.
        assertTrue(values.toString(), values.contains("SHA256withRSA"));
    }

    @Test
    public void certificateWithIssuerAlternativeNamesIsReported() throws Exception {
        // store is reassigned before args() runs, so the test reads the new keystore with alias
        // "egian", while the PEM file stays the first certificate.
        store = new File(store.getParentFile(), "ian.p12");
        keytool("-genkeypair", "-alias", "egian", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
                "-dname", "CN=ian.eg.test, O=Eg Test", "-ext", "ian=dns:ca.eg.test", "-keystore", store.getPath(),
                "-storetype", "PKCS12", "-storepass", "changeit");
        SSLCertificate_cf test = new SSLCertificate_cf(args("changeit"));
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        ArrayList values = (ArrayList) test.descMeasures.get("egian");
        assertNotNull(String.valueOf(test.descMeasures), values);
        assertTrue(values.toString(), values.toString().contains("ca.eg.test"));
    }

    @Test
    public void wrongKeystorePasswordTakesTheErrorPath() {
        SSLCertValidityTest test = new SSLCertValidityTest(args("wrong"));
        test.descMeasures = new Hashtable();
        test.computeMeasures(new Hashtable());
        // the keystore does not open: only the PEM file is measured
        assertNull(test.descMeasures.get("egtest [KeyStore entry]"));
        // The PEM file is read without the password, so it is still measured.
        assertNotNull(test.descMeasures.get(pem.getPath()));
    }
}
