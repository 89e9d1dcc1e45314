/*
 * Callbacks for one network task. onResponse and onFail end the task and must be implemented; the
 * send, retry, HTTP-failure and cancel hooks do nothing by default. The tests expect onRetry's
 * count to start at 1.
 */
package com.tencent.aai.net;

import com.tencent.aai.model.AAIResult;
import com.tencent.aai.net.exception.NetworkException;

public interface NetworkStateListener {

  void onResponse(RequestMessage requestMessage, AAIResult result);

  void onFail(RequestMessage requestMessage, NetworkException exception);

  default void onSend(RequestMessage requestMessage) {
  }

  default void onRetry(RequestMessage requestMessage, int retryTimes) {
  }

  default void onHttpFail(RequestMessage requestMessage, int code, String message) {
  }

  default void onCancel(RequestMessage requestMessage, boolean interruptIfRunning) {
  }
}
