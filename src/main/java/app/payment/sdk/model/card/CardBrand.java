/*
 * Maps a card number's leading digits to a brand and gives each brand its display grouping.
 * fromNumber walks the brands in declaration order and returns the first whose prefix range covers
 * the number, falling back to NOT_SUPPORTED_CREDIT_CARD. The constructor turns each pattern into
 * the running group ends that formatting relies on.
 */
package app.payment.sdk.model.card;

import eu.quamera.pia.card.CardScheme;

import java.util.ArrayList;
import java.util.List;

/**
 * Card brands, told apart by the public prefix ranges of their numbers. Brands that share a prefix
 * come narrowest first.
 */
public enum CardBrand {
  AMEX(CardScheme.amex, "#### ###### #####", "34", "37"),
  VISA(CardScheme.visa, "#### #### #### ####", "4"),
  DANKORT(CardScheme.dankort, "#### #### #### ####", "5019"),
  MASTER_CARD(CardScheme.masterCard, "#### #### #### ####", "51-55", "2221-2720"),
  DINERS_CLUB(CardScheme.dinersClubInternational, "#### ###### ####", "300-305", "36", "38-39"),
  JCB(CardScheme.jcb, "#### #### #### ####", "3528-3589"),
  MAESTRO(CardScheme.maestro, "#### #### #### #### ###", "50", "56-58", "639", "67"),
  NOT_SUPPORTED_CREDIT_CARD(null, "#### #### #### #### ###");

  /**
   * The brand's digit groups, separated by single spaces.
   */
  public final String pattern;
  /**
   * The digit count at the end of each group; the last one is the brand's digit count.
   */
  public final List<Integer> groupEnds = new ArrayList<>();
  private final CardScheme cardScheme;
  private final String[] prefixRanges;

  CardBrand(CardScheme cardScheme, String pattern, String... prefixRanges) {
    this.cardScheme = cardScheme;
    this.pattern = pattern;
    this.prefixRanges = prefixRanges;
    // Each group's hashes are counted and the running total recorded, so "#### ###### #####" gives
    // 4, 10 and 15.
    int digits = 0;
    for (String group : pattern.split(" ")) {
      digits += group.length();
      groupEnds.add(digits);
    }
  }

  public static CardBrand fromNumber(String digits) {
    for (CardBrand brand : values()) {
      for (String range : brand.prefixRanges) {
        String[] bounds = range.split("-");
        String low = bounds[0];
        String high = bounds[bounds.length - 1];
        // A number shorter than the range's low bound can't be judged yet and skips that range, so
        // "3" matches neither "34" nor "36".
        if (digits.length() >= low.length()) {
          String prefix = digits.substring(0, low.length());
          // Comparison is by string, on a prefix as long as the low bound. "2721" against
          // "2221-2720" lies above the high bound and fails, while "5018" misses "5019" but
          // matches MAESTRO's "50" later.
          if (prefix.compareTo(low) >= 0 && prefix.compareTo(high) <= 0) {
            return brand;
          }
        }
      }
    }
    return NOT_SUPPORTED_CREDIT_CARD;
  }

  /**
   * The length of a full number as the brand's pattern formats it.
   */
  public int getMaxLength() {
    return pattern.length();
  }

  public CardScheme getCardScheme() {
    return cardScheme;
  }
}
