/*
 * Stand-in for the vendor speech SDK's dialog engine (no registry serves the SDK). It keeps the
 * options it is given, reaches the dialogue server through the app's own custom network path
 * (SpeechWsListener with OkHttpWsClient), records the microphone with AudioRecord and reports
 * what happens to its listener, on the thread where it happens.
 */
package com.bytedance.speech.speechengine;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.bytedance.speech.OkHttpWsClient;
import com.bytedance.speech.SpeechWsListener;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

public class SpeechEngine {

  /** A system property that, when set, replaces the dialog_address option. */
  public static final String ADDRESS_PROPERTY = "speechengine.dialog_address";

  private static final int SAMPLE_RATE = 16000;
  private static final int CHUNK_BYTES = SAMPLE_RATE / 10 * 2; // 100 ms of 16-bit mono
  private static final int CONNECT_TIMEOUT_MS = 10000;
  private static final AtomicLong connectionIds = new AtomicLong();

  public interface SpeechListener {
    void onSpeechMessage(int type, byte[] data, int len);
  }

  private final Map<String, String> options = new HashMap<>();
  private boolean created;
  private volatile SpeechListener listener;
  private volatile SpeechWsListener net;
  private String address;
  private Thread recorder;

  public void createEngine() {
    created = true;
  }

  public void setListener(SpeechListener listener) {
    this.listener = listener;
  }

  /** AudioRecord and OkHttp need no context. */
  public void setContext(Context context) {}

  public void setOptionString(String key, String value) {
    options.put(key, value);
  }

  public void setOptionBoolean(String key, boolean value) {
    options.put(key, String.valueOf(value));
  }

  public int initEngine() {
    if (!created) return -2;
    if (option("appid").isEmpty() || option("token").isEmpty() || option("resource_id").isEmpty()) return -4;
    address = System.getProperty(ADDRESS_PROPERTY, option("dialog_address"));
    if (!address.startsWith("ws://") && !address.startsWith("wss://")) return -11;
    SpeechWsListener link = new SpeechWsListener();
    link.setBridge(this::onNetEvent);
    link.setClient(new OkHttpWsClient());
    link.setConnectionId(connectionIds.incrementAndGet());
    if (!link.dispatch(0, null)) return -8;
    net = link;
    return 0;
  }

  public int sendDirective(int directive, String payload) {
    SpeechWsListener link = net;
    if (link == null) return -3;
    try {
      if (directive == 1000) {
        JSONObject headers = new JSONObject();
        for (String key : new String[] {"appid", "appkey", "token", "resource_id"}) headers.put(key, option(key));
        JSONObject connection = new JSONObject().put("url", address + option("dialog_uri"))
            .put("conn_timeout", CONNECT_TIMEOUT_MS).put("headers", headers.toString());
        link.dispatch(1, utf8(connection.toString()));
        link.dispatch(2, utf8(option("start_engine_payload")));
        report(1001, "{}");
        startRecorder(link);
      } else if (directive == 2001) {
        stopRecorder();
        link.dispatch(3, null);
        report(1002, "{}");
      } else {
        JSONObject message = new JSONObject().put("directive", directive).put("payload", new JSONObject(payload));
        link.dispatch(2, utf8(message.toString()));
      }
    } catch (JSONException e) {
      return -4;
    }
    return 0;
  }

  public void destroyEngine() {
    stopRecorder();
    SpeechWsListener link = net;
    if (link != null) link.dispatch(3, null);
    net = null;
    listener = null;
    created = false;
  }

  private void onNetEvent(long connectionId, int event, int code, byte[] data) {
    String text = new String(data, StandardCharsets.UTF_8);
    try {
      switch (event) {
        case 10:
          report(3000, "{}");
          break;
        case 11:
          report(3002, "{}");
          break;
        case 13:
          report(1003, new JSONObject().put("code", code).put("message", text).toString());
          report(3001, "{}");
          break;
        case 12:
          JSONObject frame = new JSONObject(text);
          JSONObject frameData = frame.optJSONObject("data");
          report(frame.getInt("type"), frameData == null ? "{}" : frameData.toString());
          break;
      }
    } catch (JSONException e) {
      // A message that is no JSON frame of the dialogue protocol is dropped.
    }
  }

  private void startRecorder(SpeechWsListener link) {
    int format = AudioFormat.ENCODING_PCM_16BIT;
    int minBuffer = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, format);
    AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
        AudioFormat.CHANNEL_IN_MONO, format, Math.max(minBuffer, CHUNK_BYTES * 2));
    record.startRecording();
    recorder = new Thread(() -> {
      byte[] chunk = new byte[CHUNK_BYTES];
      long due = System.nanoTime();
      try {
        int read;
        while ((read = record.read(chunk, 0, chunk.length)) > 0) {
          link.dispatch(2, Arrays.copyOf(chunk, read));
          report(1600, String.valueOf(rms(chunk, read / 2)));
          // Paced to real time, for a source that answers faster than a microphone.
          due += read / 2 * 1_000_000_000L / SAMPLE_RATE;
          long wait = due - System.nanoTime();
          if (wait > 0) Thread.sleep(wait / 1_000_000, (int) (wait % 1_000_000));
        }
      } catch (InterruptedException e) {
        // stopped
      } finally {
        record.stop();
        record.release();
      }
    }, "speech-recorder");
    recorder.start();
  }

  private void stopRecorder() {
    Thread thread = recorder;
    recorder = null;
    if (thread == null) return;
    thread.interrupt();
    try {
      thread.join();
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }

  private static double rms(byte[] pcm, int samples) {
    double sum = 0;
    for (int i = 0; i < samples; i++) {
      int sample = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
      sum += (double) sample * sample;
    }
    return samples == 0 ? 0 : Math.sqrt(sum / samples);
  }

  private void report(int type, String data) {
    SpeechListener target = listener;
    byte[] bytes = utf8(data);
    if (target != null) target.onSpeechMessage(type, bytes, bytes.length);
  }

  private String option(String key) {
    String value = options.get(key);
    return value == null ? "" : value;
  }

  private static byte[] utf8(String text) {
    return text.getBytes(StandardCharsets.UTF_8);
  }
}
