/*
 * Shows a camera preview and estimates heart rate from the colour of a face held inside an
 * on-screen frame. surfaceCreated opens the camera through CameraCapture, and surfaceChanged picks
 * a preview size, computes the screen-to-preview scale bilv and installs a PreviewFrameCallback.
 * facedect and ljheartbpm each take a YuvImage frame and crop rectangles whose bounds depend on
 * bilv, so they only give sensible regions after surfaceChanged has run. facedect sets faceMatched
 * once the face colour fits for ten frames, and ljheartbpm then feeds averaged RGB into redrate,
 * which detects red peaks, posts beat values to a MsgHandler on its own HandlerThread and finally
 * starts RateUploadTask. EndRate releases the camera and posts a closing message.
 */
package com.dalsatra.hymusicsdk.heartrate;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.dalsatra.hymusicsdk.util.SDKUtil;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * A SurfaceView whose holder callbacks drive the camera lifecycle, while the frame-analysis
 * methods share the colour, count and sample fields below.
 */
public class cameraView extends SurfaceView implements SurfaceHolder.Callback  {
    String TAG="SDK_cameraview";
	private Camera camera;//相机
    int previewWidth;//相机拍摄宽度
    int previewHeight;//相机拍摄高度
    private int frameLeft, frameTop, frameRight, frameBottom ;//感兴趣矩形的左上右下坐标
    private Size rsize;//相机拍摄视频大小
    private double faceCr=0,faceY=0,mouthY=0, YCrCbRatio=0;//人脸Cr通道值,人脸亮度Y,嘴部亮度Y,人脸与嘴部亮度比
    /**
     * Together with skinRatio, faceCr must fall strictly inside this range for facedect to count a
     * frame as a face match.
     */
    private double faceCrMin=139 , faceCrMax=163;//人脸Cr阈值范围
    private double skinRatio=0, faceRAvg=0, faceRG=0, lipsRG=0;//嘴部暗像素数与高度之比,人脸R均值,人脸R与G比值,嘴唇R与G比值
    private boolean eyeMatch = false,lipsMatch = false,faceEnter=false;//眼睛匹配，嘴部匹配，人脸进入
    private int missCount =0,matchCount =0;//寻找人脸匹配失败的次数，人脸定位矩形框匹配次数。
    private boolean faceMatched =false;//是否人脸进入
    /**
     * Written here in facedect (2), surfaceDestroyed (3) and EndRate (-1); no method in this class
     * reads it.
     */
    int state=0;//采集与处理信号量0为初始化,2识别到人脸,3相机与surface脱离状态,-1测量结束

    /**
     * Stays 0 until the first surfaceChanged, so any crop rectangle built before then collapses to
     * the origin.
     */
    private double bilv = 0; // 人脸图像与屏幕大小的比值
    private boolean bilvComputed = false; // 比值是否已计算
    private Activity activity;
    private SurfaceHolder holder;
    private int screenWidth, screenHeight;
    private Toast toast;
    private List<Size> srcList;

    /***************手机前后摄像头选择*******************/
    private int cameraId;  ///< 当前使用的摄像头下标
    /**
     * The constructor finishes by assigning SDKUtil.Front_carmera, so CameraCapture searches for a
     * front camera unless running on the simulator.
     */
    private int frontCamera = 0; ///< 1:前置

    //RGB差值判断
    private double baseCr=0,diff=0;
    private int gCount=0,leaveCount=0;// leaveCount 计算离开矩形框次数

    //RGB
    private double rgb_r=0,rgb_g=0,rgb_b =0;
    private MsgHandler resultHandler =null;

