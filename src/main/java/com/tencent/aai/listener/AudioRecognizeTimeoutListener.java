/*
 * Called when silence ends recording, either before the first voice flow or after a later one; the
 * read loop then stops.
 */
package com.tencent.aai.listener;

import com.tencent.aai.model.AudioRecognizeRequest;

public interface AudioRecognizeTimeoutListener {

  void onFirstVoiceFlowTimeout(AudioRecognizeRequest request);

  void onNextVoiceFlowTimeout(AudioRecognizeRequest request);
}
