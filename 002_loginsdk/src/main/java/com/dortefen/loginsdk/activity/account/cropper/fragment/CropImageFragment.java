/*
 * Lets the user crop a previously chosen or captured image and writes a 120 by 120 thumbnail of
 * the crop to an output file. The fragment arguments supply the input and output uris, the output
 * format, the aspect values and a circle flag. A background thread decodes the input and posts the
 * bitmap to the handler, which passes it to the crop view. Saving copies the crop rectangle out of
 * the source bitmap, shrinks it, optionally clears the area outside the inscribed circle, then
 * writes it on another thread and finishes the host activity.
 */
package com.dortefen.loginsdk.activity.account.cropper.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dortefen.loginsdk.R;
import com.dortefen.loginsdk.activity.account.cropper.util.CropFileUtil;
import com.dortefen.loginsdk.activity.account.cropper.widget.CropView;
import com.dortefen.loginsdk.log.LogFacade;
import com.dortefen.loginsdk.service.BaseHandler;
import com.dortefen.loginsdk.utils.PicUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片裁剪的Fragment
 */
public class  CropImageFragment extends Fragment {
    private static final String TAG = CropImageFragment.class.getSimpleName();
    /**
     * The only message code the decode thread posts and handleMessage2 acts on.
     */
    private static final int MSG_LOAD_BITMAP = 0x00;
    /**
     * Threshold compared with the thumbnail's byte count in saveBitmap when choosing the
     * compression quality.
     */
    private static final int MAX_IMAGE_BYTES = 64000;
    private Bundle args = null;
    /**
     * Read from the "soucceType" argument; 0 labels the cancel button for reselecting, any other
     * value for retaking, and it is returned to the caller on cancel.
     */
    private int sourceType = -1;
    private boolean circleCrop = false; // 圆形裁剪时，设置此参数

    private int aspectX; // 裁剪宽比例
    private int aspectY; // 裁剪高比例
    private Uri outputUri = null; // 裁剪后图片保存的文件Uri
    private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
    private CropView cropView = null;

    private Button cancelButton = null;
    private Button saveButton = null;
    /**
     * Set when a save starts and never cleared, so later taps on save are ignored.
     */
    boolean saving;
    private Uri inputUri;
    private Bitmap sourceBitmap; // 原图Bitmap

