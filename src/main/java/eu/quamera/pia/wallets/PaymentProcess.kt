/*
 * Builds the payment-process objects that callers hand to the SDK: card payment, tokenized card
 * payment and card tokenization, plus wallet payments for MobilePay, Swish and Vipps. The card
 * factories wrap the merchant ID and environment in MerchantDetails, split the amount and currency
 * pair, and wrap the registration callback in TrackedReference. Two of them first pass an excluded
 * card scheme set to CardScheme itself, not to the returned process. The wallet factories build a
 * Presenter from an Activity or Fragment that also serves as the listener. They then construct
 * WalletPayment, whose init check throws when the wallet app cannot be opened, and turn any throw
 * into a null result.
 */
package eu.quamera.pia.wallets

import android.app.Activity
import android.util.Pair
import androidx.fragment.app.Fragment
import app.tracking.TrackedReference
import eu.quamera.pia.PiaSDK
import eu.quamera.pia.card.CardPaymentRegistration
import eu.quamera.pia.card.CardProcess
import eu.quamera.pia.card.CardScheme
import eu.quamera.pia.card.CardTokenPaymentRegistration
import eu.quamera.pia.card.CardTokenizationRegistration
import eu.quamera.pia.card.MerchantDetails

sealed class PaymentProcess {

    companion object {
        //
        // PiaSDK
        //

        @JvmStatic
        @JvmOverloads
        fun cardPayment(
            merchantIDAndEnvironmentPair: Pair<String, PiaSDK.Environment>,
            excludedCardSchemeSet: Set<CardScheme> = HashSet(),
            amountAndCurrencyPair: Pair<Int, String>,
            cardPaymentRegistration: CardPaymentRegistration
        ): CardProcess.CardPayment {
            // The exclusions are handed to the CardScheme type before the process is built, so
            // they are not part of the returned object. A caller that gives no set passes a fresh
            // empty HashSet.
            CardScheme.setExcludeCardSchemeSet(excludedCardSchemeSet)
            // The pair is split positionally: Pair(1000, "NOK") gives amount 1000 and currency
            // "NOK".
            return CardProcess.CardPayment(
                merchantDetails = MerchantDetails(merchantIDAndEnvironmentPair),
                amount = amountAndCurrencyPair.first,
                currency = amountAndCurrencyPair.second,
                paymentRegistration = TrackedReference(cardPaymentRegistration)
            )
        }

        @JvmStatic
        @JvmOverloads
        fun cardTokenPayment(
            merchantIDAndEnvironmentPair: Pair<String, PiaSDK.Environment>,
            amountAndCurrencyPair: Pair<Int, String>,
            token: String,
            scheme: CardScheme,
            customSchemeImageResourceID: Int? = null,
            expiryDate: String,
            paymentRegistration: CardTokenPaymentRegistration
        ): CardProcess.TokenizedCardPayment {
            // The token is passed on as the tokenized payment's token.
            return CardProcess.TokenizedCardPayment(
                merchantDetails = MerchantDetails(merchantIDAndEnvironmentPair),
                amount = amountAndCurrencyPair.first,
                currency = amountAndCurrencyPair.second,
                token = token,
                scheme = scheme,
                customSchemeImageResourceID = customSchemeImageResourceID,
                expiryDate = expiryDate,
                paymentRegistration = TrackedReference(paymentRegistration)
            )
        }

        /**
         * Unlike cardPayment, this carries no amount or currency, only the merchant details and
         * the registration.
         */
        @JvmStatic
        @JvmOverloads
        fun cardTokenization(
            merchantIDAndEnvironmentPair: Pair<String, PiaSDK.Environment>,
            excludedCardSchemeSet: Set<CardScheme> = HashSet(),
            cardTokenizationRegistration: CardTokenizationRegistration
        ): CardProcess.CardTokenization {
            CardScheme.setExcludeCardSchemeSet(excludedCardSchemeSet)
            // The process holds the registration only through TrackedReference, not as a direct
            // reference.
            return CardProcess.CardTokenization(
                merchantDetails = MerchantDetails(merchantIDAndEnvironmentPair),
                paymentRegistration = TrackedReference(cardTokenizationRegistration)
            )
        }

        //
        // Wallets
        //

        @JvmStatic
        fun <RedirectReceiverActivity : Activity, PresenterListener> mobilePay(presenterListener: PresenterListener)
                : WalletPayment?
                where PresenterListener : Activity, PresenterListener : MobileWalletListener {
            // The same Activity supplies the Presenter and receives the wallet callbacks. The
            // overload is called without a redirect class, so it stays null.
            return mobilePay(Presenter(presenterListener), presenterListener)
        }

        /**
         * Java callers also get a two-argument version that leaves redirectReceiverActivityClass
         * null.
         */
        @JvmStatic
        @JvmOverloads
        fun mobilePay(
            presenter: Presenter,
            listener: MobileWalletListener,
            redirectReceiverActivityClass: Class<out Activity>? = null
        ): WalletPayment? {
            // Any Throwable from construction becomes null, including the IllegalStateException
            // from WalletPayment's check, so a null result must be handled before use.
            return try {
                WalletPayment(MobileWallet.MOBILEPAY, presenter, listener, redirectReceiverActivityClass)
            } catch (e: Throwable) {
                null
            }
        }

        @JvmStatic
        fun <PresenterListener> mobilePayWithFragment(presenterListener: PresenterListener)
                : WalletPayment?
                where PresenterListener : Fragment, PresenterListener : MobileWalletListener {
            // Same path as the Activity variant, with the Presenter built from the Fragment.
            return mobilePay(Presenter(presenterListener), presenterListener)
        }

        @JvmStatic
        fun <RedirectReceiverActivity : Activity, PresenterListener> swish(presenterListener: PresenterListener)
                : WalletPayment?
                where PresenterListener : Activity, PresenterListener : MobileWalletListener {
            return swish(Presenter(presenterListener), presenterListener)
        }

        @JvmStatic
        @JvmOverloads
        fun swish(
            presenter: Presenter,
            listener: MobileWalletListener,
            redirectReceiverActivityClass: Class<out Activity>? = null
        ): WalletPayment? {
            // As with mobilePay, a failed construction, such as an unopenable Swish app, returns
            // null instead of throwing.
            return try {
                WalletPayment(MobileWallet.SWISH, presenter, listener, redirectReceiverActivityClass)
            } catch (e: Throwable) {
                null
            }
        }

        @JvmStatic
        fun <RedirectReceiverActivity : Activity, PresenterListener> swishWithFragment(presenterListener: PresenterListener)
                : WalletPayment?
                where PresenterListener : Fragment, PresenterListener : MobileWalletListener {
            // The Fragment is both the Presenter source and the listener, and the result comes
            // from the two-argument swish.
            return swish(Presenter(presenterListener), presenterListener)
        }

        @JvmStatic
        fun <RedirectReceiverActivity : Activity, PresenterListener> vipps(isTest: Boolean, presenterListener: PresenterListener)
                : WalletPayment?
                where PresenterListener : Activity, PresenterListener : MobileWalletListener {
            return vipps(isTest, Presenter(presenterListener), presenterListener)
        }

        /**
         * There is no redirect class parameter, so WalletPayment always gets its default of null
         * here.
         */
        @JvmStatic
        fun vipps(
            isTest: Boolean,
            presenter: Presenter,
            listener: MobileWalletListener
        ): WalletPayment? {
            // isTest true selects VIPPS_TEST and false selects VIPPS. The same availability check
            // then runs against whichever wallet was chosen.
            val wallet = if (isTest) MobileWallet.VIPPS_TEST else MobileWallet.VIPPS
            return try {
                WalletPayment(wallet, presenter, listener)
            } catch (e: Throwable) {
                null
            }
        }

        @JvmStatic
        fun <RedirectReceiverActivity : Activity, PresenterListener> vippsWithFragment(isTest: Boolean, presenterListener: PresenterListener)
                : WalletPayment?
                where PresenterListener : Fragment, PresenterListener : MobileWalletListener {
            return vipps(isTest, Presenter(presenterListener), presenterListener)
        }
    }

    //
    // Wallet
    //

    data class WalletPayment
    /**
     * Being internal, the constructor can be reached from outside the module only through the
     * factories above. Being a data class, equality compares all four properties.
     */
    internal constructor(
        val wallet: MobileWallet,
        val presenter: Presenter,
        val listener: MobileWalletListener,
        val redirectReceiverActivityClass: Class<out Activity>? = null
    ) : PaymentProcess() {
        // check throws IllegalStateException when the result is false, so any WalletPayment that
        // exists has passed the availability test at construction time.
        init {
            // Fails when the wallet app cannot be opened; the factory methods then return null.
            check(presenter.context().canOpenAppForWallet(wallet))
        }
    }
}
