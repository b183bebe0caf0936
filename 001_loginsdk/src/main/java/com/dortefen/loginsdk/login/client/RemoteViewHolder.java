/*
 * Inflates a RemoteViews into a container and loads an avatar bitmap into its ImageView off the
 * main thread. attachRemoteView must run before loadImage. loadImage takes as target either the
 * inflated view itself or its first direct ImageView child. At most one AvatarLoadTask is kept,
 * and starting a new one cancels the old. release cancels the task and drops the view.
 */
package com.dortefen.loginsdk.login.client;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.dortefen.loginsdk.model.task.ConcurrentAsyncTask;
import com.dortefen.loginsdk.utils.ImageLoaderUtils;
import com.dortefen.loginsdk.utils.PicUtils;

/**
 * 代持有的远程View
 */
public class RemoteViewHolder {
  private View remoteView;

  AvatarLoadTask loadTask;

  /**
   * Returns this so calls chain, e.g. attachRemoteView(container, rv).loadImage(url). A null
   * RemoteViews or a container that is not a ViewGroup leaves remoteView unchanged.
   */
  public RemoteViewHolder attachRemoteView(View container, RemoteViews remoteViews) {
    if (remoteViews != null && container instanceof ViewGroup) {
      ViewGroup parent = (ViewGroup) container;
      View localView = remoteViews.apply(container.getContext(), parent);// 载入视图
      parent.addView(localView);// 开始放入融合视图
      remoteView = localView;
    }
    return this;
  }

  public void loadImage(String avatarUrl) {
    ImageView imageView = null;
    if (remoteView instanceof ImageView) {
      imageView = (ImageView) remoteView;
    } else if (remoteView instanceof ViewGroup) {
      int childCount = ((ViewGroup) remoteView).getChildCount();
      // Only direct children are searched, not nested layouts, and the first ImageView found wins.
      for (int i = 0; i < childCount; i++) {
        View child = ((ViewGroup) remoteView).getChildAt(i);
        if (child instanceof ImageView) {
          imageView = (ImageView) child;
          break;
        }
      }
    }
    if (imageView == null) {
      return;
    }
    if (loadTask != null) {
      loadTask.cancel(true);
    }
    loadTask = new AvatarLoadTask(imageView);
    loadTask.executeOnExecutor(ConcurrentAsyncTask.THREAD_POOL_EXECUTOR, avatarUrl);
  }

  private static class AvatarLoadTask extends ConcurrentAsyncTask<String, Void, Bitmap> {
    ImageView target;

    public AvatarLoadTask(ImageView target) {
      this.target = target;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
      final String avatarUrl = params[0];
      if (TextUtils.isEmpty(avatarUrl)) {
        return null;
      }
      try {
        ImageLoaderUtils loader = ImageLoaderUtils.getInstance();
        Uri uri = Uri.parse(avatarUrl);
        // Downloads into the cache only on a miss, then checks again, so a failed download returns
        // null instead of decoding a missing file.
        if (!loader.isCached(uri)) {
          loader.cacheImage(uri);
        }
        if (loader.isCached(uri)) {
          String headPath = loader.getCachedPath(uri);
          return PicUtils.decodeFileWithFallback(headPath);
        }
      } catch (Exception e) {
        return null;
      }
      return null;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
      // The isCancelled check stops a task cancelled by loadImage or release from overwriting the
      // image after a newer request.
      if (target != null && result != null && !isCancelled()) {
        target.setImageBitmap(result);
      }
    }
  }

  public void release() {
    if (loadTask != null) {
      loadTask.cancel(true);
    }
    remoteView = null;
    loadTask = null;
  }
}
