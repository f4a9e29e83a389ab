/*
 * Sends signed form-encoded POST requests for a music detection service: heart-rate and voice
 * uploads, MP3 tag uploads, and member registration and lookup. Each public upload or member
 * method opens its own HttpURLConnection, builds a body of name=value pairs and, in parallel, a
 * map of the same raw values. Except in uploadMp3, that map goes through Sortstr and packsign to
 * produce an MD5 sign parameter, which is appended last. A 200 reply is read byte by byte and
 * re-decoded by utf8. Failures are caught inside each method and turn into an empty or null result
 * instead of an exception.
 */
package com.dalsatra.hymusicsdk.netaccess;

import android.util.Log;

import com.dalsatra.hymusicsdk.mp3.Mp3_Information;
import com.dalsatra.hymusicsdk.record.LyData;
import com.dalsatra.hymusicsdk.util.MD5;
import com.dalsatra.hymusicsdk.util.SDKUtil;
import com.dalsatra.hymusicsdk.util.sdkAppInit;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class NetTransfer {

	/**
	 * Returned by getuid; no method in this class assigns it, and the uploads read sdkAppInit.uid
	 * instead.
	 */
	public String uid = null;
	public String usernc = null;
	/**
	 * Log tag used by the catch blocks of the member-registration methods.
	 */
	public String TAGSTR = "NETMODULE";
	
	// Orders the parameter names character by character for signing.
	public List Sortstr(List str){
		// Sorts the list in place and returns the same list object, so the caller's list is
		// reordered too. Each pass inserts element i into the already ordered prefix 0..i-1 by
		// swapping whenever an earlier entry compares greater.
		for (int i = 1 ; i < str.size() ; i++) {
			for (int j = 0 ; j < i ; j++) {
				String str1 = (String) str.get(j);
				String str2 = (String) str.get(i);
				int length1 = str1.length();
				int length2 = str2.length();
				int len;
				if(length1 < length2)
					len = length1;
				else
					len = length2;
				// Compares by char code over the common prefix only, so 'T' (84) sorts before 'i'
				// (105): "deviceType" comes before "deviceid". When one name is a prefix of the
				// other, the loop ends with no difference found, the two count as equal and are
				// never swapped.
				for (int k = 0 ; k < len ; k++) {
					if(str1.charAt(k) < str2.charAt(k))
						break;
					else if(str1.charAt(k) > str2.charAt(k)){
						// Swapping puts the smaller name at j; the larger one now at i keeps being
						// compared with the entries after j.
						str.set(j, str2);
						str.set(i, str1);
						break;
					}
				}
			}
		}
		return str;
	}
	
	/**
	 * Builds the signature from the map's names in sorted order, each immediately followed by its
	 * raw, unencoded value. For example, {aid:"7", action:"x"} gives "actionxaid7", and that
	 * string plus sdkAppInit.KEY is hashed. The order in which the caller wrote the body therefore
	 * does not matter, but every signed pair must also appear in the body.
	 */
	public String packsign(Map map){
		List str = new ArrayList(map.keySet());
		List sortstr = Sortstr(str);
		String str2 = "";
		for (int i = 0 ; i < sortstr.size() ; i++) {
			// A null value is concatenated as the text "null", for example when sdkAppInit.uid is
			// unset.
			str2 = str2 + sortstr.get(i) + (String) map.get(sortstr.get(i));
		}
		MD5 md5 = new MD5();
		str2 = md5.encrypByMd5(str2 + sdkAppInit.KEY);
		return str2;
	}
	
	/**
	 * Joins the list elements with commas and no trailing comma: [1,2,3] gives "1,2,3", and an
	 * empty list gives "".
	 */
	public String packstr(List list){
		String outstr = "";
		for (int j = 0; j < list.size(); j++) {
			if(j < list.size() - 1)
				outstr += list.get(j) + ",";
			else
				outstr += list.get(j) + "";
		}
		return outstr;
	}
	
	/**
	 * Same join for doubles using Java's default double text, so {72.0, 75.5} gives "72.0,75.5".
	 */
	public String packArr(double[] list){
		String outstr = "";
		for (int j = 0; j < list.length; j++) {
			if(j < list.length - 1)
				outstr += list[j] + ",";
			else
				outstr += list[j] + "";
		}
		return outstr;
	}
	
	/**
	 * Posts the checkdate array as a heart-rate check and returns the raw reply text. It returns
	 * "" when the status is not 200 or the request fails before the reply is read.
	 */
	public String uploadrate(String url, int aid, double[] checkdate){
		String RECVBUFFER = "";
		
		String action = "detectUserHeartRate";
		// The uid comes from sdkAppInit, not from this object's uid field.
		String uid = sdkAppInit.uid;
		
		try {
			Map map = new HashMap();
			
			String timestamp = System.currentTimeMillis() + "";
			URL postUrl = new URL(url);
			HttpURLConnection connection = (HttpURLConnection) postUrl
					.openConnection();
			connection.setConnectTimeout(10000);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Charset", "utf-8");
			connection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			connection.setRequestProperty("Connection", "Keep-Alive");
			// Each pair is appended to the body and put into the map under the same name, so that
			// the server can recompute the signature from the body.
			StringBuilder SENDBUFFER = new StringBuilder();
			
			SENDBUFFER.append("action=" + action + "&");
			map.put("action", action);
			
			SENDBUFFER.append("aid=" + aid + "&");
			map.put("aid", aid + "");
			
			SENDBUFFER.append("uid=" + uid + "&");
			map.put("uid", uid);
			
			SENDBUFFER.append("timestamp=" + timestamp + "&");
			map.put("timestamp", timestamp);
			
			SENDBUFFER.append("module=" + "HyDetection" + "&");
			map.put("module", "HyDetection");
			
			// The comma-joined numbers go into the body without URL encoding.
			SENDBUFFER.append("checkdata=" + packArr(checkdate) + "&");
			map.put("checkdata", packArr(checkdate));
			
			SENDBUFFER.append("transfer=" + "post" + "&");
			map.put("transfer", "post");
			
			SENDBUFFER.append("version=" + "4.0");
			map.put("version", "4.0");
			
			// Must run after every map.put, since the hash covers only what is in the map at this
			// point.
			String sign = packsign(map);
			
			SENDBUFFER.append("&sign=" + sign);
			Log.i("SENDBUFFER", SENDBUFFER.toString());
			
			DataOutputStream out = new DataOutputStream(
					connection.getOutputStream());
			
			// getBytes() uses the platform default charset.
			out.write(SENDBUFFER.toString().getBytes());
			out.flush();

			// Reading the response code completes the request; any status other than 200 leaves
			// RECVBUFFER as "".
			int res = connection.getResponseCode();
			if (res == 200) {
				InputStream is = connection.getInputStream();
				int ch;
				StringBuilder sb2 = new StringBuilder();
				// Each byte becomes one char in the range 0 to 255; utf8 then turns these back
				// into bytes and decodes them as UTF-8.
				while ((ch = is.read()) != -1) {
					sb2.append((char) ch);
				}
				RECVBUFFER = utf8(sb2);
				// Parsing only logs the "reason" field; if the reply is not JSON or lacks that
				// field, the raw text is still returned.
				try {
					JSONObject jsonObject = new JSONObject(RECVBUFFER);
					Log.i("uploadrate",
							jsonObject.getString("reason"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Log.i("RECVBUFFER",RECVBUFFER);
			}
			out.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
		return RECVBUFFER;
	}
	
	
	/**
	 * Posts the voice analysis lists in lyData. On an IOException it returns the exception message
	 * instead of "". A null lyData, or any of its six lists being null, throws
	 * NullPointerException out of the method, because only IOException is caught.
	 */
	public String uploadVoice(String url, int aid, LyData lyData){
		String status = "";
		String action = "detectUserVoice";
		
		Map map = new HashMap();
		
		String timestamp = System.currentTimeMillis() + "";
		String uid = sdkAppInit.uid;
		try {
			
			URL postUrl = new URL(url);
			HttpURLConnection connection = (HttpURLConnection) postUrl
					.openConnection();
			connection.setConnectTimeout(10000);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Charset", "utf-8");
			connection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			connection.setRequestProperty("Connection", "Keep-Alive");
			StringBuilder SENDBUFFER = new StringBuilder();
			
			SENDBUFFER.append("action=" + action + "&");
			map.put("action", action);
			
			SENDBUFFER.append("uid=" + uid + "&");
			map.put("uid", uid);
			
			SENDBUFFER.append("aid=" + aid + "&");
			map.put("aid", aid + "");
			
			SENDBUFFER.append("timestamp=" + timestamp + "&");
			map.put("timestamp", timestamp);
			
			SENDBUFFER.append("module=" + "HyDetection" + "&");
			map.put("module", "HyDetection");
			
			// Each data_ field is sent and signed only when its list is non-empty, so empty lists
			// are left out of both the body and the signature.
			if(lyData.lyhz.size() > 0){
				SENDBUFFER.append("data_height=" + packstr(lyData.lyhz) + "&");
				map.put("data_height", packstr(lyData.lyhz));
			}
			
			if(lyData.lysp.size() > 0){
				SENDBUFFER.append("data_melody=" + packstr(lyData.lysp) + "&");
				map.put("data_melody", packstr(lyData.lysp));
			}
			
			if(lyData.lyjz.size() > 0){
				SENDBUFFER.append("data_rhythm=" + packstr(lyData.lyjz) + "&");
				map.put("data_rhythm", packstr(lyData.lyjz));
			}
			
			if(lyData.lypa.size() > 0){
				SENDBUFFER.append("data_vpause=" + packstr(lyData.lypa) + "&");
				map.put("data_vpause", packstr(lyData.lypa));
			}
			
			if(lyData.lyxd.size() > 0){
				SENDBUFFER.append("data_spause=" + packstr(lyData.lyxd) + "&");
				map.put("data_spause", packstr(lyData.lyxd));
			}
			
			if(lyData.lyst.size() > 0){
				SENDBUFFER.append("data_strength=" + packstr(lyData.lyst) + "&");
				map.put("data_strength", packstr(lyData.lyst));
			}
			
			SENDBUFFER.append("transfer=" + "post" + "&");
			map.put("transfer", "post");
			
			// version is the last body pair without a trailing '&', so sign can be appended as
			// "&sign=".
			SENDBUFFER.append("version=" + "4.0");
			map.put("version", "4.0");
			
			String sign = packsign(map);
			
			SENDBUFFER.append("&sign=" + sign);

			DataOutputStream out = new DataOutputStream(
					connection.getOutputStream());
			
			out.write(SENDBUFFER.toString().getBytes());
			out.flush();

			int res = connection.getResponseCode();
			if (res == 200) {
				InputStream is = connection.getInputStream();
				int ch;
				StringBuilder sb2 = new StringBuilder();
				while ((ch = is.read()) != -1) {
					sb2.append((char) ch);
				}
				status = utf8(sb2);
			}
			out.close();

		} catch (IOException e) {
			Log.e("ERROR", e.getMessage());
			status = e.getMessage();
		}
		
		return status;
	}
	
	/**
	 * Posts an MP3's tags and analysis values, writing the body by hand in alphabetical name
	 * order. It returns the reply text, or null when the status is not 200 or any exception
	 * occurs, including a null mp3.
	 */
	public String uploadMp3(String url, int aid, Mp3_Information mp3) {

		String status = null;
		String action = "detectMusicTag";
		try {
			String timestamp = System.currentTimeMillis() + "";
			int spCount = mp3.mp3_sp.size();
			int stCount = mp3.mp3_st.size();
			int hzCount = mp3.mp3_hz.size();
			int jzCount = mp3.mp3_jz.size();

			URL postUrl = new URL(url);
			HttpURLConnection connection = (HttpURLConnection) postUrl
					.openConnection();
			connection.setConnectTimeout(10000);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Charset", "utf-8");
			connection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
			connection.setRequestProperty("Connection", "Keep-Alive");
			StringBuilder POSTBUFFER = new StringBuilder();
			StringBuilder SIGNBUFFER = new StringBuilder();
			String spstr = "";
			String hzstr = "";
			String jzstr = "";
			String ststr = "";
			
			POSTBUFFER.append("action=" + action + "&");
			
			POSTBUFFER.append("aid=" + aid + "&");

			// Text tags are URL-encoded in the body, but SIGNBUFFER below receives their raw
			// values, matching the raw-value signing used by packsign.
			POSTBUFFER.append("album=" + encodeParam(mp3.getAlbum()) + "&");

			POSTBUFFER.append("avg_height=" + mp3.avg_hz + "&");

			POSTBUFFER.append("avg_melody=" + mp3.avg_sp + "&");

			POSTBUFFER.append("avg_rhythm=" + mp3.avg_jz + "&");

			POSTBUFFER.append("avg_strength=" + mp3.avg_st + "&");

			POSTBUFFER.append("composer=" + encodeParam(mp3.getComposer()) + "&");

			// Emits "data_height=" with the first element and then ",value" for each further one,
			// so [3,5] gives "data_height=3,5". An empty list writes nothing and leaves hzstr as
			// "".
			for (int i1 = 0; i1 < hzCount; i1++) {
				if (i1 == 0){
					POSTBUFFER.append("data_height=" + mp3.mp3_hz.get(0));
					hzstr = hzstr + mp3.mp3_hz.get(0);
				}
				if(i1 > 0){
					POSTBUFFER.append("," + mp3.mp3_hz.get(i1));
					hzstr = hzstr + "," + mp3.mp3_hz.get(i1);
				}
			}
			// These later data fields start with '&' because data_height has no trailing
			// separator.
			for (int i2 = 0; i2 < spCount; i2++) {
				if (i2 == 0){
					System.out.println("kk");
					POSTBUFFER.append("&data_melody=" + mp3.mp3_sp.get(0));
					spstr = spstr + mp3.mp3_sp.get(0);
				}
				if (i2 > 0){
					POSTBUFFER.append("," + mp3.mp3_sp.get(i2));
					spstr = spstr + "," + mp3.mp3_sp.get(i2);
				}
			}
			for (int i3 = 0; i3 < jzCount; i3++) {
				if (i3 == 0){
					System.out.println("kk");
					POSTBUFFER.append("&data_rhythm=" + mp3.mp3_jz.get(0));
					jzstr = jzstr + mp3.mp3_jz.get(0);
				}
				if (i3 > 0){
					POSTBUFFER.append("," + mp3.mp3_jz.get(i3));
					jzstr = jzstr + "," + mp3.mp3_jz.get(i3);
				}
			}
			for (int i4 = 0; i4 < stCount; i4++) {
				if (i4 == 0){
					System.out.println("kk");
					POSTBUFFER.append("&data_strength=" + mp3.mp3_st.get(0));
					ststr = ststr + mp3.mp3_st.get(0);
				}
				if (i4 > 0){
					POSTBUFFER.append("," + mp3.mp3_st.get(i4));
					ststr = ststr + "," + mp3.mp3_st.get(i4);
				}
			}
			// The leading '&' closes whichever data field came last.
			POSTBUFFER.append("&format=" + encodeParam(mp3.getFormat()) + "&");

			POSTBUFFER.append("genre=" + encodeParam(mp3.getGenre()) + "&");

			POSTBUFFER.append("module=" + "HyDetection" + "&");

			POSTBUFFER.append("name=" + encodeParam(mp3.getMp3_title()) + "&");

			POSTBUFFER.append("singer=" + encodeParam(mp3.getSinger()) + "&");

			POSTBUFFER.append("timelen=" + encodeParam(mp3.getTimelen()) + "&");

			POSTBUFFER.append("timestamp=" + timestamp + "&");

			POSTBUFFER.append("transfer=" + "post" + "&");

			POSTBUFFER.append("version=" + "4.0");
			
			// The signature string is built directly in fixed alphabetical order, without
			// packsign, and must list exactly the same names and values as POSTBUFFER. If a field
			// is added to the body, it must be added here at its sorted position.
			SIGNBUFFER.append("action" + action);
			
			SIGNBUFFER.append("aid" + aid);
			
			SIGNBUFFER.append("album" + mp3.getAlbum());
			
			SIGNBUFFER.append("avg_height" + mp3.avg_hz);
			
			SIGNBUFFER.append("avg_melody" + mp3.avg_sp);
			
			SIGNBUFFER.append("avg_rhythm" + mp3.avg_jz);
			
			SIGNBUFFER.append("avg_strength" + mp3.avg_st);
			
			SIGNBUFFER.append("composer" + mp3.getComposer());
			
			// Data fields are signed only when their list is non-empty, matching the loops that
			// skip the body field when the count is zero.
			if (hzCount > 0) SIGNBUFFER.append("data_height" + hzstr);
			
			if (spCount > 0) SIGNBUFFER.append("data_melody" + spstr);
			
			if (jzCount > 0) SIGNBUFFER.append("data_rhythm" + jzstr);
			
			if (stCount > 0) SIGNBUFFER.append("data_strength" + ststr);
			
			SIGNBUFFER.append("format" + mp3.getFormat());
			
			SIGNBUFFER.append("genre" + mp3.getGenre());
			
			SIGNBUFFER.append("module" + "HyDetection");
			
			SIGNBUFFER.append("name" + mp3.getMp3_title());
			
			SIGNBUFFER.append("singer" + mp3.getSinger());
			
			SIGNBUFFER.append("timelen" + mp3.getTimelen());
			
			SIGNBUFFER.append("timestamp" + timestamp);
			
			SIGNBUFFER.append("transfer" + "post");
			
			SIGNBUFFER.append("version" + "4.0");
			
			MD5 md5 = new MD5();
			// Unlike packsign, this hash appends a fixed string literal instead of sdkAppInit.KEY.
			String sign = md5.encrypByMd5(SIGNBUFFER.toString() + "YOUR_SIGN_KEY");

			POSTBUFFER.append("&sign=" + sign);
			DataOutputStream outstring = new DataOutputStream(connection.getOutputStream());
			outstring.write(POSTBUFFER.toString().getBytes());
			outstring.flush();

			int res = connection.getResponseCode();
			System.out.println("response code:" + res);
			if (res == 200) {
				InputStream is = connection.getInputStream();
				int ch;
				StringBuilder sb2 = new StringBuilder();
				while ((ch = is.read()) != -1) {
					sb2.append((char) ch);
				}
				status = utf8(sb2);
			}
			outstring.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return status;
	}
	
	/**
	 * Registers a member with username, password and regway taken from arrays[0..2]. Passing fewer
	 * than three values throws ArrayIndexOutOfBoundsException, which is caught, and the method
	 * returns "".
	 */
	public String hyregistMember(String url, int aid, String... arrays){
		String RECVBUFFER = "";
		
		String action = "registMember";
		
		try {
			Map map = new HashMap();
			String timestamp = System.currentTimeMillis() + "";
			URL postUrl = new URL(url);
			HttpURLConnection connection = (HttpURLConnection) postUrl
					.openConnection();
			connection.setConnectTimeout(10000);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Charset", "utf-8");
			connection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			connection.setRequestProperty("Connection", "Keep-Alive");
			
			StringBuilder SENDBUFFER = new StringBuilder();
			
			SENDBUFFER.append("action=" + action + "&");
			map.put("action", action);
			
			SENDBUFFER.append("aid=" + aid + "&");
			map.put("aid", aid + "");
			
			SENDBUFFER.append("timestamp=" + timestamp + "&");
			map.put("timestamp", timestamp);
			
			SENDBUFFER.append("module=" + "HyMember" + "&");
			map.put("module", "HyMember");
			
			// The body carries the URL-encoded value, while the map keeps the raw value used for
			// signing.
			SENDBUFFER.append("username=" + encodeParam(arrays[0]) + "&");
			map.put("username", arrays[0]);
			
			SENDBUFFER.append("password=" + encodeParam(arrays[1]) + "&");
			map.put("password", arrays[1]);
			
			SENDBUFFER.append("regway=" + encodeParam(arrays[2]) + "&");
			map.put("regway", arrays[2]);
			
			SENDBUFFER.append("transfer=" + "post" + "&");
			map.put("transfer", "post");
			
			SENDBUFFER.append("version=" + "4.0");
			map.put("version", "4.0");
			
			String sign = packsign(map);
			SENDBUFFER.append("&sign=" + sign);

			DataOutputStream out = new DataOutputStream(
					connection.getOutputStream());

			out.write(SENDBUFFER.toString().getBytes());
			out.flush();

			int res = connection.getResponseCode();
			if (res == 200) {
				InputStream is = connection.getInputStream();
				int ch;
				StringBuilder sb2 = new StringBuilder();
				while ((ch = is.read()) != -1) {
					sb2.append((char) ch);
				}
				RECVBUFFER = utf8(sb2);
			}
			out.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return RECVBUFFER;
	}
	
	/**
	 * Registers a member linked to another platform using otherplatuid, platflag and password from
	 * arrays[0..2]. It returns only the uid inside the reply's result, or "" on a non-200 status
	 * or any failure, including a reply without the expected fields.
	 */
	public String registMemberFromOtherPlat(String url, int aid, String... arrays) {

		String RECVBUFFER = "";

		String action = "registMemberFromOtherPlat";

		try {
			Map map = new HashMap();
			String timestamp = System.currentTimeMillis() + "";
			URL postUrl = new URL(url);
			HttpURLConnection connection = (HttpURLConnection) postUrl.openConnection();
			connection.setConnectTimeout(10000);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Charset", "utf-8");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			connection.setRequestProperty("Connection", "Keep-Alive");

			StringBuilder SENDBUFFER = new StringBuilder();
			
			// If no device id is configured, a fresh random UUID is generated on every call and is
			// not stored back into sdkAppInit.
			String deviceid;
			if(sdkAppInit.deviceId != null && !sdkAppInit.deviceId.equals(""))
				deviceid = sdkAppInit.deviceId;
			else
				deviceid = UUID.randomUUID().toString();
			
			String deviceType;
			if(sdkAppInit.deviceType != null && !sdkAppInit.deviceType.equals(""))
				deviceType = sdkAppInit.deviceType;
			else
				deviceType = SDKUtil.SDKDEFAULTTYPE;

			SENDBUFFER.append("action=" + action + "&");
			map.put("action", action);

			// The aid sent and signed here is sdkAppInit.AID.
			SENDBUFFER.append("aid=" + sdkAppInit.AID + "&");
			map.put("aid", sdkAppInit.AID + "");
			
			SENDBUFFER.append("deviceType=" + encodeParam(deviceType) + "&");
			map.put("deviceType", deviceType);

			SENDBUFFER.append("deviceid=" + encodeParam(deviceid) + "&");
			map.put("deviceid", deviceid);

			SENDBUFFER.append("timestamp=" + timestamp + "&");
			map.put("timestamp", timestamp);

			SENDBUFFER.append("module=" + "HyMember" + "&");
			map.put("module", "HyMember");

			SENDBUFFER.append("otherplatuid=" + encodeParam(arrays[0]) + "&");
			map.put("otherplatuid", arrays[0]);

			SENDBUFFER.append("platflag=" + encodeParam(arrays[1]) + "&");
			map.put("platflag", arrays[1]);

			SENDBUFFER.append("password=" + encodeParam(arrays[2]) + "&");
			map.put("password", arrays[2]);

			SENDBUFFER.append("transfer=" + "post" + "&");
			map.put("transfer", "post");

			SENDBUFFER.append("version=" + "4.0");
			map.put("version", "4.0");

			String sign = packsign(map);
			SENDBUFFER.append("&sign=" + sign);
			
			DataOutputStream out = new DataOutputStream(
					connection.getOutputStream());

			out.write(SENDBUFFER.toString().getBytes());
			out.flush();

			int res = connection.getResponseCode();
			if (res == 200) {
				InputStream is = connection.getInputStream();
				int ch;
				StringBuilder sb2 = new StringBuilder();
				while ((ch = is.read()) != -1) {
					sb2.append((char) ch);
				}
				// The result field is read as a string and parsed as a second JSON object, so it
				// must hold JSON text. A JSONException here lands in the outer catch and leaves
				// RECVBUFFER as "".
				JSONObject jsonObject = new JSONObject(utf8(sb2));
				JSONObject resultObject = new JSONObject(jsonObject.getString("result"));
				RECVBUFFER = resultObject.getString("uid");
				Log.i("uploadrate",
						jsonObject.getString("reason"));
			}
			out.close();

		} catch (Exception e) {
			Log.i(TAGSTR,e.getMessage());
			e.printStackTrace();
		}

		return RECVBUFFER;
	}
	
	/**
	 * Asks the server to create a member, with regway in arrays[0] and prefix in arrays[1], and
	 * returns the raw reply text, or "" on failure.
	 */
	public String randomRegistMember(String url, int aid, String... arrays) {

		String RECVBUFFER = "";

		String action = "randomRegistMember";

		try {
			Map map = new HashMap();
			String timestamp = System.currentTimeMillis() + "";
			URL postUrl = new URL(url);
			HttpURLConnection connection = (HttpURLConnection) postUrl.openConnection();
			connection.setConnectTimeout(10000);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Charset", "utf-8");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			connection.setRequestProperty("Connection", "Keep-Alive");

			StringBuilder SENDBUFFER = new StringBuilder();

			SENDBUFFER.append("action=" + action + "&");
			map.put("action", action);

			SENDBUFFER.append("aid=" + aid + "&");
			map.put("aid", aid + "");

			SENDBUFFER.append("timestamp=" + timestamp + "&");
			map.put("timestamp", timestamp);

			SENDBUFFER.append("module=" + "HyMember" + "&");
			map.put("module", "HyMember");

			// Missing array entries throw inside the try block, so the method returns "" and no
			// request is sent.
			SENDBUFFER.append("regway=" + encodeParam(arrays[0]) + "&");
			map.put("regway", arrays[0]);
			
			SENDBUFFER.append("prefix=" + encodeParam(arrays[1]) + "&");
			map.put("prefix", arrays[1]);

			SENDBUFFER.append("transfer=" + "post" + "&");
			map.put("transfer", "post");

			SENDBUFFER.append("version=" + "4.0");
			map.put("version", "4.0");

			String sign = packsign(map);
			SENDBUFFER.append("&sign=" + sign);
			DataOutputStream out = new DataOutputStream(
					connection.getOutputStream());

			out.write(SENDBUFFER.toString().getBytes());
			out.flush();

			int res = connection.getResponseCode();
			if (res == 200) {
				InputStream is = connection.getInputStream();
				int ch;
				StringBuilder sb2 = new StringBuilder();
				while ((ch = is.read()) != -1) {
					sb2.append((char) ch);
				}
				RECVBUFFER = utf8(sb2);
			}
			out.close();

		} catch (Exception e) {
			Log.i(TAGSTR,e.getMessage());
			e.printStackTrace();
		}

		return RECVBUFFER;
	}
	
	/**
	 * Checks whether a username, taken from arrays[0], is registered and returns the raw reply
	 * text, or "" on a non-200 status or any failure.
	 */
	public String isRegist(String url, int aid, String... arrays) {
		String RECVBUFFER = "";

		String action = "isRegist";

		try {
			Map map = new HashMap();
			String timestamp = System.currentTimeMillis() + "";
			URL postUrl = new URL(url);
			HttpURLConnection connection = (HttpURLConnection) postUrl
					.openConnection();
			connection.setConnectTimeout(10000);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Charset", "utf-8");
			connection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			connection.setRequestProperty("Connection", "Keep-Alive");

			StringBuilder SENDBUFFER = new StringBuilder();

			SENDBUFFER.append("action=" + action + "&");
			map.put("action", action);

			SENDBUFFER.append("aid=" + aid + "&");
			map.put("aid", aid + "");

			SENDBUFFER.append("timestamp=" + timestamp + "&");
			map.put("timestamp", timestamp);

			SENDBUFFER.append("module=" + "HyMember" + "&");
			map.put("module", "HyMember");

			SENDBUFFER.append("username=" + encodeParam(arrays[0]) + "&");
			map.put("username", arrays[0]);

			SENDBUFFER.append("transfer=" + "post" + "&");
			map.put("transfer", "post");

			SENDBUFFER.append("version=" + "4.0");
			map.put("version", "4.0");

			String sign = packsign(map);
			SENDBUFFER.append("&sign=" + sign);
			DataOutputStream out = new DataOutputStream(
					connection.getOutputStream());

			out.write(SENDBUFFER.toString().getBytes());
			out.flush();

			int res = connection.getResponseCode();
			if (res == 200) {
				InputStream is = connection.getInputStream();
				int ch;
				StringBuilder sb2 = new StringBuilder();
				while ((ch = is.read()) != -1) {
					sb2.append((char) ch);
				}
				RECVBUFFER = utf8(sb2);
			}
			out.close();

		} catch (Exception e) {
			Log.i(TAGSTR,e.getMessage());
			e.printStackTrace();
		}

		return RECVBUFFER;
	}
	
	/** The reply's bytes, read one char each, decoded as UTF-8. */
	private String utf8(StringBuilder bytes) throws UnsupportedEncodingException {
		// ISO-8859-1 maps each char from 0 to 255 back to the same byte value, so the original
		// bytes are rebuilt. For example, the reply bytes 0xC3 0xA9 first arrive as the two chars
		// U+00C3 and U+00A9, and decoding them as UTF-8 gives "é".
		return new String(bytes.toString().getBytes("ISO-8859-1"), "UTF-8");
	}

	/**
	 * Form-encodes any value as UTF-8 text. A space becomes '+', and null becomes the text "null",
	 * because String.valueOf runs first.
	 */
	private String encodeParam(Object value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Java requires every platform to support UTF-8, so in practice this fallback to the
			// unencoded text does not run.
			return String.valueOf(value);
		}
	}
	
	/**
	 * Returns the instance field, which holds null unless a caller has set the public uid.
	 */
	public String getuid(){
		return uid;
	}
}
