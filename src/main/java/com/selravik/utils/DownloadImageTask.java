/*
 * An AsyncTask: doInBackground opens a stream on the first URL off the main thread and decodes a
 * Bitmap from it, and onPostExecute then sets that Bitmap on the view on the main thread.
 */
package com.selravik.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Downloads an image in the background and shows it in the given ImageView.
 */
public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

    private ImageView imageView;

    public DownloadImageTask(ImageView imageView, Activity activity, String logo) {
        this.imageView = imageView;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        // Only urls[0] is read. try-with-resources closes the stream, and an IOException gives
        // null.
        try (InputStream in = new URL(urls[0]).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // decodeStream also returns null for a body it cannot decode; either way the view keeps
        // its current image.
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
