/*
 * Downloads a bitmap on a background thread and shows it in an ImageView, scaled to the app view's
 * width with the aspect ratio kept. onPreExecute tags the view with the constructor URL,
 * doInBackground fetches the first URL passed to execute, and onPostExecute draws the result only
 * if the view's tag still equals that URL. A view reused by a later loader is therefore left
 * alone, and execute should receive the same URL as the constructor. Two helpers derive Base64 or
 * MD5 strings from text.
 */
package com.tortafen.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.android.billing.util.Base64;
import com.tortafen.Anim;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A simple utility class to load a bitmap into an ImageView
 */
public class WebImageLoaderN3 extends AsyncTask<String, Void, Bitmap>
{

    ImageView bmImage;
    Context mCtx;
    String mUrl;

    public WebImageLoaderN3(Context ctx, ImageView bmImage, String photoUrl)
    {

        this.bmImage = bmImage;
        this.mCtx = ctx;
        this.mUrl = photoUrl;

    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();

        // The tag is set on the UI thread before the download starts, so a later loader for the
        // same view replaces it.
        bmImage.setTag(mUrl);

    }

    @Override
    protected Bitmap doInBackground(String... urls)
    {
        String photoUrl = urls[0];

        return FileUtility.getBitmapFromUrl(photoUrl);
    }

    protected void onPostExecute(Bitmap result)
    {

        String photoUrl = (String) bmImage.getTag();

        boolean isSameImageView = photoUrl.equals(mUrl);

        // check image to view are same ImageView
        if (result != null && bmImage != null && isSameImageView)
        {
            int imgWidth = result.getWidth();
            int imgHeight = result.getHeight();

            Bitmap resizeBmp;

            if (mCtx != null)
            {
                int displayWidth = NaviKingUtils.Screen.GetViewSize().x;
                // get view size from NaviKing Class. Because of GetViewSize
                // always return the size of NaviKing size.

                float ratio = (float) displayWidth / imgWidth;
                // The aspect ratio is kept, so a 540x360 bitmap in a 1080-wide view scales by 2.0
                // to 1080x720.
                int i = (int) (imgHeight * ratio);

                try
                {
                    resizeBmp = Bitmap.createScaledBitmap(result, displayWidth,
                            i, false);

                    if (bmImage != null && resizeBmp != null)
                    {

                        bmImage.setImageBitmap(resizeBmp);
                        bmImage = Anim.fadeIn(mCtx, bmImage);
                        bmImage.invalidate();
                    }
                } catch (Exception e)
                {

                    e.printStackTrace();
                }

            }

        }
    }

    String getBase64Name(String str)
    {
        String base64FileName = null;

        try
        {
            String urlStringName = str;
            urlStringName.getBytes("UTF-8");
            // Encodes the bytes of the string in the platform default charset.
            base64FileName = Base64.encode(urlStringName.getBytes());
        } catch (UnsupportedEncodingException e1)
        {
            e1.printStackTrace();
        }

        return base64FileName;

    }

    String getMd5Name(String tobeEncodeName)
    {
        MessageDigest mdEnc = null;
        try
        {
            mdEnc = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        mdEnc.update(tobeEncodeName.getBytes());
        // Signum 1 reads the digest as positive. toString(16) drops leading zeros, so the loop
        // pads back to 32 hex digits; a digest starting with 0x0a gives 31 digits, and one "0" is
        // prepended.
        String md5 = new BigInteger(1, mdEnc.digest()).toString(16);
        while (md5.length() < 32)
        {
            md5 = "0" + md5;
        }

        return md5;

    }

}
