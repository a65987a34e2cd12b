/*
 * Hosts the PayU card screens: it styles the status bar, sets the toolbar as action bar, creates a
 * PayURepository reachable through the companion object, and shows the card list fragment in the
 * container. The PayUCardsViewModel built by PayuFactory is scoped to this activity, so fragments
 * that use activityViewModels with the same factory share one instance. Web payment results that
 * come back under request code 501 are turned into a WebPaymentStatus and posted to that shared
 * view model.
 */
package pl.melsavo.app.view.payu

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import com.payu.android.front.sdk.payment_library_webview_module.web.authorization.WebPaymentStatus
import com.payu.android.front.sdk.payment_library_webview_module.web.service.WebPaymentService
import fragments.FragmentNavigation
import pl.melsavo.app.R
import repository.PayURepository
import androidx.core.content.ContextCompat

class PayUCardActivity : AppCompatActivity() {

      private val viewModel: PayUCardsViewModel by viewModels { createViewModelFactory() }

    private fun createViewModelFactory(): ViewModelProvider.Factory {
        return PayuFactory.create()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // For this request code a status is always posted: a null intent or a result without a
        // status falls back to PAYMENT_ERROR.
        if (requestCode == 501) {
            val extractPaymentResult = data?.let { WebPaymentService.extractPaymentResult(it) }
            viewModel.postWebStatus(extractPaymentResult?.webPaymentStatus ?: WebPaymentStatus.PAYMENT_ERROR)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_card_payu)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = ContextCompat.getColor(this, R.color.melsavo_blue_dark)
        // The companion repository is replaced on every onCreate, including after recreation;
        // calling provideRepository before the first onCreate throws because the lateinit field is
        // still unset.
        repository = PayURepository()
        setSupportActionBar(findViewById<View>(R.id.toolbar) as Toolbar)
        // Only on first creation; after recreation the fragment manager restores the existing
        // fragment, and adding another would stack a duplicate.
        if (savedInstanceState == null) {
            FragmentNavigation.setFragment(
                this,
                PayUCardListFragment(),
                R.id.container
            )
        }
    }

    companion object {
        lateinit var repository: PayURepository

        fun provideRepository(): PayURepository = repository
    }
}
