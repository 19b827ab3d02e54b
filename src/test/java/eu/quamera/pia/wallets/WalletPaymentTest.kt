/*
 * Runs wallet payments end to end under Robolectric. Fake wallet packages are installed into the
 * shadow PackageManager, and PiaSDK.startWalletPayment is called from a resumed host. The Intent
 * the host started is used to build the app-switch screen, whose lifecycle the tests then drive by
 * hand. Events records every callback as text, so each test checks what was heard, what the screen
 * started and whether it finished.
 */
package eu.quamera.pia.wallets

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import eu.quamera.pia.PiaSDK
import eu.quamera.pia.R
import eu.quamera.pia.card.CardProcessActivityLauncherInput
import eu.quamera.pia.card.CardTokenizationRegistration
import eu.quamera.pia.card.TransactionCallback
import android.os.Parcelable
import android.util.Pair
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class WalletPaymentTest {

    class Events : MobileWalletListener {
        /**
         * Each callback adds one line naming the outcome and the wallet, in the order heard.
         */
        val heard = mutableListOf<String>()
        override fun onMobileWalletRedirect(wallet: MobileWallet) { heard += "redirect $wallet" }
        override fun onMobileWalletAppSwitchFailure(wallet: MobileWallet, error: MobileWalletError) { heard += "failure $wallet $error" }
        override fun onMobileWalletRedirectInterrupted(wallet: MobileWallet) { heard += "interrupted $wallet" }
    }

    /**
     * The listener is delegated, so the host Activity itself can be the listener that the
     * factory's type parameters ask for.
     */
    class HostActivity : Activity(), MobileWalletListener by Events()

    class HostFragment : Fragment(), MobileWalletListener by Events()

    class ReceiverActivity : Activity()

    private val application: Application = RuntimeEnvironment.getApplication()
    /**
     * setup runs the host to resumed, and its shadow records every Activity it starts.
     */
    private val host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
    private val events = Events()

    /**
     * A package alone makes the wallet count as installed. The URL scheme also adds an activity
     * with a VIEW filter, so an ACTION_VIEW for that scheme resolves.
     */
    private fun installWalletApp(packageName: String, urlScheme: String? = null) {
        val packageManager = shadowOf(application.packageManager)
        packageManager.installPackage(PackageInfo().also { it.packageName = packageName })
        if (urlScheme != null) {
            val component = ComponentName(packageName, "$packageName.Main")
            packageManager.addActivityIfNotPresent(component)
            packageManager.addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_VIEW).apply {
                addCategory(Intent.CATEGORY_DEFAULT)
                addDataScheme(urlScheme)
            })
        }
    }

    private fun start(payment: PaymentProcess.WalletPayment?, walletURL: String, showsProgressIndicator: Boolean = false)
            : ActivityController<AppSwitchActivity> {
        // The !! fails the test when the factory gave null because the wallet isn't installed.
        PiaSDK.startWalletPayment(payment!!, Uri.parse(walletURL), showsProgressIndicator)
        // The host's next started Intent is the app-switch screen's, and the screen is built from
        // it but not yet created.
        val intent = shadowOf(host).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<AppSwitchActivity>, intent)
    }

    /**
     * A minimal request whose only meaningful part is its URL.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = false
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun walletPaymentExistsOnlyWhenTheWalletAppIsInstalled() {
        val fragmentActivity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = HostFragment()
        fragmentActivity.supportFragmentManager.beginTransaction().add(fragment, "host").commitNow()

        // Before any package is installed, every factory returns null.
        assertNull(PaymentProcess.mobilePay<Activity, HostActivity>(host))
        assertNull(PaymentProcess.swishWithFragment<Activity, HostFragment>(fragment))
        assertNull(PaymentProcess.vipps(false, Presenter(host), events))

        installWalletApp("dk.mobilepay", "mobilepay")
        installWalletApp("se.bankgirot.swish")
        installWalletApp("no.dnb.vipps.mt")

        assertEquals(MobileWallet.MOBILEPAY, PaymentProcess.mobilePay<Activity, HostActivity>(host)?.wallet)
        assertEquals(MobileWallet.MOBILEPAY, PaymentProcess.mobilePayWithFragment(fragment)?.wallet)
        assertEquals(MobileWallet.SWISH, PaymentProcess.swishWithFragment<Activity, HostFragment>(fragment)?.wallet)
        assertEquals(MobileWallet.SWISH, PaymentProcess.swish(Presenter(host), events)?.wallet)
        assertEquals(MobileWallet.VIPPS_TEST, PaymentProcess.vippsWithFragment<Activity, HostFragment>(true, fragment)?.wallet)
        // Only the test package of that wallet is installed, so vipps with false still gives null.
        assertNull(PaymentProcess.vipps<Activity, HostActivity>(false, host))
    }

    @Test
    fun walletAppOpensWithTheURLAndItsRedirectReachesTheListener() {
        installWalletApp("se.bankgirot.swish", "swish")
        // setup creates, starts and resumes the screen, so the posted launch has run.
        val screen = start(PaymentProcess.swish(Presenter(host), events), "swish://paymentrequest?token=t1").setup()

        // The wallet is opened with the URL unchanged, and nothing is reported yet.
        assertEquals(Uri.parse("swish://paymentrequest?token=t1"), shadowOf(screen.get()).nextStartedActivity.data)
        assertEquals(emptyList<String>(), events.heard)

        // Leaving for the wallet and then getting a new Intent with data before the screen comes
        // back counts as a redirect. The resume after it reports the redirect and finishes the
        // screen.
        screen.pause().stop().newIntent(Intent(application, SwishActivity::class.java).setData(Uri.parse("host://back")))
        screen.restart().resume()

        assertEquals(listOf("redirect SWISH"), events.heard)
        assertTrue(screen.get().isFinishing)
    }

    @Test
    fun comingBackWithoutARedirectIsAnInterruption() {
        installWalletApp("no.dnb.vipps", "vipps")
        val screen = start(PaymentProcess.vipps(false, Presenter(host), events), "vipps://pay?token=t2").setup()

        // A resume with no new Intent in between is taken as the user coming back.
        screen.pause().resume()

        assertEquals(listOf("interrupted VIPPS"), events.heard)
        assertTrue(screen.get().isFinishing)
    }

    @Test
    fun noAppForTheURLIsAFailureThatDismissesTheProgressIndicator() {
        installWalletApp("se.bankgirot.swish")
        // The package has no activity for the scheme, and the screen is only created, so the
        // indicator shows before any launch.
        val screen = start(PaymentProcess.swish(Presenter(host), events), "swish://paymentrequest?token=t3", true).create()

        assertTrue(ShadowDialog.getLatestDialog().isShowing)

        // The launch runs once the screen is resumed. With no app for the URL, the listener hears
        // the failure and the indicator goes away.
        screen.start().resume().visible()

        assertEquals(listOf("failure SWISH WALLET_APP_NOT_FOUND"), events.heard)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun progressIndicatorShowsOnlyWhenAskedFor() {
        installWalletApp("se.bankgirot.swish", "swish")
        start(PaymentProcess.swish(Presenter(host), events), "swish://paymentrequest?token=t4").setup()

        // With false, no Dialog was ever shown.
        assertNull(ShadowDialog.getLatestDialog())
    }

    private fun startWithListenerThatIsGone(): ActivityController<AppSwitchActivity> {
        // The listener has no other reference, so it can be collected, and ReceiverActivity is the
        // fallback target.
        val screen = start(PaymentProcess.swish(Presenter(host), Events(), ReceiverActivity::class.java),
            "swish://paymentrequest?token=t5").setup()
        // Collects until the weakly held listener is gone, at most 20 times, and the assertion
        // fails if it stays reachable.
        repeat(20) { if (HostApp.appSwitchListener?.get() != null) System.gc() }
        assertNull(HostApp.appSwitchListener?.get())
        return screen
    }

    @Test
    fun withTheListenerGoneTheRedirectReceiverActivityGetsTheResult() {
        installWalletApp("se.bankgirot.swish", "swish")
        val screen = startWithListenerThatIsGone()
        // Drains the wallet launch so the next started Intent is the receiver's.
        shadowOf(screen.get()).nextStartedActivity

        // With the listener gone, the new Intent's result must go to ReceiverActivity, carrying
        // MobileWalletSuccess for SWISH.
        screen.newIntent(Intent(application, SwishActivity::class.java))

        val started = shadowOf(screen.get()).nextStartedActivity
        assertEquals(ReceiverActivity::class.java.name, started.component!!.className)
        assertEquals(MobileWalletSuccess, started.redirectResultLaunchedBy(MobileWallet.SWISH))
    }

    @Test
    fun aTransactionInProgressClosesTheScreen() {
        installWalletApp("se.bankgirot.swish", "swish")
        var answer: TransactionCallback? = null
        val registration = object : CardTokenizationRegistration {
            // Keeps the callback without answering, so the transaction stays in progress.
            override fun registerPayment(callback: TransactionCallback) { answer = callback }
        }
        val process = eu.quamera.pia.card.CardProcess.CardTokenization(
            eu.quamera.pia.card.MerchantDetails(Pair("merchant", PiaSDK.Environment.TEST)),
            app.tracking.TrackedReference(registration))
        CardProcessActivityLauncherInput(process, false).registerPayment(false, object : TransactionCallback {
            override fun onSuccess(transactionID: String) {}
            override fun onFailure(error: Parcelable?) {}
        })
        assertTrue(PiaSDK.isTransactionInProgress())

        // A screen that finishes in onCreate is never resumed.
        val screen = start(PaymentProcess.swish(Presenter(host), events), "swish://paymentrequest?token=t6").create()
        // Answering afterwards clears the shared flag, so later tests don't start with a
        // transaction in progress.
        answer!!.onFailure(null)

        assertTrue(screen.get().isFinishing)
        assertFalse(PiaSDK.isTransactionInProgress())
        // The listener hears nothing from a screen closed this way.
        assertEquals(emptyList<String>(), events.heard)
    }

    @Test
    fun mobilePayResolvesTheURLInTheWebViewThenOpensTheApp() {
        installWalletApp("dk.mobilepay", "mobilepay")
        // The https URL is loaded in the screen's WebView rather than handed to an app.
        val screen = start(PaymentProcess.mobilePay(Presenter(host), events), "https://wallet.test/pay?id=7").setup()
        val webView = screen.get().findViewById<WebView>(R.id.app_switch_webview)

        assertEquals("https://wallet.test/pay?id=7", shadowOf(webView).lastLoadedUrl)
        // When the page navigates to the app's scheme, the client opens that URL as the wallet
        // Intent.
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, request("mobilepay://pay?id=7"))

        assertEquals(Uri.parse("mobilepay://pay?id=7"), shadowOf(screen.get()).nextStartedActivity.data)
    }

    @Test
    fun mobilePayLoadErrorIsANetworkError() {
        installWalletApp("dk.mobilepay", "mobilepay")
        val screen = start(PaymentProcess.mobilePay(Presenter(host), events), "https://wallet.test/pay?id=8").setup()
        val webView = screen.get().findViewById<WebView>(R.id.app_switch_webview)

        // A load error, even with a null error object, is reported as NETWORK_ERROR and no app is
        // started.
        shadowOf(webView).webViewClient.onReceivedError(webView, request("https://wallet.test/pay?id=8"), null)

        assertEquals(listOf("failure MOBILEPAY NETWORK_ERROR"), events.heard)
        assertNull(shadowOf(screen.get()).nextStartedActivity)
    }
}
