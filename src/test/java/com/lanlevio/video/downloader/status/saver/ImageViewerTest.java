/*
 * Robolectric test for ImageGalleryActivity, the paged image viewer. image() writes 40×30 PNGs,
 * and touch() and pinch() build multi-finger MotionEvents. zoom() reads the scale of the image
 * matrix. The test checks that the viewer opens on the given position with the file name as title,
 * and that pinching changes only the image matrix. It also checks that the point between the
 * fingers stays put and that zoom is held between the fitted scale and four times it.
 */
package com.lanlevio.video.downloader.status.saver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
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

    /**
     * The 40×30 size is what the fitted-scale calculation below divides by.
     */
    private static String image(String name) throws Exception {
        File file = new File(Utility.folder_status_path, name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /**
     * xy holds x,y pairs, one per finger, so count is half its length. Pointer ids run 0..count-1,
     * and all events share the down time so they form one gesture.
     */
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

    /**
     * Two fingers on the diagonal move from (from1, from2) to (to1, to2) in five steps; the first
     * step only starts the gesture, and the fingers stay wider apart than its minimum span.
     */
    private static void pinch(View view, float from1, float from2, float to1, float to2) {
        long down = SystemClock.uptimeMillis();
        // Shifting index 1 into the action makes POINTER_DOWN and POINTER_UP refer to the second
        // finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        view.dispatchTouchEvent(touch(down, MotionEvent.ACTION_DOWN, from1, from1));
        view.dispatchTouchEvent(touch(down, MotionEvent.ACTION_POINTER_DOWN | second, from1, from1, from2, from2));
        for (int step = 1; step <= 5; step++) {
            // Linear steps: with from1=20 and to1=-100, step 1 gives 20 + (-120)·1/5 = -4, and
            // step 5 reaches -100.
            float a = from1 + (to1 - from1) * step / 5;
            float b = from2 + (to2 - from2) * step / 5;
            view.dispatchTouchEvent(touch(down, MotionEvent.ACTION_MOVE, a, a, b, b));
        }
        view.dispatchTouchEvent(touch(down, MotionEvent.ACTION_POINTER_UP | second, to1, to1, to2, to2));
        view.dispatchTouchEvent(touch(down, MotionEvent.ACTION_UP, to1, to1));
    }

    /**
     * Only MSCALE_X is read, which gives the zoom because the image is scaled the same on both
     * axes.
     */
    private static float zoom(TouchImageView image) {
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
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

        // After moving to page 0, its child holds the first image's TouchImageView.
        TouchImageView image = pager.getChildAt(0).findViewById(R.id.large_img);
        assertNotNull(image.getDrawable());
        // Fitted as FIT_CENTER fits it; the view itself is never scaled.
        float fitted = Math.min(image.getWidth() / 40f, image.getHeight() / 30f);
        assertTrue(fitted > 0);
        assertEquals(fitted, zoom(image), 0.001f);
        // The view point (150,150) is turned into picture coordinates so it can be mapped back
        // after the pinch. 150 is the midpoint of each finger pair used: (20+280)/2, (-100+400)/2
        // and (-900+1200)/2.
        float[] focus = {150, 150};
        Matrix toPicture = new Matrix();
        image.getImageMatrix().invert(toPicture);
        toPicture.mapPoints(focus);

        pinch(image, 20, 280, -100, 400);
        // The finger gap grows from 260 to 500 per axis, about 1.9×. Because the first step only
        // starts the gesture, the check allows any zoom between 1.2 and 4 times fitted.
        assertTrue(zoom(image) > 1.2f * fitted && zoom(image) < 4 * fitted);
        // The point between the fingers stays under them.
        image.getImageMatrix().mapPoints(focus);
        assertEquals(150, focus[0], 0.01f);
        assertEquals(150, focus[1], 0.01f);
        // A gap of 2100 against 500 would pass the limit, so zoom stops at exactly 4 times fitted.
        pinch(image, -100, 400, -900, 1200);
        assertEquals(4 * fitted, zoom(image), 0.001f);
        // The view's own scale stays 1; all zoom lives in the image matrix.
        assertEquals(1f, image.getScaleX(), 0f);
        // Pinching back to a gap of 260 would go below the fitted scale, so zoom stops at fitted.
        pinch(image, -900, 1200, 20, 280);
        assertEquals(fitted, zoom(image), 0.001f);

        viewer.findViewById(R.id.img_back).performClick();
        assertTrue(viewer.isFinishing());
    }
}
