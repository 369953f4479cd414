/*
 * Hosts the registration dialog with two forms, telephone and username, chosen through a pair of
 * toggle tabs. create wires a router, model, presenter, view controller and event reporter onto
 * the dialog, and onCreateView fills in any that are still null before the layout is bound. On API
 * 17 and up each form lives in a child fragment; below that, its layout is inflated straight into
 * the same container. Either way, the form's view adapter receives this dialog and reaches the
 * shared model, presenter and reporters through its getters and public fields. The telephone form
 * is shown first, once the activity is created.
 */
package com.telvovex.sdk.user.ui.view;

import android.annotation.TargetApi;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.telvovex.sdk.core.ContextRegistry;
import com.telvovex.sdk.analytics.SensorsTracker;
import com.telvovex.sdk.common.ui.format.KeyboardUtil;
import com.telvovex.sdk.common.ui.format.ViewController;
import com.telvovex.sdk.common.ui.view.CommonDialog;
import com.telvovex.sdk.logging.LogReporter;
import com.telvovex.sdk.user.ui.controller.RegisterRouter;
import com.telvovex.sdk.user.ui.model.RegisterModel;
import com.telvovex.sdk.user.ui.presenter.RegisterPresenter;
import com.telvovex.sdk.utils.ResourceUtils;

