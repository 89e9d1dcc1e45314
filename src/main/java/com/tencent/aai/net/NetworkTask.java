/*
 * Runs one HTTP POST built from a RequestMessage on an executor, turns a successful response into
 * a result through a ResponseParser, and reports each state change to an optional
 * NetworkStateListener. A transport error, a null response or a non-success HTTP code goes to
 * handleOnRetry, which calls call() again until the retry limit is reached and then fails the
 * task. A parse error fails the task at once, with no retry. cancel() sets a flag, aborts the
 * OkHttp call and the future, and later failures on the executor thread then return null without
 * retrying. The task's state lives in plain fields that both the caller thread and the executor
 * thread read and write.
 */
package com.tencent.aai.net;

import com.tencent.aai.log.AAILogger;
import com.tencent.aai.model.AAIResult;
import com.tencent.aai.net.exception.NetworkException;
import com.tencent.aai.net.exception.NetworkExceptionType;
import com.tencent.aai.net.parser.ResponseParser;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetworkTask<T extends AAIResult> implements Callable<T> {

  /**
   * Lifecycle states of the task; the task compares the constants themselves, never their codes or
   * descriptions.
   */
  enum NetworkTaskState {
    WAITING(0, "waiting"), SENDING(1, "sending"), SUCCEED(2, "succeed"), CANCEL(3,
        "cancel"), RETRY(4, "retry"), FAILED(5, "failed");

    private final int code;
    private final String desc;

    NetworkTaskState(int code, String desc) {
      this.code = code;
      this.desc = desc;
    }

    public int getCode() {
      return this.code;
    }

    public String getDesc() {
      return this.desc;
    }
  }

  private final Logger logger = LoggerFactory.getLogger(NetworkTask.class);

  private final ExecutorService executorService;
  private final OkHttpClient okHttpClient;
  private final RequestMessage requestMessage;
  private final ResponseParser<T> responseParser;
  private NetworkStateListener networkStateListener;
  private NetworkTaskState taskState;

  private Call call;
  private Future<T> future;
  private T result;

  /**
   * Set only by cancel() and checked in call()'s failure paths, so a cancelled request's
   * IOException or HTTP error is not retried.
   */
  private boolean cancelled = false;
  private int currentRetryTimes = 0;
  /**
   * Counts extra attempts after the first, so with 2 a request is sent at most three times.
   */
  private final int maxRetryTimes = 2;
  private NetworkException networkException;

  public NetworkTask(ExecutorService executorService, OkHttpClient okHttpClient,
      RequestMessage requestMessage, ResponseParser<T> responseParser) {
    this.executorService = executorService;
    this.okHttpClient = okHttpClient;
    this.requestMessage = requestMessage;
    this.responseParser = responseParser;
    this.taskState = NetworkTaskState.WAITING;
  }

  // 注册各种回调事件
  public void setNetworkStateListener(NetworkStateListener networkStateListener) {
    this.networkStateListener = networkStateListener;
  }

  // 开始发送网络请求
  public T start() throws NetworkException {
    // Returns as soon as the task is queued, without waiting on the future, so it yields the
    // result field as it stands at that moment.
    future = executorService.submit(this);
    return this.result;
  }

  // 取消发送的网络请求
  public boolean cancel() {
    // A second cancel returns false and touches neither the call nor the listener.
    if (cancelled) {
      AAILogger.warn(logger, "the network task has been cancelled before..");
      return false;
    }
    cancelled = true;
    boolean cancelResult = false;
    // Cancelling the OkHttp call makes a blocking execute() throw IOException, which call()
    // catches with cancelled already true.
    if (call != null) {
      call.cancel();
    }
    if (future != null) {
      cancelResult = future.cancel(true);
    }
    // The listener gets whether future.cancel succeeded; this is false when no future exists or
    // the task had already finished.
    handleOnCancel(cancelResult);
    if (future != null && future.isCancelled()) {
      AAILogger.info(logger, "the network cancelled success..");
    } else {
      AAILogger.info(logger, "the network cancelled failed..");
    }
    return cancelResult;
  }

  private void handleOnSend() {
    this.taskState = NetworkTaskState.SENDING;
    if (networkStateListener != null) {
      networkStateListener.onSend(requestMessage);
    }
  }

  private void handleOnResponse(T result) {
    AAILogger.info(logger, "handle on response in network task.");
    this.taskState = NetworkTaskState.SUCCEED;
    if (networkStateListener != null) {
      networkStateListener.onResponse(requestMessage, result);
    }
  }

  private void handleOnRetry(NetworkException exception) {
    AAILogger.debug(logger, "handle on retry. times = " + this.currentRetryTimes);
    // Entering RETRY also lets the re-entered call() pass its guard, which only admits WAITING or
    // RETRY.
    if (this.taskState != NetworkTaskState.RETRY) {
      this.taskState = NetworkTaskState.RETRY;
    }
    // Example: the first failure has currentRetryTimes 0, which becomes 1; the second failure
    // makes it 2; the third finds 2 < 2 false and goes to handleOnFail.
    if (currentRetryTimes < maxRetryTimes && this.result == null) {
      currentRetryTimes++;
      if (networkStateListener != null) {
        networkStateListener.onRetry(requestMessage, currentRetryTimes);
      }
      // Each retry runs on the same thread as a nested call, not as a new executor task.
      this.call();
    } else {
      handleOnFail(exception);
    }
  }

  private void handleOnFail(NetworkException networkException) {
    this.taskState = NetworkTaskState.FAILED;
    if (networkStateListener != null) {
      networkStateListener.onFail(requestMessage, networkException);
    }
    this.networkException = networkException;
  }

  /**
   * Marks FAILED and reports the code, but call() then goes on to handleOnRetry unless the task
   * was cancelled, and that moves the state to RETRY.
   */
  private void handleOnHttpFail(int code, String message) {
    this.taskState = NetworkTaskState.FAILED;
    if (networkStateListener != null) {
      networkStateListener.onHttpFail(requestMessage, code, message);
    }
  }

  private void handleOnCancel(boolean interruptIfRunning) {
    this.taskState = NetworkTaskState.CANCEL;
    if (networkStateListener != null) {
      networkStateListener.onCancel(requestMessage, interruptIfRunning);
    }
  }

  public NetworkTaskState getTaskState() {
    return this.taskState;
  }

  public RequestMessage getRequestMessage() {
    return requestMessage;
  }

  // http 网络请求
  @Override
  public T call() {
    if (taskState != NetworkTaskState.WAITING && taskState != NetworkTaskState.RETRY) {
      AAILogger.info(logger, "the network task has been executed or is not retrying..");
      return null;
    }
    // onSend fires only for the first attempt, because retries arrive in RETRY state.
    if (taskState == NetworkTaskState.WAITING) {
      this.handleOnSend();
    }
    // Server 端URL
    String url = requestMessage.buildServerUrl();
    AAILogger.info(logger, url);
    // 构造 Http Headers
    Headers headers = Headers.of(requestMessage.getHeaders());
    AAILogger.info(logger, headers.toString());
    // 构造 Http Body
    RequestBody requestBody = requestMessage.getRequestBody();
    // 构造 Http Request
    Request request = new Request.Builder()
        .url(url)
        .headers(headers)
        .post(requestBody)
        .build();
    AAILogger.debug(logger, "prepare send a http request.");
    Response response = null;
    try {
      // Kept in a field so that cancel() on another thread can abort this exact call.
      call = okHttpClient.newCall(request);
      response = call.execute();
      if (response == null) {
        // http response is null, use retry policy
        AAILogger.warn(logger, "the server response is null.");
        handleOnRetry(new NetworkException(NetworkExceptionType.SERVER_CONNECT_FAILED));
        return null;
      } else if (! response.isSuccessful()) {
        // http response failed, use retry policy
        AAILogger.error(logger, "HTTP code is error, code=" + response.code() + ", message=" + response.message());
        handleOnHttpFail(response.code(), response.message());
        // After a cancel, the HTTP error is still reported through onHttpFail, but no retry
        // follows.
        if (cancelled) {
          result = null;
          return null;
        }
        // This frame returns null whatever the retry does; a retry that succeeds stores its value
        // in the result field and passes it to onResponse.
        handleOnRetry(new NetworkException(response.code(), response.message()));
        return null;
      } else {
        AAILogger.info(logger, "http response is success..");
        try {
          result = responseParser.parse(response);
        } catch (NetworkException ne) {
          // parse failed, use no retry policy
          AAILogger.warn(logger, "transfer http response to aai result failed..");
          handleOnFail(ne);
          return null;
        }
        handleOnResponse(result);
      }
    } catch (IOException e) {
      // http transport failed, use retry policy
      if (cancelled) {
        result = null;
        return null;
      }
      e.printStackTrace();
      AAILogger.warn(logger, "task execute with exception, the network task is retry..");
      handleOnRetry(new NetworkException(NetworkExceptionType.SERVER_CONNECT_FAILED));
      return null;
    } finally {
      // The body is closed on every path that got a response, so the parser must read what it
      // needs inside parse().
      if (response != null) {
        response.body().close();
      }
    }
    return result;
  }

}
