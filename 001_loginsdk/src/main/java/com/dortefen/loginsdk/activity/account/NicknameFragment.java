/*
 * Shows a screen where the user edits their nickname, prefilled from LoginNavigator, and keeps the
 * soft keyboard open on it. As the user types, any edit that makes the text longer than 20 units
 * by BytesEncoder's count is rolled back. The save button is handled by NicknameSaveListener. It
 * calls validateNickname and getErrorMessage and, for a valid name, stores a ProfileUpdater in
 * saveTask; onDestroy cancels that task if one was started. The back button finishes the host
 * activity and writes a client log entry.
 */
package com.dortefen.loginsdk.activity.account;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dortefen.lego.clientlog.LegoClientLog;
import com.dortefen.loginsdk.R;
import com.dortefen.loginsdk.login.LoginConfig;
import com.dortefen.loginsdk.login.client.LoginNavigator;
import com.dortefen.loginsdk.utils.BytesEncoder;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 此类作为设置或修改用户昵称的界面
 */
public class NicknameFragment extends Fragment {

    // /////////////////////////
    // 常量
    // /////////////////////////

    /** 昵称有效的 */
    private static final int RESULT_VALID = -1;
    /** 昵称过长 */
    private static final int ERROR_TOO_LONG = 0;
    /** 含有特殊字符 */
    private static final int ERROR_SPECIAL_CHARS = 1;
    /** 包含空格 */
    private static final int ERROR_CONTAINS_SPACE = 2;
    /** 昵称为空 */
    private static final int ERROR_EMPTY = 3;
    /** 昵称最大长度 */
    private static final int MAX_LENGTH = 20;

    // //////////////////////
    // 变量
    // //////////////////////

    /** 输入昵称 */
    EditText nicknameEdit;

    /** 保存 */
    private Button saveButton;
    private ImageButton titleLeftButton;

    /** 保存昵称任务 */
    ProfileUpdater saveTask = null;
    /**
     * Set in onCreateView and used in onResume, which runs after onCreateView.
     */
    private InputMethodManager inputMethodManager;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.loginsdk_fragment_nickname_reset, container, false);
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Asks the window to keep the soft keyboard shown while this screen is visible.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        titleLeftButton = (ImageButton) view.findViewById(R.id.title_left_btn);
        titleLeftButton.setVisibility(View.VISIBLE);
        titleLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The log call below runs after finish(); getActivity() still returns the host
                // because the fragment is not yet detached.
                getActivity().finish();
                LegoClientLog.writeClientLog(getActivity(),
                        "loginnickname", "goback", LoginConfig.clientName);
            }
        });

        TextView titleView = (TextView) view.findViewById(R.id.title);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText("修改昵称");

        saveButton = (Button) view.findViewById(R.id.title_right_txt_btn);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setText("保存");
        saveButton.setTextColor(Color.BLACK);
        // Saving is handled outside this class; the listener reads nicknameEdit, saveTask and the
        // validation methods through package access.
        saveButton.setOnClickListener(new NicknameSaveListener(this));

        nicknameEdit = (EditText) view.findViewById(R.id.nickname_edit_text);
        nicknameEdit.setText(LoginNavigator.getNickName(getActivity()));
        // Places the cursor after the prefilled nickname so typing appends to it.
        nicknameEdit.setSelection(nicknameEdit.getText().toString().length());
        nicknameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only enables on gaining focus; losing focus leaves the button as it was.
                if (hasFocus) {
                    saveButton.setEnabled(true);
                }
            }
        });
        // Rolls back any edit that pushes the byte length past MAX_LENGTH, using the text captured
        // just before the change.
        nicknameEdit.addTextChangedListener(new TextWatcher() {
            String previousText = "";
            String currentText = "";

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                currentText = s.toString();
                if (BytesEncoder.getByteLength(currentText) > MAX_LENGTH) {
                    // setText re-enters this watcher with previousText, which was already within
                    // the limit, so the check passes and no loop occurs. Example: 20 units plus
                    // one typed character gives 21 > 20, so the text reverts to the 20-unit
                    // version.
                    nicknameEdit.setText(previousText);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousText = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the keyboard reappears whenever the user returns to this
        // screen.
        nicknameEdit.requestFocus();
        inputMethodManager.showSoftInput(nicknameEdit, 0);
    }

    /**
     * 校验昵称，返回结果为：
     * <p>
     * 合法:-1 长度过长:0 含有特殊字符:1 昵称有空格:2 昵称为空:3
     */
    int validateNickname(final String nickname) {
        // The checks run in a fixed order and the first failure wins. The space check comes before
        // the character check because the regex also rejects spaces. Example: "ab c" is not empty
        // and short enough, so it returns ERROR_CONTAINS_SPACE rather than ERROR_SPECIAL_CHARS.
        // "a-b" passes the first three checks and returns ERROR_SPECIAL_CHARS.
        if (TextUtils.isEmpty(nickname)) {
            return ERROR_EMPTY;
        }
        if (BytesEncoder.getByteLength(nickname) > MAX_LENGTH) {
            return ERROR_TOO_LONG;
        }
        if (BytesEncoder.containsSpace(nickname)) {
            return ERROR_CONTAINS_SPACE;
        }
        if (hasInvalidChars(nickname)) {
            return ERROR_SPECIAL_CHARS;
        }
        return RESULT_VALID;
    }

    /**
     * 判断昵称中是否含有特殊字符： _字母汉字数值(字母都默认为英文)
     *
     * @param nickname 要判断的昵称
     * @return 含有返回true；否则返回false。
     */
    private static boolean hasInvalidChars(final String nickname) {
        // Accepts one or more ASCII letters, digits, underscores or characters in the
        // U+4E00–U+9FA5 range, over the whole string. The pattern is recompiled on each call. An
        // empty string would not match, but validateNickname rejects it earlier.
        Pattern pattern = Pattern
                .compile("^[a-zA-Z0-9_\\u4e00-\\u9fa5]+$");
        Matcher matcher = pattern.matcher(nickname);
        if (matcher.matches()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 昵称校验不通过提示框
     *
     * @param what 错误类型
     * @return 提示内容
     */
    String getErrorMessage(int what) {
        // Codes with no message, including RESULT_VALID (-1), return an empty string.
        String msg = "";
        switch (what) {
            case ERROR_TOO_LONG:
                msg = "昵称长度超过范围，最多20个字符或10个汉字";
                break;
            case ERROR_SPECIAL_CHARS:
                msg = "昵称不能包含特殊字符";
                break;
            case ERROR_CONTAINS_SPACE:
                msg = "昵称不能包含空格";
                break;
            case ERROR_EMPTY:
                msg = "昵称不能为空，请重新填写";
                break;
            default:
                break;
        }
        return msg;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // saveTask stays null until a valid save is started, so nothing is cancelled if the user
        // never saved.
        if (saveTask != null) {
            saveTask.cancelUpdates();
        }
    }
}
