/* Stand-in for React Native. */
package com.facebook.react.bridge;

import android.content.*;

public class ReactContext extends ContextWrapper {

  private Object jsModule;

  public ReactContext(Context base) {
    super(base);
  }

  public <T> void registerJSModule(Class<T> type, T module) {
    jsModule = module;
  }

  /**
   * Returns the last module registered, whatever type is asked for; React Native looks each
   * interface up in its JavaScript module registry.
   */
  public <T> T getJSModule(Class<T> type) {
    return type.cast(jsModule);
  }
}
