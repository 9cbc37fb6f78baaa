/*
 * Draws the day's battery-percent history as a line chart over a 24-hour x axis. onCreateView
 * creates the PowerDoctorDbHelper and configures the chart once. Every onResume then re-reads the
 * records fetched with BatteryConstants.TAG_TODAY, sorts them, splits them into a dashed series, a
 * solid series and an icon series, and redraws. Both fields are set in onCreateView and used by
 * the later loadChartData call, so that call order is required. Load errors are only logged, and
 * the chart keeps whatever it showed before.
 */
package brinenex.batterysaverpro.fastcharging.supercleaner.batteryusage;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import brinenex.batterysaverpro.fastcharging.supercleaner.R;
import brinenex.batterysaverpro.fastcharging.supercleaner.database.PowerDoctorDbHelper;
import brinenex.batterysaverpro.fastcharging.supercleaner.utils.AppUtils;
import brinenex.batterysaverpro.fastcharging.supercleaner.utils.BatteryConstants;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.ArrayList;
import java.util.Collections;

public class TodayUsageFragment extends Fragment {
    /**
     * Created in onCreateView with the hosting activity, and the only source of history records
     * for loadChartData.
     */
    private PowerDoctorDbHelper historyStore;
    /**
     * Bound in initChart; loadChartData and onResume both use it, so both rely on onCreateView
     * having run first.
     */
    private LineChart chart;

