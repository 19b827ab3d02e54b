/*
 * Keeps expiry input in MM/YY shape with the slash at index 2 and passes each change to the
 * listener; a five-character text is reported only as complete.
 */
package app.payment.ui.input;

import android.text.Editable;
import android.text.TextWatcher;

public class ExpiryDateWatcher implements TextWatcher {

  public TextInputListener listener;

  public ExpiryDateWatcher(TextInputListener listener) {
    if (listener == null) {
      throw new IllegalArgumentException("Listener must not be null");
    }
    this.listener = listener;
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {

  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
  }

  @Override
  public void afterTextChanged(Editable s) {
    String currentText = s.toString();
    if (currentText.length() == 5) {
      listener.onMaxLengthReached();
      return;
    }

    // Keep the MM/YY separator in its place
    if (currentText.length() > 0) {
      char lastTyped = currentText.charAt(currentText.length() - 1);

      // Example: a slash typed third after "12" is dropped, "123" gets "12/3", "1/" becomes "01/"
      // and a lone "/" is removed.
      switch (currentText.length()) {
        case 3:
          if ('/' == lastTyped) {
            s.delete(currentText.length() - 1, currentText.length());
          } else if (currentText.indexOf('/') == -1) {
            s.insert(currentText.length() - 1, "/");
          }
          break;
        case 2:
          if (lastTyped == '/') {
            s.insert(0, "0");
          }
          break;
        case 1:
          if (lastTyped == '/') {
            s.delete(0, 1);
          }
          break;
      }
    }

    listener.onInputChanged(s.toString());
  }
}
