/*
 * Builds one Button per payment type taken from the configuration and stacks them vertically.
 * createPayBtnDatasByConfig parses the comma-separated types into PayBtnData, each titled from
 * string resources. onShow replaces all children with buttons for that list; they share one click
 * listener, which can read the type back from the button's tag.
 */
package com.telvovex.sdk.share.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.telvovex.sdk.config.entity.NoxConfigEntity;
import com.telvovex.sdk.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付方式按钮组：按配置的支付方式（payedType，逗号分隔）每种一个按钮，按钮的 tag 为 Integer payedType。
 */
public class PayBtnGroup extends LinearLayout {

    /** 一个支付按钮 */
    public static class PayBtnData {
        private final int payedType;
        private final String title;

        public PayBtnData(int payedType, String title) {
            this.payedType = payedType;
            this.title = title;
        }

        public int getPayedType() {
            return payedType;
        }

        public String getTitle() {
            return title;
        }
    }

    public PayBtnGroup(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public PayBtnGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** 配置中没有支付方式时提供的支付方式（应用内支付） */
    public static final String DEFAULT_PAY_TYPES = "21";

    /**
     * 配置中的支付方式，未配置时为 DEFAULT_PAY_TYPES；无法解析的项被跳过。
     */
    public List<PayBtnData> createPayBtnDatasByConfig(NoxConfigEntity config) {
        List<PayBtnData> list = new ArrayList<PayBtnData>();
        String types = config != null ? config.getPayTypes() : null;
        // A null config and a blank list both fall back to the default. A list of only separators,
        // such as a single comma, does not fall back and yields an empty result.
        if (types == null || types.trim().length() == 0) {
            types = DEFAULT_PAY_TYPES;
        }
        for (String item : types.split(",")) {
            try {
                // Items are trimmed, so "21, 3,x" yields types 21 and 3 and skips x. Duplicates
                // are kept and give two buttons.
                int type = Integer.parseInt(item.trim());
                list.add(new PayBtnData(type, titleOf(type)));
            } catch (NumberFormatException e) {
                // not a pay type id
            }
        }
        return list;
    }

    private String titleOf(int type) {
        Context context = getContext();
        // An id of 0 is taken to mean there is no such string. The fallback formats
        // nox_pay_type_other with the number, so an unnamed type still gets a label.
        int id = ResourceUtils.getStringId(context, "nox_pay_type_" + type);
        if (id != 0) {
            return context.getResources().getString(id);
        }
        return context.getResources().getString(ResourceUtils.getStringId(context, "nox_pay_type_other"), type);
    }

    public void onShow(List<PayBtnData> data, View.OnClickListener listener) {
        // Old buttons are removed first, so a null list leaves the group empty.
        removeAllViews();
        if (data == null) {
            return;
        }
        for (PayBtnData item : data) {
            Button button = new Button(getContext());
            button.setText(item.getTitle());
            button.setTag(Integer.valueOf(item.getPayedType()));
            button.setOnClickListener(listener);
            addView(button, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }
}
