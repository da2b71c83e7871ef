/*
 * Decodes an image file into a bitmap that is shrunk by a power-of-two factor and turned upright
 * according to its EXIF orientation. decodeOriented reads the orientation tag and calls
 * decodeSampled, which reads only the bounds first and then decodes at the chosen sample size. The
 * caller passes one-element arrays that receive results: k[0] gets the sample factor, and
 * rotateKeeper[0] gets the applied rotation in degrees. getCacheSize derives a size value from the
 * memory estimate in getAvailableMemory.
 */
package com.elvalia.cropimages;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Debug;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class BitmapUtils
{
    /**
     * Decodes f at the largest power-of-two factor that keeps the longer side at or above
     * targetSize, and stores that factor in k[0], so k needs at least one element. Returns null if
     * an IOException is thrown before the second decode finishes.
     */
    public static Bitmap decodeSampled(File f, int targetSize, int[] k)
    {
        Bitmap b = null;

        try
        {
            // first pass reads only the image bounds
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            FileInputStream fis = new FileInputStream(f);
            BitmapFactory.decodeStream(fis, null, o);
            fis.close();

            // Only the longer side sets the factor, so a 4000 x 3000 image is judged by 4000.
            int dim = Math.max(o.outWidth, o.outHeight);
            int scale = 1;

            // Halves until the next halving would drop below targetSize, or below one pixel (a
            // targetSize of 0, when no memory is to spare). For example, 4000 px with targetSize
            // 1000 goes 4000, 2000, 1000 and stops at scale 4.
            while(true)
            {
                if(dim / 2 < targetSize || dim / 2 < 1)
                    break;
                if(dim / 2 < targetSize)
                    break;
                dim /= 2;
                scale *= 2;
            }

            BitmapFactory.Options o2 = new BitmapFactory.Options();
			// BitmapFactory keeps every scale-th pixel in each direction, so scale 4 turns 4000 x
			// 3000 into 1000 x 750.
			o2.inSampleSize = scale;
			k[0] = scale;
			Log.e("scaler", ""+scale);
            fis = new FileInputStream(f);
            b = BitmapFactory.decodeStream(fis, null, o2);
            fis.close();
        }
        catch(IOException fnfe)
        {

        }

        return b;
    }

	/**
	 * Decodes pictPath through decodeSampled and rotates the result by its EXIF orientation.
	 * rotateKeeper[0] is written only when a rotation is applied. Returns null for a null path.
	 */
	public static Bitmap decodeOriented(String pictPath, int targetSize, int[] k, int[] rotateKeeper)
	{
		if (pictPath == null)
			return null;
		// do I need to rotate the picture?
		String orient = "";
		try
		{
			ExifInterface exif = new ExifInterface(pictPath);
			orient = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		// getAttribute returns null when the tag is absent, and orient stays empty when reading
		// the EXIF data failed; in both cases the unrotated branch is taken.
		if (orient == null)
			orient = "";

		Bitmap b2;
		Bitmap b3;
		Matrix m;
		File f = new File(pictPath);
		// EXIF values 6, 8 and 3 map to clockwise turns of 90, 270 and 180 degrees; the 90 and 270
		// turns swap width and height.
		if (orient.contentEquals("6"))
		{
			rotateKeeper[0] = 90;
			b3 = decodeSampled(f, targetSize, k);
			m = new Matrix();
			m.postRotate(90);
			b2 = Bitmap.createBitmap(b3, 0, 0, b3.getWidth(), b3.getHeight(), m, false);
			// The unrotated bitmap is recycled once the rotated copy has been made from it.
			b3.recycle();
		}
		else if (orient.contentEquals("8"))
		{
			rotateKeeper[0] = 270;
			b3 = decodeSampled(f, targetSize, k);
			m = new Matrix();
			m.postRotate(270);
			b2 = Bitmap.createBitmap(b3, 0, 0, b3.getWidth(), b3.getHeight(), m, false);
			b3.recycle();
		}
		else if (orient.contentEquals("3"))
		{
			rotateKeeper[0] = 180;
			b3 = decodeSampled(f, targetSize, k);
			m = new Matrix();
			m.postRotate(180);
			b2 = Bitmap.createBitmap(b3, 0, 0, b3.getWidth(), b3.getHeight(), m, false);
			b3.recycle();
		}
		else
		{
			b2 = decodeSampled(f, targetSize, k);
		}
		return b2;
	}

	// square root of the free memory estimate divided by 80
	public static int getCacheSize(Context context)
	{
		// For example, 67108864 bytes / 80 = 838860.8, whose square root truncates to 915. A
		// negative estimate gives NaN, which the int cast turns into 0.
		return (int)Math.sqrt(getAvailableMemory(context) / 80.0);
	}

	// memory class in bytes minus the allocated native heap
	public static long getAvailableMemory(Context context)
	{
		ActivityManager activityManager = (ActivityManager)context.
			getSystemService(Context.ACTIVITY_SERVICE);
		// getMemoryClass is in megabytes, hence the 1024 * 1024 scaling below.
		int memoryClass = activityManager.getMemoryClass();

		return memoryClass * 1024 * 1024 -
			Debug.getNativeHeapAllocatedSize();
	}
}
