/*
 * Holds the detection and timeout settings that AAIClient reads on every frame. Its Builder
 * mutates one instance and returns it from build, so a builder used after build changes the
 * configuration already handed out.
 */
package com.tencent.aai.model.type;

/** Times are in ms; a higher sensitive hears quieter speech. */
public class AudioRecognizeConfiguration {

  /**
   * When false, every frame counts as speech, so one flow opens on the first frame and no silence
   * rule or timeout ever applies.
   */
  private boolean silentDetect = true;
  /**
   * Both timeouts are off by default, so silence alone never ends recording.
   */
  private boolean audioStartTimeout;
  private boolean audioEndTimeout;
  /**
   * The silence that closes a flow: 1000 ms is 16,000 samples, or 25 frames of 40 ms.
   */
  private int minAudioFlowSilenceTime = 1000;
  /**
   * Counted from the last speech frame, so it includes the silence that closed the flow.
   */
  private int maxAudioFlowSilenceTime = 5000;
  private int maxAudioStartSilenceTime = 5000;
  private int minVolumeCallbackTime = 80;
  /**
   * Speech needs volume × sensitive ≥ 60, which is 60 dB at 1.0 and 40 dB at 1.5.
   */
  private float sensitive = 1.0F;

  public boolean isSilentDetect() {
    return silentDetect;
  }

  public boolean isAudioStartTimeout() {
    return audioStartTimeout;
  }

  public boolean isAudioEndTimeout() {
    return audioEndTimeout;
  }

  public int getMinAudioFlowSilenceTime() {
    return minAudioFlowSilenceTime;
  }

  public int getMaxAudioFlowSilenceTime() {
    return maxAudioFlowSilenceTime;
  }

  public int getMaxAudioStartSilenceTime() {
    return maxAudioStartSilenceTime;
  }

  public int getMinVolumeCallbackTime() {
    return minVolumeCallbackTime;
  }

  public float getSensitive() {
    return sensitive;
  }

  public static class Builder {

    private final AudioRecognizeConfiguration configuration = new AudioRecognizeConfiguration();

    public Builder enableSilentDetect(boolean enable) {
      configuration.silentDetect = enable;
      return this;
    }

    public Builder enableAudioStartTimeout(boolean enable) {
      configuration.audioStartTimeout = enable;
      return this;
    }

    public Builder enableAudioEndTimeout(boolean enable) {
      configuration.audioEndTimeout = enable;
      return this;
    }

    public Builder minAudioFlowSilenceTime(int time) {
      configuration.minAudioFlowSilenceTime = time;
      return this;
    }

    public Builder maxAudioFlowSilenceTime(int time) {
      configuration.maxAudioFlowSilenceTime = time;
      return this;
    }

    public Builder maxAudioStartSilenceTime(int time) {
      configuration.maxAudioStartSilenceTime = time;
      return this;
    }

    public Builder minVolumeCallbackTime(int time) {
      configuration.minVolumeCallbackTime = time;
      return this;
    }

    public Builder sensitive(float sensitive) {
      configuration.sensitive = sensitive;
      return this;
    }

    public AudioRecognizeConfiguration build() {
      return configuration;
    }
  }
}