public class RegisterDialog extends CommonDialog implements
        DialogInterface.OnKeyListener, View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {


    private LinearLayout telTabLayout;
    private LinearLayout nameTabLayout;
    private ToggleButton telTab;
    private ToggleButton nameTab;
    private TelRegisterFragment telRegisterFragment;
    private NameRegisterFragment nameRegisterFragment;
    private RegisterPresenter presenter;
    private RegisterModel registerModel;
    private RegisterRouter userUiController;
    private ViewController viewController;
    private View telRegisterView;
    private View nameRegisterView;
    /**
     * Each adapter is created together with its form the first time that tab is shown, and stays
     * null until then. onDestroyView relies on these null values to skip forms that were never
     * shown.
     */
    public TelRegisterViewAdapter telRegisterAdapter;
    public NameRegisterViewAdapter nameRegisterAdapter;
    /**
     * Both adapters read this field and analytics directly to log clicks. analytics is filled at
     * construction, while eventReporter is set by create or ensureDependencies.
     */
    public SensorsTracker eventReporter;
    public LogReporter analytics = LogReporter.getInstance(ContextRegistry.getContext());


    /**
     * The router is set first because the view controller and event reporter are built from its
     * context. The presenter is built with the dialog itself.
     */
    public static RegisterDialog create(RegisterRouter controller) {
        RegisterDialog dialog = new RegisterDialog();
        dialog.setUserUiController(controller);
        // 初始化
        RegisterModel model = new RegisterModel();
        RegisterPresenter presenter = new RegisterPresenter(dialog);
        ViewController viewController = ViewController.create(controller.getContext());
        // 设置属性
        dialog.setRegisterModel(model);
        dialog.setPresenter(presenter);
        dialog.setViewController(viewController);
        dialog.setEventReporter(SensorsTracker.getInstance(controller.getContext()));
        return dialog;
    }


    public void setViewController(ViewController viewController) {
        this.viewController = viewController;
    }

    public void setEventReporter(SensorsTracker r) {
        eventReporter = r;
    }


    public void setRegisterModel(RegisterModel registerModel) {
        this.registerModel = registerModel;
    }

    public void setPresenter(RegisterPresenter presenter) {
        this.presenter = presenter;
    }


    public void setUserUiController(RegisterRouter controller) {
        this.userUiController = controller;
    }

    /**
     * super runs first. Then the back key is routed to onKey, tab-layout clicks go to onClick, and
     * toggle state changes go to onCheckedChanged.
     */
    @Override
    protected void initListeners() {
        super.initListeners();
        getDialog().setOnKeyListener(this);
        nameTabLayout.setOnClickListener(this);
        telTabLayout.setOnClickListener(this);
        telTab.setOnCheckedChangeListener(this);
        nameTab.setOnCheckedChangeListener(this);
    }


    public RegisterRouter getUserUiController() {
        return userUiController;
    }


    public RegisterModel getRegisterModel() {
        return registerModel;
    }


    public RegisterPresenter getPresenter() {
        return presenter;
    }


    public ViewController getViewController() {
        return viewController;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        switchTab(ResourceUtils.getId(context, "tb_tel"));
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        KeyboardUtil.hideSoftInput(rootView);
        if (id == ResourceUtils.getId(context, "tb_tel") && isChecked) {
            telTab.setEnabled(false);
            switchTab(id);
            nameTab.setEnabled(true);
            nameTab.setChecked(false);
        }
        if (id == ResourceUtils.getId(context, "tb_name") && isChecked) {
            nameTab.setEnabled(false);
            switchTab(id);
            telTab.setEnabled(true);
            telTab.setChecked(false);
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceUtils.getId(context, "ll_tab_tel")) {
            analytics.logUiClick("90", "register", "RegisterDialog", "tab_tel");
            eventReporter.trackView("register", "click", "RegisterDialog", "tab_tel");
            telTab.setChecked(true);
        } else if (id == ResourceUtils.getId(context, "ll_tab_name")) {
            analytics.logUiClick("90", "register", "RegisterDialog", "tab_name");
            eventReporter.trackView("register", "click", "RegisterDialog", "tab_name");
            nameTab.setChecked(true);
        }
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Order matters: the layout must exist before bindViews, and initListeners needs the bound
        // views. viewController.init runs only after ensureDependencies has guaranteed it is
        // non-null.
        rootView = inflater.inflate(ResourceUtils.getLayoutId(context, "nox_view_register"), container, false);
        ensureDependencies();
        bindViews(rootView);
        initListeners();
        setupExtra();
        viewController.reset();
        return rootView;
    }


    /**
     * Covers an instance that did not come from create, where every field here is null except
     * analytics, which has an initializer. The router is made first, from userSession, because the
     * view controller and event reporter both need its context.
     */
    private void ensureDependencies() {
        if (userUiController == null) {
            userUiController = RegisterRouter.create(userSession);
            setUserUiController(userUiController);
        }
        if (getRegisterModel() == null) {
            setRegisterModel(new RegisterModel());
        }
        if (getPresenter() == null) {
            setPresenter(new RegisterPresenter(this));
        }
        if (viewController == null) {
            setViewController(ViewController.create(userUiController.getContext()));
        }
        if (eventReporter == null) {
            setEventReporter(SensorsTracker.getInstance(userUiController.getContext()));
        }
        if (analytics == null) {
            analytics = LogReporter.getInstance(ContextRegistry.getContext());
        }
    }


    private void setupExtra() {

    }

    /**
     * Only the tab controls are bound here; each form's views are bound by its own adapter.
     */
    private void bindViews(View parent) {
        telTab = (ToggleButton) parent.findViewById(ResourceUtils.getId(context, "tb_tel"));
        nameTab = (ToggleButton) parent.findViewById(ResourceUtils.getId(context, "tb_name"));
        telTabLayout = (LinearLayout) parent.findViewById(ResourceUtils.getId(context, "ll_tab_tel"));
        nameTabLayout = (LinearLayout) parent.findViewById(ResourceUtils.getId(context, "ll_tab_name"));
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void switchTab(int key) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            showChildFragment(key);
        } else {
            showInlineView(key);
        }
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void showChildFragment(int resKey) {
        if (getDialog().findViewById(ResourceUtils.getId(context, "child_fragment_root")) != null) {
            if (resKey == ResourceUtils.getId(context, "tb_tel")) {
                if (telRegisterFragment == null) {
                    telRegisterFragment = TelRegisterFragment.newInstance();
                    telRegisterAdapter = new TelRegisterViewAdapter();
                    telRegisterAdapter.setDialog(this);
                    telRegisterFragment.setController(telRegisterAdapter);
                }
                FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                // The telephone form is added when the container holds no fragment and replaces
                // the current one otherwise. The name form always uses replace, which also just
                // adds when the container is empty.
                if (getChildFragmentManager().findFragmentById(ResourceUtils.getId(context, "child_fragment_root")) == null) {
                    fragmentTransaction.add(ResourceUtils.getId(context, "child_fragment_root"), telRegisterFragment);
                } else {
                    fragmentTransaction.replace(ResourceUtils.getId(context, "child_fragment_root"), telRegisterFragment);
                }
                fragmentTransaction.commit();
            } else if (resKey == ResourceUtils.getId(context, "tb_name")) {
                if (nameRegisterFragment == null) {
                    nameRegisterFragment = NameRegisterFragment.create();
                    nameRegisterAdapter = new NameRegisterViewAdapter();
                    nameRegisterAdapter.setDialog(this);
                    nameRegisterFragment.setController(nameRegisterAdapter);
                }
                FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                fragmentTransaction.replace(ResourceUtils.getId(context, "child_fragment_root"), nameRegisterFragment);
                fragmentTransaction.commit();
            }
        }
    }


    private void showInlineView(int resKey) {
        // Without fragments, the container holds one form view at a time. It is emptied first;
        // then the form is inflated and attached the first time, or its cached view is re-added
        // later. Because View.inflate attaches the new layout to the container, that layout is
        // child 0.
        FrameLayout childFragmentRoot = (FrameLayout) getDialog().findViewById(ResourceUtils.getId(context, "child_fragment_root"));
        if (childFragmentRoot != null) {
            View view = null;
            if (resKey == ResourceUtils.getId(context, "tb_tel")) {
                childFragmentRoot.removeAllViews();
                if (telRegisterView == null) {
                    View.inflate(getActivity(), ResourceUtils.getLayoutId(context, "nox_fragment_tel_register"),
                            childFragmentRoot);
                    telRegisterView = childFragmentRoot.getChildAt(0);
                    telRegisterAdapter = new TelRegisterViewAdapter();
                    telRegisterAdapter.setDialog(this);
                    telRegisterAdapter.attach(telRegisterView);
                } else {
                    childFragmentRoot.addView(telRegisterView);
                }
                view = telRegisterView;
            } else if (resKey == ResourceUtils.getId(context, "tb_name")) {
                childFragmentRoot.removeAllViews();
                if (nameRegisterView == null) {
                    View.inflate(getActivity(), ResourceUtils.getLayoutId(context, "nox_fragment_name_register"),
                            childFragmentRoot);
                    nameRegisterView = childFragmentRoot.getChildAt(0);
                    nameRegisterAdapter = new NameRegisterViewAdapter();
                    nameRegisterAdapter.setDialog(this);
                    nameRegisterAdapter.attach(nameRegisterView);
                } else {
                    childFragmentRoot.addView(nameRegisterView);
                }
                view = nameRegisterView;
            }
            if (view != null) {
                view.requestFocus();
            }
        }
    }


    @Override
    public void onDestroyView() {
        if (telRegisterAdapter != null) {
            telRegisterAdapter.stopCodeTimer();
        }
        if (nameRegisterAdapter != null) {
            nameRegisterAdapter.onDetach();
        }
        super.onDestroyView();
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            userUiController.close();
            return true;
        }
        return false;
    }

}
