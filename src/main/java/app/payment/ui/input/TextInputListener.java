/*
 * Callbacks the input watchers use to report text changes and completion.
 */
package app.payment.ui.input;

public interface TextInputListener {

  void onMaxLengthReached();

  void onInputChanged(String input);
}
