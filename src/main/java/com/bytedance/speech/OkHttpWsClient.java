/*
 * Adapts OkHttp's WebSocket to the IWsClient contract, so the speech engine can open, use and
 * close one socket connection at a time. init stores the listener, startConnection opens the
 * socket, send writes binary frames, and stopConnection cancels the socket. The socket callbacks
 * pass open, closing, message and failure events to that listener without a null check, so init
 * must run before startConnection. The canceled flag is shared between stopConnection and the
 * failure callback; it lets the client's own cancel be told apart from real errors.
 */
package com.bytedance.speech;

import android.util.Log;

import com.bytedance.speech.speechengine.net.ws.IWsClient;
import com.bytedance.speech.speechengine.net.ws.IWsListener;
import com.bytedance.speech.speechengine.net.ws.WsConnectionConfig;

import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public class OkHttpWsClient implements IWsClient {

  public final String TAG = "SpeechEngine";
  public IWsListener listener;
  public WebSocket webSocket;
  public OkHttpClient client;
  /**
   * Replaced by startConnection for each new socket, and set by stopConnection before it cancels.
   */
  public AtomicBoolean canceled = new AtomicBoolean(false);

  @Override
  public boolean init(IWsListener listener) {
    this.listener = listener;
    return true;
  }

  @Override
  public boolean send(byte[] packet) {
    // Returns false before any connection is started and after stopConnection; otherwise it
    // returns OkHttp's result for queuing the frame.
    return webSocket != null && webSocket.send(ByteString.of(packet));
  }

  @Override
  public boolean startConnection(WsConnectionConfig config) {
    // A fresh OkHttpClient is built on every start; the timeout is read as milliseconds, so a
    // conn_timeout of 5000 gives five seconds.
    client = new OkHttpClient.Builder()
        .connectTimeout(config.connectTimeout, TimeUnit.MILLISECONDS)
        .build();

    // A new flag for each connection, so that its failures are reported again after an earlier
    // stopConnection(), while an earlier socket's late cancel failure still reads its own flag.
    final AtomicBoolean canceled = new AtomicBoolean(false);
    this.canceled = canceled;
    Request.Builder builder = new Request.Builder().url(config.url);
    for (Map.Entry<String, String> entry : config.headers.entrySet()) {
      builder.addHeader(entry.getKey(), entry.getValue());
    }
    // OkHttp connects asynchronously, so true only means the attempt was queued; success or
    // failure arrives later through these callbacks.
    webSocket = client.newWebSocket(builder.build(), new WebSocketListener() {
      @Override
      public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        super.onFailure(webSocket, t, response);

        // Failures caused by our own cancel() are not reported
        if (canceled.get()) {
          return;
        }

        // With no HTTP response, as when the network fails, the code is always 4003. A rejected
        // handshake instead passes its HTTP status, such as 401, with its reason text.
        if (response == null) {
          if (t == null) {
            listener.onError(4003, "Unknown okhttp failure");
          } else {
            listener.onError(4003, t.getMessage());
          }
        } else {
          listener.onError(response.code(), response.message());
        }
        logLogId(response, "websocket onError");
      }

      @Override
      public void onOpen(WebSocket webSocket, Response response) {
        super.onOpen(webSocket, response);
        // The handshake response's status message becomes the connected info.
        listener.onConnected(response.message());
        logLogId(response, "websocket onConnected");
      }

      @Override
      public void onClosing(WebSocket webSocket, int code, String reason) {
        super.onClosing(webSocket, code, reason);
        // The close code is dropped; only the peer's reason text reaches the listener.
        listener.onDisconnected(reason);
      }

      @Override
      public void onMessage(WebSocket webSocket, String text) {
        super.onMessage(webSocket, text);
        // Text frames are turned into bytes with the platform default charset, so the listener
        // gets every payload as a byte array.
        listener.onMessage(text.getBytes());
      }

      @Override
      public void onMessage(WebSocket webSocket, ByteString bytes) {
        super.onMessage(webSocket, bytes);
        listener.onMessage(bytes.toByteArray());
      }
    });
    return true;
  }

  @Override
  public boolean stopConnection() {
    if (webSocket != null) {
      // Set before cancel so that the onFailure this cancel triggers is suppressed.
      this.canceled.set(true);
      webSocket.cancel();
      // Clearing the field makes later sends return false and makes a repeated stop do nothing.
      webSocket = null;
    }
    return true;
  }

  private void logLogId(Response response, String prefix) {
    // A null response, which happens on some failures, is logged the same way as a missing header.
    if (response == null || response.headers() == null || response.headers().get("X-Tt-Logid") == null) {
      Log.e(TAG, prefix + " logid not found");
    } else {
      Log.i(TAG, prefix + " logid: " + response.headers().get("X-Tt-Logid"));
    }
  }
}
