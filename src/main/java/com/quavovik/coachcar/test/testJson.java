/*
 * Builds a three-entry parameter map that repeats one string value, then prints the request JSON
 * that ToJsonUtil.packRequestJSON wraps around it when no token is given.
 */
package com.quavovik.coachcar.test;

import com.quavovik.coachcar.utils.ToJsonUtil;

import java.util.HashMap;

/**
 * @描述:	   test
 */
public class testJson {

    public static void main(String[] args) {
        String obj = "13800000000";
        HashMap<String, Object> paramsData = new HashMap<>();
        paramsData.put("mobile", obj);
        paramsData.put("mobile2", obj);
        paramsData.put("mobile3", obj);
        String packRequestJSON = ToJsonUtil.packRequestJSON(paramsData, null);
        System.out.println(packRequestJSON.toString());

    }
}
