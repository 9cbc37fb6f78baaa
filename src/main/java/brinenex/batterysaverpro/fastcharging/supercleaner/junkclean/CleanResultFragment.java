/*
 * Shows a finished junk scan in an expandable list, with groups in JunkScanner.TYPES order and the
 * total of all types on top. It takes the scanner's maps through its constructor and passes them,
 * together with itself, to JunkCleanAdapter. onChildItemClick opens a detail dialog for one item,
 * and setSelectedJunk hands a chosen set of paths to ActivityCleanJunk. The static selectedPaths
 * carries the opened item's paths to the dialog and is reset in onDestroy.
 */
package brinenex.batterysaverpro.fastcharging.supercleaner.junkclean;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import brinenex.batterysaverpro.fastcharging.supercleaner.R;
import brinenex.batterysaverpro.fastcharging.supercleaner.junkclean.adapter.JunkCleanAdapter;
import brinenex.batterysaverpro.fastcharging.supercleaner.junkclean.scanner.JunkScanner;
import brinenex.batterysaverpro.fastcharging.supercleaner.model.AppInfo;
import brinenex.batterysaverpro.fastcharging.supercleaner.utils.DialogManager;
import brinenex.batterysaverpro.fastcharging.supercleaner.utils.SizeFormatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The scan result: the junk groups and their files with check boxes, and the total found. The
 * choice goes to the activity, which cleans it.
 */
public class CleanResultFragment extends Fragment {
  /**
   * Paths of the item whose detail dialog is open; the dialog lists and deletes these.
   */
  public static ArrayList<String> selectedPaths = new ArrayList<String>();
  private ActivityCleanJunk activity;
  private HashMap<String, Double> sizes;
  private HashMap<String, HashMap<String, ArrayList<String>>> junkByType;
  private ArrayList<AppInfo> appCaches;
  private JunkCleanAdapter adapter;

  /**
   * The maps are held, not copied, so the adapter and the dialogs see the scanner's own data.
   */
  public CleanResultFragment(ActivityCleanJunk activity, HashMap<String, Double> sizes,
                             HashMap<String, HashMap<String, ArrayList<String>>> junkByType, ArrayList<AppInfo> appCaches) {
    this.activity = activity;
    this.sizes = sizes;
    this.junkByType = junkByType;
    this.appCaches = appCaches;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_junk_clean_result, container, false);
    adapter = new JunkCleanAdapter(this, activity, junkByType, new ArrayList<String>(Arrays.asList(JunkScanner.TYPES)), sizes, appCaches);
    ((ExpandableListView) view.findViewById(R.id.list_junk)).setAdapter(adapter);
    // Sums every type's bytes. JunkScanner puts 0.0 for every entry of TYPES at the start, so
    // sizes.get never unboxes a null here.
    double total = 0;
    for (String type : JunkScanner.TYPES) {
      total += sizes.get(type);
    }
    ((TextView) view.findViewById(R.id.tv_junk_found)).setText(SizeFormatter.formatSize(total));
    return view;
  }

  /**
   * The activity's content view, which holds the Clean button and its label.
   */
  public View getRootView() {
    return activity.findViewById(android.R.id.content);
  }

  public void setSelectedJunk(ArrayList<String> paths, boolean clearSystemCache, String sizeText) {
    activity.setCleanupData(paths, clearSystemCache, sizeText);
  }

  /**
   * Opens the detail dialog of one item: an app's cache or one junk entry with its paths.
   */
  public void onChildItemClick(int groupPosition, int childPosition) {
    // The group object is cast to its type name.
    String type = (String) adapter.getGroup(groupPosition);
    String title;
    double size;
    // The first type, "system cache", is listed from appCaches, so childPosition indexes that list
    // and paths are keyed by package name. Every other type uses the child text as the key into
    // both sizes and junkByType; e.g. in the APK group a child "/sdcard/a.apk" looks up its size
    // and paths under that same path.
    if (type.equals(JunkScanner.TYPES[0])) {
      AppInfo app = appCaches.get(childPosition);
      title = app.getAppName().toString();
      size = app.cacheSize;
      selectedPaths = junkByType.get(type).get(app.getPackageName());
    } else {
      title = (String) adapter.getChild(groupPosition, childPosition);
      // This works because JunkScanner.add stores a per-key total in sizes next to the per-type
      // totals.
      size = sizes.get(title);
      selectedPaths = junkByType.get(type).get(title);
    }
    new DialogManager(activity).showJunkFileDetailDialog(title, size);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Replaces the static list so that this screen's paths are not left behind for the next one.
    selectedPaths = new ArrayList<String>();
  }
}
