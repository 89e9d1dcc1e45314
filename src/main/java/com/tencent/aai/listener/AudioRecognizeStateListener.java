/*
 * Lifecycle callbacks from AAIClient: recording start and stop around the read loop, each flow's
 * start and finish, its first slice being queued and its end slice being answered, and periodic
 * volume in dB.
 */
package com.tencent.aai.listener;

import com.tencent.aai.model.AudioRecognizeRequest;

public interface AudioRecognizeStateListener {

  void onStartRecord(AudioRecognizeRequest request);

  void onStopRecord(AudioRecognizeRequest request);

  void onVoiceFlowStart(AudioRecognizeRequest request, int voiceFlowId);

  void onVoiceFlowStartRecognize(AudioRecognizeRequest request, int voiceFlowId);

  void onVoiceFlowFinishRecognize(AudioRecognizeRequest request, int voiceFlowId);

  void onVoiceFlowFinish(AudioRecognizeRequest request, int voiceFlowId);

  void onVoiceVolume(AudioRecognizeRequest request, int volume);
}
