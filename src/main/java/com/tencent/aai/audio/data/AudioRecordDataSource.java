/*
 * Reads the device microphone. Each start creates a new AudioRecord, read passes straight through,
 * and stop releases it, so the source can be started again.
 */
package com.tencent.aai.audio.data;

import android.media.*;

import com.tencent.aai.exception.ClientException;

public class AudioRecordDataSource implements PcmAudioDataSource {

  private AudioRecord audioRecord;

  @Override
  public void start() throws ClientException {
    // 16 kHz mono 16-bit with a 32,000-byte buffer, which holds one second of audio.
    audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 16000, AudioFormat.CHANNEL_IN_MONO,
        AudioFormat.ENCODING_PCM_16BIT, 32000);
    try {
      audioRecord.startRecording();
    } catch (IllegalStateException e) {
      // reported below
    }
    // The state check catches both a thrown and a silent start failure; the recorder is released
    // before code -1 is reported.
    if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
      audioRecord.release();
      throw new ClientException(-1, "the recorder could not start");
    }
  }

  @Override
  public int read(short[] audioPcmData, int length) {
    return audioRecord.read(audioPcmData, 0, length);
  }

  @Override
  public void stop() {
    audioRecord.stop();
    audioRecord.release();
  }
}
