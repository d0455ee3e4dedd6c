/*
 * Edits one existing driving-coach service. initView reads the service as JSON from the
 * "service_data" extra, and fillData shows its subject, course, price, description, hours and
 * weekdays while a GeoCoder turns its coordinates into an address label. Tapping a row starts a
 * picker activity for a result, and onActivityResult writes the choice into the widgets and into
 * the override fields type, category and said. Those fields start at 0, -1 and -1, values that
 * tell doneConfirm to keep the loaded subject, course and address. doneConfirm checks the form,
 * builds editServiceData from overrides, loaded values and widgets, and posts it on a worker
 * thread. On server code 0 the Handler shows a toast on the main thread, returns result code 10
 * and closes the screen.
 */
package com.quavovik.coachcar.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mobstat.StatService;
import com.quavovik.coachcar.R;
import com.quavovik.coachcar.domain.Address;
import com.quavovik.coachcar.domain.ResultInfo;
import com.quavovik.coachcar.spinnerwheel.ActivitySubscribeTime;
import com.quavovik.coachcar.utils.GsonUtil;
import com.quavovik.coachcar.utils.Util;
import com.quavovik.coachcar.view.CustomProgress;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改服务
 */
public class EditServiceActiviy extends WapperActivity implements OnGetGeoCoderResultListener {
    /**
     * service类别
     */
    private RelativeLayout rl_categoty;
    private TextView add_category;// 驾考类别
    private TextView tv_subject;// 驾考科目
    // 请选择服务的科目
    private int type = 0;// 服务的类别
    /**
     * add_price holds the fee as a decimal and service_description the free-text explanation.
     * doneConfirm refuses to send when either is empty, and also when the price is a lone point.
     */
    private EditText add_price, service_description;
    private TextView add_time;// 提供的服务时间
    private TextView add_address;// 服务地址
    private TextView tv_back;
    private TextView tv_confirm;// 完成

