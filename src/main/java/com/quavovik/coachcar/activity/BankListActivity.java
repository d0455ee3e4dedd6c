/*
 * shows banks fetched from the server and hands the tapped bank back to the calling screen.
 * initView builds the screen, then getBankList fetches on a worker thread, processData parses the
 * JSON and posts the list to mHandler, and mHandler, on the main thread, builds the adapter and
 * hides the loading view. Tapping a row returns result code 100 with the bank's id and name and
 * closes the screen.
 */
package com.quavovik.coachcar.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.quavovik.coachcar.R;
import com.quavovik.coachcar.adapter.BankListAdapter;
import com.quavovik.coachcar.domain.BankList;
import com.quavovik.coachcar.pullview.MyListener;
import com.quavovik.coachcar.pullview.PullToRefreshLayout;
import com.quavovik.coachcar.pullview.PullableListView;
import com.quavovik.coachcar.utils.GsonUtil;

import java.util.List;

public class BankListActivity extends WapperActivity {
    protected static final String TAG = "BankListActivity";
    private BankListAdapter bankAdapter = null;
    private PullableListView bank_list;
    private RelativeLayout rl_loading;
    /**
     * message code processData posts once the list is parsed; the only case mHandler acts on
     */
    private static final int GET_BANK_LIST_DONE=0;
    /**
     * created with the main thread's looper while the activity is built, so the view changes below
     * run on the UI thread rather than the worker thread
     */
    private Handler mHandler=new Handler(){
        public void handleMessage(Message msg) {
            switch(msg.what)
            {
                case GET_BANK_LIST_DONE:
                    List<BankList.Bank> list=(List<BankList.Bank>) msg.obj;
                    // a fresh adapter is built for each delivered list, replacing the loading view
                    bankAdapter=new BankListAdapter(context, list);
                    rl_loading.setVisibility(View.GONE);
                    bank_list.setAdapter(bankAdapter);
                bankAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        };
    };

    /**
     * the back button uses its own listener, and nothing in this class registers the activity
     * itself for clicks
     */
    @Override
    public void onClick(View v) {
    }

    @Override
    public void initView() {
        setContentView(R.layout.bank_list);

        TextView tv_back = (TextView) findViewById(R.id.tv_back);
        tv_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // initWidget must come before the item listener and before any list arrives, since it
        // assigns bank_list and rl_loading
        initWidget();
        getBankList();

        bank_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BankList.Bank bank = (BankList.Bank) parent.getItemAtPosition(position);
                int bid=bank.bid;
                String bankname=bank.bankname;

                Intent bid_intent = new Intent();
                bid_intent.putExtra("bankid", bid);
                bid_intent.putExtra("bankname", bankname);

                // the caller reads the int extra "bankid" and the String "bankname" with result
                // code 100
                setResult(100, bid_intent);
                finish();
            }
        });
    }

    private void getBankList() {
        new Thread() {
            public void run() {
                // with no token no request is made and the loading view stays shown; an empty
                // reply is dropped the same way
                if(!TextUtils.isEmpty(token)){
                    String data = loadData("https://api.coachapp.example/coach.php/Bank/lists", null, token);
                    if(!TextUtils.isEmpty(data)){
                        processData(data);
                    }
                }
            };
        }.start();
    }

    /**
     * runs on the worker thread; only code 0 posts the list, other codes post nothing
     */
    protected void processData(String data) {
        BankList bean = GsonUtil.jsonToBean(data, BankList.class);
        if (bean.code == 0) {
            List<BankList.Bank> bankListData = bean.data;
            Message msg=Message.obtain(mHandler, GET_BANK_LIST_DONE,bankListData);
            msg.sendToTarget();
        }
    }

    private void initWidget() {
        bank_list = (PullableListView) findViewById(R.id.bank_list);
        PullToRefreshLayout ptr = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
        ptr.setOnRefreshListener(new MyListener());
        rl_loading= (RelativeLayout) findViewById(R.id.rl_loading);
    }

    /**
     * page start and end use the same label so the analytics can pair them
     */
    @Override
    protected void onResume() {
        super.onResume();
        StatService.onPageStart(this, "银行列表");
    }
    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPageEnd(this, "银行列表");

    }
}
