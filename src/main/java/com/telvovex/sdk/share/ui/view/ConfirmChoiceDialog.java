/*
 * Shows a two-button confirm dialog whose title and button texts come from a ConfirmChoiceModel. A
 * click on either button, or the back key, records the result, tells the listener at once and
 * dismisses the dialog through the controller's activity; onDestroyView then reports the matching
 * dismiss event. The model must be filled before the view is created, because the title and texts
 * are read only then.
 */
package com.telvovex.sdk.share.ui.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.telvovex.sdk.common.ui.listener.DialogResult;
import com.telvovex.sdk.common.ui.listener.DialogResultListener;
import com.telvovex.sdk.common.ui.navigation.FragmentNavigator;
import com.telvovex.sdk.common.ui.view.CommonDialog;
import com.telvovex.sdk.share.ui.model.ConfirmChoiceModel;
import com.telvovex.sdk.share.ui.format.TimeFormatter;
import com.telvovex.sdk.share.ui.session.ConfirmLauncher;
import com.telvovex.sdk.utils.ResourceUtils;

public class ConfirmChoiceDialog extends CommonDialog implements DialogInterface.OnKeyListener, View.OnClickListener {
    private TextView titleView;
    private Button cancelButton;
    private Button confirmButton;
    /**
     * Null until a button or the back key is used, so a dialog closed any other way sends no
     * dismiss event.
     */
    private DialogResult result;
    private DialogResultListener listener;
    private ConfirmLauncher controller;
    private ConfirmChoiceModel model;

    /**
     * The normal entry point; ensureInitialized supplies a controller and a new model when the
     * framework recreates the dialog without them.
     */
    public static ConfirmChoiceDialog create(ConfirmLauncher controller) {
        ConfirmChoiceDialog confirmAlertDialog = new ConfirmChoiceDialog();
        confirmAlertDialog.setController(controller);
        confirmAlertDialog.setModel(new ConfirmChoiceModel());
        return confirmAlertDialog;
    }

    private void bindViews(View rootView) {
        titleView = (TextView) rootView.findViewById(ResourceUtils.getId(context, "tv_title"));
        cancelButton = (Button) rootView.findViewById(ResourceUtils.getId(context, "btn_cancel"));
        confirmButton = (Button) rootView.findViewById(ResourceUtils.getId(context, "btn_confirm"));
        // When a text is empty, the button keeps its label from the layout.
        if (TimeFormatter.isNotEmpty(model.getCancelText())) {
            cancelButton.setText(model.getCancelText());
        }
        if (TimeFormatter.isNotEmpty(model.getConfirmText())) {
            confirmButton.setText(model.getConfirmText());
        }
    }

    private void ensureInitialized() {
        if (controller == null) {
            ConfirmLauncher controller = ConfirmLauncher.create(activity);
            setController(controller);
        }
        if (getModel() == null) {
            setModel(new ConfirmChoiceModel());
        }

    }

    private void showTitle() {
        titleView.setText(model.getTitle());
    }

    public void setListener(DialogResultListener listener) {
        this.listener = listener;
    }

    public void setModel(ConfirmChoiceModel model) {
        this.model = model;
    }

    public void setController(ConfirmLauncher controller) {
        this.controller = controller;
    }


    @Override
    protected void initListeners() {
        super.initListeners();
        // Needs bindViews to have run, since the buttons are null before it; getDialog is used to
        // hook the back key.
        getDialog().setOnKeyListener(this);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    public void onCancelClicked() {
        // Set before dismissing, so onDestroyView reports onCancelDismiss after onCancelClick.
        result = DialogResult.CANCEL;
        if (listener != null) {
            listener.onCancelClick();
        }
        FragmentNavigator.dismiss(controller.getActivity(), this);
    }

    public void onConfirmClicked() {
        // Example: a confirm tap sets CONFIRM, calls onConfirmClick, dismisses, and then
        // onDestroyView calls onConfirmDismiss.
        result = DialogResult.CONFIRM;
        if (listener != null) {
            listener.onConfirmClick();
        }
        FragmentNavigator.dismiss(controller.getActivity(), this);
    }

    public ConfirmLauncher getController() {
        return controller;
    }

    public ConfirmChoiceModel getModel() {
        return model;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ResourceUtils.getId(context, "btn_cancel")) {
            onCancelClicked();
        } else if (id == ResourceUtils.getId(context, "btn_confirm")) {
            onConfirmClicked();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(ResourceUtils.getLayoutId(context, "nox_view_confirm_choice"), container, false);
        // Order matters: the model must exist before bindViews reads its texts, and the buttons
        // must be found before initListeners attaches to them.
        ensureInitialized();
        bindViews(rootView);
        initListeners();
        showTitle();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // report the choice once the dialog has been dismissed
        if (listener != null) {
            if (result == DialogResult.CONFIRM) {
                listener.onConfirmDismiss();
            } else if (result == DialogResult.CANCEL) {
                listener.onCancelDismiss();
            }
        }
        super.onDestroyView();
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only the press of the back key cancels and is consumed; its release and other keys fall
        // through.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            onCancelClicked();
            return true;
        }
        return false;
    }

}
