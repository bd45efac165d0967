/*
 * Calls NoticeModel's jsmethod_ methods by reflection, as the page would, against stub servers. It
 * checks three things: the JSON answer each call returns, the notes the platform stub holds per
 * address, and the note cache in shared preferences. Before each test both stubs are built with
 * port 0, BASE_URL is pointed at the platform, startKeepLive runs and the phone gets a GPS
 * position. Later effects are awaited with host.settle, and phone time is moved with host.advance.
 */
package com.galvetor.noticekeeplive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.hdgq.locationlib.constant.Constants;
import com.hdgq.locationlib.http.ApiPathManager;
import com.hdgq.locationlib.util.SharedPreferencesUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import stubservers.StubServers;

/** Init, the driver's order source, and starting and stopping notes on the platform. */
public class FreightTest extends ModuleTestBase {
    /**
     * Four fields that the init tests empty or change one at a time.
     */
    private static final String CREDENTIALS = "{\"appId\":\"demo-app\",\"appSecurity\":\"demo-security\","
            + "\"enterpriseSenderCode\":\"91310000DEMO0001\",\"environment\":\"debug\"}";
    private StubServers.Platform platform;
    private StubServers.Orders orders;
    /**
     * Set only by answering, so it stays null in tests that never call it.
     */
    private HttpServer fixed;

    @Before
    public void startServers() throws Exception {
        platform = new StubServers.Platform(0, "stubs/stubservers/platform.json");
        orders = new StubServers.Orders(0, "stubs/stubservers/drivers.json");
        // Set after the stubs exist, since the address comes from the running platform stub.
        ApiPathManager.BASE_URL = platform.baseUrl();
        startKeepLive();
        host.moveTo(121.4737, 31.2304);
    }

    @After
    public void stopServers() {
        platform.stop();
        orders.stop();
        if (fixed != null) fixed.stop(0);
    }

