package com.lanlevio.video.downloader.status.saver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.lanlevio.video.downloader.status.saver.UtilsClass.TouchImageView;
import com.lanlevio.video.downloader.status.saver.UtilsClass.Utility;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class ImageViewerTest extends AppTestSupport {

    private static String image(String name) throws Exception {
        File file = new File(Utility.folder_status_path, name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private static MotionEvent touch(long down, int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void pagesFromTheGivenImageWithItsNameAsTitleZoomsByTouchAndBackCloses() throws Exception {
        ArrayList<String> images = new ArrayList<>();
        images.add(image("first.png"));
        images.add(image("second.png"));
        Intent intent = new Intent(app, ImageGalleryActivity.class)
                .putStringArrayListExtra("image_path", images).putExtra("position", "1");
        ImageGalleryActivity viewer = Robolectric.buildActivity(ImageGalleryActivity.class, intent).setup().get();
        TextView title = viewer.findViewById(R.id.txt_title);
        ViewPager pager = viewer.findViewById(R.id.viewPager);
        assertEquals("second.png", title.getText().toString());
        assertEquals(1, pager.getCurrentItem());

        pager.setCurrentItem(0);
        assertEquals("first.png", title.getText().toString());

        TouchImageView image = pager.getChildAt(0).findViewById(R.id.large_img);
        assertNotNull(image.getDrawable());
        long down = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(touch(down, MotionEvent.ACTION_DOWN, 100, 100));
        image.dispatchTouchEvent(touch(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 200));
        for (int step = 1; step <= 5; step++) {
            image.dispatchTouchEvent(touch(down, MotionEvent.ACTION_MOVE, 100 - 10 * step, 100 - 10 * step, 200 + 30 * step, 200 + 30 * step));
        }
        assertTrue(image.getScaleX() > 1.5f);

        viewer.findViewById(R.id.img_back).performClick();
        assertTrue(viewer.isFinishing());
    }
}
