/*
 * An animated modal dialog with a Builder that fills a fixed request-dialog layout with a title,
 * one kind of content and up to two buttons. The Builder only stores settings. create() inflates
 * the layout, runs bindTitle, bindButtons and bindContent over it, and returns a themed
 * LoginDialog. Showing plays an enter animation on the view with id dialog_layout. Dismissing
 * first plays an exit animation, and the end callback of that animation removes the window. One
 * guard covers both directions: while an animation on dialog_layout has not ended, dismiss
 * requests and button clicks are dropped, and isAnimating reports true.
 */
package com.dortefen.loginsdk.views.base;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortefen.loginsdk.R;
import com.dortefen.loginsdk.utils.deviceinfo.DeviceInfo;
import com.dortefen.loginsdk.views.OvershootEaseInterpolator;

/**
 * The dialog is its own animation listener, so the end of the exit animation can complete the
 * dismissal. Its content must include a view with id dialog_layout before show(), dismiss() or
 * isAnimating() run, because each of them looks that view up and uses it directly.
 */
public class LoginDialog extends Dialog implements Animation.AnimationListener {
    /**
     * Both animations are loaded once per dialog and reset before each run, so the same objects
     * serve every show and dismiss. onAnimationEnd tells them apart by identity.
     */
    Animation enterAnimation, exitAnimation;

    /**
     * This listener is optional. When it is null or returns false, the back press falls through to
     * the default Dialog behaviour.
     */
    private BackPressListener backPressListener;

    public void setBackPressListener(BackPressListener listener) {
        backPressListener = listener;
    }

    /**
     * Only this constructor sets the resize mode; show() and dismiss() use both animations.
     */
    public LoginDialog(Context context, int theme) {
        super(context, theme);

        // 键盘弹出时调整窗口大小
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // The enter animation uses the overshoot interpolator, while the exit animation keeps
        // whatever interpolator its resource defines.
        enterAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.loginsdk_dialog_enter);
        enterAnimation.setInterpolator(new OvershootEaseInterpolator());
        enterAnimation.setAnimationListener(this);

        exitAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.loginsdk_dialog_out);
        exitAnimation.setAnimationListener(this);

        // Outside touches cancel the dialog, and Dialog.cancel() ends in dismiss(), so they also
        // go through the exit animation.
        setCanceledOnTouchOutside(true);
    }

    /**
     * Unlike the themed constructor, this one leaves the soft input mode and
     * cancel-on-outside-touch at the Dialog defaults.
     */
    public LoginDialog(Context context) {
        super(context);
        enterAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.loginsdk_dialog_enter);
        enterAnimation.setInterpolator(new OvershootEaseInterpolator());
        enterAnimation.setAnimationListener(this);

        exitAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.loginsdk_dialog_out);
        exitAnimation.setAnimationListener(this);
    }

    @Override
    public void onBackPressed() {
        // A true return consumes the press. Otherwise the default handling cancels the dialog,
        // which again reaches the animated dismiss().
        if (backPressListener != null && backPressListener.handleBackPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void show() {
        super.show();
        // reset() rewinds the shared animation, so a second show() starts it from the beginning
        // instead of its ended state.
        enterAnimation.reset();
        // After super.show() the dialog normally reports showing, and the animation starts at
        // once. Otherwise it is only attached and runs when the view is next drawn.
        if (isShowing())
            findViewById(R.id.dialog_layout).startAnimation(enterAnimation);
        else
            findViewById(R.id.dialog_layout).setAnimation(enterAnimation);
    }

    /**
     * Each setter only records a value and returns this for chaining, and no view is touched until
     * create(). The order of different setters therefore does not matter, but a later call to the
     * same setter overwrites the earlier value.
     */
    public static class Builder {
        private LayoutInflater inflater;
        private Context context;
        private String title;
        private String message;
        private String positiveText;
        private int positiveStyle;
        private String negativeText;
        private View customView;
        private View listViewContent;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private BackPressListener backPressListener;
        /**
         * bindTitle only compares this value with Gravity.CENTER_HORIZONTAL. Any other value
         * leaves the title where the layout places it.
         */
        private int titleMode;
        private boolean titleFlag;
        private int titleValue;
        private SpannableStringBuilder messageText;
        /**
         * This defaults to false, so clicks on the dialog's root layout do nothing unless
         * setCancelOnTouchOutside(true) was called.
         */
        private boolean cancelOnTouchOutside;
        public Builder(Context context) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.context = context;
        }

        public Builder setCancelOnTouchOutside(boolean cancelOnTouchOutside){
            this.cancelOnTouchOutside = cancelOnTouchOutside;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Set the message using the given resource id.
         *
         * @param message
         * @return
         */
        public Builder setMessage(int message) {
            // The text is resolved at once with the builder's context, so it is fixed when the
            // setter runs, not when the dialog is shown.
            this.message = (String) context.getText(message);
            return this;
        }

        /**
         * Set the message to display from a SpannableStringBuilder
         *
         * @param message
         * @return
         */
        public Builder setMessage(SpannableStringBuilder message) {
            // A spannable message takes priority over a plain one in bindContent. It also makes
            // bindTitle shrink the title to 18sp, and bindContent left-aligns the message at 16sp.
            this.messageText = message;
            return this;
        }

        /**
         * Set the title using the given resource id.
         *
         * @param title
         * @return
         */
        public Builder setTitle(int title) {
            // This overload leaves titleMode untouched, so the title is not centred unless an
            // earlier call set the centring mode.
            this.title = (String) context.getText(title);
            return this;
        }

        public Builder setTitle(String title) {
            return setTitle(title, true);
        }

        public Builder setTitle(String title, boolean flag) {
            // It passes mode 3, which is not Gravity.CENTER_HORIZONTAL, so bindTitle does not
            // re-centre titles set this way.
            return setTitle(title, 3, flag, 0);
        }

        /**
         * Set the title display
         * <p/>
         * 设置标题内容显示的基本参数
         *
         * @param title
         * @return
         */
        public Builder setTitle(String title, int titleMode, boolean titleFlag, int titleValue) {
            this.title = title;
            this.titleMode = titleMode;
            this.titleFlag = titleFlag;
            this.titleValue = titleValue;
            return this;
        }

        /**
         * Set a custom view to be the contents of the Dialog
         *
         * @param view
         * @return
         */
        public Builder setCustomView(View view) {
            this.customView = view;
            return this;
        }

        public Builder setCustomView(int layoutResId) {
            customView = inflater.inflate(layoutResId, null);
            return this;
        }

        /**
         * Set the positive button resource and its listener
         *
         * @param textId
         * @param listener
         * @return
         */
        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            this.positiveText = (String) context.getText(textId);
            this.positiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        /**
         * 设置样式
         *
         * @param text
         * @param style
         * @param listener
         * @return
         */
        public Builder setPositiveButton(String text, int style, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            // Only zero versus non-zero matters: any non-zero style makes bindButtons apply
            // R.style.DialogButtonTextStyle.
            this.positiveStyle = style;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            this.negativeText = (String) context.getText(textId);
            this.negativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        /*
         * add items
		 */
        public Builder setAdapter(BaseAdapter adapter, final AdapterView.OnItemClickListener listener) {
            // Each call inflates a fresh list layout and replaces any earlier one. A null listener
            // leaves the list items with no click handler.
            listViewContent = inflater.inflate(R.layout.loginsdk_request_dialog_listview, null);
            ListView listview = (ListView) listViewContent.findViewById(R.id.listview);
            if (listener != null)
                listview.setOnItemClickListener(listener);
            listview.setAdapter(adapter);
            return this;
        }

        /**
         * @param adapter
         * @param eachHeight 设置每项的高度
         * @param listener
         * @return
         */
        public Builder setAdapter(BaseAdapter adapter, int eachHeight, final AdapterView.OnItemClickListener listener) {
            listViewContent = inflater.inflate(R.layout.loginsdk_request_dialog_listview, null);
            ListView listview = (ListView) listViewContent.findViewById(R.id.listview);
            if (listener != null)
                listview.setOnItemClickListener(listener);
            listview.setAdapter(adapter);
            // The height is limited after the adapter is set, because limitListViewHeight reads
            // the item count from the list's adapter and returns early when there is none.
            limitListViewHeight(listview, eachHeight);
            return this;
        }

        /**
         * 用以设置无限添加列表的高度
         *
         * @param pListView
         * @param eachHeight 每项的高度
         */
        public void limitListViewHeight(ListView pListView, int eachHeight) {

            if (pListView == null) {
                return;
            }
            Adapter listAdapter = pListView.getAdapter();
            if (listAdapter == null) {
                return;
            }

            int totalHeight = 0;
            // The height is the items' height plus one divider between each pair. For example, 4
            // items of 100 px with 2 px dividers give 400 + 3 × 2 = 406.
            totalHeight += eachHeight * listAdapter.getCount();

            ViewGroup.LayoutParams params = pListView.getLayoutParams();
            totalHeight += pListView.getDividerHeight() * (listAdapter.getCount() - 1);

            // getDimension returns pixels, so eachHeight must also be in pixels. The list grows
            // with its items up to this cap and scrolls beyond it.
            int maxHeight = (int) context.getResources().getDimension(R.dimen.wb_dialog_listview_max_height);
            params.height = Math.min(totalHeight, maxHeight);
            pListView.setLayoutParams(params);
        }

        public Builder setBackPressListener(BackPressListener backPressListener) {
            this.backPressListener = backPressListener;
            return this;
        }

        @SuppressLint("Override")
        public LoginDialog create() {
            // The themed constructor is used, so built dialogs get the resize mode and
            // outside-touch cancel set there.
            final LoginDialog dialog = new LoginDialog(context, R.style.RequestDialog);

            View layout = inflater.inflate(R.layout.loginsdk_request_dialog, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            // Clicks that land on the full-size root layout close the dialog only when
            // cancelOnTouchOutside is set, and dismiss() still waits for any running animation.
            layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!cancelOnTouchOutside)
                        return;
                    dialog.dismiss();
                }
            });

            // Each bind step fills or hides its own panel of the inflated layout and only reads
            // builder fields, so their order does not change the result.
            bindTitle(layout);
            boolean showButtonPanel = bindButtons(dialog, layout);
            bindContent(layout);
            applyFlag(layout, showButtonPanel);
            // The listener is copied only when set. Otherwise the dialog's field stays null and
            // the default back handling applies.
            if (backPressListener != null)
                dialog.setBackPressListener(backPressListener);
            dialog.setContentView(layout);
            return dialog;
        }

        private void bindTitle(View layout) {
            LinearLayout topPanel = (LinearLayout) layout.findViewById(R.id.topPanel);
            TextView titleView = (TextView) topPanel.findViewById(R.id.title);
            // Centring replaces the title's layout params with new WRAP_CONTENT RelativeLayout
            // params centred in the parent, discarding the params the layout gave it.
            if (titleMode == Gravity.CENTER_HORIZONTAL) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                titleView.setLayoutParams(layoutParams);
            }

            if (messageText != null) {
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            }

            titleView.setText(title);
            // An empty or null title hides the whole top panel, so the text set just above is
            // never visible.
            if (TextUtils.isEmpty(title)) {
                topPanel.setVisibility(View.GONE);
            }
        }

        /**
         * @param dialog
         * @param layout
         * @return Whether show button panel
         */
        private boolean bindButtons(final Dialog dialog,
                                    final View layout) {
            // With no button text at all, the whole panel is hidden and false is returned.
            // Listeners set without text are ignored.
            if (positiveText == null && negativeText == null) {
                layout.findViewById(R.id.buttonPanel).setVisibility(View.GONE);
                return false;
            } else {
                // 设置分界线
                if ((positiveText != null && negativeText == null)
                        || (positiveText == null && negativeText != null)) {
                    // When exactly one of the two texts is set, both spacers become visible and
                    // the divider between the buttons is hidden.
                    layout.findViewById(R.id.rightSpacer).setVisibility(
                            View.VISIBLE);
                    layout.findViewById(R.id.leftSpacer).setVisibility(
                            View.VISIBLE);
                    layout.findViewById(R.id.dialog_btn_divider).setVisibility(
                            View.GONE);
                }
            }

            if (positiveText != null) {
                ((Button) layout.findViewById(R.id.positiveButton))
                        .setText(positiveText);
                if (positiveStyle != 0) {
                    ((Button) layout.findViewById(R.id.positiveButton)).setTextAppearance(context, R.style.DialogButtonTextStyle);
                }
                // A button with text but no listener stays visible and does nothing when clicked.
                // With a listener, the click does not close the dialog, so the listener must call
                // dismiss() itself if the dialog should close.
                if (positiveListener != null)
                    ((Button) layout.findViewById(R.id.positiveButton))
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Clicks made during the enter or exit animation are dropped,
                                    // not queued, so the listener never fires on a dialog that is
                                    // still appearing or already leaving.
                                    Animation animation = layout.findViewById(R.id.dialog_layout).getAnimation();
                                    if (animation != null && !animation.hasEnded()) {
                                        return;
                                    }
                                    positiveListener.onClick(dialog,
                                            DialogInterface.BUTTON_POSITIVE);
                                }
                            });
            } else {
                layout.findViewById(R.id.positiveButton).setVisibility(
                        View.GONE);
            }

            if (negativeText != null) {
                ((Button) layout.findViewById(R.id.negativeButton))
                        .setText(negativeText);
                if (negativeListener != null)
                    ((Button) layout.findViewById(R.id.negativeButton))
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The same animation guard as the positive button: a click
                                    // during any unfinished animation is ignored.
                                    Animation animation = layout.findViewById(R.id.dialog_layout).getAnimation();
                                    if (animation != null && !animation.hasEnded()) {
                                        return;
                                    }
                                    negativeListener.onClick(dialog,
                                            DialogInterface.BUTTON_NEGATIVE);

                                }
                            });
            } else {
                layout.findViewById(R.id.negativeButton).setVisibility(
                        View.GONE);
            }
            return true;
        }

        private void bindContent(View layout) {
            LinearLayout contentPanel = (LinearLayout) layout
                    .findViewById(R.id.contentPanel);
            // Only one kind of content is shown, in this order of priority: a message (the
            // spannable one before the plain one), then the adapter list, then the custom view.
            // Lower-priority content is ignored.
            if (message != null || messageText != null) {
                TextView messageView = (TextView) layout
                        .findViewById(R.id.message);
                if (messageText != null) {
                    messageView.setText(messageText);
                    messageView.setGravity(Gravity.LEFT);
                    messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                } else {
                    messageView.setText(message);
                }
                // Returning here leaves contentPanel as inflated, so the layout's own message view
                // stays in place.
                return;
            }

            if (listViewContent != null) {
                // A list or a custom view replaces everything in contentPanel, including the
                // message view.
                contentPanel.removeAllViews();
                contentPanel.addView(listViewContent,
                        new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.MATCH_PARENT));
                return;
            }
            if (customView != null) {
                contentPanel.removeAllViews();
                // 20 dp is converted to pixels for the current display and applied as left and
                // right padding only. Any earlier padding on the custom view is overwritten,
                // including top and bottom, which are set to 0.
                int paddingSize = DeviceInfo.dpToPx(context, 20);
                customView.setPadding(paddingSize, 0, paddingSize, 0);
                contentPanel.addView(customView,
                        new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT));
                return;
            }
        }

        private void applyFlag(View layout, boolean showButtonPanel) {

        }

    }

    @Override
    public void dismiss() {
        // Any unfinished animation on dialog_layout, enter or exit, makes this call a no-op. The
        // request is not remembered, so a dismiss made during the enter animation must be repeated
        // later.
        Animation animation = findViewById(R.id.dialog_layout).getAnimation();
        if (animation != null && !animation.hasEnded()) {
            return;
        }
        exitAnimation.reset();
        // The window stays up until onAnimationEnd sees this animation finish and calls the real
        // Dialog.dismiss().
        findViewById(R.id.dialog_layout).startAnimation(exitAnimation);
    }

    @Override
    public void onAnimationStart(Animation arg0) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Only the exit animation completes a dismissal. The end of the enter animation triggers
        // nothing.
        if (animation == exitAnimation) {
            super.dismiss();
        } else if (animation == enterAnimation) {

        }
    }

    @Override
    public void onAnimationRepeat(Animation arg0) {
    }

    /**
     * This is true from the start of the show() or dismiss() animation until it ends, and false
     * when no animation is attached.
     */
    public boolean isAnimating() {
        Animation animation = findViewById(R.id.dialog_layout).getAnimation();
        if (animation != null && !animation.hasEnded()) {
            return true;
        }
        return false;
    }


    public interface BackPressListener {
        /**
         * Return true to consume the back press and keep the dialog open.
         */
        public boolean handleBackPress();
    }
}
