/*
 * Maps JSON arrays from server replies to lists of domain objects: service entries, orders with
 * their user and avatar details, comments with avatars, and plain strings. Each method walks the
 * array by index and appends one object per element, in array order. Scalar fields are read with
 * opt getters, so a missing key yields 0 for ints, NaN for doubles or an empty string rather than
 * an exception. The mapping methods are static and keep no state; getInstance hands out a lazily
 * created shared instance that they do not need.
 */
package com.quavovik.coachcar.utils;

import com.quavovik.coachcar.domain.MyComment;
import com.quavovik.coachcar.domain.OrderList;
import com.quavovik.coachcar.domain.ServiceList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResolveDataUtils {

    /**
     * Created by the first getInstance call and returned unchanged afterwards.
     */
    private static ResolveDataUtils resolveUtil;

    public static ResolveDataUtils getInstance(){
        if (resolveUtil == null) {
            resolveUtil=new ResolveDataUtils();
        }
        return resolveUtil;
    }

    public static List<ServiceList> getServiceList(JSONArray jsArray) {
        List<ServiceList> serviceData=new ArrayList<>();
        for(int i=0;i<jsArray.length();i++){
            JSONObject jsOb= jsArray.optJSONObject(i);
            ServiceList sl=new ServiceList();
            sl.setAddress(jsOb.optString("address"));
            sl.setCourse(jsOb.optInt("course"));
            sl.setType(jsOb.optInt("type"));
            // optDouble returns a double, NaN when the key is absent, which is narrowed to float
            // for the price.
            sl.setPrice((float) jsOb.optDouble("price"));
            // One int per weekday, copied as received, mon through sun.
            sl.setMon(jsOb.optInt("mon"));
            sl.setTue(jsOb.optInt("tue"));
            sl.setWed(jsOb.optInt("wed"));
            sl.setThu(jsOb.optInt("thu"));
            sl.setFri(jsOb.optInt("fri"));
            sl.setSat(jsOb.optInt("sat"));
            sl.setSun(jsOb.optInt("sun"));
            sl.setExplain(jsOb.optString("explain"));
            sl.setStart(jsOb.optInt("start"));
            sl.setEnd(jsOb.optInt("end"));
            sl.setMinute(jsOb.optInt("minute"));
            sl.setSid(jsOb.optInt("sid"));
            sl.setCid(jsOb.optInt("cid"));
            sl.setStatus(jsOb.optInt("status"));
            sl.setDatetime(jsOb.optInt("datetime"));
            sl.setServicenumber(jsOb.optString("servicenumber"));
            sl.setNum(jsOb.optInt("num"));
            serviceData.add(sl);
        }
        return serviceData;
    }

    /**
     * Order fields come from each element, while the three avatar sizes, name, num and sex come
     * from its nested user object and the avatar object inside it; explain is read from the order
     * element itself, not from user.
     */
    public static List<OrderList> getOrderList(JSONArray jsArray) {
        List<OrderList> orderList=new ArrayList<>();
        for(int i=0;i<jsArray.length();i++){
            JSONObject jsOb= jsArray.optJSONObject(i);
            OrderList ol=new OrderList();
            ol.setAddress(jsOb.optString("address"));
            ol.setOrdernumber(jsOb.optString("ordernumber"));
            ol.setAppointment(jsOb.optInt("appointment"));
            ol.setDatetime(jsOb.optInt("datetime"));        //下单时间
            ol.setDuration(jsOb.optInt("duration"));
            ol.setMoney(jsOb.optDouble("money"));
            ol.setStatus(jsOb.optInt("status"));
            ol.setType(jsOb.optInt("type"));    //约单 车型
            ol.setCourse(jsOb.optInt("course"));  //约单科目
            ol.setSid(jsOb.optInt("sid"));
            ol.setUid(jsOb.optInt("uid"));
            ol.setCid(jsOb.optInt("cid"));
            ol.setOid(jsOb.optInt("oid"));

            JSONObject ujsOb= jsOb.optJSONObject("user");
            ol.setNormal(ujsOb.optJSONObject("avatar").optString("normal"));
            ol.setSmall(ujsOb.optJSONObject("avatar").optString("small"));
            ol.setBig(ujsOb.optJSONObject("avatar").optString("big"));
            ol.setName(ujsOb.optString("name"));
            ol.setNum(ujsOb.optInt("num"));
            ol.setSex(ujsOb.optInt("sex"));
            ol.setExplain(jsOb.optString("explain"));
            orderList.add(ol);
        }
        return orderList;
    }

    /**
     * Comment elements carry avatar directly at their top level rather than under a user object as
     * orders do.
     */
    public static List<MyComment> getMyComment(JSONArray jsArray) {
        List<MyComment> myCommentList=new ArrayList<>();
        for(int i=0;i<jsArray.length();i++){
            JSONObject jsOb= jsArray.optJSONObject(i);
            MyComment mc=new MyComment();
            mc.setNormal(jsOb.optJSONObject("avatar").optString("normal"));
            mc.setSmall(jsOb.optJSONObject("avatar").optString("small"));
            mc.setBig(jsOb.optJSONObject("avatar").optString("big"));
            mc.setComment(jsOb.optString("comment"));
            mc.setDatetime(jsOb.optInt("datetime"));
            mc.setName(jsOb.optString("name"));
            mc.setGrade(jsOb.optInt("grade"));
            myCommentList.add(mc);
        }
        return myCommentList;
    }

    /**
     * Converts each element to its string form, so numbers or nested objects become their JSON
     * text. An element that fails to read is printed and skipped, so the list can be shorter than
     * the array.
     */
    public static List<String> getProvince(JSONArray jsArray) {
        List<String> proviceData=new ArrayList<>();
        for(int i=0;i<jsArray.length();i++){
            try {
                // Printing to stdout with a fixed marker has no effect on the returned list.
                System.out.print(jsArray.get(i).toString()+"BBBBBB");
                proviceData.add(jsArray.get(i).toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return proviceData;
    }
}
