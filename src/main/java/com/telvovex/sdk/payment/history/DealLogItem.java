package com.telvovex.sdk.payment.history;

import com.nox.client.entity.KSDealLogEntity;

/**
 * One server deal log entry on its way into the local "history" table.
 */
public class DealLogItem {
    private KSDealLogEntity entity;

    public KSDealLogEntity getEntity() {
        return entity;
    }

    public void setEntity(KSDealLogEntity entity) {
        this.entity = entity;
    }
}
