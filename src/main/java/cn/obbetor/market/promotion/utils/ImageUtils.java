/*
 * Photo helpers that chain into one pipeline. getCompressedImage decodes a file downscaled,
 * getBitmapDegree and rotaingImageView apply the EXIF rotation, and the result is saved as a JPEG
 * under the data root or encoded as Base64. readEXIF and getTimeFromImage read place and time
 * straight from the file.
 */
package cn.obbetor.market.promotion.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import cn.obbetor.market.promotion.app.EDJApp;
import cn.obbetor.market.promotion.bean.EDJPhotoExifItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 照片处理：压缩、旋转、保存、EXIF读取
 */
public class ImageUtils {

    /**
     * Upper bound in pixels for the longer side after sampling; only getCompressedImage uses it.
     */
    private static final int MAX_SIDE = 1280;

    public static String bitmap2StrByBase64(Bitmap bitmap) {
        if (bitmap == null) {
            // Returns an empty string, not null, for a missing bitmap, so callers always receive a
            // string.
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Encodes as JPEG at quality 80. NO_WRAP keeps the Base64 output on one line without line
        // breaks.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Decodes the photo scaled down by a power of two until its longer side fits MAX_SIDE.
     */
    public static Bitmap getCompressedImage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions into outWidth and outHeight, without allocating
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Example: 4000x3000 gives 4000, then 2000, then 1000, which is at most 1280, so sample is
        // 4 and the result is about 1000x750. An undecodable file gives non-positive sizes, so
        // sample stays 1 and the second decode returns null.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    public static int getBitmapDegree(String path) {
        // Maps the EXIF orientation to clockwise degrees. Normal and mirrored orientations, and
        // read failures, all give 0.
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static Bitmap rotaingImageView(int degree, Bitmap bitmap) {
        // The same instance comes back when no rotation is needed, so callers must not assume they
        // get a new bitmap.
        if (degree == 0 || bitmap == null) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // filter=true smooths the rotated pixels. The input bitmap is left as it is and not
        // recycled.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Saves the bitmap as a new JPEG under obbetorPromotion/photos and returns its path, or null
     * when it could not be written.
     */
    public static String bitMapWriteToFile(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        FileOutputStream out = null;
        try {
            File dir = new File(FileUtils.getBaseDataDir(EDJApp.getInstance()), "obbetorPromotion/photos");
            // The mkdirs result is ignored. If the folder is missing, createTempFile throws
            // IOException, which yields null.
            dir.mkdirs();
            // createTempFile always makes a new uniquely named file such as photo_12345.jpg, so
            // repeated saves never overwrite each other.
            File file = File.createTempFile("photo_", ".jpg", dir);
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            return file.getPath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The file path of a picture picked from the album, read from the first row of its DATA
     * column; null when the provider names no file.
     */
    public static String getPicturePath(ContentResolver resolver, Uri uri) {
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        // The query may return null, for example when no provider answers; the path then stays
        // null.
        Cursor c = resolver.query(uri, filePathColumn, null, null, null);
        String picturePath = null;
        if (c != null) {
            try {
                int columnIndex = c.getColumnIndex(filePathColumn[0]);
                // getColumnIndex gives -1 when the provider has no DATA column, and an empty
                // cursor also leaves the path null.
                if (c.moveToFirst() && columnIndex >= 0) {
                    picturePath = c.getString(columnIndex);
                }
            } finally {
                // Closed in finally, so the cursor is released even when reading throws.
                c.close();
            }
        }
        return picturePath;
    }

    /**
     * The place (0,0 when the photo has none) and the EXIF date text.
     */
    public static EDJPhotoExifItem readEXIF(String path) throws IOException {
        ExifInterface exif = new ExifInterface(path);
        float[] latLng = new float[2];
        // getLatLong fills latitude then longitude and returns false when the GPS tags are
        // missing. The place then becomes 0,0, which Address.isNormalAddress reads as no fix.
        if (!exif.getLatLong(latLng)) {
            latLng[0] = 0;
            latLng[1] = 0;
        }
        // The floats are widened to double, so the stored values keep only float precision. The
        // date is null when the tag is absent.
        return new EDJPhotoExifItem(latLng[0], latLng[1], exif.getAttribute(ExifInterface.TAG_DATETIME));
    }

    /**
     * The EXIF date as milliseconds in text, or null when the photo has none.
     */
    public static String getTimeFromImage(String path) {
        try {
            String time = new ExifInterface(path).getAttribute(ExifInterface.TAG_DATETIME);
            if (time != null) {
                // EXIF dates use colons in the date part, as in the pattern here. The text is
                // parsed in the device's default time zone, so the resulting milliseconds depend
                // on that zone.
                return String.valueOf(new SimpleDateFormat("yyyy:MM:dd HH:mm:ss").parse(time).getTime());
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Null for a missing tag, an unreadable file, or a date text that does not parse.
        return null;
    }
}
