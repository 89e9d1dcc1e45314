/*
 * Runs speech recognition requests. Each request gets a task on a bounded pool that reads 40 ms
 * PCM frames, measures their loudness, groups speech into voice flows and cuts each flow's audio
 * into 400 ms slices sent through NetworkTask. Listeners get state, volume, timeout, slice and
 * segment callbacks. When recording ends, onSuccess receives every flow's latest text once all
 * slices are answered. Slices of one request go out one at a time, each waiting for the previous
 * answer, through a chain of CompletableFutures. stopAudioRecognize and release only set flags
 * that the loop checks before every read.
 */
package com.tencent.aai;

import android.content.Context;

import com.tencent.aai.audio.data.PcmAudioDataSource;
import com.tencent.aai.auth.LocalCredentialProvider;
import com.tencent.aai.config.ClientConfiguration;
import com.tencent.aai.exception.*;
import com.tencent.aai.listener.*;
import com.tencent.aai.model.*;
import com.tencent.aai.model.type.AudioRecognizeConfiguration;
import com.tencent.aai.net.*;
import com.tencent.aai.net.exception.NetworkException;

import java.io.ByteArrayOutputStream;
import java.util.*;
import java.util.concurrent.*;

import okhttp3.OkHttpClient;

/** Times are counted in audio, so that runs repeat. */
public class AAIClient {

  /**
   * At 16 kHz there are 16 samples per millisecond; this factor turns every configured ms time
   * into a sample count.
   */
  private static final int SAMPLES_PER_MS = 16;
  private static final int FRAME_SAMPLES = 40 * SAMPLES_PER_MS;
  /**
   * A flow's buffer is sent once it holds 12,800 bytes: 400 ms × 16 samples per ms × 2 bytes per
   * sample.
   */
  private static final int SLICE_BYTES = 400 * SAMPLES_PER_MS * 2;
  /** Speech when a frame's volume in dB times sensitive reaches this. */
  private static final int SPEECH_THRESHOLD = 60;

  private final int appid;
  private final int projectId;
  private final String secretId;
  private final LocalCredentialProvider credentialProvider;
  /**
   * Sized once from ClientConfiguration when the client is built. Each recognition holds a thread
   * for its whole read loop, so further starts queue until one ends.
   */
  private final ExecutorService recognizeExecutor =
      Executors.newFixedThreadPool(ClientConfiguration.getMaxAudioRecognizeConcurrentNumber());
  private final ExecutorService sliceExecutor =
      Executors.newFixedThreadPool(ClientConfiguration.getMaxRecognizeSliceConcurrentNumber());
  private final OkHttpClient okHttpClient = new OkHttpClient();
  /**
   * Entries are never removed; each request id is issued only once by AudioRecognizeRequest.
   */
  private final Set<Integer> stoppedRequestIds = ConcurrentHashMap.newKeySet();
  private volatile boolean released;

  public AAIClient(Context context, int appid, int projectId, String secretId,
      LocalCredentialProvider credentialProvider) throws ClientException {
    if (secretId == null || secretId.isEmpty() || credentialProvider == null) {
      throw new ClientException(-2, "no credentials");
    }
    this.appid = appid;
    this.projectId = projectId;
    this.secretId = secretId;
    this.credentialProvider = credentialProvider;
  }

  /**
   * Only marks the id. The loop sees it before its next read, closes any open flow and still
   * reports onStopRecord and onSuccess; an id marked before its task runs means no frame is read
   * at all.
   */
  public void stopAudioRecognize(int requestId) {
    stoppedRequestIds.add(requestId);
  }

  /** Slices not yet sent are dropped. */
  public synchronized void release() {
    released = true;
    recognizeExecutor.shutdown();
    sliceExecutor.shutdown();
  }

