/*
 * Base for the module's Robolectric tests. freshProcess clears the module's static singletons and
 * flags, then takes the application and builds an AndroidHost over it and a NoticeModel on a new
 * UZWebView. call makes a page call whose answers all go into answers in arrival order, and
 * nextAnswer and startKeepLive wait on the host so background work can finish.
 */
package com.galvetor.noticekeeplive;

import android.app.Application;

import com.galvetor.noticekeeplive.utils.FileUtil;
import com.galvetor.noticekeeplive.utils.LocationUtils;
import com.galvetor.noticekeeplive.utils.SPUtil;
import com.hdgq.locationlib.http.ApiPathManager;
import com.hdgq.locationlib.util.AlarmManagerUtils;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import example.AndroidHost;

/** Each test starts as a new process would: the module's singletons gone, a new page. */
@RunWith(RobolectricTestRunner.class)
public abstract class ModuleTestBase {
    protected Application app;
    protected AndroidHost host;
    protected NoticeModel module;
    protected final List<JSONObject> answers = new ArrayList<>();

    @Before
    public void freshProcess() {
        // Static fields outlive a test, so each store, flag and list kept statically is reset
        // before the new application is fetched; otherwise a store or a started alarm flag would
        // carry into the next test.
        SPUtil.preferencesUtil = null;
        ReflectionHelpers.setStaticField(FileUtil.class, "instance", null);
        ReflectionHelpers.setStaticField(LocationUtils.class, "mHaveInitialized", false);
        KeepLive.foregroundNotification = null;
        KeepLive.keepLiveService = null;
        ApiPathManager.URL_INFO_BEANS = new ArrayList<>();
        AlarmManagerUtils.mIsStart = false;
        app = RuntimeEnvironment.getApplication();
        host = new AndroidHost(app, null);
        module = new NoticeModel(new UZWebView(app));
    }

    /** A page call with these arguments; its answers are collected in answers. */
    protected UZModuleContext call(String arguments) throws JSONException {
        // Each answer is appended; the delete flag is ignored.
        return new UZModuleContext(new JSONObject(arguments), (answer, delete) -> answers.add(answer));
    }

    /** Waits, Android working, for the next answer, at most 15 s of real time. */
    protected JSONObject nextAnswer(int count) {
        // count is 1-based: nextAnswer(1) waits for the first answer, and on time-out gives null
        // instead of failing.
        host.settle(() -> answers.size() >= count, 15000);
        return answers.size() >= count ? answers.get(count - 1) : null;
    }

    protected void startKeepLive() throws JSONException {
        module.jsmethod_startKeepLiveService(call("{\"keeptitle\":\"运单跟踪中\",\"keepinfo\":\"正在上报位置\"}"));
        // 300 ms of settling lets the services start before tests read them.
        host.settle(300);
    }
}