    private final BaseHandler bitmapHandler = new BaseHandler() {
        @Override
        public boolean isFinished() {
            // A detached fragment counts as finished, the same test handleMessage2 repeats before
            // touching the views.
            if (getActivity() == null) {
                return true;
            }
            return getActivity().isFinishing();
        }

        @Override
        public void handleMessage2(Message msg) {
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            Bitmap bitmap = null;
            switch (msg.what) {
                case MSG_LOAD_BITMAP:
                    bitmap = (Bitmap) msg.obj;
                    if (bitmap != null) {
                        // Kept so that cropAndSave can read its pixels and onDestroyView can
                        // recycle it.
                        sourceBitmap = bitmap;

                        cropView.setCircleCrop(circleCrop);
                        cropView.setImageBitmap(sourceBitmap);
                    } else {
                        LogFacade.logError(TAG, "Cannot load bitmap, exiting.", null);
                        getActivity().setResult(Activity.RESULT_CANCELED);
                        getActivity().finish();
                    }
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.loginsdk_fragment_crop_image, container, false);
        cropView = (CropView) v.findViewById(R.id.cv_croper_image);
        args = getArguments();
        sourceType = args.getInt("soucceType");
        if (args != null) {
            circleCrop = args.getBoolean("circleCrop", false);
            if (circleCrop) {
                aspectX = 1;
                aspectY = 1;
            }

            String outPath = args.getString("output");
            if (!TextUtils.isEmpty(outPath)) {
                outputUri = Uri.parse(outPath);
            }

            if (outputUri != null) {
                String formatName = args.getString("outputFormat");
                if (!TextUtils.isEmpty(formatName)) {
                    // CompressFormat.valueOf needs an exact constant name such as "PNG" and throws
                    // IllegalArgumentException for anything else.
                    compressFormat = Bitmap.CompressFormat.valueOf(formatName);
                }
            }

            // Read after the circle branch, so these argument values, 0 when a key is absent,
            // replace the 1:1 set above.
            aspectX = args.getInt("aspectX");
            aspectY = args.getInt("aspectY");
        }

        String inputPath = args.getString("uri");
        if (!TextUtils.isEmpty(inputPath)) {
            inputUri = Uri.parse(inputPath);
        }

        // Without an input uri the activity is told to finish, but the rest of the view setup
        // still runs and the view is returned.
        if (inputUri == null) {
            LogFacade.logError(TAG, "没有设置输入文件", null);
            getActivity().setResult(Activity.RESULT_CANCELED);
            getActivity().finish();
        } else {
            // Decoding runs off the main thread; if the uri resolves to no file, no message is
            // posted and the crop view stays empty.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    File f = CropFileUtil.getFileFromUri(getActivity(),inputUri);
                    if(null!=f){
                        String filePath = f.getPath();
                        LogFacade.logInfo(TAG, "Parse Uri to file, file path : " + filePath);
                        Message msg = new Message();
                        msg.what = MSG_LOAD_BITMAP;
                        // The decoded bitmap may be null, which the handler treats as a load
                        // failure.
                        msg.obj = PicUtils.decodeBitmapWithConfig(filePath, -1, 921600,
                                Bitmap.Config.ARGB_8888);
                        bitmapHandler.sendMessage(msg);
                    }
                }
            }).start();
        }

        cancelButton = (Button) v.findViewById(R.id.btn_croper_cancel);
        if (sourceType == 0) {
            cancelButton.setText("重选");
        } else {
            cancelButton.setText("重拍");
        }
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                getActivity().setResult(Activity.RESULT_CANCELED,
                        new Intent().putExtra("soucceType", sourceType));
                getActivity().finish();
            }
        });
        saveButton = (Button) v.findViewById(R.id.btn_croper_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                cropAndSave();
            }
        });

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Frees the decoded bitmap with the view; the isRecycled check keeps a second call from
        // recycling it again.
        if (null != sourceBitmap && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }
    }

    private void cropAndSave() {
        if (saving)
            return;

        // Before decoding finishes, sourceBitmap is still null and the tap is ignored.
        if (null == cropView || null == sourceBitmap) {
            return;
        }

        saving = true;
        cropView.setSaving(true);
        // The rectangle is used as the source rectangle on sourceBitmap and drawn 1:1 into a
        // bitmap of its size; for example, 100,50 to 400,350 gives a 300 by 300 copy.
        Rect cropRect = cropView.getCropRect();
        int width = cropRect.width();
        int height = cropRect.height();

        Bitmap croppedImage = Bitmap
                .createBitmap(width, height, circleCrop ? Bitmap.Config.ARGB_8888: Bitmap.Config.ARGB_4444);
        {
            Canvas canvas = new Canvas(croppedImage);
            Rect dstRect = new Rect(0, 0, width, height);
            // Needs sourceBitmap to be loaded; tapping save before decoding finishes does nothing.
            canvas.drawBitmap(sourceBitmap, cropRect, dstRect, null);
        }
        // extractThumbnail scales and centre-crops to exactly 120 by 120, so a 300 by 200 crop
        // becomes 180 by 120 with its middle 120 columns kept.
        final Bitmap thumbnail = ThumbnailUtils.extractThumbnail(croppedImage, 120, 120);
        if (circleCrop) {
            // 清除缩略图内切圆以外的区域
            Canvas c = new Canvas(thumbnail);
            Path p = new Path();
            // The circle is centred at 60,60 with radius 60, touching all four edges of the
            // thumbnail.
            p.addCircle(thumbnail.getWidth() / 2F, thumbnail.getHeight() / 2F, thumbnail.getWidth() / 2F, Path.Direction.CW);
            // The DIFFERENCE clip limits drawing to outside the circle, so the CLEAR fill makes
            // only the corners transparent.
            c.clipPath(p, Region.Op.DIFFERENCE);
            c.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
        }

        Runnable c = new Runnable() {
            public void run() {
                saveBitmap(thumbnail);
            }
        };
        // Compression and file writing run on a worker thread; saveBitmap sets the result and
        // finishes the activity from there.
        new Thread(c).start();
    }

    private void saveBitmap(Bitmap croppedImage) {
        int quality = 100;
        int byteSize = PicUtils.getBitmapByteCount(croppedImage);
        if (byteSize > MAX_IMAGE_BYTES) {
            quality = MAX_IMAGE_BYTES / byteSize;
        }

        if (outputUri != null) {
            // The output uri is turned into a file path because the bitmap is written through a
            // FileOutputStream.
            File f = CropFileUtil.getFileFromUri(getActivity(), outputUri);
            FileOutputStream outputStream = null;
            try {
                outputStream = new FileOutputStream(f);
                if (outputStream != null) {
                    croppedImage.compress(compressFormat, quality, outputStream);
                }
            } catch (IOException ex) {
                LogFacade.logError(TAG, "Cannot open file: " + outputUri, ex);
            } finally {
                // Runs whether compress succeeded or opening the stream threw.
                CropFileUtil.closeSilently(outputStream);
            }

            // The result carries no intent data, so the caller reads the file at the output uri it
            // supplied.
            getActivity().setResult(Activity.RESULT_OK);
        } else {
            LogFacade.logError(TAG, "未设置输出文件路径！", null);
        }

        croppedImage.recycle();
        // Finishes the activity whether or not an output uri was set.
        getActivity().finish();
    }
}
