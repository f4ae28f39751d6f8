/*
 * Decodes images into bitmaps no larger than needed, in two passes: one reads only the bounds,
 * then a sample size from calculateInSampleSize shrinks the real decode. The path variant also
 * rotates the result to match the EXIF orientation. Both decoders return null on the failures they
 * catch instead of throwing.
 */
package com.lorvivel.command;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {
    /**
     * Returns 1 when the image already fits width i and height i2; otherwise the smaller of the
     * rounded height and width ratios. Example: a 4000x3000 image with targets 1000x1000 gives
     * round(3000/1000)=3 and round(4000/1000)=4, so 3. The decoder itself rounds the sample size
     * down to a power of two.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int i, int i2) {
        int i3 = options.outHeight;
        int i4 = options.outWidth;
        int i5 = 1;
        if (i3 > i2 || i4 > i) {
            int round = Math.round((float) i3 / i2);
            int round2 = Math.round((float) i4 / i);
            if (round >= round2) {
                round = round2;
            }
            i5 = round;
        }
        return i5;
    }

    public static Bitmap decodeSampledFromUri(Context context, Uri uri, int i, int i2) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream openInputStream = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(openInputStream, null, options);
            int calculateInSampleSize = calculateInSampleSize(options, i, i2);
            openInputStream.close();
            BitmapFactory.Options options2 = new BitmapFactory.Options();
            options2.inSampleSize = calculateInSampleSize;
            // The stream is reopened because the bounds pass consumed the first one.
            InputStream openInputStream2 = context.getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(openInputStream2, null, options2);
            openInputStream2.close();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return bitmap;
        } catch (OutOfMemoryError e2) {
            e2.printStackTrace();
            return bitmap;
        }
    }

    public static Bitmap decodeSampledFromPath(String str, int i, int i2) {
        Bitmap bitmap = null;
        try {
            File file = new File(str);
            // EXIF codes 6, 3 and 8 map to 90, 180 and 270 degrees; any other code, including a
            // missing tag (default 1), leaves the image unrotated.
            int attributeInt = new ExifInterface(file.getPath()).getAttributeInt("Orientation", 1);
            int i3 = 0;
            if (attributeInt == 6) {
                i3 = 90;
            } else if (attributeInt == 3) {
                i3 = 180;
            } else if (attributeInt == 8) {
                i3 = 270;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(i3);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            FileInputStream fileInputStream = new FileInputStream(file);
            BitmapFactory.decodeStream(fileInputStream, null, options);
            fileInputStream.close();
            int calculateInSampleSize = calculateInSampleSize(options, i, i2);
            BitmapFactory.Options options2 = new BitmapFactory.Options();
            options2.inSampleSize = calculateInSampleSize;
            FileInputStream fileInputStream2 = new FileInputStream(file);
            Bitmap decodeStream = BitmapFactory.decodeStream(fileInputStream2, null, options2);
            fileInputStream2.close();
            // The rotation is applied to a filtered copy; a null decode throws here and the method
            // returns null.
            return Bitmap.createBitmap(decodeStream, 0, 0, decodeStream.getWidth(), decodeStream.getHeight(), matrix, true);
        } catch (Exception e) {
            e.printStackTrace();
            return bitmap;
        }
    }
}
