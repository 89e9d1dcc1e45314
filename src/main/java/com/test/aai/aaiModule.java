/*
 * A React Native module exposed as "aai" that runs streaming speech recognition from the
 * microphone and pushes progress to JavaScript as "txaai" events carrying an int type and a text.
 * start() releases any earlier client, builds a new client and request, and starts recognition on
 * a background thread. The result callbacks merge texts by voice flow id into resMap and send the
 * whole transcript each time. stop() and onFailure stop the current request on a new thread and
 * reset the map. The type values used are 1 for recording started, 2 for a transcript update and 0
 * for recording ended.
 */
package com.test.aai;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.tencent.aai.AAIClient;
import com.tencent.aai.audio.data.AudioRecordDataSource;
import com.tencent.aai.auth.LocalCredentialProvider;
import com.tencent.aai.config.ClientConfiguration;
import com.tencent.aai.exception.ClientException;
import com.tencent.aai.exception.ServerException;
import com.tencent.aai.listener.AudioRecognizeResultListener;
import com.tencent.aai.listener.AudioRecognizeStateListener;
import com.tencent.aai.listener.AudioRecognizeTimeoutListener;
import com.tencent.aai.log.AAILogger;
import com.tencent.aai.model.AudioRecognizeRequest;
import com.tencent.aai.model.AudioRecognizeResult;
import com.tencent.aai.model.type.AudioRecognizeConfiguration;
import com.tencent.aai.model.type.AudioRecognizeTemplate;

