/*
 * Holds the data for a parking notification and renders it as multi-line text for display. The
 * fields go through a Parcel in one fixed order. writeToParcel writes them, and CREATOR reads them
 * back in the same order, so the two lists must be changed together. The status enum is sent
 * across as its name string.
 */
package pl.melsavo.app.notification.data.parking

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import pl.melsavo.app.R
import pl.melsavo.app.notification.data.NotificationReady
import pl.melsavo.app.notification.data.NotificationStatus

data class NotificationEnd(
    override val id: Int,
    override var triggerDate: String,
    override val title: String,
    override val status: NotificationStatus,
    private val cityAndAreaName: String,
    private val licencePlateNumber: String,
    private val validFrom: String,
    private val validTo: String,
    private val price: String
) : NotificationReady(id, triggerDate, title, status), Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(triggerDate)
        dest.writeString(title)
        // The status is stored by name, not ordinal. On the read side, NotificationStatus.valueOf
        // throws if the name matches no constant.
        dest.writeString(status.name)
        dest.writeString(cityAndAreaName)
        dest.writeString(licencePlateNumber)
        dest.writeString(validFrom)
        dest.writeString(validTo)
        dest.writeString(price)
    }

    override fun describeContents(): Int = 0

    /**
     * Builds six newline-separated lines: area, plate, the time label, validFrom, validTo, then
     * the paid label with the price. For example, price "5.00" gives a last line of the label, one
     * space and "5.00".
     */
    override fun buildText(context: Context): String {
        val sb = StringBuilder()
        sb.append(cityAndAreaName).append("\n")
        sb.append(licencePlateNumber).append("\n")
        sb.append(context.getString(R.string.notif_parking_time)).append(" ").append("\n")
        sb.append(validFrom).append("\n")
        sb.append(validTo).append("\n")
        sb.append(context.getString(R.string.notif_parking_paid)).append(" ").append(price)
        return sb.toString()
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<NotificationEnd> {
            // Each readString() is forced non-null with !!. A parcel holding a null string
            // therefore throws here instead of building a partial object.
            override fun createFromParcel(parcel: Parcel) = NotificationEnd(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                NotificationStatus.valueOf(parcel.readString()!!),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )

            override fun newArray(size: Int) = arrayOfNulls<NotificationEnd>(size)
        }
    }
}
