/*
 * A single static field holds the session state, and null means none is in progress.
 */
package app.payment.sdk.session;

/**
 * The state of the payment session in progress, if any.
 */
public class PaymentSessionState {

  public static PaymentSessionState current;
}
