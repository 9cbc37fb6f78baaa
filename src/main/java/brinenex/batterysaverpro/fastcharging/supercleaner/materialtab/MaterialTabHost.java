package brinenex.batterysaverpro.fastcharging.supercleaner.materialtab;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import brinenex.batterysaverpro.fastcharging.supercleaner.R;

/**
 * Hosts a row of text tabs above a ViewPager and draws a sliding underline indicator beneath them.
 * The constructor builds its own TabWidget and a zero-sized content frame with the ids that
 * TabHost.setup() looks for, then calls setup(), so addTitleTab can be used right after
 * construction. Registered as the pager's page change listener, it records the scroll position and
 * offset and redraws; dispatchDraw then places the indicator between the selected tab and the next
 * one. Tab changes, from taps or from onPageSelected calling setCurrentTab, reach the
 * TabChangeListener as integer positions.
 */
public class MaterialTabHost extends TabHost implements ViewPager.OnPageChangeListener {
    private final LayoutInflater inflater;
    private final ShapeDrawable indicatorDrawable;
    private final int indicatorHeight;
    private final int leftOffset;
    private int indicatorColor = Color.parseColor("#FAFAFA");
    private int backgroundColor = Color.parseColor("#FFFFFF");
    /**
     * Fraction from 0 to 1 of the way from selectedPosition toward the next tab, as reported by
     * the pager.
     */
    private float positionOffset = 0f;
    /**
     * Last scroll state reported by the pager; onPageSelected uses it to decide whether to snap
     * the indicator.
     */
    private int pageScrollState = ViewPager.SCROLL_STATE_IDLE;
    private int selectedPosition = 0;
    /**
     * Read by addTitleTab through getLayoutId, so setLayoutId only affects tabs added after the
     * call.
     */
    private int layoutId = R.layout.tab_widget;
    private final TabWidget tabWidget;
    private TabChangeListener tabChangeListener;
    private Typeface typeface;

    public MaterialTabHost(Context context) {
        this(context, null);
    }

    public MaterialTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflater = LayoutInflater.from(context);
        this.typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + "RobotoCondensed-Bold.ttf");
        setBackgroundColor(backgroundColor);

        indicatorDrawable = new ShapeDrawable();
        // SRC_ATOP recolors the shape with indicatorColor; setIndicatorColor reapplies the same
        // filter with the new color.
        indicatorDrawable.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_ATOP);

        Resources resources = context.getResources();
        indicatorHeight = resources.getDimensionPixelSize(R.dimen.mth_tab_indicator_height);
        leftOffset = resources.getDimensionPixelSize(R.dimen.mth_tab_left_offset);
        int tabHeight = resources.getDimensionPixelSize(R.dimen.mth_tab_height);
        tabWidget = new TabWidget(context);

        final int matchParent = ViewGroup.LayoutParams.MATCH_PARENT;
        tabWidget.setLayoutParams(new LayoutParams(matchParent, tabHeight));
        tabWidget.setId(android.R.id.tabs);
        // Turns off the widget's own strip so that only the indicator drawn in dispatchDraw
        // appears under the tabs.
        tabWidget.setStripEnabled(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            tabWidget.setShowDividers(0);
        }

        addView(tabWidget);

        // Zero-sized content frame required by TabHost.setup()
        final FrameLayout tabsFrameLayout = new FrameLayout(context);
        tabsFrameLayout.setLayoutParams(new LayoutParams(0, 0));
        tabsFrameLayout.setId(android.R.id.tabcontent);

        addView(tabsFrameLayout);

        setup();

        setOnTabChangedListener(new OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                if (tabChangeListener != null)
                    tabChangeListener.onTabSelected(Integer.valueOf(tabId));
            }
        });

        float density = getResources().getDisplayMetrics().density;
        // Keeps the host flat: zero times any density is an elevation of zero.
        ViewCompat.setElevation(this, 0 * density);
    }

    private void setScrollPosition(int position, float positionOffset) {
        selectedPosition = position;
        this.positionOffset = positionOffset;
        invalidate();
    }

    public void alignTabsLeft() {
        tabWidget.setGravity(Gravity.LEFT);
        setPadding(0, 0, 0, 0);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        setScrollPosition(position, positionOffset);
    }

    @Override
    public void onPageSelected(int position) {
        // While the pager is dragging or settling, onPageScrolled keeps moving the offset, so only
        // a selection made while idle, such as a programmatic page change, resets the indicator to
        // the new tab with no offset.
        if (pageScrollState == ViewPager.SCROLL_STATE_IDLE) {
            setScrollPosition(position, 0);
        }
        // When the tab differs, this also fires the TabHost change listener, which forwards the
        // position to tabChangeListener.
        setCurrentTab(position);
    }

    public void addTitleTab(int title) {
        FrameLayout view = (FrameLayout) inflater.inflate(getLayoutId(), tabWidget, false);
        TextView titleView = (TextView) view.findViewById(R.id.tv_title_tab);
        titleView.setTypeface(this.typeface);
        titleView.setText(title);
        // The id is the tab count before adding, so tabs get "0", "1", "2" in the order they are
        // added; every tab shares the empty content frame, since the pager shows the pages.
        addTab(newTabSpec(String.valueOf(tabWidget.getTabCount()))
                .setIndicator(view)
                .setContent(android.R.id.tabcontent));
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        this.pageScrollState = state;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int childCount = getChildCount();
        if (childCount == 0) {
            return;
        }

        final Drawable indicator = indicatorDrawable;

        final View selectedTab = tabWidget.getChildTabViewAt(selectedPosition);

        if (selectedTab == null) {
            return;
        }

        // The last tab has no next tab, so its own width is used below and the indicator keeps its
        // size.
        View nextTab = selectedPosition + 1 < tabWidget.getTabCount()
                ? tabWidget.getChildTabViewAt(selectedPosition + 1) : null;

        final int selectedWidth = selectedTab.getWidth();
        final int nextWidth = nextTab == null ? selectedWidth : nextTab.getWidth();

        // Width blends linearly from the selected tab to the next one; widths 100 and 200 at
        // offset 0.5 give 100*0.5 + 200*0.5 = 150.
        final int indicatorWidth = (int)
                (selectedWidth * (1f - positionOffset) + nextWidth * positionOffset);

        final int paddingLeft = getPaddingLeft();
        // The left edge moves by the selected tab's width times the offset, so a tab 100 wide at
        // offset 0.5 puts the indicator 50 pixels right of that tab's left edge plus the padding.
        final int indicatorLeft = (int) (paddingLeft + selectedTab.getLeft() + (selectedWidth * positionOffset));

        int h = getHeight();
        // Drawn as a strip indicatorHeight pixels tall along the bottom edge of the host.
        indicator.setBounds(indicatorLeft, h - indicatorHeight, indicatorLeft + indicatorWidth, h);
        indicator.draw(canvas);
    }

    protected int getLayoutId() {
        return layoutId;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    public void setIndicatorColor(int color) {
        this.indicatorColor = color;
        indicatorDrawable.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_ATOP);
    }

    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    public void setNewBackgroundColor(int color) {
        this.backgroundColor = color;
        setBackgroundColor(backgroundColor);
    }

    public void setOnTabChangeListener(TabChangeListener listener) {
        this.tabChangeListener = listener;
    }

    public interface TabChangeListener {
        void onTabSelected(int position);
    }
}
