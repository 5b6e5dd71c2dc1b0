// Stand-in for the vendor speech SDK's engine factory (no registry serves the SDK).
package com.bytedance.speech.speechengine;

import android.app.Application;
import android.content.Context;

public final class SpeechEngineGenerator {
  private SpeechEngineGenerator() {}

  /** The vendor's loads its native libraries here; the stand-in has none to load. */
  public static boolean PrepareEnvironment(Context context, Application application) {
    return true;
  }

  public static SpeechEngine getInstance() {
    return new SpeechEngine();
  }
}
