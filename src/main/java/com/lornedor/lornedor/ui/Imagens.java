/*
 * Saves bitmaps as PNG files in the shared public Pictures directory, shares one through a send
 * intent, creates uniquely named temporary PNG files there, and loads a photo that is downsampled,
 * turned upright by its EXIF orientation and scaled to fit 1024 by 1024. The share path calls
 * salvarBitmap with a timestamp name and turns its null result into an IOException. The class
 * holds no state, so its methods can be called in any order.
 */
package com.lornedor.lornedor.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Imagens {
    public File salvarBitmap(Bitmap vBitmap)
    {
        // The name has one-second resolution, so two saves within the same second share a name and
        // the second replaces the first file.
        return salvarBitmap(vBitmap, new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()));
    }
    public File salvarBitmap(Bitmap vBitmap, String pFileName)
    {
        OutputStream outStream = null;

        String extStorageDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
        File file = new File(extStorageDirectory, pFileName + ".png");
        // An existing file of the same name is deleted first, so the new PNG takes its place.
        if (file.exists()) {
            file.delete();
            file = new File(extStorageDirectory, pFileName + ".png");
        }

        try {
            outStream = new FileOutputStream(file);
            // PNG is lossless, so the compressor ignores the quality value of 100.
            vBitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            outStream.flush();
            outStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            file = null;
        }
        return file;
    }

    public Intent getIntentCompartilhar(Bitmap pBitmap)
            throws IOException
    {
        File file = salvarBitmap(pBitmap);
        if (file == null) {
            throw new IOException("Não foi possível salvar a imagem");
        }
        Uri imageUri = Uri.fromFile(file);
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        shareIntent.setType("image/*");
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return shareIntent;
    }

    public File createTempFile()
            throws IOException
    {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "LorneDor_temp_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        storageDir.mkdirs();
        // File.createTempFile inserts a generated number between prefix and suffix, so names stay
        // unique even within the same second; mkdirs first ensures the Pictures directory exists.
        return File.createTempFile(imageFileName, ".png", storageDir);
    }

    public Bitmap getImagemRotacionada(String pPathFoto)
            throws IOException
    {
        int targetW = 1024;
        int targetH = 1024;
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile returns no bitmap and only fills outWidth and
        // outHeight.
        bmOptions.inJustDecodeBounds = true;
        Bitmap vRetorno = BitmapFactory.decodeFile(pPathFoto, bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;
        // Integer division, e.g. a 4000x3000 photo gives min(3, 2) = 2, so it decodes at about
        // 2000x1500; a photo under 1024 on a side gives 0, which the decoder treats as 1.
        int scaleFactor = Math.min(photoW / targetW, photoH / targetH);
        bmOptions.inJustDecodeBounds = false;
        bmOptions.inSampleSize = scaleFactor;
        bmOptions.inPurgeable = true;

        int vRotacao = 0;
        try
        {
            ExifInterface exif = new ExifInterface(pPathFoto);
            // A missing orientation tag reads as normal; the flip and transpose orientations match
            // no case and leave the rotation at 0.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation)
            {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    vRotacao = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    vRotacao = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    vRotacao = 270;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        vRetorno = BitmapFactory.decodeFile(pPathFoto, bmOptions);
        // A missing or unreadable photo decodes to null.
        if (vRetorno == null) {
            throw new IOException("Não foi possível ler a foto " + pPathFoto);
        }
        Matrix matrix = new Matrix();
        if (vRotacao > 0) {
            matrix.postRotate(vRotacao);
        }
        // With rotation 90 or 270 the result's width and height are swapped; with no rotation the
        // matrix is identity and the bitmap is copied as is.
        vRetorno = Bitmap.createBitmap(vRetorno, 0, 0, vRetorno.getWidth(), vRetorno.getHeight(), matrix, true);

        // Recalcula o tamanho da imagem
        float ratio = Math.min(
                (float) targetW / vRetorno.getWidth(),
                (float) targetH / vRetorno.getHeight());
        // The ratio keeps the aspect and can exceed 1, e.g. 1500x2000 gives 0.512 and 768x1024,
        // while 800x600 gives 1.28 and is upscaled to 1024x768.
        int scaleWidth = Math.round(vRetorno.getWidth() * ratio);
        int scaleHeight = Math.round(vRetorno.getHeight() * ratio);

        return Bitmap.createScaledBitmap(vRetorno, scaleWidth, scaleHeight, true);
    }
}
