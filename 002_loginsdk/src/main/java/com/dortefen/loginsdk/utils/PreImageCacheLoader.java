/*
 * Loads bitmaps for list positions on background tasks and reports each result through
 * onImageLoaded. The subclass supplies the visible range through onRangeChanged and the URLs for
 * any position through getUrls. loadPosition binds caller targets to a PosSlot of ImageItems, and
 * loadNext keeps a pool of loaderCount LoadTasks plus one singleTask busy with items chosen by
 * findItemToLoad. Visible positions are loaded first, then up to three positions past each end.
 * positionMap holds slots up to cacheSize, after which the slot farthest outside the visible range
 * is reused. Items move from InValidate to Loading to Success or Error, and to HasCallback once a
 * Success has been delivered.
 */
package com.dortefen.loginsdk.utils;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.dortefen.loginsdk.log.LogFacade;
import com.dortefen.loginsdk.model.task.ConcurrentAsyncTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class PreImageCacheLoader {

    /**
     * Inclusive position range; updateShowRange ignores ranges where min > max or max < 0.
     */
    public static class IntRange {
        public int min;
        public int max;

        public IntRange(int min, int max) {
            this.min = min;
            this.max = max;
        }

        public String toString() {
            StringBuilder str = new StringBuilder();
            str.append("[");
            str.append(min);
            str.append(", ");
            str.append(max);
            str.append("]");
            return str.toString();
        }
    }

    public static class ImageRequest {
        /**
         * Copied into ImageItem.cacheable and then passed to LoadTask as needsResolve: true
         * fetches through the ImageLoaderUtils cache, false decodes url directly as a file path.
         */
        public boolean sync;
        /**
         * Kept only through a WeakReference once bound, so a collected target silently stops
         * receiving callbacks.
         */
        public Object target;
        public String url;

        public ImageRequest(boolean sync, Object target, String url) {
            this.sync = sync;
            this.target = target;
            this.url = url;
        }
    }

    public enum ImageState {
        InValidate,
        Loading,
        Success,
        Error,
        HasCallback
    }

    public static class ImageItem {
        public int index;
        public int subIndex;
        public String url;
        public boolean cacheable;
        public Bitmap bitmap;
        public WeakReference<Object> targetRef;
        public ImageState state = ImageState.InValidate;

        /**
         * Recycles the bitmap, so a view still drawing it must already have dropped it; cacheable
         * returns to true and the target is cleared.
         */
        public void reset() {
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
            index = -1;
            subIndex = -1;
            url = null;
            cacheable = true;
            targetRef = new WeakReference<Object>(null);
            state = ImageState.InValidate;
        }

        /**
         * Unlike reset, keeps url, indexes and target, and sets InValidate so loadNext will pick
         * the item up again.
         */
        public void releaseBitmap() {
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
            state = ImageState.InValidate;
        }

        /**
         * A new, empty or failed URL resets the item so it is loaded again. A delivered item with
         * the same URL falls back to Success, so loadPosition redelivers the cached bitmap to the
         * new target.
         */
        public void checkRequest(ImageRequest request) {
            if (TextUtils.isEmpty(request.url)
                    || !request.url.equals(url)
                    || state == ImageState.Error) {
                reset();
            }
            if (state == ImageState.HasCallback) {
                state = ImageState.Success;
            }
        }

        /**
         * Leaves bitmap and state untouched, so an item keeping its URL keeps its loaded bitmap.
         * An empty URL is marked Success at once and is delivered with a null bitmap instead of
         * being queued.
         */
        public void bind(int posIndex, int subIndex, ImageRequest request) {
            this.index = posIndex;
            this.subIndex = subIndex;
            url = request.url;
            cacheable = request.sync;
            targetRef = new WeakReference<Object>(request.target);
            if (TextUtils.isEmpty(url)) {
                this.state = ImageState.Success;
            }
        }
    }

    public static class PosSlot {
        public List<ImageItem> items = new ArrayList<PreImageCacheLoader.ImageItem>();
        public int posIndex;

        public void reset() {
            for (ImageItem item : items) {
                item.reset();
            }
            items.clear();
            posIndex = -1;
        }

        /**
         * If the number of images at a position changes, the whole slot is discarded; otherwise
         * each item is checked against the request at the same index.
         */
        public void updateItems(ImageRequest[] requests) {
            if (requests == null || requests.length != items.size()) {
                reset();
                return;
            }
            for (int i = 0, n = requests.length; i < n; i++) {
                ImageItem item = items.get(i);
                item.checkRequest(requests[i]);
            }
        }

        /**
         * With the same count, existing items are rebound in place and keep their bitmaps;
         * otherwise the slot is reset and fresh items are built. Null requests leave the slot
         * unchanged.
         */
        public void setItems(int posIndex, ImageRequest[] requests) {
            if (requests == null) {
                return;
            }
            if (requests.length == items.size()) {
                for (int i = 0, n = items.size(); i < n; i++) {
                    ImageItem item = items.get(i);
                    if (item == null) {
                        continue;
                    }
                    item.bind(posIndex, i, requests[i]);
                }
                return;
            }
            reset();
            for (int i = 0, n = requests.length; i < n; i++) {
                ImageItem item = new ImageItem();
                item.bind(posIndex, i, requests[i]);
                items.add(item);
            }
        }
    }

    private static final String TAG = "58_" + PreImageCacheLoader.class.getSimpleName();
    private final boolean bigImage;

    private boolean destroyed;
    /**
     * Fixed pool; a null or finished entry is a free place for loadNext to start a task.
     */
    private final LoadTask[] loadTasks;

    // 单独的任务，只加载本地已缓存的图片
    private LoadTask singleTask;

    private final HashMap<Integer, PosSlot> positionMap;

    /**
     * tempShowRange is filled by the subclass in onRangeChanged; showRange copies it only when it
     * is valid, so an invalid report keeps the last good range.
     */
    private final IntRange showRange = new IntRange(-1, -1);
    private final IntRange tempShowRange = new IntRange(-1, -1);

    private ImageLoaderUtils loaderUtils = ImageLoaderUtils.getInstance();

    private final int cacheSize;
    /**
     * Passed to LoadTask as lowQuality, which selects ARGB_4444 decoding.
     */
    private final boolean rectangle;
    // whether loading callbacks are paused
    private boolean paused = false;

    public PreImageCacheLoader(int cacheSize, int loaderCount, boolean doubleSize, boolean isBigImage) {
        this.cacheSize = cacheSize;
        this.positionMap = new HashMap<Integer, PosSlot>();
        this.rectangle = doubleSize;
        this.bigImage = isBigImage;
        loadTasks = new LoadTask[loaderCount];
    }

    /**
     * Clears the pause and starts loads; items that reached Success while paused are delivered
     * when loadPosition or findItemAt next reaches them.
     */
    public void resume() {
        paused = false;
        loadNext();
    }

    public void pause() {
        paused = true;
    }

    /**
     * Cancels every task with interruption and resets every slot, recycling all held bitmaps.
     * destroyed is left unchanged, so calling release alone does not stop later loads.
     */
    public void release() {
        for (int i = 0, n = loadTasks.length; i < n; i++) {
            cancelTask(loadTasks[i]);
            loadTasks[i] = null;
        }
        cancelTask(singleTask);
        singleTask = null;
        for (Map.Entry<Integer, PosSlot> entry : positionMap.entrySet()) {
            PosSlot slot = entry.getValue();
            slot.reset();
        }
        positionMap.clear();
    }

    private void cancelTask(ConcurrentAsyncTask task) {
        if (task == null) {
            return;
        }
        task.cancel(true);
    }

    public void restart() {
        // After stop or destroy the slots are empty, so every position is rebuilt from getUrls or
        // loadPosition.
        destroyed = false;
        LogFacade.logInfo(TAG, "start mHasDestoryed=" + destroyed + ";  mPosMap.size=" + positionMap.size());
        loadNext();
    }

    public void stop() {
        destroyed = true;
        release();
        LogFacade.logInfo(TAG, "stop mHasDestoryed=" + destroyed + ";  mPosMap.size=" + positionMap.size());

    }

    public void destroy() {
        destroyed = true;
        release();
    }

    public void loadImage(String url, boolean cacheable, Object target, int posIndex) {
        ImageRequest request = new ImageRequest(cacheable, target, url);
        loadPosition(posIndex, request);
    }

    public void loadPosition(int posIndex, ImageRequest... requests) {
        if (destroyed) {
            return;
        }
        // The range is refreshed first so takeSlot evicts relative to the current visible range.
        updateShowRange();
        LogFacade.logInfo(TAG, "updateShowRange TempShowRange " + tempShowRange + "; ShowRange " + showRange);
        PosSlot slot = positionMap.get(posIndex);
        if (slot == null) {
            slot = takeSlot(posIndex);
            positionMap.put(posIndex, slot);
            // The slot may be one evicted from another position, so resetting it recycles that
            // position's bitmaps before setItems rebuilds it.
            slot.reset();
        } else {
            slot.updateItems(requests);
        }
        slot.setItems(posIndex, requests);
        for (ImageItem item : slot.items) {
            if (item == null) {
                continue;
            }
            LogFacade.logInfo(TAG, "loadbitmap [" + posIndex + ", " + item.url + "]");
            // InValidate and Loading items are reported with their current, often null, bitmap.
            // For Error, releaseBitmap turns the state into InValidate, so the callback sees
            // InValidate and the item can be loaded again. Success is redelivered with
            // hasTargetCallBack true; HasCallback gets nothing.
            switch (item.state) {
                case InValidate:
                    dispatchItem(item);
                    break;
                case Loading:
                    dispatchItem(item);
                    break;
                case Error:
                    item.releaseBitmap();
                    dispatchItem(item);
                    break;
                case Success:
                    dispatchItemWithCallback(item, true);
                    break;
                case HasCallback:
                    break;
                default:
                    break;
            }
        }
        loadNext();
    }

    private void updateShowRange() {
        onRangeChanged(tempShowRange);
        // consider the invalid request
        if (tempShowRange.min <= tempShowRange.max && tempShowRange.max >= 0) {
            if (tempShowRange.min < 0) {
                tempShowRange.min = 0;
            }
            showRange.min = tempShowRange.min;
            showRange.max = tempShowRange.max;
        }
    }

    public abstract void onImageLoaded(Bitmap bitmap, String url, int posIndex, int subIndex, Object target,
                                       ImageState state, boolean hasTargetCallBack);

    public abstract void onRangeChanged(IntRange showRange);

    /**
     * May be called with negative or out-of-range positions during preloading, such as
     * showRange.min - 1; null or an empty array means nothing to load there.
     */
    public abstract String[] getUrls(int posIndex);

    private void dispatchItem(ImageItem item) {
        dispatchItemWithCallback(item, false);
    }

    private void dispatchItemWithCallback(ImageItem item, boolean hasTargetCallBack) {
        // Items whose target is gone are skipped. Only a Success delivery advances to HasCallback,
        // so Loading and InValidate reports can repeat.
        if (item == null || item.targetRef == null || item.targetRef.get() == null) {
            return;
        }
        onImageLoaded(item.bitmap, item.url, item.index, item.subIndex, item.targetRef.get(), item.state,
                hasTargetCallBack);
        if (item.state == ImageState.Success) {
            item.state = ImageState.HasCallback;
        }
    }

    private PosSlot takeSlot(int posIndex) {
        // Below cacheSize a fresh slot is made. Otherwise the key farthest outside showRange is
        // evicted: with range [10, 15], key 4 scores 6 and key 18 scores 18 - 15 + 1 = 4, so 4
        // goes. If every cached key is inside the range, a new slot is made and the map grows past
        // cacheSize.
        if (positionMap.size() < cacheSize) {
            return new PosSlot();
        }
        // take the position farthest outside the show range
        int maxDistance = -1;
        int key = -1;
        for (int packageIndex : positionMap.keySet()) {
            int distance = -1;
            if (packageIndex < showRange.min) {
                distance = +showRange.min - packageIndex;
            } else if (packageIndex <= showRange.max) {
                continue;
            } else {
                distance = packageIndex - showRange.max + 1;
            }
            if (distance > maxDistance) {
                maxDistance = distance;
                key = packageIndex;
            }
        }
        if (maxDistance < 0) {
            return new PosSlot();
        }
        return positionMap.remove(key);
    }

    private class LoadTask extends ConcurrentAsyncTask<Void, Void, Bitmap> {

        private final String url;
        private final int position;
        private final int subIndex;
        private final boolean needsResolve;
        private final boolean lowQuality;
        private final boolean largeSize;
        /**
         * Set in onPostExecute; once true, loadNext treats this pool entry as free.
         */
        private boolean finished = false;

        public boolean isDone() {
            return finished;
        }

        public LoadTask(String url, int position, int subIndex, boolean needsResolve, boolean lowQuality,
                        boolean largeSize) {
            this.url = url;
            this.position = position;
            this.subIndex = subIndex;
            this.needsResolve = needsResolve;
            this.lowQuality = lowQuality;
            this.largeSize = largeSize;
            LogFacade.logInfo(TAG, "createTask [" + position + ", " + url + "]");
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap bitmap = null;
            try {
                // Without resolving, url itself is decoded as a local path. Otherwise the image is
                // fetched into the cache if absent and decoded from the cached path. destroyed is
                // checked before and after decoding so late work keeps no bitmap. Any exception
                // leaves bitmap as it was, normally null, which onPostExecute records as Error.
                if (!needsResolve) {
                    return decodeBitmap(url, lowQuality, largeSize);
                }
                Uri uri = Uri.parse(url);
                if (!loaderUtils.isCached(uri)) {
                    loaderUtils.cacheImage(uri);
                }
                if (!loaderUtils.isCached(uri)) {
                    // 加载图片失败
                    return bitmap;
                }
                String path = loaderUtils.getCachedPath(uri);
                if (destroyed) {
                    return null;
                }
                bitmap = decodeBitmap(path, lowQuality, largeSize);
                if (destroyed) {
                    if (bitmap != null) {
                        bitmap.recycle();
                        bitmap = null;
                    }
                    return null;
                }
            } catch (Exception e) {
            }
            return bitmap;
        }

        private Bitmap decodeBitmap(String path, boolean lowQuality, boolean largeSize) {
            // The value passed to PicUtils is 307,200 (600 × 512) for large images and 51,200 (320
            // × 160) otherwise.
            int multi = largeSize ? 600 * 512 : 320 * 160;
            Bitmap bitmap = null;
            if (lowQuality) {
                bitmap = PicUtils.decodeArgb4444Bitmap(path, -1, multi);
            } else {
                bitmap = PicUtils.decodeBitmapWithConfig(path, -1, multi, Bitmap.Config.ARGB_8888);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // A result survives only when its item is still Loading the same URL; every other path
            // recycles it here.
            finished = true;
            if (destroyed) {
                if (result != null) {
                    result.recycle();
                    result = null;
                }
                return;
            }
            PosSlot slot = positionMap.get(position);
            // The slot may have been evicted, reset or shrunk since the task started.
            if (slot == null || subIndex >= slot.items.size()) {
                if (result != null) {
                    result.recycle();
                    result = null;
                }
                loadNext();
                return;
            }
            ImageItem item = slot.items.get(subIndex);
            switch (item.state) {
                case InValidate:
                    if (result != null) {
                        result.recycle();
                        result = null;
                    }
                    break;
                case Loading:
                    // The item was rebound to another URL while this task ran, so the result is
                    // stale.
                    if (!url.equals(item.url)) {
                        if (result != null) {
                            result.recycle();
                            result = null;
                        }
                        break;
                    }
                    if (result == null) {
                        // findItemAt skips Error items, so this one is retried only after
                        // loadPosition releases it.
                        item.state = ImageState.Error;
                        LogFacade.logInfo(TAG, "request ***error [" + position + ", " + url + ", "
                                + item.state + "]");
                        dispatchItem(item);
                        break;
                    }
                    item.bitmap = result;
                    item.state = ImageState.Success;
                    // 当加载完图片的时候，如果当前页面没有获取焦点，这时候不应该回调
                    if (!paused) {
                        // While paused the item stays Success, and loadPosition or findItemAt
                        // delivers it later.
                        dispatchItem(item);
                    }
                    break;
                case Error:
                    if (result != null) {
                        result.recycle();
                        result = null;
                    }
                    break;
                case Success:
                    if (result != null) {
                        result.recycle();
                        result = null;
                    }
                    break;
                case HasCallback:
                    if (result != null) {
                        result.recycle();
                        result = null;
                    }
                    break;
                default:
                    break;
            }
            LogFacade.logInfo(TAG, "request over [" + position + ", " + url + ", " + item.state + "]");
            // Each finished task refills the pool, which keeps loading going without any other
            // scheduler.
            loadNext();
        }
    }

    /**
     * Fills free pool entries with the best candidates, stopping at the first time none is found,
     * then fills singleTask with a cached-only pick. Marking an item Loading before execute keeps
     * it from being handed out twice.
     */
    protected void loadNext() {
        if (destroyed) {
            return;
        }
        // load bitmap in parallel
        for (int i = 0, n = loadTasks.length; i < n; i++) {
            LoadTask task = loadTasks[i];
            if (task == null || task.isDone()) {
                ImageItem item = findItemToLoad(false);
                if (item == null) {
                    break;
                }
                item.state = ImageState.Loading;
                loadTasks[i] = new LoadTask(item.url, item.index, item.subIndex, item.cacheable, rectangle, bigImage);
                loadTasks[i].execute();
            }
        }
        if (singleTask == null || singleTask.isDone()) {
            ImageItem item = findItemToLoad(true);
            if (item == null) {
                return;
            }
            item.state = ImageState.Loading;
            singleTask = new LoadTask(item.url, item.index, item.subIndex, item.cacheable, rectangle, bigImage);
            singleTask.execute();
        }
    }

    private ImageItem findItemToLoad(boolean singlelist) {
        // Scans visible positions from low to high, then alternates outward; with showRange [10,
        // 12] the order is 10, 11, 12, 13, 9, 14, 8, 15, 7.
        updateShowRange();
        for (int i = showRange.min; i <= showRange.max; i++) {
            ImageItem item = findItemAt(i, singlelist, false);
            if (item != null) {
                return item;
            }
        }
        int length = 3;
        for (int i = 1; i <= length; i++) {
            ImageItem item = findItemAt(showRange.max + i, singlelist, true);
            if (item != null) {
                return item;
            }
            item = findItemAt(showRange.min - i, singlelist, true);
            if (item != null) {
                return item;
            }
        }
        return null;
    }

    private ImageItem findItemAt(int position, boolean singlelist, boolean preload) {
        PosSlot slot = positionMap.get(position);
        if (slot == null) {
            String[] urls = getUrls(position);
            if (urls == null || urls.length == 0) {
                return null;
            }
            // A slot built here uses getUrls with null targets and sync true, so preloaded items
            // go through the cache but have no callback until loadPosition binds a target.
            slot = takeSlot(position);
            positionMap.put(position, slot);
            slot.reset();
            ImageRequest[] requests = new ImageRequest[urls.length];
            for (int i = 0, n = urls.length; i < n; i++) {
                requests[i] = new ImageRequest(true, null, urls[i]);
            }
            slot.setItems(position, requests);
        }
        for (int i = 0, n = slot.items.size(); i < n; i++) {
            ImageItem item = slot.items.get(i);
            if (item == null || item.state == ImageState.Loading || item.state == ImageState.Error
                    || item.state == ImageState.HasCallback) {
                continue;
            }
            // An item already loaded gets its callback here if not paused, and the scan moves on.
            if (item.state == ImageState.Success) {
                if (!paused) {
                    dispatchItem(item); // 当加载完图片的时候，如果当前页面没有获取焦点，这时候不应该回调
                }
                continue;
            }
            // 当前页面在没获取焦点的时候， 只能加载这部分在本地已经存在的图片
            if (paused) {
                if (loaderUtils.isCached(Uri.parse(item.url))) {
                    if (!singlelist) {
                        return item;
                    }
                    if (loaderUtils.isCached(Uri.parse(item.url))) {
                        return item;
                    }
                }
            } else { // 当前页面获取焦点的时候，可以先显示缓存图片，然后加载网络图标
                if (!singlelist) {
                    return item;
                }
                if (loaderUtils.isCached(Uri.parse(item.url))) {
                    return item;
                }
            }
        }
        return null;
    }
}
