/*
 * Shows the signed-in user's profile (head image, nickname, user name) and QQ, WeChat and phone
 * binding state as rows of one ListView, and starts the bind, unbind and head-image flows. The
 * rows first come from values cached in LoginPrivatePreferencesUtils and UserLoginModel. On every
 * resume, BindStateTask fetches fresh user info, writes it back to those stores, mutates the row
 * objects in place and notifies the adapter. Bind buttons reach onClick through Integer view tags.
 * Photo capture, cropping, nickname edits and WeChat authorization come back through
 * onActivityResult, keyed by the REQUEST_* codes. Third-party bind results arrive through
 * messageHandler.
 */
package com.dortefen.loginsdk.activity.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dortefen.lego.clientlog.LegoClientLog;
import com.dortefen.loginsdk.R;
import com.dortefen.loginsdk.fragment.personal.CircleImageView;
import com.dortefen.loginsdk.file.UploadFile;
import com.dortefen.loginsdk.log.LogFacade;
import com.dortefen.loginsdk.login.LoginConstants;
import com.dortefen.loginsdk.login.PassportApi;
import com.dortefen.loginsdk.login.client.LoginNavigator;
import com.dortefen.loginsdk.model.UserInfoBean;
import com.dortefen.loginsdk.model.UserLoginModel;
import com.dortefen.loginsdk.model.task.AsyncTaskUtils;
import com.dortefen.loginsdk.model.task.ConcurrentAsyncTask;
import com.dortefen.loginsdk.service.BaseHandler;
import com.dortefen.loginsdk.utils.ImageLoaderUtils;
import com.dortefen.loginsdk.utils.OfflineAlertUtils;
import com.dortefen.loginsdk.utils.PreImageCacheLoader;
import com.dortefen.loginsdk.utils.ToastUtils;
import com.dortefen.loginsdk.utils.datamanager.LoginDataHelper;
import com.dortefen.loginsdk.utils.datamanager.LoginPrivatePreferencesUtils;
import com.dortefen.loginsdk.views.TakeAndSelectPicDialog;
import com.dortefen.loginsdk.views.base.LoginDialog;
import com.dortefen.loginsdk.views.base.RequestLoadingDialog;
import com.dortefen.loginsdk.wxapi.WXCallbackEntryActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * Hosted by BindStateActivity, which asks it through handleBack before leaving; the fragment is
 * also the single click listener for every bind and unbind button in the list.
 */
public class BindStateFragment extends Fragment implements View.OnClickListener, BindStateActivity.BindStateBackHandler {

    /** debug LogTag */
    private static final String TAG = BindStateFragment.class.getSimpleName();

    /**
     * Marker for "no default head image supplied"; any other value in defaultHeadId is a drawable
     * id shown instead of the remote head.
     */
    private static final int NO_VALUE = -1;
    private int defaultHeadId = NO_VALUE;

    /**
     * Used both as the request code for the WeChat authorization activity and as the msg.what that
     * messageHandler treats as a bind-state update.
     */
    private static final int REQUEST_WX_BIND = 0x65;
    private ListView listView;

    private View logoutView = null;
    private ArrayList<BaseItem> items;
    private BindStateAdapter adapter;
    private LoginThirdPartyController bindHelper;
    private RequestLoadingDialog loadingDialog;
    private RequestLoadingDialog unbindDialog;
    private Bundle arguments;
    private String clientId;
    private String accessToken;
    /**
     * Re-armed to true on each resume and cleared after the unbind flow is launched, so one
     * confirm opens the phone unbind screen at most once per resume.
     */
    private boolean pendingUnbind;
    private ImageButton titleLeftButton;
    boolean backPressed;

    /**
     * Must be greater than the largest TYPE_* value (3), because ListView requires getItemViewType
     * to fall in 0..getViewTypeCount()-1.
     */
    private static final int VIEW_TYPE_COUNT = 4;

    /**
     * Row kinds; each value selects one holder class in BindStateAdapter.getView and one row
     * layout.
     */
    private static final int TYPE_USER_INFO = 0;
    private static final int TYPE_BIND = 1;
    private static final int TYPE_DIVIDER = 2;
    private static final int TYPE_HEAD = 3;

    /**
     * 请求码，选择相册
     */
    private static final int REQUEST_PICK_ALBUM = 0x46;
    /**
     * 请求码，拍照
     */
    private static final int REQUEST_TAKE_PHOTO = 0x47;
    /**
     * 请求码，裁剪头像
     */
    private static final int REQUEST_CROP = 0x48;
    /**
     * 请求码，修改昵称
     */
    private static final int REQUEST_NICKNAME = 0x49;
    /**
     * Output file for the camera; created lazily by takePhoto and kept so the REQUEST_TAKE_PHOTO
     * result can check that the capture was written.
     */
    private File photoFile = null;
    /**头像上传交给uploader*/
    private ProfileUpdater uploader = null;

