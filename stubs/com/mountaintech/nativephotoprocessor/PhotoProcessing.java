// Stand-in for a native photo processing library that is not served by the registry here. Rotates
// in Java with a Matrix.
package com.mountaintech.nativephotoprocessor;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class PhotoProcessing {
    private PhotoProcessing() {
    }

    /** Returns a new bitmap turned clockwise by the given degrees; the source is left as it is. */
    public static Bitmap rotate(Bitmap src, int degrees) {
        Matrix m = new Matrix();
        m.postRotate(degrees);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
    }
}
