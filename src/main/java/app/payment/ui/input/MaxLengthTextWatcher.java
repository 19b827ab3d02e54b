/*
 * Enforces a maximum text length; maxLength starts at the limit of
 * CardBrand.NOT_SUPPORTED_CREDIT_CARD and is public, so callers can change it. Text at the limit
 * reports onMaxLengthReached instead of onInputChanged.
 */
package app.payment.ui.input;

import android.text.Editable;
import android.text.TextWatcher;

import app.payment.sdk.model.card.CardBrand;

public class MaxLengthTextWatcher implements TextWatcher {

  public int maxLength = CardBrand.NOT_SUPPORTED_CREDIT_CARD.getMaxLength();
  public TextInputListener listener;

  public MaxLengthTextWatcher(TextInputListener listener) {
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

    if (currentText.length() >= maxLength) {
      if (currentText.length() > maxLength) {
        // Example: with maxLength 16, a 17-character text loses its last character and still
        // reports the limit.
        s.delete(currentText.length() - 1, currentText.length());
      }
      listener.onMaxLengthReached();
    } else {
      listener.onInputChanged(currentText);
    }
  }
}
