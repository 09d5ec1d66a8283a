/*
 * Background task that loads one row thumbnail for ChartAdapter. The URL is taken from the
 * ImageView's tag at construction. doInBackground returns a bitmap from BitmapCache, or downloads,
 * decodes and caches it. onPostExecute applies it only if the view still carries the same tag.
 */
package jp.ne.sysazo.music;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import jp.ne.sysazo.music.util.BitmapCache;
import jp.ne.sysazo.music.util.ChartLoader;

final class ThumbnailLoader extends AsyncTask {

    final ChartAdapter adapter;
    private ImageView imageView;
    private String url;

    public ThumbnailLoader(ChartAdapter adapter, ImageView imageView) {
        super();

        this.adapter = adapter;
        this.imageView = imageView;

        // The tag must already hold the URL; a null tag throws here.
        url = this.imageView.getTag().toString();
    }

    @Override
    protected final Object doInBackground(final Object... params) {
        return loadBitmap((String[]) params);
    }

    @Override
    protected final void onPostExecute(final Object result) {
        Bitmap bitmap = (Bitmap) result;
        // Only update the view if it has not been reused for another image
        if (url.equals(imageView.getTag())) {
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
            // The view is shown even when loading failed, keeping the placeholder the adapter set.
            imageView.setVisibility(View.VISIBLE);
        }
    }

    private synchronized Bitmap loadBitmap(String... imageUrls) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapCache.getBitmap(imageUrls[0]);
            if (bitmap == null) {
                // The stored URL is passed through ChartLoader.feedUrl before opening, while the
                // cache key stays the original URL.
                bitmap = BitmapFactory.decodeStream(new URL(ChartLoader.feedUrl(imageUrls[0])).openStream());
                BitmapCache.putBitmap(imageUrls[0], bitmap);
            }
        } catch (MalformedURLException e) {
            // Bad URLs and network errors give null, which leaves the current image in place.
            bitmap = null;
        } catch (IOException e) {
            bitmap = null;
        }
        return bitmap;
    }
}
