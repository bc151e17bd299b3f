/*
 * Checks trust on first use through DataCollectorImpl(passphrase, confirm action), where each
 * action from answer counts its calls in asked and returns a fixed choice. Each test first deletes
 * conf, so it begins with no keystore and no stored certificates. The last test checks Persistence
 * output as a file, as bytes and as gzip.
 */
package com.vmware.licenseenforcement;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vmware.vlat.Persistence;
import com.vmware.vlat.ssl.SecurityException;
import com.vmware.vlat.ssl.UserConfirmAction;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Comparator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Trust on first use of a server certificate, kept in conf/.vsamcacerts of the working directory.
 */
class TrustTest {

    private static final Path KEYSTORE = Paths.get("conf", ".vsamcacerts");
    private static final char[] PASSPHRASE = "test-passphrase".toCharArray();

    /**
     * JUnit creates a new test instance for each test by default, so the count starts at zero in
     * every test.
     */
    private final AtomicInteger asked = new AtomicInteger();

    @BeforeEach
    void removeKeystore() throws Exception {
        if (Files.exists(KEYSTORE.getParent())) {
            try (Stream<Path> files = Files.walk(KEYSTORE.getParent())) {
                // Reverse order visits entries before their directory, so each directory is empty
                // when it is deleted.
                files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
    }

    @Test
    void refusedCertificateFailsTheConnectionAndIsNotStored() throws Exception {
        DataCollector collector = new DataCollectorImpl(PASSPHRASE, answer(false));

        assertFalse(collector.validate(1, StandIns.esxi(), "root", "Root!23"));
        assertEquals(0, collector.collectData(1, StandIns.esxi(), "root", "Root!23").length);
        assertTrue(asked.get() > 0);
        // Files.size would throw if the file were absent, so a refusal still leaves a keystore
        // file, with no certificate in it.
        assertEquals(0, Files.size(KEYSTORE));
    }

    @Test
    void confirmedCertificateIsStoredAndTrustedWithoutAsking() throws Exception {
        assertTrue(new DataCollectorImpl(PASSPHRASE, answer(true)).validate(1, StandIns.esxi(), "root", "Root!23"));
        // Exactly one prompt for the first connection; getAndSet(0) resets the count for the
        // checks that follow.
        assertEquals(1, asked.getAndSet(0));
        assertEquals(1, storedCertificates());

        // This collector refuses every prompt, so a later success can only come from the stored
        // certificate.
        DataCollector collector = new DataCollectorImpl(PASSPHRASE, answer(false));
        assertTrue(collector.validate(1, StandIns.esxi(), "root", "Root!23"));
        // the certificate names localhost only: another name of the same server passes through the keystore
        String port = StandIns.esxi().substring(StandIns.esxi().indexOf(':'));
        // The loopback IP with the same port reaches the same server under a name the certificate
        // does not hold, and it still passes without a prompt.
        assertTrue(collector.validate(1, InetAddress.getLoopbackAddress().getHostAddress() + port, "root", "Root!23"));
        assertEquals(0, asked.get());
    }

    @Test
    void keystoreOfAnotherPassphraseIsReplaced() throws Exception {
        assertTrue(new DataCollectorImpl(PASSPHRASE, answer(true)).validate(1, StandIns.esxi(), "root", "Root!23"));

        assertTrue(new DataCollectorImpl("other".toCharArray(), answer(true)).validate(1, StandIns.esxi(), "root", "Root!23"));
        // The second passphrase cannot open the existing file, so it is replaced and the user is
        // asked again, making two prompts.
        assertEquals(2, asked.get());
    }

    @Test
    void refusesEmptyPassphraseAndSymlinkedKeystore() throws Exception {
        // An empty passphrase already fails in the constructor, with NullPointerException.
        assertThrows(NullPointerException.class, () -> new DataCollectorImpl(new char[0], answer(true)));

        Files.createDirectories(KEYSTORE.getParent());
        Files.createSymbolicLink(KEYSTORE, Files.createTempFile("vsamcacerts", null));
        // A keystore path that is a symbolic link makes the constructor throw the
        // SecurityException of com.vmware.vlat.ssl.
        assertThrows(SecurityException.class, () -> new DataCollectorImpl(PASSPHRASE, answer(true)));
    }

    @Test
    void persistsJsonAsTimestampedFileAndGzipBytes() throws Exception {
        Map<String, Object> data = Map.of("licenses", 4);
        byte[] json = Persistence.asJsonObject(data);

        Path file = Paths.get(Persistence.asJsonFile(data, "vlat.json"));
        // The file name starts with date and time joined by T, with hyphens in place of colons,
        // and ends with "-vlat.json".
        assertTrue(file.getFileName().toString().matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d-\\d\\d-\\d\\d.*-vlat\\.json"));
        assertArrayEquals(json, Files.readAllBytes(file));
        Files.delete(file);
        // Passing true gzips the same JSON bytes that the one-argument call returns.
        try (InputStream gzip = new GZIPInputStream(new ByteArrayInputStream(Persistence.asJsonObject(data, true)))) {
            assertEquals(new String(json, StandardCharsets.UTF_8), new String(gzip.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private UserConfirmAction answer(boolean trust) {
        return certificates -> {
            asked.incrementAndGet();
            return trust;
        };
    }

    /**
     * Loads the keystore of the default type with the test passphrase; size counts its entries.
     */
    private static int storedCertificates() throws Exception {
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        try (InputStream in = Files.newInputStream(KEYSTORE)) {
            keyStore.load(in, PASSPHRASE);
        }
        return keyStore.size();
    }
}
