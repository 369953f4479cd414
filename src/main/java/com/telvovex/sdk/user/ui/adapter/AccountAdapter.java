/*
 * Binds the saved-account list to rows. getView reuses or inflates the row layout, sets the
 * account's user name and wires the row and its delete icon to click handlers. A row click
 * forwards the view and position to the click listener. A delete removes the entry from the
 * adapter's list, asks the registered UserManager to drop the local user, then notifies the delete
 * listener. Both listeners are optional and can be set at any time, since the handlers read the
 * fields only when a click happens.
 */
package com.telvovex.sdk.user.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.telvovex.sdk.core.ContextRegistry;
import com.telvovex.sdk.user.UserManager;
import com.telvovex.sdk.utils.ResourceUtils;
import com.nox.client.entity.KSUserEntity;

import java.util.List;

/**
 * Saved accounts under the login name field. Each row (layout nox_listview_account_item) shows
 * the account name in tv_account; a click on the row picks it, iv_delete removes it from the list
 * it was given and from the local database.
 */
public class AccountAdapter extends ArrayAdapter<KSUserEntity> {

    public interface OnAccountClickListener {
        void onAccountClick(View itemView, int position);
    }

    public interface OnAccountDeleteListener {
        void onAccountDelete(int position);
    }

    private final int layoutId;

    private OnAccountClickListener onAccountClickListener;

    private OnAccountDeleteListener onAccountDeleteListener;

    public AccountAdapter(Context context, int layoutId, List<KSUserEntity> accounts) {
        super(context, layoutId, accounts);
        this.layoutId = layoutId;
    }

    public void setOnAccountClickListener(OnAccountClickListener listener) {
        this.onAccountClickListener = listener;
    }

    public void setOnAccountDeleteListener(OnAccountDeleteListener listener) {
        this.onAccountDeleteListener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; both click listeners are reassigned below on every bind,
        // so a reused view never keeps the handlers of its previous position.
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
        TextView nameText = (TextView) view.findViewById(ResourceUtils.getId(getContext(), "tv_account"));
        nameText.setText(getItem(position).getUserName());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onAccountClickListener != null) {
                    onAccountClickListener.onAccountClick(v, position);
                }
            }
        });
        view.findViewById(ResourceUtils.getId(getContext(), "iv_delete")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteAccount(position);
            }
        });
        return view;
    }

    /**
     * The row leaves the adapter's list before the listener runs, so the listener sees the new
     * count.
     */
    private void deleteAccount(int position) {
        // The entity is fetched before remove, because removal shifts every later item down by one
        // position.
        KSUserEntity user = getItem(position);
        remove(user);
        // The UserManager is looked up at click time. When none is registered under
        // "user_context", only the adapter's list changes; otherwise the local removal runs with a
        // null callback.
        UserManager userManager = (UserManager) ContextRegistry.get("user_context");
        if (userManager != null) {
            userManager.removeLocalUser(user, null);
        }
        if (onAccountDeleteListener != null) {
            onAccountDeleteListener.onAccountDelete(position);
        }
    }
}
