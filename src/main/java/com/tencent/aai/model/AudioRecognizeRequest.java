/*
 * Describes one recognition: the PCM source that AAIClient reads and the template sent with every
 * slice, assembled by a Builder.
 */
package com.tencent.aai.model;

import com.tencent.aai.audio.data.PcmAudioDataSource;
import com.tencent.aai.model.type.AudioRecognizeTemplate;

import java.util.concurrent.atomic.AtomicInteger;

public class AudioRecognizeRequest {

  private static final AtomicInteger lastRequestId = new AtomicInteger();

  /**
   * Ids start at 1 and rise across all requests in the process, so stopAudioRecognize can target a
   * single request.
   */
  private final int requestId = lastRequestId.incrementAndGet();
  private PcmAudioDataSource pcmAudioDataSource;
  private AudioRecognizeTemplate template;

  public int getRequestId() {
    return requestId;
  }

  public PcmAudioDataSource getPcmAudioDataSource() {
    return pcmAudioDataSource;
  }

  public AudioRecognizeTemplate getTemplate() {
    return template;
  }

  public static class Builder {

    private final AudioRecognizeRequest request = new AudioRecognizeRequest();

    public Builder pcmAudioDataSource(PcmAudioDataSource pcmAudioDataSource) {
      request.pcmAudioDataSource = pcmAudioDataSource;
      return this;
    }

    public Builder template(AudioRecognizeTemplate template) {
      request.template = template;
      return this;
    }

    /**
     * Returns the one instance the builder fills, so setters called afterwards still change it.
     */
    public AudioRecognizeRequest build() {
      return request;
    }
  }
}
