/*
 * Records 16-bit mono audio at 8000 Hz on an AsyncTask thread in 256-sample frames of 32 ms each,
 * computing a volume level and an in-place FFT per frame. After a 40-frame calibration,
 * informationch2 tracks speech segments in each spectrum and appends peaks, pacing and pause rates
 * to LyData. Sixty seconds of analysis, or a pause between 20 and 50 s, triggers an upload through
 * NetTransfer; the response goes into results and calibration restarts. The constructor starts a
 * HandlerThread whose looper runs VoiceMessageHandler and registers the task in the static
 * instance that Emotiondetect cancels.
 */
package com.dalsatra.hymusicsdk.record;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;
import android.os.AsyncTask;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.dalsatra.hymusicsdk.netaccess.NetTransfer;
import com.dalsatra.hymusicsdk.tools.RealDoubleFFT;
import com.dalsatra.hymusicsdk.util.SDKUtil;
import com.dalsatra.hymusicsdk.util.sdkAppInit;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordTask extends AsyncTask<Void, Integer, Void> {


    public RecordTask(Context context) {
        HandlerThread thread = new HandlerThread("voice");
        thread.start();
        Looper looper=thread.getLooper();
        handler= new VoiceMessageHandler(looper);
        results = new LinkedList();
        results.clear();
        // Every new task replaces the static instance.
        instance=this;
        // When this flag is 1, context must be an Activity, since it is cast for the dialog;
        // otherwise activity stays null.
        if(1==sdkAppInit.RecordTaskAnimation){
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(SDKUtil.VOICESHOW);
            progressDialog.setCancelable(true);
            activity = (Activity) context;
            progressDialog.setOnCancelListener(new CancelDialogListener(this));
        }




    }


    private int sampleRate = 8000;
    private int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;//单声道
    private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;

    private int fftSize = 256;
    /**
     * These hold a millisecond timestamp or, right after a subtraction, an elapsed duration,
     * depending on the cycle.
     */
    private double segmentStartTime = 0; // 分贝持续时间
    private double pauseStartTime = 0; // 停顿时间
    private double syllableStartTime = 0; // 音长
    private float sampleRateFloat = 8000;
    private float fftSizeFloat = 256;
    private boolean inSpeech = false;
    /**
     * True from a syllable's first speech frame until a frame with freqValue under 30 ends it.
     */
    private boolean syllableActive = false;
    private RealDoubleFFT fft;//converting from time to frequency domain
    private ArrayList volumeSamples = new ArrayList();//分贝数集合
    LyData lyData;
    private int peakRunCount = 0;
    private double peakValue = 0;
    private float freqPeak = 0;
    private int freqPeakRunCount = 0;
    private double prevVolumePeak = 0;
    private int syllableCount = 0;
    /**
     * 0 means the next speech frame starts a new syllable.
     */
    private int syllableFrameCount = 0;
    private double paceSpeed = 0;
    private double paceTime = 0;
    private double syllableTime = 0;
    private double syllableSpeed = 0;
    private boolean riseDetected = false;
    private boolean fallDetected = false;
    private boolean changeDetected = false;
    private int volume = 0;
    private float freqValue = 0;
    private int wordCount = 0;
    private int frameCount = 0;
    private int baseline = 0;
    private String TAG = "uploadvoicetag";
    AudioRecord audioRecord;
    boolean recording = true;
    /**
     * True while recordStartTime is valid for the current 60 s window; cleared when a window ends
     * so the first analysed frame after recalibration restarts the clock.
     */
    private boolean startTimeSet = true;
    VoiceMessageHandler handler;

    /**
     * Raw response strings from each upload, in order.
     */
    List results;

    static RecordTask instance;
    private Activity activity;
    /**
     * Read only in onCancelled; its initial false skips the stop loop there unless other code sets
     * it.
     */
    boolean cancelPending = false;
    private long recordStartTime = 0; // 上传启动计时

    private long elapsedTime = 0; // 每一次计时
    private boolean uploadPending = false;
    public String url = "http://voice.example/api.php";
    /**
     * Started on a new thread from onCancelled.
     */
    private Runnable cancelWorker = new VoiceUploadRunnable(this);

    ProgressDialog progressDialog = null;

    protected void onPreExecute() {//线程开始时执行的方法
        //显示进度条
        if(1==sdkAppInit.RecordTaskAnimation){
            // The dialog is created in the constructor only under this same flag check.
            progressDialog.show();
        }

    }
    @Override
    protected void onPostExecute(Void result){
        //取消进度条，
        if (activity != null) {
            // AsyncTask calls this only when the task was not cancelled; activity is non-null only
            // when the animation flag was 1.
            activity.runOnUiThread(new DismissDialogRunnable(this));
        }
    }
    
    private static double magnitude(double real, double imag, double imag2) {
        return Math.abs(real * real + imag * imag + imag2 * imag2);
    }

    public double changep2(double param) {
        BigDecimal b = new BigDecimal(param);
        return b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Expects toTransform[0] to hold at least fftSize values already transformed by fft.ft.
     * Per-frame decisions run only at the last index, once freqRange and mag0 are complete.
     */
    public void informationch2(double[]... toTransform) {
        // 分贝 语速 频率
        double mag0 = 0, sum = 0, avg = 0, magSum = 0;
        double[] freqRange = new double[2];
        int hitCount = 0;
        // 计算平均值
        for (int i = 2; i < 130; i++) {
            sum += Math.abs(toTransform[0][i]);
        }
        // The threshold is three times the mean absolute value of bins 2 to 129 (128 values).
        avg = sum / 128 * 3;
        for (int i = 2; i < fftSize; i++) {
            if (Math.abs(toTransform[0][i]) > avg) {
                if (hitCount == 0) {
                    // Bin to Hz is i * 15.625, so i = 64 gives 1000 Hz. With only one bin above
                    // the threshold, freqRange[1] stays 0.
                    freqRange[0] = i * sampleRateFloat / fftSizeFloat / 2;                               //最小值
                } else {
                    freqRange[1] = i * sampleRateFloat / fftSizeFloat / 2;                             //最大值
                }
                hitCount++;
            }

            if (i <= 128) {
                magSum += Math.abs(toTransform[0][i]);
            }
            if (mag0 <= magnitude(toTransform[0][i - 2], toTransform[0][i - 1], toTransform[0][i])) {
                mag0 = magnitude(toTransform[0][i - 2], toTransform[0][i - 1], toTransform[0][i]);
                Log.i(TAG, "最大值:" + mag0);
            }
            // When volume is below the start threshold, freqValue is cleared first; a continuing
            // segment recomputes it below.
            if (61 - baseline > volume & i == fftSize - 1) {
                freqValue = 0;
            }
            if (i == fftSize - 1) {                            //每一帧数据
                // A segment starts only above 61 - baseline with no syllable counted, then
                // continues while volume stays above 45 - baseline.
                riseDetected = 61 - baseline < volume & syllableCount == 0;
                fallDetected = volume > 45 - baseline & syllableCount != 0;
                changeDetected = riseDetected || fallDetected;
            }

            if (i == fftSize - 1 && changeDetected) {
                // The cast applies before integer division: 500 Hz and 1000 Hz give (int) 2500 / 3
                // = 833.
                freqValue = (int) (freqRange[0] + 2 * freqRange[1]) / 3;
                // The first frame below a risen prevVolumePeak reports that peak once; later falls
                // only bump peakRunCount until a new rise resets it.
                if (prevVolumePeak < volume) {
                    prevVolumePeak = volume;
                    peakRunCount = 0;
                }
                if (prevVolumePeak > volume) {
                    peakValue = prevVolumePeak;
                    if (peakRunCount == 0) {
                        lyData.getLyst(peakValue);
                        Log.i(TAG, "分贝波峰:" + peakValue);

                        // The gap between reported volume peaks is measured from the previous
                        // stamp. The first gap counts from 0 and is skipped; later gaps under 10 s
                        // go to lyjz as per-minute rates, e.g. 2000 ms gives 30.0.
                        syllableTime = System.currentTimeMillis() - syllableTime;
                        if (syllableTime < 10000) {
                            syllableSpeed = changep2(60 / syllableTime * 1000);
                            lyData.getLyjz(syllableSpeed);
                        }
                        syllableTime = System.currentTimeMillis();

                    }
                    prevVolumePeak = volume;
                    peakRunCount++;
                }
                Log.i(TAG, "分贝:" + volume);
                // Frequency peaks follow the same rise-then-first-fall rule. The gap between them
                // goes to lysp under the same 10 s limit.
                if (freqPeak < freqValue) {
                    freqPeak = freqValue;
                    freqPeakRunCount = 0;
                } else if (freqPeak > freqValue) {
                    if (freqPeakRunCount == 0) {
                        lyData.getLyhz(freqPeak);
                        paceTime = System.currentTimeMillis() - paceTime;
                        if (paceTime < 10000) {
                            paceSpeed = changep2(60 / paceTime * 1000);
                            lyData.getLysp(paceSpeed);
                        }
                        Log.i(TAG, "频率波峰:" + freqPeak + "速度:" + paceSpeed);

                        paceTime = System.currentTimeMillis();
                    }
                    freqPeak = freqValue;
                    freqPeakRunCount++;
                }
                Log.i(TAG, "频率波:" + freqValue + "::" + syllableCount + ":max:" + freqRange[1] + ":min:" + freqRange[0]);
                if (syllableCount == 0) {
                    // On a segment's first speech frame this becomes the pause since the last
                    // segment ended. Pauses under 50 s go to lypa; one over 20 s, say 25000 ms
                    // (rate 2.4), also sets uploadPending, so the next loop iteration uploads.
                    pauseStartTime = System.currentTimeMillis() - pauseStartTime;
                    if (50000 > pauseStartTime) {
                        double d1 = changep2(60 / pauseStartTime * 1000);
                        lyData.getLypa(d1);
                        Log.i(TAG, "停顿:" + pauseStartTime / 1000 + "::" + d1);
                        if (pauseStartTime > 20000) {
                            uploadPending = true;
                        }
                    }
                }
                // A new syllable's gap since the last syllable ended goes to lyxd as a rate if
                // under 10 s; the first gap counts from 0 and is skipped.
                if (syllableFrameCount == 0) {
                    syllableStartTime = System.currentTimeMillis() - syllableStartTime;
                    if (10000 > syllableStartTime) {
                        double d1 = changep2(60 / syllableStartTime * 1000);
                        lyData.getLyxd(d1);
                    }
                }
                syllableFrameCount++;
                syllableActive = true;
                syllableCount = syllableCount + 1;
                if (!inSpeech) {
                    segmentStartTime = System.currentTimeMillis();
                }
                inSpeech = true;
            }
            // Ends the syllable on the first frame whose freqValue is under 30, including frames
            // where it was cleared for low volume. This restamps syllableStartTime and rearms the
            // start check above.
            if (i == fftSize - 1 & freqValue < 30 & syllableActive) {
                syllableStartTime = System.currentTimeMillis();
                syllableActive = false;
                freqValue = 0;
                syllableFrameCount = 0;
            }
            // A speech frame always has volume above 45 - baseline, so a frame never both extends
            // and ends a segment. Duration is only logged; pauseStartTime starts timing the next
            // pause.
            if (i == fftSize - 1 & volume < 45 - baseline & inSpeech) {
                segmentStartTime = System.currentTimeMillis() - segmentStartTime;
                double d = changep2(60 / segmentStartTime * 1000);
                Log.i(TAG, "字数:" + wordCount++ + "音长:" + syllableCount
                        + "持续:" + segmentStartTime / 1000 + "::" + d);
                pauseStartTime = System.currentTimeMillis();
                inSpeech = false;
                Log.i(TAG, "风比" + prevVolumePeak);
                prevVolumePeak = 0;
                freqPeak = 0;
                syllableCount = 0;
            }
        }
        // Peak three-bin energy over the summed magnitude of bins 2 to 128, scaled by 126; it is
        // only logged.
        double y = mag0 / magSum * 126;
        if (y > 10) {
            Log.i(TAG, "真正比值" + y);
        }

    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        Log.i(TAG, "onProgressUpdate(Progress... progresses) called");

    }

    @Override
    protected void onCancelled() {
        Log.i(TAG, "onCancelled() called");
        // AsyncTask calls this on the UI thread once cancel has been requested.
        super.onCancelled();
        // cancelWorker runs on its own thread. For as long as cancelPending is true, this loop
        // stops the recorder and posts message STOPVOICE with no obj.
        new Thread(cancelWorker).start();

        while (cancelPending) {
            recording = false;
            audioRecord.stop();
            Message msg = new Message();
            msg.what = SDKUtil.STOPVOICE;
            handler.sendMessage(msg);
            results.clear();
        }

    }


    @Override
    protected Void doInBackground(Void... params) {


        // Exceptions are printed, the recorder is released and the task returns null.
        try {
            // N sizes only the recorder's internal buffer; reads use a buffer of fftSize, so each
            // read is one 256-sample frame of 32 ms.
            int N = AudioRecord
                    .getMinBufferSize(sampleRate, channelConfig, audioFormat);


            audioRecord = new AudioRecord(AudioSource.DEFAULT, sampleRate,
                    channelConfig, audioFormat, N);

            audioRecord.startRecording();

            lyData = new LyData();
            recordStartTime = System.currentTimeMillis();

            short[] buffer = new short[fftSize];
            double[] inputFile = new double[fftSize];
            fft = new RealDoubleFFT(fftSize);

            int bufferReadResult;
            while (recording) {


                long v = 0;
                // Checked at the top of each frame, so a cancel ends the loop within one read.
                if (isCancelled()) {
                    recording = false;
                    return null;
                }


                frameCount++;
                // 从AudioRecord读取数据
                bufferReadResult = audioRecord.read(buffer, 0, buffer.length);
                // 将buffer内容取出，进行平方和运算
                for (int i = 0; i < bufferReadResult; i++) {
                    // A squared sample is at most 32768 * 32768 = 1073741824, which fits in int
                    // before being added to the long sum.
                    v += buffer[i] * buffer[i];
                    inputFile[i] = buffer[i] / (double) 32767;
                }

                // A silent frame keeps the previous volume, avoiding log10 of 0. Otherwise an RMS
                // of 3277 gives log10(0.1) = -1, so -20 + 90 = 70.
                if (v != 0) {
                    volume = (int) (20.0 * Math.log10(Math
                            .sqrt(v / bufferReadResult) / 32768)) + 90;
                    Log.i(TAG, "声 :" + volume);
                }

                // 上传数据
                if (uploadPending) {
                    // The upload runs on the frame after a trigger. It sends lyData with
                    // sdkAppInit.AID and keeps the raw response. It then resets frameCount,
                    // volumeSamples, lyData and volume, so calibration and baseline start over.
                    recordStartTime = System.currentTimeMillis();
                    String result = new NetTransfer()
                            .uploadVoice(url, sdkAppInit.AID, lyData);
                    // A response that does not parse as JSON is printed and still stored in
                    // results.
                    try {
                        JSONObject json = new JSONObject(result);
                        Log.i("RESULTTAG", json.get("reason") + "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    results.add(result);
                    volumeSamples.clear();
                    frameCount = 0;
                    lyData.clearall();
                    volume = 0;
                    uploadPending = false;
                }
                // Frames 11 to 39 give 29 calibration samples.
                if (frameCount > 10 & frameCount < 40) {
                    volumeSamples.add((double) volume);
                }
                if (frameCount == 40) {
                    double toall = 0;
                    int size = volumeSamples.size();
                    for (int i = 0; i < size; i++) {
                        toall += (double) volumeSamples.get(i);
                    }
                    // Truncated toward zero: a mean of 47.55 gives (int) -3.55 = -3.
                    baseline = (int) (44 - changep2(toall / size));
                    Log.i(TAG, "平均值:" + changep2(toall / size));
                }

                // Transformed in place every frame, including calibration frames whose spectra are
                // not used.
                fft.ft(inputFile);

                if (frameCount > 40) {
                    // The first window is timed from before calibration, so it includes the 40
                    // calibration frames, about 1.28 s. After a 60 s window, the first analysed
                    // frame restarts the clock.
                    if (startTimeSet == false) {
                        recordStartTime = System.currentTimeMillis();
                        startTimeSet = true;
                    }
                    informationch2(inputFile);
                    elapsedTime = System.currentTimeMillis() - recordStartTime;
                    // At 32 ms per frame, 60 s is about 1875 frames. The upload itself happens at
                    // the top of the next iteration.
                    if (elapsedTime > 60000) {
                        uploadPending = true;
                        startTimeSet = false;

                    }
                }

            }

            Log.v("The DOS available:", "::");
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            if (audioRecord != null) {
                audioRecord.release();
            }
        }

        return null;

    }


}
