/*
 * Draws the battery-percent history fetched with BatteryConstants.TAG_YESTERDAY as a line chart
 * over a 24-hour x axis. onCreateView creates the store and configures the chart once. Each
 * onResume then re-reads and sorts the records, splits them into a dashed series and a solid
 * series, and redraws. The fields set in onCreateView are needed by the later load, and any error
 * during loading is only logged.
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

public class YesterdayUsageFragment extends Fragment {
    /**
     * Created in onCreateView and read only by loadChartData.
     */
    private PowerDoctorDbHelper historyStore;
    /**
     * Bound in initChart; onResume and loadChartData depend on onCreateView having set it.
     */
    private LineChart chart;

    /**
     * Rebuilds the chart's LineData from the store's records. With no records the previous data or
     * the no-data text stays.
     */
    private void loadChartData() {
        try {
            ArrayList<BatteryUsageRecords.BatteryHistory> valuesBatteryHistory = historyStore.getBatteryHistory(BatteryConstants.TAG_YESTERDAY);
            // Sorting first makes i + 1 the neighbouring record used as the end of a dashed
            // segment.
            Collections.sort(valuesBatteryHistory, new AppUtils.TimeComparator());
            Log.i("usage.log", "BATTERY_YESTERDAY size = " + valuesBatteryHistory.size());
            for (int i = 0; i < valuesBatteryHistory.size(); i++) {
                Log.i("usage.log", "BATTERY_YESTERDAY valuesBatteryHistory i = " + i + " / ID = " + valuesBatteryHistory.get(i).id + " / Time = " + valuesBatteryHistory.get(i).time + " / Per = "
                        + valuesBatteryHistory.get(i).percent + " / Tag = " + valuesBatteryHistory.get(i).tag);
            }
            // Zero records skips building, so the chart is not given new data.
            if (valuesBatteryHistory != null && (valuesBatteryHistory == null || valuesBatteryHistory.size() != 0)) {
                LineData data = new LineData();
                // values1 collects dashed-segment endpoints and values2 the solid line.
                ArrayList<Entry> values1 = new ArrayList<Entry>();
                ArrayList<Entry> values2 = new ArrayList<Entry>();

                for (int i = 0; i < valuesBatteryHistory.size(); i++) {
                    // A dashed-tagged record is drawn as a dashed segment up to the following record
                    if (valuesBatteryHistory.get(i).tag == BatteryConstants.TAG_DASHED && i + 1 < valuesBatteryHistory.size()) {
                        // For example, a dashed record at 22.0 h / 40% before one at 23.5 h / 35%
                        // adds both points, drawing a dashed line between them. A dashed record
                        // that comes last adds nothing.
                        values1.add(new Entry(valuesBatteryHistory.get(i).time, valuesBatteryHistory.get(i).percent));
                        values1.add(new Entry(valuesBatteryHistory.get(i + 1).time, valuesBatteryHistory.get(i + 1).percent));
                    }

                    // Each record not tagged dashed becomes a point on the solid line.
                    if (valuesBatteryHistory.get(i).tag != BatteryConstants.TAG_DASHED) {
                        values2.add(new Entry(valuesBatteryHistory.get(i).time, valuesBatteryHistory.get(i).percent));
                    }
                }

                LineDataSet set1 = new LineDataSet(values1, "");
                set1.setColor(BatteryConstants.CHART_COLOR);
                // Dash and gap lengths of 10, with phase 0.
                set1.enableDashedLine(10f, 10f, 0f);
                set1.setDrawCircles(false);
                // The dashed line is drawn thinner than the 3-pixel solid line.
                set1.setLineWidth(1f);
                set1.setDrawValues(false);

                LineDataSet set2 = new LineDataSet(values2, "");
                set2.setMode(LineDataSet.Mode.LINEAR);
                set2.setColor(BatteryConstants.CHART_COLOR);
                set2.setCircleColor(BatteryConstants.CHART_COLOR);
                set2.setDrawCircles(true);
                set2.setDrawCircleHole(false);
                set2.setLineWidth(3f);
                set2.setCircleRadius(1.4f);
                set2.setFormLineWidth(3f);
                set2.setDrawValues(false);

                // Drawable fills are applied only from API 18 on; older devices draw unfilled
                // lines.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    set2.setDrawFilled(true);
                    set1.setDrawFilled(true);
                    // A single drawable instance is shared by both sets.
                    Drawable drawable = ContextCompat.getDrawable(getActivity(), BatteryConstants.CHART_FILL);
                    set1.setFillDrawable(drawable);
                    set2.setFillDrawable(drawable);
                } else {
                    set2.setDrawFilled(false);
                    set1.setDrawFilled(false);
                }

                // Empty sets are not added, so a day without dashed records shows only the solid
                // line.
                if (values1.size() > 0) data.addDataSet(set1);
                if (values2.size() > 0) data.addDataSet(set2);

                chart.setData(data);
                // Animates the y values in over 1000 ms on every load, which means on each resume.
                chart.animateY(1000, Easing.EasingOption.EaseInCirc);
            }
        } catch (Exception e) {
            // Any exception during loading is logged here, and the chart keeps its earlier state.
            Log.i("usage.log", "FragmentBatteryUsageToday ex = " + e.getMessage());
        }
    }

    /**
     * The arguments are an empty Bundle and are never read.
     */
    public static YesterdayUsageFragment newInstance() {
        Bundle args = new Bundle();
        YesterdayUsageFragment frg = new YesterdayUsageFragment();
        frg.setArguments(args);
        return frg;
    }

    /**
     * One-time chart setup with no legend, description, grid background or touch. Only the bottom
     * x axis and the left y axis are shown.
     */
    private void initChart(View view) {
        chart = (LineChart) view.findViewById(R.id.yesterday_chart);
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
                // For example, 9.75 gives hour 9 and min 45, so "09:45". Minutes are truncated by
                // the int cast, not rounded.
                int hour = (int) value;
                int min = (int) ((value - hour) * 60);
                return (hour < 10 ? "0" + hour : hour) + ":" + (min < 10 ? "0" + min : min);
            }
        });

        // Unlike a padded range, 0 to 24 puts readings at 00:00 and 24:00 exactly on the axis
        // ends.
        xAxis.setAxisMinimum(0f);
        xAxis.setAxisMaximum(24f);
        xAxis.setAxisLineColor(getActivity().getResources().getColor(R.color.axis_line_color));
        xAxis.setTextColor(getActivity().getResources().getColor(R.color.color_text_chart));

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setDrawZeroLine(false);

        leftAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                String unit = (int) value + "%";
                // A 0 label is blanked; 80 shows as "80%", with any fraction dropped by the cast.
                return value == 0 ? "" : unit;
            }
        });

        // The -5 to 105 range keeps 0% and 100% readings off the border.
        leftAxis.setAxisMaximum(105f);
        leftAxis.setAxisMinimum(-5f);
        leftAxis.enableGridDashedLine(10f, 10f, 0);

        leftAxis.setTextColor(getActivity().getResources().getColor(R.color.color_text_chart));
        // The grid lines use the same color as the axis text.
        leftAxis.setGridColor(getActivity().getResources().getColor(R.color.color_text_chart));
        leftAxis.setAxisLineColor(getActivity().getResources().getColor(R.color.axis_line_color));

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_battery_usage_yesterday, container, false);
        // Must exist before onResume triggers loadChartData.
        historyStore = new PowerDoctorDbHelper(getActivity());
        initChart(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume so the chart reflects the store's current records.
        loadChartData();
        // Redraws with whatever data the load left in place.
        chart.invalidate();
    }
}
