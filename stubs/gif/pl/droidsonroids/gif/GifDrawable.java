/*
 * Stand-in for android-gif-drawable's GifDrawable, whose GIF decoder is Android-only native code
 * that cannot run on this host. It shows the GIF's first frame as a still bitmap, decoded by
 * Android's own BitmapFactory, and throws IOException when the file can't be read.
 */
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Unlike the library's, this is a BitmapDrawable with no start, stop or frame control.
 */
public class GifDrawable extends BitmapDrawable {
    public GifDrawable(File file) throws IOException {
        this(file.getPath());
    }

    public GifDrawable(String filePath) throws IOException {
        super(Resources.getSystem(), firstFrame(filePath));
    }

    private static Bitmap firstFrame(String filePath) throws IOException {
        if (filePath == null || !new File(filePath).canRead()) {
            throw new FileNotFoundException(filePath);
        }
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        if (bitmap == null) {
            throw new IOException("Not an image: " + filePath);
        }
        return bitmap;
    }
}
