/*
 * Shows the account login screen: a name and password form, a dropdown of saved accounts, and
 * entry points to password recovery, registration and fast play. Setup is spread across the
 * lifecycle: onCreateView only inflates and marks needsInit, onActivityCreated fills any missing
 * dependencies, and the first onStart after each inflation binds views, attaches listeners and
 * restores account data. restoreAccount asks the controller to load accounts on the first pass; on
 * later passes it repopulates the form and history from the model. The dialog is not cancelable,
 * so the back key is handled in onKey with a double-press to the home screen, and onCancel reports
 * a result with code 1116 to the presenter's context before finishing.
 */
package com.telvovex.sdk.user.ui.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvovex.sdk.analytics.SensorsTracker;
import com.telvovex.sdk.core.ContextRegistry;
import com.telvovex.sdk.common.result.ApiResponse;
import com.telvovex.sdk.common.ui.format.KeyboardUtil;
import com.telvovex.sdk.common.ui.format.ViewController;
import com.telvovex.sdk.common.ui.handler.WeakHandler;
import com.telvovex.sdk.common.ui.view.CommonDialog;
import com.telvovex.sdk.logging.LogReporter;
import com.telvovex.sdk.share.ui.validation.FormValidator;
import com.telvovex.sdk.share.ui.widget.ToggleImageView;
import com.telvovex.sdk.user.ui.adapter.AccountAdapter;
import com.telvovex.sdk.user.ui.controller.LoginController;
import com.telvovex.sdk.user.ui.model.LoginModel;
import com.telvovex.sdk.user.ui.presenter.FindPassPresenter;
import com.telvovex.sdk.user.ui.presenter.LoginPresenter2;
import com.telvovex.sdk.user.ui.controller.RegisterRouter;
import com.telvovex.sdk.utils.Logger;
import com.telvovex.sdk.utils.ResourceUtils;
import com.nox.client.entity.KSUserEntity;

import java.util.ArrayList;

public class LoginDialog extends CommonDialog implements DialogInterface.OnKeyListener, View.OnClickListener {

    private LoginPresenter2 presenter;

    /**
     * True for 3 seconds after a first back press. A second press while it is set launches the
     * home screen.
     */
    private boolean exitHintShown;

    private LoginController controller;

    private LoginModel model;

    private ViewController tipHelper;

    protected SensorsTracker eventTracker;

    /**
     * True until restoreAccount first runs. That first call asks the controller to load accounts;
     * later calls reuse what the model already holds.
     */
    private boolean initialLoad = true;

    /**
     * Used only to clear exitHintShown after its delay.
     */
    private WeakHandler handler = new WeakHandler<>(this);

    private EditText passwordInput;

    private EditText userNameInput;

    private AccountAdapter accountAdapter;

    private ToggleImageView toggleButton;

    private View divider;

    private ListView accountList;

    private Button loginButton;

    private Button registerButton;

    private Button findPassButton;

    private Button fastPlayButton;

    private ImageView clearButton;

    private LogReporter reporter = LogReporter.getInstance(ContextRegistry.getContext());

    /**
     * Set on each inflation and cleared after onStart binds the views, so views and listeners are
     * bound once per view, not on every start.
     */
    private boolean needsInit;

    public static LoginDialog create(LoginPresenter2 presenter) {
        LoginDialog dialog = new LoginDialog();
        dialog.setPresenter(presenter);
        LoginModel model = new LoginModel();
        LoginController controller = new LoginController(dialog);
        dialog.setModel(model);
        dialog.setController(controller);
        dialog.setTipHelper(ViewController.create(presenter.getContext()));
        dialog.setEventTracker(SensorsTracker.getInstance(presenter.getContext()));
        return dialog;
    }

