/*
 * Sends the entered two-factor code to the server and turns the outcome into one-shot LiveEvent
 * signals for the fragment. Each submit counts an attempt, then runs an AuthorizeByCodeRequest
 * built from authCodeToken and the code. On success it stores and publishes the returned token. On
 * failure it chooses an error signal or a message by exception type and, from the fourth attempt
 * on, also asks the screen to close.
 */
package pl.melsavo.app.fragments.login_register_forgotten.two_fa

import android.app.Activity
import androidx.lifecycle.ViewModel
import livedata.LiveEvent
import pl.melsavo.app.R
import pl.melsavo.app.exceptions.InternetConnectionException
import pl.melsavo.app.exceptions.InvalidApplicationPasswordException
import pl.melsavo.app.exceptions.MelsavoResponseException
import pl.melsavo.app.model.pojo.InitToken
import pl.melsavo.app.task.AbstractAsyncTask
import pl.melsavo.app.task.ViewRequestTask
import request.AuthorizeByCodeRequest

class TwoFaViewModel : ViewModel() {

    val tokenLiveData = LiveEvent<InitToken>()
    val messageLiveData = LiveEvent<String>()
    val errorEvent = LiveEvent<Unit>()
    val closeEvent = LiveEvent<Unit>()

    var initToken: InitToken? = null

    /**
     * Only submitAuthCode changes this count, incrementing it before the request runs, so the
     * first failure sees 1.
     */
    var attemptCount = 0
        private set
    var userName: String = ""
    var authCodeToken: String = ""

    fun submitAuthCode(activity: Activity, authCode: String) {
        // The attempt is counted before the request starts, so it counts even if the task never
        // reports back.
        ++attemptCount

        val task = ViewRequestTask(activity, AuthorizeByCodeRequest(authCodeToken, authCode), null)
        task.setMessageRes(R.string.lo_logging)
        task.setListener(object : AbstractAsyncTask.TaskListener {

            override fun onSuccess(result: Any?) {
                handleToken(result as InitToken?)
            }

            override fun onEmpty() = Unit

            override fun onFailure(e: Exception) {
                if (e is InternetConnectionException) {
                    // connection errors are not reported here
                } else if (e is InvalidApplicationPasswordException) {
                    errorEvent.value = Unit
                } else if (e is MelsavoResponseException) {
                    try {
                        // The server message is used as a string resource name. An unknown name
                        // yields 0, and getString(0) throws, which the catch below handles.
                        val resId = activity.resources.getIdentifier(e.message, "string", activity.packageName)
                        val message = activity.getString(resId)
                        messageLiveData.value = message
                    } catch (ex: Exception) {
                        // an unknown message key falls back to the raw server message
                        messageLiveData.value = e.message ?: ""
                    }
                } else {
                    messageLiveData.value = e.message ?: ""
                }

                // Example: failures on attempts one to three only report an error, and the fourth
                // failed attempt also emits closeEvent. Connection failures send no message but
                // still count toward this limit.
                if (attemptCount >= 4) {
                    closeEvent.value = Unit
                }
            }

            fun handleToken(token: InitToken?) {
                // A null result publishes nothing and leaves the previous initToken in place.
                token ?: return

                initToken = token
                tokenLiveData.value = token
            }
        })

        task.showErrors = false
        task.setSuspended(true)
        task.execute()
    }
}
