package com.welravel.skystore.core.view.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.module.MainAppModule;

/**
 * Custom TextView which display a custom ListPopupWindow as drop down list and replace original TextView text
 * with selected item's text in list.
 */
@SuppressWarnings("unused")
public class SkyDropDownMenu extends SkyTextView implements View.OnClickListener, AdapterView.OnItemClickListener, PopupWindow.OnDismissListener {

	private ListPopupWindow listPopupWindow;
	/**
	 * No-op default, so onItemClick can call the listener without a null check until one is set.
	 */
	private OnItemClickListener itemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		}
	};

	public SkyDropDownMenu(Context context) {
		super(context);
		postConstruct(context, null);
	}

	public SkyDropDownMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		postConstruct(context, attrs);
	}

	public SkyDropDownMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		postConstruct(context, attrs);
	}

	/**
	 * Runs in every constructor, so listPopupWindow exists before any other method uses it. The
	 * background is set only when the attribute is given; the vertical offset defaults to 0.
	 */
	private void postConstruct(Context context, AttributeSet attrs) {
		listPopupWindow = new ListPopupWindow(context);
		listPopupWindow.setAnchorView(this);
		listPopupWindow.setModal(true);
		defaultText = getText();
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DropDown_Params);
		if (typedArray != null) {
			Drawable draw = typedArray.getDrawable(R.styleable.DropDown_Params_dropdown_background);
			if (draw != null) {
				listPopupWindow.setBackgroundDrawable(draw);
			}
			listPopupWindow.setVerticalOffset(typedArray.getDimensionPixelOffset(R.styleable.DropDown_Params_vertical_offset, 0));
			typedArray.recycle();
		}
	}

	private CharSequence selectedText;
	private CharSequence defaultText;

	@Override
	protected void onFinishInflate() {
		// Runs after inflation. defaultText keeps the inflated text, which is shown again while
		// the list is open.
		listPopupWindow.setAnchorView(this);
		listPopupWindow.setModal(true);
		defaultText = getText();
		super.onFinishInflate();
	}

	public void setAdapter(ListAdapter adapter) {
		listPopupWindow.setAdapter(adapter);
		listPopupWindow.setOnDismissListener(this);
		listPopupWindow.setOnItemClickListener(this);
		// The click handler is attached only here, so the menu does not open until an adapter is
		// set.
		this.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Saved so that closing the list without picking an item puts the previous text back.
		selectedText = getText();
		listPopupWindow.show();
		checkShow();
	}

	private int checkShowCount;

	/**
	 * Posted so it runs after the popup has been laid out. If the list width differs from this
	 * view's width, the popup is shown again, up to three times. Once the widths match or the
	 * retries run out, the counter is reset.
	 */
	private void checkShow() {
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				if (listPopupWindow.isShowing()) {
					if (getWidth() != listPopupWindow.getListView().getWidth() && checkShowCount < 3) {
						listPopupWindow.dismiss();
						listPopupWindow.show();
						checkShowCount++;
						checkShow();
					} else {
						checkShowCount = 0;
						// While the list is open, the view shows defaultText. onDismiss later
						// restores selectedText.
						setText(defaultText);
					}
				}
			}
		});
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		// The anchor width can change on a configuration change. This does nothing unless the
		// popup is showing.
		checkShow();
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Set a listener to be invoked when an item in this AdapterView has been clicked. This listener will be invoked
	 * AFTER TextView's text is replaced with selected item's text.
	 * 
	 * @param listener The listener to be invoked
	 */
	public void setOnItemClickListener(OnItemClickListener listener) {
		itemClickListener = listener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// selectedText is updated before dismiss(), because onDismiss writes selectedText back.
		// The listener runs last, after the text is replaced.
		selectedText = getViewText(view);
		setText(selectedText);
		listPopupWindow.dismiss();
		itemClickListener.onItemClick(parent, view, position, id);
	}

	/**
	 * Callback method to be invoked when the PopUp list has finished closing.
	 */
	@Override
	public void onDismiss() {
		setText(selectedText);
	}

	/**
	 * Used for internationalisation. The default implementation requires that the <code>View</code> has a
	 * <code>Tag</code> containing an <code>Integer</code> refering to a string resource (ie <code>R.string.someString</code>
	 * .
	 *
	 * @param view the <code>View</code> to get the text from
	 * @return the text for this <code>View</code> appropriate for this device's locale.
	 */
	protected String getViewText(View view) {
		// The item view's tag must be an Integer string resource id. A null tag throws
		// NullPointerException when unboxed; any other type throws ClassCastException.
		return MainAppModule.resources().getString(((Integer)view.getTag()).intValue());
	}
}
