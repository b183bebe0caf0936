/*
 * Looks up the title bar views by resource id, either from an Activity's content or from a given
 * View, and exposes them as public fields for callers to configure directly. Both constructors do
 * the same lookups and fill the same fields. findViewById returns null when the layout has no view
 * with that id, so any field can be null. Fields that neither constructor looks up keep null
 * unless a caller assigns them.
 */
package com.dortefen.loginsdk.fragment.message.view;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortefen.loginsdk.R;
import com.dortefen.loginsdk.views.base.TitleButton;

public class TitleBarHolder {

    public Button leftTextButton;
    public View titleLayout;
    public ImageButton leftButton;
    public RelativeLayout centerLayout;
    public TextView titleText;
    public ImageView logoImage;
    public ImageView arrowImage;
    public TitleButton rightButton;
    public Button rightTextButton;
    public ImageButton shareButton;
    public ImageButton moreButton;
    public ImageButton helpButton;
    public ProgressBar rightProgress;
    public ImageButton closeButton;
    public ImageButton settingsButton;

    /**
     * Searches the Activity's whole view hierarchy, so it must run after the content view is set.
     * A cast throws ClassCastException if an id belongs to a view of a different type.
     */
    public TitleBarHolder(Activity activity) {
        titleLayout = activity.findViewById(R.id.title_layout);
        leftButton = (ImageButton) activity.findViewById(R.id.title_left_btn);
        centerLayout = (RelativeLayout) activity.findViewById(R.id.title_center_layout);
        titleText = (TextView) activity.findViewById(R.id.title);
        // The layout must declare title_right_btn as the project's TitleButton class, or this cast
        // fails.
        rightButton = (TitleButton) activity.findViewById(R.id.title_right_btn);
        shareButton = (ImageButton) activity.findViewById(R.id.title_share_btn);
        rightProgress = (ProgressBar) activity.findViewById(R.id.title_right_probar);
        leftTextButton = (Button) activity.findViewById(R.id.title_left_txt_btn);
        rightTextButton = (Button) activity.findViewById(R.id.title_right_txt_btn);
    }

    /**
     * Same lookups as the Activity constructor, but limited to the subtree of the given view.
     */
    public TitleBarHolder(View view) {
        titleLayout = view.findViewById(R.id.title_layout);
        leftButton = (ImageButton) view.findViewById(R.id.title_left_btn);
        centerLayout = (RelativeLayout) view.findViewById(R.id.title_center_layout);
        titleText = (TextView) view.findViewById(R.id.title);
        rightButton = (TitleButton) view.findViewById(R.id.title_right_btn);
        shareButton = (ImageButton) view.findViewById(R.id.title_share_btn);
        rightProgress = (ProgressBar) view.findViewById(R.id.title_right_probar);
        leftTextButton = (Button) view.findViewById(R.id.title_left_txt_btn);
        rightTextButton = (Button) view.findViewById(R.id.title_right_txt_btn);
    }

}
