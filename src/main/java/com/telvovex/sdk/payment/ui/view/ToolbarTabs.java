/*
 * Adds a two-tab switcher to the current activity's toolbar and reports which tab is chosen.
 * attach inflates the tab layout into the toolbar and looks up its views, setTabTitles hides the
 * plain title and labels both toggles, and detach puts the title back and removes the tabs. Taps
 * on either tab area or toggle all end in onCheckedChanged, which keeps the two toggles mutually
 * exclusive and forwards the choice to the TabSelectionListener. attach must run before the other
 * view methods, since the view fields stay null until then.
 */
package com.telvovex.sdk.payment.ui.view;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.telvovex.sdk.ui.common.activity.NoxActivity;
import com.telvovex.sdk.utils.ResourceUtils;

/**
 * One shared instance. An activity passed to getInstance after the first call is ignored until
 * replaceInstance, or release when the voucher list it serves is destroyed.
 */
public class ToolbarTabs implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener
{
	private static ToolbarTabs instance;

	private NoxActivity activity;

	private RelativeLayout container;
	private TextView title;

	private LinearLayout tabLayout;
	private ToggleButton leftToggle;
	private ToggleButton rightToggle;
	private LinearLayout leftTab;
	private LinearLayout rightTab;

	// When set, the next attach is skipped and detach leaves the toolbar as it is
	public boolean skipShow;

	private TabSelectionListener listener;

	public ToolbarTabs(NoxActivity activity)
	{
		this.activity = activity;
	}

	public static ToolbarTabs getInstance(NoxActivity activity)
	{
		if (instance == null)
		{
			instance = new ToolbarTabs(activity);
		}
		return instance;
	}

	public static ToolbarTabs create(NoxActivity activity)
	{
		return getInstance(activity);
	}

	/**
	 * The previous instance is dropped without detach, so any tab layout it attached stays in its
	 * toolbar unless it was detached first.
	 */
	public static ToolbarTabs replaceInstance(NoxActivity activity)
	{
		instance = new ToolbarTabs(activity);
		return instance;
	}

	/** Drops the shared instance if it is the one given, so it holds its activity no longer. */
	public static void release(ToolbarTabs tabs)
	{
		if (instance == tabs)
		{
			instance = null;
		}
	}

	public void attach()
	{
		if (skipShow)
		{
			skipShow = false;
			return;
		}

		container = activity.getToolbar();
		title = container.findViewById(
				ResourceUtils.getId(activity, "title"));

		activity.getResources();

		tabLayout = (LinearLayout) View.inflate(activity,
				ResourceUtils.getLayout(activity, "nox_toolbar_tab"),
				null);
		// addView gives the inflated layout, which was inflated without a parent and has no
		// params, default RelativeLayout params, so the cast below works only after this call.
		container.addView(tabLayout, 3);
		((RelativeLayout.LayoutParams) tabLayout.getLayoutParams())
				.addRule(RelativeLayout.CENTER_IN_PARENT);

		leftToggle =
				tabLayout.findViewById(
						ResourceUtils.getId(activity, "tb_left"));
		rightToggle =
				tabLayout.findViewById(
						ResourceUtils.getId(activity, "tb_right"));
		leftTab = tabLayout.findViewById(
				ResourceUtils.getId(activity, "ll_tab_left"));
		rightTab = tabLayout.findViewById(
				ResourceUtils.getId(activity, "ll_tab_right"));

		bindClicks();
	}

	public void setListener(TabSelectionListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Needs attach first. Each label is also set as textOn and textOff because a ToggleButton
	 * swaps its text for one of those when its checked state changes; with all three equal the
	 * label stays fixed.
	 */
	public void setTabTitles(String left, String right)
	{
		title.setVisibility(View.GONE);
		tabLayout.setVisibility(View.VISIBLE);

		leftToggle.setText(left);
		leftToggle.setTextOn(left);
		leftToggle.setTextOff(left);

		rightToggle.setText(right);
		rightToggle.setTextOn(right);
		rightToggle.setTextOff(right);

	}


	public void detach()
	{
		// The listener is cleared even when skipShow is set, so a detached owner gets no more tab
		// callbacks.
		listener = null;

		if (skipShow)
		{
			return;
		}
		title.setVisibility(View.VISIBLE);
		title.setText("");

		container.removeView(tabLayout);
	}

	public void selectRight()
	{
		rightToggle.setChecked(true);
	}

	public void selectLeft()
	{
		leftToggle.setChecked(true);
	}

	public void bindClicks()
	{
		leftTab.setOnClickListener(this);
		rightTab.setOnClickListener(this);
		leftToggle.setOnCheckedChangeListener(this);
		rightToggle.setOnCheckedChangeListener(this);
	}

	public LinearLayout getRightTab()
	{
		return rightTab;
	}

	public interface TabSelectionListener
	{
		void onLeftSelected();

		void onRightSelected();
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked)
	{
		int id = button.getId();

		// Checking one toggle disables it and unchecks the other, so the pair acts like radio
		// buttons and a selected tab can't be unchecked by tapping it. The setChecked(false) call
		// re-enters this method with checked false, which both branches ignore.
		if (id == ResourceUtils.getId(activity, "tb_left") && checked)
		{
			leftToggle.setEnabled(false);
			rightToggle.setEnabled(true);
			rightToggle.setChecked(false);

			if (listener != null)
			{
				listener.onLeftSelected();
			}
		}

		if (id == ResourceUtils.getId(activity, "tb_right") && checked)
		{
			rightToggle.setEnabled(false);
			leftToggle.setEnabled(true);
			leftToggle.setChecked(false);

			if (listener != null)
			{
				listener.onRightSelected();
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();

		// Tapping a tab area checks its toggle and so goes through onCheckedChanged; if that
		// toggle is already checked nothing changes and the listener is not called again.
		if (id == ResourceUtils.getId(activity, "ll_tab_left"))
		{
			leftToggle.setChecked(true);
		}
		else if (id == ResourceUtils.getId(activity, "ll_tab_right"))
		{
			rightToggle.setChecked(true);
		}
	}
}