    // 选择可提供服务的日期
    private RadioButton rb1, rb2, rb3, rb4, rb5, rb6, rb7;
    // 各选择项布局
    private RelativeLayout rl_1, rl_2, rl_4, rl_5;
    /**
     * Request body for the edit call. fillData and the weekday branch of onActivityResult write
     * day flags into it, but doneConfirm starts a fresh map. What is sent therefore comes only
     * from the fields and widgets read inside doneConfirm.
     */
    private HashMap<String, Object> editServiceData;
    /**
     * Course code of the loaded service: 1 shows C1 manual, 2 shows C2 automatic, 0 shows unknown.
     * It is sent while category is still -1.
     */
    private int course_subject;// 课程内容
    /**
     * Subject code of the loaded service, labelled when it is 2 or 3. It is sent while type is
     * still 0.
     */
    private int service_type;// 服务类别
    /**
     * Loaded status, sent back unchanged because no control on this screen edits it.
     */
    private int status;// 服务状态
    /**
     * Address id of the loaded service, sent while said is still -1.
     */
    private int service_said;// 服务地址
    /**
     * Service id from the loaded data, sent as sid alongside the edited fields.
     */
    private int sid;// 请求参数id
    // 地理位置解析
    GeoCoder mSearch = null;
    /**
     * The only message the Handler acts on. The worker thread in doneConfirm sends it once the
     * server answers with code 0.
     */
    private static final int EDIT_DONE = 0;
    /**
     * Address id picked in MyServiceAddressActivity. It stays -1 until then, which makes
     * doneConfirm fall back to service_said.
     */
    private int said = -1;
    /**
     * Course picked in CategoryActivity. It stays -1 until then, which makes doneConfirm fall back
     * to course_subject.
     */
    private int category = -1;
    /**
     * The activity builds this Handler on the main thread, so handleMessage runs there. That lets
     * it dismiss the dialog, show the toast and finish the activity on behalf of the worker
     * thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == EDIT_DONE) {
                CustomProgress.DisMiss();
                Toast.makeText(context, "修改成功", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                intent.putExtra("edit_done", "done");
                // Result code 10 with the extra edit_done set to "done" reports a saved edit to
                // the caller. Leaving through tv_back sets no result.
                setResult(10, intent);
                finish();
            }

        }
    };

    // 每周各天是否提供服务 (1 = 提供, 0 = 不提供)
    int monSelected = 0;
    int tueSelected = 0;
    int wedSelected = 0;
    int thuSelected = 0;
    int friSelected = 0;
    int satSelected = 0;
    int sunSelected = 0;

    protected static final String TAG = "EditServiceActiviy";

    @Override
    public void initView() {
        setContentView(R.layout.activity_edit_service);
        editServiceData = new HashMap<String, Object>();
        // The GeoCoder must exist before fillData runs, because fillData starts a reverse geocode.
        // Results come back through onGetReverseGeoCodeResult, since this activity is the
        // listener.
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(this);
        String extra = getIntent().getStringExtra("service_data");
        // initWidget has to run first because fillData writes into the views it looks up. With a
        // missing or empty extra the form stays at its layout defaults, and doneConfirm falls back
        // to the zeroed fields.
        initWidget();
        if (!TextUtils.isEmpty(extra)) {
            fillData(extra);
        }

        // These calls repeat listeners already set in initWidget. Setting the same listener again
        // only replaces it, so each click still reaches onClick once.
        rl_1.setOnClickListener(this);
        rl_2.setOnClickListener(this);
        rl_4.setOnClickListener(this);
        tv_back.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
    }


    /**
     * 填充数据
     * @param extra 服务数据的 JSON 字符串
     */
    private void fillData(String extra) {
        try {
            // Expects an object whose data member holds the service. A JSONException from
            // malformed text is caught below and leaves the widgets filled so far as they are.
            JSONObject jsOb = new JSONObject(extra);
            JSONObject object = jsOb.optJSONObject("data");
            course_subject = object.optInt("course");
            // Codes other than 0, 1 and 2 leave the layout's default text in place, but the code
            // is still kept in course_subject.
            switch (course_subject) {
                case 0:
                    add_category.setText("未知课程");
                    break;
                case 1:
                    add_category.setText("C1/手动档");
                    break;
                case 2:
                    add_category.setText("C2/自动档");
                    break;
            }
            service_type = object.optInt("type");
            // Only subjects 2 and 3 have labels. Any other code leaves the text unchanged but is
            // still stored in service_type and sent back.
            switch (service_type) {
                case 2:
                    tv_subject.setText("科目二");
                    break;
                case 3:
                    tv_subject.setText("科目三");
                    break;
            }
            // 服务状态
            status = object.optInt("status");
            sid = object.optInt("sid");
            service_said = object.optInt("said");
            // optDouble yields NaN for a missing key, and that NaN goes into the LatLng as is. The
            // address text is set only when the geocoder reports no error.
            double latitude = object.optDouble("latitude");
            double longitude = object.optDouble("longitude");
            LatLng ptCenter = new LatLng(latitude, longitude);
            // This call is asynchronous: the address label is filled later by
            // onGetReverseGeoCodeResult, not here.
            mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));

            double optDouble = object.optDouble("price");
            // Formats to two fixed decimals, so 120.5 becomes "120.50" and 80 becomes "80.00".
            DecimalFormat format = new DecimalFormat("0.00");
            String format2 = format.format(optDouble);
            add_price.setText(format2);
            service_description.setText(object.optString("explain"));
            int tstart = object.optInt("start");
            int tend = object.optInt("end");
            int tmimute = object.optInt("minute");
            // Minutes are zero-padded and reused for both ends: start 8, end 10, minute 5 gives
            // "8:05-10:05". doneConfirm later parses exactly this shape.
            DecimalFormat dec = new DecimalFormat("00");
            String timeMinute = dec.format(tmimute);
            add_time.setText(tstart + ":" + timeMinute + "-" + tend + ":" + timeMinute);

