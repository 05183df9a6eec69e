/*
 * Shows an account and password login screen. It checks the input and passes it to
 * ModoLoginPresenter, which reports back through the ModoLoginCallback methods here. Loading and
 * message display go to an AccountLoginCallback, which comes from the constructor, the parent
 * fragment or the host activity. A saved account history fills a drop-down list that can prefill
 * both fields. On success, the user record gets the typed name and password and is posted on the
 * default EventBus, the activity finishes, and the account is added to the history, which is saved
 * when the view is destroyed.
 */
package com.lorriria.sdk.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.lorriria.sdk.R;
import com.lorriria.sdk.activity.ModoMainActivity;
import com.lorriria.sdk.activity.ModoRegisterActivity;
import com.lorriria.sdk.adpater.HistoryAccountAdapter;
import com.lorriria.sdk.bean.ModoUserList;
import com.lorriria.sdk.bean.ModoUserinfo;
import com.lorriria.sdk.contents.ModoContents;
import com.lorriria.sdk.contents.ModoUtil;
import com.lorriria.sdk.presenter.ModoLoginPresenter;
import com.lorriria.sdk.util.AccountHistoryUtil;
import com.lorriria.sdk.util.CommonUtils;
import com.lorriria.sdk.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;

public class ModoAccountLoginFragment extends Fragment implements View.OnClickListener, ModoLoginPresenter.ModoLoginCallback {

    private RelativeLayout modo_account_rl;
    private RelativeLayout modo_pwd_rl;
    private RelativeLayout modo_register_rl;
    private EditText modo_et_account;
    private EditText modo_et_pwd;
    private TextView modo_account_reg_tv;
    private TextView modo_forget_pwd_tv;
    private Button login_btn;

    private ModoLoginPresenter mPresenter;

    private ImageView modo_pwd_can_see_iv;
    /**
     * Starts false, so the first tap on the eye icon shows the password as plain text.
     */
    private boolean mIsCanSeePwd = false;

    private View mRootView;
    private ImageView modo_history_account_sp;
    private ListView account_list;
    private AccountHistoryUtil mAccountHistoryUtil;
    private ModoUserList mModoUserList;
    private HistoryAccountAdapter mHistoryAccountAdapter;
    private Gson mGson;
    /**
     * mPwd and mUsername are set only after login() passes validation, so loginSuccess can later
     * write them into the returned record and the history.
     */
    private String mPwd;
    private String mUsername;
    /**
     * This must be set before login() or any presenter callback runs, because those methods call
     * it without a null check.
     */
    private AccountLoginCallback mAccountLoginCallback;

    /**
     * When the framework recreates the fragment it uses this no-argument constructor, and onAttach
     * then finds the callback.
     */
    public ModoAccountLoginFragment() {
    }

