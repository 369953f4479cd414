/*
 * Shows a QR code image under a download title set in the QrSession's title bar, with the
 * session's back view closing the screen. onCreateView inflates the layout, builds any dependency
 * newInstance did not supply, sets the title, finds the image view, hooks up the back view and
 * then draws the bitmap from QrPresenter. close does nothing while isBackBlocked is true;
 * otherwise it closes this fragment and then the session.
 */
package com.telvovex.sdk.share.ui.view;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telvovex.sdk.common.ui.view.CommonFragment;
import com.telvovex.sdk.share.ui.model.QrPresenter;
import com.telvovex.sdk.share.ui.presenter.QrHelper;
import com.telvovex.sdk.share.ui.session.QrSession;
import com.telvovex.sdk.utils.ResourceUtils;

public class QrDownloadFragment extends CommonFragment implements View.OnClickListener {
    private QrPresenter presenter;
    private QrHelper qrHelper;
    private QrSession session;
    private View rootView;
    private ImageView qrImageView;

    /**
     * Wires up the session, a new presenter and a QrHelper that holds this fragment.
     */
    public static QrDownloadFragment newInstance(QrSession session) {
        QrDownloadFragment fragment = new QrDownloadFragment();
        fragment.setSession(session);

        QrPresenter qrPresenter = new QrPresenter();
        QrHelper qrHelper = new QrHelper(fragment);
        fragment.setPresenter(qrPresenter);
        fragment.setQrHelper(qrHelper);

        return fragment;
    }

    private void bindViews(View rootView) {
        Resources res = session.getActivity().getResources();
        session.getTitleView().setText(res.getString(ResourceUtils.getStringId(context,"nox_download_game")));
        qrImageView = (ImageView) rootView.findViewById(ResourceUtils.getId(context,"iv_qrcode"));
    }

    /**
     * Fallback for instances built without newInstance. The session is rebuilt from userSession
     * first because bindViews reads its activity and title view.
     */
    private void initDependencies() {
        if (session == null) {
            setSession(session = QrSession.create(userSession));
        }

        if (getPresenter() == null) {
            setPresenter(new QrPresenter());
        }

        if (getQrHelper() == null) {
            setQrHelper(new QrHelper(this));
        }
    }

    @Override
    protected void initListeners() {
        // The back view belongs to the session rather than this fragment's layout, so it is wired
        // up here.
        session.getBackView().setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only a click whose id equals the icon_back id looked up by name closes the screen; any
        // other id is ignored.
        if (v.getId() == ResourceUtils.getId(context,"icon_back")) {
            close();
        }
    }

    private void showQrCode() {
        // Shows whatever bitmap the presenter returns; a null bitmap leaves the image view empty.
        qrImageView.setImageBitmap(presenter.getQrCode());

    }

    @Override
    public void close() {
        if (isBackBlocked()) {
            return;
        }
        super.close();
        session.close();
    }
    public QrPresenter getPresenter() {
        return presenter;
    }


    public void setPresenter(QrPresenter presenter) {
        this.presenter = presenter;
    }

    public QrHelper getQrHelper() {
        return qrHelper;
    }

    public void setQrHelper(QrHelper qrHelper) {
        this.qrHelper = qrHelper;
    }

    public void setSession(QrSession session) {
        this.session = session;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(ResourceUtils.getLayoutId(context,"nox_fragment_qr_download"), container, false);
        initDependencies();
        bindViews(rootView);
        initListeners();
        // Runs last, so qrImageView is already bound when the bitmap is set.
        showQrCode();
        return rootView;
    }
}