            // Each weekday is 1 (offered) or 0, and any other value leaves that button and its
            // flag untouched. The button's selected state is what doneConfirm reads; the int flag
            // passes the current choice to ServiceRoundDayActivity.
            switch (object.optInt("mon")) {
                case 0:
                    editServiceData.put("mon", 0);
                    monSelected = 0;
                    rb1.setTextColor(color_gray);
                    rb1.setSelected(false);
                    break;
                case 1:
                    editServiceData.put("mon", 1);
                    rb1.setTextColor(color_white);
                    monSelected = 1;
                    rb1.setSelected(true);
                    break;
            }
            switch (object.optInt("tue")) {
                case 0:
                    editServiceData.put("tue", 0);
                    tueSelected = 0;
                    rb2.setTextColor(color_gray);
                    rb2.setSelected(false);
                    break;
                case 1:
                    editServiceData.put("tue", 1);
                    rb2.setSelected(true);
                    tueSelected = 1;
                    rb2.setTextColor(color_white);
                    break;
            }
            switch (object.optInt("wed")) {
                case 0:
                    editServiceData.put("wed", 0);
                    wedSelected = 0;
                    rb3.setTextColor(color_gray);
                    rb3.setSelected(false);
                    break;
                case 1:
                    editServiceData.put("wed", 1);
                    wedSelected = 1;
                    rb3.setTextColor(color_white);
                    rb3.setSelected(true);
                    break;
            }

            switch (object.optInt("thu")) {
                case 0:
                    thuSelected = 0;
                    editServiceData.put("thu", 0);
                    rb4.setTextColor(color_gray);
                    rb4.setSelected(false);
                    break;
                case 1:
                    thuSelected = 1;
                    editServiceData.put("thu", 1);
                    rb4.setSelected(true);
                    rb4.setTextColor(color_white);
                    break;
            }
            switch (object.optInt("fri")) {
                case 0:
                    friSelected = 0;
                    editServiceData.put("fri", 0);
                    rb5.setTextColor(color_gray);
                    rb5.setSelected(false);
                    break;
                case 1:
                    friSelected = 1;
                    editServiceData.put("fri", 1);
                    rb5.setTextColor(color_white);
                    rb5.setSelected(true);
                    break;
            }
            switch (object.optInt("sat")) {
                case 0:
                    satSelected = 0;
                    editServiceData.put("sat", 0);
                    rb6.setTextColor(color_gray);
                    rb6.setSelected(false);
                    break;
                case 1:
                    satSelected = 1;
                    editServiceData.put("sat", 1);
                    rb6.setTextColor(color_white);
                    rb6.setSelected(true);
                    break;
            }
            switch (object.optInt("sun")) {
                case 0:
                    sunSelected = 0;
                    editServiceData.put("sun", 0);
                    rb7.setTextColor(color_gray);
                    rb7.setSelected(false);
                    break;
                case 1:
                    sunSelected = 1;
                    editServiceData.put("sun", 1);
                    rb7.setTextColor(color_white);
                    rb7.setSelected(true);
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Looks up every view and makes this activity the click listener for the category row and rows
     * 1, 2, 4 and 5, so all their taps land in onClick.
     */
    private void initWidget() {
        rl_categoty = ((RelativeLayout) findViewById(R.id.add_category));
        add_category = (TextView) findViewById(R.id.tv_category);
        tv_subject = (TextView) findViewById(R.id.add_subject);
        add_price = (EditText) findViewById(R.id.add_price);

        service_description = (EditText) findViewById(R.id.service_description);
        add_time = (TextView) findViewById(R.id.add_time);
        add_address = (TextView) findViewById(R.id.addservice_address);
        tv_back = (TextView) findViewById(R.id.tv_back);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);

        rb1 = (RadioButton) findViewById(R.id.one);
        rb2 = (RadioButton) findViewById(R.id.two);
        rb3 = (RadioButton) findViewById(R.id.three);
        rb4 = (RadioButton) findViewById(R.id.four);
        rb5 = (RadioButton) findViewById(R.id.five);
        rb6 = (RadioButton) findViewById(R.id.six);
        rb7 = (RadioButton) findViewById(R.id.seven);

        rl_1 = (RelativeLayout) findViewById(R.id.add_rl1);
        rl_2 = (RelativeLayout) findViewById(R.id.add_rl2);
        rl_4 = (RelativeLayout) findViewById(R.id.add_rl4);
        rl_5 = (RelativeLayout) findViewById(R.id.add_rl5);

        rl_1.setOnClickListener(this);
        rl_2.setOnClickListener(this);
        rl_4.setOnClickListener(this);
        rl_5.setOnClickListener(this);
        rl_categoty.setOnClickListener(this);
    }