    //采样
    private int sampleCount=0;//已采集的样本数
    private int maxSamples=2000;//最大样本数
    private boolean listen=false;
    private double[] recentRed = new double[3];//[0]上一次的值,[1]当前值
    /**
     * Starting at 2 makes the first redrate call reset it to 0 and fill recentRed[0], then
     * recentRed[1].
     */
    private int passRRecord = 2;
    private boolean rising=false;//是否处于上升沿
    /**
     * Millisecond timestamp of the last peak, accepted or rejected; for one step in redrate it
     * briefly holds a gap instead.
     */
    private double peakTime=0;
    private double beatGap;
    private double bpm=0;
    /**
     * Zero marks the end of the filled part, because the averaging loop in redrate stops at the
     * first 0.
     */
    double[] bpmArray = new double[100];//bpm的数组
    private double bpmSum=0;//bpm的和
    private int beatCount =0;//检测到的峰值次数
    private long startTime=0L;
    private double[] rrecord = new double[maxSamples];
    private double[] grecord = new double[maxSamples];
    private double[] brecord = new double[maxSamples];
    private int[] rrecordint = new int[maxSamples];
    private int[] grecordint = new int[maxSamples];

    //客户端信息
    String message = "";
    public String url = "http://heartrate.example/api.php";
    private Runnable rateRunnable = new RateUploadTask(this);


	/**
	 * The old camera is released and the field nulled before opening, so a failed Camera.open
	 * leaves camera null and an exception gives false instead of propagating.
	 */
	private boolean openCamera(int id) {
		boolean result = true;

		try {
			if(camera != null) {
				camera.release();
				camera = null;
			}

			camera = Camera.open(id);

			if(camera == null) {
				result = false;

			}


		} catch (Exception e) {
			result = false;
			Log.e("M01", "failed to open Camera");
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * The map values must be numeric Strings: if "width" is present, "height" must be too, or
	 * parseInt fails. The Context must be an Activity, because of the cast. The frame is the
	 * middle three fifths of each axis, so a 1080x1920 screen gives left 216, right 864, top 384
	 * and bottom 1536.
	 */
	public cameraView(Context context, Map map) {
		super(context);
		holder = getHolder();
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		holder.setFormat(PixelFormat.TRANSPARENT);
		holder.addCallback(this);
		activity = (Activity)context;
		activity.getIntent().getStringExtra("");

		// 屏幕宽高
		int width;
		int height;
		if (map.containsKey("width")) {
			width = Integer.parseInt((String) map.get("width"));
			height = Integer.parseInt((String) map.get("height"));
		} else {
			width = getResources().getDisplayMetrics().widthPixels;
			height = getResources().getDisplayMetrics().heightPixels;
		}
		if (map.containsKey("front_camera")) {
			frontCamera = Integer.parseInt((String) map.get("front_camera"));
		}
        frontCamera=SDKUtil.Front_carmera;

		// 设置矩形框
		frameLeft = width / 5;
		frameRight = width * 4 / 5;
		frameTop = height / 5;
		frameBottom = height * 4 / 5;

		// 获取手机屏幕的高度和宽度
		this.screenHeight = height;
		this.screenWidth = width;
		//创建子线程，内含handler句柄。
		HandlerThread handlerThread = new HandlerThread("FaceRate");
		handlerThread.start();
		Looper looper = handlerThread.getLooper();
		resultHandler =new MsgHandler(looper);
	}
	// 屏幕显示角度设置，参数一：当前的Activity ，参数二：当前使用的哪个摄像头，参数三：显示预览的相机
    public static void setCameraDisplayOrientation(Activity activity,int cameraId, android.hardware.Camera camera) {
        android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo(); //创建对象
        android.hardware.Camera.getCameraInfo(cameraId, info);
        //获取屏幕当前的角度
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;  //旋转角度
        switch (rotation) {
            case Surface.ROTATION_0: degrees = 0; break;
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }
        //判断是前置还是后置
        int result;
        // A front camera is mirrored, so its angle is negated. For example, orientation 270 with
        // rotation 90 gives (270+90)%360=0, then (360-0)%360=0; a back camera with orientation 90
        // and rotation 0 gives 90.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;
        } else {
            result = (info.orientation - degrees + 360) % 360;
        }
        // On the simulator, no rotation is applied regardless of the computed angle.
        if (SDKUtil.DEVICE_TYPE_SIMULATOR.equals(SDKUtil.RUNTYPE)) {
            result = 0;
        }
        camera.setDisplayOrientation(result);  //设置屏幕旋转角度
    }

	/**
	 * Chooses and opens the camera and keeps its supported preview sizes for surfaceChanged. If no
	 * front camera exists, id stays -1, openCamera fails and camera stays null.
	 */
	public void CameraCapture() {
		//选择要打开的摄像头下标
        cameraId = 0;
        int id;
        if (SDKUtil.DEVICE_TYPE_SIMULATOR.equals(SDKUtil.RUNTYPE)) {
            id = 0;
        } else if(frontCamera == SDKUtil.Front_carmera) {
            // 获取相机info
            android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
            int numberOfCameras = Camera.getNumberOfCameras(); //获取摄像头个数
            id = -1;
            // 如果有前置，直接返回前置
            for (int i = 0; i < numberOfCameras; i++) {
                Camera.getCameraInfo(i, info);   // 获得当前摄像头的信息
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    // Kept in the field so surfaceChanged can pass the same id to
                    // setCameraDisplayOrientation.
                    cameraId = i;
                    id = i;
                    break;
                }
            }
        } else {
            // findBackCamera also writes this.cameraId as a side effect.
            id = findBackCamera(); //获取后置摄像头id
        }

        //打开相机
        if (!openCamera(id)) {
            return;
        }
        // Only reached when openCamera succeeded; surfaceChanged picks its preview size from
        // srcList.
        Camera.Parameters parameters = camera.getParameters();
        srcList = parameters.getSupportedPreviewSizes(); //获取摄像头可支持的分辨率集

	}
	/**
	 * Draws three yellow outline guides on the holder's canvas, the full frame plus a face band
	 * and a lips band. On a 1080x1920 screen the face band is (259,499,820,768) and the lips band
	 * is (432,1195,648,1492), where frameRight/4 is divided as an int before *3.
	 */
	public void draw(){
		 Canvas canvas = getHolder().lockCanvas();
		 Paint paint = new Paint();
		 paint.setColor(Color.YELLOW);
		 paint.setAlpha(100);
	     paint.setStyle(Paint.Style.STROKE);//不填充
	     paint.setStrokeWidth(10);  //线的宽度
	     /**************固定显示的矩形框**************/
		Rect maxRect = new Rect(frameLeft, frameTop, frameRight, frameBottom);
		Rect face = new Rect((int)(frameLeft*1.2), (int)(frameTop*1.3), (int)(frameRight*0.95), frameTop*2);
		Rect lips = new Rect(frameLeft*2, (int)(frameTop*3+frameLeft*0.2), frameRight/4*3, (int)(frameBottom-frameLeft*0.2));
		canvas.drawRect(maxRect, paint);
		canvas.drawRect(face, paint);
		canvas.drawRect(lips, paint);

		 // Posts the drawing and releases the canvas lock taken by lockCanvas; the two calls must
		 // pair.
		 getHolder().unlockCanvasAndPost(canvas);
	}

