package cn.telvobex.feoa.auth.login;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cn.telvobex.android.library.component.FEActivity;
import cn.telvobex.android.shared.bean.UserBean;
import cn.telvobex.android.shared.utility.ToastUtils;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.auth.login.support.VpnConfigDialog;
import cn.telvobex.feoa.commonality.util.StringUtils;
import cn.telvobex.feoa.commonality.view.FEToolbar;
import cn.telvobex.feoa.dbmodel.utils.UserTableUtils;

/**
 * 服务器设置: the server address, port and https of the stored login record, and whether (and
 * with which parameters) the SSL VPN is used. Saving stores the record and returns result 1001,
 * on which the login screen reloads it.
 */
public class NetIPSettingActivity extends FEActivity {
    /**
     * Result code the login screen waits for; it is also its request code.
     */
    public static final int RESULT_SETTING_SAVED = 1001;

    private FEToolbar toolbar;
    private EditText addressEdit;
    private EditText portEdit;
    private CheckBox httpsCheck;
    private CheckBox vpnCheck;
    private TextView vpnSettingText;

    private UserBean user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutContent(R.layout.net_ip_setting, true);
    }

    @Override
    public void initViews() {
        toolbar = (FEToolbar) findViewById(R.id.toolBar);
        addressEdit = (EditText) findViewById(R.id.setting_server_address);
        portEdit = (EditText) findViewById(R.id.setting_server_port);
        httpsCheck = (CheckBox) findViewById(R.id.setting_https);
        vpnCheck = (CheckBox) findViewById(R.id.setting_vpn);
        vpnSettingText = (TextView) findViewById(R.id.setting_vpn_config);
    }

    @Override
    public void initData() {
        toolbar.setTitle(R.string.setting_server_title);
        toolbar.setRightText(R.string.setting_save);
        user = UserTableUtils.find();
        addressEdit.setText(user.getServerAddress());
        portEdit.setText(user.getServerPort());
        httpsCheck.setChecked(user.isHttps());
        vpnCheck.setChecked(user.isVpn());
        vpnSettingText.setVisibility(user.isVpn() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void bindListeners() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.setRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        vpnCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                vpnSettingText.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                if (isChecked && StringUtils.isBlank(user.getVpnAddress())) {
                    showVpnDialog();
                }
            }
        });
        vpnSettingText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVpnDialog();
            }
        });
    }

    /**
     * Edits the VPN host, port, account and password; an empty dialog turns the VPN off.
     */
    private void showVpnDialog() {
        new VpnConfigDialog()
                .setHost(user.getVpnAddress())
                .setPort(user.getVpnPort())
                .setAccount(user.getVpnLogin())
                .setPassword(user.getVpnPassword())
                .setInputListener(new VpnConfigDialog.ConfirmListener() {
                    @Override
                    public void onConfirm(String host, String port, String account, String password) {
                        user.setVpnAddress(host);
                        user.setVpnPort(port);
                        user.setVpnLogin(account);
                        user.setVpnPassword(password);
                    }
                })
                .setCancelListener(new VpnConfigDialog.CancelListener() {
                    @Override
                    public void onCancel() {
                        if (StringUtils.isBlank(user.getVpnAddress())) {
                            vpnCheck.setChecked(false);
                        }
                    }
                })
                .show(getSupportFragmentManager(), "vpn");
    }

    /**
     * The address is required; a port, when given, must be 1 to 65535.
     */
    private void save() {
        String address = addressEdit.getText().toString().trim();
        String port = portEdit.getText().toString().trim();
        if (address.length() == 0) {
            ToastUtils.show(getString(R.string.setting_server_address_empty));
            addressEdit.requestFocus();
            return;
        }
        if (port.length() > 0 && !isPort(port)) {
            ToastUtils.show(getString(R.string.setting_server_port_wrong));
            portEdit.requestFocus();
            return;
        }
        user.setServerAddress(address);
        user.setServerPort(port);
        user.setHttps(httpsCheck.isChecked());
        user.setVpn(vpnCheck.isChecked());
        UserTableUtils.insert(user);
        setResult(RESULT_SETTING_SAVED);
        finish();
    }

    private static boolean isPort(String port) {
        if (!StringUtils.isInteger(port)) {
            return false;
        }
        int value = Integer.parseInt(port);
        return value >= 1 && value <= 65535;
    }
}
