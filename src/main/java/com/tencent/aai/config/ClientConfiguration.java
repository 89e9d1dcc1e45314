/*
 * Holds process-wide settings in static fields with defaults and plain setters. AAIClient reads
 * the two pool sizes only when a client is built, so later changes affect new clients only.
 * RequestMessage reads the host when a message is built and the scheme when its URL is built. The
 * tests point the host at a local server.
 */
package com.tencent.aai.config;

public class ClientConfiguration {

  private static boolean serverProtocolHttps = true;
  private static int maxAudioRecognizeConcurrentNumber = 2;
  private static int maxRecognizeSliceConcurrentNumber = 5;
  private static String serverHost = "aai.qcloud.com";

  public static boolean isServerProtocolHttps() {
    return serverProtocolHttps;
  }

  public static void setServerProtocolHttps(boolean https) {
    serverProtocolHttps = https;
  }

  public static int getMaxAudioRecognizeConcurrentNumber() {
    return maxAudioRecognizeConcurrentNumber;
  }

  public static void setMaxAudioRecognizeConcurrentNumber(int number) {
    maxAudioRecognizeConcurrentNumber = number;
  }

  public static int getMaxRecognizeSliceConcurrentNumber() {
    return maxRecognizeSliceConcurrentNumber;
  }

  public static void setMaxRecognizeSliceConcurrentNumber(int number) {
    maxRecognizeSliceConcurrentNumber = number;
  }

  public static String getServerHost() {
    return serverHost;
  }

  public static void setServerHost(String host) {
    serverHost = host;
  }
}
