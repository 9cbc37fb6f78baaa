/*
 * Plots battery percentage across the day before yesterday as a line chart. onCreateView inflates
 * the layout, opens a PowerDoctorDbHelper, and sets the axes and styling once. Each onResume
 * reloads that day's records, sorts them, and splits them into a solid line of ordinary readings
 * and a dashed line of charging spans, which it hands to the chart. Any exception while loading is
 * caught and logged.
 */
package brinenex.batterysaverpro.fastcharging.supercleaner.batteryusage;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import brinenex.batterysaverpro.fastcharging.supercleaner.R;
import brinenex.batterysaverpro.fastcharging.supercleaner.batteryusage.BatteryUsageRecords.BatteryHistory;
import brinenex.batterysaverpro.fastcharging.supercleaner.database.PowerDoctorDbHelper;
import brinenex.batterysaverpro.fastcharging.supercleaner.utils.AppUtils;
import brinenex.batterysaverpro.fastcharging.supercleaner.utils.BatteryConstants;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.ArrayList;
import java.util.Collections;

public class BeforeYesterdayFragment extends Fragment {
    /**
     * Views.
     */
    private LineChart chart;
    /**
     * Created in onCreateView, which runs before onResume, so it is set when loading starts.
     */
    private PowerDoctorDbHelper dataStore;

