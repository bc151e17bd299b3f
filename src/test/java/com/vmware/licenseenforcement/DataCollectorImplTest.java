/*
 * Exercises DataCollectorImpl against the servers that StandIns starts, passing 0 for a vCenter
 * and 1 for an ESXi host, as each test's address shows. validate answers with a boolean, and
 * collectData returns UTF-8 JSON bytes that json parses and that values and strings flatten into
 * lists for the assertions. The last few tests check helpers the collector's output relies on:
 * GsonUtil, JsonUtils and Utils.toString.
 */
package com.vmware.licenseenforcement;

import static com.vmware.licenseenforcement.StandIns.ADMIN;
import static com.vmware.licenseenforcement.StandIns.ADMIN_PASSWORD;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.vmware.vim25.AboutInfo;
import com.vmware.vim25.KeyAnyValue;
import com.vmware.vim25.LicenseManagerEvaluationInfo;
import com.vmware.vlat.GsonUtil;
import com.vmware.vlat.Utils;
import com.vmware.vlat.model.VcInfo;
import com.vmware.vlat.transformer.json.JsonUtils;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.junit.jupiter.api.Test;

class DataCollectorImplTest {

    /**
     * The lambda answers every certificate prompt with true, so certificates never stop these
     * tests; refusal is covered by TrustTest.
     */
    private final DataCollector collector = new DataCollectorImpl(certificates -> true);

    @Test
    void validatesVcenterUserWithLicensePrivileges() throws Exception {
        // StandIns.vcenter() starts its server on the first call only and gives the same address
        // afterwards.
        String vcenter = StandIns.vcenter();
        assertTrue(collector.validate(0, vcenter, ADMIN, ADMIN_PASSWORD));
        assertFalse(collector.validate(0, vcenter, ADMIN, "wrong"));
        // A login that succeeds is not enough: validation also needs the license privilege that
        // the message names.
        assertFalse(collector.validate(0, vcenter, "reader@vsphere.local", "Reader!23"), "lacks Global.Licenses");
        // freePort gives a port with nothing listening, so the connection fails, and validate
        // returns false rather than throwing.
        assertFalse(collector.validate(0, "localhost:" + StandIns.freePort(), ADMIN, ADMIN_PASSWORD), "no server");
    }

    @Test
    void validatesVcenterVersionsFrom55To80() throws Exception {
        // 5.5.0 passes while 5.1.0 below and 8.1.0 above fail, which bounds the accepted versions
        // on both sides.
        assertTrue(collector.validate(0, StandIns.vcenter("5.5.0"), ADMIN, ADMIN_PASSWORD));
        assertFalse(collector.validate(0, StandIns.vcenter("5.1.0"), ADMIN, ADMIN_PASSWORD));
        assertFalse(collector.validate(0, StandIns.vcenter("8.1.0"), ADMIN, ADMIN_PASSWORD));
    }

    @Test
    void validatesEsxiLogin() throws Exception {
        assertTrue(collector.validate(1, StandIns.esxi(), "root", "Root!23"));
        assertFalse(collector.validate(1, StandIns.esxi(), "root", "wrong"));
    }

    @Test
    void collectsVcenterData() throws Exception {
        // collectData gives raw bytes; json decodes them as UTF-8 before parsing.
        JsonObject data = json(collector.collectData(0, StandIns.vcenter(), ADMIN, ADMIN_PASSWORD));

        JsonObject vcenter = data.getAsJsonObject("vCenter");
        assertEquals("7.0.3", vcenter.get("version").getAsString());
        assertEquals("4c2c6d1e-5a7b-4f3e-9a51-0d6f0b7e2a11", vcenter.get("instanceUuid").getAsString());
        assertEquals(List.of("9e1f3b7a-2d4c-4b8e-8f6a-3c5d7e9f1a22"), strings(vcenter.getAsJsonArray("linkedVcenters")));

        // the NSX edition is left out
        assertEquals(List.of("vc.standard.instance", "esx.enterprisePlus.cpuPackageCoreLimited", "vsan.enterprise", "eval"),
                values(data.getAsJsonArray("licenses"), "editionKey"));
        // The first entityId equals the vCenter instanceUuid checked above, so the vCenter's own
        // assignment sits beside those of its hosts.
        assertEquals(List.of("4c2c6d1e-5a7b-4f3e-9a51-0d6f0b7e2a11", "host-10", "host-11", "domain-c7"),
                values(data.getAsJsonArray("licenseAssignments"), "entityId"));

        JsonArray hosts = data.getAsJsonArray("hosts");
        // Host ids are the same ids that appear as entityId in the assignments above.
        assertEquals(List.of("host-10", "host-11"), values(hosts, "hostid"));
        JsonObject host = hosts.get(0).getAsJsonObject();
        // Property paths are flat member names, so "product.version" is one key, not a nested
        // object, and get takes the whole path.
        assertEquals("7.0.3", host.get("product.version").getAsString());
        assertEquals(412316860416L, host.get("hardware.memorySize").getAsLong());
        assertEquals("8D02X63", host.get("hardware.ServiceTag").getAsString());
        // AssetTag comes out as an array because this host has two such identifiers.
        assertEquals(List.of("Asset-0101", "Asset-0102"), strings(host.getAsJsonArray("hardware.AssetTag")));
    }

