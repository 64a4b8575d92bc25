/*
 * Shrinks a picture in place. compressImage resolves the URI string to a file path through the
 * constructor's Context, reads only the bounds and fits them within 612×816. It decodes with a
 * subsample factor from calculateInSampleSize, draws the result onto a bitmap of the fitted size
 * and rotates it by the EXIF orientation. It then writes a JPEG to a timestamped file from
 * getFilename and copies that file over the source. The Context is the only state.
 */
package com.syritor.util.ChatUtils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public  class ImageUtils  {
    Context context;


    public ImageUtils(Context context) {
        this.context = context;
    }
        /*generating imagepath for compressed image*/
    private String getFilename() {
        // Creates MyFolder/Images under the external storage root when it is missing. The file
        // name is the current time in milliseconds, so two calls within one millisecond return the
        // same path.
        File file = new File(Environment.getExternalStorageDirectory()
                .getPath(), "MyFolder/Images");
        if (!file.exists()) {
            file.mkdirs();
        }

        String uriSting = (file.getAbsolutePath() + "/"
                + System.currentTimeMillis() + ".jpg");

        return uriSting;
    }


        /*finding image path for actual image*/
    private String getRealPathFromURI(String contentURI) {
        Uri contentUri = Uri.parse(contentURI);

        Cursor cursor = context.getContentResolver().query(contentUri, null, null, null, null);
        // A null cursor, returned when no provider answers the URI, falls back to the URI's path
        // part.
        if (cursor == null) {
            return contentUri.getPath();
        } else {
            // Only the first row's DATA column is read, so the URI must match at least one row
            // that has that column for a path to come back.
            cursor.moveToFirst();
            int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            String path = cursor.getString(index);
            cursor.close();
            return path;
        }
    }


    /**
     * Starts from the smaller of the rounded height and width ratios, then adds one until the
     * subsampled pixel count is at most twice the target's. Example: 4000×3000 into 612×459 gives
     * ratios 7 and 7. Then 12,000,000 / 49 ≈ 244,898, which is below 2 × 612 × 459 = 561,816, so 7
     * is returned. A picture already within the target stays at 1.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int maxWidth, int maxHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int scale = 1;
        if (height > maxHeight || width > maxWidth) {
            final int heightRatio = Math.round((float) height
                    / (float) maxHeight);
            final int widthRatio = Math.round((float) width / (float) maxWidth);
            scale = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        final float totalPixels = width * height;
        final float totalReqPixelsCap = maxWidth * maxHeight * 2;
        while (totalPixels / (scale * scale) > totalReqPixelsCap) {
            scale++;
        }

        return scale;
    }

    /**
     * Decodes the image, scales it to fit 612x816 and applies the EXIF rotation. It then writes a
     * quality-80 JPEG and copies it over the source file. Returns the source path, or "" if the
     * image cannot be decoded or the target bitmap cannot be allocated.
     */
    public String compressImage(String imagePath) {
        String filepath= "";
        filepath = getRealPathFromURI(imagePath);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled in; no pixels are
        // loaded and the returned bitmap is null.
        Bitmap bmp = BitmapFactory.decodeFile(filepath, options);
        int actualHeight = options.outHeight;
        int actualWidth = options.outWidth;
        float imgRatio =0;
        try {
             imgRatio = (float) actualWidth / actualHeight;
            float maxHeight = 816.0f;
            float maxWidth = 612.0f;

            //width and height values are set maintaining the aspect ratio of the image
            if (actualHeight > maxHeight || actualWidth > maxWidth) {
                // 0.75 is 612/816. A taller picture pins the height to 816 and scales the width by
                // the same factor, so 2000×4000 becomes 408×816. A wider one pins the width to
                // 612. Pictures already inside 612×816 keep their size.
                if (imgRatio < 0.75) {
                    imgRatio = maxHeight / actualHeight;
                    actualWidth = (int) (imgRatio * actualWidth);
                    actualHeight = (int) maxHeight;
                } else if (imgRatio > 0.75) {
                    imgRatio = maxWidth / actualWidth;
                    actualHeight = (int) (imgRatio * actualHeight);
                    actualWidth = (int) maxWidth;
                } else {
                    actualHeight = (int) maxHeight;
                    actualWidth = (int) maxWidth;

                }
            }
        }    catch (Exception e) {
            e.printStackTrace();
        }


        options.inSampleSize = calculateInSampleSize(options, actualWidth, actualHeight);
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[16 * 1024];

        Bitmap scaledBitmap = null;
        try {
            // An OutOfMemoryError from the decode or the allocation leaves scaledBitmap null,
            // which makes the method return "" below. createBitmap is skipped when decoding fails.
            bmp = BitmapFactory.decodeFile(filepath, options);
            if (bmp != null)
                scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();

        }

        // options.outWidth and outHeight now hold the subsampled decode size, so these ratios
        // stretch the decoded bitmap to exactly the fitted size. A 1000-pixel-wide decode drawn
        // into 612 gives ratioX 0.612.
        float ratioX = actualWidth / (float) options.outWidth;
        float ratioY = actualHeight / (float) options.outHeight;
        float middleX = actualWidth / 2.0f;
        float middleY = actualHeight / 2.0f;

        Matrix scaleMatrix = new Matrix();
        // Scaling about the centre, with bmp drawn centred on (middleX, middleY), makes the
        // picture fill the new canvas edge to edge.
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);
        if (scaledBitmap == null) {
            return "";
        }
        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(bmp, middleX - bmp.getWidth() / 2, middleY - bmp.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));


        ExifInterface exif;
        try{
            exif = new ExifInterface(filepath);

            // EXIF orientations 6, 3 and 8 call for turns of 90, 180 and 270 degrees. Any other
            // value, including the default 0 when the tag is absent, leaves the identity matrix. A
            // 90 or 270 turn swaps the sides, so 612×459 becomes 459×612.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            Matrix matrix = new Matrix();
            if (orientation == 6) {
                matrix.postRotate(90);
            }
            else if (orientation == 3) {
                matrix.postRotate(180);
            }
            else if (orientation == 8) {
                matrix.postRotate(270);
            }
            scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true); // rotating bitmap
        }
        catch (IOException e){
            e.printStackTrace();
        }

        // Writing and copying come after the EXIF read, which must see the source file before it
        // is overwritten.
        String storeImagePath = getFilename();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(storeImagePath);

            //write the compressed bitmap to the new file at your desired path
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        try {
            // the compressed copy replaces the original file
            File from = new File(storeImagePath);
            File to = new File(filepath);
            FileUtils.copyFile(from,to);
            // The temporary file is removed only after copyFile returns, since an exception there
            // skips the delete.
            if(from.exists())
                from.delete();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // The source file now holds JPEG data whatever its extension. The path returned is the
        // resolved file path, not the URI string passed in.
        return filepath;

    }

}
