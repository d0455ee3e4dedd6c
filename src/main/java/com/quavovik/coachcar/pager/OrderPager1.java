/*
 * Shows a coach's schedule as a pull-to-refresh grid of time slots under a horizontal strip of
 * dates. initData starts two worker threads: one fetches the date strip and one fetches today's
 * slots. Each thread posts its parsed result or a failure code to mHandler, which updates the
 * views. Tapping a date stores its position in index and reloads the grid for that date, and a
 * pull reloads the date at index. Tapping a cell opens an add screen, an order detail or a
 * calendar entry, chosen by the cell's type; the pager needs initView to run before initData,
 * since the token and every view the handler uses are set there.
 */
package com.quavovik.coachcar.pager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavovik.coachcar.R;
import com.quavovik.coachcar.activity.AddCalenderActivity;
import com.quavovik.coachcar.activity.CalenderConentActivity;
import com.quavovik.coachcar.activity.OrderDetailActivity;
import com.quavovik.coachcar.adapter.HorizontalListViewAdapter;
import com.quavovik.coachcar.adapter.QuavoVikAdapter;
import com.quavovik.coachcar.base.BasePager;
import com.quavovik.coachcar.domain.OrderIndex;
import com.quavovik.coachcar.domain.OrderTimeList;
import com.quavovik.coachcar.net.NetUtils;
import com.quavovik.coachcar.pullview.PullToRefreshLayout;
import com.quavovik.coachcar.utils.GsonUtil;
import com.quavovik.coachcar.utils.Util;
import com.quavovik.coachcar.view.GridViewForListView;
import com.quavovik.coachcar.view.HorizontalListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A BasePager whose initView builds and wires the page and whose initData fills it. context, sp,
 * view and loadData are used here but not declared, so they come from BasePager.
 */
public class OrderPager1 extends BasePager {

    private static final String TAG = "OrderPager1";
    private HorizontalListView hlv;
    private GridViewForListView gv_order;
    private HorizontalListViewAdapter hviewAdapter;
    private PullToRefreshLayout pullTorefresh;

    private OrderIndexAdapter orderAdapter;
    /**
     * Rows behind the grid. They are rebuilt in place on each order reply and handed to a new
     * OrderIndexAdapter each time.
     */
    private List<OrderIndex> orderIndexData = new ArrayList<OrderIndex>();
    private RelativeLayout rl_loading;
    private RelativeLayout rl_no_data;
    private RelativeLayout rl_no_network;
    /**
     * Read from preferences under TOKEN and sent with both requests. When it is empty, getTimeList
     * requests nothing.
     */
    private String token;
    /**
     * Today's year, month and day, set by initData. onRefresh uses them when the date strip has
     * not loaded yet, since there is then no selected date to read.
     */
    private HashMap<String, Object> todayParmas;
    /**
     * Codes the worker threads post to mHandler. Each code has its own case in handleMessage.
     */
    private static final int PROCESS_TIME_LIST_DATA = 1;
    private static final int NO_DATA = 2;
    protected static final int SUCCESS_GET_ORDER = 0;
    private static final int FAIL = 3;
    private int index = 0;

    public OrderPager1(Context context) {
        super(context);

    }


