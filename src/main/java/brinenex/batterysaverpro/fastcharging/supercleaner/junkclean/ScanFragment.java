/*
 * Displays the live state of a junk scan. onCreateView finds the two text views, and showProgress
 * writes the current path and the formatted running total into them.
 */
package brinenex.batterysaverpro.fastcharging.supercleaner.junkclean;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import brinenex.batterysaverpro.fastcharging.supercleaner.R;
import brinenex.batterysaverpro.fastcharging.supercleaner.utils.SizeFormatter;

/**
 * Shows a running junk scan: the folder or app being read and the junk found so far. JunkScanner
 * feeds it on the UI thread.
 */
public class ScanFragment extends Fragment {
  private TextView pathText;
  private TextView sizeText;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_junk_scan, container, false);
    pathText = (TextView) view.findViewById(R.id.tv_scan_path);
    sizeText = (TextView) view.findViewById(R.id.tv_scan_size);
    return view;
  }

  /**
   * Progress that arrives before the view exists is skipped; the next update shows the total.
   */
  public void showProgress(String path, double junkBytes) {
    // pathText and sizeText are both set in onCreateView, so checking one covers both.
    if (pathText != null) {
      pathText.setText(path);
      sizeText.setText(SizeFormatter.formatSize(junkBytes));
    }
  }
}
