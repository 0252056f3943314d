/*
 * Stand-in for android-gif-drawable's GifImageView, whose GIF decoder is Android-only native code
 * that cannot run on this host. It is a plain ImageView: it shows whatever drawable it is given.
 */
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {
    public GifImageView(Context context) {
        super(context);
    }

    /**
     * A GIF src set in XML is not decoded here, unlike the library's view.
     */
    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
