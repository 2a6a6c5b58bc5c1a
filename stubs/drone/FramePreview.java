package drone;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Stand-in plumbing shared by the replaced camera kits: the picture. It shows each JPEG frame as
 * it comes (the decoding a real kit's renderer does is left to the platform), once, or twice side
 * by side when split for 3D glasses.
 */
public class FramePreview extends LinearLayout {

    private final ImageView left;
    private final ImageView right;

    public FramePreview(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        left = addHalf(context);
        right = addHalf(context);
        right.setVisibility(GONE);
    }

    private ImageView addHalf(Context context) {
        ImageView v = new ImageView(context);
        v.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(v, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        return v;
    }

    /** Shows one frame; call on the main thread. */
    public void show(byte[] jpeg) {
        Bitmap b = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        left.setImageBitmap(b);
        right.setImageBitmap(b);
    }

    public void setSplit(boolean split) {
        right.setVisibility(split ? VISIBLE : GONE);
    }

    public boolean isSplit() {
        return right.getVisibility() == VISIBLE;
    }
}
