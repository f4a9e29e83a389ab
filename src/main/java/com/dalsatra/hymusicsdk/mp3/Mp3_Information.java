/*
 * Holds text metadata for one MP3 track and four raw lists of numeric readings, each reduced to an
 * integer average. Callers append readings with the getmp3_jz, getmp3_hz, getmp3_st and getmp3_sp
 * methods. They then call the matching get_avg_* method, which stores its result in the public
 * avg_* field. Each average is recomputed from the whole list on every call, so it can be called
 * again after more readings arrive.
 */
package com.dalsatra.hymusicsdk.mp3;

import java.util.ArrayList;

public class Mp3_Information {

    private String album;// 唱片集
    private String composer;// 作曲家
    private String format;// 内码格式
    private Float timelen;// 时长
    private String genre;// 类型
    private String title;// 歌曲名
    private String singer;//歌手
    private String mp3_title;
    /**
     * Raw lists whose elements are read back through toString and Double.valueOf, so an element
     * whose text is not a number makes the averaging method throw NumberFormatException.
     */
    public ArrayList mp3_hz=new ArrayList();
    public ArrayList mp3_sp=new ArrayList();
    /**
     * Created in the constructor instead of at the declaration, so it is non-null once the object
     * exists.
     */
    public ArrayList mp3_jz;
    public ArrayList mp3_st=new ArrayList();
    public int avg_jz=0;
    /**
     * Only avg_sp has the explicit initializer; avg_st and avg_hz start at 0 as int field
     * defaults.
     */
    public int avg_st,avg_hz,avg_sp=0;
    public String getMp3_title() {
        return mp3_title;
    }
    public void setMp3_title(String mp3_title) {
        this.mp3_title = mp3_title;
    }
    public String getSinger() {
        return singer;
    }
    public void setSinger(String singer) {
        this.singer = singer;
    }
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    /**
     * Boxed Float, null until setTimelen or getmp3_len stores a value.
     */
    public Float getTimelen() {
        return timelen;
    }
    public void setTimelen(Float timelen) {
        this.timelen = timelen;
    }
    public String getAlbum() {
        return album;
    }
    public void setAlbum(String album) {
        this.album = album;
    }
    public String getComposer() {
        return composer;
    }
    public void setComposer(String composer) {
        this.composer = composer;
    }
    public String getFormat() {
        return format;
    }
    public void setFormat(String format) {
        this.format = format;
    }
    public String getGenre() {
        return genre;
    }
    public void setGenre(String genre) {
        this.genre = genre;
    }

    public void getmp3_jz(int bitrate){
        mp3_jz.add(bitrate);
    }//码率
    public void getmp3_hz(double b){
        mp3_hz.add(b);
    }//频率
    public void getmp3_st(int sampling){
        mp3_st.add(sampling);
    }//声道
    public void getmp3_sp(float hz){
        mp3_sp.add(hz);
    }//水印标记
    /**
     * Same effect as setMp3_title.
     */
    public void  getmp3_title(String title){this.mp3_title=title;}
    public void getmp3_len(Float timelen){this.timelen=timelen;}
    public void getmp3_singer(String singer){this.singer=singer;}
    public Mp3_Information(){
        mp3_jz=new ArrayList();
    }

    /**
     * Each call averages the samples afresh; with no samples the field keeps its value.
     */
    public void get_avg_jz() {
        double t = 0;
        int b = mp3_jz.size();
        for (int m = 0; m < b; m++) {
            t += Double.valueOf(mp3_jz.get(m).toString());
        }
        // no samples: leave the average as it is
        if (b > 0) {
            avg_jz=(int) (t/b);
        }
    }
    /**
     * Integer samples are summed as a double, so a large sum cannot overflow int: samples 1 and 2
     * give 3/2 = 1.5, stored as 1.
     */
    public void get_avg_st() {
        double t =0;
        int b = mp3_st.size();
        for (int m = 0; m < b; m++) {
            t += Double.valueOf(mp3_st.get(m).toString());
        }
        if (b > 0) {
            avg_st = (int) (t / b);
        }
    }

    /**
     * The samples are summed as doubles and only the average drops its fraction: samples 44.1 and
     * 44.1 give 88.2, then 88.2/2 = 44.
     */
    public void get_avg_hz()  {
        double t = 0;
        int b = mp3_hz.size();
        for (int m = 0; m < b; m++) {
            t += Double.valueOf(mp3_hz.get(m).toString());
        }
        if (b > 0) {
            avg_hz = (int) (t / b);
        }
    }
    /**
     * The cast truncates toward zero, so a negative average of -0.5 is stored as 0.
     */
    public void get_avg_sp() {
        double t =0;
        int b = mp3_sp.size();
        for (int m = 0; m < b; m++) {
            t += Double.valueOf(mp3_sp.get(m).toString());
        }
        if (b > 0) {
            avg_sp = (int) (t / b);
        }
    }

}
