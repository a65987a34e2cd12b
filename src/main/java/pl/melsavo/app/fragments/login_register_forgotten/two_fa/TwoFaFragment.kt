/*
 * Screen that collects a six-character two-factor code and hands it to TwoFaViewModel, which holds
 * the request state. The user name and code token arrive as fragment arguments and are copied into
 * the view model, and the confirm button is enabled only for six-character input. The view model's
 * events drive the outcome: a received token starts login through LogInFragment.performLogin,
 * errors show dialogs, and the close event dismisses the screen. A permission result with request
 * code 113 retries the same login with the token kept in the view model.
 */
package pl.melsavo.app.fragments.login_register_forgotten.two_fa

import android.content.pm.PackageManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.viewModels
import app.binding.FragmentTwoFaBinding
import app.dialogs.AlertDialogs
import pl.melsavo.app.R
import pl.melsavo.app.fragments.MelsavoBaseFragment
import pl.melsavo.app.fragments.login_register_forgotten.LogInFragment
import pl.melsavo.app.model.pojo.InitToken
import pl.melsavo.app.view.MelsavoSubBar

class TwoFaFragment : MelsavoBaseFragment() {

    private lateinit var binding: FragmentTwoFaBinding

    override fun setupActionBar(actionBar: ActionBar?, toolbar: Toolbar?, subBar: MelsavoSubBar?) {
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setTitle(R.string.login_two_fa_title)
        subBar?.visibility = View.GONE

        toolbar?.setNavigationIcon(R.drawable.ic_action_arrow_back)
        // Both the toolbar arrow and closeFragment leave through dismissAndNotify, so both exits
        // take the same path.
        toolbar?.setNavigationOnClickListener {
            dismissAndNotify()
        }
        setupBackArrow(toolbar)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentTwoFaBinding.inflate(inflater)

        // A missing argument leaves the view model's current value in place, which is an empty
        // string on first creation, or the value set earlier, because the view model outlives the
        // view.
        arguments?.getString("USER_NAME")?.let {
            viewModel.userName = it
        }

        arguments?.getString("AUTH_CODE_TOKEN")?.let {
            viewModel.authCodeToken = it
        }

        // The button stays disabled until the text watcher sees exactly six characters.
        binding.confirmBtn.isEnabled = false
        binding.confirmBtn.setOnClickListener {
            viewModel.submitAuthCode(requireActivity(), binding.authCode.text.toString())
        }

        // Observers are bound to viewLifecycleOwner, so they are removed with the view, and the
        // next onCreateView registers a fresh set without stacking duplicates.
        viewModel.tokenLiveData.observe(viewLifecycleOwner, this::openLogin)
        viewModel.errorEvent.observe(viewLifecycleOwner) { showLoginError() }
        viewModel.messageLiveData.observe(viewLifecycleOwner, this::showError)
        viewModel.closeEvent.observe(viewLifecycleOwner) { closeFragment() }

        binding.authCode.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable?) = Unit

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Example: five or seven characters disable the button and six enable it; a null
                // sequence compares unequal to 6 and disables it.
                binding.confirmBtn.isEnabled = s?.length == 6
            }
        })
        setHasOptionsMenu(true)
        return binding.root
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        menu.setGroupVisible(R.id.group_favorite, false)
        menu.setGroupVisible(R.id.group_parking, false)
        menu.findItem(R.id.action_search).setVisible(false)
        menu.findItem(R.id.action_refresh).setVisible(false)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Results for any other request code are ignored.
        if (requestCode != 113) {
            return
        }

        // no permission
        if (grantResults.size != 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            LogInFragment.showPermissionDialog(requireActivity(), getString(R.string.msg_read_phone_state_permission_msg))
            return
        }

        // Login is retried with the token stored by the view model's last successful submit, which
        // is still null if no token has arrived.
        LogInFragment.performLogin(requireActivity(), this, viewModel.initToken, viewModel.userName)
    }

    private fun openLogin(token: InitToken) {
        LogInFragment.performLogin(requireActivity(), this, token, viewModel.userName)
    }

    private fun showLoginError() {
        val error = getString(R.string.login_two_fa_error)
        AlertDialogs.showOkTextDialog(requireActivity(), error)
    }

    private fun showError(message: String) {
        AlertDialogs.showOkTextDialog(requireActivity(), message)
    }

    private fun closeFragment() = dismissAndNotify()

    /**
     * The view model is created lazily on first access and scoped to this fragment, so its attempt
     * count and token survive configuration changes; declaring it after onCreateView is fine
     * because it is only created when first read.
     */
    private val viewModel: TwoFaViewModel by viewModels()

    companion object
}