    /** A server on loopback that answers every request with this JSON; gives its address. */
    private String answering(String json) throws Exception {
        // Port 0 lets the system pick a free port, read back through getAddress. The context on
        // "/" catches every path, so every request gets the same 200 reply.
        fixed = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        fixed.createContext("/", exchange -> {
            byte[] reply = json.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        fixed.start();
        return "http://localhost:" + fixed.getAddress().getPort();
    }

    private JSONObject ask(String method, String arguments) throws Exception {
        // Taken before the invoke, one past the answers already collected, and handed to
        // nextAnswer.
        int asked = answers.size() + 1;
        NoticeModel.class.getMethod("jsmethod_" + method, com.uzmap.pkg.uzcore.uzmodule.UZModuleContext.class)
                .invoke(module, call(arguments));
        return nextAnswer(asked);
    }

    /**
     * A null start or end drops that field: note("SN1", null, "320106") gives
     * {"shippingNoteNumber":"SN1","serialNumber":"0000","endCountrySubdivisionCode":"320106"}.
     */
    private static String note(String number, String start, String end) {
        return "{\"shippingNoteNumber\":\"" + number + "\",\"serialNumber\":\"0000\"" + (start == null ? "" : ",\"startCountrySubdivisionCode\":\""
                + start + "\"") + (end == null ? "" : ",\"endCountrySubdivisionCode\":\"" + end + "\"") + "}";
    }

    private List<String> numbersAt(String address) {
        List<String> numbers = new ArrayList<>();
        for (com.alibaba.fastjson.JSONObject note : platform.notesAt(address)) numbers.add(note.getString("shippingNoteNumber"));
        return numbers;
    }

    private String cachedAt(String address) {
        String name = (platform.baseUrl() + "/send/" + address).replace(":", "").replaceAll("/", "") + "ShippingNoteInfo";
        return (String) SharedPreferencesUtils.getParam(app, name, Constants.SHARED_PREFERENCES_LOCATION_INFO_KEY, "");
    }

    @Test
    public void initSdkRegistersWithThePlatform() throws Exception {
        assertEquals("{\"resultCode\":\"200\",\"resultMessage\":\"初始化回调数据成功\"}", ask("initSdk", CREDENTIALS).toString());
        // Besides the answer, init leaves three entries in ApiPathManager.URL_INFO_BEANS.
        assertEquals(3, ApiPathManager.URL_INFO_BEANS.size());
    }

    @Test
    public void initSdkFailsOnAReplyWithoutDataOrThatCannotBeDecrypted() throws Exception {
        ApiPathManager.BASE_URL = answering("{\"code\":0,\"msg\":\"成功\"}");
        // A reply without data passes its own code and msg through as the answer.
        assertEquals("{\"resultCode\":\"0\",\"resultMessage\":\"成功\"}", ask("initSdk", CREDENTIALS).toString());
        // Stopped here because answering replaces fixed, and stopServers only stops the last
        // server held there.
        fixed.stop(0);
        ApiPathManager.BASE_URL = answering("{\"code\":0,\"msg\":\"成功\",\"data\":{\"encryptedCode\":\"00\",\"encryptedContent\":\"x\"}}");
        // Data whose encryptedContent cannot be decrypted gives code 999999.
        assertEquals("{\"resultCode\":\"999999\",\"resultMessage\":\"网络请求失败\"}", ask("initSdk", CREDENTIALS).toString());
    }

    @Test
    public void initSdkRefusesAnEmptyOrWrongCredential() throws Exception {
        // Each pair is the field emptied and the result code expected; the message is that field's
        // name followed by a fixed suffix.
        String[][] cases = {{"appId", "100001"}, {"appSecurity", "100002"}, {"enterpriseSenderCode", "100003"}, {"environment", "100005"}};
        for (String[] emptied : cases) {
            JSONObject credentials = new JSONObject(CREDENTIALS).put(emptied[0], "");
            JSONObject answer = ask("initSdk", credentials.toString());
            assertEquals(emptied[1], answer.getString("resultCode"));
            assertEquals(emptied[0] + "不能为空", answer.getString("resultMessage"));
        }
        // A non-empty but wrong appSecurity gets 1001 instead.
        JSONObject answer = ask("initSdk", new JSONObject(CREDENTIALS).put("appSecurity", "wrong").toString());
        assertEquals("1001", answer.getString("resultCode"));
        assertEquals("appId、appSecurity或enterpriseSenderCode不正确", answer.getString("resultMessage"));
    }

    @Test
    public void startSendsTheNotesEverywhereAndStopTakesOneBack() throws Exception {
        ask("initSdk", CREDENTIALS);
        JSONObject started = ask("start", "{\"shippingNoteInfos\":[" + note("SN1", "310115", "320106") + ","
                + note("SN2", "310115", "330106") + "]}");
        assertEquals("{\"resultCode\":\"200\",\"resultMessage\":\"开始回调数据成功\"}", started.toString());
        // The main address holds both notes as soon as the answer arrives; backup and standby are
        // then awaited with settle for up to 5000 ms of real time.
        assertEquals(List.of("SN1", "SN2"), numbersAt("main"));
        assertEquals("320106", platform.notesAt("main").get(0).getString("endCountrySubdivisionCode"));
        assertTrue(cachedAt("main").contains("SN1") && cachedAt("main").contains("SN2"));
        assertTrue(host.settle(() -> numbersAt("backup").size() == 2 && numbersAt("standby").size() == 2, 5000));
        assertTrue(host.settle(() -> cachedAt("backup").contains("SN2") && cachedAt("standby").contains("SN2"), 5000));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        assertNotNull(alarm);
        // The next scheduled alarm repeats every 300000 ms, that is, five minutes.
        assertEquals(300000, alarm.interval);

        assertEquals("200", ask("stop", "{\"shippingNoteInfos\":[" + note("SN1", "310115", "320106") + "]}").getString("resultCode"));
        // Stopping SN1 removes only that note, both at the platform and in the cache.
        assertEquals(List.of("SN2"), numbersAt("main"));
        assertTrue(!cachedAt("main").contains("SN1") && cachedAt("main").contains("SN2"));
    }

    @Test
    public void startAndStopRefuseMissingNotesAndRegions() throws Exception {
        // Both methods share the same three refusals: an empty list gives 100006, a note without a
        // start region gives 100007, and one without an end region gives 100008.
        for (String method : new String[] {"start", "stop"}) {
            assertEquals("100006", ask(method, "{\"shippingNoteInfos\":[]}").getString("resultCode"));
            JSONObject noStart = ask(method, "{\"shippingNoteInfos\":[" + note("SN1", null, "320106") + "]}");
            assertEquals("{\"resultCode\":\"100007\",\"resultMessage\":\"起始地区划代码不能为空\"}", noStart.toString());
            assertEquals("100008", ask(method, "{\"shippingNoteInfos\":[" + note("SN1", "310115", null) + "]}").getString("resultCode"));
        }
    }

    @Test
    public void inputUrlMakesTheServiceStartTheDriversNotes() throws Exception {
        ask("initSdk", CREDENTIALS);
        JSONObject answer = ask("inputUrl", "{\"drivertel\":\"13800000000\",\"url\":\"" + orders.baseUrl() + "/orders\"}");
        assertEquals("{\"resultCode\":0,\"resultMessage\":\"url传入成功\"}", answer.toString());
        // Moves the phone's clock by 300000 ms, the alarm interval checked in the start test, then
        // waits up to 15000 ms of real time for both driver orders.
        host.advance(300000);
        assertTrue(host.settle(() -> numbersAt("main").size() == 2, 15000));
        assertEquals(List.of("SN20261219001", "SN20261219002"), numbersAt("main"));
    }

    @Test
    public void anOrderThatCannotBeReadIsLeftOutAndTheOthersStart() throws Exception {
        ask("initSdk", CREDENTIALS);
        // SN3 has no serialNumber and no place codes; SN4 has both, under loadingPlaceCode and
        // unloadingPlaceCode.
        String source = answering("{\"status\":0,\"data\":{\"pageContent\":[{\"shippingNoteNumber\":\"SN3\"},"
                + "{\"shippingNoteNumber\":\"SN4\",\"serialNumber\":\"0000\",\"loadingPlaceCode\":\"310115\",\"unloadingPlaceCode\":\"320106\"}]}}");
        ask("inputUrl", "{\"drivertel\":\"13800000000\",\"url\":\"" + source + "\"}");
        host.advance(300000);
        assertTrue(host.settle(() -> numbersAt("main").size() == 1, 15000));
        // Only SN4 reaches the platform, so the unreadable order does not hold back the rest.
        assertEquals(List.of("SN4"), numbersAt("main"));
    }
}
