/*
 * Shows apps in an expandable list with three fixed groups: locked apps, unlocked system apps and
 * other unlocked apps. The constructor keeps the given list, partitions it into three sorted lists
 * through sortApps, and loads two typefaces from assets. Every group and child callback maps group
 * position 0, 1 or 2 onto those lists. Each child row shows the app's icon, name and a lock or
 * unlock icon. Tapping the row or its lock button calls the shared listener with the app's index
 * in the constructor list. Tapping a group header expands or collapses that group through the
 * ExpandableListView captured in getGroupView.
 */
package brinenex.batterysaverpro.fastcharging.supercleaner.appslock.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import brinenex.batterysaverpro.fastcharging.supercleaner.R;
import brinenex.batterysaverpro.fastcharging.supercleaner.appslock.data.LockedApp;
import brinenex.batterysaverpro.fastcharging.supercleaner.utils.AppUtils;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Collections;

public class AppsLockAdapter extends BaseExpandableListAdapter {
    private Context context;
    /**
     * Static, so one listener is shared by every instance; calling setListener on any instance
     * replaces it for all of them.
     */
    private static OnActionListener listener;
    /**
     * The list given to the constructor; click handlers report an app's index in this list, not
     * its position within a group.
     */
    private ArrayList<LockedApp> apps;
    /**
     * Group 1: unlocked apps whose package AppUtils.isSystemPackage accepts.
     */
    private ArrayList<LockedApp> importantApps = new ArrayList<>();
    /**
     * Group 2: every other unlocked app.
     */
    private ArrayList<LockedApp> installedApps = new ArrayList<>();
    /**
     * Group 0: apps whose isLocked() was true when sortApps ran.
     */
    private ArrayList<LockedApp> lockedApps = new ArrayList<LockedApp>();
    private Typeface regularTypeface;
    private Typeface condensedTypeface;
    /**
     * Set from the parent on each getGroupView call so header clicks can expand or collapse
     * groups; null until a header is first bound.
     */
    private ExpandableListView listView;

    public AppsLockAdapter(Context context, ArrayList<LockedApp> apps) {
        this.context = context;
        this.apps = apps;
        // Must run before any view is built, because every group and child method reads the three
        // lists it fills.
        sortApps();

        regularTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        condensedTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Regular.ttf");
    }

    // Splits the apps into locked, important (system) and installed groups, each sorted
    private void sortApps() {
        importantApps.clear();
        installedApps.clear();
        // A locked app goes only into lockedApps, whatever its package; the others are split by
        // AppUtils.isSystemPackage.
        for (LockedApp app : apps){
            if (app.isLocked()){
                lockedApps.add(app);
                continue;
            }
            if (AppUtils.isSystemPackage(app.getPackageName())) {
                importantApps.add(app);
            } else {
                installedApps.add(app);
            }
        }

        // Collections.sort uses LockedApp's natural ordering, so LockedApp must implement
        // Comparable.
        Collections.sort(importantApps);
        Collections.sort(installedApps);
        Collections.sort(lockedApps);
    }

    /**
     * Receives the app's index in the constructor list, an action kind that this adapter always
     * sets to 0, and the child position within its group.
     */
    public static interface OnActionListener {
        public void onAction(int position, int kind, int childPosition);
    }

    /**
     * Falls back to the ic_launcher drawable when the package is not found or the lookup throws
     * anything else, so callers get a drawable instead of an exception.
     */
    public Drawable getAppIcon(String packageName) {
        Drawable icon = null;
        try {
            PackageManager pm = context.getPackageManager();
            icon = pm.getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            icon = context.getResources().getDrawable(R.drawable.ic_launcher);
        } catch (Exception e) {
            icon = context.getResources().getDrawable(R.drawable.ic_launcher);
        }
        return icon;
    }

    public void setListener(OnActionListener l) {
        this.listener = l;
    }

    /**
     * Maps groups 0, 1 and 2 to the locked, important and installed lists; any other group
     * position returns null.
     */
    public Object getChild(int groupPosition, int childPosition) {
        Object o = null;
        switch (groupPosition) {
            case 0:
                o = this.lockedApps.get(childPosition);
                break;
            case 1:
                o = this.importantApps.get(childPosition);
                break;
            case 2:
                o = this.installedApps.get(childPosition);
                break;
        }
        return o;
    }