  public synchronized void startAudioRecognize(AudioRecognizeRequest request, AudioRecognizeResultListener resultListener,
      AudioRecognizeStateListener stateListener, AudioRecognizeTimeoutListener timeoutListener,
      AudioRecognizeConfiguration configuration) {
    if (released) {
      return;
    }
    recognizeExecutor.execute(new Runnable() {
      /** -1 when no voice flow is open. */
      int flowId = -1;
      // flowCount numbers flows from 0 and tells the first-flow timeout from the next-flow one;
      // seq numbers the slices within the open flow; voiceId is new for each flow.
      int flowCount;
      int seq;
      String voiceId;
      final ByteArrayOutputStream flowAudio = new ByteArrayOutputStream();
      final Map<Integer, String> texts = new TreeMap<>();
      /** Completes when every slice queued so far is answered. */
      CompletableFuture<Void> answered = CompletableFuture.completedFuture(null);

      @Override
      public void run() {
        PcmAudioDataSource source = request.getPcmAudioDataSource();
        try {
          source.start();
        } catch (ClientException e) {
          resultListener.onFailure(request, e, null);
          return;
        }
        stateListener.onStartRecord(request);
        short[] frame = new short[FRAME_SAMPLES];
        int silence = 0;
        int volumeWait = 0;
        while (!released && !stoppedRequestIds.contains(request.getRequestId())) {
          int length = source.read(frame, FRAME_SAMPLES);
          double power = 0;
          for (int i = 0; i < length; i++) {
            power += frame[i] * frame[i];
          }
          // Mean square power in dB, floored at 0. A sine of amplitude 8000 has a mean square of
          // about 32,000,000, which gives 75. Silence gives log10(0) = -Infinity, floored to 0. A
          // zero length gives NaN, and the int cast turns that into 0.
          int volume = (int) Math.max(0, 10 * Math.log10(power / length));
          // volumeWait counts down in samples. With the 80 ms default it resets to 1280, so volume
          // is reported on the first frame and then on every second 40 ms frame.
          if ((volumeWait -= length) <= 0) {
            stateListener.onVoiceVolume(request, volume);
            volumeWait = configuration.getMinVolumeCallbackTime() * SAMPLES_PER_MS;
          }
          boolean speech = !configuration.isSilentDetect()
              || volume * configuration.getSensitive() >= SPEECH_THRESHOLD;
          // silence counts consecutive non-speech samples and is not reset when a flow closes, so
          // the end timeout measures from the last speech frame.
          silence = speech ? 0 : silence + length;
          if (speech && flowId < 0) {
            flowId = flowCount++;
            seq = 0;
            voiceId = UUID.randomUUID().toString();
            stateListener.onVoiceFlowStart(request, flowId);
          }
          if (flowId >= 0) {
            // Every frame of an open flow is kept, silent ones too, low byte first; write(int)
            // keeps only the low 8 bits.
            for (int i = 0; i < length; i++) {
              flowAudio.write(frame[i]);
              flowAudio.write(frame[i] >> 8);
            }
            // With the 1000 ms default, a flow closes on its 25th consecutive silent frame (16,000
            // samples), after that frame is buffered.
            if (!speech && silence >= configuration.getMinAudioFlowSilenceTime() * SAMPLES_PER_MS) {
              finishFlow();
            } else if (flowAudio.size() >= SLICE_BYTES) {
              upload(false);
            }
          } else if (flowCount == 0 && configuration.isAudioStartTimeout()
              && silence >= configuration.getMaxAudioStartSilenceTime() * SAMPLES_PER_MS) {
            timeoutListener.onFirstVoiceFlowTimeout(request);
            break;
          } else if (flowCount > 0 && configuration.isAudioEndTimeout()
              && silence >= configuration.getMaxAudioFlowSilenceTime() * SAMPLES_PER_MS) {
            timeoutListener.onNextVoiceFlowTimeout(request);
            break;
          }
        }
        source.stop();
        if (flowId >= 0) {
          finishFlow();
        }
        stateListener.onStopRecord(request);
        // Runs on the thread that answers the last slice, or here at once if every slice is
        // already answered. Texts are joined in flow order with newlines, and this fires even when
        // some slices failed.
        answered.thenRun(() -> resultListener.onSuccess(request, String.join("\n", texts.values())));
      }

      void finishFlow() {
        upload(true);
        stateListener.onVoiceFlowFinish(request, flowId);
        flowId = -1;
      }

      void upload(boolean end) {
        // Copies are taken because the answer arrives after the loop may have closed this flow or
        // opened another.
        int slicedFlowId = flowId;
        int slicedSeq = seq++;
        // toByteArray copies the buffer, so the reset below leaves the message's audio intact.
        RequestMessage message = new RequestMessage(appid, projectId, secretId, credentialProvider,
            request.getTemplate(), voiceId, slicedSeq, end, flowAudio.toByteArray());
        flowAudio.reset();
        if (slicedSeq == 0) {
          stateListener.onVoiceFlowStartRecognize(request, slicedFlowId);
        }
        CompletableFuture<Void> sliceAnswered = new CompletableFuture<>();
        NetworkStateListener listener = new NetworkStateListener() {
          @Override
          public void onResponse(RequestMessage requestMessage, AAIResult result) {
            AudioRecognizeResult recognizeResult = (AudioRecognizeResult) result;
            if (result.getCode() != 0) {
              resultListener.onFailure(request, null, new ServerException(result.getCode(), result.getMessage()));
            } else if (end) {
              texts.put(slicedFlowId, recognizeResult.getText());
              resultListener.onSegmentSuccess(request, recognizeResult, slicedFlowId);
              stateListener.onVoiceFlowFinishRecognize(request, slicedFlowId);
            } else {
              texts.put(slicedFlowId, recognizeResult.getText());
              resultListener.onSliceSuccess(request, recognizeResult, slicedFlowId);
            }
            sliceAnswered.complete(null);
          }

          @Override
          public void onFail(RequestMessage requestMessage, NetworkException exception) {
            resultListener.onFailure(request, new ClientException(exception.getCode(), exception.getMessage()), null);
            // Completing on failure too keeps later slices and onSuccess from waiting forever.
            sliceAnswered.complete(null);
          }
        };
        NetworkTask<AudioRecognizeResult> task =
            new NetworkTask<>(sliceExecutor, okHttpClient, message, AudioRecognizeResult::parse);
        task.setNetworkStateListener(listener);
        // Starts this slice only after the previous one is answered. If the chain is already
        // complete, start runs right here on the recognition thread, and a synchronous start
        // failure takes the same onFail path.
        answered = answered.thenCompose(previous -> {
          try {
            task.start();
          } catch (NetworkException e) {
            listener.onFail(message, e);
          }
          return sliceAnswered;
        });
      }
    });
  }
}
