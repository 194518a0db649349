package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * Stand-in for the android-wheel library's WheelView (not served by any registry): a column
 * of the adapter's items; a tap makes an item current, which is shown highlighted, and each
 * change of the current item is told to the changing listeners.
 */
public class WheelView extends LinearLayout {
	private ArrayWheelAdapter<?> adapter;
	private int currentItem;
	private int visibleItems = 5;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		this.adapter = adapter;
		currentItem = 0;
		removeAllViews();
		for (int i = 0; i < adapter.getItemsCount(); i++) {
			final int index = i;
			TextView item = new TextView(getContext());
			item.setText(adapter.getItemText(i));
			item.setGravity(Gravity.CENTER);
			item.setPadding(0, 12, 0, 12);
			item.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					setCurrentItem(index);
				}
			});
			addView(item);
		}
		showItems();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		showItems();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		if (adapter == null || index < 0 || index >= adapter.getItemsCount() || index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		showItems();
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, old, index);
		}
	}

	// shows at most visibleItems rows around the current one, the current one highlighted
	private void showItems() {
		int first = Math.max(0, Math.min(currentItem - visibleItems / 2, getChildCount() - visibleItems));
		for (int i = 0; i < getChildCount(); i++) {
			TextView item = (TextView) getChildAt(i);
			item.setVisibility(i >= first && i < first + visibleItems ? VISIBLE : GONE);
			item.setBackgroundColor(i == currentItem ? Color.rgb(33, 120, 200) : Color.TRANSPARENT);
			item.setTextColor(i == currentItem ? Color.WHITE : Color.BLACK);
		}
	}
}
