/*
 * Robolectric tests of the React Native module and the network layer against a local HTTPS
 * RecognitionServer. play records every emitted event, feeds ShadowAudioRecord from a buffer and
 * starts the module the given number of times. It stops the module once a predicate holds and
 * returns the events when no more arrive. speech places tone and silence so voice flows fall at
 * known times, and the last test drives NetworkTask alone through a proxy listener.
 */
package com.test.aai;

import static org.junit.Assert.*;

import com.facebook.react.bridge.*;
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;
import com.tencent.aai.auth.LocalCredentialProvider;
import com.tencent.aai.config.ClientConfiguration;
import com.tencent.aai.model.AudioRecognizeResult;
import com.tencent.aai.model.type.AudioRecognizeTemplate;
import com.tencent.aai.net.*;
import com.test.aai.stub.RecognitionServer;

import java.lang.reflect.Proxy;
import java.nio.*;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Predicate;

import okhttp3.OkHttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowAudioRecord;

@RunWith(RobolectricTestRunner.class)
public class AaiTest {

  /** The README's example, left out of mvn test. */
  @RunWith(RobolectricTestRunner.class)
  public static class AaiExample {

    @Test
    public void run() throws Exception {
      RecognitionServer server = new RecognitionServer();
      ClientConfiguration.setServerHost(server.getHost());
      // Reads the file named by the audio property as raw little-endian 16-bit samples.
      ShortBuffer audio = ByteBuffer.wrap(Files.readAllBytes(Paths.get(System.getProperty("audio"))))
          .order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
      play(audio, events -> !audio.hasRemaining(), 1);
      server.stop();
    }
  }

  /** Plays the React Native host on the audio, then silence; returns the txaai events, also printed. */
  static List<Object> play(ShortBuffer audio, Predicate<List<Object>> stopWhen, int starts) throws Exception {
    // A CopyOnWriteArrayList lets the emitter add events while the loops below read the list.
    List<Object> events = new CopyOnWriteArrayList<>();
    ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
    context.registerJSModule(RCTDeviceEventEmitter.class, (name, data) -> {
      // Line breaks are escaped so that each event prints on one line.
      System.out.println(name + " " + String.valueOf(data).replace("\r\n", "\\r\\n"));
      events.add(data);
    });
    aaiModule module = (aaiModule) new aaiPackage().createNativeModules(context).get(0);
    ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
      @Override
      public int readInShortArray(short[] data, int offset, int size, boolean isBlocking) {
        // Always reports size samples, padding with zeros once the buffer runs out, so the
        // recorder never runs dry.
        int length = Math.min(size, audio.remaining());
        audio.get(data, offset, length);
        Arrays.fill(data, offset + length, offset + size, (short) 0);
        // Real audio is read quickly, 1 ms per call. Padding is paced in real time at 62.5 µs per
        // sample, so 640 samples take 40 ms.
        LockSupport.parkNanos(length > 0 ? 1_000_000 : size * 62_500L);
        return size;
      }
    });
    for (int i = 0; i < starts; i++) {
      module.start();
    }
    // Waits at most 1000 polls of 10 ms, about 10 s, for stopWhen to hold.
    for (int i = 0; i < 1000 && !stopWhen.test(events); i++) {
      Thread.sleep(10);
    }
    module.stop();
    // Then returns only after 2 s pass with no new event.
    for (int count = -1; count < events.size(); Thread.sleep(2000)) {
      count = events.size();
    }
    return events;
  }

  /** 600 ms of tone, 300 ms of silence, then 5 min of tone. */
  private static ShortBuffer speech() {
    // 4,814,400 = 9600 + 4800 + 4,800,000 samples: 600 ms, 300 ms and 300 s at 16 samples per ms.
    ShortBuffer audio = ShortBuffer.allocate(4_814_400);
    while (audio.hasRemaining()) {
      int n = audio.position();
      audio.put((short) (n < 9600 || n >= 14400 ? 8000 * Math.sin(n / 4.0) : 0));
    }
    return audio.flip();
  }

  @Test
  public void packageHandsTheHostTheAaiModule() {
    // A null Android context is enough to build the module.
    List<NativeModule> modules = new aaiPackage().createNativeModules(new ReactApplicationContext(null));
    assertEquals(1, modules.size());
    assertEquals("aai", ((aaiModule) modules.get(0)).getName());
  }

  @Test
  public void startSendsEachFlowsTextAndStopRecognisesWhatIsLeft() throws Exception {
    RecognitionServer server = new RecognitionServer();
    ClientConfiguration.setServerHost(server.getHost());
    ShortBuffer audio = speech();
    // The second flow starts at 880 ms; slices are 400 ms.
    Map<String, Object> twoFlows = Map.of("type", 2, "text", "720ms\r\n400ms\r\n");
    List<Object> events = play(audio, received -> received.contains(twoFlows), 1);
    server.stop();
    assertEquals(Map.of("type", 1, "text", "开始录音"), events.get(0));
    assertTrue(events.contains(twoFlows));
    // After stop() the texts start anew; the open flow's text counts all its audio.
    assertEquals(Map.of("type", 2, "text", (audio.position() - 14080) / 16 + "ms\r\n"), events.get(events.size() - 1));
  }

  @Test
  public void failureEndsTheRecognition() throws Exception {
    // Nothing in the test listens on port 1, so sending fails.
    ClientConfiguration.setServerHost("localhost:1");
    assertTrue(play(speech(), events -> events.size() > 1, 1).contains(Map.of("type", 0, "text", "结束录音")));
  }

  @Test
  public void startAgainEndsTheRecordingBefore() throws Exception {
    // 640,000 samples of silence last 40 s at play's real-time pacing, far longer than the test
    // waits.
    ShortBuffer silence = ShortBuffer.allocate(640_000);
    play(silence, events -> true, 2);
    assertTrue(silence.hasRemaining());
  }

  @Test
  public void networkTaskTriesAFailedStatusThreeTimes() throws Exception {
    RecognitionServer server = new RecognitionServer();
    // Off its path the server answers 404.
    ClientConfiguration.setServerHost(server.getHost() + "/x");
    ExecutorService executor = Executors.newSingleThreadExecutor();
    NetworkTask<AudioRecognizeResult> task = new NetworkTask<>(executor, new OkHttpClient(), new RequestMessage(0, 0,
        "id", new LocalCredentialProvider("key"), new AudioRecognizeTemplate(1, 0, 0), "v", 0, true, new byte[32]),
        AudioRecognizeResult::parse);
    List<String> calls = new CopyOnWriteArrayList<>();
    // Records each listener call by name, with the retry count for onRetry. The Boolean from
    // calls.add is dropped because every listener method returns void.
    task.setNetworkStateListener((NetworkStateListener) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] {NetworkStateListener.class},
        (proxy, method, args) -> calls.add(method.getName() + (method.getName().equals("onRetry") ? args[1] : ""))));
    task.start();
    executor.shutdown();
    // Waits up to 20 s for the executor's work to end before checking the calls.
    executor.awaitTermination(20, TimeUnit.SECONDS);
    server.stop();
    // One send, three failed statuses with two retries between them, then one onFail.
    assertEquals(List.of("onSend", "onHttpFail", "onRetry1", "onHttpFail", "onRetry2", "onHttpFail", "onFail"), calls);
  }
}
