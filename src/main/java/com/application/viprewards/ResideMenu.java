package com.application.viprewards;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * A side menu that lies behind the activity's screen. attachToActivity moves the screen into this
 * layout; opening the menu shrinks the screen towards the other side, which shows the menu items.
 * While it is open the screen takes no touches: a tap on it closes the menu.
 */
public class ResideMenu extends FrameLayout {

    public static final int DIRECTION_LEFT = 0;
    public static final int DIRECTION_RIGHT = 1;
    private static final int ANIMATION_MS = 250;

    public interface OnMenuListener {
        void openMenu();

        void closeMenu();
    }

    private final ScrollView[] menus = new ScrollView[2];
    private final LinearLayout[] menuLayouts = new LinearLayout[2];
    private final List<Integer> disabledSwipeDirections = new ArrayList<Integer>();
    private View viewActivity;
    private OnMenuListener menuListener;
    private boolean opened;
    private boolean shadowVisible = true;
    private float scaleValue = 0.5f;
    private float mScaleValueY = 0.5f;
    private float downX;
    private boolean closingTouch;

    public ResideMenu(Context context) {
        super(context);
        for (int direction = DIRECTION_LEFT; direction <= DIRECTION_RIGHT; direction++) {
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            int padding = (int) (20 * getResources().getDisplayMetrics().density);
            layout.setPadding(padding, padding, padding, padding);
            ScrollView menu = new ScrollView(context);
            menu.addView(layout);
            menu.setVisibility(GONE);
            addView(menu, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                    (direction == DIRECTION_LEFT ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL));
            menus[direction] = menu;
            menuLayouts[direction] = layout;
        }
    }

    /**
     * Takes a resource id, a colour or a drawable, for the area behind the screen.
     */
    public void setBackground(int resId) {
        setBackgroundResource(resId);
    }

    public void setShadowVisible(boolean shadowVisible) {
        this.shadowVisible = shadowVisible;
    }

    /**
     * Puts the activity's screen inside this layout, on top of the menus, and this layout in its
     * place in the window.
     */
    public void attachToActivity(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        viewActivity = decor.getChildAt(0);
        decor.removeViewAt(0);
        addView(viewActivity);
        decor.addView(this, 0);
    }

    public void setMenuListener(OnMenuListener menuListener) {
        this.menuListener = menuListener;
    }

    /**
     * The screen's width, as a share of the full one, while the menu is open.
     */
    public void setScaleValue(float scaleValue) {
        this.scaleValue = scaleValue;
    }

    /**
     * The screen's height, as a share of the full one, while the menu is open.
     */
    public void setmScaleValueY(float scaleValueY) {
        this.mScaleValueY = scaleValueY;
    }

    public void addMenuItem(ResideMenuItem menuItem, int direction) {
        menuLayouts[direction].addView(menuItem);
    }

    /**
     * A swipe towards the other side no longer opens the menu of this side.
     */
    public void setSwipeDirectionDisable(int direction) {
        disabledSwipeDirections.add(direction);
    }

    /**
     * No view is ever set apart from the swipe, so the list of them is always empty.
     */
    public void clearIgnoredViewList() {}

    public void openMenu(int direction) {
        menus[direction].setVisibility(VISIBLE);
        menus[1 - direction].setVisibility(GONE);
        // With the pivot half a screen beyond the edge, the shrunk screen moves to the far side.
        float width = viewActivity.getWidth();
        viewActivity.setPivotX(direction == DIRECTION_LEFT ? width * 1.5f : width * -0.5f);
        viewActivity.setPivotY(viewActivity.getHeight() * 0.5f);
        if (shadowVisible) {
            viewActivity.setElevation(12 * getResources().getDisplayMetrics().density);
        }
        viewActivity.animate().scaleX(scaleValue).scaleY(mScaleValueY).setDuration(ANIMATION_MS);
        if (!opened) {
            opened = true;
            if (menuListener != null) {
                menuListener.openMenu();
            }
        }
    }

    public void closeMenu() {
        if (!opened) {
            return;
        }
        opened = false;
        viewActivity.animate().scaleX(1f).scaleY(1f).setDuration(ANIMATION_MS).withEndAction(new Runnable() {
            @Override
            public void run() {
                // Also runs when an opening cuts this animation short; the menus then stay.
                if (opened) {
                    return;
                }
                menus[DIRECTION_LEFT].setVisibility(GONE);
                menus[DIRECTION_RIGHT].setVisibility(GONE);
                viewActivity.setElevation(0);
            }
        });
        if (menuListener != null) {
            menuListener.closeMenu();
        }
    }

    /**
     * While open, a touch that starts on the shrunk screen closes the menu and goes no further.
     * While closed, a swipe across half the screen opens the menu of a side not disabled.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downX = ev.getX();
            closingTouch = false;
            if (opened) {
                Rect screen = new Rect();
                viewActivity.getHitRect(screen);
                closingTouch = screen.contains((int) ev.getX(), (int) ev.getY());
            }
            break;
        case MotionEvent.ACTION_UP:
            if (closingTouch) {
                closingTouch = false;
                closeMenu();
                return true;
            }
            float dx = ev.getX() - downX;
            if (!opened && Math.abs(dx) > getWidth() / 2f) {
                int direction = dx > 0 ? DIRECTION_LEFT : DIRECTION_RIGHT;
                if (!disabledSwipeDirections.contains(direction)) {
                    openMenu(direction);
                }
            }
            break;
        }
        return closingTouch || super.dispatchTouchEvent(ev);
    }
}
