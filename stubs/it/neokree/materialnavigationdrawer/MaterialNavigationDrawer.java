/*
 * onCreate builds every view before calling init, because addSection, addBottomSection, addDivisor
 * and setDrawerHeaderCustom write into those views, and before onCreate they are null. makeRow
 * records each row's section in sections, which reloadSectionTitles walks and onCreate searches
 * for the first fragment to show. show keeps the current section in shown, so only that row takes
 * its section colour, and tapping it again only closes the drawer. drawerClosed is set both by the
 * drawer listener and by openMenu and closeMenu. While it is false, dispatchKeyEvent consumes both
 * back events and closes the drawer on the up event.
 */
package it.neokree.materialnavigationdrawer;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the MaterialNavigationDrawer library's drawer activity (in the form the app's code
 * uses). Its views are made in code on the support DrawerLayout: the
 * content frame, where the chosen section's fragment is shown, and a drawer from the start edge
 * with a custom header, the section rows (a title with an optional icon), dividers and the bottom
 * sections pinned under them. Tapping a fragment section shows its fragment; tapping an intent
 * section starts its intent. Subclasses add their sections in {@link #init(Bundle)}, called from
 * onCreate, after which the first fragment section is shown.
 *
 * @param <T> the section target type named by the subclass
 */
public abstract class MaterialNavigationDrawer<T> extends AppCompatActivity {

    /** Id of the frame that holds the shown section's fragment. */
    private static final int CONTENT_ID = 0x00a2c0de;

    /**
     * True while the drawer is closed (false from the moment it is opened or starts to open). While
     * it is open a back press belongs to the drawer, which closes, so the activity ignores it.
     */
    public boolean drawerClosed = true;

    private DrawerLayout drawerLayout;
    private FrameLayout headerFrame;
    private LinearLayout sectionList;
    private LinearLayout bottomList;
    private final List<Section> sections = new ArrayList<>();
    private Section shown;

    /** One row of the drawer: a title, an optional icon, and a fragment or an intent to open. */
    public class Section {
        final int titleRes;
        final int iconRes;
        final Fragment fragment;
        final Intent intent;
        int color;
        boolean tintIcon;
        int iconColor;
        TextView row;

        Section(int titleRes, int iconRes, Fragment fragment, Intent intent) {
            this.titleRes = titleRes;
            this.iconRes = iconRes;
            this.fragment = fragment;
            this.intent = intent;
        }

        /** The title colour while this section is shown. */
        public Section setSectionColor(int color) {
            this.color = color;
            return this;
        }
    }

    /** The set-up hook: adds the sections. */
    public abstract void init(Bundle savedInstanceState);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        float dp = getResources().getDisplayMetrics().density;

        LinearLayout main = new LinearLayout(this);
        main.setOrientation(LinearLayout.VERTICAL);
        FrameLayout content = new FrameLayout(this);
        content.setId(CONTENT_ID);
        main.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout panel = new LinearLayout(this);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(0xFFFFFFFF);
        panel.setClickable(true);
        headerFrame = new FrameLayout(this);
        panel.addView(headerFrame);
        ScrollView scroll = new ScrollView(this);
        sectionList = new LinearLayout(this);
        sectionList.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(sectionList);
        panel.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        bottomList = new LinearLayout(this);
        bottomList.setOrientation(LinearLayout.VERTICAL);
        panel.addView(bottomList);

        drawerLayout = new DrawerLayout(this);
        drawerLayout.addView(main, new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        int width = Math.min(getResources().getDisplayMetrics().widthPixels - (int) (56 * dp), (int) (320 * dp));
        drawerLayout.addView(panel, new DrawerLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT, GravityCompat.START));
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                drawerClosed = false;
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                drawerClosed = true;
            }
        });
        setContentView(drawerLayout);

        // A theme without a window action bar gets a toolbar of its own, so getSupportActionBar() is never null.
        if (getSupportActionBar() == null) {
            Toolbar toolbar = new Toolbar(this);
            main.addView(toolbar, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (56 * dp)));
            setSupportActionBar(toolbar);
        }

        init(savedInstanceState);
        for (Section section : sections) {
            if (section.fragment != null) {
                show(section);
                break;
            }
        }
    }

    /** A section with a fragment target and no icon. */
    public Section newSection(int titleRes, Fragment target) {
        return new Section(titleRes, 0, target, null);
    }

    /** A section with an intent target and no icon. */
    public Section newSection(int titleRes, Intent target) {
        return new Section(titleRes, 0, null, target);
    }

    /** A section with an icon and an intent target. */
    public Section newSection(int titleRes, int iconRes, Intent target) {
        return new Section(titleRes, iconRes, null, target);
    }

    /** A row in the list; with tintIcon the icon is drawn in iconColor. */
    public void addSection(Section section, boolean tintIcon, int iconColor) {
        section.tintIcon = tintIcon;
        section.iconColor = iconColor;
        sectionList.addView(makeRow(section));
    }

    /** A row pinned under the list. */
    public void addBottomSection(Section section) {
        bottomList.addView(makeRow(section));
    }

    /** A thin line after the rows added so far. */
    public void addDivisor() {
        float dp = getResources().getDisplayMetrics().density;
        View line = new View(this);
        line.setBackgroundColor(0x1F000000);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, (int) dp));
        params.topMargin = params.bottomMargin = (int) (8 * dp);
        sectionList.addView(line, params);
    }

    /** The bar colours: primaryColor for the action bar, primaryDarkColor for the status bar. */
    public void setBarColors(int primaryColor, int primaryDarkColor) {
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(primaryColor));
        drawerLayout.setStatusBarBackgroundColor(primaryDarkColor);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(primaryDarkColor);
        }
    }

    /** Puts view at the top of the drawer in place of any header there. */
    public void setDrawerHeaderCustom(View view) {
        headerFrame.removeAllViews();
        headerFrame.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** Reloads the section titles and the shown section's title, e.g. after a language change. */
    public void reloadSectionTitles() {
        for (Section section : sections) {
            section.row.setText(section.titleRes);
        }
        if (shown != null) setTitle(shown.titleRes);
    }

    /** Opens the drawer. */
    public void openMenu() {
        drawerLayout.openDrawer(GravityCompat.START);
        drawerClosed = false;
    }

    private void closeMenu() {
        drawerLayout.closeDrawer(GravityCompat.START);
        drawerClosed = true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && !drawerClosed) {
            if (event.getAction() == KeyEvent.ACTION_UP) closeMenu();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private TextView makeRow(final Section section) {
        float dp = getResources().getDisplayMetrics().density;
        TextView row = new TextView(this);
        row.setText(section.titleRes);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setMinHeight((int) (48 * dp));
        row.setPadding((int) (16 * dp), 0, (int) (16 * dp), 0);
        if (section.iconRes != 0) {
            Drawable icon = ContextCompat.getDrawable(this, section.iconRes).mutate();
            if (section.tintIcon) icon.setColorFilter(section.iconColor, PorterDuff.Mode.SRC_IN);
            icon.setBounds(0, 0, (int) (24 * dp), (int) (24 * dp));
            row.setCompoundDrawablesRelative(icon, null, null, null);
            row.setCompoundDrawablePadding((int) (32 * dp));
        }
        TypedValue ripple = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, ripple, true);
        row.setBackgroundResource(ripple.resourceId);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMenu();
                if (section.fragment != null) {
                    if (section != shown) show(section);
                } else {
                    startActivity(section.intent);
                }
            }
        });
        section.row = row;
        sections.add(section);
        updateRowColors(section);
        return row;
    }

    /** Shows the section's fragment in the content frame and its title in the action bar. */
    private void show(Section section) {
        getSupportFragmentManager().beginTransaction().replace(CONTENT_ID, section.fragment).commit();
        Section previous = shown;
        shown = section;
        if (previous != null) updateRowColors(previous);
        updateRowColors(section);
        setTitle(section.titleRes);
    }

    private void updateRowColors(Section section) {
        section.row.setTextColor(section == shown && section.color != 0 ? section.color : 0xDE000000);
    }
}
