/*
 * Formats a card number field as the user types, spacing the digits by the pattern of the
 * CardBrand found from the cleaned text. beforeTextChanged records the replaced span,
 * afterTextChanged sorts the edit into insert, delete or reset, and updateText rewrites the
 * Editable with this watcher detached so the write does not re-enter it. A deleted separator takes
 * a neighbouring digit with it through extra DEL key events.
 */
package app.payment.ui.input;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Range;
import android.view.KeyEvent;
import android.widget.EditText;

import app.payment.sdk.model.card.CardBrand;

import eu.quamera.pia.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class CardNumberFormatWatcher implements TextWatcher {

  /**
   * Old-text span [start, start + count) that the pending change replaces; only the Delete branch
   * reads it.
   */
  public Range<Integer> changedRange;
  /**
   * Preset only when text is replaced by fewer, but some, characters; otherwise null until
   * afterTextChanged decides.
   */
  public EditType editMode;

  public WeakReference<EditText> editTextRef;
  /**
   * Last text this watcher wrote; a change that leaves the field equal to it is ignored.
   */
  public String currentText = "";
  public TextInputListener listener;

  public CardNumberFormatWatcher(TextInputListener listener, EditText editText) {
    if (listener == null) {
      throw new IllegalArgumentException("Listener must not be null");
    }

    if (editText == null) {
      throw new IllegalArgumentException("EditText must not be null");
    }
    this.editTextRef = new WeakReference<>(editText);
    this.listener = listener;
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    changedRange = Range.create(start, start + count);
    editMode = after > 0 && after < count ? EditType.InsertOrReplace : null;
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
  }

  @Override
  public void afterTextChanged(Editable s) {
    EditText editText = editTextRef.get();

    if (editText == null || Objects.equals(currentText, s.toString())) {
      return;
    }

    CardBrand cardBrand = CardBrand.fromNumber(StringUtils.cleanPatternFromContent(s.toString()));

    if (editMode == null) {
      String newText = s.toString();
      String oldText = currentText;
      // More cleaned digits than the brand's last group end means Reset, which restores the
      // previous text; otherwise a text that did not shrink is an insert and a shorter one a
      // delete.
      editMode =
          cardBrand.groupEnds.get(cardBrand.groupEnds.size() - 1) < StringUtils.cleanPatternFromContent(newText).length()
              ? EditType.Reset
              : oldText.length() <= newText.length()
                  ? EditType.InsertOrReplace
                  : EditType.Delete;
    }

    String oldText = currentText;
    currentText = formatText(cardBrand, s.toString());

    switch (editMode) {
      case Reset:
        updateText(s, editText, oldText, false);
        break;
      case Delete:
        // Index of the last removed character. Example: removing the '5' of "1234 5678" gives
        // range 5..6 and index 5.
        int cursorPosBeforeDeletion =
            changedRange.getUpper() - 1;
        int endOfWordInUnformattedText = changedRange.getLower();
        while (hasSpaceAt(oldText, endOfWordInUnformattedText)) {
          endOfWordInUnformattedText++;
        }
        int endOfWordDiff = Math.max(0,
            (changedRange.getUpper() - endOfWordInUnformattedText) - 1);
        cursorPosBeforeDeletion -= endOfWordDiff;

        // Deleting a separator also deletes the digit in front of it
        int deletedDigits = -1;
        // Each pass after the first sends one DEL with the watcher detached; passes go on while
        // the old text has a space at the index reached. Example: removing the space at 4 of "1234
        // 5678" sends one DEL, then stops at the digit at 3.
        while (true) {
          deletedDigits += 1;

          if (deletedDigits > 0) {
            try {
              editTextRef.get().removeTextChangedListener(this);
              editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
              currentText = s.toString();
              editTextRef.get().addTextChangedListener(this);
            } finally {
              updateText(s, editText, s.toString(), true);
            }
          } else {
            updateText(s, editText, s.toString(), true);
          }

          int cursorPosAfterDeletionInUnformattedText =
              cursorPosBeforeDeletion - deletedDigits;

          if (!hasSpaceAt(oldText, cursorPosAfterDeletionInUnformattedText)) {
            break;
          }
        }

        // Steps left past separators in the old text. Example: index 5 in "1234 5678" moves to 4,
        // a space, then 3, so the selection is 3 - 0 + 1 = 4, just after "1234".
        int cursorPosAfterTotalDeletionInUnformattedText = cursorPosBeforeDeletion;
        do {
          cursorPosAfterTotalDeletionInUnformattedText--;
        } while (hasSpaceAt(oldText, cursorPosAfterTotalDeletionInUnformattedText));

        editText.setSelection(
            Math.min(
                Math.max(0, cursorPosAfterTotalDeletionInUnformattedText - deletedDigits + 1),
                editText.length()));
        break;
      case InsertOrReplace:
        updateText(s, editText, currentText, true);
        break;
    }
  }

  public String formatText(CardBrand cardBrand, String text) {
    String patternAccordingToLength;
    if (text.length() > cardBrand.pattern.length()) {
      patternAccordingToLength = cardBrand.pattern;
    } else {
      patternAccordingToLength = StringUtils.safeSubString(cardBrand.pattern, 0, text.length());
    }

    ArrayList<Integer> spacePositions = new ArrayList<>();
    for (int i = 0; i < patternAccordingToLength.length(); i++) {
      if (patternAccordingToLength.charAt(i) == ' ') {
        spacePositions.add(i);
      }
    }

    // Spaces go in ascending order, so each pattern index already counts the spaces inserted
    // before it. Example: with a pattern space at 4, "12345" becomes "1234 5".
    StringBuilder stringBuilder = new StringBuilder(StringUtils.cleanPatternFromContent(text));
    for (Integer spacePosition : spacePositions) {
      stringBuilder.insert(spacePosition, " ");
    }

    return stringBuilder.toString();
  }

  public final void updateText(Editable editable, EditText editText, String text,
      boolean moveCursorForward) {
    int cursorPosition = editText.getSelectionStart() - 1;

    String formattedText =
        formatText(
            CardBrand.fromNumber(StringUtils.cleanPatternFromContent(text)), text);

    editTextRef.get().removeTextChangedListener(this);
    editable.replace(0, editable.length(), formattedText);
    currentText = formattedText;
    editTextRef.get().addTextChangedListener(this);

    listener.onInputChanged(formattedText);

    int length = StringUtils.cleanPatternFromContent(formattedText).length();
    List<Integer> groupEnds =
        CardBrand.fromNumber(StringUtils.cleanPatternFromContent(formattedText)).groupEnds;
    // The brand's last groupEnds entry serves as its digit limit.
    if (length == groupEnds.get(groupEnds.size() - 1)) {
      listener.onMaxLengthReached();
    }

    if (moveCursorForward) {
      // Example: typing 5 after "1234" leaves the cursor at 5, so this starts at 4, skips the new
      // space to 5 and selects 6, the end of "1234 5".
      while (hasSpaceAt(formattedText, cursorPosition)) {
        cursorPosition++;
      }
      editText.setSelection(
          Math.min(Math.max(0, cursorPosition + 1), editText.length()));
    } else {
      editText.setSelection(
          Math.min(Math.max(0, cursorPosition), editText.length()));
    }

  }

  public final boolean hasSpaceAt(String string, int position) {
    return StringUtils.hasCharacterAtIndex(string, ' ', position);
  }

  public enum EditType {
    InsertOrReplace,
    Delete,
    Reset
  }
}
