/*
 * Shows a filterable, colour-coded list of debug log entries held by the DebugMgr singleton, and
 * keeps its filter and scroll state there between openings. Entries in dataOrignal are copied into
 * dataDisplay when their level is in listLevel and their message contains sFilter. The adapter
 * wraps dataDisplay itself, so each refilter only clears and refills that list and then notifies
 * the adapter. onCreate wires buttons, then the text filter, then the list, then sizes the window.
 */
package com.lorriria.nt.ability.plugin.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorriria.modolibrary.R;
import com.lorriria.nt.ability.plugin.game.DebugMgr;
import com.lorriria.util.PhoneUtil;

import java.util.ArrayList;

public class DebugPanelDialog extends Dialog implements View.OnClickListener {
	private ListView lvDebug;
	private EditText etFilter;

	private ArrayAdapterExt arrayAdapter;
	/**
	 * Kept for setWindows, which casts it to Activity, so the dialog must be built with an
	 * Activity context.
	 */
	private final Context contextA;

	public DebugPanelDialog(Context context) {
		super(context, R.style.StyleAgreement);
		contextA = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_debug_panel);

		setBtns();
		setFilter();
		setList();

		setWindows();//设置窗口大小
	}

	/**
	 * 过滤器
	 */
	private void setBtns() {
		// Closing goes through the overridden dismiss, so the scroll position is still saved.
		findViewById(R.id.tv_close).setOnClickListener(v -> dismiss());

		TextView tvFatal = findViewById(R.id.tv_fatal);
		tvFatal.setOnClickListener(this);

		TextView tvInfo = findViewById(R.id.tv_info);
		tvInfo.setOnClickListener(this);

		TextView tvWarn = findViewById(R.id.tv_warn);
		tvWarn.setOnClickListener(this);

		TextView tvError = findViewById(R.id.tv_error);
		tvError.setOnClickListener(this);

		TextView tvDebug = findViewById(R.id.tv_debug);
		tvDebug.setOnClickListener(this);

		// Empties both the source and the displayed list, so entries cannot come back on the next
		// refilter.
		findViewById(R.id.btn_clear).setOnClickListener(v -> {
			DebugMgr.getInstance().dataOrignal.clear();
			DebugMgr.getInstance().dataDisplay.clear();
			arrayAdapter.notifyDataSetChanged();
		});

		// Colours each level button from the listLevel held in DebugMgr, so toggles made in an
		// earlier opening still show.
		setLevel(tvFatal);
		setLevel(tvInfo);
		setLevel(tvWarn);
		setLevel(tvError);
		setLevel(tvDebug);
	}

	/**
	 * 设置级别
	 *
	 * @param textView
	 */
	private void setLevel(TextView textView) {
		// Each level button's view tag holds its level as an integer string. A tag that is not a
		// number makes parseInt throw.
		if (DebugMgr.getInstance().listLevel.indexOf(Integer.parseInt(textView.getTag().toString())) > -1) {
			textView.setBackground(getContext().getResources().getDrawable(R.drawable.bg_btn_agree));
		} else {
			textView.setBackground(null);
		}
	}

	/**
	 * 输入过滤器
	 */
	private void setFilter() {
		Button btnFilter = findViewById(R.id.btn_filter);

		// Typing refilters only while the filter toggle is on. Text typed while it is off is not
		// stored in sFilter.
		etFilter = findViewById(R.id.et_filter);
		etFilter.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// The null check matters at startup: setText at the end of this method fires this
				// listener before setList has created the adapter.
				if (arrayAdapter != null && DebugMgr.getInstance().filter) {
					DebugMgr.getInstance().sFilter = etFilter.getText().toString();

					//过滤
					DebugMgr.getInstance().dataDisplay.clear();
					for (int i = 0; i < DebugMgr.getInstance().dataOrignal.size(); i++) {
						if (DebugMgr.getInstance().listLevel != null && DebugMgr.getInstance().listLevel.contains(DebugMgr.getInstance().dataOrignal.get(i).level)) {
							if (DebugMgr.getInstance().dataOrignal.get(i).message != null && DebugMgr.getInstance().dataOrignal.get(i).message.contains(DebugMgr.getInstance().sFilter)) {
								DebugMgr.getInstance().dataDisplay.add(DebugMgr.getInstance().dataOrignal.get(i));
							}
						}
					}

					arrayAdapter.notifyDataSetChanged();
				}
			}
		});

		btnFilter.setOnClickListener(view -> {
			String filterContent = "";

			// Flips the shared filter flag. Only when it turns on is the current text stored in
			// sFilter and used below.
			DebugMgr.getInstance().filter = !DebugMgr.getInstance().filter;
			if (DebugMgr.getInstance().filter) {
				filterContent = etFilter.getText().toString();
				btnFilter.setBackground(getContext().getResources().getDrawable(R.drawable.bg_btn_agree));
			} else {
				btnFilter.setBackground(getContext().getResources().getDrawable(R.drawable.b_gray_r2));
			}

			DebugMgr.getInstance().sFilter = filterContent;

			DebugMgr.getInstance().dataDisplay.clear();
			for (int i = 0; i < DebugMgr.getInstance().dataOrignal.size(); i++) {
				if (DebugMgr.getInstance().listLevel != null && DebugMgr.getInstance().listLevel.contains(DebugMgr.getInstance().dataOrignal.get(i).level)) {
					if (DebugMgr.getInstance().dataOrignal.get(i).message != null && DebugMgr.getInstance().dataOrignal.get(i).message.contains(filterContent)) {
						DebugMgr.getInstance().dataDisplay.add(DebugMgr.getInstance().dataOrignal.get(i));
					}
				}
			}
			arrayAdapter.notifyDataSetChanged();
		});

		if (DebugMgr.getInstance().filter) {
			btnFilter.setBackground(getContext().getResources().getDrawable(R.drawable.bg_btn_agree));
		} else {
			btnFilter.setBackground(getContext().getResources().getDrawable(R.drawable.b_gray_r2));
		}

		// Restores the last filter text, which also runs afterTextChanged once while arrayAdapter
		// is still null.
		etFilter.setText(DebugMgr.getInstance().sFilter);
	}

	/**
	 * 设置列表
	 */
	private void setList() {
		// Passes the shared dataDisplay list by reference, so later clear and add calls on it are
		// what the adapter shows.
		arrayAdapter = new ArrayAdapterExt(DebugMgr.getInstance().dataDisplay);

		lvDebug = findViewById(R.id.lv_debug);
		lvDebug.setAdapter(arrayAdapter);
	}

	/**
	 * 设置窗口
	 */
	private void setWindows() {
		Window dialogWindow = getWindow();
		// Sizes from the Activity's default display. For example, a 1080×2000 px display gives a
		// 1080 px wide window 1800 px tall, pinned to the bottom.
		Display d = ((Activity) contextA).getWindowManager().getDefaultDisplay();
		dialogWindow.setBackgroundDrawableResource(R.color.plugin_half_trans_background);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.gravity = Gravity.BOTTOM;
		lp.width = d.getWidth();
		lp.height = (int) (d.getHeight() * 0.9);
		dialogWindow.setAttributes(lp);
	}

	@Override
	public void show() {
		super.show();

		// The 100 ms delay lets the list lay out before the saved row is selected. lvDebug exists
		// here because the first show runs onCreate.
		lvDebug.postDelayed(new Runnable() {
			@Override
			public void run() {
				lvDebug.setSelection(DebugMgr.getInstance().scrollY);
			}
		}, 100);

	}

	@Override
	public void dismiss() {
		// Saves two rows above the first visible one. For example, if row 10 is at the top, 8 is
		// stored and restored on the next show.
		DebugMgr.getInstance().scrollY = lvDebug.getFirstVisiblePosition() - 2;

		super.dismiss();
	}

	@Override
	public void onClick(View view) {
		// Toggles the tapped level in or out of listLevel, updates its highlight, then reruns the
		// same level and text filter.
		int position = DebugMgr.getInstance().listLevel.indexOf(Integer.parseInt(view.getTag().toString()));
		if (position > -1) {
			DebugMgr.getInstance().listLevel.remove(position);
			view.setBackground(null);
		} else {
			DebugMgr.getInstance().listLevel.add(Integer.parseInt(view.getTag().toString()));
			view.setBackground(getContext().getResources().getDrawable(R.drawable.bg_btn_agree));
		}

		//过滤
		DebugMgr.getInstance().dataDisplay.clear();
		for (int i = 0; i < DebugMgr.getInstance().dataOrignal.size(); i++) {
			if (DebugMgr.getInstance().listLevel != null && DebugMgr.getInstance().listLevel.contains(DebugMgr.getInstance().dataOrignal.get(i).level)) {
				if (DebugMgr.getInstance().dataOrignal.get(i).message != null && DebugMgr.getInstance().dataOrignal.get(i).message.contains(DebugMgr.getInstance().sFilter)) {
					DebugMgr.getInstance().dataDisplay.add(DebugMgr.getInstance().dataOrignal.get(i));
				}
			}
		}

		arrayAdapter.notifyDataSetChanged();
	}

	/**
	 * 刷新
	 */
	public void notifyDataSetChanged() {
		arrayAdapter.notifyDataSetChanged();
	}

	/**
	 * 适配器
	 */
	public static class ArrayAdapterExt extends BaseAdapter {
		private ArrayList<DebugMgr.DebugBean> data;

		public ArrayAdapterExt(ArrayList<DebugMgr.DebugBean> data) {
			this.data = data;
		}

		@Override
		public int getCount() {
			return this.data.size();
		}

		@Override
		public DebugMgr.DebugBean getItem(int position) {
			return this.data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Uses the row position as its id, since entries have no id of their own.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DebugMgr.DebugBean item = this.getItem(position);

			ViewHolder viewHolder;
			// Rows are bare TextViews built in code. The holder is kept in the view's tag and
			// reused when the list recycles the view.
			if (convertView == null) {
				viewHolder = new ViewHolder();

				viewHolder.textView = new TextView(parent.getContext());

				convertView = viewHolder.textView;
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			int padding = PhoneUtil.dip2px(parent.getContext(), 10);
			viewHolder.textView.setPadding(padding, padding, padding, padding);

			// 级别: 0 fatal, 1 error, 2 warn, 3 info, 4 debug
			String levelText = "";
			String color = "#666666";
			// Maps the level to a prefix and colour. For example, level 1 with message "x" shows
			// "(E)x" in red. A level outside 0–4 gets no prefix and stays grey.
			switch (item.level) {
				case 0: {
					color = "#880000";
					levelText = "(F)";
				}
				break;

				case 1: {
					color = "#FF0000";
					levelText = "(E)";
				}
				break;
				case 2: {
					color = "#9F9F5F";
					levelText = "(W)";
				}
				break;
				case 3: {
					color = "#333333";
					levelText = "(I)";
				}
				break;
				case 4: {
					color = "#666666";
					levelText = "(D)";
				}
				break;
			}
			viewHolder.textView.setText(levelText + item.message);
			viewHolder.textView.setTextColor(Color.parseColor(color));

			return convertView;
		}

		public class ViewHolder {
			public TextView textView;
		}
	}
}
