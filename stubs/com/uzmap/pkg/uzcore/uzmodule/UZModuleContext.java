package com.uzmap.pkg.uzcore.uzmodule;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the hybrid-app engine's call context (the engine is not served by any registry):
 * the arguments of one page call, and the way back to the page that made it.
 */
public class UZModuleContext {
    /** Whoever made the call: the engine hands each answer to the page through this. */
    public interface Page {
        void onAnswer(JSONObject answer, boolean delete);
    }

    private final JSONObject arguments;
    private final Page page;

    public UZModuleContext(JSONObject arguments, Page page) {
        this.arguments = arguments == null ? new JSONObject() : arguments;
        this.page = page;
    }

    public String optString(String name) {
        return arguments.optString(name);
    }

    public JSONArray optJSONArray(String name) {
        return arguments.optJSONArray(name);
    }

    public void success(JSONObject answer, boolean delete) {
        if (page != null) page.onAnswer(answer, delete);
    }
}
