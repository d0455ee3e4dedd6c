/*
 * Fetches the current message list from the backend with the stored token, turns each item into a
 * MessageListInfo tagged with the stored cid and with see set to 0, and saves the batch to the
 * local message database. It then posts the ids of those messages back as an acknowledgement on a
 * separate thread and has a MyReceiver process the messages. The token and cid are read once from
 * the preferences file named by SpUtils.CONFIG when the object is built, so later changes to them
 * need a new instance. getMessage waits for the list request on the calling thread.
 */
package com.quavovik.coachcar.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.quavovik.coachcar.db.SQLMessManagement;
import com.quavovik.coachcar.domain.MessageListInfo;
import com.quavovik.coachcar.net.ConnectNetUtils;
import com.quavovik.coachcar.receiver.MyReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *收到消息，从后台get 最新的消息 储存到本地，接收，发消息接收
 */
public class GetMsgUtil {
    private Context context;
    private String token;
    private String cid;
    private static final String TAG="GetMsgUtil";
    public GetMsgUtil(Context context){
        this.context=context;
        SharedPreferences sp =context.getSharedPreferences(SpUtils.CONFIG, Context.MODE_PRIVATE);
        // A key that is absent from the preferences leaves the field null.
        token=sp.getString("TOKEN",null);
        cid=sp.getString("cid",null);
    }

    /**
     * 从后台get 消息列表
     */
    public void getMessage(){
        HashMap<String, Object> paramMap=new HashMap<>();
        // Posts an empty parameter map with the token; a null result, checked below, skips all
        // processing.
        String result= ConnectNetUtils.postData("https://api.coachapp.example/coach.php/Message/lists",paramMap,token);
        Log.e("TAG","获取消息:"+result);
        try {
            if(result!=null){
                JSONObject jsonObject=new JSONObject(result);
                int code= jsonObject.optInt("code");
                // optInt returns 0 when code is absent, so a reply without a code but with a data
                // array is also accepted. Any other reply is dropped without notice, and a JSON
                // parse error is only printed.
                if(code==0&& jsonObject.optJSONArray("data")!=null){

                    JSONArray array= jsonObject.optJSONArray("data");
                    List<MessageListInfo> listInfos=new ArrayList<>();
                    for(int i=0;i<array.length();i++){
                        JSONObject object=array.optJSONObject(i);
                        MessageListInfo info=new MessageListInfo();
                        info.setCid(cid);
                        info.setMgid(object.optInt("mgid"));
                        info.setMessage(object.optString("message"));
                        info.setDatetime(object.optInt("datetime"));
                        info.setType(object.optString("type"));
                        info.setType_img(object.optString("icon_url"));
                        info.setTypeName(object.optString("type_name"));
                        info.setValue(object.optString("value"));
                        info.setSee(0);
                        listInfos.add(info);
                    }
                    //存本地数据库
                    SQLMessManagement dataBaseManagement=new SQLMessManagement(context);
                    dataBaseManagement.insertData(listInfos);
                    // Ids are taken from listInfos after the insert, in the order the server sent
                    // them, to form the mgids array for the acknowledgement.
                    JSONArray mgids=new JSONArray();
                    for(int i=0;i<listInfos.size();i++){
                        mgids.put(listInfos.get(i).getMgid());
                    }
                    Log.e(TAG,"integers:"+mgids);
                    //发送确认信息
                    getMessageAccept(mgids);
                    MyReceiver myReceiver=new MyReceiver();
                    myReceiver.processCustomMessage(context);
                    myReceiver.processMsg(context);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送消息已接收确认
     */
    private void getMessageAccept(final JSONArray jsonArray){
        // jsonArray is final so the anonymous thread can capture it; token is read from the
        // enclosing instance when run executes.
        new Thread(){
            @Override
            public void run() {
                HashMap<String,Object> paramMap=new HashMap<>();
                paramMap.put("mgids", jsonArray);
                String result= ConnectNetUtils.postData("https://api.coachapp.example/coach.php/Message/accept",paramMap,token);
                Log.e(TAG,"已接收的消息"+result);
                if(result!=null){
                    try {
                        JSONObject jsonObject=new JSONObject(result);
                        int code=jsonObject.optInt("code");
                        String codeMsg= jsonObject.optString("codeMsg");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }
}
