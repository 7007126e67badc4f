/*
 * Shows a phone-and-password sign-in dialog that logs in against the cloud API and falls back to a
 * locally stored session when the server call fails. A tap on confirm runs attemptLogin, which
 * validates input and sends a LoginRequest. Success goes to finishLogin; failure goes to
 * onLoginFailure, which either clears the stored session or tries offlineLogin. Every step reads
 * or writes the session in app preferences under BroadcastActions.SESSION_PREFIX plus the phone
 * number. The inherited activity and confirmButton fields are set in onAttach and onCreateView
 * before any click can arrive.
 */
package com.norrevik.fabikds.fragment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import com.google.gson.Gson;
import com.norrevik.fabikds.R;
import com.norrevik.fabikds.activities.BaseActivity;
import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.restful.ApiException;
import com.norrevik.fabikds.restful.ApiRequest;
import com.norrevik.fabikds.restful.PosClientApi;
import com.norrevik.fabikds.restful.RetrofitClient;
import com.norrevik.fabikds.util.AppUtils;
import com.norrevik.fabikds.util.Preferences;
import com.norrevik.fabikds.util.ToastUtil;

import app.model.config.DeviceInfo;
import auth.LoginRequest;
import session.UserSession;
import response.ItemDetailResponse;
import broadcast.BroadcastActions;

public class LoginDialog extends BaseDialog {

    private EditText phoneInput;
    private EditText passwordInput;
    /**
     * Set only through newInstance and may be null, in which case finishLogin skips the token
     * callback.
     */
    private LoginListener listener;

    public interface LoginListener {
        void onTokenReceived(String token);
    }

    /**
     * The listener is stored in a field rather than in the fragment arguments, so it is present
     * only on the instance built here.
     */
    public static LoginDialog newInstance(LoginListener listener) {
        LoginDialog f = new LoginDialog();
        f.listener = listener;
        return f;
    }

    /**
     * A null response makes this method return without doing anything. Otherwise it stores the
     * session, opens the home screen, reports the token and closes the dialog, in that order.
     */
    private void finishLogin(UserSession response) {
        if (response != null) {
            // Stores the raw field text, not the trimmed value sent to the server. offlineLogin
            // compares against the raw field text too, so a password typed with trailing spaces
            // still matches offline.
            response.setPassword(passwordInput.getText().toString());
            // The session is written as Gson JSON passed through AppUtils.encrypt. It is keyed by
            // phone, so each phone number that has logged in keeps its own entry.
            String session = AppUtils.encrypt(new Gson().toJson(response));
            App.getInstance().getPreferences().putString(BroadcastActions.SESSION_PREFIX + response.getPhone(), session);
            response.saveSession(activity);
            App.getInstance().initConfig();
            Intent intent = AppUtils.newHomeIntent(activity);
            // The back stack is cleared before the home intent starts, so pressing back from home
            // does not return to the login screen.
            AppUtils.clearBackStack(null, activity);
            startActivity(intent);
            if (listener != null) {
                listener.onTokenReceived(response.getToken());
            }
            dismiss();
        }
    }

    /**
     * Used by the offline path. It marks the session as POS_AUTO_LOGIN, saves it and reloads
     * config, but unlike finishLogin it neither opens the home screen nor calls the listener.
     */
    private void autoLogin(UserSession response) {
        dismissProgressHud();
        if (response != null) {
            response.setLoginType("POS_AUTO_LOGIN");
            response.saveSession(activity);
            App.getInstance().initConfig();
            dismiss();
        }
    }

    private void setupListeners() {
        confirmButton.setOnClickListener(this::onSignInClicked);
    }

    private void onSignInClicked(View v) {
        attemptLogin();
    }

    private void onLoginResponse(ItemDetailResponse itemDetailResponse) {
        finishLogin((itemDetailResponse.getData()));
    }

