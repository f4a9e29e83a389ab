/*
 * Collects speech measurements as boxed Double values in six public lists. Each get method appends
 * its argument to one list rather than reading it. clearall empties them all, which RecordTask
 * does after each upload. The six count fields start at 0, and nothing here changes them.
 */
package com.dalsatra.hymusicsdk.record;

import android.util.Log;

import java.util.ArrayList;

public class LyData {
    public void clearall(){
        lyhz.clear();
        lysp.clear();
        lypa.clear();
        lyst.clear();
        lyjz.clear();
        lyxd.clear();
    }
    public void getLyxd(double d){
        lyxd.add(d);
    }
    public void getLyjz(double d){
        lyjz.add(d);
    }
    public void getLyhz(double d){
        lyhz.add(d);
    }
    public void getLysp(double d){
        lysp.add(d);
      Log.i("kddjj","kkkkkkk"+lysp.get(lyspcount));
    }
    public void getLypa(double d){
        lypa.add(d);
    }
    public void getLyst(double d){
        lyst.add(d);
    }
    public int lyhzcount,lyspcount,lypacount,lystcount,lyjzcount,lyxdcount;
    public ArrayList lyhz = new ArrayList();
    public ArrayList lysp = new ArrayList();
    public ArrayList lypa = new ArrayList();
    public ArrayList lyst = new ArrayList();
    public ArrayList lyjz = new ArrayList();
    public ArrayList lyxd = new ArrayList();
    public LyData(){
        lyhzcount=0;
        lyspcount=0;
        lypacount=0;
        lystcount=0;
        lyjzcount=0;
        lyxdcount=0;
    }
}
