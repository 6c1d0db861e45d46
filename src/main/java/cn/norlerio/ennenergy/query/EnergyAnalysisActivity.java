/*
 * Shows gas-usage analysis for a chosen card: a bar chart of monthly usage and the average usage
 * and cost per month. onCreate prepares state first, then builds the views. The spinner is filled
 * with the stored card and, for 11-character user ids, with the user's other cards from
 * API.getCardByAuser. Choosing a card calls getTableData, which requests the trend, refills the
 * shared amountList and timeList, updates both averages and redraws through setChart. The chart's
 * x-axis formatter reads timeList each time the chart draws, so its labels follow the latest load.
 */
package cn.norlerio.ennenergy.query;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.norlerio.ennenergy.R;
import cn.norlerio.ennenergy.core.API;
import cn.norlerio.ennenergy.core.BaseActivity;
import cn.norlerio.ennenergy.core.DBHelper;
import cn.norlerio.ennenergy.model.AnalysisItem;

import com.android.volley.VolleyError;
import com.norlerio.net.JSONArrayResponseHandler;
import com.norlerio.net.ResponseHandler;
import com.norlerio.ui.CustomToast;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.AxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnergyAnalysisActivity extends BaseActivity {
    /**
     * Read from DBHelper once in initData and sent with every trend request.
     */
    private String userId;
    /**
     * Starts as the stored card and is overwritten by the spinner listener. getTableData takes its
     * card as a parameter instead of reading this field.
     */
    private String cardId;
    private BarChart analysis_barchart;
    private Spinner his_card_tv;
    private TextView energy_amount_tv;
    private TextView energy_money_tv;
    /**
     * Running totals of cost and usage for the latest load. They are reset to 0 before each sum,
     * so a new card never adds to the previous card's figures.
     */
    private Float money;
    private Float amount;
    private DecimalFormat df;
    /**
     * Card numbers behind the spinner: the stored card first, then the user's other cards.
     */
    private ArrayList<String> data_list;
    /**
     * Parallel lists: index i holds the usage and the date label of the same reading. getTableData
     * fills them; setChart and its formatter read them.
     */
    private ArrayList<Float> amountList;
    private ArrayList<String> timeList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData must run first, because initView can reach getTableData at once, and that needs
        // userId, the two lists and df.
        initData();
        initView();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Always prints two decimals and at least one integer digit, e.g. 12.5 gives 12.50 and
        // 0.456 gives 0.46.
        df = new DecimalFormat("######0.00");
        userId = DBHelper.getInstance().getUserId(this);
        cardId = DBHelper.getInstance().getCardId(this);
        amountList = new ArrayList<Float>();
        timeList = new ArrayList<>();
        money = 0f;
        amount = 0f;
    }

    /**
     * 设置柱状图
     */
    private void setChart() {
        // Shown while the chart has no data set.
        analysis_barchart.setNoDataTextDescription("暂无数据");
        analysis_barchart.setDescription(null);

        //X轴
        XAxis xAxis = analysis_barchart.getXAxis();
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);
        xAxis.setAxisLineColor(Color.parseColor("#ECECEC"));
        analysis_barchart.getAxisLeft().setDrawAxisLine(true);
        //X轴位置在下方
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        YAxis yAxis = analysis_barchart.getAxisLeft();
        analysis_barchart.getAxisLeft().setEnabled(true);
        analysis_barchart.getAxisRight().setEnabled(false);
        yAxis.setGranularityEnabled(true);
        // Left-axis labels are kept at least 10 units apart.
        yAxis.setGranularity(10f);
        yAxis.setDrawAxisLine(false);
        yAxis.setAxisLineColor(Color.parseColor("#ECECEC"));
        yAxis.setGridColor(Color.parseColor("#ECECEC"));

        xAxis.setXOffset(0);
        // Both axes start at 0, so bars rise from zero and the first bar at x = 10 leaves one
        // empty slot on the left.
        xAxis.setAxisMinValue(0);
        analysis_barchart.getAxisLeft().setAxisMinValue(0);

        //设置不可以缩放，不可以双击缩放
        analysis_barchart.setScaleEnabled(false);
        analysis_barchart.setDoubleTapToZoomEnabled(false);

        //数据源
        final List<BarEntry> barEntries = new ArrayList<BarEntry>() {{
            // Bar i is placed at x = (i + 1) * 10, so the first reading sits at 10 and the sixth
            // at 60. The formatter uses this spacing to find each label.
            for (int i = 0; i < amountList.size(); i++) {
                add(new BarEntry((i + 1) * 10, amountList.get(i)));
            }
        }};
        // The axis ends one step past the last bar (at 10 with no bars). With six bars the last is
        // at 60 and the axis ends at 70.
        xAxis.setAxisMaxValue((barEntries.size() + 1) * 10);

        //自定义x轴值格式
        xAxis.setValueFormatter(new AxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // 空标签时继续取下一个月份
                if ((int) value > timeList.size() * 10) return "";
                // The cast truncates, so 10.7 also counts as 10. Value 10k maps to timeList index
                // k - 1, e.g. 20 gives timeList.get(1). A value that matches no case, such as 0 or
                // 15, reaches the final return and gets no label.
                switch ((int) value) {
                    case 10: {
                        if (!TextUtils.isEmpty(timeList.get(0))) {
                            return timeList.get(0);
                        }
                    }
                    case 20: {
                        if (!TextUtils.isEmpty(timeList.get(1))) {
                            return timeList.get(1);
                        }
                    }
                    case 30: {
                        if (!TextUtils.isEmpty(timeList.get(2))) {
                            return timeList.get(2);
                        }
                    }
                    case 40: {
                        if (!TextUtils.isEmpty(timeList.get(3))) {
                            return timeList.get(3);
                        }
                    }
                    case 50: {
                        if (!TextUtils.isEmpty(timeList.get(4))) {
                            return timeList.get(4);
                        }
                    }
                    case 60: {
                        if (!TextUtils.isEmpty(timeList.get(5))) {
                            return timeList.get(5);
                        }
                    }
                    case 70: {
                    }
                }

                return "";
            }

            @Override
            public int getDecimalDigits() {
                return 0;
            }
        });

        //添加数据集
        BarDataSet barDataSet = new BarDataSet(barEntries, "");
        // Colours are applied to the bars in order. MPAndroidChart starts the list again from the
        // seventh bar onward.
        barDataSet.setColors(new int[]{Color.rgb(144, 195, 255),
                Color.rgb(255, 243, 113),
                Color.rgb(144, 227, 250),
                Color.rgb(201, 164, 245),
                Color.rgb(199, 235, 124),
                Color.rgb(253, 176, 174)
        });
        //创建多个数据集对象
        List<IBarDataSet> iBarDataSetList = new ArrayList<>();
        iBarDataSetList.add(barDataSet);

        //添加数据
        BarData barData = new BarData(iBarDataSetList);
        //设置柱状图宽度
        barData.setBarWidth(8f);
        barData.setValueTextSize(12f);
        // Bars 8 wide on a 10-unit spacing leave a gap of 2 between neighbours. setData replaces
        // any data drawn for an earlier card.
        analysis_barchart.setData(barData);

        // Redraws the chart, which runs the formatter again against the current timeList.
        analysis_barchart.invalidate();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // The layout is attached before the findViewById lookups below.
        setDetaileView(LayoutInflater.from(this).inflate(R.layout.activity_energy_analysis, null));
        setTitleView(R.string.gas_analysis);
        analysis_barchart = (BarChart) findViewById(R.id.analysis_barchart);

        getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        his_card_tv = (Spinner) findViewById(R.id.his_card_tv);
        energy_amount_tv = (TextView) findViewById(R.id.energy_amount_tv);
        energy_money_tv = (TextView) findViewById(R.id.energy_moeny_tv);
        data_list = new ArrayList<String>();
        // Fills the spinner. The listener attached next starts a load for each selection,
        // including the initial one the Spinner reports after the card list arrives.
        setSpinner();
        his_card_tv.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Items are the card-number strings from data_list, so toString returns the card
                // number itself.
                cardId = parent.getItemAtPosition(position).toString();
                getTableData(cardId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void setSpinner() {
        setProgressVisibility(true);
        // Only user ids of exactly 11 characters ask the server for their cards. Any other id
        // offers just the stored card and loads it at once in the else branch.
        if (DBHelper.getInstance().getUserId(this).length() == 11) {
            API.getCardByAuser(DBHelper.getInstance().getUserId(this), new ResponseHandler() {
                @Override
                public void onResponse(String response) {
                    setProgressVisibility(false);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int code = jsonObject.getInt("code");
                        // On any other code, or on a JSON error, no adapter is set, so the spinner
                        // has no items and no trend is requested.
                        if (code == 200) {
                            JSONArray data = jsonObject.getJSONArray("data");
                            // The stored card always goes first, so it is the initial selection.
                            // Server entries equal to it are skipped so it is not listed twice.
                            data_list.add(DBHelper.getInstance().getCardId(EnergyAnalysisActivity.this));
                            for (int i = 0; i < data.length(); i++) {
                                if (!DBHelper.getInstance().getCardId(EnergyAnalysisActivity.this).equals(data.getJSONObject(i).getString("cardno"))) {
                                    data_list.add(data.getJSONObject(i).getString("cardno"));
                                }
                            }

                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(EnergyAnalysisActivity.this, R.layout.drop_down_item, data_list);
                            adapter.setDropDownViewResource(R.layout.drop_down_item);
                            his_card_tv.setAdapter(adapter);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        setProgressVisibility(false);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    setProgressVisibility(false);
                    CustomToast.showShort(error.toString());
                }
            });
        } else {
            data_list.add(DBHelper.getInstance().getCardId(EnergyAnalysisActivity.this));
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(EnergyAnalysisActivity.this, R.layout.drop_down_item, data_list);
            adapter.setDropDownViewResource(R.layout.drop_down_item);
            his_card_tv.setAdapter(adapter);
            getTableData(DBHelper.getInstance().getCardId(EnergyAnalysisActivity.this));
        }
    }


    /**
     * 获取数据
     */
    public void getTableData(String card) {
        // Requests the trend for the given card with the userId from initData. On success the
        // lists and totals are rebuilt from scratch, then the chart is redrawn.
        setProgressVisibility(true);
        API.getMeterTrendByCard(userId, card, new JSONArrayResponseHandler<AnalysisItem>(AnalysisItem.class) {
            @Override
            public void onResponse(int code, String message, List<AnalysisItem> result) {
                setProgressVisibility(false);
                // Clearing first keeps amountList, timeList and both totals limited to this
                // response; without it, bars from the previous card would stay on the chart.
                amountList.clear();
                timeList.clear();
                amount = 0f;
                money = 0f;
                for (AnalysisItem analysisItem : result) {
                    // use_amount and cost must parse as floats, and meter_read_date must have at
                    // least six characters; otherwise Float.valueOf or substring throws inside
                    // this callback.
                    amountList.add(Float.valueOf(analysisItem.getUse_amount()));
                    timeList.add(analysisItem.getMeter_read_date().substring(0, 6));
                    amount = amount + Float.valueOf(analysisItem.getUse_amount());
                    money = money + Float.valueOf(analysisItem.getCost());
                }
                // Shows the summed usage and cost each divided by the months returned (0 with
                // none). A usage total of 75 over 6 months, for example, shows "12.50方".
                energy_amount_tv.setText(df.format(amount / Math.max(result.size(), 1)) + "方");
                // Cost follows the same rule, e.g. a total of 300 over 6 months shows 50.00.
                energy_money_tv.setText(df.format(money / Math.max(result.size(), 1)) + "元");
                //数据加载完成的时候，刷新页面
                setChart();
            }

            @Override
            public void onErrorResponse(int code, String message, Throwable e) {
                setProgressVisibility(false);
                // When the server message is empty, the throwable's text is shown instead.
                if (TextUtils.isEmpty(message)) {
                    CustomToast.showShort(e.toString());
                } else {
                    Toast.makeText(EnergyAnalysisActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
