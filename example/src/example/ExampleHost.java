package example;

import android.app.Application;

import com.galvetor.noticekeeplive.NoticeModel;
import com.hdgq.locationlib.http.ApiPathManager;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.IOException;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubservers.StubServers;

/**
 * The start: does the app engine's part for NoticeModel under Robolectric. It builds a UZWebView
 * over the application, creates the module as the engine does, and plays the page calls of a
 * JSON file (-Dcalls=FILE, example/sample-calls.json unless given), printing each answer the
 * page gets and what Android shows. Settings in the file: platformUrl and ordersUrl, the
 * stand-in servers' addresses (started here from stubs/stubservers when nothing listens there),
 * and location, the phone's GPS position. "${platformUrl}" and "${ordersUrl}" in an argument
 * stand for those addresses; waitMillis is the real time to wait after a call (1000 unless given),
 * advanceMillis the phone's time to let pass after that, followed by the same wait. Not a test: it asserts nothing and the default test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
    @Test
    public void play() throws Exception {
        String file = System.getProperty("calls", "example/sample-calls.json");
        JSONObject script = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        JSONObject settings = script.optJSONObject("settings");
        String platformUrl = settings.getString("platformUrl");
        String ordersUrl = settings.getString("ordersUrl");
        startWhenAbsent(platformUrl, "platform", "stubs/stubservers/platform.json");
        startWhenAbsent(ordersUrl, "orders", "stubs/stubservers/drivers.json");
        ApiPathManager.BASE_URL = platformUrl;

        Application app = RuntimeEnvironment.getApplication();
        AndroidHost host = new AndroidHost(app, System.out);
        JSONObject location = settings.optJSONObject("location");
        if (location != null) host.moveTo(location.getDouble("longitude"), location.getDouble("latitude"));
        NoticeModel module = new NoticeModel(new UZWebView(app));

        JSONArray calls = script.getJSONArray("calls");
        for (int i = 0; i < calls.length(); i++) {
            JSONObject call = calls.getJSONObject(i);
            final String method = call.getString("method");
            String args = call.optJSONObject("args") == null ? "{}" : call.getJSONObject("args").toString();
            args = args.replace("${platformUrl}", platformUrl).replace("${ordersUrl}", ordersUrl);
            System.out.println("> " + method + " " + args);
            UZModuleContext context = new UZModuleContext(new JSONObject(args),
                    (answer, delete) -> System.out.println("  answer to " + method + ": " + answer));
            NoticeModel.class.getMethod("jsmethod_" + method, UZModuleContext.class).invoke(module, context);
            host.settle(call.optLong("waitMillis", 1000));
            if (call.has("advanceMillis")) {
                System.out.println("  (" + call.getLong("advanceMillis") + " ms pass on the phone)");
                host.advance(call.getLong("advanceMillis"));
                host.settle(call.optLong("waitMillis", 1000));
            }
        }
    }

    private static void startWhenAbsent(String address, String kind, String dataFile) throws IOException {
        URL url = new URL(address);
        try (Socket ignored = new Socket(url.getHost(), url.getPort())) {
            return;
        } catch (IOException nothingListens) {
            if ("platform".equals(kind)) new StubServers.Platform(url.getPort(), dataFile);
            else new StubServers.Orders(url.getPort(), dataFile);
        }
    }
}
