/*
 * Holds a NotificationAsync task together with an int id; the constructor sets both fields, and
 * each one can be read or replaced through its getter and setter.
 */
package com.lanlevio.video.downloader.status.saver.RowModelClass;

import com.lanlevio.video.downloader.status.saver.UtilsClass.NotificationAsync;

public class NotiTaskItem {
    private NotificationAsync async;
    private int id;

    public NotiTaskItem(NotificationAsync async, int id) {
        this.async = async;
        this.id = id;
    }

    public NotificationAsync getAsync() {
        return async;
    }

    public void setAsync(NotificationAsync async) {
        this.async = async;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
