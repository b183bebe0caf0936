/*
 * Shows a bottom-anchored dialog that lists bindable accounts and starts a login with the ticket
 * of the account the user taps. The caller must set the account list, a hint string and a
 * RequestLoadingView before the dialog is first shown. onCreate hands the list to the adapter, and
 * the click handler reads the hint and drives the loading view. A tap first checks connectivity.
 * Only when a connection exists does the handler pass the ticket and hint to UserLoginModel, show
 * the loading view and dismiss the dialog.
 */
package com.dortefen.loginsdk.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dortefen.lego.utils.NetUtils;
import com.dortefen.loginsdk.R;
import com.dortefen.loginsdk.model.UserLoginModel;
import com.dortefen.loginsdk.model.AuthBindResult;
import com.dortefen.loginsdk.utils.ToastUtils;
import com.dortefen.loginsdk.views.base.RequestLoadingView;

import java.util.ArrayList;

/**
 * 选择绑定账号列表对话框
 */
public class AccountListDialog extends Dialog {
    /**
     * Account entries supplied through setAccounts. The adapter and the click handler read this
     * same list, so a ListView position indexes it directly.
     */
    private ArrayList<AuthBindResult.AccountInfo> accounts;
    private String hint;
    /**
     * Context kept from the constructor. It is used for the adapter, the network check, toasts and
     * UserLoginModel.getInstance.
     */
    private Context context;
    private RequestLoadingView loadingView;

    public AccountListDialog(Context context) {
        super(context);
        this.context = context;
    }

    public AccountListDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }
    
    public void setAccounts(ArrayList<AuthBindResult.AccountInfo> accounts) {
        this.accounts = accounts;
    }

    public void setLoadingView(RequestLoadingView loadingView) {
        this.loadingView = loadingView;
    }
    
    public void setHint(String hint) {
        this.hint = hint;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loginsdk_auth_login_bind_account_list_dialog);
        getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        attrs.width = dm.widthPixels;
        // The window spans the full screen width and 46% of its height. On a 1920-pixel-tall
        // display this gives (int)(1920 * 0.46) = 883 pixels.
        attrs.height = (int) (dm.heightPixels * 0.46);
        getWindow().setAttributes(attrs);
        
        ListView listview = (ListView) findViewById(R.id.auth_login_bind_accout_listview);
        // onCreate passes the list reference as it stands at this moment, so setAccounts must come
        // before the first show. A null list gives an empty list, because getCount returns 0.
        listview.setAdapter(new AccountAdapter(context, accounts));

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Without a connection a toast is shown and the dialog stays open, so the user can
                // tap again.
                if(!NetUtils.isConnect(context)){
                    ToastUtils.showToast(context, "网络异常");
                    return;
                }
                String ticket = accounts.get(position).ticket;
                // The hint from setHint travels with the selected account's ticket. The loading
                // view and the dismissal follow straight after, without waiting for the login to
                // finish.
                UserLoginModel.getInstance(context).loginWithAuthAccount(ticket, hint);
                // loadingView is used without a null check, so setLoadingView must have been
                // called before any tap.
                loadingView.showLoading("登录中...");
                dismiss();
            }
        });

    }

    /**
     * Adapter over the account list that shows each entry's name. Item ids are simply the
     * positions.
     */
    class AccountAdapter extends BaseAdapter {
        ArrayList<AuthBindResult.AccountInfo> accounts;
        LayoutInflater inflater;

        public AccountAdapter(Context context, ArrayList<AuthBindResult.AccountInfo> mAccounts) {
            accounts = mAccounts;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return accounts == null ? 0 : accounts.size();
        }

        @Override
        public Object getItem(int position) {
            return accounts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View paramView,
                ViewGroup paramViewGroup) {
            ViewHolder holder = null;
            // Rows are recycled. A new row is inflated only when the ListView offers none, and its
            // ViewHolder is stored as the view's tag so that a reused row can get it back.
            if (paramView == null) {
                paramView = inflater.inflate(
                        R.layout.loginsdk_auth_login_bind_account_list_item,
                        null);
                holder = new ViewHolder();
                paramView.setTag(holder);
            } else {
                holder = (ViewHolder) paramView.getTag();
            }
            // The TextView lookup runs on every call, recycled rows included, so the holder always
            // points into the row being bound.
            holder.titleText = (TextView) paramView
                    .findViewById(R.id.auth_login_bind_accout_item_text);

            holder.titleText.setText(accounts.get(position).name);

            return paramView;
        }

        class ViewHolder {
            TextView titleText;
        }
    }

}
