package com.application.viprewards.util.swipemenu;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import java.util.List;

/**
 * A ListView whose rows slide left under a horizontal swipe to show a menu of buttons, made for
 * each row by the SwipeMenuCreator. A row opens when it is swiped past half the menu's width; one
 * row is open at a time, and a touch beside it closes it. A BaseSwipListAdapter can refuse the
 * swipe for a position.
 */
public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		/**
		 * Returning false closes the menu.
		 */
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	public interface OnSwipeListener {
		void onSwipeStart(int position);

		void onSwipeEnd(int position);
	}

	public interface OnMenuStateChangeListener {
		void onMenuOpen(int position);

		void onMenuClose(int position);
	}

	/** States of one touch gesture. OTHER is left to the ListView (a scroll or a tap). */
	private static final int NONE = 0, SWIPE = 1, CLOSING = 2, OTHER = 3;

	private final int touchSlop;
	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener onMenuItemClickListener;
	private OnSwipeListener onSwipeListener;
	private OnMenuStateChangeListener onMenuStateChangeListener;
	private MenuAdapter menuAdapter;

	private int touchState = NONE;
	private float downX, downY;
	private int startScroll;
	private int touchPosition = INVALID_POSITION;
	private MenuRow touchRow;
	private MenuRow openRow;

	public SwipeMenuListView(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		this.onMenuItemClickListener = listener;
	}

	public void setOnSwipeListener(OnSwipeListener listener) {
		this.onSwipeListener = listener;
	}

	public void setOnMenuStateChangeListener(OnMenuStateChangeListener listener) {
		this.onMenuStateChangeListener = listener;
	}

	/**
	 * Each row of the adapter is wrapped with its menu. getAdapter() returns the wrapper, whose
	 * items are the adapter's.
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		menuAdapter = (adapter == null) ? null : new MenuAdapter(adapter);
		super.setAdapter(menuAdapter);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			touchDown(ev);
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && touchState == NONE && startSwipe(ev)) {
			// Taken from a child, such as a menu button, once the finger moves sideways.
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			touchDown(ev);
			if (openRow != null) {
				// A touch beside the open menu only closes it.
				closeRow(openRow);
				touchState = CLOSING;
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (touchState == NONE) {
				startSwipe(ev);
			}
			if (touchState == SWIPE) {
				int scroll = startScroll + (int) (downX - ev.getX());
				touchRow.scrollTo(Math.max(0, Math.min(scroll, touchRow.getMenuWidth())), 0);
				return true;
			}
			if (touchState == CLOSING) {
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int state = touchState;
			touchState = NONE;
			if (state == SWIPE) {
				if (touchRow.getScrollX() > touchRow.getMenuWidth() / 2) {
					openRow(touchRow);
				} else {
					closeRow(touchRow);
				}
				if (onSwipeListener != null) {
					onSwipeListener.onSwipeEnd(touchPosition);
				}
				return true;
			}
			if (state == CLOSING) {
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void touchDown(MotionEvent ev) {
		touchState = NONE;
		downX = ev.getX();
		downY = ev.getY();
		touchPosition = pointToPosition((int) downX, (int) downY);
		View child = getChildAt(touchPosition - getFirstVisiblePosition());
		touchRow = (touchPosition != INVALID_POSITION && child instanceof MenuRow) ? (MenuRow) child : null;
	}

	/**
	 * A vertical move leaves the gesture to the ListView; a sideways one past the touch slop starts
	 * the swipe, if the row has a menu and the adapter allows it.
	 */
	private boolean startSwipe(MotionEvent ev) {
		float dx = ev.getX() - downX;
		float dy = ev.getY() - downY;
		if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)) {
			touchState = OTHER;
			return false;
		}
		if (Math.abs(dx) <= touchSlop || touchRow == null || touchRow.getMenuWidth() == 0
				|| !isSwipeEnabled(touchPosition)) {
			return false;
		}
		touchState = SWIPE;
		downX = ev.getX();
		startScroll = touchRow.getScrollX();
		// The ListView forgets the press, so the swipe is no item click.
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
		if (onSwipeListener != null) {
			onSwipeListener.onSwipeStart(touchPosition);
		}
		return true;
	}

	private boolean isSwipeEnabled(int position) {
		ListAdapter adapter = menuAdapter.getWrappedAdapter();
		return !(adapter instanceof BaseSwipListAdapter)
				|| ((BaseSwipListAdapter) adapter).getSwipEnableByPosition(position);
	}

	private void openRow(MenuRow row) {
		row.scrollTo(row.getMenuWidth(), 0);
		if (openRow != row) {
			openRow = row;
			if (onMenuStateChangeListener != null) {
				onMenuStateChangeListener.onMenuOpen(row.position);
			}
		}
	}

	private void closeRow(MenuRow row) {
		row.scrollTo(0, 0);
		if (openRow == row) {
			openRow = null;
			if (onMenuStateChangeListener != null) {
				onMenuStateChangeListener.onMenuClose(row.position);
			}
		}
	}

	private void onMenuButtonClick(MenuRow row, int index) {
		boolean keepOpen = onMenuItemClickListener != null
				&& onMenuItemClickListener.onMenuItemClick(row.position, row.menu, index);
		if (!keepOpen) {
			closeRow(row);
		}
	}

	/**
	 * A row: the adapter's view at full width, and its menu laid out just past the right edge,
	 * brought into sight by scrolling the row.
	 */
	private class MenuRow extends ViewGroup {
		final SwipeMenu menu;
		final LinearLayout menuView;
		View content;
		int position;

		MenuRow(Context context, SwipeMenu menu) {
			super(context);
			this.menu = menu;
			menuView = new LinearLayout(context);
			List<SwipeMenuItem> items = menu.getMenuItems();
			for (int i = 0; i < items.size(); i++) {
				final int index = i;
				SwipeMenuItem item = items.get(i);
				ImageView button = new ImageView(context);
				button.setBackground(item.getBackground());
				button.setImageDrawable(item.getIcon());
				button.setScaleType(ImageView.ScaleType.CENTER);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onMenuButtonClick(MenuRow.this, index);
					}
				});
				menuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(),
						LinearLayout.LayoutParams.MATCH_PARENT));
			}
			addView(menuView);
		}

		void setContent(View view) {
			if (content != view) {
				if (content != null) {
					removeView(content);
				}
				content = view;
				addView(view);
			}
		}

		int getMenuWidth() {
			return menuView.getMeasuredWidth();
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			ViewGroup.LayoutParams lp = content.getLayoutParams();
			int contentHeightSpec = (lp != null && lp.height > 0)
					? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), contentHeightSpec);
			int height = content.getMeasuredHeight();
			menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			setMeasuredDimension(width, height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			int width = r - l;
			content.layout(0, 0, width, b - t);
			menuView.layout(width, 0, width + menuView.getMeasuredWidth(), b - t);
		}
	}

	/**
	 * Hands every call to the adapter, and wraps each row view in a MenuRow.
	 */
	private class MenuAdapter implements WrapperListAdapter {
		private final ListAdapter adapter;

		MenuAdapter(ListAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MenuRow row = (MenuRow) convertView;
			if (row == null) {
				SwipeMenu menu = new SwipeMenu();
				if (menuCreator != null) {
					menuCreator.create(menu);
				}
				row = new MenuRow(getContext(), menu);
			} else if (row.position != position) {
				// A recycled row shows another item, so its menu must not stay open.
				closeRow(row);
			}
			row.position = position;
			row.setContent(adapter.getView(position, row.content, parent));
			return row;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return adapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return adapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			adapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			adapter.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return adapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return adapter.isEmpty();
		}
	}
}
