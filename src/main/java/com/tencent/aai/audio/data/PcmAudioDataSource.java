/*
 * Contract that AAIClient drives: start once, read up to length samples into the array and return
 * the count, then stop.
 */
package com.tencent.aai.audio.data;

import com.tencent.aai.exception.ClientException;

/** 16 kHz mono 16-bit PCM. */
public interface PcmAudioDataSource {

  void start() throws ClientException;

  int read(short[] audioPcmData, int length);

  void stop();
}
