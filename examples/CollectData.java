/*
 * Command-line example that validates the server named by its four arguments and, only when
 * validation passes, prints the collected data decoded as UTF-8 text. The collector is built with
 * confirm as its callback over an array of certificates. confirm prints each certificate's
 * subject, issuer, validity and SHA-256 fingerprint, then trusts the whole array only if the user
 * answers y.
 */
import com.vmware.licenseenforcement.DataCollector;
import com.vmware.licenseenforcement.DataCollectorImpl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.HexFormat;

/**
 * Example caller of the library: validates a vSphere server, then prints its data as JSON.
 * Arguments: server type (0 vCenter, 1 ESXi), address, user, password.
 */
public class CollectData {

    /**
     * One reader over standard input is shared by every confirm call, so input it has already
     * buffered is not lost to a fresh reader on a later prompt.
     */
    private static final BufferedReader console = new BufferedReader(new InputStreamReader(System.in));

    public static void main(String[] args) {
        DataCollector collector = new DataCollectorImpl(CollectData::confirm);
        // args[0] must be a decimal integer. A non-number throws NumberFormatException, and fewer
        // than four arguments throws ArrayIndexOutOfBoundsException, both before validation
        // starts.
        int type = Integer.parseInt(args[0]);
        boolean valid = collector.validate(type, args[1], args[2], args[3]);
        System.out.println("Validation: " + valid);
        // A failed validation ends the process with status 1, so collectData is never reached.
        if (!valid)
            System.exit(1);
        System.out.println(new String(collector.collectData(type, args[1], args[2], args[3]), StandardCharsets.UTF_8));
    }

    private static boolean confirm(Certificate[] serverCerts) {
        try {
            for (Certificate cert : serverCerts) {
                X509Certificate x509 = (X509Certificate) cert;
                // The fingerprint is SHA-256 over the DER encoding, printed as upper-case hex
                // pairs joined by colons; bytes 0x0a 0xff print as 0A:FF.
                byte[] fingerprint = MessageDigest.getInstance("SHA-256").digest(x509.getEncoded());
                System.out.println("Subject:  " + x509.getSubjectX500Principal());
                System.out.println("Issuer:   " + x509.getIssuerX500Principal());
                System.out.println("Validity: " + x509.getNotBefore() + " to " + x509.getNotAfter());
                System.out.println("SHA-256:  " + HexFormat.ofDelimiter(":").withUpperCase().formatHex(fingerprint));
            }
            // There is one prompt for the whole array, shown after every certificate has been
            // printed.
            System.out.print("Trust this certificate? [y/N] ");
            System.out.flush();
            String answer = console.readLine();
            // readLine gives null at end of input, so a closed stdin refuses trust; only y or Y,
            // with surrounding spaces trimmed, accepts.
            return answer != null && answer.trim().equalsIgnoreCase("y");
        } catch (IOException | GeneralSecurityException ex) {
            // An I/O error, a missing SHA-256 digest or a certificate that cannot be encoded
            // refuses trust instead of propagating.
            return false;
        }
    }
}
