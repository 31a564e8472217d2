package com.ss.android.vesdk;

import android.content.Context;

import java.io.File;

/**
 * Stand-in for the video editor SDK's environment (the SDK is on no registry): init makes the
 * workspace folder, where the editor writes its files.
 */
public class s {
    public static void a(Context context, String workspace) {
        new File(workspace).mkdirs();
    }
}
