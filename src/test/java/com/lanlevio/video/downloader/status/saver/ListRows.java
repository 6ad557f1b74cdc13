package com.lanlevio.video.downloader.status.saver;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Lays a list out at phone size so that its rows exist. */
final class ListRows {
    static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }
}
