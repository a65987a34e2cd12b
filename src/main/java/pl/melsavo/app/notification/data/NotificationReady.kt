/*
 * Base for parcelable notification payloads: a shared id, mutable trigger date, title and status,
 * with body text built by each subtype.
 */
package pl.melsavo.app.notification.data

import android.content.Context
import android.os.Parcelable

abstract class NotificationReady(
    open val id: Int,
    open var triggerDate: String,
    open val title: String,
    open val status: NotificationStatus
) : Parcelable {

    abstract fun buildText(context: Context): String
}
