/*
 * Turns an HTTP response into a result or throws NetworkException; AudioRecognizeResult.parse has
 * this shape.
 */
package com.tencent.aai.net.parser;

import com.tencent.aai.model.AAIResult;
import com.tencent.aai.net.exception.NetworkException;

import okhttp3.Response;

public interface ResponseParser<T extends AAIResult> {

  T parse(Response response) throws NetworkException;
}
