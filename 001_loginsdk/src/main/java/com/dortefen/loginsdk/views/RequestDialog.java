/*
 * Builds themed alert-style dialogs from one inflated layout. The Builder collects a title, a
 * message, a list, a custom view, up to two buttons and a back handler, and create fills the
 * layout's panels from them. A button is hidden when it has no text. The content panel shows a
 * message, a list or a custom view, with precedence in that order. A BackListener can consume the
 * Back key before the default Dialog handling runs.
 */
package com.dortefen.loginsdk.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortefen.loginsdk.R;

public class RequestDialog extends Dialog {

    /**
     * When set and onBack returns true, Back is consumed and the dialog stays open.
     */
    private BackListener backListener;
    
    public void setBackListener(BackListener backListener) {
        this.backListener = backListener;
    }

    public RequestDialog(Context context) {
        super(context);
    }

    /**
     * Only this constructor, which Builder.create uses, turns on cancel on outside touch; the
     * one-argument constructor leaves that setting untouched.
     */
    public RequestDialog(Context context, int theme) {
        super(context, theme);
        setCanceledOnTouchOutside(true);
    }
    
    @Override
    public void onBackPressed() {
        if (backListener != null) {
            if (backListener.onBack()) {
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    public void show() {
        super.show();
    }

    public static class Builder {
        private Context context;
        private String message;
        private boolean cancelable;
        private int flags;
        private String positiveText, negativeText, title;
        private View customView, listView;
        private DialogInterface.OnClickListener positiveListener, negativeListener;

        /**
         * Only mode 1 changes anything in applyTitle, by centering the title; every other value
         * keeps the layout's own placement.
         */
        private int titleMode;
        private LayoutInflater inflater;
        private BackListener backListener;
        
        public Builder(Context context) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * getText returns a CharSequence, so the cast to String assumes the resource holds plain,
         * unstyled text.
         */
        public Builder setMessageRes(int message) {
            this.message = (String) context.getText(message);
            return this;
        }

        /**
         * Changes only the text; titleMode keeps any earlier value, which is 0 unless set.
         */
        public Builder setTitleRes(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        /**
         * Shorthand for setTitleOptions with mode 3, closebtn true and flags 0. Mode 3 is not 1,
         * so the title is not centered.
         */
        public Builder setTitle(String title) {
            return setTitleCancelable(title, true);
        }

        public Builder setTitleCancelable(String title, boolean closebtn) {
            return setTitleOptions(title, 3, closebtn, 0);
        }

        /**
         * Each call overwrites all four values, including a mode set earlier.
         */
        public Builder setTitleOptions(String title, int mode, boolean closebtn,
                int flags) {
            this.title = title;
            this.titleMode = mode;
            this.cancelable = closebtn;
            this.flags = flags;
            return this;
        }

        /**
         * Custom view will set to the content view
         */
        public Builder setCustomView(View customView) {
            this.customView = customView;
            return this;
        }

        /**
         * Custom layout will be inflated into the content view
         */
        public Builder setCustomLayout(int layout) {
            // Inflated with no parent, so the root's own layout_ attributes are dropped.
            // applyMessage gives the view full width and wrap-content height instead.
            this.customView = inflater.inflate(layout, null);
            return this;
        }

        public Builder setPositiveButtonRes(int text,
                DialogInterface.OnClickListener listener) {
            this.positiveText = (String) context.getText(text);
            this.positiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(String text,
                DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButtonRes(int text,
                DialogInterface.OnClickListener listener) {
            this.negativeText = (String) context.getText(text);
            this.negativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text,
                DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        /**
         * The list is shown only when no message is set, as applyMessage decides. A null item
         * listener leaves the rows without a click handler.
         */
        public Builder setListAdapter(BaseAdapter adapter,
                AdapterView.OnItemClickListener onItemClickListener) {
            listView = inflater.inflate(R.layout.loginsdk_request_dialog_listview, null);
            ListView lv = (ListView) listView.findViewById(R.id.listview);
            if (onItemClickListener != null) {
                lv.setOnItemClickListener(onItemClickListener);
            }
            lv.setAdapter(adapter);
            return this;
        }
        
        public Builder setBackListener(BackListener backListener) {
            this.backListener = backListener;
            return this;
        }

        /**
         * applyButtons receives the dialog so that the button handlers can pass it to the
         * DialogInterface listeners. Without a BackListener, the dialog keeps the default Back
         * handling.
         */
        public RequestDialog create() {
            final RequestDialog dialog = new RequestDialog(context,
                    R.style.RequestDialog);
            View layout = inflater.inflate(R.layout.loginsdk_request_dialog,
                    null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            
            // title
            applyTitle(layout);

            // buttons
            boolean hasButtons = applyButtons(dialog, layout);
            

            // set message
            applyMessage(layout);
            applyLayout(layout, hasButtons);
            
            if (backListener != null) {
                dialog.setBackListener(backListener);
            }

            dialog.setContentView(layout);
            return dialog;
        }

        /**
         * set title
         */
        private void applyTitle(View layout) {
            LinearLayout topPanel = (LinearLayout) layout
                    .findViewById(R.id.topPanel);
            TextView titleView = (TextView) topPanel.findViewById(R.id.title);
            // Mode 1 replaces the title's params with wrap-content ones carrying CENTER_IN_PARENT,
            // a rule that only takes effect when the title's parent is a RelativeLayout.
            if (this.titleMode == 1) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                titleView.setLayoutParams(layoutParams);
            }
            // A title that was never set is null here, which leaves the TextView empty.
            titleView.setText(this.title);
            
        }

        /**
         * set buttons
         */
        private boolean applyButtons(final Dialog dialog, View layout) {
            // When neither button has text, the whole panel is hidden and create is told there are
            // no buttons.
            if (positiveText == null && negativeText == null) {
                layout.findViewById(R.id.buttonPanel).setVisibility(View.GONE);
                return false;
            }

            // With exactly one button, both spacers are shown and the divider between the buttons
            // is hidden.
            if ((positiveText != null && negativeText == null)
                    || (positiveText == null && negativeText != null)) {
                layout.findViewById(R.id.rightSpacer).setVisibility(View.VISIBLE);
                layout.findViewById(R.id.leftSpacer).setVisibility(View.VISIBLE);
                layout.findViewById(R.id.dialog_btn_divider).setVisibility(View.GONE);
            }

            if (positiveText != null) {
                ((Button) layout.findViewById(R.id.positiveButton))
                        .setText(positiveText);
                // A button with text but no listener gets no click handler, so tapping it does
                // nothing and the dialog stays open.
                if (this.positiveListener != null) {
                    ((Button) layout.findViewById(R.id.positiveButton))
                            .setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // -1 is DialogInterface.BUTTON_POSITIVE. The dialog is not
                                    // dismissed here, so the listener decides whether to close it.
                                    positiveListener.onClick(dialog, -1);
                                }
                            });
                }
            } else {
                layout.findViewById(R.id.positiveButton).setVisibility(View.GONE);
            }

            if (negativeText != null) {
                ((Button) layout.findViewById(R.id.negativeButton))
                        .setText(negativeText);
                if (this.negativeListener != null) {
                    ((Button) layout.findViewById(R.id.negativeButton))
                            .setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // -2 is DialogInterface.BUTTON_NEGATIVE; here too, closing the
                                    // dialog is left to the listener.
                                    negativeListener.onClick(dialog, -2);
                                }
                            });
                }
            } else {
                layout.findViewById(R.id.negativeButton).setVisibility(View.GONE);
            }
            
            // Reached only when at least one button has text.
            return true;
        }

        /**
         * apply custom layout and message
         */
        private void applyMessage(View layout) {
            // Only the first content that is set gets shown. For example, with both a message and
            // a custom view set, the message shows and the custom view is never added.
            LinearLayout cp = (LinearLayout) layout.findViewById(R.id.contentPanel);
            if (this.message != null) {
                ((TextView) layout.findViewById(R.id.message))
                        .setText(this.message);
            } else if (listView != null) {
                // removeAllViews drops the default message view, and the list then fills the panel
                // in both directions.
                cp.removeAllViews();
                cp.addView(listView, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            } else if (customView != null) {
                cp.removeAllViews();
                // Custom views get a wrap-content height, unlike the list.
                cp.addView(customView, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }

        private void applyLayout(View layout, boolean hasButtons) {
           
        }
    }

    /**
     * Returning false lets the default Dialog back handling run.
     */
    public interface BackListener {
        // returns if handle the back event
        boolean onBack();
    }

}
