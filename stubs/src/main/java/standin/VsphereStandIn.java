/*
 * Stand-in for a vCenter Server or an ESXi host (stubs/, not VMware code). It serves the stub vim25
 * port on /sdk and, when its data has lookup registrations, the stub lookup service port on
 * /lookupservice/sdk, over HTTPS with a self-signed certificate for localhost that it makes at each
 * start with the JDK's keytool. Every answer is computed from its data file (stubs/vcenter.json,
 * stubs/esxi.json).
 *
 * Usage: java standin.VsphereStandIn DATA_FILE PORT
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.ws.Endpoint;

public final class VsphereStandIn {

    private VsphereStandIn() {
    }

    public static void main(String[] args) throws Exception {
        start(Paths.get(args[0]), Integer.parseInt(args[1]));
        System.out.println("vSphere stand-in for " + args[0] + " listening on https://localhost:" + args[1] + "/sdk");
    }

    public static HttpsServer start(Path dataFile, int port) throws Exception {
        JsonObject data = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject();
        HttpsServer server = HttpsServer.create(new InetSocketAddress(port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(selfSignedContext()));
        Endpoint.create(new VimStandIn(data)).publish(server.createContext("/sdk"));
        if (data.has("registrations"))
            Endpoint.create(new LookupStandIn(data)).publish(server.createContext("/lookupservice/sdk"));
        server.start();
        return server;
    }

    /**
     * Each start makes a new key pair and certificate, unlike a real vCenter or ESXi host, which
     * keeps its certificate across restarts.
     */
    private static SSLContext selfSignedContext() throws Exception {
        char[] password = "standin".toCharArray();
        File store = File.createTempFile("standin", ".p12");
        store.deleteOnExit();
        store.delete();
        Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "localhost", "-keyalg", "RSA", "-validity", "365",
                "-dname", "CN=localhost", "-ext", "SAN=dns:localhost", "-storetype", "PKCS12",
                "-keystore", store.getPath(), "-storepass", new String(password))
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        if (keytool.waitFor() != 0)
            throw new IllegalStateException("keytool could not make the certificate");

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(store.toPath())) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
    }
}
