/*
 * Carries a public-transport notification whose text is a prebuilt body string. Rendering does not
 * use the Context at all. Both writing and reading the parcel follow the order id, trigger date,
 * title, status name, body, so the two must stay in step.
 */
package pl.melsavo.app.notification.data.publictransport

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import pl.melsavo.app.notification.data.NotificationReady
import pl.melsavo.app.notification.data.NotificationStatus

data class NotificationPublicTransportBeforeEnd(
    override val id: Int,
    override var triggerDate: String,
    override val title: String,
    override val status: NotificationStatus,
    private val body: String
) : NotificationReady(id, triggerDate, title, status), Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(triggerDate)
        dest.writeString(title)
        // The status is stored by name and restored by valueOf, which throws on a name that
        // matches no constant.
        dest.writeString(status.name)
        dest.writeString(body)
    }

    override fun describeContents(): Int = 0

    override fun buildText(context: Context): String = body

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<NotificationPublicTransportBeforeEnd> {
            // Reads the fields in the write order. A null string, or a status name that no
            // constant has, makes construction throw.
            override fun createFromParcel(parcel: Parcel) = NotificationPublicTransportBeforeEnd(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                NotificationStatus.valueOf(parcel.readString()!!),
                parcel.readString()!!
            )

            override fun newArray(size: Int) = arrayOfNulls<NotificationPublicTransportBeforeEnd>(size)
        }
    }
}
