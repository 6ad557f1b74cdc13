package com.lanlevio.video.downloader.status.saver.UtilsClass;

import com.lanlevio.video.downloader.status.saver.RowModelClass.URLVideoSize;

import java.util.ArrayList;

public class MyArrayList {

    /**
     * True when the list already holds a video with the same address, so each video is listed
     * once whatever its label.
     */
    public static boolean CheckExist(ArrayList<URLVideoSize> list, URLVideoSize info) {
        for (URLVideoSize item : list) {
            if (item.getUrl().equals(info.getUrl())) {
                return true;
            }
        }
        return false;
    }
}