    /**
     * Runs three checks in order: at least one weekday, a usable price, then a non-empty
     * description. Each failed check shows a toast and returns without a request.
     */
    private void doneConfirm() {

        // A fresh map on each tap, so a retry after a failed check carries no entries from the
        // earlier attempt.
        editServiceData = new HashMap<String, Object>();
        // 科目
        if (type == 0) {
            // type stays 0 until SubjectActivity returns a result; whatever value it returned then
            // replaces the loaded subject.
            editServiceData.put("type", service_type);
        } else {
            editServiceData.put("type", type);
        }
        // 驾考类别
        if (category == -1) {
            // Same fallback for the course: category stays -1 until CategoryActivity returns one.
            editServiceData.put("course", course_subject);
        } else {
            editServiceData.put("course", category);
        }
        // said of -1 means no address was picked on this screen, so the loaded address id is sent
        // back.
        if (said == -1) {
            editServiceData.put("said", service_said);
        } else {
            editServiceData.put("said", said);
        }

        // Weekdays are read from the buttons' selected state, which fillData and onActivityResult
        // keep in step with the flags.
        if (!(rb1.isSelected() || rb2.isSelected() || rb3.isSelected()
                || rb4.isSelected() || rb5.isSelected() || rb6.isSelected() || rb7
                .isSelected())) {
            Toast.makeText(context, "服务周期至少选择一天", Toast.LENGTH_SHORT).show();
        } else {

            if (rb1.isSelected()) {
                editServiceData.put("mon", 1);
            } else {
                editServiceData.put("mon", 0);
            }
            if (rb2.isSelected()) {
                editServiceData.put("tue", 1);
            } else {
                editServiceData.put("tue", 0);
            }
            if (rb3.isSelected()) {
                editServiceData.put("wed", 1);
            } else {
                editServiceData.put("wed", 0);
            }
            if (rb4.isSelected()) {
                editServiceData.put("thu", 1);
            } else {
                editServiceData.put("thu", 0);
            }
            if (rb5.isSelected()) {
                editServiceData.put("fri", 1);
            } else {
                editServiceData.put("fri", 0);
            }
            if (rb6.isSelected()) {
                editServiceData.put("sat", 1);
            } else {
                editServiceData.put("sat", 0);
            }
            if (rb7.isSelected()) {
                editServiceData.put("sun", 1);
            } else {
                editServiceData.put("sun", 0);
            }
            // A lone point is refused because Float.parseFloat throws on it. "12." passes this
            // check and parses to 12.0.
            if (TextUtils.isEmpty(add_price.getText().toString()) || ".".equals(add_price.getText().toString())) {
                Toast.makeText(this, "请输入费用", Toast.LENGTH_SHORT).show();
            } else {
                // The field holds a decimal number: its input type lets only digits and one
                // point in, and a lone point is refused above.
                float money = Float
                        .parseFloat(add_price.getText().toString());
                // Price goes as a float, while status and sid go back exactly as loaded.
                editServiceData.put("price", money);
                editServiceData.put("status", status);
                editServiceData.put("sid", sid);

                if (TextUtils.isEmpty(service_description.getText().toString())) {
                    Toast.makeText(this, "请输入服务说明", Toast.LENGTH_SHORT).show();
                } else {
                    editServiceData.put("explain", service_description
                            .getText().toString());
                    // Expects add_time in H:MM-H:MM form: "8:05-10:05" splits into "8:05" and
                    // "10:05", giving start 8, end 10 and minute 5. The end part's minutes are not
                    // read, since one minute value serves both ends.
                    String time = add_time.getText().toString();
                    String[] split = time.split("-");
                    String tstart = split[0];
                    String tend = split[1];
                    String[] split2 = tstart.split(":");
                    String[] split3 = tend.split(":");
                    int start = Integer.parseInt(split2[0]);
                    int end = Integer.parseInt(split3[0]);
                    int minute = Integer.parseInt(split2[1]);

                    editServiceData.put("start", start);
                    editServiceData.put("end", end);
                    editServiceData.put("minute", minute);

                    // The dialog stays up until the worker thread dismisses it on failure, or the
                    // Handler does on success.
                    CustomProgress.getInstance(EditServiceActiviy.this);
                    CustomProgress.show2(EditServiceActiviy.this, "修改中...", true,
                            null);

                    // The network call runs off the main thread, and editServiceData is read there
                    // after this method has returned.
                    new Thread() {
                        @Override
                        public void run() {
                            // No request is made when token is empty.
                            if (!TextUtils.isEmpty(token)) {
                                String loadData = loadData("https://api.coach-service.example/coach.php/Service/edit",
                                        editServiceData, token);
                                // A null bean only dismisses the dialog. Code 0 hands off to
                                // mHandler for the success path, and any other code shows the
                                // server's codeMsg for a long time.
                                ResultInfo bean = GsonUtil.jsonToBean(loadData,
                                        ResultInfo.class);
                                if (bean == null) {
                                    CustomProgress.DisMiss();
                                } else if (bean.code == 0) {
                                    mHandler.sendEmptyMessage(EDIT_DONE);
                                } else {
                                    CustomProgress.DisMiss();
                                    Util.toast(context, bean.codeMsg,
                                            Toast.LENGTH_LONG);
                                }
                            }
                        }
                    }.start();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_category:
                // Each request code here pairs with one branch in onActivityResult: 0 goes with
                // 110, 1 with 200, 2 with 10 or 12, 3 with 1 and 5 with 120.
                startActivityForResult(new Intent(context, CategoryActivity.class), 0);
                break;
            case R.id.add_rl1:// 选择服务的科目
                startActivityForResult(new Intent(context, SubjectActivity.class), 1);
                break;
            case R.id.add_rl2:// 选择服务地址
                startActivityForResult(new Intent(context, MyServiceAddressActivity.class), 2);
                break;
            case R.id.add_rl4:// 选择服务时长
                Intent intent = new Intent(context, ActivitySubscribeTime.class);
                startActivityForResult(intent, 3);
                break;
            case R.id.add_rl5:// 选择服务星期
                Intent intent2 = new Intent(context, ServiceRoundDayActivity.class);
                // The picker receives the current weekday flags under the keys o1 to s7. It
                // answers with result 120 and the new choice under the keys one to seven.
                intent2.putExtra("o1", monSelected);
                intent2.putExtra("t2", tueSelected);
                intent2.putExtra("t3", wedSelected);
                intent2.putExtra("f4", thuSelected);
                intent2.putExtra("f5", friSelected);
                intent2.putExtra("s6", satSelected);
                intent2.putExtra("s7", sunSelected);
                startActivityForResult(intent2, 5);
                break;
            case R.id.tv_confirm:
                doneConfirm();
                break;
            case R.id.cb8:
                // Shows a tip dialog built from service_time_tip; tapping its know view closes it.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                View vi = getLayoutInflater().inflate(R.layout.service_time_tip,
                        null);
                TextView know = (TextView) vi.findViewById(R.id.know);
                final AlertDialog dialog = builder.create();
                dialog.setView(vi, 0, 0, 0, 0);
                dialog.show();
                know.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                break;
            case R.id.tv_back:
                // Closes without setting a result, so the caller never sees edit_done.
                finish();
                break;


        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null intent skips every branch, so a picker closed without data leaves the form
        // unchanged. super is still called at the end.
        if (data != null) {
            if (requestCode == 1 && resultCode == 200) {
                //科目选择返回
                type = data.getIntExtra("subject_choice", -1);
                if (2 == type) {
                    tv_subject.setText("科目二");
                } else if (3 == type) {
                    tv_subject.setText("科目三");
                }
            } else if (requestCode == 2 && resultCode == 10) {
                //地址回调
                Address.AddressDetail detail = (Address.AddressDetail) data.getSerializableExtra("address");
                // Result 10 carries a serialized AddressDetail, while result 12 sends the id and
                // the text as separate extras. Both set said, so doneConfirm sends the new id.
                said = detail.said;
                add_address.setText(detail.address);
            } else if (requestCode == 2 && resultCode == 12) {
                said = data.getIntExtra("addresssaid", -1);
                add_address.setText(data.getStringExtra("addressInfo"));
            } else if (requestCode == 3 && resultCode == 1) {
                //服务时长
                String time = data.getStringExtra("duration");
                add_time.setText(time);
            }else if(requestCode == 0 && resultCode == 110){
                //驾考类别 c1 c2
                category=data.getIntExtra("category_choice", -1);
                if(1==category){
                    add_category.setText("C1/手动档");
                }else if(2==category){
                    add_category.setText("C2/自动档");
                }
            } else if (requestCode == 5 && resultCode == 120) {
                // 选择服务日期日期回调
                int one = data.getIntExtra("one", 0);
                int two = data.getIntExtra("two", 0);
                int three = data.getIntExtra("three", 0);
                int four = data.getIntExtra("four", 0);
                int five = data.getIntExtra("five", 0);
                int six = data.getIntExtra("six", 0);
                int seven = data.getIntExtra("seven", 0);

                switch (one) {
                    case 0:
                        editServiceData.put("mon", 0);
                        monSelected = 0;
                        rb1.setTextColor(color_gray);
                        rb1.setSelected(false);
                        break;
                    case 1:
                        editServiceData.put("mon", 1);
                        rb1.setTextColor(color_white);
                        monSelected = 1;
                        rb1.setSelected(true);
                        break;
                }
                switch (two) {
                    case 0:
                        tueSelected = 0;
                        editServiceData.put("tue", 0);
                        rb2.setTextColor(color_gray);
                        rb2.setSelected(false);
                        break;
                    case 1:
                        editServiceData.put("tue", 1);
                        rb2.setSelected(true);
                        tueSelected = 1;
                        rb2.setTextColor(color_white);
                        break;
                }
                switch (three) {
                    case 0:
                        wedSelected = 0;
                        editServiceData.put("wed", 0);
                        rb3.setTextColor(color_gray);
                        rb3.setSelected(false);
                        break;
                    case 1:
                        wedSelected = 1;
                        editServiceData.put("wed", 1);
                        rb3.setTextColor(color_white);
                        rb3.setSelected(true);
                        break;
                }
                switch (four) {
                    case 0:
                        thuSelected = 0;
                        editServiceData.put("thu", 0);
                        rb4.setTextColor(color_gray);
                        rb4.setSelected(false);
                        break;
                    case 1:
                        thuSelected = 1;
                        editServiceData.put("thu", 1);
                        rb4.setSelected(true);
                        rb4.setTextColor(color_white);
                        break;
                }
                switch (five) {
                    case 0:
                        friSelected = 0;
                        editServiceData.put("fri", 0);
                        rb5.setTextColor(color_gray);
                        rb5.setSelected(false);
                        break;
                    case 1:
                        friSelected = 1;
                        editServiceData.put("fri", 1);
                        rb5.setTextColor(color_white);
                        rb5.setSelected(true);
                        break;
                }
                switch (six) {
                    case 0:
                        satSelected = 0;
                        editServiceData.put("sat", 0);
                        rb6.setTextColor(color_gray);
                        rb6.setSelected(false);
                        break;
                    case 1:
                        satSelected = 1;
                        editServiceData.put("sat", 1);
                        rb6.setTextColor(color_white);
                        rb6.setSelected(true);
                        break;
                }
                switch (seven) {
                    case 0:
                        sunSelected = 0;
                        editServiceData.put("sun", 0);
                        rb7.setTextColor(color_gray);
                        rb7.setSelected(false);
                        break;
                    case 1:
                        sunSelected = 1;
                        editServiceData.put("sun", 1);
                        rb7.setTextColor(color_white);
                        rb7.setSelected(true);
                        break;
                }

            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult arg0) {

    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // A null or failed result only shows a toast and keeps the current address text.
        if (result == null
                || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(context, "抱歉，未能找到结果",
                    Toast.LENGTH_LONG).show();
        } else {
            // Overwrites the label with the resolved address; said and service_said are left
            // unchanged.
            add_address.setText(result.getAddress());
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the GeoCoder created in initView.
        mSearch.destroy();
        super.onDestroy();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The page name matches the one passed in onPause, so each visible period is reported as
        // one start and one end.
        StatService.onPageStart(this, "修改服务");
    }


    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPageEnd(this, "修改服务");
    }
}