    @Test
    void collectsVcenter5WithoutLookupService() throws Exception {
        // the stand-in has no SSO option, so a lookup would fail and give no data at all
        JsonObject vcenter = json(collector.collectData(0, StandIns.vcenter("5.5.0"), ADMIN, ADMIN_PASSWORD))
                .getAsJsonObject("vCenter");
        // The version is the one StandIns.vcenter(version) wrote into its copy of the server data.
        assertEquals("5.5.0", vcenter.get("version").getAsString());
        // With no lookup, the member is left out entirely instead of being written as null or as
        // an empty array.
        assertFalse(vcenter.has("linkedVcenters"));
    }

    @Test
    void collectsEsxiData() throws Exception {
        JsonObject data = json(collector.collectData(1, StandIns.esxi(), "root", "Root!23"));

        // An ESXi result has an "esxi" object and a single "host", where a vCenter result has
        // "vCenter" and a "hosts" array.
        assertEquals("VMware ESXi 7.0.3 build-21424296", data.getAsJsonObject("esxi").get("fullName").getAsString());
        assertEquals(List.of("esx.enterprisePlus.cpuPackageCoreLimited"), values(data.getAsJsonArray("licenses"), "editionKey"));
        JsonObject host = data.getAsJsonObject("host");
        assertEquals("ha-host", host.get("hostid").getAsString());
        assertEquals("CZ2D1X0ABC", host.get("hardware.SerialNumberTag").getAsString());
    }

    @Test
    void collectsNothingWhenTheServerFails() throws Exception {
        // An unreachable server and a refused login both give an empty array instead of an
        // exception.
        assertEquals(0, collector.collectData(0, "localhost:" + StandIns.freePort(), ADMIN, ADMIN_PASSWORD).length);
        assertEquals(0, collector.collectData(1, StandIns.esxi(), "root", "wrong").length);
    }

    @Test
    void rejectsUnknownServerType() {
        // Unlike server failures, a type number other than 0 or 1 throws instead of returning
        // false or empty bytes.
        assertThrows(IllegalArgumentException.class, () -> collector.validate(2, StandIns.VCENTER, ADMIN, ADMIN_PASSWORD));
        assertThrows(IllegalArgumentException.class, () -> collector.collectData(-1, StandIns.VCENTER, ADMIN, ADMIN_PASSWORD));
    }

    @Test
    void serializesUnsetAboutFieldsAndPropertyKeysInOtherCase() {
        Gson gson = GsonUtil.createGson();
        AboutInfo about = gson.fromJson("{\"version\": \"6.7.0\"}", AboutInfo.class);
        // instanceUuid was never set, and the Gson of GsonUtil leaves such a null field out rather
        // than writing null.
        JsonObject vcenter = gson.toJsonTree(new VcInfo(about, null)).getAsJsonObject();
        assertEquals("6.7.0", vcenter.get("version").getAsString());
        assertFalse(vcenter.has("instanceUuid"));

        List<KeyAnyValue> props = gson.fromJson("{\"properties\": [{\"key\": \"ExpirationDate\", \"value\": \"2027-01-31\"}]}",
                LicenseManagerEvaluationInfo.class).getProperties();
        // The stored key ExpirationDate is found under expirationDate, so the lookup does not
        // depend on the key's case.
        assertEquals("2027-01-31", JsonUtils.getPropertyAsString(props, "expirationDate"));
        // getProperty gives the matching values as a list, where getPropertyAsString gives one
        // string.
        assertEquals(List.of("2027-01-31"), JsonUtils.getProperty(props, "expirationDate"));
    }

    @Test
    void logsObjectGraphsWhoseCycleFollowsAFinishedBranch() {
        Node root = new Node();
        Node leaf = new Node();
        Node back = new Node();
        root.first = leaf;
        root.second = back;
        back.first = root;
        // Trace: root prints its fields; leaf has none set, so it prints "()"; back prints
        // first=root, and root, already on the current path, prints without fields, which ends the
        // cycle; null fields are left out.
        assertEquals(root + "(first=" + leaf + "(),second=" + back + "(first=" + root + "))", Utils.toString(root));
    }

    /**
     * The fields are private and have no getters, yet their names appear in the output, so
     * Utils.toString reads them by field.
     */
    private static final class Node {
        private Node first;
        private Node second;
    }

    private static JsonObject json(byte[] bytes) {
        return JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /**
     * Takes member name from each object as a string; an element without that member fails with an
     * exception, because get gives null.
     */
    private static List<String> values(JsonArray array, String name) {
        return StreamSupport.stream(array.spliterator(), false)
                .map(element -> element.getAsJsonObject().get(name).getAsString())
                .collect(Collectors.toList());
    }

    private static List<String> strings(JsonArray array) {
        return StreamSupport.stream(array.spliterator(), false)
                .map(element -> element.getAsString())
                .collect(Collectors.toList());
    }
}
