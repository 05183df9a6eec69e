/*
 * Shows a debug configuration screen for choosing the SDK environment, SDK domain and game
 * resource location, then stores that choice and restarts the game. Non-debuggable builds wipe any
 * stored session and close at once. Otherwise the two SDK base URLs arrive as intent extras, the
 * widgets are bound and filled from any saved session, and the buttons either scan a resource URL,
 * save and restart, clear and restart, or just close. Saving builds a new DebugGameSession from
 * the widgets, fills CDN and path from the full URL when they are blank, validates it, and
 * restarts only after the write succeeds.
 */
package com.lorriria.nt.ability.plugin.game.debug;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.lorriria.codescan.util.ScanCodeUtil;
import com.lorriria.modolibrary.R;
import com.lorriria.util.AppUtil;

public final class CocosDebugActivity extends Activity {
    /**
     * Spinner entries in display order; restoreSession maps a stored environment back to a
     * position by matching these strings, and saveAndRestart compares the selection against
     * "test-sdk".
     */
    private static final String[] ENVIRONMENTS = new String[]{"test-sdk", "aud-aos", "test", "prod"};

    private Spinner environmentSpinner;
    private CheckBox customDomainCheck;
    private EditText customDomainEdit;
    private EditText resourceUrlEdit;
    private EditText cdnEdit;
    private EditText pathEdit;
    private RadioButton scanModeRadio;
    private CheckBox clearCacheCheck;
    private CheckBox clearCacheDataCheck;
    /**
     * Already normalized by CocosDebugController.openPanel; either may be null if the extra was
     * not supplied.
     */
    private String normalSdkUrl;
    private String testSdkUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked before setContentView so that a release build never shows the panel and also
        // loses any session left behind.
        if (!CocosDebugController.isDebuggable(this)) {
            DebugSessionStore.clear(this);
            finish();
            return;
        }
        setContentView(R.layout.activity_cocos_debug_config);
        normalSdkUrl = getIntent().getStringExtra(CocosDebugController.EXTRA_NORMAL_SDK_URL);
        testSdkUrl = getIntent().getStringExtra(CocosDebugController.EXTRA_TEST_SDK_URL);
        bindViews();
        bindActions();
        // Must run after bindViews and bindActions, because it writes into the bound widgets and
        // its setChecked call fires the custom-domain listener.
        restoreSession();
    }

    private void bindViews() {
        environmentSpinner = findViewById(R.id.modo_debug_environment);
        customDomainCheck = findViewById(R.id.modo_debug_use_custom_domain);
        customDomainEdit = findViewById(R.id.modo_debug_custom_domain);
        resourceUrlEdit = findViewById(R.id.modo_debug_resource_url);
        cdnEdit = findViewById(R.id.modo_debug_cdn);
        pathEdit = findViewById(R.id.modo_debug_path);
        scanModeRadio = findViewById(R.id.modo_debug_mode_scan);
        clearCacheCheck = findViewById(R.id.modo_debug_clear_cache);
        clearCacheDataCheck = findViewById(R.id.modo_debug_clear_cache_data);
        // The adapter positions match ENVIRONMENTS indexes, which restoreSession relies on.
        environmentSpinner.setAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item, ENVIRONMENTS));
    }

    private void bindActions() {
        // Keeps the domain field editable only while the custom-domain box is ticked.
        customDomainCheck.setOnCheckedChangeListener((view, checked) -> customDomainEdit.setEnabled(checked));
        findViewById(R.id.modo_debug_scan).setOnClickListener(view ->
                ScanCodeUtil.openScanActivity(this, new ScanCodeUtil.onScanResultListener() {
                    @Override
                    public void onScanSuccess(String resultContent, String resultUrl) {
                        // Only the scanned content is used; the second URL argument is ignored.
                        applyResourceUrl(resultContent);
                    }

                    @Override
                    public void onScanFailed() {
                        Toast.makeText(CocosDebugActivity.this, "扫码失败，请重试", Toast.LENGTH_SHORT).show();
                    }
                }));
        findViewById(R.id.modo_debug_save_restart).setOnClickListener(view -> saveAndRestart());
        findViewById(R.id.modo_debug_exit_restart).setOnClickListener(view -> {
            // Wipes the stored session before restarting, so the game comes back up without debug
            // settings.
            DebugSessionStore.clear(this);
            AppUtil.restartGame(this);
        });
        findViewById(R.id.modo_debug_close).setOnClickListener(view -> finish());
    }

    private void restoreSession() {
        DebugGameSession session = DebugSessionStore.load(this);
        // load returns null for a missing, unreadable or invalid session; the form then keeps its
        // layout defaults with the domain field disabled.
        if (session == null) {
            customDomainEdit.setEnabled(false);
            return;
        }
        // No break, so with duplicate entries the last match would win; an unknown environment
        // leaves the spinner where it was.
        for (int i = 0; i < ENVIRONMENTS.length; i++) {
            if (ENVIRONMENTS[i].equals(session.environment)) {
                environmentSpinner.setSelection(i);
            }
        }
        customDomainCheck.setChecked(session.useCustomSdkDomain);
        customDomainEdit.setText(session.customSdkBaseUrl);
        customDomainEdit.setEnabled(session.useCustomSdkDomain);
        resourceUrlEdit.setText(session.resourceUrl);
        cdnEdit.setText(session.cdnUrl);
        pathEdit.setText(session.resourcePath);
        scanModeRadio.setChecked(session.loadMode == DebugGameSession.LOAD_MODE_SCAN);
        ((RadioButton) findViewById(R.id.modo_debug_mode_server))
                .setChecked(session.loadMode == DebugGameSession.LOAD_MODE_SERVER);
        clearCacheCheck.setChecked(session.clearCache);
        clearCacheDataCheck.setChecked(session.clearCacheData);
    }

    /**
     * Accepts the URL only if it splits into a CDN and a path; otherwise the fields are left
     * untouched and a toast reports the failure.
     */
    private void applyResourceUrl(String resourceUrl) {
        String[] parts = DebugUrlUtil.splitResourceUrl(resourceUrl);
        if (parts == null) {
            Toast.makeText(this, "扫码结果不是有效的游戏资源地址", Toast.LENGTH_SHORT).show();
            return;
        }
        resourceUrlEdit.setText(resourceUrl.trim());
        cdnEdit.setText(parts[0]);
        pathEdit.setText(parts[1]);
    }

    private void saveAndRestart() {
        String environment = String.valueOf(environmentSpinner.getSelectedItem());
        DebugGameSession session = new DebugGameSession();
        session.enabled = true;
        session.environment = environment;
        // Only "test-sdk" uses the test SDK URL; every other environment falls back to the normal
        // one.
        session.sdkBaseUrl = "test-sdk".equals(environment) ? testSdkUrl : normalSdkUrl;
        session.useCustomSdkDomain = customDomainCheck.isChecked();
        // Normalized even when the checkbox is off, so a stale value is still saved but only used
        // if the box is ticked later.
        session.customSdkBaseUrl = DebugGameSession.normalizeBaseUrl(customDomainEdit.getText().toString());
        session.loadMode = scanModeRadio.isChecked()
                ? DebugGameSession.LOAD_MODE_SCAN : DebugGameSession.LOAD_MODE_SERVER;
        session.resourceUrl = resourceUrlEdit.getText().toString().trim();
        session.cdnUrl = cdnEdit.getText().toString().trim();
        session.resourcePath = pathEdit.getText().toString().trim();
        session.clearCache = clearCacheCheck.isChecked();
        session.clearCacheData = clearCacheDataCheck.isChecked();
        session.updatedAt = System.currentTimeMillis();
        // Lets a user who only pasted the full resource URL leave CDN and path blank; they are
        // derived here before validation so isValid can pass.
        if (session.loadMode == DebugGameSession.LOAD_MODE_SCAN
                && (TextUtils.isEmpty(session.cdnUrl) || TextUtils.isEmpty(session.resourcePath))) {
            String[] parts = DebugUrlUtil.splitResourceUrl(session.resourceUrl);
            if (parts != null) {
                session.cdnUrl = parts[0];
                session.resourcePath = parts[1];
            }
        }
        // Checked separately before isValid so the user gets an SDK-specific message; in server
        // mode this is the only field check that matters.
        if (!DebugGameSession.isHttpUrl(session.getEffectiveSdkBaseUrl())) {
            Toast.makeText(this, "请输入有效的 SDK 域名", Toast.LENGTH_SHORT).show();
            return;
        }
        if (session.loadMode == DebugGameSession.LOAD_MODE_SCAN && !session.isValid()) {
            Toast.makeText(this, "扫码模式需要有效的 CDN 和资源 path", Toast.LENGTH_SHORT).show();
            return;
        }
        // save runs isValid again and also fails if the preferences commit fails; the restart is
        // reached only after a successful write.
        if (!DebugSessionStore.save(this, session)) {
            Toast.makeText(this, "保存调试配置失败", Toast.LENGTH_SHORT).show();
            return;
        }
        AppUtil.restartGame(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to ScanCodeUtil, with no filtering by request code.
        ScanCodeUtil.handleScanResult(requestCode, resultCode, data);
    }
}
