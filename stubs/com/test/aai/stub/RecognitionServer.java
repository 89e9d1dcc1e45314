/*
 * Stand-in for the speech-recognition server: HTTPS with javax.net.ssl.keyStore; its text is the length
 * of the audio each voice flow has sent.
 */
package com.test.aai.stub;

import com.sun.net.httpserver.*;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLContext;

public class RecognitionServer {

  private final HttpsServer server;
  private final Map<String, Integer> received = new ConcurrentHashMap<>();

  public RecognitionServer() throws Exception {
    server = HttpsServer.create(new InetSocketAddress("localhost", 0), 0);
    server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
    server.createContext("/asr/v1/", this::handle);
    server.start();
  }

  public String getHost() {
    return "localhost:" + server.getAddress().getPort();
  }

  public void stop() {
    server.stop(0);
  }

  private void handle(HttpExchange exchange) throws IOException {
    String voiceId = exchange.getRequestURI().getQuery().replaceFirst(".*voice_id=([^&]*).*", "$1");
    int length = received.merge(voiceId, exchange.getRequestBody().readAllBytes().length, Integer::sum);
    byte[] body = String.format("{\"code\": 0, \"message\": \"success\", \"text\": \"%dms\"}", length / 32)
        .getBytes("UTF-8");
    exchange.sendResponseHeaders(200, body.length);
    exchange.getResponseBody().write(body);
    exchange.close();
  }
}