    /**
     * Child ids repeat across groups, since the first child of every group gets id 0; hasStableIds
     * returns false to match.
     */
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        // A recycled row carries its holder as its tag, so findViewById runs only when a row is
        // first inflated.
        final ChildViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_apps_lock, null);
            holder = new ChildViewHolder();
            holder.iconImage = (ImageView) convertView.findViewById(R.id.img_icon);
            holder.itemButton = (RelativeLayout) convertView.findViewById(R.id.btn_app_manager_item);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_app_name);
            holder.checkButton = (RelativeLayout) convertView.findViewById(R.id.btn_check);
            holder.checkImage = (ImageView) convertView.findViewById(R.id.img_check);
            holder.divider = convertView.findViewById(R.id.view_divider);

            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }


        holder.nameText.setTypeface(regularTypeface);

        final LockedApp app;

        // Each branch takes the app from its group's list and picks the lock or unlock icon and
        // its tint from app.isLocked().
        if (groupPosition == 0) {

            app = this.lockedApps.get(childPosition);
            if (app.isLocked()) {
                holder.checkImage.setImageResource(R.drawable.ic_lock);
                holder.checkImage.setColorFilter(context.getResources().getColor(R.color.colorThumbTrue));
            } else {
                holder.checkImage.setImageResource(R.drawable.ic_unlock);
                holder.checkImage.setColorFilter(context.getResources().getColor(R.color.color_icon_notifi));
            }
        } else if (groupPosition == 1){
            app = this.importantApps.get(childPosition);
            if (app.isLocked()) {
                holder.checkImage.setImageResource(R.drawable.ic_lock);
                holder.checkImage.setColorFilter(context.getResources().getColor(R.color.colorThumbTrue));
            } else {
                holder.checkImage.setImageResource(R.drawable.ic_unlock);
                holder.checkImage.setColorFilter(context.getResources().getColor(R.color.color_icon_notifi));
            }
        } else {
            app = this.installedApps.get(childPosition);
            if (app.isLocked()) {
                holder.checkImage.setImageResource(R.drawable.ic_lock);
                holder.checkImage.setColorFilter(context.getResources().getColor(R.color.colorThumbTrue));
            } else {
                holder.checkImage.setImageResource(R.drawable.ic_unlock);
                holder.checkImage.setColorFilter(context.getResources().getColor(R.color.color_icon_notifi));
            }

        }
        // Hides the divider under the last row of each group; for example, with 5 important apps,
        // child 4 of group 1 has no divider.
        if ((groupPosition == 0 && childPosition == lockedApps.size() - 1) || (groupPosition == 1 && childPosition == importantApps.size() - 1)
                || (groupPosition == 2 && (childPosition == installedApps.size() - 1))) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        // The package icon from getAppIcon is passed as the placeholder, and override sizes the
        // image to 40 by 40 pixels.
        Glide.with(context)
                .load("")
                .placeholder(getAppIcon(app.getPackageName()))
                .override(40, 40)
                .into(holder.iconImage);

        // Falls back to the package name when the app has no display name.
        if (app.getAppName() != null) {
            holder.nameText.setText(app.getAppName());
        } else {
            holder.nameText.setText(app.getPackageName());
        }

        // The tags hold the child position so the click handlers can read it back with
        // Integer.parseInt.
        holder.checkButton.setTag(childPosition);
        holder.itemButton.setTag(childPosition);

        // The lock button and the whole row send the same action; apps.indexOf finds the app by an
        // equality search through the full constructor list.
        holder.checkButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (listener != null) {
                    listener.onAction(apps.indexOf(app), 0, Integer.parseInt(v.getTag().toString()));
                }

        }
        });

        holder.itemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAction(apps.indexOf(app), 0, Integer.parseInt(v.getTag().toString()));
                }
            }
        });

        return convertView;
    }

    /**
     * Returns 0 for any group position outside 0 to 2.
     */
    public int getChildrenCount(int groupPosition) {
        int count = 0;
        switch (groupPosition) {
            case 0:
                count = this.lockedApps.size();
                break;
            case 1:
                count = this.importantApps.size();
                break;
            case 2:
                count = this.installedApps.size();
                break;
        }
        return count;
    }

    /**
     * Returns the group's whole backing list, or null for positions outside 0 to 2.
     */
    public Object getGroup(int groupPosition) {
        ArrayList<LockedApp> list = null;
        switch (groupPosition) {
            case 0:
                list = this.lockedApps;
                break;
            case 1:
                list = this.importantApps;
                break;
            case 2:
                list = this.installedApps;
                break;
        }
        return list;
    }


    /**
     * Fixed at three groups; the group and child methods only handle positions 0 to 2.
     */
    public int getGroupCount() {
        return 3;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public boolean hasStableIds() {
        return false;
    }

    /**
     * parent is cast to ExpandableListView, so this adapter only works inside that widget.
     */
    public View getGroupView(int groupPosition, final boolean isExpanded,
                             View convertView, ViewGroup parent) {
        listView = (ExpandableListView) parent;
        GroupViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.group_item_apps_lock, null);
            holder = new GroupViewHolder();
            holder.expandIcon = (ImageView) convertView.findViewById(R.id.btn_img_more);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name_group);
            holder.sizeText = (TextView) convertView.findViewById(R.id.tv_size_group);

            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        holder.nameText.setTypeface(regularTypeface);
        holder.sizeText.setTypeface(regularTypeface);

        // The arrow icon and the click handler below both use the expansion state passed in for
        // this bind.
        if (isExpanded) holder.expandIcon.setImageResource(R.drawable.ic_expand_less);
        else holder.expandIcon.setImageResource(R.drawable.ic_expand_more);
        holder.expandIcon.setColorFilter(context.getResources().getColor(R.color.color_button_group_more_2));

        if (groupPosition == 0) {
            holder.nameText.setText(R.string.pc_locked_apps);
            // The header shows the group's list size as plain digits, for example "3" for three
            // locked apps.
            holder.sizeText.setText(String.format("%d", lockedApps.size()));
        } else if (groupPosition == 1){
            holder.nameText.setText(R.string.pc_app_list_important);
            holder.sizeText.setText(String.format("%d", importantApps.size()));
        } else {
            holder.nameText.setText(R.string.pc_installed_apps);
            holder.sizeText.setText(String.format("%d", installedApps.size()));
        }

        // The button is looked up on every bind, not cached when the holder is created.
        holder.groupButton = (com.rey.material.widget.RelativeLayout) convertView.findViewById(R.id.btn_group_apps_lock);
        holder.groupButton.setTag(groupPosition);
        holder.groupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collapses the group if it was expanded when this header was bound, and expands
                // it otherwise.
                if (isExpanded)
                    listView.collapseGroup(Integer.parseInt(v.getTag().toString()));
                else listView.expandGroup(Integer.parseInt(v.getTag().toString()));
            }
        });
        return convertView;
    }

    /**
     * Every child row reports as selectable, whichever group it is in.
     */
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