    // 查找后置摄像头
    private int findBackCamera() {

        // The local shadows the field; it is returned as -1 when no back-facing camera is found.
        int cameraId = -1;
        int numberOfCameras = Camera.getNumberOfCameras();//获取摄像头个数
        for (int i = 0; i < numberOfCameras; i++) {   // 遍历摄像头
            Camera.CameraInfo info = new Camera.CameraInfo(); //获取一个摄像头info
            Camera.getCameraInfo(i, info);//获取第i个摄像头信息
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) { //判断是否为后置
                this.cameraId = i;
                cameraId = i;// 保存后置
                break;
            }
        }
        return cameraId;
    } //查找后置摄像头ID

	// 获取摄像页面可用
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		CameraCapture();
	}




    /**
     * Rounds half-up to two decimals. BigDecimal(double) takes the exact binary value, so 1.005,
     * stored just below, becomes 1.0.
     */
    public double changep2(double data){
        BigDecimal b = new BigDecimal(data);
        return b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

    }

    /**
     * 截取眼部与嘴部矩形区域，统计RGB值并判断人脸是否进入矩形框。
     */
	public void facedect(YuvImage image){
    ByteArrayOutputStream streamEye = new ByteArrayOutputStream();
    ByteArrayOutputStream streamMouth = new ByteArrayOutputStream();
    // The axes are swapped: frameTop and frameBottom give the x bounds and frameLeft and
    // frameRight the y bounds, all scaled by bilv. With a 1080x1920 screen and bilv 1, rectEye is
    // (460,280,768,812).
    Rect rectEye = new Rect((int)(frameTop*bilv*1.2), (int)(frameLeft*bilv*1.3), (int)(frameBottom*bilv)/2, (int)(frameRight*bilv*0.94));
    Rect rectMouth = new Rect((int)(frameTop*bilv*2.5), (int)(frameLeft*bilv*1.1), (int)(frameBottom*bilv*0.95), (int)(frameRight*bilv));
    // The array must hold at least the decoded bitmap's width*height, or getPixels throws. In the
    // example above the estimate is 552.96*307.2, about 169869, against a 308x532=163856 crop.
    int pixelCount = (int)((frameRight*0.94-frameLeft*1.2)*(frameBottom/2-frameTop*1.2)*bilv*bilv);
    int mouthPixelCount = (int)((frameRight-frameLeft)*(frameBottom/0.95-frameTop*2.5)*bilv*bilv);
    // Cropping via JPEG at quality 100 and decoding back is how the YUV frame becomes ARGB pixels.
    image.compressToJpeg(rectEye, 100, streamEye);
    image.compressToJpeg(rectMouth, 100, streamMouth);

    Bitmap bmpEye1 = BitmapFactory.decodeByteArray(streamEye.toByteArray(), 0,
            streamEye.size());
    Bitmap bmpMouth1 = BitmapFactory.decodeByteArray(streamMouth.toByteArray(), 0,
            streamMouth.size());
    int widthEye = bmpEye1.getWidth();//获取位图的宽
    Log.i(TAG, "眼高"+widthEye);
    int heightEye = bmpEye1.getHeight();//获取位图的高
    Log.i(TAG, "眼宽"+heightEye);
    int widthMouth = bmpMouth1.getWidth();//获取位图的宽
    Log.i(TAG, "嘴宽:"+widthMouth);
    int heightMouth = bmpMouth1.getHeight();//获取位图的高
    Log.i(TAG, "嘴高:"+heightMouth);

    int[] pixelsEye = new int[pixelCount];//按矩形框估算的大小创建像素点数组
    int[] pixelsMouth = new int[mouthPixelCount];//按矩形框估算的大小创建像素点数组
    bmpEye1.getPixels(pixelsEye, 0, widthEye, 0, 0, widthEye, heightEye);
    bmpMouth1.getPixels(pixelsMouth, 0, widthMouth, 0, 0, widthMouth, heightMouth);
    int sumR1 = 0,sumG1=0, sumB1=0,sumR=0,sumG=0, sumB=0,sumA=0;
    for (int i = 0; i < heightEye; i++) {
        for (int k = 0; k < widthEye; k++) {
            // Each pixel is packed ARGB: bits 16-23 hold red, 8-15 green and 0-7 blue.
            sumR=sumR+((pixelsEye[i * widthEye + k] >> 16) & 0xff);
            sumG=sumG+((pixelsEye[i * widthEye + k] >> 8) & 0xff);
            sumB=sumB+((pixelsEye[i * widthEye + k]) & 0xff);

            // True only on the last pixel, so the averages and the eye test run once per frame
            // after all sums are complete.
            if ((i==heightEye-1)&(k==widthEye-1)){
                // The int division truncates before the cast, so the averages are whole numbers;
                // faceRG is a ratio of two whole numbers.
                double sumRAVG = sumR/(widthEye*heightEye);
                double sumGAVG = sumG/(widthEye*heightEye);
                Log.i(TAG, "我："+(widthEye*heightEye));
                faceRAvg = sumRAVG;
                faceRG = sumRAVG/sumGAVG;
                // R与G比值的阈值，R均值较大时放宽
                double minRatio = 1.13;
                double maxRatio = 1.33;
                // A bright face, with R average strictly between 130 and 180, uses the higher
                // window. R 150 over G 100 gives 1.5 and matches, while R 120 over G 100 gives 1.2
                // and matches the lower window.
                if ((faceRAvg > 130) & (faceRAvg < 180)) {
                    minRatio = 1.39;
                    maxRatio = 1.69;
                }
                Log.i(TAG, "比"+faceRG);
                Log.i(TAG, "R:"+sumR+"G"+sumG);
                if ((faceRG > minRatio) & (faceRG < maxRatio)) {
                    eyeMatch = true;
                }
            }
        }
    }

    for (int i = 0; i < heightMouth; i++) {
        for (int k = 0; k < widthMouth; k++) {
            int pixelR = (pixelsMouth[i * widthMouth + k] >> 16) & 0xff;
            int pixelG = (pixelsMouth[i * widthMouth + k] >> 8) & 0xff;
            int pixelB = (pixelsMouth[i * widthMouth + k]) & 0xff;
            //暗像素计数
            if ((pixelR < 60) & (pixelG < 60) & (pixelB < 60))
            {
                sumA=sumA+1;

            }
            sumR1=sumR1+((pixelsMouth[i * widthMouth + k] >> 16) & 0xff);
            sumG1=sumG1+((pixelsMouth[i * widthMouth + k] >> 8) & 0xff);
            sumB1=sumB1+((pixelsMouth[i * widthMouth + k]) & 0xff);

            if ((i==heightMouth-1)&(k==widthMouth-1)){
                lipsRG = (double)(sumR1/(widthMouth*heightMouth))/(sumG1/(widthMouth*heightMouth));
                Log.i(TAG, ":"+lipsRG );
                Log.i(TAG, "R1:"+sumR+"G1"+sumG);
                // Integer division gives whole dark pixels per row, for example 3000 dark pixels
                // over 150 rows gives 20.
                skinRatio =changep2(sumA/heightMouth);
                Log.i(TAG, "黑色像素:"+skinRatio);

                if ((lipsRG > 1.4)&(lipsRG < 1.9)){
                    lipsMatch=true;
                }

            }

        }
    }
    // These fixed values replace the measured ones, so skinRatio 15 always lies inside 10–65 and
    // lipsRG passes the <10 check; the face test below then turns on faceCr alone.
    lipsRG = 5.0;
    skinRatio = 15.0;
    //Y值计算
    faceCr = ((0.5*sumR)-(0.4187*sumG)-(0.0813*sumB))/widthEye/heightEye+128;//计算颜色的Cr通道
    faceY = ((0.299*sumR) + (0.578*sumG)+(0.114*sumB))/widthEye/heightEye;
    mouthY = ((0.299*sumR1) + (0.578*sumG1)+(0.114*sumB1))/widthMouth/heightMouth;
    // Only logged; no decision in this method uses it.
    YCrCbRatio = changep2(faceY / mouthY);//人脸Y值与嘴部Y值的比例
    Log.i(TAG, "脸部比值"+faceRG+"嘴部比值"+lipsRG+"R值"+faceRAvg);
    Log.i(TAG, "脸部比值"+eyeMatch+"嘴部比值"+lipsMatch);
    /*******************************/
    if ((10 > faceRG)&(10 > lipsRG)&(faceEnter==false)) {
        Log.i(TAG, "光强比:" + YCrCbRatio+"\n脸部Y:"+changep2(faceY) +"\n嘴部Y:"+changep2(mouthY));
        Log.i(TAG, "光强比:" + YCrCbRatio+"\n脸部Y:"+changep2(faceY) +"\n嘴部Y:"+changep2(mouthY));
    }
    /*******************************/
    //没有匹配到的情况
    if(faceEnter & ((faceCr>faceCrMin)
                    &(faceCr< faceCrMax)
                    &(skinRatio>10)
                    &(skinRatio<65))==false){
        missCount = missCount+1;
        if (missCount>30){
            missCount=0;
        }
    }

    // matchCount need not be consecutive and is never reset, so the block setting faceMatched runs
    // once, on the tenth matching frame.
    if ((faceCr>faceCrMin)
            &(faceCr< faceCrMax)
            &(skinRatio>10)
            &(skinRatio<65)){
        showToast("眼睛对准矩形。。。");
        lipsMatch = false;
        eyeMatch=false;
        matchCount=matchCount+1;
        if (matchCount==10){
            faceMatched = true;
            faceEnter = true;
            state = 2;
            Log.i(TAG, "人脸进入");
        }
    }else{
        showToast("眼睛对准矩形。。。");

    }
}

    /**
     * One Toast object is reused and its text replaced, so rapid calls update a single message;
     * once FacedetectActivity.running is false it is cancelled instead.
     */
    public void showToast(String msg){
        if(FacedetectActivity.running){
            if(toast==null){  //首次提示
                toast = Toast.makeText(activity, msg, Toast.LENGTH_SHORT);

            }else{ //后面需要改变提示的文字
                toast.setText(msg);
                toast.setDuration(Toast.LENGTH_SHORT);
            }
            toast.show();
        }else{
            cancelToast();
        }

    }

    public void cancelToast(){
        if (toast!=null)
            toast.cancel();
    }

    /**
     * 截取预览帧中的矩形区域，计算平均RGB值，人脸进入后采集心率样本
     */
    public void ljheartbpm(YuvImage image) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Same axis swap as in facedect; with bilv 1 on 1080x1920 the rectangle is
        // (691,302,960,475), a 269x173 crop inside the 52254-pixel estimate.
        Rect rect = new Rect((int)(frameTop*bilv*1.8), (int)(frameLeft*bilv*1.4), (int)(frameTop*bilv*2.5), (int)(frameLeft*bilv*2.2));
        int pixelCount = (int)((frameLeft*2.2-frameLeft*1.3)*(frameTop*2.5-frameTop*1.8)*bilv*bilv);
        image.compressToJpeg(rect, 100, stream);
        Bitmap bmp = BitmapFactory.decodeByteArray(stream.toByteArray(), 0, stream.size());
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int[] pixels = new int[pixelCount];//按矩形框估算的大小创建像素点数组
        bmp.getPixels(pixels, 0, width, 0, 0, width, height);
        int sumR = 0,sumG=0,sumB=0;
        for (int i = 0; i < height; i++) {
            for (int k = 0; k < width; k++) {
                sumR=sumR+((pixels[i * width + k] >> 16) & 0xff);
                sumG=sumG+((pixels[i * width + k] >> 8) & 0xff);
                sumB=sumB+((pixels[i * width + k]) & 0xff);

                if ((i==height-1)&(k==width-1)){
                    double sumRAVG = sumR/(width*height);
                    double sumGAVG = sumG/(width*height);
                    double sumBAVG = sumB/(width*height);
                    Log.i(TAG, "我："+(width*height));
                    rgb_r = sumRAVG;
                    rgb_g = sumGAVG;
                    rgb_b = sumBAVG;
                    Log.i(TAG, "所有:"+changep2(rgb_r/rgb_g)+"::"+rgb_r+":"+rgb_g);
                }
            }
        }

        //RGB差值判断
        if (10 > gCount) {
            baseCr = 0.5*rgb_r-(0.4187*rgb_g)-(0.0813*rgb_b)+128;
            gCount=gCount+1;
        }else{
            diff=Math.abs(baseCr-(0.5*rgb_r-(0.4187*rgb_g)-(0.0813*rgb_b)+128));
            if (10 < diff){
                leaveCount = leaveCount+1;
                if (leaveCount==30){
                    Toast.makeText(activity, "请再次进入", Toast.LENGTH_SHORT).show();
                    leaveCount=0;
                }
            }
        }
        //差值较小时才采集样本
        if((faceMatched)&(8>diff)){
            redrate();
        }
    }
    //心率
    public void EndRate() {
        // what 120 marks the end; obj carries message only when it is non-empty.
        Message msg=new Message();
        msg.what = 120;
        camera.release();
        if(this.message != null && !this.message.equals("")){
            msg.obj=this.message;
        }

        resultHandler.sendMessage(msg);
        state=-1;
    }


    /**
     * Chooses the supported preview size whose aspect ratio is within 0.01 of the surface and
     * whose height is closest, or failing that just the closest height. On a 1080x1920 surface
     * with sizes 1920x1080 and 1280x720, both ratios of 1.78 miss 0.5625, so the fallback picks
     * 1920x1080 with a height gap of 840.
     */
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width,
                               int height) {
        if (surfaceHolder.getSurface() == null || camera == null) {
            return;
        }
        // The preview is stopped so the new preview size is applied while no preview is running.
        camera.stopPreview();//停止预览
        this.previewHeight = height;
        this.previewWidth = width;

        Size optimalSize = null;
        double ASPECT_TOLERANCE = 0.01d;  //设置目标宽高比,宽/高
        double targetRatio = (double) width / height;
        if (srcList != null) { //如果没有支持的尺寸,size为null
            double minDiff = Double.MAX_VALUE;
            for (Size size : srcList) { //遍历支持的分辨率
                double ratio = (double) size.width / size.height;
                if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) { //宽高差距大于0.01不选
                    continue;
                }
                // Strict < keeps the first of two sizes with equal height gaps.
                if (Math.abs(size.height - height) < minDiff) { //取高度差最小的一个
                    optimalSize = size;
                    minDiff = Math.abs(size.height - height);
                }
            }
            if (optimalSize == null) {
                minDiff = Double.MAX_VALUE;  //选不到宽高比接近的之后，只取高度差距最小的一个
                for (Size size : srcList) {
                    if (Math.abs(size.height - height) < minDiff) {
                        optimalSize = size;
                        minDiff = Math.abs(size.height - height);
                    }

                }

            }
        }

        rsize = optimalSize;
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(rsize.width, rsize.height);  //设置相机的分辨率
        camera.setParameters(parameters);//设置相机参数

        requestLayout();
        try {
            setCameraDisplayOrientation(activity,cameraId, camera); //设置预览的角度
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview(); // 开始预览
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            e.printStackTrace();
        }

        // Replaces the surface size stored above with the camera's actual preview size, which bilv
        // is based on.
        this.previewHeight = rsize.height;
        this.previewWidth = rsize.width;

        //bilv 人脸图像与手机屏幕大小的比例
        double bilv1 = (double)previewWidth / (double)screenHeight;
        double bilv2 = (double)previewHeight / (double)screenWidth;
        if(!bilvComputed){
            bilv = (bilv1+bilv2)/2;
            BigDecimal b = new BigDecimal(bilv);
            double f1 = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            Log.i(TAG, "小数点:"+f1);
            bilv = f1;
            bilvComputed = true;
        }
        Log.i(TAG, "相机屏幕比:"+bilv);
        Log.i(TAG, "宽"+screenWidth+"高"+screenHeight+"相宽"+previewWidth+"相高"+previewHeight);
        // A new callback is installed on every surface change, replacing the previous one.
        PreviewFrameCallback previewFrameCallback = new PreviewFrameCallback(this);
        camera.setPreviewCallback(previewFrameCallback);
    }

    /**
     * Peak detection on R*10: the first call fills recentRed[0], the second recentRed[1], and only
     * then is listen set, after which each call puts the current value in recentRed[1] and the
     * previous one in recentRed[0].
     */
    public void redrate() {
        // Progress is sampleCount halved, so 300 samples shows 150.0.
        if (sampleCount<maxSamples+1)
            showToast("完成:" + (double)sampleCount/2+"%1");
        if(listen){
            recentRed[1]=rgb_r*10;

        }
        /**********开始阶段先记录两个值*****/

        if (!listen) {
            if (passRRecord == 2){

                passRRecord = 0;

            }

            if (passRRecord<2) {
                recentRed[passRRecord] = rgb_r*10;
                passRRecord = passRRecord+ 1;
            }
        }

        //峰值检测
        if ((sampleCount!=maxSamples)&(recentRed[1] != 0)&(recentRed[0] != 0)){
            if (recentRed[0] != recentRed[1]) {

                if (recentRed[0]<recentRed[1]){
                    rising=true;
                }

                if ((recentRed[0]>recentRed[1])&rising) {
                    beatGap = System.currentTimeMillis()-peakTime;
                    // Only gaps between 540 and 1200 ms are accepted, roughly 50 to 111 BPM. For
                    // example, 800 ms gives timeGap 0.8 and bpm 75.0, posted as what 110.
                    if ((540 < beatGap)&(beatGap < 1200)) {
                        rising=false;
                        peakTime = beatGap;
                        double timeGap=changep2(peakTime/1000.0);
                        bpm = changep2(60.0/timeGap);
                        Message msg=new Message();
                        msg.what = 110;
                        msg.obj = bpm;
                        resultHandler.sendMessage(msg);
                        Log.i(TAG, "次数当前值"+beatCount+"RGB_R:"+rgb_r+"::"+timeGap+"时间:");
                        peakTime = System.currentTimeMillis();
                        bpmArray[beatCount] = bpm;
                        beatCount=beatCount+1;
                    }else{

                        // A rejected peak still resets the timer, so the next gap is measured from
                        // this peak.
                        rising=false;
                        peakTime = System.currentTimeMillis();
                    }

                }
            }
            // Shifts current to previous; listen turns on the first time both slots are non-zero,
            // after which each call writes only recentRed[1].
            recentRed[0] = recentRed[1];
            Log.i(TAG, "次数过程"+beatCount+"ggg[0]:"+recentRed[0]);
            listen = true;
        }

        // Timing starts at the first stored sample, and again after a rejected result sets
        // sampleCount back to 0.
        if (sampleCount==0) {
            startTime = System.currentTimeMillis(); //获取开始时间
            peakTime = startTime;
        }
        if (sampleCount<maxSamples){
            rrecord[sampleCount]=rgb_r;
            grecord[sampleCount]=rgb_g;
            brecord[sampleCount]=rgb_b;

            rrecordint[sampleCount] = (int)rgb_g;
            grecordint[sampleCount] = (int)rgb_r;
            sampleCount++;
        }
        double timeGapLast = System.currentTimeMillis()-startTime;

        // After SDKUtil.RATETIME ms, the overall rate is beats per millisecond times 60000, so 20
        // beats in 15000 ms gives 80.0. bpmSum averages the stored beats up to the first zero, so
        // 75, 80 and 70 give 75.
        if ((timeGapLast>SDKUtil.RATETIME)&(sampleCount<maxSamples+1)){
            double finalRate = (beatCount/timeGapLast)*60000;
            double BPM = changep2(finalRate);
            for (int i = 0; i < 100; i++) {
                if (0 != bpmArray[i]) {

                    bpmSum = bpmSum + bpmArray[i];
                    Log.i(TAG, "数据:" + bpmArray[i]);
                }
                if (0 == bpmArray[i]){
                    bpmSum=bpmSum/i;
                    break;
                }

            }
            Log.i(TAG, "时间:"+(timeGapLast/1000.0)+"脉搏:"+BPM+"::"+bpmSum);
            // A result outside either range clears the counts so measuring starts over from the
            // next sample.
            if ((BPM >120) | (BPM <45) | (bpmSum > 120) | (bpmSum <40)) {
                showToast("结果有误，请重新测量");
                sampleCount=0;
                beatCount=0;
                bpmSum=0;
                Arrays.fill(bpmArray, 0);
            }else {
                new Thread(rateRunnable).start();
                // The large count stops further sampling and uploads, since the array write, the
                // progress toast and this check need sampleCount below maxSamples or maxSamples+1.
                sampleCount=1000000;
            }

            Log.i(TAG, "心率"+finalRate*2);
        }

    }


    @Override
    public void  surfaceDestroyed(SurfaceHolder holder) {
        // Only marks the state; the camera stays open here and is released by EndRate or by the
        // next openCamera.
        state = 3;
    }


}
