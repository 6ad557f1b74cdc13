package com.lanlevio.video.downloader.status.saver.UtilsClass;

import android.content.Context;

import java.io.File;
import java.io.IOException;

/**
 * The files that downloads are written into, in Utility.folder_path.
 */
public class FilesData {
    private static FilesData instance;

    private FilesData() {
    }

    public static synchronized FilesData getInstance(Context context) {
        if (instance == null) {
            instance = new FilesData();
        }
        return instance;
    }

    /**
     * Creates a new empty file named after the title, cleaned for a download, with the given
     * extension. The folder is created when missing, and a name already taken gets a number:
     * "clip.mp4", then "clip_1.mp4".
     */
    public File createVideoFileWithName(String title, String ext) throws IOException {
        File folder = new File(Utility.folder_path);
        if (!folder.exists() && !folder.mkdirs()) {
            throw new IOException("Cannot create " + folder);
        }
        String name = Utility.normalizzaStringaPerDownload(title);
        File file = new File(folder, name + ext);
        for (int i = 1; !file.createNewFile(); i++) {
            file = new File(folder, name + "_" + i + ext);
        }
        return file;
    }

    public static void deleteFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }
}