    private void loadBeforeYesterdayData() {
        try {
            ArrayList<BatteryHistory> valuesBatteryHistory;
            // Sorted with AppUtils.TimeComparator so that record i + 1 in the loop below is the
            // one that follows record i in that order.
            valuesBatteryHistory = dataStore.getBatteryHistory(BatteryConstants.TAG_BEFORE_YESTERDAY);
            Collections.sort(valuesBatteryHistory, new AppUtils.TimeComparator());

            Log.i("usage.debug", "BATTERY_BEFORE_YESTERDAY size = " + valuesBatteryHistory.size());

            for (int i = 0; i < valuesBatteryHistory.size(); i++) {
                Log.i("usage.debug", "BATTERY_BEFORE_YESTERDAY valuesBatteryHistory i = " + i
                        + " / ID = " + valuesBatteryHistory.get(i).id
                        + " / Time = " + valuesBatteryHistory.get(i).time
                        + " / Per = " + valuesBatteryHistory.get(i).percent
                        + " / Tag = " + valuesBatteryHistory.get(i).tag);
            }

            // An empty list sets no data, so the chart keeps its no-data text or whatever it
            // showed before.
            if (valuesBatteryHistory == null || (valuesBatteryHistory != null && valuesBatteryHistory.size() == 0)) {

            }
            else {
                LineData data = new LineData();
                ArrayList<Entry> valuesCharging = new ArrayList<>();
                ArrayList<Entry> values = new ArrayList<>();

                for (int i = 0; i < valuesBatteryHistory.size(); i++) {
                    // A charging record adds both itself and the next record, so the dashed span
                    // reaches the following reading. A last charging record has none and is skipped.
                    if (valuesBatteryHistory.get(i).tag == BatteryConstants.TAG_DASHED && i + 1 < valuesBatteryHistory.size()) {
                        valuesCharging.add(new Entry(valuesBatteryHistory.get(i).time, valuesBatteryHistory.get(i).percent));
                        valuesCharging.add(new Entry(valuesBatteryHistory.get(i + 1).time, valuesBatteryHistory.get(i + 1).percent));
                    }

                    // Every record that is not a charging record goes only to the solid series, so
                    // a charging record appears only in the dashed one. Example: A normal, B
                    // charging and C normal give solid A, C and dashed B, C.
                    if (valuesBatteryHistory.get(i).tag != BatteryConstants.TAG_DASHED) {
                        values.add(new Entry(valuesBatteryHistory.get(i).time, valuesBatteryHistory.get(i).percent));
                    }
                }

                LineDataSet dataSetCharging = new LineDataSet(valuesCharging, ""/* legend */);
                dataSetCharging.setColor(BatteryConstants.CHART_COLOR);
                // Uses dashes of 10 with gaps of 10 and no phase; with circles off, this line
                // stands apart from the solid line of readings.
                dataSetCharging.enableDashedLine(10f, 10f, 0f);
                dataSetCharging.setDrawCircles(false);
                dataSetCharging.setLineWidth(1f);
                dataSetCharging.setDrawValues(false);

                LineDataSet dataSet = new LineDataSet(values, ""/* legend */);
                dataSet.setMode(LineDataSet.Mode.LINEAR);
                dataSet.setColor(BatteryConstants.CHART_COLOR);
                dataSet.setCircleColor(BatteryConstants.CHART_COLOR);
                dataSet.setDrawCircles(true);
                dataSet.setDrawCircleHole(false);
                dataSet.setLineWidth(3f);
                dataSet.setCircleRadius(1.4f);
                dataSet.setFormLineWidth(3f);
                dataSet.setDrawValues(false);
                dataSet.setDrawValues(false);

                // data fill chart
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    dataSet.setDrawFilled(true);
                    dataSetCharging.setDrawFilled(true);
                    Drawable drawable = android.support.v4.content.ContextCompat.getDrawable(getActivity(),
                            BatteryConstants.CHART_FILL);
                    dataSetCharging.setFillDrawable(drawable);
                    dataSet.setFillDrawable(drawable);
                } else {
                    dataSet.setDrawFilled(false);
                    dataSetCharging.setDrawFilled(false);
                }

                // An empty series is left out, so a day of only charging records draws just the
                // dashed line.
                if (valuesCharging.size() > 0) {
                    data.addDataSet(dataSetCharging);
                }
                if (values.size() > 0) {
                    data.addDataSet(dataSet);
                }

                chart.setData(data);
                chart.animateY(1000, Easing.EasingOption.EaseInCirc);
            }

        } catch (Exception ex) {
            Log.i("usage.debug", "FragmentBatteryUsageToday ex = " + ex.getMessage());
        }
    }


    /**
     * Carries an empty argument bundle; the fragment reads no arguments.
     */
    public static BeforeYesterdayFragment newInstance() {
        Bundle args = new Bundle();
        BeforeYesterdayFragment fragment = new BeforeYesterdayFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void setupChart(View view) {
        /**
         * Setup system chart.
         */
        chart = (LineChart) view.findViewById(R.id.before_yesterday_chart);

        chart.setDescription(null);
        chart.getLegend().setEnabled(false);
        chart.setDrawGridBackground(false);
        // With touch off, the chart cannot be selected, dragged or zoomed.
        chart.setTouchEnabled(false);

        chart.setNoDataText(getString(R.string.no_chart_data_available));

        XAxis xAxis = chart.getXAxis();

        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);

        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // The x value is read as hours with a fraction: 13.5 gives "13:30" and 9.25 gives
                // "09:15". Minutes are truncated, so 9.999 gives "09:59".
                int hour = (int) value;
                int minute = (int)((value - (int)value) * 60);
                return (hour < 10 ? ("0" + hour) : hour) + ":" + (minute < 10 ? ("0" + minute) : minute);
            }
        });

        // Leaves a 0.1-hour margin on each side of the 0 to 24 span.
        xAxis.setAxisMinimum(-0.1f);
        xAxis.setAxisMaximum(24.1f);

        xAxis.setAxisLineColor(getActivity().getResources()
                .getColor(R.color.axis_line_color));

        xAxis.setTextColor(getActivity().getResources()
                .getColor(R.color.color_text_chart));

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setDrawZeroLine(false);

        leftAxis.setValueFormatter(new IAxisValueFormatter() {

            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Labels drop the fraction, and the label at 0 is blank: 50.0 gives "50%" and 0
                // gives "".
                String text = (((int) value) + "") + "%";
                text = value == 0 ? "" : text;
                return text;
            }
        });

        // The range from -5 to 105 leaves room around the 0 to 100 percent scale.
        leftAxis.setAxisMaximum(105f);
        leftAxis.setAxisMinimum(-5f);
        leftAxis.enableGridDashedLine(10f, 10f, 0f);

        leftAxis.setTextColor(getActivity().getResources()
                .getColor(R.color.color_text_chart));

        leftAxis.setGridColor(getActivity().getResources()
                .getColor(R.color.color_text_chart));

        leftAxis.setAxisLineColor(getActivity().getResources()
                .getColor(R.color.axis_line_color));

        // Only the left axis shows labels.
        chart.getAxisRight().setEnabled(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                  ViewGroup container,
                  Bundle savedInstanceState) {
        View curView = inflater.inflate(
                R.layout.fragment_battery_usage_before_yesterday, container, false);

        dataStore = new PowerDoctorDbHelper(getActivity());

        setupChart(curView);
        return curView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloading on every resume picks up new records, and invalidate redraws the chart even
        // when loading sets no new data.
        loadBeforeYesterdayData();
        chart.invalidate();
    }
}