    /**
     * The no-argument Handler binds to the looper of the thread that builds the pager. The worker
     * threads never touch views themselves: they post here, with msg.obj carrying the payload.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case SUCCESS_GET_ORDER:
                    // Cleared first so a reply for a new date replaces the previous date's rows
                    // instead of adding to them.
                    orderIndexData.clear();
                    gv_order.setVisibility(View.VISIBLE);
                    JSONArray jsAy = (JSONArray) msg.obj;
                    for (int i = 0; i < jsAy.length(); i++) {
                        JSONObject jsOb = jsAy.optJSONObject(i);
                        OrderIndex oi = new OrderIndex();
                        String time = jsOb.optString("time");
                        oi.setTime(time);
                        oi.setHour(jsOb.optInt("hour"));
                        // Type 1 rows read order fields and type 2 rows read calendar text. Any
                        // other type keeps only time, hour and type, and the adapter draws type 0
                        // as an empty cell that opens the add screen.
                        int type = jsOb.optInt("type");
                        oi.setType(type);
                        if (1 == type) {
                            //订单科目
                            oi.setOrder_course(jsOb.optInt("order_course"));
                            oi.setOrder_username(jsOb.optString("order_username"));
                            //订单类型
                            oi.setOrder_type(jsOb.optInt("order_type"));
                            //订单状态
                            oi.setOrder_status(jsOb.optInt("order_status"));
                            oi.setId(jsOb.optInt("id"));
                        } else if (2 == type) {
                            oi.setCalendar_content(jsOb.optString("calendar_content"));
                            oi.setId(jsOb.optInt("id"));
                        }
                        orderIndexData.add(oi);

                    }
                    // A fresh adapter is set on each reply, so the grid redraws from the rows just
                    // built.
                    orderAdapter = new OrderIndexAdapter(context, orderIndexData);
                    gv_order.setAdapter(orderAdapter);

                    rl_loading.setVisibility(View.GONE);
                    rl_no_data.setVisibility(View.GONE);
                    rl_no_network.setVisibility(View.GONE);
                    // A successful pull refresh is ended here, after the order response has been
                    // applied. isRefresh is cleared so a later date tap does not call
                    // refreshFinish again.
                    if (isRefresh) {
                        isRefresh = false;
                        pullTorefresh.refreshFinish(0);
                    }


                    break;
                case PROCESS_TIME_LIST_DATA:

                    // Unchecked cast: processData posts bean.data, a list of OrderTime.
                    List<OrderTimeList.OrderTime> timeData = (List<OrderTimeList.OrderTime>) msg.obj;

                    // The strip is rebuilt from the new list. index is not touched here, so it
                    // keeps pointing at the same position in the new list.
                    hviewAdapter = new HorizontalListViewAdapter(context, timeData);

                    hlv.setAdapter(hviewAdapter);

                    if (hviewAdapter != null) {
                        hviewAdapter.notifyDataSetChanged();
                    }
                    break;
                case NO_DATA:
                    // Posted only when the date list comes back empty. If an order reply arrives
                    // later, SUCCESS_GET_ORDER shows the grid again and hides this view.
                    rl_no_network.setVisibility(View.GONE);
                    gv_order.setVisibility(View.GONE);
                    rl_no_data.setVisibility(View.VISIBLE);
                    rl_loading.setVisibility(View.GONE);
                    break;
                // Sent when today's or a date's orders fail to load: the loading view and a pull
                // refresh end, and the grid keeps its previous rows.
                case FAIL:
                    rl_loading.setVisibility(View.GONE);
                    pullTorefresh.refreshFinish(1);
                    break;
            }
        }
    };


    public View initView() {
        // The layout is inflated and each needed view is kept in a field. The handler and the
        // listeners below read these fields.
        view = View.inflate(context, R.layout.order2, null);
        pullTorefresh = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
        hlv = (HorizontalListView) view.findViewById(R.id.hlv);


        // Read once here. A token saved later is not seen until initView runs again.
        token = sp.getString("TOKEN", null);
        gv_order = (GridViewForListView) view.findViewById(R.id.gv_order);

        rl_loading = (RelativeLayout) view.findViewById(R.id.rl_loading);
        rl_no_data = (RelativeLayout) view.findViewById(R.id.no_data);

        rl_no_network = (RelativeLayout) view.findViewById(R.id.no_network);
        hlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {
                // index records the tapped date position. Grid taps and pull refresh read the
                // selected date back from hviewAdapter through it. Until a date is tapped, and again
                // after initData reloads today, it is 0, so both use the first date in the strip.
                index = position;
                // The tapped OrderTime supplies the year, month and day sent as request
                // parameters.
                OrderTimeList.OrderTime orderTime = (OrderTimeList.OrderTime) parent.getItemAtPosition(position);
                //显示提示
                rl_loading.setVisibility(View.VISIBLE);
                rl_no_data.setVisibility(View.GONE);

                // The position is handed to the adapter before notifyDataSetChanged, so the strip
                // redraws with the tapped date marked.
                hviewAdapter.setSelectItem(position);
                hviewAdapter.notifyDataSetChanged();
                int year = orderTime.year;
                int month = orderTime.month;
                int day = orderTime.day;
                HashMap<String, Object> paramsData = new HashMap<String, Object>();
                paramsData.clear();
                paramsData.put("year", year);
                paramsData.put("month", month);
                paramsData.put("day", day);
                // Offline, no request is made: the no-network view replaces the loading view, and
                // the grid keeps the rows it had.
                if (NetUtils.isConnect(context)) {
                    getTodayOrder(paramsData);
                } else {
                    rl_loading.setVisibility(View.GONE);
                    rl_no_network.setVisibility(View.VISIBLE);
                    Toast.makeText(context, "请检查网络连接...", Toast.LENGTH_SHORT).show();
                }
            }
        });


        gv_order.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The cell's type chooses the screen: 0 opens AddCalenderActivity, 1 opens
                // OrderDetailActivity and 2 opens CalenderConentActivity. Any other type does
                // nothing.
                OrderIndex oi = (OrderIndex) parent.getItemAtPosition(position);
                int type = oi.getType();

                // Types 0 and 2 read the selected date from hviewAdapter at index. The null check
                // makes those taps do nothing until the date strip has loaded.
                if (type == 0 && hviewAdapter != null) {
                    //如果为0
                    //点击item进入填写界面 传入选中的日期
                    Intent intent = new Intent(context, AddCalenderActivity.class);
                    OrderTimeList.OrderTime ot = (OrderTimeList.OrderTime) hviewAdapter.getItem(index);
                    // ot.time is an int passed as date. The slot's time string and hour go with
                    // it, so the add screen gets both the day and the hour.
                    int date = ot.time;
                    intent.putExtra("date", date);
                    String time = oi.getTime();
                    intent.putExtra("time", time);
                    intent.putExtra("year", ot.year);
                    intent.putExtra("month", ot.month);
                    intent.putExtra("day", ot.day);
                    int hour = oi.getHour();
                    intent.putExtra("hour", hour);
                    context.startActivity(intent);
                } else if (type == 1) {
                    //如果不为0 进入类型界面
                    int oid = oi.getId();
                    Intent order_detail = new Intent();
                    order_detail.setClass(context, OrderDetailActivity.class);
                    order_detail.putExtra("oid", oid);
                    Log.i(TAG, oid + "OID");
                    context.startActivity(order_detail);
                } else if (type == 2 && hviewAdapter != null) {
                    // The calendar entry id goes under cid, along with its text and the date and
                    // time of its slot.
                    int calendarId = oi.getId();
                    Intent calender_detail = new Intent();
                    OrderTimeList.OrderTime orderTime = (OrderTimeList.OrderTime) hviewAdapter.getItem(index);
                    int date = orderTime.time;
                    calender_detail.putExtra("date", date);
                    String time = oi.getTime();
                    calender_detail.putExtra("time", time);
                    calender_detail.putExtra("content", oi.getCalendar_content());
                    calender_detail.setClass(context, CalenderConentActivity.class);
                    calender_detail.putExtra("cid", calendarId);
                    context.startActivity(calender_detail);
                }

            }
        });
        pullTorefresh.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Set before the request so SUCCESS_GET_ORDER knows to end the pull animation.
                isRefresh = true;
                //调用刷新操作
                if (hviewAdapter == null) {
                    getTodayOrder(todayParmas);
                    return;
                }
                // Parameters are rebuilt from the selected date, so a pull reloads the date in
                // view. For example, with index 3 it reloads the fourth date in the strip.
                OrderTimeList.OrderTime ot = (OrderTimeList.OrderTime) hviewAdapter.getItem(index);
                int year = ot.year;
                int month = ot.month;
                int day = ot.day;
                HashMap<String, Object> currentParmas = new HashMap<String, Object>();
                currentParmas.put("year", year);
                currentParmas.put("month", month);
                currentParmas.put("day", day);
                getTodayOrder(currentParmas);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

            }
        });

        return view;
    }

    /**
     * When connected, it starts the date-strip request and today's order request on separate
     * threads. Offline, it only shows a toast and leaves todayParmas unset.
     */
    public void initData() {

        //进行网络判定
        if (NetUtils.isConnect(context)) {
            //加载顶部
            getTimeList();
            //默认加载当天信息
            index = 0;
            // index is set to 0 just above, so taps and refreshes read the first date of the strip
            // that getTimeList reloads.
            todayParmas = new HashMap<String, Object>();
            todayParmas.clear();
            Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            // Calendar.MONTH counts from 0, so one is added. For the fifth month of the year, get
            // returns 4 and month becomes 5.
            int month = c.get(Calendar.MONTH) + 1;
            int day = c.get(Calendar.DAY_OF_MONTH);
            todayParmas.put("year", year);
            todayParmas.put("month", month);
            todayParmas.put("day", day);
            getTodayOrder(todayParmas);

        } else {
            Toast.makeText(context, "请检查网络设置...", Toast.LENGTH_SHORT).show();

        }

    }


