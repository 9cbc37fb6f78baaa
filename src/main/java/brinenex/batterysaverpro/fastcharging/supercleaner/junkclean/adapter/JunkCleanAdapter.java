/*
 * Backs an expandable list of scan results in five fixed groups ("system cache", "APK", "Ad
 * Cache", "Download" and "bin") and tracks which of them the user wants cleaned. Checkbox clicks
 * on group and child rows update three things: the per-child flags in childSelection, the
 * per-group flags in groupSelection and the per-group amounts in excludedSizes. After each click
 * the list is redrawn, updateTotalText recomputes the total, and collectSelectedPaths hands the
 * chosen paths to the host fragment. These steps run in that order so the host receives the
 * freshly formatted total. System cache entries come from the AppInfo list and can be chosen only
 * as a whole group. The other groups come from junkMap, and the key order of each inner map fixes
 * every child's position.
 */
package brinenex.batterysaverpro.fastcharging.supercleaner.junkclean.adapter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import brinenex.batterysaverpro.fastcharging.supercleaner.R;
import brinenex.batterysaverpro.fastcharging.supercleaner.junkclean.CleanResultFragment;
import brinenex.batterysaverpro.fastcharging.supercleaner.model.AppInfo;
import brinenex.batterysaverpro.fastcharging.supercleaner.utils.SizeFormatter;

