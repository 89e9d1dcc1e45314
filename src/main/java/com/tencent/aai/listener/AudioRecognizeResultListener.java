/*
 * Result callbacks with the flow id attached. In every failure, AAIClient fills exactly one of the
 * two exception arguments and leaves the other null.
 */
package com.tencent.aai.listener;

import com.tencent.aai.exception.*;
import com.tencent.aai.model.*;

public interface AudioRecognizeResultListener {

  void onSliceSuccess(AudioRecognizeRequest request, AudioRecognizeResult result, int voiceFlowId);

  void onSegmentSuccess(AudioRecognizeRequest request, AudioRecognizeResult result, int voiceFlowId);

  void onSuccess(AudioRecognizeRequest request, String result);

  void onFailure(AudioRecognizeRequest request, ClientException clientException, ServerException serverException);
}
