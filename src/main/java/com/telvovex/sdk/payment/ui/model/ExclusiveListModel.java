package com.telvovex.sdk.payment.ui.model;

import com.nox.client.entity.KSAppUserExclusiveEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * State of the exclusive coin list page. loaded is set once a list came from the server (or was
 * handed over by the opener), so the page skips the cache and the request.
 */
public class ExclusiveListModel {
    private List<KSAppUserExclusiveEntity> items = new ArrayList<>();
    private boolean loaded;

    public List<KSAppUserExclusiveEntity> getItems() {
        return items;
    }

    public void setItems(List<KSAppUserExclusiveEntity> items) {
        this.items = items == null ? new ArrayList<KSAppUserExclusiveEntity>() : items;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }
}
