/*
 * Dialog for entering a VPN host, port, account and password. Callers chain the set methods before
 * showing it, and buildView copies those values into the fields when the view is created. The
 * confirm and cancel buttons report through two optional listeners and always dismiss the dialog.
 * Confirming with all four fields blank is treated as a cancel.
 */
package cn.telvobex.feoa.auth.login.support;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import cn.telvobex.feoa.DeviceUtils;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.commonality.util.StringUtils;

public class VpnConfigDialog extends DialogFragment {

    /**
     * Values shown when the view is built. They are read only in buildView, so setting them later
     * does not change fields that already exist.
     */
    private String initialHost;
    private String initialPort;
    private String initialAccount;
    private String initialPassword;

    private EditText hostInput;
    private EditText portInput;
    private EditText accountInput;
    private EditText passwordInput;

    private ConfirmListener inputListener;
    private CancelListener cancelListener;

    public VpnConfigDialog() {
    }

    public VpnConfigDialog setHost(String host) {
        this.initialHost = host;
        return this;
    }

    public VpnConfigDialog setPort(String port) {
        this.initialPort = port;
        return this;
    }

    public VpnConfigDialog setAccount(String account) {
        this.initialAccount = account;
        return this;
    }

    public VpnConfigDialog setPassword(String password) {
        this.initialPassword = password;
        return this;
    }

    public VpnConfigDialog setInputListener(ConfirmListener listener) {
        this.inputListener = listener;
        return this;
    }

    public VpnConfigDialog setCancelListener(CancelListener listener) {
        this.cancelListener = listener;
        return this;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The no-title feature must be requested before content is added to the window, so this
        // call comes before the view is built.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return buildView(inflater);
    }

    private View buildView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_vpn_dialog, null);

        hostInput = (EditText) view.findViewById(R.id.etVPNHost);
        portInput = (EditText) view.findViewById(R.id.etVPNPort);
        accountInput = (EditText) view.findViewById(R.id.etVPNAccount);
        passwordInput = (EditText) view.findViewById(R.id.etVPNPassword);

        hostInput.setText(initialHost);
        portInput.setText(initialPort);
        accountInput.setText(initialAccount);
        passwordInput.setText(initialPassword);

        view.findViewById(R.id.tvConfirm).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // All four values are trimmed, so a field holding only spaces counts as empty. For
                // example, host " vpn " with the other fields blank calls onConfirm with vpn and
                // three empty strings. Any mix other than all blank is passed on unchecked.
                String host = hostInput.getText().toString().trim();
                String port = portInput.getText().toString().trim();
                String account = accountInput.getText().toString().trim();
                String password = passwordInput.getText().toString().trim();
                if (TextUtils.isEmpty(host) && TextUtils.isEmpty(port) && TextUtils.isEmpty(account) && TextUtils.isEmpty(password)) {
                    if (cancelListener != null) {
                        cancelListener.onCancel();
                    }
                    dismiss();
                } else {
                    if (inputListener != null) {
                        inputListener.onConfirm(host, port, account, password);
                    }
                    dismiss();

                }
            }

        });

        view.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel ignores whatever was typed.
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
                dismiss();
            }
        });

        // Runs 200 ms later on the main thread, after this method has returned the view. It acts
        // only when an initial host was given: it focuses the host field, moves the caret to the
        // end of the text and opens the keyboard.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(initialHost)) {
                    hostInput.requestFocus();
                    String current = hostInput.getText().toString();
                    if (StringUtils.isNotEmpty(current)) {
                        hostInput.setSelection(current.length());
                    }
                    DeviceUtils.showSoftInput(hostInput);
                }
            }
        }, 200);

        return view;

    }

    /**
     * Receives the four trimmed values, and any of them except all four together may be empty.
     */
    public interface ConfirmListener {
        void onConfirm(String host, String port, String account, String password);
    }

    /**
     * Called both for the cancel button and for a confirm with every field blank.
     */
    public interface CancelListener {
        void onCancel();
    }

}
