/*
 * Stand-in for the vendor's dialogue server, which can't be had here: a WebSocket on this machine
 * (MockWebServer) that answers the stand-in SpeechEngine with JSON text frames
 * {"type": N, "data": {...}}. There is no speech recognition or language model: hear(text) stands
 * for recognising an utterance, and the reply repeats it.
 */
package com.bytedance.speech.speechengine;

import java.io.IOException;
import java.net.InetAddress;
import java.util.UUID;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.ByteString;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogueServer extends WebSocketListener {

  public final MockWebServer server = new MockWebServer();
  private volatile WebSocket socket;

  /** Starts listening on the loopback address and returns its ws:// address. */
  public String start() throws IOException {
    server.setDispatcher(new Dispatcher() {
      @Override
      public MockResponse dispatch(RecordedRequest request) {
        return new MockResponse().withWebSocketUpgrade(DialogueServer.this);
      }
    });
    server.start(InetAddress.getLoopbackAddress(), 0);
    return "ws://" + server.getHostName() + ":" + server.getPort();
  }

  public boolean connected() {
    return socket != null;
  }

  /** Recognises text as the user's speech: an interim result, the final one, then the reply. */
  public void hear(String text) throws JSONException {
    send(3013, recognised(text.substring(0, (text.length() + 1) / 2), true));
    send(3013, recognised(text, false));
    send(3011, new JSONObject());
    send(3014, new JSONObject());
    reply(text);
  }

  @Override
  public void onOpen(WebSocket webSocket, Response response) {
    socket = webSocket;
  }

  @Override
  public void onMessage(WebSocket webSocket, ByteString bytes) {
    try {
      JSONObject message = new JSONObject(bytes.utf8());
      if (message.has("dialog")) {
        send(3003, new JSONObject().put("dialog_id", UUID.randomUUID().toString()));
      } else if (message.has("directive")) {
        reply(message.getJSONObject("payload").optString("content"));
      }
    } catch (JSONException e) {
      // The user's audio: nothing is recognised in it.
    }
  }

  @Override
  public void onClosing(WebSocket webSocket, int code, String reason) {
    socket = null;
  }

  @Override
  public void onFailure(WebSocket webSocket, Throwable t, Response response) {
    socket = null;
  }

  private void reply(String content) throws JSONException {
    send(3015, new JSONObject().put("content", content));
    send(3016, new JSONObject());
  }

  private static JSONObject recognised(String text, boolean interim) throws JSONException {
    JSONObject result = new JSONObject().put("text", text).put("is_interim", interim);
    return new JSONObject().put("results", new JSONArray().put(result));
  }

  private void send(int type, JSONObject data) throws JSONException {
    WebSocket target = socket;
    if (target != null) target.send(new JSONObject().put("type", type).put("data", data).toString());
  }
}