import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class aaiModule extends ReactContextBaseJavaModule {

  private static final Logger logger = LoggerFactory.getLogger(aaiModule.class);
  ReactApplicationContext reactContext;
  AAIClient aaiClient;
  /**
   * Id of the request built by the latest start(); stop() and onFailure use it to stop
   * recognition.
   */
  int currentRequestId = 0;
  /**
   * Keyed by voice flow id. Insertion order keeps texts in order of first arrival, and a later put
   * for the same id replaces its text in place.
   */
  LinkedHashMap<String, String> resMap = new LinkedHashMap<>();

  public aaiModule(ReactApplicationContext reactContext) {
    super(reactContext);
    this.reactContext = reactContext;
  }

  /**
   * Emits the event to JavaScript through the device event emitter; params may be null.
   */
  private void sendEvent(ReactContext reactContext,
      String eventName,
      @Nullable WritableMap params) {
    reactContext
        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
        .emit(eventName, params);
  }

  public void sendMessage(int type, String msg) {
    WritableMap params = Arguments.createMap();

    // A null msg and an empty msg both become "", so JavaScript always gets a string text.
    if (TextUtils.isEmpty(msg)) {
      params.putString("text", "");
    } else {
      params.putString("text", msg);
    }

    params.putInt("type", type);
    this.sendEvent(reactContext, "txaai", params);
  }

  /**
   * Joins the values in map iteration order, each followed by CRLF; for example,
   * {"1":"hello","2":"world"} gives "hello\r\nworld\r\n", and an empty map gives "".
   */
  private String buildMessage(Map<String, String> map) {
    StringBuffer stringBuffer = new StringBuffer();
    for (Map.Entry<String, String> entry : map.entrySet()) {
      stringBuffer.append(entry.getValue() + "\r\n");
    }
    return stringBuffer.toString();
  }

  @ReactMethod
  public void stop() {
    // Captured before the thread starts, so the thread stops the request that was current when
    // stop() was called, even if start() replaces the field in the meantime.
    final int requestId = currentRequestId;
    new Thread(new Runnable() {
      @Override
      public void run() {
        if (aaiClient != null) {
          aaiClient.stopAudioRecognize(requestId);
          AAILogger.error(logger, "ID:::::" + requestId);
          AAILogger.error(logger, "停止");
        }
      }
    }).start();
    // The map is replaced rather than cleared, so a callback that arrives later writes into the
    // new, empty map.
    resMap = new LinkedHashMap<>();
  }

  @ReactMethod
  public void start() {
    resMap = new LinkedHashMap<>();
    AudioRecognizeTemplate audioRecognizeTemplate = new AudioRecognizeTemplate(1, 0, 0);
    AudioRecognizeResultListener audioRecognizeResultListener = new AudioRecognizeResultListener() {

      @Override
      public void onSliceSuccess(AudioRecognizeRequest request, AudioRecognizeResult result, int voiceFlowId) {
        // Slice and segment callbacks both overwrite the entry for their flow id; for example,
        // flow 1 "hel", then flow 1 "hello", then flow 2 "wor" sends "hello\r\nwor\r\n".
        resMap.put(String.valueOf(voiceFlowId), result.getText());
        String msg = buildMessage(resMap);
        AAILogger.info(logger, "msg::::::::" + msg);
        sendMessage(2, msg);
      }

      @Override
      public void onSegmentSuccess(AudioRecognizeRequest request, AudioRecognizeResult result, int voiceFlowId) {
        resMap.put(String.valueOf(voiceFlowId), result.getText());
        String msg = buildMessage(resMap);
        sendMessage(2, msg);
      }

      @Override
      public void onSuccess(AudioRecognizeRequest request, String result) {

      }

      @Override
      public void onFailure(AudioRecognizeRequest request, ClientException clientException,
          ServerException serverException) {
        // The stop runs on a new thread that reads currentRequestId when it runs, and it sends
        // type 0 only if a client exists.
        new Thread(new Runnable() {
          @Override
          public void run() {
            if (aaiClient != null) {
              aaiClient.stopAudioRecognize(currentRequestId);
              AAILogger.error(logger, "ID:::::" + currentRequestId);
              AAILogger.error(logger, "停止");
              sendMessage(0, "结束录音");
            }
          }
        }).start();

        AAILogger.error(logger, "识别失败不停止" + clientException);
        resMap = new LinkedHashMap<>();
      }
    };

    LocalCredentialProvider localCredentialProvider = new LocalCredentialProvider("YOUR_SECRET_KEY");

    try {
      // These settings are static and are applied on every start() before the new client is built.
      ClientConfiguration.setServerProtocolHttps(true);
      ClientConfiguration.setMaxAudioRecognizeConcurrentNumber(2);
      ClientConfiguration.setMaxRecognizeSliceConcurrentNumber(10);
      // The earlier client is released before it is replaced, so this module holds one client at a
      // time.
      if (aaiClient != null) {
        aaiClient.release();
      }
      aaiClient = new AAIClient(getReactApplicationContext(), 0, 0, "YOUR_SECRET_ID", localCredentialProvider);
      // The final copy is captured by the worker thread, so recognition starts on the client made
      // in this call even if a later start() changes the field.
      final AAIClient client = aaiClient;
      final AudioRecognizeRequest audioRecognizeRequest = new AudioRecognizeRequest.Builder()
          .pcmAudioDataSource(new AudioRecordDataSource())
          .template(audioRecognizeTemplate)
          .build();
      // Stored so that stop() and onFailure can stop this request.
      currentRequestId = audioRecognizeRequest.getRequestId();
      AudioRecognizeConfiguration audioRecognizeConfiguration = new AudioRecognizeConfiguration.Builder()
          .enableAudioStartTimeout(false)
          .enableAudioEndTimeout(false)
          .enableSilentDetect(true)
          .minAudioFlowSilenceTime(100)
          .maxAudioFlowSilenceTime(5000)
          .maxAudioStartSilenceTime(5000)
          .minVolumeCallbackTime(80)
          .sensitive(2.0F)
          .build();
      AudioRecognizeStateListener audioRecognizeStateListener = new AudioRecognizeStateListener() {
        @Override
        public void onStartRecord(AudioRecognizeRequest request) {
          AAILogger.error(logger, "开始录音:::" + request.getRequestId());
          // Type 1 tells JavaScript that recording has begun.
          sendMessage(1, "开始录音");
        }

        @Override
        public void onVoiceFlowStart(AudioRecognizeRequest request, int voiceFlowId) {

        }

        @Override
        public void onVoiceFlowStartRecognize(AudioRecognizeRequest request, int voiceFlowId) {

        }

        @Override
        public void onVoiceFlowFinishRecognize(AudioRecognizeRequest request, int voiceFlowId) {

        }

        @Override
        public void onVoiceFlowFinish(AudioRecognizeRequest request, int voiceFlowId) {

        }

        @Override
        public void onStopRecord(AudioRecognizeRequest request) {

        }

        @Override
        public void onVoiceVolume(AudioRecognizeRequest request, int volume) {

        }
      };

      AudioRecognizeTimeoutListener audioRecognizeTimeoutListener = new AudioRecognizeTimeoutListener() {
        @Override
        public void onFirstVoiceFlowTimeout(AudioRecognizeRequest request) {

        }

        @Override
        public void onNextVoiceFlowTimeout(AudioRecognizeRequest request) {

        }
      };
      // startAudioRecognize runs off the bridge thread, so start() returns before recognition
      // begins.
      new Thread(new Runnable() {
        @Override
        public void run() {
          if (client != null) {
            client.startAudioRecognize(audioRecognizeRequest, audioRecognizeResultListener, audioRecognizeStateListener, audioRecognizeTimeoutListener, audioRecognizeConfiguration);
          }
        }
      }).start();

    } catch (ClientException e) {
      e.printStackTrace();
      // Any ClientException during setup is reported to JavaScript as an end of recording, type 0.
      sendMessage(0, "结束录音");
    }
  }

  @Override
  public String getName() {
    // JavaScript reaches this module under this name.
    return "aai";
  }
}
