/*
 * Loads images into ImageViews off the UI thread, from app drawables found by id or by converted
 * name, from HTTP URLs, or as possibly animated drawables, and shares decoded bitmaps through one
 * static LRU cache. Each public load method builds a provider for its source and passes it to a
 * create-and-execute helper. On a cache hit for the provider's key, that helper applies the bitmap
 * at once; on a miss, it starts an AsyncTask. The task stores itself as the view's tag, a newer
 * provider for the same view clears and cancels it, and a finished task applies its result only
 * while it is still the tag. initializeCache must run before any load, because the cache helpers
 * dereference the static field directly.
 */
package com.belralix.uscan.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.belralix.uscan.R;
import com.belralix.uscan.view.AnimationListImageView;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public class UScanImageLoader {

  /**
   * User agent string given to each AndroidHttpClient built for a remote fetch.
   */
  protected static final String USER_AGENT_DESCRIPTION = "Android";
  
  /**
   * Holds decoded bitmaps keyed by each provider's resource key, sized in bytes; stays null until
   * initializeCache runs.
   */
  private static LruCache<String, Bitmap> oBitmapCache = null;
  
  public static synchronized boolean isCacheInitialized() {
    return oBitmapCache != null;
  }
  
  /**
   * Later calls return early, so the first context's memory class fixes the cache size for the
   * process.
   */
  public static synchronized void initializeCache(final Context context) {
    if (oBitmapCache != null)
      return;
    
    ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    long memoryClass = activityManager.getMemoryClass();

    // Use a third of the app's memory class for the cache.
    int cacheSize = (int) (memoryClass * 1024L * 1024L) / 3;
    
    // sizeOf reports bytes, so the limit above is a byte budget rather than an entry count.
    oBitmapCache = new LruCache<String, Bitmap>(cacheSize) {
      @Override
      protected int sizeOf(String key, Bitmap value) {
        // getByteCount exists only from API 12; older devices use row bytes times height, e.g. a
        // 100x100 ARGB_8888 bitmap is 400 * 100 = 40,000 bytes either way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
          return value.getByteCount();
        } else {
          return value.getRowBytes() * value.getHeight();
        }
      }
    };
  }

  /**
   * Check and put happen under the cache's lock, so when two tasks finish with the same key the
   * first stored bitmap is kept.
   */
  private static void putBitmapIntoCache(String key, Bitmap bitmap) {
    synchronized (oBitmapCache) {
      if (oBitmapCache.get(key) == null)
        oBitmapCache.put(key, bitmap);
    }
  }
  
  private static Bitmap getBitmapFromCache(String key) {
    return oBitmapCache.get(key);
  }
  
  /**
   * The URL is both the fetch address and the cache key.
   */
  public static void loadImageViewFromURL(ImageView imageView, String name) {
    RemoteImageProvider prov = new RemoteImageProvider(imageView, name);
    createAndExecuteLoadBitmapTask(prov);
  }

  public static void loadImageViewFromResource(ImageView imageView, int resourceId) {
    IconResourceByIdProvider prov = new IconResourceByIdProvider(imageView, resourceId);
    createAndExecuteLoadBitmapTask(prov);
  }

  /**
   * A null or empty make falls back to a fixed generic icon; otherwise the lookup uses the "make"
   * prefix, so make "Ford" is cached as "make_Ford".
   */
  public static void loadManufacturerIconFromResource(ImageView imageView, String make) {
    if (make == null || make.length() == 0) {
      IconResourceByIdProvider prov = new IconResourceByIdProvider(imageView, R.drawable.make_obdii_eobd);
      createAndExecuteLoadBitmapTask(prov);
    } else {
      IconResourceByNameProvider prov = new IconResourceByNameProvider(imageView, make, "make");
      createAndExecuteLoadBitmapTask(prov);
    }
  }

  /**
   * No prefix is passed, so the cache key is the path as given.
   */
  public static void loadAnimationResourceFromPath(AnimationListImageView imageView, String path,
                                                   UScanImageLoaderDelegate delegate) {
    AnimationResourceByNameProvider prov = new AnimationResourceByNameProvider(imageView, path, null, delegate);
    createAndExecuteLoadDrawableTask(prov);
  }

  public static void loadImageResourceFromPath(ImageView imageView, String path) {
    IconResourceByNameProvider prov = new IconResourceByNameProvider(imageView, path, null);
    createAndExecuteLoadBitmapTask(prov);
  }

  /**
   * Called only after a task applies a loaded drawable, not when a cached bitmap is shown
   * directly.
   */
  public static interface UScanImageLoaderDelegate {
    
    public abstract void drawableChanged();
  }
  
  /**
   * Building the provider has already cancelled any older task on the view. On a hit, the bitmap
   * is set synchronously on the caller's thread. Only still bitmaps are ever cached, so a hit
   * never yields an animation.
   */
  private static void createAndExecuteLoadDrawableTask(DrawableProvider iconProvider) {
    Bitmap bitmap = getBitmapFromCache(iconProvider.getResourceKey());
    if (bitmap == null) {
      LoadDrawableTask task = new LoadDrawableTask(iconProvider);
      task.execute();
    } else {
      iconProvider.setBitmap(bitmap);
    }
  }
  
  private static void createAndExecuteLoadBitmapTask(BitmapProvider iconProvider) {
    Bitmap bitmap = getBitmapFromCache(iconProvider.getResourceKey());
    if (bitmap == null) {
      LoadBitmapTask task = new LoadBitmapTask(iconProvider);
      task.execute();
    } else {
      iconProvider.setBitmap(bitmap);
    }
  }

  /**
   * Looks up a drawable by a converted name plus an optional prefix, decoding it to a bitmap.
   */
  private static class IconResourceByNameProvider extends ImageViewBitmapProvider {

    private String mResourceName;
    private String mResourcePrefix;
    
    public IconResourceByNameProvider(ImageView imageView, String resourceName, String resourcePrefix) {
      super(imageView);
      // Parentheses are stripped before both lookup and keying, so "A(B)" and "AB" share one
      // resource and one cache entry.
      mResourceName = resourceName.replace("(", "").replace(")", "");
      mResourcePrefix = resourcePrefix;
    }

    /**
     * getIdentifier gets null type and package here, so the built path must carry both; it returns
     * 0 when nothing matches.
     */
    public int getResourceId(Resources res) {
      String convertedName = UScanConvert.leoStringToResourceString(mResourceName);
      String resName = UScanConvert.resourceNameToResourcePath(mImageView.getContext(), "drawable", convertedName, mResourcePrefix);
      int resId = res.getIdentifier(resName, null, null);
      return resId;
    }

    @Override
    public Bitmap getBitmap() {
      Bitmap bitmap = null;
      // Cancellation is checked only before decoding; a cancel that arrives during the decode is
      // caught later by the tag comparison in the task.
      if (!mParentTask.isCancelled() && mResourceName != null && mResourceName.length() > 0) {
        Context context = mImageView.getContext();
        Resources res = context.getResources();
        bitmap = BitmapFactory.decodeResource(res, getResourceId(res));
      }
      return bitmap;
    }

    @Override
    public String getLogName() {
      return "IconResourceByNameProvider";
    }
    
    /**
     * Example: prefix "make" and name "Ford" give "make_Ford"; a null or empty prefix leaves the
     * bare name.
     */
    @Override 
    public String getResourceKey() {
      if (mResourcePrefix != null && mResourcePrefix.length() > 0)
        return mResourcePrefix + "_" + mResourceName;
      else
        return mResourceName;
    }  
  }

  private static class IconResourceByIdProvider extends ImageViewBitmapProvider {

    private int mResourceId;
    
    public IconResourceByIdProvider(ImageView imageView, int resourceId) {
      super(imageView);
      mResourceId = resourceId;
    }

    @Override
    public Bitmap getBitmap() {
      Bitmap bitmap = null;
      // Ids of 0 or below are skipped and leave a null bitmap.
      if (!mParentTask.isCancelled() && mResourceId > 0) {
        Context context = mImageView.getContext();
        Resources res = context.getResources();
        bitmap = BitmapFactory.decodeResource(res, mResourceId);
      }
      return bitmap;
    }

    @Override
    public String getLogName() {
      return "IconResourceByNameProvider";
    }
    
    @Override
    public String getResourceKey() {
      // The key is the id in decimal, e.g. 42 gives "42".
      return Integer.toString(mResourceId);
    }

  }

  private static class RemoteImageProvider extends ImageViewBitmapProvider {

    private String mMediaURL;

    public RemoteImageProvider(ImageView imageView, String mediaURL) {
      super(imageView);
      mMediaURL = mediaURL;
    }

    @Override
    public Bitmap getBitmap() {
      Bitmap bitmap = null;
      // If the fetch fails, the array is null and reading its length throws. LoadBitmapTask
      // catches that and returns null, which is then set on the view.
      if (!mParentTask.isCancelled()) {
        byte[] byteArray = getImageByteArray(mMediaURL);
        bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
      }
      return bitmap;
    }

    @Override
    public String getLogName() {
      return "RemoveImageProvider";
    }

    private byte[] getImageByteArray(String mediaURL) {
      byte[] byteArray = null;
      // A new client is made for each request, and it is closed once the body has been read or the
      // request has failed.
      AndroidHttpClient httpClient = AndroidHttpClient.newInstance(USER_AGENT_DESCRIPTION);
      HttpGet httpGet = new HttpGet(mediaURL);
      try {
        HttpResponse httpResponse = httpClient.execute(httpGet);
        // The whole body is read whatever the response status, so an error page reaches the
        // decoder as image bytes.
        byteArray = EntityUtils.toByteArray(httpResponse.getEntity());
      } catch (Exception e) {
        e.printStackTrace();
      }

      httpClient.close();

      return byteArray;
    }

    @Override
    public String getResourceKey() {
      return mMediaURL;
    }
  }

  /**
   * Loads a drawable by name for an AnimationListImageView. Unlike the icon provider, it keeps
   * parentheses in the name.
   */
  private static class AnimationResourceByNameProvider extends AnimationListImageViewDrawableProvider {

    private String mResourceName;
    private String mResourcePrefix;
    
    public AnimationResourceByNameProvider(AnimationListImageView imageView, String resourceName,
                                           String resourcePrefix, UScanImageLoaderDelegate delegate) {
      super(imageView, delegate);
      mResourceName = resourceName;
      mResourcePrefix = resourcePrefix;
    }

    public int getResourceId(Resources res) {
      String convertedName = UScanConvert.leoStringToResourceString(mResourceName);
      String resName = UScanConvert.resourceNameToResourcePath(mImageView.getContext(), "drawable", convertedName, mResourcePrefix);
      int resId = res.getIdentifier(resName, null, null);
      return resId;
    }

    @Override
    public Drawable getDrawable() {
      Drawable drawable = null;
      if (!mParentTask.isCancelled() && mResourceName != null && mResourceName.length() > 0) {
        Context context = mImageView.getContext();
        Resources res = context.getResources();
        // An animation-list resource comes back here as an AnimationDrawable, which onPostExecute
        // starts.
        drawable = res.getDrawable(getResourceId(res));
      }
      return drawable;
    }

    @Override
    public String getLogName() {
      return " AnimationResourceByNameProvider";
    }
    
    @Override
    public String getResourceKey() {
      if (mResourcePrefix != null && mResourcePrefix.length() > 0)
        return mResourcePrefix + "_" + mResourceName;
      else
        return mResourceName;
    }
  }

  /**
   * Call order: the task constructor calls setParentTask, getBitmap runs on the background thread,
   * and onPostExecute runs on the UI thread only while getTag still returns that task. setBitmap
   * is used instead on a cache hit.
   */
  private interface BitmapProvider {
    Object getTag(); // Called to determine if caller still wants provider.
    void setParentTask(LoadBitmapTask task); // Provides access to the enclosing task object to
                       // base cancellation off of, if necessary.
    Bitmap getBitmap(); // Called to do any expensive operation that bitmap generation requires.
    void setBitmap(Bitmap bitmap);
    void onPostExecute(Bitmap bitmap); // Called to actually apply bitmap.
    String getLogName();
    String getResourceKey();
  }

  /**
   * Same contract as BitmapProvider, but for drawables, so results can be animations.
   */
  private interface DrawableProvider {
    Object getTag(); // Called to determine if caller still wants provider.
    void setParentTask(LoadDrawableTask task); // Provides access to the enclosing task object to
                       // base cancellation off of, if necessary.
    Drawable getDrawable(); // Called to do any expensive operation that bitmap generation requires.
    void setBitmap(Bitmap bitmap);
    void onPostExecute(Drawable drawable); // Called to actually apply bitmap.
    String getLogName();
    String getResourceKey();
  }

  /**
   * Its constructor cancels any pending task of either kind on the view, so the latest request
   * wins. cancel(false) does not interrupt a running load; it only makes isCancelled return true.
   */
  private static abstract class ImageViewBitmapProvider implements BitmapProvider {

    protected ImageView mImageView;
    protected LoadBitmapTask mParentTask;

    public ImageViewBitmapProvider(ImageView imageView) {
      mImageView = imageView;
      Object tag = mImageView.getTag();
      if (tag instanceof LoadBitmapTask) {
        mImageView.setTag(null);
        ((LoadBitmapTask) tag).cancel(false);
      } else if (tag instanceof LoadDrawableTask) {
        mImageView.setTag(null);
        ((LoadDrawableTask) tag).cancel(false);
      }
    }
    
    @Override
    public Object getTag() {
      return mImageView.getTag();
    }

    @Override
    public abstract Bitmap getBitmap();

    @Override
    public void setParentTask(LoadBitmapTask task) {
      // Tagging the view marks it as owned by this task until a result is applied or a newer
      // request replaces the tag.
      mImageView.setTag(task);
      mParentTask = task;
    }

    @Override
    public void onPostExecute(Bitmap bitmap) {
      // Clearing the tag first means the next provider built for this view finds no task to
      // cancel.
      mImageView.setTag(null);
      mImageView.setImageBitmap(bitmap);
    }
    
    @Override
    public void setBitmap(Bitmap bitmap) {
      mImageView.setTag(null);
      mImageView.setImageBitmap(bitmap);
    }
  }

  private static abstract class AnimationListImageViewDrawableProvider implements DrawableProvider {

    protected AnimationListImageView mImageView;
    protected LoadDrawableTask mParentTask;
    protected UScanImageLoaderDelegate mDelegate;
    
    public AnimationListImageViewDrawableProvider(AnimationListImageView imageView,
                                                  UScanImageLoaderDelegate delegate) {
      mDelegate = delegate;
      mImageView = imageView;
      Object tag = mImageView.getTag();
      if (tag instanceof LoadDrawableTask) {
        mImageView.setTag(null);
        ((LoadDrawableTask) tag).cancel(false);
      } else if (tag instanceof LoadBitmapTask) {
        mImageView.setTag(null);
        ((LoadBitmapTask) tag).cancel(false);
      }
    }
    
    @Override
    public Object getTag() {
      return mImageView.getTag();
    }

    @Override
    public abstract Drawable getDrawable();

    @Override
    public void setParentTask(LoadDrawableTask task) {
      mImageView.setTag(task);
      mParentTask = task;
    }

    @Override
    public void onPostExecute(Drawable drawable) {
      mImageView.setTag(null);

      // An animation replaces the current one and is started; any other drawable first stops a
      // running animation so it cannot keep drawing over the new image.
      if (drawable instanceof AnimationDrawable) {
        mImageView.setAnimationDrawable((AnimationDrawable) drawable);
        mImageView.turnAnimationOn();
      } else {
        if (mImageView.getIsAnimationOn()) {
          mImageView.turnAnimationOff();
        }
        
        mImageView.setImageDrawable(drawable);
      }
      if (mDelegate != null)
        mDelegate.drawableChanged();
    }
    
    /**
     * A cached bitmap is always static, so any running animation is stopped before it is shown.
     */
    @Override
    public void setBitmap(Bitmap bitmap) {
      mImageView.setTag(null);
      if (mImageView.getIsAnimationOn()) {
        mImageView.turnAnimationOff();
      }
      mImageView.setImageBitmap(bitmap);
    }
  }

  /**
   * Runs a BitmapProvider's load in the background and caches the result under the provider's key.
   */
  private static class LoadBitmapTask extends AsyncTask<Void, Void, Bitmap> {

    BitmapProvider mIconProvider;

    public LoadBitmapTask(BitmapProvider iconProvider) {
      mIconProvider = iconProvider;
      mIconProvider.setParentTask(this);
    }

    @Override
    protected Bitmap doInBackground(Void... artist) {
      Bitmap bitmap = null;
      try {
        bitmap = mIconProvider.getBitmap();
        // A null bitmap makes LruCache.put throw, and the empty catch swallows that, so nothing is
        // cached. Any exception from getBitmap is swallowed the same way and leaves the result
        // null.
        putBitmapIntoCache(mIconProvider.getResourceKey(), bitmap);
      } catch (Exception e) {
      }
      return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
      // A task that a newer request has replaced drops its result here, though a bitmap it loaded
      // stays cached.
      if (mIconProvider.getTag() == this) {
        mIconProvider.onPostExecute(bitmap);
      }
    }
  }

  private static class LoadDrawableTask extends AsyncTask<Void, Void, Drawable> {

    DrawableProvider mIconProvider;

    public LoadDrawableTask(DrawableProvider iconProvider) {
      mIconProvider = iconProvider;
      mIconProvider.setParentTask(this);
    }

    @Override
    protected Drawable doInBackground(Void... artist) {
      Drawable drawable = null;
      try {
        drawable = mIconProvider.getDrawable();
        // Only BitmapDrawable results are cached, so animation drawables are loaded again on every
        // request.
        if (drawable instanceof BitmapDrawable) {
          BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
          UScanImageLoader.putBitmapIntoCache(mIconProvider.getResourceKey(), bitmapDrawable.getBitmap());
        }
      } catch (Exception e) {
      }
      return drawable;
    }

    @Override
    protected void onPostExecute(Drawable drawable) {
      // A stale task's drawable is discarded, and the delegate is not notified for it.
      if (mIconProvider.getTag() == this) {
        mIconProvider.onPostExecute(drawable);
      }
    }
  }
}
