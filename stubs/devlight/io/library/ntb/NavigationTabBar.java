// Stand-in for devlight.io.library.ntb.NavigationTabBar, written for this project: a bar of icon
// tabs laid out along its longer side (a column when taller than wide). It fills its background
// colour; the selected cell gets a rounded mark in its model's colour and an icon tinted with the
// active colour, the others are tinted with the inactive colour (white). The library draws titles
// only on a titled bar, and nothing here makes one: titles are kept, not drawn. A tap on an
// unselected cell, or setModelIndex(), selects it and calls onStartTabSelected, then
// onEndTabSelected.
package devlight.io.library.ntb;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class NavigationTabBar extends View {

    public enum TitleMode {
        ALL, ACTIVE
    }

    public interface OnTabBarSelectedIndexListener {
        void onStartTabSelected(Model model, int index);

        void onEndTabSelected(Model model, int index);
    }

    public static class Model {

        private final Drawable icon;
        private final Drawable selectedIcon;
        private final int color;
        private final String title;

        private Model(Builder builder) {
            icon = builder.icon;
            selectedIcon = builder.selectedIcon != null ? builder.selectedIcon : builder.icon;
            color = builder.color;
            title = builder.title;
        }

        public static class Builder {

            private final Drawable icon;
            private final int color;
            private Drawable selectedIcon;
            private String title;

            public Builder(Drawable icon, int color) {
                this.icon = icon != null ? icon.mutate() : null;
                this.color = color;
            }

            public Builder title(String title) {
                this.title = title;
                return this;
            }

            public Builder selectedIcon(Drawable selectedIcon) {
                this.selectedIcon = selectedIcon != null ? selectedIcon.mutate() : null;
                return this;
            }

            public Model build() {
                return new Model(this);
            }
        }
    }

    private final List<Model> models = new ArrayList<>();
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF cell = new RectF();
    private final RectF mark = new RectF();
    private OnTabBarSelectedIndexListener listener;
    private TitleMode titleMode = TitleMode.ACTIVE;
    private float titleSize;
    private int bgColor = Color.TRANSPARENT;
    private int activeColor = Color.DKGRAY;
    private int inactiveColor = Color.WHITE;
    private int badgeTitleColor = Color.BLACK;
    private int index = -1;

    public NavigationTabBar(Context context) {
        this(context, null);
    }

    public NavigationTabBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavigationTabBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
        invalidate();
    }

    public void setActiveColor(int activeColor) {
        this.activeColor = activeColor;
        invalidate();
    }

    // Title settings are kept for a titled bar; none is drawn here.
    public void setTitleMode(TitleMode titleMode) {
        this.titleMode = titleMode;
    }

    public void setTitleSize(float titleSize) {
        this.titleSize = titleSize;
    }

    // Badges are not drawn; the colour is kept.
    public void setBadgeTitleColor(int badgeTitleColor) {
        this.badgeTitleColor = badgeTitleColor;
        invalidate();
    }

    public void setModels(List<Model> models) {
        this.models.clear();
        this.models.addAll(models);
        index = -1;
        invalidate();
    }

    public void setOnTabBarSelectedIndexListener(OnTabBarSelectedIndexListener listener) {
        this.listener = listener;
    }

    public void setModelIndex(int index) {
        if (index < 0 || index >= models.size()) {
            return;
        }
        this.index = index;
        invalidate();
        Model model = models.get(index);
        if (listener != null) {
            // Both callbacks run at once, with no animation; the library calls onStartTabSelected
            // when the pointer animation starts and onEndTabSelected when it ends.
            listener.onStartTabSelected(model, index);
            listener.onEndTabSelected(model, index);
        }
    }

    public int getModelIndex() {
        return index;
    }

    public void deselect() {
        index = -1;
        invalidate();
    }

    private boolean isVertical() {
        return getHeight() > getWidth();
    }

    private void cellBounds(int i, RectF out) {
        float size = (isVertical() ? getHeight() : getWidth()) / (float) models.size();
        if (isVertical()) {
            out.set(0, i * size, getWidth(), (i + 1) * size);
        } else {
            out.set(i * size, 0, (i + 1) * size, getHeight());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (models.isEmpty()) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float position = isVertical() ? event.getY() / getHeight() : event.getX() / getWidth();
            int tapped = Math.max(0, Math.min(models.size() - 1, (int) (position * models.size())));
            performClick();
            if (tapped != index) {
                setModelIndex(tapped);
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(bgColor);
        for (int i = 0; i < models.size(); i++) {
            Model model = models.get(i);
            boolean selected = i == index;
            cellBounds(i, cell);
            float side = Math.min(cell.width(), cell.height());
            if (selected) {
                float inset = side * 0.1f;
                markPaint.setColor(model.color);
                mark.set(cell.left + inset, cell.top + inset, cell.right - inset, cell.bottom - inset);
                canvas.drawRoundRect(mark, inset, inset, markPaint);
            }
            int tint = selected ? activeColor : inactiveColor;
            float iconSize = side * 0.5f;
            float centerY = cell.centerY();
            Drawable icon = selected ? model.selectedIcon : model.icon;
            if (icon != null) {
                icon.setColorFilter(tint, PorterDuff.Mode.SRC_IN);
                icon.setBounds((int) (cell.centerX() - iconSize / 2), (int) (centerY - iconSize / 2),
                        (int) (cell.centerX() + iconSize / 2), (int) (centerY + iconSize / 2));
                icon.draw(canvas);
            }
        }
    }
}
