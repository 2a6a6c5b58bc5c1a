// Stand-in for the runtop camera kit (outside code that can't be had): its phone file lists.
package com.runtop.ui.fileui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A list of the files the kit saved in one of its phone folders (com.dash.Const), newest first.
 * A tap opens the file in the screen's viewer; back closes the viewer.
 */
abstract class RtFileListActivity extends Activity implements AdapterView.OnItemClickListener {

    private final List<File> files = new ArrayList<>();
    private ArrayAdapter<String> names;
    protected ImageView viewer;

    /** The folder listed. */
    protected abstract String folder();

    /** Shows the file in {@link #viewer}. */
    protected abstract void open(File file);

    /** Stops what {@link #open(File)} started. */
    protected void close() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        ListView list = new ListView(this);
        names = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(names);
        list.setOnItemClickListener(this);
        root.addView(list);
        viewer = new ImageView(this);
        viewer.setBackgroundColor(Color.BLACK);
        viewer.setVisibility(View.GONE);
        root.addView(viewer);
        setContentView(root);
    }

    @Override
    protected void onResume() {
        super.onResume();
        File[] found = new File(folder()).listFiles();
        files.clear();
        if (found != null) {
            files.addAll(Arrays.asList(found));
        }
        Collections.sort(files, (a, b) -> a.lastModified() != b.lastModified()
                ? Long.compare(b.lastModified(), a.lastModified()) : b.getName().compareTo(a.getName()));
        names.clear();
        for (File f : files) {
            names.add(f.getName());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        viewer.setVisibility(View.VISIBLE);
        open(files.get(position));
    }

    @Override
    public void onBackPressed() {
        if (viewer.getVisibility() == View.VISIBLE) {
            close();
            viewer.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        close();
        super.onPause();
    }
}