import com.bumptech.glide.Glide;
import com.rey.material.widget.RelativeLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class JunkCleanAdapter extends BaseExpandableListAdapter {

    /**
     * Archive icons keyed by the first path of each APK child, filled once by loadApkIcons. A null
     * value marks an archive the package manager could not parse.
     */
    HashMap<String, Drawable> iconCache;
    /**
     * Group checkbox states keyed by group position. A missing entry means the group's default:
     * true for "Ad Cache" and "system cache", false for the others. Every reader of this array
     * passes that same default.
     */
    SparseBooleanArray groupSelection;
    SparseBooleanArray groupSelectionCopy;
    SparseBooleanArray apkGroupSelection;
    private Context context;
    /**
     * Maps group key to child key to the file paths of that child. In every group but "system
     * cache", child positions follow the order of the inner map's key set.
     */
    private HashMap<String, HashMap<String, ArrayList<String>>> junkMap;
    /**
     * Group keys indexed by group position. getGroupCount counts junkMap instead, so this list
     * needs an entry for each junkMap key.
     */
    private ArrayList<String> groupKeys;
    /**
     * Scratch list rebuilt on each getChild call from the current group's key set.
     */
    private ArrayList<String> childKeys;
    private CleanResultFragment host;
    /**
     * The bytes left out of cleaning per group, not the bytes chosen.
     * The shown total is sizes minus this. APK, Download and bin start at their full size, so they
     * start fully excluded. System cache and Ad Cache start at 0, so they start fully included.
     */
    HashMap<String, Double> excludedSizes;
    private Typeface regularTypeface;
    private Typeface condensedTypeface;
    /**
     * Holds group totals under the group keys and per-child sizes under the child keys. Group
     * rows, child rows and the click handlers all look their numbers up here.
     */
    private HashMap<String, Double> sizes;
    /**
     * True until the first group row is bound. That bind then shows the initial total and sends
     * the starting selection to the host.
     */
    private boolean initialLoad = true;
    /**
     * Taken from the parent of the group row being bound, so the group button's listener can
     * expand or collapse groups.
     */
    private ExpandableListView listView;
    /**
     * Cleared and refilled by collectSelectedPaths. The same list object is passed to the host on
     * each call.
     */
    ArrayList<String> selectedPaths = new ArrayList<String>();
    private PackageManager packageManager;
    HashMap<String, File> fileMap;
    /**
     * App entries of the "system cache" group, one per child row, supplying the name, package name
     * and cache size.
     */
    public ArrayList<AppInfo> junkItems = new ArrayList<>();
    /**
     * The total last formatted by updateTotalText, passed to the host together with the chosen
     * paths.
     */
    private String totalText;
    private PackageInfo packageInfo;
    /**
     * Child checkbox states keyed by child key. A missing entry reads as chosen in "Ad Cache" and
     * as not chosen in "APK", "Download" and "bin". A group checkbox click writes an entry for
     * every child of that group.
     */
    HashMap<String, Boolean> childSelection;
     /**
      * Whether the system cache group is chosen. It starts true to match that group's default, and
      * only its group checkbox changes it.
      */
     private boolean systemCacheChecked = true;
    /**
     * Stores the scan results and sets up per-group exclusions. It also makes the clean button
     * clickable and loads the archive icons, so both are ready before the first row is bound.
     */
    public JunkCleanAdapter(CleanResultFragment host, Context context, HashMap<String, HashMap<String, ArrayList<String>>> junkMap, ArrayList<String> groupKeys,
                            HashMap<String, Double> sizes, ArrayList<AppInfo> junkItems) {
        // On any null argument nothing is stored, which leaves junkMap null so getGroupCount
        // reports zero groups.
        if (host == null || context == null || junkMap == null || groupKeys == null || sizes == null || junkItems == null) {
            return;
        }

        this.context = context;
        this.junkMap = junkMap;
        this.groupKeys = groupKeys;
        groupSelection = new SparseBooleanArray(groupKeys.size());
        groupSelectionCopy = new SparseBooleanArray(groupKeys.size());
        // Past the null check, junkMap must hold an "APK" entry. Likewise sizes must hold "APK",
        // "Download" and "bin" entries, since those values are read here.
        apkGroupSelection = new SparseBooleanArray(junkMap.get("APK").size());
        this.host = host;
        excludedSizes = new HashMap<>();
        fileMap = new HashMap<>();
        excludedSizes.put("system cache", 0.0);
        excludedSizes.put("APK", sizes.get("APK"));
        excludedSizes.put("Ad Cache", 0.0);
        excludedSizes.put("Download", sizes.get("Download"));
        excludedSizes.put("bin",sizes.get("bin"));
        childSelection = new HashMap<>();
        this.sizes = sizes;
        this.junkItems = junkItems;
        // Both typefaces are loaded once from the app's assets and reused by every row bind.
        this.condensedTypeface = Typeface.createFromAsset(context.getAssets(),
                "fonts/RobotoCondensed-Regular.ttf");
        this.regularTypeface = Typeface.createFromAsset(context.getAssets(),
                "fonts/Roboto-Regular.ttf");
        ((LinearLayout) host.getRootView().findViewById(R.id.btn_clean_junk))
                .setClickable(true);
        packageManager = context.getPackageManager();
        loadApkIcons();
    }

    /**
     * Turns a child key into its row label. A key containing one of five marker phrases gets a
     * localized label; the checks run in this order, so the first matching phrase wins, and the
     * match is case-sensitive. Any other key shows its last path segment.
     */
    private String getItemTitle(String childKey) {
        String result;
        if (childKey.contains("Empty folders")) {
            result = context.getString(R.string.pc_empty_folder);
        } else if (childKey.contains("Face detection cache")) {
            result = context.getString(R.string.no_face_detection_cache);
        } else if (childKey.contains("Game cache")) {
            result = context.getString(R.string.pc_game_cache);
        } else if (childKey.contains("thumbnails")) {
            result = context.getString(R.string.pc_thumbnails);
        } else if (childKey.contains("Log"))
            result = context.getString(R.string.pc_log_file);
        else {
            // For example, "/sdcard/Download/a.pdf" yields "a.pdf". A trailing slash is dropped by
            // split, so "a/b/" yields "b", and a key with no slash is returned whole.
            String[] segments = childKey.split("/");
            result = segments[segments.length - 1].toString();
        }


        return result;
    }

    /**
     * For each APK child, parses the archive at the first path of its list and caches its icon
     * under that path. This lets getChildView draw icons without parsing files while the list
     * scrolls. Each child list must hold at least one path, since get(0) is read.
     */
    private void loadApkIcons() {
        iconCache = new HashMap<>();
        ArrayList<String> pathsList;
        pathsList = new ArrayList<>(junkMap.get("APK")
                .keySet());
        Drawable icon;
        for (int i = 0; i < junkMap.get("APK").size(); i++) {
            String apkPath = junkMap.get("APK").get(
                    pathsList.get(i)).get(0);
            packageInfo=packageManager.getPackageArchiveInfo(apkPath, 0);
             if (packageInfo != null) {
                // loadIcon reads resources from the application's source directories, so both are
                // pointed at the archive path before the icon is loaded.
                packageInfo.applicationInfo.sourceDir = apkPath;
                packageInfo.applicationInfo.publicSourceDir = apkPath;
                icon = packageInfo.applicationInfo.loadIcon(packageManager);
                iconCache.put(apkPath, icon);
            } else {
                 // A null entry is replaced by the launcher icon when the row is drawn.
                 iconCache.put(apkPath, null);
             }
        }
    }

    /**
     * Rebuilds selectedPaths from childSelection and sends it to the host with systemCacheChecked
     * and totalText, adding every path of each chosen child. "APK", "Download" and "bin" children
     * count only when their entry is true; "Ad Cache" children count unless their entry is false,
     * matching the checkmarks getChildView draws. System cache items are not listed; only the flag
     * tells the host about them. Callers run updateTotalText first so totalText is current.
     */
    private void collectSelectedPaths() {
        if (selectedPaths != null) {
            selectedPaths.clear();
        }
        ArrayList<String> pathsList;
        pathsList = new ArrayList<>(junkMap.get("APK")
                .keySet());
        // APK list
        for (int i = 0; i < junkMap.get("APK").size(); i++) {
            // A missing entry leaves an APK child out, because APK children start unchecked.
            Boolean status = childSelection.get(pathsList.get(i));
            if (status != null) {
                if (status == true) {
                    for (int j = 0; j < junkMap.get("APK").get(
                            pathsList.get(i)).size(); j++) {
                        selectedPaths.add(junkMap.get("APK").get(
                                pathsList.get(i)).get(j));
                    }

                }
            }
        }
        // ad cache list
        pathsList = new ArrayList<>(junkMap.get("Ad Cache")
                .keySet());
        for (int i = 0; i < junkMap.get("Ad Cache").size(); i++) {
            Boolean status = childSelection.get(pathsList.get(i));
            // A missing entry counts as chosen here, because Ad Cache children start checked.
            if (status == null || status == true) {
                for (int j = 0; j < junkMap.get("Ad Cache")
                        .get(pathsList.get(i)).size(); j++) {
                    selectedPaths.add(junkMap.get("Ad Cache").get(
                            pathsList.get(i)).get(j));
                }

            }
        }
        // download list
        pathsList = new ArrayList<>(junkMap.get("Download")
                .keySet());
        for (int i = 0; i < junkMap.get("Download").size(); i++) {
            // Download children need an explicit true, set either by a child click or by the group
            // checkbox.
            Boolean status = childSelection.get(pathsList.get(i));
            if (status != null) {
                if (status == true) {
                    for (int j = 0; j < junkMap.get("Download")
                            .get(pathsList.get(i)).size(); j++) {
                        selectedPaths.add(junkMap.get("Download").get(
                                pathsList.get(i)).get(j));
                    }

                }
            }
        }

        pathsList = new ArrayList<>(junkMap.get("bin")
                .keySet());
        for (int i = 0; i < junkMap.get("bin").size(); i++) {
            // Bin children follow the same rule as Download: only an explicit true adds their
            // paths.
            Boolean status = childSelection.get(pathsList.get(i));
            if (status != null) {
                if (status == true) {
                    for (int j = 0; j < junkMap.get("bin")
                            .get(pathsList.get(i)).size(); j++) {
                        selectedPaths.add(junkMap.get("bin").get(
                                pathsList.get(i)).get(j));
                    }

                }
            }
        }

        host.setSelectedJunk(selectedPaths, systemCacheChecked, totalText);

    }

    /**
     * Read application icon drawable.
     *
     * @param pkgName The pkgName is package name of the application.
     * @return Return application icon if find it, otherwise return default icon drawable.
     */
    public Drawable getAppIcon(String pkgName) {
        Drawable ret = null;
        try {
            // Besides a missing package, any other exception also falls back to the launcher icon.
            ret = context.getPackageManager().getApplicationIcon(pkgName);
        } catch (PackageManager.NameNotFoundException ex) {
            ret = context.getResources().getDrawable(R.drawable.ic_launcher);
        } catch (Exception ex) {
            ret = context.getResources().getDrawable(R.drawable.ic_launcher);
        }
        return ret;
    }
    /**
     * Maps the five fixed group keys to localized titles. Any other key is returned unchanged.
     */
    public String getGroupTitle(int groupPosition) {
        String group = (String) getGroup(groupPosition);
        if (group.equals("system cache"))
            group = context.getString(R.string.pc_system_cache);
        else if (group.equals("APK"))
            group = context.getString(R.string.pc_obsolete_apk);
        else if (group.equals("Download"))
            group = context.getString(R.string.pc_downloaded_file);
        else if (group.equals("Ad Cache"))
            group = context.getString(R.string.pc_ad_cache);
        else if (group.equals("bin"))
            group = context.getString(R.string.new_large_file);
        return group;
    }
    public void updateTotalText() {
        // Sums the five group sizes and subtracts the five exclusions. Example: group sizes 10, 5,
        // 2, 3 and 4 (system cache, APK, Ad Cache, Download, bin) with the starting exclusions 0,
        // 5, 0, 3 and 4 give 24 minus 12, so 12 is shown. All five keys must be present in both
        // maps, since each value is unboxed.
        double total = (sizes.get("system cache") + sizes.get("APK")
                + sizes.get("Ad Cache") + sizes.get("Download")+sizes.get("bin"))
                - excludedSizes.get("system cache")
                - excludedSizes.get("APK")
                - excludedSizes.get("Ad Cache")
                - excludedSizes.get("Download")-excludedSizes.get("bin");

        totalText = SizeFormatter.formatSize(total);

        ((TextView) host.getRootView().findViewById(R.id.tv_scanning))
                .setText(context
                        .getString(R.string.pc_clean) + " " + totalText);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        Object result;
        if (groupKeys.get(groupPosition).equals("system cache")) {
            result = junkItems.get(childPosition).getAppName();
        } else {
            childKeys = new ArrayList<>(junkMap.get(groupKeys.get(groupPosition)).keySet());
            result = childKeys.get(childPosition);
        }

        return (result);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return (childPosition);
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        View row = convertView;
        CleanItemViews holder;

        String childKey = (String) getChild(groupPosition, childPosition);
        String group = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.item_junk_clean, null);
            holder = new CleanItemViews();
            holder.itemButton = (RelativeLayout) row
                    .findViewById(R.id.btn_item_clean_junk);
            holder.nameText = (TextView) row.findViewById(R.id.tv_name_item);
            holder.sizeText = (TextView) row.findViewById(R.id.tv_size_item);
            holder.fileImage = (ImageView) row.findViewById(R.id.img_file);
            holder.checkImage = (ImageView) row.findViewById(R.id.img_cb);
            holder.appImage = (ImageView) row.findViewById(R.id.img_app);
            holder.imageLayout = (FrameLayout) row.findViewById(R.id.layout_img);
            holder.checkBoxLayout = (FrameLayout) row.findViewById(R.id.cb_item);
            holder.sizeText.setTypeface(regularTypeface);
            holder.nameText.setTypeface(regularTypeface);
            row.setTag(holder);
        } else {
            holder = (CleanItemViews) row.getTag();
        }



        if (group.contains("system cache")) {
            holder.nameText.setText(junkItems.get(childPosition).getAppName());
            // System cache rows show the app entry's cache size. Other rows look up their size in
            // sizes under the child key.
            holder.sizeText.setText(SizeFormatter.formatSize(junkItems.get(childPosition).cacheSize));
        } else {
            holder.nameText.setText(getItemTitle(childKey));
            holder.sizeText.setText(SizeFormatter
                    .formatSize(sizes.get(childKey)));
        }
        switch (group) {
            case "system cache":
                holder.nameText.setSelected(true);
                holder.checkBoxLayout.setTag(childKey);
                holder.appImage.setVisibility(View.VISIBLE);
                holder.imageLayout.setBackgroundResource(0);
                holder.fileImage.setVisibility(View.GONE);
                // The checkbox is hidden, so system cache apps can be chosen only through their
                // group checkbox.
                holder.checkBoxLayout.setVisibility(View.GONE);

                holder.itemButton.setTag(R.id.groupPosition, groupPosition);
                holder.itemButton.setTag(R.id.childPosition, childPosition);
                // The checkbox handlers read this position back from the check image to find the
                // child's size.
                holder.checkImage.setTag(childPosition);
                break;
            case "APK":
                holder.nameText.setSelected(true);
                holder.checkBoxLayout.setTag(childKey);
                holder.appImage.setVisibility(View.VISIBLE);
                holder.imageLayout.setBackgroundResource(0);
                holder.fileImage.setVisibility(View.GONE);
                holder.checkBoxLayout.setVisibility(View.VISIBLE);
                holder.itemButton.setTag(R.id.groupPosition, groupPosition);
                holder.itemButton.setTag(R.id.childPosition, childPosition);
                holder.checkImage.setTag(childPosition);

                // A missing entry draws unchecked, the APK default.
                if (childSelection.get(childKey) != null) {
                    if (childSelection.get(childKey).booleanValue() == true) {
                        holder.checkImage.setImageResource(R.drawable.ic_checked);
                        holder.checkImage.setColorFilter(context.getResources().getColor(R.color.color_cyan_1));
                    } else {
                        holder.checkImage.setImageResource(R.drawable.ic_uncheck);
                        holder.checkImage.setColorFilter(context.getResources().getColor(R.color.color_icon_notifi));
                    }
                } else {
                    holder.checkImage.setImageResource(R.drawable.ic_uncheck);
                    holder.checkImage.setColorFilter(context.getResources().getColor(R.color.color_icon_notifi));
                }
                holder.checkBoxLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The clicked view is the checkbox layout, whose tag is the child key. A
                        // missing entry toggles to true, since APK children start unchecked.
                        Boolean status = childSelection.get(v.getTag());
                        childSelection.put((String) v.getTag(),
                                status == null || !status);
                        // Choosing a child removes its size from the APK exclusion, and unchoosing
                        // adds it back. The size is found by indexing the APK key list with the
                        // position tag of the check image inside this layout. For example, with
                        // APK excluded at 5 and a child of size 1.5, the first click stores true
                        // and leaves 3.5 excluded.
                        if (childSelection.get(v.getTag()) == true) {
                            excludedSizes
                                    .put("APK",
                                            excludedSizes.get("APK")
                                                    - sizes.get(new ArrayList<String>(junkMap.get("APK").keySet()).get(Integer.parseInt(v.findViewById(R.id.img_cb).getTag().toString()))));
                        } else {
                            excludedSizes
                                    .put("APK",
                                            excludedSizes.get("APK")
                                                    + sizes.get(new ArrayList<String>(junkMap.get("APK").keySet()).get(Integer.parseInt(v.findViewById(R.id.img_cb).getTag().toString()))));
                        }
                        // Redrawing refreshes the checkmark and the group's size line. The total
                        // is recomputed before the selection is sent, so the host gets the new
                        // total text.
                        notifyDataSetChanged();
                        updateTotalText();
                        collectSelectedPaths();
                    }
                });
                break;
            case "Ad Cache":
                holder.fileImage.setVisibility(View.VISIBLE);
                holder.fileImage.setImageResource(R.drawable.ic_ad_cache);
                holder.appImage.setVisibility(View.GONE);
                holder.imageLayout.setBackgroundResource(R.drawable.image_group_scan_shape);
                holder.checkBoxLayout.setTag(childKey);
                holder.checkBoxLayout.setVisibility(View.VISIBLE);
                holder.itemButton.setTag(R.id.groupPosition, groupPosition);
                holder.itemButton.setTag(R.id.childPosition, childPosition);
                holder.checkImage.setTag(childPosition);
                if (childSelection.get(childKey) != null) {
                    if (childSelection.get(childKey).booleanValue() == true) {
                        holder.checkImage.setImageResource(R.drawable.ic_checked);
                        holder.checkImage.setColorFilter(context.getResources().getColor(R.color.color_cyan_1));
                    } else {
                        holder.checkImage.setImageResource(R.drawable.ic_uncheck);
                        holder.checkImage.setColorFilter(context.getResources().getColor(R.color.color_icon_notifi));
                    }
                } else {
                    // A missing entry draws checked, the Ad Cache default that
                    // collectSelectedPaths also assumes.
                    holder.checkImage.setImageResource(R.drawable.ic_checked);
                    holder.checkImage.setColorFilter(context.getResources().getColor(R.color.color_cyan_1));
                }

                holder.checkBoxLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Boolean status = childSelection.get(v.getTag());
                        // Here a missing entry toggles to false, because an Ad Cache child with no
                        // entry is shown checked. The first click therefore unchecks it and adds
                        // its size to the exclusion; for example, 0 plus a size of 2 gives 2.
                        childSelection.put((String) v.getTag(),
                                status != null && !status);
                        if (childSelection.get(v.getTag()) == true) {
                            excludedSizes
                                    .put("Ad Cache",
                                            excludedSizes.get("Ad Cache")
                                                    - sizes.get(new ArrayList<String>(junkMap.get("Ad Cache").keySet()).get(Integer.parseInt(v.findViewById(R.id.img_cb).getTag().toString()))));
                        } else {
                            excludedSizes
                                    .put("Ad Cache",
                                            excludedSizes.get("Ad Cache")
                                                    + sizes.get(new ArrayList<String>(junkMap.get("Ad Cache").keySet()).get(Integer.parseInt(v.findViewById(R.id.img_cb).getTag().toString()))));
                        }
                        notifyDataSetChanged();
                        updateTotalText();
                        collectSelectedPaths();
                    }
                });
                break;
            case "Download":
                holder.fileImage.setVisibility(View.VISIBLE);
                holder.fileImage.setImageResource(R.drawable.ic_file);
                holder.appImage.setVisibility(View.GONE);
                holder.imageLayout.setBackgroundResource(R.drawable.image_group_scan_shape);
                holder.checkBoxLayout.setTag(childKey);
                holder.checkBoxLayout.setVisibility(View.VISIBLE);
                holder.itemButton.setTag(R.id.groupPosition, groupPosition);
                holder.itemButton.setTag(R.id.childPosition, childPosition);
                holder.checkImage.setTag(childPosition);
                if (childSelection.get(childKey) != null) {
                    if (childSelection.get(childKey).booleanValue() == true) {
                        holder.checkImage.setImageResource(R.drawable.ic_checked);

                        holder.checkImage.setColorFilter(context.getResources().getColor(R.color.color_cyan_1));
                    } else {
                        holder.checkImage.setImageResource(R.drawable.ic_uncheck);
                        holder.checkImage.setColorFilter(context.getResources().getColor(R.color.color_icon_notifi));
                    }
                } else {
                    holder.checkImage.setImageResource(R.drawable.ic_uncheck);
                    holder.checkImage.setColorFilter(context.getResources().getColor(R.color.color_icon_notifi));
                }
                holder.checkBoxLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same toggle as APK: a missing entry becomes true, and the child's size
                        // leaves the Download exclusion.
                        Boolean status = childSelection.get(v.getTag());
                        childSelection.put((String) v.getTag(),
                                status == null || !status);
                        if (childSelection.get(v.getTag()) == true) {
                            excludedSizes
                                    .put("Download",
                                            excludedSizes.get("Download")
                                                    - sizes.get(new ArrayList<String>(junkMap.get("Download").keySet()).get(Integer.parseInt(v.findViewById(R.id.img_cb).getTag().toString()))));
                        } else {
                            excludedSizes
                                    .put("Download",
                                            excludedSizes.get("Download")
                                                    + sizes.get(new ArrayList<String>(junkMap.get("Download").keySet()).get(Integer.parseInt(v.findViewById(R.id.img_cb).getTag().toString()))));
                        }
                        notifyDataSetChanged();
                        updateTotalText();
                        collectSelectedPaths();
                    }
                });
                break;
            case "bin":
                holder.fileImage.setVisibility(View.VISIBLE);
                holder.fileImage.setImageResource(R.drawable.ic_file);
                holder.appImage.setVisibility(View.GONE);
                holder.imageLayout.setBackgroundResource(R.drawable.image_group_scan_shape);
                holder.checkBoxLayout.setTag(childKey);
                holder.checkBoxLayout.setVisibility(View.VISIBLE);
                holder.itemButton.setTag(R.id.groupPosition, groupPosition);
                holder.itemButton.setTag(R.id.childPosition, childPosition);
                holder.checkImage.setTag(childPosition);
                if (childSelection.get(childKey) != null) {
                    if (childSelection.get(childKey).booleanValue() == true) {
                        holder.checkImage.setImageResource(R.drawable.ic_checked);

                        holder.checkImage.setColorFilter(context.getResources().getColor(R.color.color_cyan_1));
                    } else {
                        holder.checkImage.setImageResource(R.drawable.ic_uncheck);
                        holder.checkImage.setColorFilter(context.getResources().getColor(R.color.color_icon_notifi));
                    }
                } else {
                    holder.checkImage.setImageResource(R.drawable.ic_uncheck);
                    holder.checkImage.setColorFilter(context.getResources().getColor(R.color.color_icon_notifi));
                }
                holder.checkBoxLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same toggle as APK, applied to the bin exclusion.
                        Boolean status = childSelection.get(v.getTag());
                        childSelection.put((String) v.getTag(),
                                status == null || !status);
                        if (childSelection.get(v.getTag()) == true) {
                            excludedSizes
                                    .put("bin",
                                            excludedSizes.get("bin")
                                                    - sizes.get(new ArrayList<String>(junkMap.get("bin").keySet()).get(Integer.parseInt(v.findViewById(R.id.img_cb).getTag().toString()))));
                        } else {
                            excludedSizes
                                    .put("bin",
                                            excludedSizes.get("bin")
                                                    + sizes.get(new ArrayList<String>(junkMap.get("bin").keySet()).get(Integer.parseInt(v.findViewById(R.id.img_cb).getTag().toString()))));
                        }
                        notifyDataSetChanged();
                        updateTotalText();
                        collectSelectedPaths();
                    }
                });
                break;
        }

        if (group.equals("APK")) {
            String key = junkMap.get(group).get(childKey).get(0);
            // The cached archive icon, or the launcher icon when the archive could not be parsed,
            // is handed to Glide as the placeholder drawable, sized 60 by 60.
            Glide.with(context).load("").placeholder(iconCache.get(key) == null ? context.getResources().getDrawable(R.drawable.ic_launcher) : iconCache.get(key)).override(60, 60).into(holder.appImage);
        } else if (group.equals("system cache")) {
            // System cache rows look up the installed app's icon by package name on each bind,
            // sized 40 by 40.
            Glide.with(context).load("").placeholder(getAppIcon(junkItems.get(childPosition).getPackageName())).override(40, 40).into(holder.appImage);
        }


        // Forwards the group and child positions stored in the tags to the host's child click
        // handler.
        holder.itemButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                host.onChildItemClick(Integer.parseInt(v.getTag(R.id.groupPosition)
                        .toString()), Integer.parseInt(v
                        .getTag(R.id.childPosition).toString()));
            }
        });
        return (row);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The system cache child count comes from junkItems; the other groups count their inner
        // map. Null fields, possible only after the constructor returned early, give zero.
        if (groupKeys != null && groupKeys.get(groupPosition).equals("system cache")) {
            return junkItems != null ? junkItems.size() : 0;
        } else
            return junkMap == null || groupKeys == null ? 0 : junkMap.get(groupKeys.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return (groupKeys.get(groupPosition));
    }

    @Override
    public int getGroupCount() {
        // Counts junkMap's groups, or zero when the constructor returned before storing it.
        return (junkMap == null ? 0 : junkMap.size());
    }

    @Override
    public long getGroupId(int groupPosition) {
        return (groupPosition);
    }
    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded,
                             View convertView, ViewGroup parent) {
        View row = convertView;
        final CleanGroupViews holder;

        // Get group
        String group = (String) getGroup(groupPosition);
        final String groupTitle = getGroupTitle(groupPosition);

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.group_item_junk_clean, null);
            holder = new CleanGroupViews();
            holder.moreButton = (ImageView) row.findViewById(R.id.btn_img_more);
            holder.nameText = (TextView) row.findViewById(R.id.tv_name_group);
            holder.sizeText = (TextView) row.findViewById(R.id.tv_size_group);
            holder.checkImage = (ImageView) row.findViewById(R.id.img_cb_group);
            holder.checkBoxLayout = (FrameLayout) row.findViewById(R.id.cb_group);
            row.setTag(holder);
        } else {
            holder = (CleanGroupViews) row.getTag();
        }

        // The parent is kept as the list so the group button's listener can expand or collapse
        // groups through it.
        listView = (ExpandableListView) parent;
        holder.nameText.setTypeface(regularTypeface);
        holder.sizeText.setTypeface(condensedTypeface);
        if (isExpanded) {
            holder.moreButton.setImageResource(R.drawable.ic_expand_less);
        } else {
            holder.moreButton.setImageResource(R.drawable.ic_expand_more);
        }
        holder.moreButton.setColorFilter(context.getResources().getColor(R.color.color_button_group_more));
        holder.nameText.setText(groupTitle);
        String sizeText = SizeFormatter
                .formatSize(sizes.get(group)
                        - excludedSizes.get(group));
        holder.sizeText.setText(sizeText);
        // The group position in the tag lets the shared listener act on whichever group this
        // recycled row now shows.
        holder.checkBoxLayout.setTag(groupPosition);
        if (group.equals("Ad Cache") || group.equals("system cache")) {
            // The default of true matches the initial state of these two groups: excludedSizes
            // starts at 0, so they show as fully included. The other groups default to false.
            if (groupSelection.get(groupPosition, true) == true) {
                holder.checkImage.setImageResource(R.drawable.ic_checked);
                holder.checkImage.setColorFilter(context.getResources().getColor(R.color.color_cyan_1));
            } else {
                holder.checkImage.setImageResource(R.drawable.ic_uncheck);
                holder.checkImage.setColorFilter(context.getResources().getColor(R.color.color_icon_notifi));
            }
        } else {
            // APK, Download and bin groups draw unchecked when they have no entry.
            if (groupSelection.get(groupPosition, false) == true) {
                holder.checkImage.setImageResource(R.drawable.ic_checked);
                holder.checkImage.setColorFilter(context.getResources().getColor(R.color.color_cyan_1));
            } else {
                holder.checkImage.setImageResource(R.drawable.ic_uncheck);
                holder.checkImage.setColorFilter(context.getResources().getColor(R.color.color_icon_notifi));
            }
        }
        holder.groupButton = (RelativeLayout) row
                .findViewById(R.id.btn_group_clean_junk);
        holder.groupButton.setTag(groupPosition);
        holder.groupButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Uses the expansion state captured at this bind and the group position from the
                // button's tag.
                if (isExpanded) {
                    listView.collapseGroup(Integer.parseInt(v.getTag()
                            .toString()));
                } else {
                    listView.expandGroup(Integer.parseInt(v.getTag()
                            .toString()));
                }

            }
        });

        // Runs on the first group bind only. It shows the initial total and sends the starting
        // selection to the host: the Ad Cache children plus the system cache flag. Later changes
        // arrive through the click handlers.
        if (initialLoad) {
            updateTotalText();
            collectSelectedPaths();
            initialLoad = false;
        }

        holder.checkBoxLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles the group flag using the same default used for drawing. The exclusion
                // becomes zero when the group is chosen, or the full group size when it is not.
                // For every group but system cache, the new state is also written into
                // childSelection for each child, so the child checkmarks and collectSelectedPaths
                // agree with the group.
                switch (groupKeys.get((Integer) v.getTag())) {
                    case "APK":
                        groupSelection
                                .put((Integer) v.getTag(),
                                        !groupSelection.get((Integer) v.getTag(),
                                                false));
                        groupSelectionCopy.put((Integer) v.getTag(), groupSelection.get((Integer) v.getTag()));
                        if (groupSelection.get((Integer) v.getTag())) {
                            excludedSizes.put("APK", 0.0);
                        } else {
                            excludedSizes.put("APK", sizes.get("APK"));
                        }
                        ArrayList<String> apkKeys = new ArrayList<>(
                                junkMap.get("APK").keySet());
                        for (String path : apkKeys) {
                            childSelection.put(path,
                                    groupSelection.get((Integer) v.getTag()));
                        }
                        break;
                    case "system cache":
                        // System cache has no per-child entries; its state reaches the host only
                        // through systemCacheChecked.
                        groupSelection
                                .put((Integer) v.getTag(),
                                        !groupSelection.get((Integer) v.getTag(),
                                                true));
                        groupSelectionCopy.put((Integer) v.getTag(), groupSelection.get((Integer) v.getTag()));
                        if (groupSelection.get((Integer) v.getTag())) {
                            excludedSizes.put("system cache", 0.0);
                            systemCacheChecked = true;
                        } else {
                            excludedSizes.put("system cache", sizes.get("system cache"));
                            systemCacheChecked = false;
                        }
                        break;
                    case "Download":
                        groupSelection
                                .put((Integer) v.getTag(),
                                        !groupSelection.get((Integer) v.getTag(),
                                                false));
                        groupSelectionCopy.put((Integer) v.getTag(), groupSelection.get((Integer) v.getTag()));
                        if (groupSelection.get((Integer) v.getTag())) {
                            excludedSizes.put("Download", 0.0);
                        } else {
                            excludedSizes.put("Download", sizes.get("Download"));
                        }
                        ArrayList<String> downloadKeys = new ArrayList<>(
                                junkMap.get("Download").keySet());
                        for (String path : downloadKeys) {
                            childSelection.put(path,
                                    groupSelection.get((Integer) v.getTag()));
                        }
                        break;
                    case "Ad Cache":
                        // Ad Cache reads with default true, so the first click on a fresh group
                        // unchecks it. The exclusion becomes the full Ad Cache size and every ad
                        // child is stored as false; for example, with a group size of 2 the total
                        // drops by 2.
                        groupSelection
                                .put((Integer) v.getTag(),
                                        !groupSelection.get((Integer) v.getTag(),
                                                true));
                        groupSelectionCopy.put((Integer) v.getTag(), groupSelection.get((Integer) v.getTag()));
                        if (groupSelection.get((Integer) v.getTag())) {
                            excludedSizes.put("Ad Cache", 0.0);
                        } else {
                            excludedSizes.put("Ad Cache",
                                    sizes.get("Ad Cache"));
                        }
                        ArrayList<String> adCacheKeys = new ArrayList<>(
                                junkMap.get("Ad Cache").keySet());
                        for (String path : adCacheKeys) {
                            childSelection.put(path,
                                    groupSelection.get((Integer) v.getTag()));
                        }
                        break;
                    case "bin":
                        groupSelection
                                .put((Integer) v.getTag(),
                                        !groupSelection.get((Integer) v.getTag(),
                                                false));
                        groupSelectionCopy.put((Integer) v.getTag(), groupSelection.get((Integer) v.getTag()));
                        if (groupSelection.get((Integer) v.getTag())) {
                            excludedSizes.put("bin", 0.0);
                        } else {
                            excludedSizes.put("bin", sizes.get("bin"));
                        }
                        ArrayList<String> binKeys = new ArrayList<>(
                                junkMap.get("bin").keySet());
                        for (String path : binKeys) {
                            childSelection.put(path,
                                    groupSelection.get((Integer) v.getTag()));
                        }
                        break;
                }

                // Same order as in the child handlers: redraw, recompute the total, then send the
                // selection.
                notifyDataSetChanged();
                updateTotalText();
                collectSelectedPaths();
            }
        });
        return (row);
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they do not stay tied to an item when the data changes.
        return (false);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return (true);
    }
}
