package com.jaldevex.install.data;

import android.graphics.Bitmap;

/**
 * One download task (or one scanned install file): what the download manager keeps, stores and
 * shows. downtype: 0/1 downloading, 2 paused, 3 downloaded, 4 installing or scanned, 5 installed.
 */
public class downloaddata {

    public enum Sources {NORMAL, EMULATOR}

    public String name;
    public String img;
    /**
     * Gson and Java serialization skip transient fields, so the bitmap is never stored with the
     * task.
     */
    public transient Bitmap bmpimg;
    public String downurl;
    public int downtype;
    public float fdownprogress;
    public String filepath;
    public String filesize;
    public String filetype;
    public long realFileLength;
    public long lsize;
    public String gameid;
    public String type;
    public String tags;
    public String version;
    public String android_version;
    public String packagename;
    public int versioncode;
    public String[] obbPaths;
    public Sources sources = Sources.NORMAL;

    /**
     * Each call grows the array by one and keeps the earlier paths in order. The first call
     * creates it.
     */
    public void addObbPath(String path) {
        if (obbPaths == null) {
            obbPaths = new String[]{path};
        } else {
            String[] paths = new String[obbPaths.length + 1];
            System.arraycopy(obbPaths, 0, paths, 0, obbPaths.length);
            paths[obbPaths.length] = path;
            obbPaths = paths;
        }
    }
}
