// Stand-in for the runtop camera kit (outside code that can't be had): the phone's photos.
package com.runtop.ui.fileui;

import android.graphics.BitmapFactory;

import com.dash.Const;

import java.io.File;

/** The photos saved on the phone; a tap shows one. */
public class RtFilePhoneImageActivity extends RtFileListActivity {

    @Override
    protected String folder() {
        return Const.PHONE_SNAPSHOT_PATH;
    }

    @Override
    protected void open(File file) {
        viewer.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
    }
}
