/*
 * Holds one process-wide, mutable, static list of ShippingNoteInfo entries that starts empty and
 * is shared by every caller.
 */
package com.galvetor.noticekeeplive.utils;

import android.support.annotation.NonNull;

import com.hdgq.locationlib.entity.ShippingNoteInfo;

import java.util.ArrayList;

public class LocationOpenApi {
    /**
     * 听单列表
     */
    @NonNull
    public static ArrayList<ShippingNoteInfo> mShippingNoteInfoList = new ArrayList<>();
}
