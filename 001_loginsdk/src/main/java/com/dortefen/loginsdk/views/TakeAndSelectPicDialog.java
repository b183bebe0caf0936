/*
 * Shows a bottom sheet offering camera, album and cancel, and reports the choice to a
 * PicItemListener as an ItemType. show builds a FadeDialog with slide-in and slide-out animations
 * on its first call and reuses it after that. Taps on the background or a back press close the
 * sheet with the exit animation, while taps inside the content area are absorbed. Album and cancel
 * close the sheet after notifying the listener; camera only notifies it.
 */
package com.dortefen.loginsdk.views;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.dortefen.loginsdk.R;
import com.dortefen.loginsdk.views.base.FadeDialog;

/**
 * 发布页面拍照选择照片dialog
 */
public class TakeAndSelectPicDialog implements View.OnClickListener, FadeDialog.DialogCallback {
    private Context context;
    private FadeDialog dialog;
    private PicItemListener listener;
    
    /**
     * 发布页面拍照选择照片的item类型
     */
    public enum ItemType {
        /**
         * 相机
         */
        Camera,
        
        /**
         * 相册
         */
        Album,
        
        /**
         * 取消
         */
        Cancel 
    }
    
    /**
     * 发布页面拍照选择照片的item监听器
     */
    public interface PicItemListener {
        
        /**
         * 发布页面拍照选择照片的item点击事件
         * 
         * @param itemType
         *      发布页面拍照选择照片的item类型
         * @see ItemType
         */
        void onItemSelected(ItemType itemType);
    }
    
    /**
     * 构造方法
     * 
     * @param context
     * @param listener 发布页面拍照选择照片的item监听器
     */
    public TakeAndSelectPicDialog(Context context, PicItemListener listener) {
        this.context = context;
        this.listener = listener;
    }
    
    /**
     * dialog是否正在显示
     */
    public boolean isShowing(){
        // Returns false before the first show, since the dialog is created lazily.
        return dialog != null && dialog.isShowing();
    }
    
    /**
     * 显示dialog
     */
    public void show() {
        if (dialog == null) {
            // The animations, the callback and every click handler are attached only here, so a
            // reused dialog keeps them.
            dialog = new FadeDialog(context, R.style.Theme_Dialog_Generic);
            Animation enter = AnimationUtils.loadAnimation(context, R.anim.loginsdk_slide_in_bottom);
            Animation exit = AnimationUtils.loadAnimation(context, R.anim.loginsdk_slide_out_bottom);
            dialog.setAnimations(enter, exit);
            dialog.setListener(this);
            dialog.setContentView(R.layout.loginsdk_publish_select_main_view);
            dialog.findViewById(R.id.TransitionDialogBackground).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismissWithAnimation();
                }
            });
            
            dialog.findViewById(R.id.publish_take_pictrue).setOnClickListener(this);
            dialog.findViewById(R.id.publish_select_pictrue).setOnClickListener(this);
            dialog.findViewById(R.id.publish_cancel).setOnClickListener(this);
            // 拦截内容区域的点击，避免触发背景的关闭
            dialog.findViewById(R.id.content_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    
                }
            });
        }
        dialog.show();
    }
    
    /**
     * 隐藏dialog
     */
    public void dismiss() {
        // Closes the sheet at once without the exit animation, unlike dismissDialog. This method,
        // dismissDialog and consumeBackPress all use the dialog without a null check, so show must
        // have been called first.
        dialog.dismiss();
    }
    
    @Override
    public boolean consumeBackPress() {
        // Reports the back press as handled after starting the animated close.
        return dismissDialog();
    }

    public boolean dismissDialog() {
        dialog.dismissWithAnimation();
        return true;
    }

    @Override
    public void onFadeInEnd() {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.publish_take_pictrue) {
            // Choosing camera leaves the sheet open, so closing it is left to the caller through
            // dismiss or dismissDialog.
            listener.onItemSelected(TakeAndSelectPicDialog.ItemType.Camera);
        } else if (v.getId() == R.id.publish_select_pictrue) {
            listener.onItemSelected(TakeAndSelectPicDialog.ItemType.Album);
            dialog.dismissWithAnimation();
        } else if (v.getId() == R.id.publish_cancel) {
            listener.onItemSelected(TakeAndSelectPicDialog.ItemType.Cancel);
            dialog.dismissWithAnimation();
        }
    }
}