    /**
     * At most one fetch is tracked; startBindStateTask cancels this one before replacing it.
     */
    private BindStateTask bindStateTask;
    /**用于头像刷新**/
    private boolean headUploaded;
    /**
     * Created once and reused; showPicDialog returns early while it is already showing.
     */
    private TakeAndSelectPicDialog picDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.loginsdk_account_login_bind_state, container, false);
        arguments = getArguments();
        // getArguments() must be non-null here, or the call fails; a missing key yields NO_VALUE,
        // so the remote head is used.
        defaultHeadId = arguments.getInt("defaultHeadId", NO_VALUE);

        // messageHandler receives bind results from the controller, and the callback below
        // re-fetches all bind state after a successful bind rather than patching one row.
        bindHelper = new LoginThirdPartyController(getActivity(),messageHandler);
        bindHelper.setBindCallback(new LoginThirdPartyController.BindCallback() {

            @Override
            public void onBindSuccess() {
                startBindStateTask();
            }
        });

        // Confirmation dialog for unbinding the phone; loadingListener decides which button starts
        // PhoneBindOrUnbindActivity.
        unbindDialog = new RequestLoadingDialog(getActivity());
        unbindDialog.setStateListener(loadingListener);
        unbindDialog.setBackPressListener(cancelListener);

        titleLeftButton = (ImageButton) rootView.findViewById(R.id.title_left_btn);
        titleLeftButton.setVisibility(View.VISIBLE);
        titleLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
                LegoClientLog.writeClientLog(getActivity(), "loginpersonal", "goback", LoginConstants.clientName);
            }
        });

        TextView title = (TextView) rootView.findViewById(R.id.title);
        title.setVisibility(View.VISIBLE);
        title.setText(R.string.login_userinfo);

        listView = (ListView) rootView.findViewById(R.id.bindstate_listview);
        items = new ArrayList<BindStateFragment.BaseItem>();

        // 50/51/53 为绑定按钮的tag，59/58/56 为解绑按钮的tag
        qqItem = new BindItem(TYPE_BIND, "QQ", R.drawable.loginsdk_bind_qq,
                                                                                      LoginPrivatePreferencesUtils
                                                                                              .getQQBindState(),
                50, 59, false);
        // Bound flags start from the last cached fetch so the rows render before BindStateTask
        // returns.
        wxItem = new BindItem(TYPE_BIND, "微信", R.drawable.loginsdk_bind_wx,LoginPrivatePreferencesUtils.getWxBindState(),
                51, 58, false);
        // Only the phone row passes showUnbind true, so only it gets an unbind button and a masked
        // number in place of the state label.
        telItem = new BindItem(TYPE_BIND, "手机号码", R.drawable.loginsdk_bind_tel,LoginPrivatePreferencesUtils.getTelBindState(),
                53, 56, true);

         //获取绑定状态是否成功
        boolean getBindSuccess = LoginPrivatePreferencesUtils.getGetBindSuccess();

        // Must run before the divider and bind rows are added. Final positions: 0 head, 1
        // nickname, 2 user name, 3 divider, 4 QQ, 5 WeChat, 6 phone.
        initItems();

        DividerItem divider = new DividerItem(TYPE_DIVIDER);
        items.add(divider);
        items.add(qqItem);
        items.add(wxItem);
        items.add(telItem);

        // The logout footer is not counted in the adapter's getCount, so position 6 stays the last
        // adapter row for divider hiding in BindHolder.
        logoutView = inflater.inflate(R.layout.loginsdk_bind_state_logout_btn, listView, false);
        adapter =  new BindStateAdapter(getActivity(), items,getBindSuccess);
        listView.setOnItemClickListener(new PersonalItemClickListener(this));
        // Added before setAdapter, which older ListView versions require for footers.
        listView.addFooterView(logoutView);
        listView.setAdapter(adapter);
        listView.setSelector(R.drawable.loginsdk_personal_list_selector);
        listView.setBackgroundColor(getResources().getColor(R.color.white));
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both credentials are refreshed before startBindStateTask, because the task reads these
        // fields when it is executed.
        clientId = LoginNavigator.getDeviceId(getActivity().getApplicationContext());
        accessToken = UserLoginModel.getInstance(getActivity()).getPpu();
        startBindStateTask();

        pendingUnbind = true;
        backPressed = true;
    }

    /**
     * Reacts only to the head row by opening the photo source dialog; clicks on every other row
     * type are ignored.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (items.get(position).viewType) {
                case TYPE_HEAD:
                    LegoClientLog.writeClientLog(getActivity(), "loginpersonal", "head", LoginConstants.clientName);
                    showPicDialog();
                    break;
            }
        }
    };


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    private TextItem nicknameItem;
    private TextItem usernameItem;

    private BindItem qqItem;
    private BindItem wxItem;
    private BindItem telItem;

    /**
     * Passing null makes refreshItems reread the stored head URL instead of using a given URI.
     */
    private void updateHead(Uri uri) {
        refreshItems(RefreshField.HEAD, "", uri);
    }

    private void updateNickname() {
        refreshItems(RefreshField.NICKNAME, "", null);
    }

    /**
     * An empty or null type is ignored; otherwise only the row named by the type is refreshed.
     */
    private void updateBindState(String type) {
        if (TextUtils.isEmpty(type)) {
            return;
        }
        refreshItems(RefreshField.BINDSTATE, type, null);
    }

    private HeadItem headItem;

    private enum RefreshField {

        /** 头像 */
        HEAD,

        /** 昵称 */
        NICKNAME,

        /** 绑定状态 */
        BINDSTATE,

        /** 全部 */
        ALL;
    }

    /**
     * Changes only the fields the selector names, reading from the shared stores, then redraws the
     * whole list. The type and uri arguments matter only for BINDSTATE and HEAD respectively.
     * Types "sina" and unknown strings change nothing, but they still redraw. ALL falls through to
     * default and does not reload.
     */
    private void refreshItems(RefreshField field, String type, Uri uri) {
        switch (field) {

            case HEAD:
                if(uri == null) {
                    // Uri.parse on a stored empty string gives an empty URI, which HeadHolder
                    // skips loading.
                    headItem.uri = Uri.parse(UserLoginModel.getInstance(getActivity()).getUserHead());
                } else {
                    headItem.uri = uri;
                }
                break;

            case NICKNAME:
                nicknameItem.value = UserLoginModel.getInstance(getActivity()).getNickName();
                break;

            case BINDSTATE:
                if ("qq".equals(type)) {
                    qqItem.bound = LoginPrivatePreferencesUtils.getQQBindState();
                } else if ("weixin".equals(type)) {
                    wxItem.bound = LoginPrivatePreferencesUtils.getWxBindState();
                } else if ("sina".equals(type)) {
                } else if ("tel".equals(type)) {
                    telItem.bound = LoginPrivatePreferencesUtils.getTelBindState();
                }
                break;

            default:
                break;
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        // Every view sent here must carry an Integer tag; a null tag fails on unboxing. Tags 50,
        // 51 and 53 bind QQ, WeChat and phone, 52 starts Sina authorization, and 56 unbinds the
        // phone. Any other tag does nothing.
        switch ((Integer)tag) {

            case 50:
                LegoClientLog.writeClientLog(getActivity(), "loginpersonal", "qqbind", LoginConstants.clientName);

                if(checkSecurityRisk()){
                    return;
                }
                bindHelper.bindQq();
                break;


            case 51: {
                LegoClientLog.writeClientLog(getActivity(), "loginpersonal", "weixinbind", LoginConstants.clientName);

                if(checkSecurityRisk()){
                    return;
                }
                // Without the WeChat client, a prompt offers a download page instead of starting
                // authorization.
                if (!isWxInstalled()) {
                    showWxInstallHint();
                } else {
                    // from_login makes the entry activity send the auth request (see WXCallbackEntryActivity.launch).
                    startActivityForResult(new Intent(getActivity(), WXCallbackEntryActivity.class).putExtra("from_login", true), REQUEST_WX_BIND);
                }
                break;
            }

            case 52: {
                LegoClientLog.writeClientLog(getActivity(), "loginpersonal", "sinabind", LoginConstants.clientName);
                bindHelper.authorizeSina("");
                if(checkSecurityRisk()){
                    return;
                }
                break;
            }

            case 53: {
                LegoClientLog.writeClientLog(getActivity(), "loginpersonal", "mobilebind", LoginConstants.clientName);
                if(checkSecurityRisk()){
                    return;
                }
                PhoneBindOrUnbindActivity.start(getActivity(), "bind");
                break;
            }

            //解绑
            case 56: {
                LegoClientLog.writeClientLog(getActivity(), "loginpersonal", "mobileunbind", LoginConstants.clientName);
                boolean isVip =LoginPrivatePreferencesUtils.isVip();
                boolean getIsQianGui = LoginPrivatePreferencesUtils.isQianGui();
                boolean hasMoney = LoginPrivatePreferencesUtils.hasMoney();
                // The three flags come from the last successful BindStateTask fetch; any one of
                // them blocks unbinding before the confirm dialog is shown.
                if (getIsQianGui || isVip || hasMoney) {
                    //金融账户不能解绑手机号
                    Toast.makeText(getActivity(), "vip、金融和有余额账户不允许解绑手机！", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(checkSecurityRisk()){
                    return;
                }
                // As with the retry prompt in BindStateTask, this dialog's positive callback only
                // dismisses it, and its negative one starts the unbind flow.
                unbindDialog.showResultWithCancel("",getActivity().getString(R.string.unbind_use_phone), "取消", "确定");
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result is offered to the controller first, so its QQ or Sina flows see their own
        // request codes before the switch below.
        if (bindHelper != null) {
            bindHelper.onActivityResult(requestCode, resultCode, data);
        }

        // The authorization code is read from LoginDataHelper, not from the result intent. The
        // "received" flag is cleared before binding so the same code is not used twice. A missing
        // code or an unset flag counts as failure, whatever the result code.
        if (requestCode == REQUEST_WX_BIND) {
            final String weixinBindCode = LoginDataHelper.getWeixinCode(getActivity());
            if (LoginDataHelper.isWeixinRev(getActivity()) && weixinBindCode != null) {
                LoginDataHelper.saveWeixinRevState(getActivity(), false);
                if (bindHelper != null) {
                    bindHelper.loginOrBindWeixin(weixinBindCode, "bind");
                }
            } else {
                ToastUtils.showToast(getActivity(), "微信绑定失败");
            }
            return;
        }

        switch (requestCode) {
            case REQUEST_PICK_ALBUM: // 本地选择图片
                // A picked image goes to cropHead with source 0 (album); a cancelled pick does
                // nothing.
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = data.getData();

                    if (uri != null) {
                        cropHead(uri, 0, 0);
                    }
                }
                break;
            case REQUEST_TAKE_PHOTO:
                // The camera writes to the EXTRA_OUTPUT file and may not return data, so success
                // is judged by the file existing; the crop is started with source 1 (camera).
                if (resultCode == Activity.RESULT_OK &&(photoFile!=null && photoFile.exists())) {
                    Uri uri = Uri.fromFile(photoFile);

                    cropHead(uri, 0, 1);

                }
                break;
            case REQUEST_CROP:
                if (resultCode == Activity.RESULT_OK) {
                    // Same cache path that cropHead gave the crop activity as its output; the file
                    // is uploaded under the form field name "facebyte".
                    File image = new File(ImageLoaderUtils.getInstance().getCacheDir(), "tempHead.png");
                    if (image.exists()) {
                        UploadFile file = new UploadFile("facebyte", image, image.getName(), "application/octet-stream", ".png");
                        uploader = new ProfileUpdater(getActivity());
                        uploader.setCallback(new ProfileUpdater.UpdateCallback() {
                            

                            @Override
                            public void onSuccess() {
                                // The head URL is reread after upload; headUploaded lets the next
                                // HeadHolder bind load it even when a default head id is set.
                                updateHead(Uri.parse(UserLoginModel.getInstance(getActivity()).getUserHead()));
                                headUploaded = true;
                                Toast.makeText(getActivity(),"头像上传成功！",Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onFailure() {
                                Toast.makeText(getActivity(),"头像上传失败！",Toast.LENGTH_SHORT).show();
                            }
                        });
                        uploader.uploadHeadFile(file,LoginConstants.clientName,true);
                    }

                }else if( resultCode == Activity.RESULT_CANCELED){

                    // A cancelled crop with an intent reopens the source it came from, using the
                    // marker cropHead put in its request: 0 returns to the album picker, 1 deletes
                    // the old capture and opens the camera again.
                    if(data == null) {
                        return;
                    }

                    // 0：来自相册，1：来自拍照
                    int source = data.getIntExtra("soucceType",-1);
                    if(source == 0) {

                        pickAlbum();

                    } else if( source == 1) {
                        // Builds the same cache path that takePhoto uses, so the stale capture is
                        // removed before a new one is taken.
                        File photoFile = new File(ImageLoaderUtils.getInstance().getCacheDir(),"takePhotoTemp.png");
                        if(photoFile.exists()) {
                            ImageLoaderUtils.deleteRecursively(photoFile);
                        }

                        takePhoto();

                    }

                }

                break;
            case REQUEST_NICKNAME:
                if (resultCode == Activity.RESULT_OK) {
                    // Only the nickname row is refreshed, from UserLoginModel, so the value saved
                    // by the editing screen is what appears.
                    updateNickname();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onDetach() {
        // Stops any pending controller work and closes its dialogs before the fragment leaves the
        // activity, since those dialogs hold the activity as context.
        if (null != bindHelper) {
            bindHelper.cancelBindTask();
            bindHelper.dismissDialogs();
        }
        super.onDetach();
    }

    private void goBack(){
        // The activity is finished with RESULT_CANCELED, unlike the token-expiry path in
        // BindStateTask, which returns RESULT_OK after logout.
        getActivity().setResult(Activity.RESULT_CANCELED);
        getActivity().finish();
    }

    private boolean checkSecurityRisk(){
        String securityError = null;
        if(securityError!=null&& !"".equals(securityError)){
            if("PHONE_BACK".equals(securityError) ||"LOGOUT_HIGHRISK".equals(securityError)){
                Toast.makeText(getActivity(), "您的账号存在安全风险，请重新登录", Toast.LENGTH_SHORT).show();
                UserLoginModel.getInstance(getActivity()).logout();
                return true;
            }
        }
        return false;
    }

    /**
     * 头像+信息+绑定提醒Adapter
     */
    private class BindStateAdapter extends BaseAdapter {
        /**
         * Holds the same list instance as the fragment, so rows mutated by BindStateTask or
         * refreshItems show after notifyDataSetChanged without re-creating the adapter.
         */
        private LayoutInflater inflater;
        private ArrayList<BaseItem> items;
        private Boolean bindSuccess;

        public BindStateAdapter(Context context, ArrayList<BaseItem> items,boolean bindSuccess) {
            this.inflater = LayoutInflater.from(context);
            this.items = items;
            this.bindSuccess = bindSuccess;
        }

        /**
         * The holder is passed as the tag so the callback can find the row view that asked;
         * position lets it drop late results.
         */
        protected void loadImage(String url, Object tag, int position) {
            imageLoader.loadImage(url, true, tag, position);
        }
        private PreImageCacheLoader imageLoader = new PreImageCacheLoader(10,
                1, false, true) {
            @Override
            public void onImageLoaded(Bitmap bitmap, String url, int position, int reserved, Object object,
                                      PreImageCacheLoader.ImageState imageState, boolean loadByElf) {
                // A recycled holder now showing another position ignores the bitmap, so one row's
                // image never lands on a different row.
                if (object == null)
                    return;
                BaseHolder tag = (BaseHolder) object;
                if (tag.position != position)
                    return;
                applyBitmap(tag, bitmap, reserved, imageState, loadByElf);
            }

            protected void applyBitmap(BaseHolder tag, Bitmap bitmap, int reserved, PreImageCacheLoader.ImageState state, boolean loadByElf) {
                // Only head rows show images; bitmaps for other holder types are dropped, and a
                // null bitmap leaves the current image in place.
                if(tag instanceof HeadHolder) {
                    HeadHolder holder = (HeadHolder) tag;
                    CircleImageView headImg = holder.headImage;
                    if (bitmap != null) {
                        headImg.setImageBitmap(bitmap);
                    }
                }
            }

            @Override
            public void onRangeChanged(PreImageCacheLoader.IntRange range) {
                if (listView != null) {
                    range.min = listView.getFirstVisiblePosition();
                    range.max = listView.getLastVisiblePosition();
                }
            }

            @Override
            public String[] getUrls(int pos) {
                if (pos < 0 || pos >= BindStateAdapter.this.getCount())
                    return null;
                return BindStateAdapter.this.getImageUrls(pos);
            }
        };

        /**
         * Only a HeadItem yields a URL, as a one-element array; every other row has no images and
         * returns null.
         */
        private String[] getImageUrls(int position) {
            if (position < 0 || position >= getCount())
                return null;
            BaseItem item = (BaseItem) getItem(position);
            if (item != null && item instanceof HeadItem)
                return new String[] { ((HeadItem) item).uri.toString() };
            return null;
        }

        /**
         * Set by BindStateTask; the change is shown only after notifyDataSetChanged.
         */
        public void  setBindSuccess(boolean success){
            bindSuccess =  success;
        }

        public int getViewTypeCount() {
            return VIEW_TYPE_COUNT;
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).viewType;
        }

        public int getCount() {
            return items == null ? 0 : items.size();
        }

        public Object getItem(int position) {
            return items != null ? items.get(position) : null;
        }

        public long getItemId(int position) {
            return position;
        }

        public boolean isEnabled(int position) {
            return true;
        }

        /**
         * A new holder is created only when there is no view to recycle. ListView recycles only
         * views of the same view type, so the holder found under the tag always matches the row's
         * type. Position is updated on every call before binding.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            BaseHolder holder = null;
            int type = getItemViewType(position);
            if (convertView == null) {
                switch (type) {
                    case TYPE_BIND:
                        holder = new BindHolder();
                        break;

                    case TYPE_DIVIDER:
                        holder = new DividerHolder();
                        break;

                    case TYPE_USER_INFO:
                        holder = new UserInfoHolder();
                        break;

                    case TYPE_HEAD:
                        holder = new HeadHolder();
                        break;
                }

                convertView = holder.createView(parent);
                // The holder is stored under a resource-id key, as View.setTag(int, Object)
                // requires; a plain setTag would share the slot with other users of the view.
                convertView.setTag(R.integer.bind_state_convertview_tag_type_holder, holder);
            } else {
                holder = (BaseHolder) convertView.getTag(R.integer.bind_state_convertview_tag_type_holder);
            }

            holder.position = position;
            holder.bindView();
            return convertView;
        }

        private class BindHolder extends BaseHolder {
            ImageView icon;
            TextView nameView;
            TextView stateView;
            Button bindButton;
            Button unbindButton;
            View dividerView;

            protected View createView(ViewGroup parent) {
                View view = inflater.inflate(R.layout.loginsdk_bindstate_list_item, parent, false);
                icon = (ImageView) view.findViewById(R.id.bind_img);
                nameView = (TextView) view.findViewById(R.id.bind_name);
                stateView = (TextView) view.findViewById(R.id.bind_state);
                bindButton = (Button) view.findViewById(R.id.bind_btn);
                unbindButton = (Button) view.findViewById(R.id.unbind_btn);
                dividerView = view.findViewById(R.id.bindstate_divider);
                return view;
            }

            @Override
            protected void bindView() {
                // The cast relies on TYPE_BIND rows being BindItem instances, which the row list
                // in onCreateView ensures.
                BindItem bindItem = (BindItem) items.get(position);

                icon.setBackgroundResource(bindItem.iconRes);
                nameView.setText(bindItem.title);

                // The click reaches BindStateFragment.onClick, which dispatches on these tags.
                bindButton.setTag(bindItem.bindTag);
                bindButton.setOnClickListener(BindStateFragment.this);
                unbindButton.setTag(bindItem.unbindTag);
                unbindButton.setOnClickListener(BindStateFragment.this);


                if(!bindSuccess){
                    // 如果bind是失败的，那么不显示绑定状态和按钮
                    bindButton.setVisibility(View.GONE);
                    stateView.setVisibility(View.GONE);
                } else {
                    // 成功获取到绑定状态，设置绑定和解绑的各种状态
                    // 显示解绑按钮的（手机号码）另外处理
                    if (!bindItem.showUnbind) {
                        // For QQ and WeChat, a bound account shows the state label and hides the
                        // bind button; an unbound one shows the bind button instead.
                        stateView.setVisibility(bindItem.bound ? View.VISIBLE : View.GONE);
                        bindButton.setVisibility(bindItem.bound ? View.GONE : View.VISIBLE);
                    } else {
                        stateView.setVisibility(View.GONE);
                        // For the phone row, a bound number shows the unbind button and the masked
                        // number; an unbound one shows the bind button and the plain label.
                        bindButton.setVisibility(bindItem.bound ? View.GONE : View.VISIBLE);
                        unbindButton.setVisibility(bindItem.bound ? View.VISIBLE : View.GONE);
                        nameView.setText(bindItem.bound ? getMaskedPhone() : "手机号码");
                    }
                }


                // The last adapter row (the phone row, position 6) hides its divider, because the
                // footer follows it.
                if (position == getCount() - 1) {
                    dividerView.setVisibility(View.GONE);
                } else {
                    dividerView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            protected void onImageLoaded(Bitmap bitmap) {
            }
        }

        private class UserInfoHolder extends BaseHolder {
            TextView titleView;
            TextView contentView;
            ImageView arrowView;
            View dividerView;

            @Override
            protected View createView(ViewGroup parent) {
                View convertView = inflater.inflate(R.layout.loginsdk_bindstate_user_info_item, parent, false);

                titleView = (TextView) convertView.findViewById(R.id.userinfo_title);
                contentView = (TextView) convertView.findViewById(R.id.userinfo_content);
                arrowView = (ImageView) convertView.findViewById(R.id.userInfo_arrow_right);
                dividerView = convertView.findViewById(R.id.userInfo_divider);
                return convertView;
            }

            @Override
            protected void bindView() {
                TextItem item = (TextItem) items.get(position);
                titleView.setText(item.title);
                contentView.setText(item.value);
                if (item.hasArrow) {
                    arrowView.setVisibility(View.VISIBLE);
                } else {
                    arrowView.setVisibility(View.INVISIBLE);
                }
                // 用户名一项不显示分割线
                if (item.tag == 63) {
                    dividerView.setVisibility(View.INVISIBLE);
                } else {
                    dividerView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            protected void onImageLoaded(Bitmap bitmap) {}
        }

        private class HeadHolder extends BaseHolder {
            TextView titleView;
            CircleImageView headImage;
            ImageView arrowView;
            View dividerView;

            @Override
            protected void bindView() {
                HeadItem item = (HeadItem) items.get(position);
                titleView.setText(item.title);
                dividerView.setVisibility(View.VISIBLE);
                // A supplied default head takes precedence unless an upload just finished. The
                // flag is cleared after one load, so a later rebind with a default set goes back
                // to the default image.
                if(defaultHeadId != NO_VALUE && !headUploaded) {
                    headImage.setImageResource(defaultHeadId);
                } else {
                    String uri = item.uri.toString();
                    // Empty URIs, such as one parsed from an empty stored head, are not passed to
                    // the loader.
                    if (!TextUtils.isEmpty(uri)) {
                        loadImage(uri, this, position);
                    }
                    headUploaded = false;
                }
            }

            @Override
            protected void onImageLoaded(Bitmap bitmap) {}

            @Override
            protected View createView(ViewGroup parent) {
                View convertView = inflater.inflate(R.layout.loginsdk_bind_state_headimg_item, parent, false);
                titleView = (TextView) convertView.findViewById(R.id.userinfo_title);
                headImage = (CircleImageView) convertView.findViewById(R.id.userinfo_headimg);
                arrowView = (ImageView) convertView.findViewById(R.id.userInfo_arrow_right);
                dividerView = convertView.findViewById(R.id.userInfo_divider);
                return convertView;
            }
        }

        private class DividerHolder extends BaseHolder {
            @Override
            protected void bindView() {
            }

            @Override
            protected View createView(ViewGroup parent) {
                return inflater.inflate(R.layout.loginsdk_bindstate_divider_view, parent, false);
            }

            @Override
            protected void onImageLoaded(Bitmap bitmap) {
            }
        }

        private abstract class BaseHolder {
            public BaseHolder() {
            }

            /**
             * Rewritten by getView on every bind so that bindView and the image callback read the
             * row this view currently shows.
             */
            int position;
            int reserved;

            protected abstract View createView(ViewGroup parent);

            protected abstract void bindView();

            protected abstract void onImageLoaded(Bitmap bitmap);

        }
    }

    /**
     * 获取带星号的手机号码
     */
    private String getMaskedPhone() {
        // Reads the number saved by BindStateTask when the mobile is verified. An 11-character
        // value keeps its first 3 and last 4 characters, e.g. "12345678901" becomes "123****8901".
        // Any other length is shown as it is, and StringBuffer appends a null as the text "null".
        String phone = LoginPrivatePreferencesUtils.getUserPhone();
        StringBuffer mPhoneSb = new StringBuffer();
        if (phone != null && phone.length() == 11) {
            mPhoneSb.append(phone.subSequence(0, 3)).append("****").append(phone.subSequence(7, 11));
        } else {
            mPhoneSb.append(phone);
        }
        return mPhoneSb.toString();
    }


    /**
     * Fills positions 0 to 2 from UserLoginModel. The tags 61, 62 and 63 identify the rows; 63 is
     * the one UserInfoHolder checks.
     */
    private void initItems() {
        headItem = new HeadItem(TYPE_HEAD, "头像:　", Uri.parse(UserLoginModel.getInstance(getActivity()).getUserHead()),true,61);
        nicknameItem = new TextItem(TYPE_USER_INFO, "昵称:　", UserLoginModel.getInstance(getActivity()).getNickName(),true, 62);
        usernameItem = new TextItem(TYPE_USER_INFO, "用户名:", UserLoginModel.getInstance(getActivity()).getUserName(), false, 63);
        items.add(headItem);
        items.add(nicknameItem);
        items.add(usernameItem);
    }


    private class BindItem extends BaseItem {

        /**
         * bindTag and unbindTag become the tags on the row's two buttons, so they must match the
         * cases in onClick.
         */
        public BindItem(int viewType, String title, int iconRes,Boolean bound, int bindTag, int unbindTag,Boolean showUnbind) {
            super(viewType);
            this.title = title;
            this.iconRes = iconRes;
            this.bound =bound;
            this.bindTag = bindTag;
            this.unbindTag = unbindTag;
            this.showUnbind = showUnbind;
        }

        String title;
        int iconRes;
        /**
         * Mutable and changed in place by refreshItems and BindStateTask; the adapter reads it on
         * every bind.
         */
        Boolean bound;
        Boolean showUnbind;
        int bindTag;
        int unbindTag;
    }


    private class TextItem extends BaseItem {
        public TextItem(int viewType, String title, String value, boolean hasArrow, int tag) {
            super(viewType);
            this.title = title;
            this.value = value;
            this.hasArrow = hasArrow;
            this.tag = tag;
        }

        public String title;
        public String value;
        public boolean hasArrow;
        public int tag;
    }


    private class HeadItem extends BaseItem {
        public HeadItem(int viewType, String title, Uri uri, boolean hasArrow, int tag) {
            super(viewType);
            this.uri = uri;
            this.hasArrow = hasArrow;
            this.tag = tag;
            this.title = title;
        }

        /**
         * uri feeds both the image loader URL list and HeadHolder; it is replaced in place when
         * the head changes.
         */
        public String title;
        public Uri uri;
        public boolean hasArrow;
        public int tag;
    }

    private class DividerItem extends BaseItem {
        public DividerItem(int viewType) {
            super(viewType);
        }
    }

    /**
     * viewType is fixed at construction and must be one of the TYPE_* constants, since getView
     * picks the holder from it.
     */
    private class BaseItem {
        public int viewType;

        public BaseItem(int viewType) {
            this.viewType = viewType;
        }
    }

    /**
     * 展示对话框
     */
     final void showPicDialog() {
        if (picDialog != null && picDialog.isShowing()) {
            return;
        }

        if (picDialog == null) {
            picDialog = new TakeAndSelectPicDialog(getActivity(),
                    new TakeAndSelectPicDialog.PicItemListener() {
                        @Override
                        public void onItemSelected(TakeAndSelectPicDialog.ItemType Type) {
                            // The dialog is dismissed here only for the camera choice.
                            if (TakeAndSelectPicDialog.ItemType.Camera == Type) { // 拍照
                                takePhoto();

                                if (picDialog != null && picDialog.isShowing()) {
                                    picDialog.dismissDialog();
                                }
                            }

                            if (TakeAndSelectPicDialog.ItemType.Album == Type) { // 从相册中获取
                                pickAlbum();
                            }

                            if (TakeAndSelectPicDialog.ItemType.Cancel == Type) { // 取消
                                LegoClientLog.writeClientLog(getActivity(), "loginpersonal", "cancel", LoginConstants.clientName);
                            }
                        }
                    });
        }

        picDialog.show();
    }

    /**
     * 从相册中获取图片
     */
    private void pickAlbum() {
        LegoClientLog.writeClientLog(getActivity(), "loginpersonal", "album", LoginConstants.clientName);

        // Any image MIME type is accepted; the chosen URI comes back in onActivityResult under
        // REQUEST_PICK_ALBUM.
        final Intent albumIntent = new Intent(Intent.ACTION_PICK);
        albumIntent.setType("image/*");
        startActivityForResult(albumIntent, REQUEST_PICK_ALBUM);
    }

    /**
     * 拍照获取图片
     */
    private void takePhoto() {
        LegoClientLog.writeClientLog(getActivity(), "loginpersonal", "takephoto", LoginConstants.clientName);
        final Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The path is fixed in the image cache directory, so each capture overwrites the previous
        // one.
        if(null == photoFile) {
            photoFile = new File(ImageLoaderUtils.getInstance().getCacheDir(),"takePhotoTemp.png");
        }
        // The camera is told to write the full image to this file; the result handler checks that
        // it exists.
        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        LogFacade.logInfo2(TAG, photoFile.getAbsolutePath());
        startActivityForResult(takePhotoIntent, REQUEST_TAKE_PHOTO);
    }

    /**
     * Sends the image to CropImageActivity for a 1:1 crop written to tempHead.png in the image
     * cache instead of returning bitmap data. soucceType is passed through so a cancelled crop can
     * go back to the album (0) or the camera (1).
     */
    private void cropHead(Uri uri, int style,int soucceType) {
        Intent intent = new Intent(getActivity(), CropImageActivity.class);
        intent.putExtra("uri", uri.toString());
        intent.putExtra("circleCrop", false);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("returnData", false);
        intent.putExtra("soucceType",soucceType);
        intent.putExtra("output",Uri.fromFile(new File(ImageLoaderUtils.getInstance().getCacheDir(),"tempHead.png")).toString());
        startActivityForResult(intent, REQUEST_CROP);
    }

    private boolean isWxInstalled() {
        try {
            // Checks for the WeChat client package, including a package flagged with
            // GET_UNINSTALLED_PACKAGES; a NameNotFoundException means not installed.
            ApplicationInfo applicationInfo = getActivity().getPackageManager().getApplicationInfo("com.tencent.mm", PackageManager.GET_UNINSTALLED_PACKAGES);
            return applicationInfo != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void showWxInstallHint() {
        // Negative only dismisses; positive dismisses and opens the download page with an
        // ACTION_VIEW intent, which fails if no app can handle web links.
        final LoginDialog.Builder builder = new LoginDialog.Builder(getActivity());
        builder.setTitle("提示")
                .setMessage(R.string.wx_uninstall_remind)
                .setNegativeButton("否", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("是", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("http://weixin.qq.com/m"));
                        startActivity(intent);
                    }
                });
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Messages reaching it after the activity has gone or while it is finishing are dropped, so no
     * row is updated on a dead screen.
     */
    private BaseHandler messageHandler = new BaseHandler() {

        @Override
        public boolean isFinished() {
            return getActivity() == null ? true : getActivity().isFinishing();
        }

        @Override
        public void handleMessage2(Message msg) {
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }

            switch (msg.what){
                case REQUEST_WX_BIND: {
                    // obj is expected to be the bind type string ("qq", "weixin", "tel") handed to
                    // updateBindState.
                    String bindType = (String) msg.obj;
                    updateBindState(bindType);
                    break;
                }
            }

        }
    };


    /**
     * Fetches user info off the main thread with clientId and accessToken, in that order. It then
     * writes every returned flag to preferences and to the row objects, and redraws.
     */
    private class BindStateTask extends
            ConcurrentAsyncTask<String, Void, UserInfoBean> {

        private Exception loadError;

        @Override
        protected void onPreExecute() {
            // The loading dialog is built once and reused by later runs. Its positive button
            // restarts the fetch, which is how the retry prompt below works; its negative button
            // just dismisses.
            if(loadingDialog == null) {
                loadingDialog = new RequestLoadingDialog(getActivity());
                loadingDialog.setStateListener(new RequestLoadingDialog.DialogActionListener() {
                    @Override
                    public void onNegativeClick(RequestLoadingDialog.State state, Object reserved) {
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onPositiveClick(RequestLoadingDialog.State state, Object reserved) {
                        startBindStateTask();
                    }
                });
            }
            loadingDialog.showDefaultLoading();
        }

        /**
         * Any exception is kept instead of thrown, and null is returned, so onPostExecute can tell
         * a network failure from a server error code.
         */
        @Override
        protected UserInfoBean doInBackground(String... params) {
            UserInfoBean bean = null;
            String clientId = params[0];
            String accessToken = params[1];
            try {
                bean = PassportApi.getUserInfo(clientId, accessToken);
            } catch (Exception e) {
                loadError = e;
            }
            return bean;
        }

        @Override
        protected void onPostExecute(UserInfoBean result) {
            // Results arriving after the activity is gone are ignored, so no dialog or preference
            // is touched.
            if (getActivity() == null || getActivity().isFinishing())
                return;

            // Code 0 means success. A response with a code but no data disables the bind controls,
            // without an error prompt.
            if(loadError == null && result != null && result.getCode() == 0) {

                loadingDialog.dismiss();
                if(result.getData() != null) {

                    // Stored so the next onCreateView starts with bind controls visible before its
                    // own fetch completes.
                    LoginPrivatePreferencesUtils.saveGetBindSuccess(true);
                    if (result.getFace() != null && !"".equals(result.getFace())) {
                        LoginPrivatePreferencesUtils.saveUserHead(result.getFace());

                        // While an upload has just updated the head, the URL from this response
                        // does not replace it.
                        if(!headUploaded) {
                            headItem.uri = Uri.parse(result.getFace());
                            headUploaded = false;
                        }

                    } else {
                        LoginPrivatePreferencesUtils.saveUserHead("");
                    }

                    if(!TextUtils.isEmpty(result.getNickname())) {
                        UserLoginModel.getInstance(getActivity()).setNickName(result.getNickname());
                        nicknameItem.value = result.getNickname();
                    }

                    if(!TextUtils.isEmpty(result.getName())) {
                        UserLoginModel.getInstance(getActivity()).setUserName(result.getName());
                        usernameItem.value = result.getName();
                    }

                    // These three flags decide whether case 56 in onClick refuses to unbind the
                    // phone.
                    if (result.isQianGui()) {
                        LoginPrivatePreferencesUtils.setIsQianGui(true);
                    } else {
                        LoginPrivatePreferencesUtils.setIsQianGui(false);
                    }

                    if (result.isHasMoney()) {
                        LoginPrivatePreferencesUtils.setHasMoney(true);
                    } else {
                        LoginPrivatePreferencesUtils.setHasMoney(false);
                    }

                    if (result.isVip()) {
                        LoginPrivatePreferencesUtils.setIsVip(true);
                    } else {
                        LoginPrivatePreferencesUtils.setIsVip(false);
                    }




                    // Each bind flag goes to both preferences and the row, so later screens and
                    // this list agree.
                    if(result.isWeixinverified()) {
                        LoginPrivatePreferencesUtils.saveWxBindState(true);
                        wxItem.bound = true;
                    } else {
                        LoginPrivatePreferencesUtils.saveWxBindState(false);
                        wxItem.bound = false;
                    }

                    if(result.isQqverified()) {
                        LoginPrivatePreferencesUtils.saveQQBindState(true);
                        qqItem.bound = true;
                    } else {
                        LoginPrivatePreferencesUtils.saveQQBindState(false);
                        qqItem.bound = false;
                    }

                    if(result.isVerifiedmobile()) {
                        LoginPrivatePreferencesUtils.saveTelBindState(true);
                        // The mobile number is saved only when it is verified, and cleared
                        // otherwise; getMaskedPhone reads it.
                        LoginPrivatePreferencesUtils.saveUserPhone(result.getMobile());
                        telItem.bound = true;
                    } else {
                        LoginPrivatePreferencesUtils.saveTelBindState(false);
                        LoginPrivatePreferencesUtils.saveUserPhone("");
                        telItem.bound = false;
                    }

                    // Turns the bind buttons and state labels back on after an earlier failed
                    // fetch had hidden them.
                    adapter.setBindSuccess(true);
                    adapter.notifyDataSetChanged();
                } else {
                    // 无绑定数据
                    adapter.setBindSuccess(false);
                    adapter.notifyDataSetChanged();
                }
            } else if(loadError == null && result != null) {
                // Any non-zero code marks the bind state as unknown for the next screen start.
                LoginPrivatePreferencesUtils.saveGetBindSuccess(false);
                loadingDialog.dismiss();
                // Code 40 logs out, clears every row, and finishes with RESULT_OK; 999 only shows
                // the server message. Every non-zero code, these two included, is then passed to
                // OfflineAlertUtils.
                switch (result.getCode()) {
                    case 40://Token失效
                        ToastUtils.showToast(getActivity(), result.getMsg());
                        UserLoginModel.getInstance(getActivity()).logout();

                        qqItem.bound = false;
                        wxItem.bound = false;
                        telItem.bound = false;
                        nicknameItem.value = "";
                        usernameItem.value = "";
                        headItem.uri = Uri.parse(UserLoginModel.getInstance(getActivity()).getUserHead());
                        adapter.notifyDataSetChanged();

                        loadingDialog.dismiss();
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                        break;
                    case 999:
                        ToastUtils.showToast(getActivity(), result.getMsg());
                        break;
                }
                OfflineAlertUtils.logoutIfInvalid(getActivity(), result.getCode(), result.getMsg());
            } else {
                // A thrown exception or null result leaves the dialog open as a retry prompt; "重试"
                // re-runs the task through the listener set in onPreExecute.
                loadingDialog.showResultWithCancel("","绑定信息获取失败，是否重试?", "重试", "取消");
            }
        }
    }

    /**
     * Called from onResume, after a successful bind and from the retry button. Cancelling first
     * keeps one fetch in flight, so an older response cannot overwrite a newer one.
     */
    private void startBindStateTask() {
        if (bindStateTask != null) {
            AsyncTaskUtils.cancelTask(bindStateTask, true);
            bindStateTask = null;
        }
        bindStateTask = new BindStateTask();
        bindStateTask.execute(clientId,accessToken);
    }

    private void cancelBindStateTask() {
        if (bindStateTask != null) {
            AsyncTaskUtils.cancelTask(bindStateTask, true);
            bindStateTask = null;
        }
    }

    /**
     * Both dialogs are closed before the activity handles the back press, so neither outlives the
     * screen.
     */
    @Override
    public boolean handleBack() {
        if(loadingDialog != null) {
            loadingDialog.dismiss();
        }

        if(unbindDialog != null) {
            unbindDialog.dismiss();
        }

        backPressed = true;
        // 本页面直接退出
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Stops the head upload, detaches the controller from the activity, and cancels the fetch, so
     * no callback runs against a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (uploader != null) {
            uploader.cancelUpdates();
        }

        if(bindHelper != null) {
            bindHelper.unregisterListener(getActivity());
        }

        cancelBindStateTask();
    }

    /**
     * Listener for unbindDialog. The positive button only dismisses; the negative button dismisses
     * and, if still armed for this resume, opens the phone unbind screen.
     */
    private RequestLoadingDialog.DialogActionListener loadingListener = new RequestLoadingDialog.DialogActionListener() {

        @Override
        public void onPositiveClick(RequestLoadingDialog.State state, Object result) {
            unbindDialog.dismiss();
        }

        @Override
        public void onNegativeClick(RequestLoadingDialog.State state, Object result) {
            unbindDialog.dismiss();
            if (pendingUnbind) {
                PhoneBindOrUnbindActivity.start(getActivity(), "unbind");
                pendingUnbind = false;
            }
        }
    };

    /**
     * Returning false leaves back presses on the unbind dialog to its default handling.
     */
    private RequestLoadingDialog.BackPressListener cancelListener = new RequestLoadingDialog.BackPressListener() {
        @Override
        public boolean interceptBackPress() {
            return false;
        }
    };
}