    /**
     * Set by onRefresh and cleared by SUCCESS_GET_ORDER.
     */
    boolean isRefresh = false;

    /**
     * Fetches the date list on a new thread and reports back only by posting to mHandler, directly
     * or through processData. Without a token, it requests nothing and calls Util.toast from the
     * worker thread.
     */
    private void getTimeList() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (!TextUtils.isEmpty(token)) {
                    String timeList = "https://api.coach-service.example/coach.php/Order/timeLists";
                    // No request parameters are passed, only the token.
                    String data = loadData(timeList, null, token);
                    if (!TextUtils.isEmpty(data)) {
                        processData(data);
                    } else {
                        // An empty body is the only case that posts NO_DATA.
                        mHandler.sendEmptyMessage(NO_DATA);
                    }
                } else {
                    Util.toast(context, "请登录...", Toast.LENGTH_SHORT);

                }

            }
        }).start();
    }

    /**
     * Called on the worker thread, so it only posts a message and never touches views. Gson maps
     * the body to OrderTimeList. Only code 0 posts the dates; any other code posts nothing, and
     * the strip stays as it was.
     */
    protected void processData(String data) {
        OrderTimeList bean = GsonUtil.jsonToBean(data, OrderTimeList.class);
        Log.i(TAG, data);
        if (bean.code == 0) {
            List<OrderTimeList.OrderTime> orderTime = bean.data;
            Message msg = Message.obtain(mHandler, PROCESS_TIME_LIST_DATA, orderTime);
            msg.sendToTarget();
        }

    }

    /**
     * Fetches the slots of one date on a new thread. parmas holds year, month and day and is
     * logged together with the reply.
     */
    private void getTodayOrder(final HashMap<String, Object> parmas) {

        new Thread() {

            @Override
            public void run() {
                String data = loadData("https://api.coach-service.example/coach.php/Order/index", parmas, token);
                // A body with a "data" array is posted for the grid. An empty body or a reply
                // without that array posts FAIL. A JSONException leaves the UI unchanged.
                if (!TextUtils.isEmpty(data)) {
                    try {
                        JSONObject jsOb = new JSONObject(data);
                        JSONArray jsonArray = jsOb.optJSONArray("data");
                        Log.i(TAG, data + "SSSSSS" + parmas.toString());
                        // When FAIL is picked, obj is null. The handler's FAIL case never reads
                        // obj, and SUCCESS_GET_ORDER casts it back to JSONArray.
                        Message msg = Message.obtain(mHandler, jsonArray == null ? FAIL : SUCCESS_GET_ORDER, jsonArray);
                        msg.sendToTarget();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    mHandler.sendEmptyMessage(FAIL);
                }

            }
        }.start();


    }

    /**
     * Draws one grid cell per OrderIndex, styled by its type. It reads rows through the superclass
     * field list.
     */
    class OrderIndexAdapter extends QuavoVikAdapter<OrderIndex> {

        public OrderIndexAdapter(Context context, List<OrderIndex> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHodler mHodler;
            // Holder reuse: child views are looked up once per inflated cell and cached in its
            // tag, so a recycled convertView skips findViewById.
            if (convertView == null) {
                mHodler = new ViewHodler();
                convertView = View.inflate(context, R.layout.item_order_view, null);
                mHodler.ll_bg = (LinearLayout) convertView.findViewById(R.id.ll_index_bg);
                mHodler.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                mHodler.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                mHodler.tv_subject = (TextView) convertView.findViewById(R.id.tv_subject);
                mHodler.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
                mHodler.ll_order = (LinearLayout) convertView.findViewById(R.id.ll_order);
                mHodler.tv_add = (TextView) convertView.findViewById(R.id.tv_add);
                mHodler.tv_calendar_content = (TextView) convertView.findViewById(R.id.tv_content);
                mHodler.vsub2 = convertView.findViewById(R.id.subject2);
                mHodler.vsub3 = convertView.findViewById(R.id.subject3);
                convertView.setTag(mHodler);
            } else {
                mHodler = (ViewHodler) convertView.getTag();
            }
            //进行数据加载
            int type = list.get(position).type;
            //进行日期显示
            mHodler.tv_time.setText(list.get(position).getTime());
            // Cells are recycled, so each of the three branches sets the visibility of tv_add,
            // ll_order and tv_calendar_content. That way a cell left over from another type shows
            // none of its old parts.
            if (type == 0) {
                //加载默认背景
                mHodler.vsub2.setVisibility(View.INVISIBLE);
                mHodler.ll_bg.setBackgroundResource(R.drawable.item_index_backgroud);
                //设置为添加
                mHodler.tv_add.setVisibility(View.VISIBLE);
                mHodler.ll_order.setVisibility(View.INVISIBLE);
                mHodler.tv_calendar_content.setVisibility(View.GONE);
            } else if (1 == type) {
                //订单
                mHodler.tv_add.setVisibility(View.GONE);
                mHodler.tv_calendar_content.setVisibility(View.GONE);
                mHodler.ll_order.setVisibility(View.VISIBLE);
                mHodler.tv_name.setText(list.get(position).getOrder_username());
                //设置科目
                int order_course = list.get(position).order_course;
                // Course suffix: 1 gives ",C1", 2 gives ",C2", and anything else gives nothing.
                // With order_type 2 and course 1, the subject text is the subject-two label
                // followed by ",C1".
                String subject = "";
                switch (order_course) {
                    case 1:
                        subject = ",C1";
                        break;
                    case 2:
                        subject = ",C2";
                        break;
                    default:
                        break;
                }
                int order_type = list.get(position).order_type;
                // order_type 2 and 3 each choose their own marker view, background, label and
                // label color.
                if (2 == order_type) {
                    mHodler.vsub2.setVisibility(View.VISIBLE);
                    mHodler.vsub3.setVisibility(View.GONE);
                    mHodler.ll_bg.setBackgroundResource(R.drawable.item_index_subject2_backgroud);
                    mHodler.tv_subject.setText("科目二" + subject);
                    mHodler.tv_subject.setTextColor(Color.parseColor("#ff6c02"));
                } else if (3 == order_type) {
                    mHodler.vsub2.setVisibility(View.GONE);
                    mHodler.vsub3.setVisibility(View.VISIBLE);
                    mHodler.ll_bg.setBackgroundResource(R.drawable.item_index_subject3_backgroud);
                    mHodler.tv_subject.setText("科目三" + subject);
                    mHodler.tv_subject.setTextColor(Color.parseColor("#34b4f1"));
                }
                //设置状态
                int status = list.get(position).order_status;
                // A recycled row may come from a confirmed or completed order: the background and
                // text color start as inflated, and only some statuses set their own.
                mHodler.tv_state.setBackgroundResource(0);
                mHodler.tv_state.setTextColor(mHodler.tv_name.getTextColors());
                // Each status code maps to a label. Statuses -10, 0, 20 and 30 also set their own
                // text color, and 20 and 30 add the done_bg background over the reset above.
                switch (status) {
                    case -30:
                        //退款成功
                        mHodler.tv_state.setText("已退款");
                        break;
                    case -20:
                        //取消确认
                        mHodler.tv_state.setText("取消确认");
                        break;
                    case -10:
                        mHodler.tv_state.setText("取消");
                        mHodler.tv_state.setTextColor(context.getResources().getColor(R.color.txt_black));
                        break;
                    case 0:
                        mHodler.tv_state.setText("等待支付");
                        mHodler.tv_state.setTextColor(context.getResources().getColor(R.color.order_state_org));
                        break;
                    case 10:
                        mHodler.tv_state.setText("已支付");
                        break;
                    case 20:
                        mHodler.tv_state.setText("已确认");
                        mHodler.tv_state.setTextColor(context.getResources().getColor(R.color.state_comfirm));
                        mHodler.tv_state.setBackgroundResource(R.drawable.done_bg);
                        break;
                    case 30:
                        mHodler.tv_state.setText("已完成");
                        mHodler.tv_state.setBackgroundResource(R.drawable.done_bg);
                        mHodler.tv_state.setTextColor(Color.BLACK);
                        break;
                    case 40:
                        mHodler.tv_state.setText("已评价");
                        break;
                }

            } else if (2 == type) {
                // A calendar entry hides the order block and the add label, and shows its text on
                // the default background.
                mHodler.vsub2.setVisibility(View.INVISIBLE);

                mHodler.tv_calendar_content.setVisibility(View.VISIBLE);
                mHodler.ll_bg.setBackgroundResource(R.drawable.item_index_backgroud);
                mHodler.ll_order.setVisibility(View.INVISIBLE);
                mHodler.tv_add.setVisibility(View.GONE);
                mHodler.tv_calendar_content.setText(list.get(position).calendar_content);
            }

            return convertView;
        }


    }

    /**
     * Caches one cell's child views and is stored as the cell's tag by getView. vsub2 and vsub3
     * are the markers switched by order_type.
     */
    class ViewHodler {
        LinearLayout ll_bg;
        TextView tv_time;
        TextView tv_name;
        TextView tv_subject;
        TextView tv_state;
        LinearLayout ll_order;
        TextView tv_add;
        TextView tv_calendar_content;
        View vsub2;
        View vsub3;

    }

}
