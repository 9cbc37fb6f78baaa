/*
 * Feeds an ExpandableListView with two fixed groups of APK entries, installed and not installed,
 * where each row shows an icon, name, version, size and a check mark. Group position 0 reads
 * installedApks and any other position reads uninstalledApks, and every lookup method branches the
 * same way. The adapter only reads the lists and their checked flags. Taps are passed to the
 * owning fragment, cast to ApkFileFragment at click time, with row positions carried in view tags.
 * getGroupView records the parent list so that header taps can expand or collapse a group.
 */
package brinenex.batterysaverpro.fastcharging.supercleaner.appsmanager.adapter;

import android.content.Context;
import android.graphics.Typeface;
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
import brinenex.batterysaverpro.fastcharging.supercleaner.appsmanager.ApkFileFragment;
import brinenex.batterysaverpro.fastcharging.supercleaner.appsmanager.model.ApkInfo;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class ApkListAdapter extends BaseExpandableListAdapter {

    private Context context;

    /**
     * Receives all row taps. A failed cast or a throwing handler is caught and dropped inside each
     * listener.
     */
    private Fragment fragment;

    private ArrayList<ApkInfo> installedApks;

    private ArrayList<ApkInfo> uninstalledApks;
    /**
     * Set from the parent on each getGroupView call. Header click listeners use it, so it must
     * hold a value before any header is tapped.
     */
    private ExpandableListView listView;
    /**
     * Both typefaces are loaded from assets once per adapter and then applied on every bind.
     */
    private Typeface regularFont;
    private Typeface condensedFont;

    /**
     * installedApks fills group 0 and uninstalledApks fills group 1. Both lists are kept by reference, so later
     * changes by the caller show on the next redraw.
     */
    public ApkListAdapter(Context context, Fragment fragment, ArrayList<ApkInfo> installedApks, ArrayList<ApkInfo> uninstalledApks) {
        this.context = context;
        this.fragment = fragment;
        this.installedApks = installedApks;
        this.uninstalledApks = uninstalledApks;
        this.regularFont = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        this.condensedFont = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Regular.ttf");
    }

    /**
     * Returns a human-readable, locale-aware size string produced by the platform Formatter.
     */
    private String formatSize(long size) {
        return Formatter.formatFileSize(this.context, size);
    }

    /**
     * Any non-zero groupPosition reads the uninstalled list. An out-of-range childPosition throws
     * from ArrayList.get.
     */
    public Object getChild(int groupPosition, int childPosition) {
        if (groupPosition == 0) {
            return this.installedApks.get(childPosition);
        }
        return this.uninstalledApks.get(childPosition);
    }

    /**
     * The child position alone serves as the id, so rows at the same index in the two groups share
     * an id, which fits hasStableIds returning false.
     */
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Binds one APK row. A recycled view may come from either group, so every field, typeface,
     * icon, divider and listener is set again here rather than only at inflation.
     */
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ApkChildHolder holder;
        ApkInfo item;
        if (convertView == null) {
            convertView = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_apps_manager_apk, null);
            holder = new ApkChildHolder();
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
            holder = (ApkChildHolder) convertView.getTag();
        }
        holder.nameText.setTypeface(this.regularFont);
        holder.sizeText.setTypeface(this.condensedFont);
        holder.typeText.setTypeface(this.regularFont);
        // The check icon mirrors the item's checked flag. A checked item shows ic_checked tinted
        // cyan, and an unchecked item shows ic_uncheck in the notification icon colour.
        if (groupPosition == 0) {
            ApkInfo installedApk = this.installedApks.get(childPosition);
            if (installedApk.checked) {
                holder.checkIcon.setImageResource(R.drawable.ic_checked);
                holder.checkIcon.setColorFilter(this.context.getResources().getColor(R.color.color_cyan_1));
            } else {
                holder.checkIcon.setImageResource(R.drawable.ic_uncheck);
                holder.checkIcon.setColorFilter(this.context.getResources().getColor(R.color.color_icon_notifi));
            }
            item = installedApk;
        } else {
            ApkInfo uninstalledApk = this.uninstalledApks.get(childPosition);
            if (uninstalledApk.checked) {
                holder.checkIcon.setImageResource(R.drawable.ic_checked);
                holder.checkIcon.setColorFilter(this.context.getResources().getColor(R.color.color_cyan_1));
            } else {
                holder.checkIcon.setImageResource(R.drawable.ic_uncheck);
                holder.checkIcon.setColorFilter(this.context.getResources().getColor(R.color.color_icon_notifi));
            }
            item = uninstalledApk;
        }
        // The last child of each group shows no divider, and
        // the else branch puts it back on reused rows.
        if ((groupPosition == 0 && childPosition == this.installedApks.size() - 1) || (groupPosition == 1 && childPosition == this.uninstalledApks.size() - 1)) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
        // A missing item icon falls back to ic_launcher. The drawable goes to Glide as its
        // placeholder, resized with override(60, 60).
        if (item.icon != null) {
            Glide.with(this.context).load("").placeholder(item.icon).override(60, 60).into(holder.icon);
        } else {
            Glide.with(this.context).load("").placeholder(this.context.getResources().getDrawable(R.drawable.ic_launcher)).override(60, 60).into(holder.icon);
        }
        // Rows without a label show displayPath instead.
        if (item.label != null) {
            holder.nameText.setText(item.label);
        } else {
            holder.nameText.setText(item.displayPath);
        }

        // The version line is the pc_ver_prefix string, a space and versionName joined.
        holder.typeText.setText(this.context.getString(R.string.pc_ver_prefix) + " " + item.versionName);
        holder.sizeText.setText(formatSize(item.size));
        // Both tags hold the child position, and each listener reads it back at click time through
        // Integer.parseInt of the tag's text.
        holder.checkLayout.setTag(Integer.valueOf(childPosition));
        holder.itemLayout.setTag(Integer.valueOf(childPosition));
        // setOnClickListener replaces any earlier listener, so a row reused from the other group
        // gets the handlers of its current group. In group 0 the check area calls
        // toggleInstalledItem and the row calls openInstalledItem.
        if (groupPosition == 0) {
            holder.checkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        ((ApkFileFragment) fragment).toggleInstalledItem(Integer.parseInt(view.getTag().toString()));
                    } catch (Exception e) {
                    }
                }
            });
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        ((ApkFileFragment) ApkListAdapter.this.fragment).openInstalledItem(Integer.parseInt(view.getTag().toString()));
                    } catch (Exception e) {
                    }
                }
            });
        } else {
            // In group 1 the check area calls toggleUninstalledItem and the row calls
            // openUninstalledItem, with the same position tag.
            holder.checkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        ((ApkFileFragment) ApkListAdapter.this.fragment).toggleUninstalledItem(Integer.parseInt(view.getTag().toString()));
                    } catch (Exception e) {
                    }
                }
            });
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        ((ApkFileFragment) ApkListAdapter.this.fragment).openUninstalledItem(Integer.parseInt(view.getTag().toString()));
                    } catch (Exception e) {
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * Group 0 counts installedApks and every other position counts uninstalledApks. Empty lists
     * give empty groups, while the group headers still appear.
     */
    public int getChildrenCount(int groupPosition) {
        if (groupPosition == 0) {
            return this.installedApks.size();
        }
        return this.uninstalledApks.size();
    }

    /**
     * Returns the backing list itself rather than a copy.
     */
    public Object getGroup(int groupPosition) {
        if (groupPosition == 0) {
            return this.installedApks;
        }
        return this.uninstalledApks;
    }

    /**
     * The group count is fixed at two, whatever the list contents.
     */
    public int getGroupCount() {
        return 2;
    }

    /**
     * The group position serves as the group id.
     */
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Binds a group header with its title, item count and an expand or collapse arrow.
     */
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
        this.listView = (ExpandableListView) parent;
        ApkGroupHolder holder;
        if (convertView == null) {
            convertView = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.group_item_apk_manager, null);
            holder = new ApkGroupHolder();
            holder.moreIcon = (ImageView) convertView.findViewById(R.id.btn_img_more);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name_group);
            holder.sizeText = (TextView) convertView.findViewById(R.id.tv_size_group);
            convertView.setTag(holder);
        } else {
            holder = (ApkGroupHolder) convertView.getTag();
        }
        holder.nameText.setTypeface(this.regularFont);
        holder.sizeText.setTypeface(this.regularFont);
        // ic_expand_less marks an open group and ic_expand_more marks a closed one, both with the
        // same tint.
        if (isExpanded) {
            holder.moreIcon.setImageResource(R.drawable.ic_expand_less);
        } else {
            holder.moreIcon.setImageResource(R.drawable.ic_expand_more);
        }
        holder.moreIcon.setColorFilter(this.context.getResources().getColor(R.color.color_button_group_more_2));
        if (groupPosition == 0) {
            holder.nameText.setText(R.string.pc_installed);
            // The count is the list size formatted with %d. For example, 3 installed APKs show
            // "3".
            holder.sizeText.setText(String.format("%d", new Object[]{Integer.valueOf(this.installedApks.size())}));
        } else {
            holder.nameText.setText(R.string.pc_not_installed);
            holder.sizeText.setText(String.format("%d", new Object[]{Integer.valueOf(this.uninstalledApks.size())}));
        }
        // This view is looked up on every bind, not only on inflation, and its tag holds the group
        // position.
        holder.groupButton = (com.rey.material.widget.RelativeLayout) convertView.findViewById(R.id.btn_group_apk_manager);
        holder.groupButton.setTag(Integer.valueOf(groupPosition));
        // isExpanded is the value captured at bind time. A tap collapses the group if it was open
        // then and expands it otherwise, and the redraw that follows rebinds this listener with
        // the new state.
        holder.groupButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    if (isExpanded) {
                        ApkListAdapter.this.listView.collapseGroup(Integer.parseInt(view.getTag().toString()));
                    } else {
                        ApkListAdapter.this.listView.expandGroup(Integer.parseInt(view.getTag().toString()));
                    }
                } catch (Exception e) {
                }
            }
        });
        return convertView;
    }

    /**
     * Returning false suits ids that are bare positions, which change when the lists change.
     */
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Every child row reports itself as selectable.
     */
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
