package sharedata.mobiletransfer.copyfile.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one per page title of a ViewPager. The selected title has its own colour and a
 * line under it; while the pager scrolls the line slides to the next tab and, with fade enabled,
 * the two titles blend their colours. The selected title is enlarged by zoomMax. Sizes given to
 * the setters are in dp, the text size in sp.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * HorizontalScrollView takes a single child, so every tab goes into this container.
     */
    private LinearLayout tabsContainer;
    private ViewPager pager;
    /**
     * The page at the left of the scroll point, and how far (0 to 1) the pager has moved toward
     * the next one.
     */
    private int currentPosition = 0;
    private float currentPositionOffset = 0f;
    private Paint paint = new Paint();

    private boolean shouldExpand = false;
    private int dividerColor = 0x1A000000;
    /**
     * Sizes from here to the padding are in dp and are converted when used; textSize is in sp.
     */
    private int dividerPaddingTopBottom = 12;
    private int underlineHeight = 2;
    private int underlineColor = 0x1A000000;
    private int indicatorHeight = 3;
    private int indicatorColor = 0xFF666666;
    private int textSize = 14;
    private int selectedTextColor = 0xFF000000;
    private int textColor = 0xFF666666;
    /**
     * 0 clears any tab background.
     */
    private int tabBackground = 0;
    private boolean fadeEnabled = false;
    private float zoomMax = 0f;
    private int tabPaddingLeftRight = 24;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stretches the container to the strip's width so expanded tabs can fill it when they fit.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        // the indicator, underline and dividers are drawn by this view itself
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Builds the tabs from the pager's current adapter, so the adapter must be set first.
     */
    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // This replaces any listener set on the pager before, so other page listeners are dropped.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // While scrolling back to the previous page, position is already that page and the
                // offset falls from 1 toward 0.
                currentPosition = position;
                currentPositionOffset = positionOffset;
                View tab = tabsContainer.getChildAt(position);
                // Example: a tab at left 200, 100 wide, in a strip 400 wide, at offset 0.5 scrolls
                // to 200 + 50 - 150 = 100. scrollTo clamps, so near the ends the strip stops at
                // its edge.
                if (tab != null) {
                    // keeps the tab being left in the middle of the strip
                    scrollTo(tab.getLeft() + (int) (positionOffset * tab.getWidth()) - (getWidth() - tab.getWidth()) / 2, 0);
                }
                updateTabColors();
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                // A tap or a call selects at once; later scroll callbacks overwrite both fields
                // again.
                currentPosition = position;
                currentPositionOffset = 0f;
                updateTabColors();
                invalidate();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Rebuilt from scratch, so calling again after the titles change refreshes the tabs.
        tabsContainer.removeAllViews();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // Final copy for the click listener.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PagerSlidingTabStrip.this.pager.setCurrentItem(position);
                }
            });
            tabsContainer.addView(tab);
        }
        // Starts on the pager's current page, because no onPageSelected arrives for it.
        currentPosition = pager.getCurrentItem();
        updateTabStyles();
    }

    private int dp(int value) {
        // Example: 10 dp at density 2.0 gives 20 px; the int cast drops any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            // Every child is a TextView, since setViewPager adds only those.
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            // Expanded tabs share the room left over after every title has its own width; when
            // the titles do not fit, nothing is left over and the strip scrolls.
            tab.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, shouldExpand ? 1f : 0f));
            tab.setBackgroundResource(tabBackground);
            tab.setPadding(dp(tabPaddingLeftRight), 0, dp(tabPaddingLeftRight), 0);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        }
        updateTabColors();
        invalidate();
    }

    /**
     * Each title gets its share of selection: 1 for the selected tab, and while the pager moves
     * from one page to the next, 1 - offset and offset. Without fade the larger share wins.
     */
    private void updateTabColors() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            float share = 0f;
            if (i == currentPosition) {
                share = 1f - currentPositionOffset;
            } else if (i == currentPosition + 1) {
                share = currentPositionOffset;
            }
            // Example: at offset 0.3 the current tab has 0.7 and the next 0.3, which round to 1
            // and 0. At exactly 0.5 both round to 0.
            if (!fadeEnabled) {
                share = share > 0.5f ? 1f : 0f;
            }
            tab.setTextColor(blend(textColor, selectedTextColor, share));
            // Scaling is drawn only; tab widths and layout stay the same. zoomMax 0.16 at share
            // 0.5 scales by 1.08.
            tab.setScaleX(1f + zoomMax * share);
            tab.setScaleY(1f + zoomMax * share);
        }
    }

    /**
     * Linear in each channel, alpha included, with fractions dropped. Share 0.5 from 0x66 to 0x00
     * gives 0x33.
     */
    private static int blend(int from, int to, float share) {
        return Color.argb(
                (int) (Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * share),
                (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * share),
                (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * share),
                (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * share));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = tabsContainer.getChildCount();
        // Without tabs there is no current tab to place the indicator on.
        if (count == 0) {
            return;
        }
        int height = getHeight();

        paint.setColor(underlineColor);
        // The canvas is already shifted by the scroll, so the container's coordinates are used as
        // they are. The underline spans the whole content, not just the part in view.
        canvas.drawRect(0, height - dp(underlineHeight), tabsContainer.getWidth(), height, paint);

        // the indicator slides from the current tab toward the next one as the pager scrolls
        View current = tabsContainer.getChildAt(currentPosition);
        float left = current.getLeft();
        float right = current.getRight();
        // The last tab has no next tab, so its indicator stays put. Tabs at 0-100 and 100-180 at
        // offset 0.25 give an indicator from 25 to 120.
        if (currentPositionOffset > 0f && currentPosition < count - 1) {
            View next = tabsContainer.getChildAt(currentPosition + 1);
            left += (next.getLeft() - left) * currentPositionOffset;
            right += (next.getRight() - right) * currentPositionOffset;
        }
        paint.setColor(indicatorColor);
        canvas.drawRect(left, height - dp(indicatorHeight), right, height, paint);

        paint.setColor(dividerColor);
        // A 1 dp divider at the right edge of every tab except the last, inset at top and bottom.
        for (int i = 0; i < count - 1; i++) {
            View tab = tabsContainer.getChildAt(i);
            canvas.drawRect(tab.getRight(), dp(dividerPaddingTopBottom), tab.getRight() + dp(1), height - dp(dividerPaddingTopBottom), paint);
        }
    }

    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        // Layout params must be applied again, which a plain redraw would not do.
        updateTabStyles();
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
        // Values used only in drawing need just a redraw.
        invalidate();
    }

    public void setDividerPaddingTopBottom(int dividerPaddingTopBottom) {
        this.dividerPaddingTopBottom = dividerPaddingTopBottom;
        invalidate();
    }

    public void setUnderlineHeight(int underlineHeight) {
        this.underlineHeight = underlineHeight;
        invalidate();
    }

    public void setUnderlineColor(int underlineColor) {
        this.underlineColor = underlineColor;
        invalidate();
    }

    public void setIndicatorHeight(int indicatorHeight) {
        this.indicatorHeight = indicatorHeight;
        invalidate();
    }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
        invalidate();
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
        updateTabStyles();
    }

    public void setSelectedTextColor(int selectedTextColor) {
        this.selectedTextColor = selectedTextColor;
        // Colours and scales are set on the tabs directly; no restyle is needed.
        updateTabColors();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        updateTabColors();
    }

    /**
     * @param tabBackground a drawable or colour resource, 0 for none
     */
    public void setTabBackground(int tabBackground) {
        this.tabBackground = tabBackground;
        updateTabStyles();
    }

    public void setFadeEnabled(boolean fadeEnabled) {
        this.fadeEnabled = fadeEnabled;
        updateTabColors();
    }

    /**
     * @param zoomMax how much larger the selected title is, 0.16 for 16%
     */
    public void setZoomMax(float zoomMax) {
        this.zoomMax = zoomMax;
        updateTabColors();
    }

    public void setTabPaddingLeftRight(int tabPaddingLeftRight) {
        this.tabPaddingLeftRight = tabPaddingLeftRight;
        updateTabStyles();
    }
}
