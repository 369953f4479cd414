package com.telvovex.sdk.payment.ui.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The preferential way picker's state: the way in use and, per way name (VOUCHER, DISCOUNT,
 * EXCLUSIVE), whether the order has one to offer.
 */
public class PreferentialWayModel {
    private ConsumeState.SelectionType selectionType = ConsumeState.SelectionType.INITIAL;
    private JSONObject enabledTypes = new JSONObject();

    public ConsumeState.SelectionType getSelectionType() {
        return selectionType;
    }

    public void setSelectionType(ConsumeState.SelectionType selectionType) {
        this.selectionType = selectionType;
    }

    public JSONObject getEnabledTypes() {
        return enabledTypes;
    }

    /** Takes the availability of each way from the consume state. */
    public void setEnabledTypes(ConsumeState state) {
        try {
            enabledTypes.put(String.valueOf(ConsumeState.SelectionType.VOUCHER), state.isAvailable(ConsumeState.SelectionType.VOUCHER));
            enabledTypes.put(String.valueOf(ConsumeState.SelectionType.DISCOUNT), state.isAvailable(ConsumeState.SelectionType.DISCOUNT));
            enabledTypes.put(String.valueOf(ConsumeState.SelectionType.EXCLUSIVE), state.isAvailable(ConsumeState.SelectionType.EXCLUSIVE));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