    /**
     * Replaces the chart's data with a fresh LineData built from the store. An empty record list
     * leaves the existing data, or the no-data text, untouched.
     */
    private void loadChartData() {
        try {
            ArrayList<BatteryUsageRecords.BatteryHistory> valuesBatteryHistory = historyStore.getBatteryHistory(BatteryConstants.TAG_TODAY);
            // Sorting before the split is what makes index i + 1 the neighbouring record when a
            // dashed segment is built below.
            Collections.sort(valuesBatteryHistory, new AppUtils.TimeComparator());
            Log.i("usage.log", "BATTERY_TODAY size = " + valuesBatteryHistory.size());
            for (int i = 0; i < valuesBatteryHistory.size(); i++) {
                Log.i("usage.log", "BATTERY_TODAY valuesBatteryHistory i = " + i + " / ID = " + valuesBatteryHistory.get(i).id + " / Time = " + valuesBatteryHistory.get(i).time + " / Per = "
                        + valuesBatteryHistory.get(i).percent + " / Tag = " + valuesBatteryHistory.get(i).tag);
            }

            // Only a non-empty list builds new data; with zero records nothing is set on the
            // chart.
            if (valuesBatteryHistory != null && (valuesBatteryHistory == null || valuesBatteryHistory.size() != 0)) {
                LineData data = new LineData();
                // values1 holds dashed-segment endpoints, values2 the solid line, and values3 the
                // icon markers.
                ArrayList<Entry> values1 = new ArrayList<Entry>();
                ArrayList<Entry> values2 = new ArrayList<Entry>();
                ArrayList<Entry> values3 = new ArrayList<Entry>();

                for (int i = 0; i < valuesBatteryHistory.size(); i++) {
                    // A dashed-tagged record is drawn as a dashed segment up to the following record
                    if (valuesBatteryHistory.get(i).tag == BatteryConstants.TAG_DASHED && i + 1 < valuesBatteryHistory.size()) {
                        // For example, a dashed record at 8.0 h / 60% followed by one at 9.0 h /
                        // 55% adds (8.0, 60) and (9.0, 55), so the dashed line reaches the next
                        // reading. A dashed record that is last in the list adds nothing.
                        values1.add(new Entry(valuesBatteryHistory.get(i).time, valuesBatteryHistory.get(i).percent));
                        values1.add(new Entry(valuesBatteryHistory.get(i + 1).time, valuesBatteryHistory.get(i + 1).percent));
                    }

                    // Every record not tagged dashed, point-tagged ones included, joins the solid
                    // line, so a point record appears both here and in values3.
                    if (valuesBatteryHistory.get(i).tag != BatteryConstants.TAG_DASHED) {
                        values2.add(new Entry(valuesBatteryHistory.get(i).time, valuesBatteryHistory.get(i).percent));
                    }

                    if (valuesBatteryHistory.get(i).tag == BatteryConstants.TAG_POINT) {
                        // The icon drawable is carried on the entry itself. set3 draws icons and
                        // no circles, so these entries show as markers.
                        values3.add(new Entry(valuesBatteryHistory.get(i).time, valuesBatteryHistory.get(i).percent, getResources().getDrawable(R.drawable.icon_point)));
                    }
                }

                LineDataSet set1 = new LineDataSet(values1, "");
                set1.setColor(BatteryConstants.CHART_COLOR);
                // Dash and gap lengths of 10, with phase 0.
                set1.enableDashedLine(10f, 10f, 0f);
                set1.setDrawCircles(false);
                set1.setLineWidth(1.5f);
                set1.setDrawValues(false);

                LineDataSet set2 = new LineDataSet(values2, "");
                set2.setMode(LineDataSet.Mode.LINEAR);
                set2.setColor(BatteryConstants.CHART_COLOR);
                set2.setCircleColor(BatteryConstants.CHART_COLOR);
                set2.setDrawCircles(true);
                set2.setDrawCircleHole(false);
                set2.setLineWidth(3f);
                // Small filled dots mark each reading on the solid line.
                set2.setCircleRadius(1.4f);
                set2.setFormLineWidth(3f);
                set2.setDrawValues(false);

                LineDataSet set3 = new LineDataSet(values3, "");
                set3.setColor(BatteryConstants.CHART_COLOR);
                set3.setCircleColor(BatteryConstants.CHART_COLOR);
                set3.setDrawIcons(true);
                set3.setLineWidth(3f);
                set3.setCircleRadius(3f);
                set3.setDrawCircleHole(false);
                set3.setDrawCircles(false);
                set3.setDrawValues(false);

                // Drawable fills are used only from API 18 on; older devices get the lines without
                // a fill.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    set2.setDrawFilled(true);
                    set1.setDrawFilled(true);
                    set3.setDrawFilled(true);
                    // A single drawable instance is shared by all three sets.
                    Drawable drawable = ContextCompat.getDrawable(getActivity(), BatteryConstants.CHART_FILL);
                    set1.setFillDrawable(drawable);
                    set2.setFillDrawable(drawable);
                    set3.setFillDrawable(drawable);
                } else {
                    set2.setDrawFilled(false);
                    set1.setDrawFilled(false);
                    set3.setDrawFilled(false);
                }

                // Sets with no entries are left out, so a day without dashed or point records
                // shows only the solid line.
                if (values1.size() > 0) data.addDataSet(set1);
                if (values2.size() > 0) data.addDataSet(set2);
                if (values3.size() > 0) data.addDataSet(set3);
                chart.setData(data);
                // Animates the y values in over 1000 ms each time data is loaded, which means on
                // each resume.
                chart.animateY(1000, Easing.EasingOption.EaseInCirc);
            }
        } catch (Exception e) {
            // Any failure, including one from the store or from resources, ends here, and the
            // chart is left as it was.
            Log.i("usage.log", "FragmentBatteryUsageToday ex = " + e.getMessage());
        }
    }

    /**
     * The arguments are an empty Bundle; the fragment reads nothing from them.
     */
    public static TodayUsageFragment newInstance() {
        Bundle args = new Bundle();
        TodayUsageFragment frg = new TodayUsageFragment();
        frg.setArguments(args);
        return frg;
    }

    /**
     * One-time chart setup with no legend, grid background, description or touch. Only the bottom
     * x axis and the left y axis are shown.
     */
    private void initChart(View view) {
        chart = (LineChart) view.findViewById(R.id.today_chart);
        chart.setDescription(null);
        Legend l = chart.getLegend();
        l.setEnabled(false);
        chart.setDrawGridBackground(false);
        chart.setTouchEnabled(false);
        chart.setNoDataText(getString(R.string.no_chart_data_available));
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        // Values are hours of the day as decimals, shown as HH:mm
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // For example, 13.5 gives hour 13 and min 30, so "13:30", while 7.25 gives
                // "07:15". Minutes are truncated by the int cast, not rounded.
                int hour = (int) value;
                int min = (int) ((value - hour) * 60);
                return (hour < 10 ? "0" + hour : hour) + ":" + (min < 10 ? "0" + min : min);
            }
        });

        // The 0.1 margin on each side keeps readings at 00:00 and 24:00 a little inside the axis
        // ends.
        xAxis.setAxisMinimum(-0.1f);
        xAxis.setAxisMaximum(24.1f);
        xAxis.setAxisLineColor(getActivity().getResources().getColor(R.color.axis_line_color));
        xAxis.setTextColor(getActivity().getResources().getColor(R.color.color_text_chart));

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setDrawZeroLine(false);
        leftAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                String unit = (int) value + "%";
                // A 0 label is blanked; 50 shows as "50%", with any fraction dropped by the cast.
                return value == 0 ? "" : unit;
            }
        });

        // The -5 to 105 range leaves room so 0% and 100% readings are not drawn on the border.
        leftAxis.setAxisMaximum(105f);
        leftAxis.setAxisMinimum(-5f);
        leftAxis.enableGridDashedLine(10f, 10f, 0);

        leftAxis.setTextColor(getActivity().getResources().getColor(R.color.color_text_chart));
        leftAxis.setGridColor(getActivity().getResources().getColor(R.color.color_grid_chart));
        leftAxis.setAxisLineColor(getActivity().getResources().getColor(R.color.axis_line_color));

        YAxis rightAxis = chart.getAxisRight();
        // Only the left axis carries the percent labels.
        rightAxis.setEnabled(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_battery_usage_today, container, false);
        // Must exist before onResume calls loadChartData.
        historyStore = new PowerDoctorDbHelper(getActivity());
        initChart(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here rather than in onCreateView refreshes the chart each time the fragment
        // comes back to the foreground.
        loadChartData();
        // Forces a redraw with whatever data loadChartData left in place.
        chart.invalidate();
    }
}
