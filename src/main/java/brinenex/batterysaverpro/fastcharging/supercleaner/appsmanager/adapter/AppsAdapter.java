/*
 * Feeds an ExpandableListView with two groups of installed apps: user apps at group position 0 and
 * system apps at any other position. Each row shows an icon from the PackageManager, a name, a
 * type and a total size. User rows carry a check mark driven by the item's checked state. System
 * rows carry an info icon instead. Taps are sent to the owning fragment, cast to
 * AppsManagerFragment at click time, and the row position is read from the tapped view's tag.
 * getGroupView keeps the parent ExpandableListView so that header taps can expand or collapse a
 * group.
 */
package brinenex.batterysaverpro.fastcharging.supercleaner.appsmanager.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import brinenex.batterysaverpro.fastcharging.supercleaner.R;
import brinenex.batterysaverpro.fastcharging.supercleaner.appsmanager.AppsManagerFragment;
import brinenex.batterysaverpro.fastcharging.supercleaner.model.AppInfo;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class AppsAdapter extends BaseExpandableListAdapter {

    private Context context;

    /**
     * Receives all row taps. A failed cast or a throwing handler call is caught and ignored inside
     * the listeners.
     */
    private Fragment fragment;

    private ArrayList<AppInfo> systemList;

    private ArrayList<AppInfo> userList;
    /**
     * Assigned on every getGroupView call and used only by the header click listeners.
     */
    private ExpandableListView listView;
    /**
     * Both fonts are read from assets once, in the constructor.
     */
    private Typeface regularFont;
    private Typeface condensedFont;

    /**
     * userApps fills group 0 and systemApps fills group 1. Both lists are held
     * by reference.
     */
    public AppsAdapter(Context context, Fragment fragment, ArrayList<AppInfo> userApps, ArrayList<AppInfo> systemApps) {
        this.context = context;
        this.fragment = fragment;
        this.userList = userApps;
        this.systemList = systemApps;
        this.regularFont = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");

        this.condensedFont = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Regular.ttf");
    }

    /**
     * Turns a byte count into a locale-aware display string via the platform Formatter.
     */
    private String formatSize(long size) {
        return Formatter.formatFileSize(context, size);
    }

    /**
     * Returns the installed icon for a package. If the package is not found, or the lookup throws
     * anything else, it returns the app's ic_launcher drawable, so callers get a drawable instead
     * of an exception.
     */
    public Drawable getAppIcon(String packageName) {
        try {
            return this.context.getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return this.context.getResources().getDrawable(R.drawable.ic_launcher);
        } catch (Exception e) {
            return this.context.getResources().getDrawable(R.drawable.ic_launcher);
        }
    }

    /**
     * Any groupPosition other than 0 reads systemList, and a bad childPosition throws from
     * ArrayList.get.
     */
    public Object getChild(int groupPosition, int childPosition) {
        if (groupPosition == 0) {
            return this.userList.get(childPosition);
        }
        return this.systemList.get(childPosition);
    }

    /**
     * The bare child position is the id, so the two groups reuse the same ids, which matches
     * hasStableIds returning false.
     */
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Binds one app row. A recycled row may have belonged to the other group, so icon, tint,
     * divider, texts and both listeners are reset on each call.
     */
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        AppsChildHolder holder;
        AppInfo item;
        if (convertView == null) {
            convertView = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_apps_manager_app, null);
            holder = new AppsChildHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.img_icon);
            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.btn_app_manager_item);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_app_name);
            holder.typeText = (TextView) convertView.findViewById(R.id.tv_app_type);
            holder.sizeText = (TextView) convertView.findViewById(R.id.tv_app_size);
            holder.checkLayout = (RelativeLayout) convertView.findViewById(R.id.btn_check);
            holder.checkIcon = (ImageView) convertView.findViewById(R.id.img_check);
            holder.divider = convertView.findViewById(R.id.view_divider);
            convertView.setTag(holder);
        } else {
            holder = (AppsChildHolder) convertView.getTag();
        }
        holder.nameText.setTypeface(this.regularFont);
        holder.sizeText.setTypeface(this.condensedFont);
        holder.typeText.setTypeface(this.regularFont);
        // In user rows, a checked app shows ic_checked tinted cyan, and an unchecked app shows
        // ic_uncheck in the notification icon colour.
        if (groupPosition == 0) {
            AppInfo userApp = this.userList.get(childPosition);
            if (userApp.isChecked()) {
                holder.checkIcon.setImageResource(R.drawable.ic_checked);
                holder.checkIcon.setColorFilter(this.context.getResources().getColor(R.color.color_cyan_1));
            } else {
                holder.checkIcon.setImageResource(R.drawable.ic_uncheck);
                holder.checkIcon.setColorFilter(this.context.getResources().getColor(R.color.color_icon_notifi));
            }
            item = userApp;
        } else {
            // System rows have no checked state. The check area shows an info icon and leads to
            // showSystemAppDialog.
            AppInfo systemApp = this.systemList.get(childPosition);
            holder.checkIcon.setImageResource(R.drawable.ic_info);
            holder.checkIcon.setColorFilter(this.context.getResources().getColor(R.color.color_icon));
            item = systemApp;
        }
        // GONE hides the divider under each group's last row, and VISIBLE restores it on
        // reused rows.
        if ((groupPosition == 0 && childPosition == this.userList.size() - 1) || (groupPosition == 1 && childPosition == this.systemList.size() - 1)) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
        // The icon is looked up synchronously through getAppIcon. It reaches the ImageView as
        // Glide's placeholder, with override(40, 40).
        Glide.with(this.context).load("").placeholder(getAppIcon(item.getPackageName())).override(40, 40).into(holder.icon);
        // A null app name falls back to the package name.
        if (item.getAppName() != null) {
            holder.nameText.setText(item.getAppName());
        } else {
            holder.nameText.setText(item.getPackageName());
        }
        holder.typeText.setText(item.getAppType());
        // totalSize is formatted as a readable file size.
        holder.sizeText.setText(formatSize(item.totalSize));
        // The position stored in both tags is parsed back with Integer.parseInt when a tap
        // arrives, so each tap reports the row's current position.
        holder.checkLayout.setTag(Integer.valueOf(childPosition));
        holder.itemLayout.setTag(Integer.valueOf(childPosition));
        // Setting a listener replaces the previous one. In user rows the check area calls
        // toggleSelection and the row body calls showItemDialog.
        if (groupPosition == 0) {
            holder.checkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        ((AppsManagerFragment) AppsAdapter.this.fragment).toggleSelection(Integer.parseInt(view.getTag().toString()));
                    } catch (Exception e) {
                    }

                }
            });

            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {
                        ((AppsManagerFragment) AppsAdapter.this.fragment).showItemDialog(Integer.parseInt(view.getTag().toString()));
                    } catch (Exception e) {
                    }

                }
            });
        } else {
            // In system rows the check area calls showSystemAppDialog and the row body calls
            // openAppSettings.
            holder.checkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        ((AppsManagerFragment) fragment).showSystemAppDialog(Integer.parseInt(view.getTag().toString()));
                    } catch (Exception e) {
                    }

                }
            });
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        ((AppsManagerFragment) AppsAdapter.this.fragment).openAppSettings(Integer.parseInt(view.getTag().toString()));
                    } catch (Exception e) {
                    }

                }
            });
        }
        return convertView;
    }

    /**
     * The child count is the size of the matching list. An empty list leaves its header visible
     * with no children.
     */
    public int getChildrenCount(int groupPosition) {
        if (groupPosition == 0) {
            return this.userList.size();
        }
        return this.systemList.size();
    }

    /**
     * Returns the list object itself, not a copy.
     */
    public Object getGroup(int groupPosition) {
        if (groupPosition == 0) {
            return this.userList;
        }
        return this.systemList;
    }

    /**
     * There are always exactly two groups, user and system.
     */
    public int getGroupCount() {
        return 2;
    }

    /**
     * The group position is used as the id.
     */
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Binds a group header with the group's name, its item count and an arrow showing whether it
     * is open.
     */
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
        this.listView = (ExpandableListView) parent;
        AppsGroupHolder holder;
        if (convertView == null) {
            convertView = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.group_item_apps_manager, null);
            holder = new AppsGroupHolder();
            holder.moreIcon = (ImageView) convertView.findViewById(R.id.btn_img_more);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name_group);
            holder.sizeText = (TextView) convertView.findViewById(R.id.tv_size_group);
            convertView.setTag(holder);
        } else {
            holder = (AppsGroupHolder) convertView.getTag();
        }
        holder.nameText.setTypeface(this.regularFont);
        holder.sizeText.setTypeface(this.regularFont);
        // ic_expand_less is shown while expanded and ic_expand_more while collapsed, both with the
        // same tint.
        if (isExpanded) {
            holder.moreIcon.setImageResource(R.drawable.ic_expand_less);
        } else {
            holder.moreIcon.setImageResource(R.drawable.ic_expand_more);
        }
        holder.moreIcon.setColorFilter(this.context.getResources().getColor(R.color.color_button_group_more_2));
        if (groupPosition == 0) {
            holder.nameText.setText(R.string.pc_user_app);
            // The count is the plain list size. For example, 12 user apps show "12".
            holder.sizeText.setText(String.format("%d", new Object[]{Integer.valueOf(this.userList.size())}));
        } else {
            holder.nameText.setText(R.string.pc_system_app);
            holder.sizeText.setText(String.format("%d", new Object[]{Integer.valueOf(this.systemList.size())}));
        }
        // This view is looked up again on every bind. It is cast to a library RelativeLayout that
        // fits the holder's RelativeLayout field, and it keeps the group position in its tag.
        holder.groupButton = (com.rey.material.widget.RelativeLayout) convertView.findViewById(R.id.btn_group_clean_junk);
        holder.groupButton.setTag(Integer.valueOf(groupPosition));
        // Uses isExpanded from bind time. A tap on an open header collapses the group and a tap on
        // a closed one expands it, and the rebind that follows installs a listener with the new
        // state.
        holder.groupButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    if (isExpanded) {
                        AppsAdapter.this.listView.collapseGroup(Integer.parseInt(view.getTag().toString()));
                    } else {
                        AppsAdapter.this.listView.expandGroup(Integer.parseInt(view.getTag().toString()));
                    }
                } catch (Exception e) {
                }
            }
        });
        return convertView;
    }

    /**
     * Ids are positions, so they are not stable across list changes.
     */
    public boolean hasStableIds() {
        return false;
    }

    /**
     * All children are selectable.
     */
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