    public ModoAccountLoginFragment(AccountLoginCallback callback) {
        mAccountLoginCallback = callback;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A callback from the constructor takes priority. Otherwise the parent fragment is tried
        // before the host activity, and if neither implements the interface the field stays null.
        if (mAccountLoginCallback == null) {
            if (getParentFragment() instanceof AccountLoginCallback) {
                mAccountLoginCallback = (AccountLoginCallback) getParentFragment();
            } else if (context instanceof AccountLoginCallback) {
                mAccountLoginCallback = (AccountLoginCallback) context;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.modo_fragment_account_login, null);
        init(root);
        mRootView = root;
        return root;
    }

    public interface AccountLoginCallback {
        void showMessage(String msg);
        void showLoading();
        void dismissLoading();
    }

    /**
     * Creates the presenter with this fragment as its callback, loads the saved history and wires
     * every click listener. The adapter and the item listener share mModoUserList.userList, so a
     * clicked position points to the same entry the adapter shows.
     */
    private void init(View root) {
        mPresenter = new ModoLoginPresenter(this);
        mAccountHistoryUtil = AccountHistoryUtil.getInstance(getActivity());
        mGson = new Gson();
        modo_account_rl = root.findViewById(R.id.modo_account_rl);
        modo_pwd_rl = root.findViewById(R.id.modo_pwd_rl);
        modo_register_rl = root.findViewById(R.id.modo_register_rl);
        modo_et_account = root.findViewById(R.id.modo_et_account);
        modo_et_pwd = root.findViewById(R.id.modo_et_pwd);
        modo_account_reg_tv = root.findViewById(R.id.modo_account_reg_tv);
        modo_account_reg_tv.setOnClickListener(this);
        modo_forget_pwd_tv = root.findViewById(R.id.modo_forget_pwd_tv);
        modo_forget_pwd_tv.setOnClickListener(this);
        login_btn = root.findViewById(R.id.login_btn);
        login_btn.setOnClickListener(this);
        modo_history_account_sp = root.findViewById(R.id.modo_history_account_sp);
        modo_history_account_sp.setOnClickListener(this);
        account_list = root.findViewById(R.id.account_list);
        mModoUserList = mAccountHistoryUtil.getHistory();
        // If there is no stored history, an empty ModoUserList is used, so the adapter and item
        // lookups still get a list to work with.
        if (mModoUserList == null) {
            mModoUserList = new ModoUserList();
        }
        mHistoryAccountAdapter = new HistoryAccountAdapter(getContext(), mModoUserList.userList);
        account_list.setAdapter(mHistoryAccountAdapter);
        account_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a saved entry fills both fields from that user and closes the drop-down.
                modo_et_account.setText(mModoUserList.userList.get(position).getUserName());
                modo_et_pwd.setText(mModoUserList.userList.get(position).getPassword());
                account_list.setVisibility(View.GONE);
            }
        });
        modo_et_account.setOnClickListener(this);
        modo_pwd_can_see_iv = root.findViewById(R.id.modo_pwd_can_see_iv);
        modo_pwd_can_see_iv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.modo_account_reg_tv) {
            ModoRegisterActivity.open(getActivity());
        }else if(v.getId() == R.id.login_btn) {
            login();
        }else if(v.getId() == R.id.modo_forget_pwd_tv) {
            // Forgot-password only shows a toast with the support text and starts no reset flow.
            ToastUtil.showMsg(getActivity().getApplicationContext(),
                    getActivity().getResources().getString(R.string.modo_connect_service));
        }else if(v.getId() == R.id.modo_history_account_sp) {
            // Each tap on the history arrow toggles the list between shown and gone.
            if (account_list.getVisibility() == View.VISIBLE) {
                account_list.setVisibility(View.GONE);
            } else {
                account_list.setVisibility(View.VISIBLE);
            }
        }else if(v.getId() == R.id.modo_et_account) {
            // Tapping the account field closes the history list so it does not cover the form.
            account_list.setVisibility(View.GONE);
        }else if(v.getId() == R.id.modo_pwd_can_see_iv) {
            // Switches between masked and visible text, then puts the cursor back at the end of
            // the text in both branches.
            if(mIsCanSeePwd) {
                modo_pwd_can_see_iv.setImageResource(R.mipmap.modo_no_eye);
                modo_et_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                modo_et_pwd.setSelection(modo_et_pwd.getText().toString().length());
            }else {
                modo_pwd_can_see_iv.setImageResource(R.mipmap.modo_eye);
                modo_et_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                modo_et_pwd.setSelection(modo_et_pwd.getText().toString().length());
            }
            mIsCanSeePwd = !mIsCanSeePwd;
        }
    }

    /**
     * Validates before sending any request, and the first rule that fails shows its message and
     * returns false. The account must be non-empty after trimming, 6 to 20 characters, and pass
     * CommonUtils.checkAccount. The password must be non-empty after trimming and 6 to 20
     * characters. For example, "abc12" has length 5 and fails the length check before checkAccount
     * runs.
     */
    private boolean login() {
        String account = modo_et_account.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            mAccountLoginCallback.showMessage(getResources().getString(R.string.modo_account_null));
            return false;
        } else {
            int accountLength = account.length();
            // Both limits are inclusive: lengths 6 and 20 pass, while 5 and 21 fail.
            if (!(accountLength >= 6 && accountLength <= 20)) {
                mAccountLoginCallback.showMessage(getResources().getString(R.string.modo_account_limit));
                return false;
            }
            if (!CommonUtils.checkAccount(account)) {
                mAccountLoginCallback.showMessage(getResources().getString(R.string.modo_account_rule));
                return false;
            }
        }
        // The trimmed password is the one that is checked, sent and saved, so "  abc123  " becomes
        // "abc123".
        String pwd = modo_et_pwd.getText().toString().trim();
        if (TextUtils.isEmpty(pwd)) {
            mAccountLoginCallback.showMessage(getResources().getString(R.string.modo_pwd_null));
            return false;
        } else {
            int pwdLength = pwd.length();
            if (!(pwdLength >= 6 && pwdLength <= 20)) {
                mAccountLoginCallback.showMessage(getResources().getString(R.string.modo_pwd_limit));
                return false;
            }
        }

        mUsername = account;
        mPwd = pwd;
        // The device id from ModoMainActivity and the app id from ModoUtil go to the presenter
        // with the credentials. The presenter later answers through loginSuccess or loginFail.
        String deviceId = ModoMainActivity.getDeviceId(getActivity());
        mPresenter.modoLogin(getContext(), account, pwd, ModoUtil.getAppid(), deviceId);

        return true;
    }

    @Override
    public void showLoading() {
        mAccountLoginCallback.showLoading();
    }

    @Override
    public void dismissLoading() {
        mAccountLoginCallback.dismissLoading();
    }

    @Override
    public void loginSuccess(ModoUserinfo obj) {
        // A null result is ignored: no event is posted, the screen stays open and the history is
        // not changed.
        if (obj != null) {
            obj.setPassword(mPwd);
            obj.setUserName(mUsername);
            obj.setLoginType(ModoContents.LOGIN_TYPE_MODO);
            Message msg = Message.obtain();
            msg.obj = obj;
            msg.what = ModoContents.LOGIN_SUCCESS;
            // The record is posted before finishing, so receivers get it already filled in.
            // finish() only asks the activity to close, so the history update below still runs.
            EventBus.getDefault().post(msg);
            if (getActivity() != null) {
                getActivity().finish();
            }
            mAccountHistoryUtil.addToHistory(mUsername,mPwd,obj);
        }
    }

    @Override
    public void loginFail(String errorMsg) {
        // LOGIN_FAIL is posted with no obj, so receivers only learn that the login failed. The
        // error text is shown through the callback instead.
        Message msg = Message.obtain();
        msg.what = ModoContents.LOGIN_FAIL;
        EventBus.getDefault().post(msg);
        showMes(errorMsg);
    }

    @Override
    public void showMes(String string) {
        mAccountLoginCallback.showMessage(string);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Writes out the in-memory history, including any account that loginSuccess added during
        // this view's life.
        mAccountHistoryUtil.saveHistory();
    }
}
