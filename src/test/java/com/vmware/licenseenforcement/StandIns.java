/*
 * Starts vSphere servers from the JSON files under ../stubs and keeps each address in a map keyed
 * by name or version, so all tests share one server per key. Every method that touches the map is
 * synchronized, so concurrent tests cannot start the same server twice.
 */
package com.vmware.licenseenforcement;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import standin.VsphereStandIn;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * Starts the vSphere stand-ins of stubs/ once for all tests (the working directory is target/).
 */
final class StandIns {

    static final String VCENTER = "localhost";
    static final String ADMIN = "administrator@vsphere.local";
    static final String ADMIN_PASSWORD = "Admin!23";

    private static final Map<String, String> addresses = new HashMap<>();

    private StandIns() {
    }

    /** The vCenter of stubs/vcenter.json listens on 443: LookupService calls that port of the SSO host. */
    static synchronized String vcenter() throws Exception {
        // Port 443 makes start return the bare VCENTER name, which LookupService needs; other
        // servers get a free port and a "localhost:port" address.
        return addresses.computeIfAbsent("vcenter", k -> start(Paths.get("../stubs/vcenter.json"), 443));
    }

    static synchronized String esxi() throws Exception {
        return addresses.computeIfAbsent("esxi", k -> start(Paths.get("../stubs/esxi.json"), freePort()));
    }

    /** A vCenter of another version, whose SSO option is gone: a lookup through it fails. */
    static synchronized String vcenter(String version) throws Exception {
        return addresses.computeIfAbsent(version, k -> {
            try {
                JsonObject data = JsonParser.parseString(Files.readString(Paths.get("../stubs/vcenter.json")))
                        .getAsJsonObject();
                data.getAsJsonObject("serviceContent").getAsJsonObject("about").addProperty("version", version);
                data.remove("options");
                // The edited copy is written into the working directory under a name carrying the
                // version, and that copy is the file the server loads.
                return start(Files.writeString(Paths.get("vcenter-" + version + ".json"), data.toString()), freePort());
            } catch (IOException ex) {
                // computeIfAbsent's function cannot throw checked exceptions, so the IOException
                // is wrapped.
                throw new IllegalStateException(ex);
            }
        });
    }

    static int freePort() {
        // Binding port 0 lets the system pick an unused port; the socket closes on return, so the
        // server can then bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private static String start(Path data, int port) {
        try {
            VsphereStandIn.start(data, port);
            return port == 443 ? VCENTER : "localhost:" + port;
        } catch (Exception ex) {
            throw new IllegalStateException("Cannot start the stand-in for " + data, ex);
        }
    }
}