    /**
     * Reads model and presenter, so it relies on initDependencies having run first, from
     * onActivityCreated, before onStart calls this.
     */
    private void bindViews(View rootView) {
        passwordInput = (EditText) rootView.findViewById(ResourceUtils.getId(context, "edit_password"));
        userNameInput = (EditText) rootView.findViewById(ResourceUtils.getId(context, "edit_user_name"));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            passwordInput.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
            userNameInput.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        }
        toggleButton = (ToggleImageView) rootView.findViewById(ResourceUtils.getId(context, "toggle_list"));
        divider = rootView.findViewById(ResourceUtils.getId(context, "v_sep"));
        accountList = (ListView) rootView.findViewById(ResourceUtils.getId(context, "lv_accounts"));
        // The model gets a fresh shown-accounts list on every bind, and the adapter is built over
        // it. showAccountHistory later refills this list in place and then calls
        // notifyDataSetChanged.
        model.setShownAccounts(new ArrayList());
        accountAdapter = new AccountAdapter(presenter.getContext(),
                ResourceUtils.getLayoutId(context, "nox_listview_account_item"),
                model.getShownAccounts());
        accountList.setAdapter(accountAdapter);
        loginButton = (Button) rootView.findViewById(ResourceUtils.getId(context, "btn_login"));
        registerButton = (Button) rootView.findViewById(ResourceUtils.getId(context, "btn_register"));
        findPassButton = (Button) rootView.findViewById(ResourceUtils.getId(context, "btn_find_password"));
        fastPlayButton = (Button) rootView.findViewById(ResourceUtils.getId(context, "btn_fast_play"));
        clearButton = (ImageView) rootView.findViewById(ResourceUtils.getId(context, "iv_clear"));
    }

    /**
     * Runs from onActivityCreated, after onCreateView. A dialog the system re-created has no
     * tipHelper in onCreateView; the one made here starts reset.
     */
    private void initDependencies() {
        if (presenter == null) {
            presenter = LoginPresenter2.create(userSession);
        }
        // Called even when the presenter was already set, so setPresenter runs on every pass.
        setPresenter(presenter);

        if (getModel() == null) {
            setModel(new LoginModel());
        }

        if (getController() == null) {
            setController(new LoginController(this));
        }

        if (tipHelper == null) {
            setTipHelper(ViewController.create(presenter.getContext()));
        }

        if (eventTracker == null) {
            setEventTracker(SensorsTracker.getInstance(presenter.getContext()));
        }
    }

    /**
     * Example: the first onStart after create() has initialLoad true, so only loadAccounts runs. A
     * later inflation of the same instance skips loading and shows the cached user and history.
     */
    private void restoreAccount() {
        if (initialLoad) {
            initialLoad = false;
            controller.loadAccounts();
        } else {
            fillFields();
            showAccountHistory();
        }
    }

    private void toggleAccountList() {
        // The list visibility follows the toggle's checked state after flipping: checked shows the
        // list, unchecked hides it.
        if (toggleButton != null) {
            toggleButton.toggle();
            if (toggleButton.isChecked()) {
                accountList.setVisibility(View.VISIBLE);
            } else {
                accountList.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns the first error message, or null when the form is valid. An empty trimmed name gets
     * the name-null message.
     */
    private String validateInput() {
        Resources res = presenter.getContext().getResources();
        String username = userNameInput.getText().toString().trim();
        if (username.length() == 0) {
            return res.getString(ResourceUtils.getStringId(context, "nox_error_login_name_null"));
        }

        // The name is rejected only when all three checks fail, so passing any one of user name,
        // phone or email is enough.
        if (FormValidator.checkUserName(context, username) != null
                && FormValidator.checkPhone(context, username) != null
                && FormValidator.checkEmail(context, username) != null) {
            return res.getString(ResourceUtils.getStringId(context, "nox_error_login_name_no_exist"));
        }

        // The password is checked untrimmed, matching how submit stores it.
        String password = passwordInput.getText().toString();
        return FormValidator.checkPassword(context, password);
    }

    private void submit() {
        KeyboardUtil.hideSoftInput(rootView);

        String errStr = validateInput();
        if (errStr == null) {
            if (!tipHelper.canSubmit()) {
                return;
            }
            tipHelper.showLoading();
            // A new user entity replaces the model's user on every login, holding the trimmed name
            // and the password as typed.
            KSUserEntity user = new KSUserEntity();
            user.setUserName(userNameInput.getText().toString().trim());
            user.setPassword(passwordInput.getText().toString());
            model.setUser(user);
            controller.login();
        } else {
            tipHelper.showError(errStr);
        }
    }

    /**
     * Fast play skips form validation. It is gated only by the tip helper's submit check.
     */
    private void fastPlay() {
        if (tipHelper.canSubmit()) {
            tipHelper.showLoading();
            controller.fastPlay();
        }
    }

    public void setTipHelper(ViewController tipHelper) {
        this.tipHelper = tipHelper;
    }

    public void setEventTracker(SensorsTracker eventTracker) {
        this.eventTracker = eventTracker;
    }

    public void setModel(LoginModel model) {
        this.model = model;
    }

    public void setController(LoginController controller) {
        this.controller = controller;
    }

    public void setInitialLoad(boolean initialLoad) {
        this.initialLoad = initialLoad;
    }

    public void setPresenter(LoginPresenter2 presenter) {
        this.presenter = presenter;
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        getDialog().setOnKeyListener(this);
        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        findPassButton.setOnClickListener(this);
        fastPlayButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        toggleButton.setOnClickListener(this);
        userNameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isFocus) {
                // The clear icon is visible only while the name field has focus.
                clearButton.setVisibility(isFocus ? View.VISIBLE : View.GONE);
            }
        });

        accountAdapter.setOnAccountClickListener(new AccountAdapter.OnAccountClickListener() {
            @Override
            public void onAccountClick(View itemView, int position) {
                // The list is open when an item is clicked, so toggling here closes it.
                toggleAccountList();
                KSUserEntity entity = (KSUserEntity) model.getShownAccounts().get(position);
                String username = entity.getUserName();
                // Null name or password fields on the saved entity become empty text. Focus then
                // moves to the password field with the cursor at its end.
                userNameInput.setText(username != null ? username : "");
                String password = entity.getPassword();
                passwordInput.setText(password != null ? password : "");
                passwordInput.requestFocus();
                passwordInput.setSelection(passwordInput.getText().toString().length());
            }
        });

        accountAdapter.setOnAccountDeleteListener(new AccountAdapter.OnAccountDeleteListener() {
            @Override
            public void onAccountDelete(int position) {
                // The entry is removed from the accounts list, while the height below is sized
                // from the shown list.
                model.getAccounts().remove(position);
                int historyCount = model.getShownAccounts().size();
                if (historyCount > 0) {
                    // With fewer than 4 entries the list is sized to fit exactly. For example, 2
                    // entries with a 40px item height give an 80px list.
                    if (historyCount < 4) {
                        float itemHeight = getResources().getDimension(ResourceUtils.getDimenId(context, "nox_height"));
                        ViewGroup.LayoutParams lp = accountList.getLayoutParams();
                        lp.height = (int) (historyCount * itemHeight);
                        accountList.requestLayout();
                    }
                } else {
                    // With no entries left, the list, divider and toggle are all hidden.
                    accountList.setVisibility(View.GONE);
                    divider.setVisibility(View.GONE);
                    toggleButton.setVisibility(View.GONE);
                }
                reporter.logUiClick("90", "nox_login", "LoginDialog", "btn_account_del");
                eventTracker.trackView("nox_login", "click", "LoginDialog", "btn_account_del");
            }
        });
    }

    /**
     * Does nothing without a model user. Otherwise it fills whichever fields are non-null and
     * always focuses the password field, placing the cursor at the end when a password was filled.
     */
    public void fillFields() {
        if (model.getUser() != null) {
            if (model.getUser().getUserName() != null) {
                userNameInput.setText(model.getUser().getUserName());
            }

            if (model.getUser().getPassword() != null) {
                passwordInput.setText(model.getUser().getPassword());
                passwordInput.requestFocus();
                passwordInput.setSelection(passwordInput.getText().length());
            } else {
                passwordInput.requestFocus();
            }
        }
    }

    /**
     * Copies the model's accounts into the shown list the adapter displays. With no accounts it
     * hides the divider and toggle, but leaves the list's visibility unchanged.
     */
    public void showAccountHistory() {
        if (model.getAccounts() != null && model.getAccounts().size() > 0) {
            divider.setVisibility(View.VISIBLE);
            toggleButton.setVisibility(View.VISIBLE);
            model.getShownAccounts().clear();
            model.getShownAccounts().addAll(model.getAccounts());
            // Above 3 accounts the height is capped at 3.6 rows, so the fourth row is cut off. For
            // example, a 40px item height gives a 144px list.
            if (model.getAccounts().size() > 3) {
                float itemHeight = getResources().getDimension(ResourceUtils.getDimenId(context, "nox_height"));
                ViewGroup.LayoutParams lp = accountList.getLayoutParams();
                lp.height = (int) (3.6 * itemHeight);
            }
            accountAdapter.notifyDataSetChanged();
        } else {
            divider.setVisibility(View.GONE);
            toggleButton.setVisibility(View.GONE);
        }
    }

    public LoginPresenter2 getPresenter() {
        return presenter;
    }

    public LoginModel getModel() {
        return model;
    }

    public LoginController getController() {
        return controller;
    }

    public ViewController getTipHelper() {
        return tipHelper;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView and before onStart, so onStart's binding finds the presenter and
        // model in place.
        initDependencies();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Logger.debug(TAG, "onCancel");
        // Reports the cancel to the presenter's context as a result with code 1116 before
        // finishing the presenter.
        presenter.getContext().dispatchResult(new ApiResponse(1116));
        presenter.finish();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == ResourceUtils.getId(context, "btn_find_password")) {
            reporter.logUiClick("90", "find_pass", "LoginDialog", "btn_find_pass");
            eventTracker.trackView("find_pass", "click", "LoginDialog", "btn_find_pass");
            // Password recovery and registration are opened through their own presenter or router
            // on the same context, with this dialog passed to show().
            FindPassPresenter.create(presenter.getContext()).show(this);
        } else if (viewId == ResourceUtils.getId(context, "btn_register")) {
            reporter.logUiClick("90", "register", "LoginDialog", "btn_register");
            eventTracker.trackView("register", "click", "LoginDialog", "btn_register");
            RegisterRouter.create(presenter.getContext()).show(this);
        } else if (viewId == ResourceUtils.getId(context, "btn_login")) {
            reporter.logUiClick("90", "nox_login", "LoginDialog", "btn_login");
            eventTracker.trackView("nox_login", "click", "LoginDialog", "btn_login");
            submit();
        } else if (viewId == ResourceUtils.getId(context, "btn_fast_play")) {
            reporter.logUiClick("90", "nox_fast_play", "LoginDialog", "btn_fast_play");
            eventTracker.trackView("nox_fast_play", "click", "LoginDialog", "btn_fast_play");
            fastPlay();
        } else if (viewId == ResourceUtils.getId(context, "iv_clear")) {
            // Clearing the name also clears the password.
            userNameInput.setText("");
            passwordInput.setText("");
        } else if (viewId == ResourceUtils.getId(context, "toggle_list")) {
            toggleAccountList();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Only inflates here. Binding waits until onStart.
        rootView = inflater.inflate(ResourceUtils.getLayoutId(context, "nox_view_login"), container, false);
        needsInit = true;
        // With the dialog not cancelable, outside touches and the framework's back handling do not
        // cancel it. The back key reaches onKey.
        setCancelable(false);
        // A tip helper kept from an earlier view is reset, so it starts without a stale loading or
        // error state.
        if (tipHelper != null) {
            tipHelper.reset();
        }
        return rootView;
    }

    // First back press shows a hint; a second one within 3 seconds goes to the home screen.
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (!exitHintShown) {
                exitHintShown = true;
                String hint = "Default";
                Toast toast = Toast.makeText(presenter.getContext(), hint, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                // The toast's default content is removed and replaced with an inflated prompt
                // layout that shows the back-to-launcher message on a custom background.
                ViewGroup holder = (ViewGroup) toast.getView();
                holder.removeAllViews();
                holder.setPadding(0, 0, 0, 0);
                holder.setBackgroundResource(ResourceUtils.getDrawableId(context, "nox_shape_prompt"));
                ViewGroup toastView = (ViewGroup) View.inflate(getActivity(),
                        ResourceUtils.getLayoutId(context, "nox_prompt_weak_error"), null);
                TextView textView = (TextView) toastView.findViewById(ResourceUtils.getId(context, "tv_error"));
                textView.setText(ResourceUtils.getStringId(context, "nox_msg_back_launch"));
                holder.addView(toastView);
                toast.show();
                // Clears the flag after 3000 ms through the weak handler, so a later single press
                // shows the hint again.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        exitHintShown = false;
                    }
                }, 3 * 1000);
            } else {
                Logger.debug(TAG, "返回桌面");
                // Starts the launcher with a MAIN action and HOME category. The dialog itself is
                // left open.
                Intent intent = new Intent("android.intent.action.MAIN");
                intent.addCategory("android.intent.category.HOME");
                startActivity(intent);
            }
            // Consumes the back key-down in both branches. Other keys and key-up events fall
            // through.
            return true;
        }

        return false;
    }

    @Override
    public void onStart() {
        Logger.info(TAG, "onStart");
        // Binding happens before super.onStart(), which shows the dialog, so views, listeners and
        // account data are in place before it appears.
        if (needsInit) {
            bindViews(rootView);
            initListeners();
            restoreAccount();
            needsInit = false;
        }

        super.onStart();
    }
}
