/*
 * Runs a three-step remote face pipeline on the photo saved at cameraInterface.filename. It
 * uploads the image to get an image_uuid, detects faces on that image to get a face_uuid, then
 * requests that face's attributes and takes out its emotions. On both success and failure it stops
 * the camera preview, clears previewing, and posts a message with what 140 whose obj is a JSON
 * string. That string holds emotions with retcode "0", or an error text with retcode "-10001". The
 * calls block on the network, and results reach the caller only through cameraInterface.handler.
 */
package com.dalsatra.hymusicsdk.senseface;

import android.os.Message;
import android.util.Log;

import com.dalsatra.hymusicsdk.netaccess.SenseUploadUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class EmotionDetectTask implements Runnable {
	private CameraInterface cameraInterface;
	EmotionDetectTask(CameraInterface cameraInterface) {
		this.cameraInterface = cameraInterface;
	}
	@Override
	public final void run() {
		
		JSONObject jsonRet = new JSONObject();
		try {
			/**
			 * 第一步 上传filename 中的图片到服务器并获取返回的 image_uuid 和 filename
			 */
			Map<String, String> textMap = new HashMap<String, String>();
			textMap.put("api_user", "YOUR_API_USER");
			textMap.put("api_key", "YOUR_API_KEY");
			
			Map<String, File> fileMap = new HashMap<String, File>();
			File file = new File(cameraInterface.filename);
			fileMap.put("upload", file);
			String resultPhaseOne = SenseUploadUtil.sslpost("https://api.sensetime.com/v1/upload_image", textMap, fileMap);
			// The response must be JSON with image_uuid and filename; a missing key makes
			// getString throw, which jumps to the error branch below.
			JSONObject jsonObj = new JSONObject(resultPhaseOne); 
			String image_uuid = jsonObj.getString("image_uuid");
			String filename = jsonObj.getString("filename");
			Log.i("Phase One is ",image_uuid + " --- " + filename);
			
			/**
			 * 第二步  根据图片标识image_uuid 获取人脸标识 face_uuid
			 */
			
			Map<String, String> textMapTwo = new HashMap<String, String>();
			textMapTwo.put("api_user", "YOUR_API_USER");
			textMapTwo.put("api_key", "YOUR_API_KEY");
			textMapTwo.put("image_uuid",image_uuid);
			Log.i("Phase Two is ",image_uuid + " --- " + filename);
			String resultPhaseTwo = SenseUploadUtil.sslpost_nofile("https://api.sensetime.com/v1/facesdk/detect", textMapTwo);
			JSONObject jsonObjTwo = new JSONObject(resultPhaseTwo); 
			// faces is read as a string and then parsed again as an array.
			String facesBody = jsonObjTwo.getString("faces");
			JSONArray jsArray = new JSONArray(facesBody);
			// Only the last face in the array survives the loop; with no faces it stays "" and is
			// still sent in step three.
			String face_uuid = "";
			 for (int i = 0; i < jsArray.length(); i++) {
				 JSONObject item =(JSONObject)jsArray.get(i);
				 face_uuid = item.getString("face_uuid");
			 }
			
			/**
			 * 第三步  使用人脸标识 face_uuid 做表情识别, 取出返回结果中的 emotions
			 */
			
			Map<String, String> textMapThree = new HashMap<String, String>();
			textMapThree.put("api_user", "YOUR_API_USER");
			textMapThree.put("api_key", "YOUR_API_KEY");
			textMapThree.put("face_uuid",face_uuid);
			Log.i("Phase Two is ",image_uuid + " --- " + filename);
			String resultPhaseThree = SenseUploadUtil.sslpost_nofile("https://api.sensetime.com/v1/facesdk/attribute", textMapThree);
			JSONObject jsonObjThree = new JSONObject(resultPhaseThree); 
			String emoString = jsonObjThree.getString("emotions");
			JSONObject jsonObjFour = new JSONObject(emoString);
			for(int i = 0; i < jsonObjFour.length(); i++){
				jsonObjFour.get("angry");
			}
			Log.i("emotions",emoString);
			// The raw emotions string is stored, not the parsed object, so the receiver gets JSON
			// nested inside a string value.
			jsonRet.put("emotions", emoString);
			jsonRet.put("retcode", "0");
			Message msgOne = new Message();
			msgOne.what = 140;
			// The preview is stopped before posting, so the receiver already sees previewing
			// false.
			cameraInterface.camera.stopPreview();
			cameraInterface.previewing = false;
			msgOne.obj = jsonRet.toString();
			cameraInterface.handler.sendMessage(msgOne);
			return;
		} catch (Exception e) {
			Message msg = new Message();
			msg.what = 140;
			cameraInterface.camera.stopPreview();
			cameraInterface.previewing = false;
			try {
				jsonRet.put("error", "表情识别出错");
				jsonRet.put("retcode", "-10001");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			msg.obj = jsonRet.toString();
			cameraInterface.handler.sendMessage(msg);
			e.printStackTrace();
		}
	}

}