    /**
     * Only codes 521 and 523 get special handling; every other failure, including ones with no
     * server code, tries the stored session.
     */
    private void onLoginFailure(LoginRequest loginRequest, ApiException exception) {
        exception.printStackTrace();
        int code = exception.getCode();
        //Local string session sharedpreferences
        Preferences preferences = App.getInstance().getPreferences();
        // 521 overwrites the stored session with an empty string and 523 removes it. Either way, a
        // later offlineLogin reads "" through its default and falls through to showing the error.
        if (521 == code) {
            preferences.putString(BroadcastActions.SESSION_PREFIX + loginRequest.getPhone(), "");
            ToastUtil.show(App.getInstance(), exception.getMessage());
        } else if (523 == code) {
            preferences.remove(BroadcastActions.SESSION_PREFIX + loginRequest.getPhone());
            ToastUtil.show(App.getInstance(), exception.getMessage());
        } else {
            offlineLogin(loginRequest, exception.getMessage());
        }
        String error = "Error " + exception.getMessage() + "/ " + exception.getCode();
        finishLogin(null);
    }

    /**
     * Both fields are trimmed before the empty checks, so input made only of spaces is rejected
     * with a toast and no request is sent.
     */
    private void attemptLogin() {
        String phone = phoneInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.show(App.getInstance(), getResources().getString(R.string.email) + " " + getResources().getString(R.string.not_empty));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtil.show(App.getInstance(), getResources().getString(R.string.pass_word) + " " + getResources().getString(R.string.not_empty));
            return;
        }
        LoginRequest loginRequest = new LoginRequest();
        loginRequest.setPhone(phone);
        loginRequest.setPassword(password);
        // Store and brand ids come from the device's stored configuration, so the request is tied
        // to the store this device is set up for.
        DeviceInfo config = App.getInstance().getDataStore();
        loginRequest.setStoreUid(config.getStoreUid());
        loginRequest.setBrandUid(config.getBrandUid());

        // Runs asynchronously. The failure lambda captures loginRequest so onLoginFailure knows
        // which phone's session to clear or read.
        new ApiRequest().execute(RetrofitClient.getCloudRetrofit().create(PosClientApi.class).login(loginRequest),
                this::onLoginResponse, e -> onLoginFailure(loginRequest, e));
    }

    /**
     * Lets a user sign in without the server when a session for that phone was saved earlier. A
     * password mismatch replaces the server message with a "Local : " prefixed one; with no stored
     * session, the server error is shown unchanged.
     */
    private void offlineLogin(LoginRequest loginRequest, String error) {
        //Local string session sharedpreferences
        Preferences preferences = App.getInstance().getPreferences();
        String session = preferences.getString(BroadcastActions.SESSION_PREFIX + loginRequest.getPhone(), "");
        if (!TextUtils.isEmpty(session)) {
            UserSession response = UserSession.fromJson(session);
            String password = passwordInput.getText().toString();
            // Compares the untrimmed field text with the password saved by finishLogin; on a
            // match, autoLogin finishes the sign-in and no toast is shown.
            if (password.equals(response.getPassword())) {
                autoLogin(response);
                return;
            } else {
                error = App.getInstance().getString2(R.string.mess_error_login);
                error = "Local : " + error;
            }
        }
        ToastUtil.show(App.getInstance(), error);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature must run before the dialog gets its content, which DialogFragment
        // attaches only after onCreateView.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = R.style.PopupAnimation;
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a BaseActivity, or this cast throws; finishLogin and autoLogin use this
        // field as their Context.
        this.activity = (BaseActivity) activity;
    }

    protected int getLayoutId() {
        return R.layout.dialog_login_fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the layout root's own layout parameters are not
        // applied.
        View view = inflater.inflate(getLayoutId(), null);
        confirmButton = view.findViewById(R.id.sign_in);
        phoneInput = view.findViewById(R.id.phone);
        passwordInput = view.findViewById(R.id.pass);
        // Listeners are attached only after confirmButton has been assigned just above, since
        // setupListeners dereferences it.
        setupListeners();
        super.listenForKeyboard(view);
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

}
