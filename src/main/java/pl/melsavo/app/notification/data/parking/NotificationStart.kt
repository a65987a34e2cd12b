/*
 * Holds the data for a parking notification and renders it as multi-line text. Parcel writing and
 * reading share one field order: id, trigger date, title, status name, then the five parking
 * strings. Any field added to the constructor must be added at the same position in both
 * writeToParcel and CREATOR.
 */
package pl.melsavo.app.notification.data.parking

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import pl.melsavo.app.R
import pl.melsavo.app.notification.data.NotificationReady
import pl.melsavo.app.notification.data.NotificationStatus

data class NotificationStart(
    override val id: Int,
    override var triggerDate: String,
    override val title: String,
    override val status: NotificationStatus,
    private val cityAndAreaName: String,
    private val licencePlateNumber: String,
    private val validFromDate: String,
    private val validTo: String,
    private val price: String
) : NotificationReady(id, triggerDate, title, status), Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(triggerDate)
        dest.writeString(title)
        // The enum is written as its name so that CREATOR can restore it with valueOf. An unknown
        // name throws on read.
        dest.writeString(status.name)
        dest.writeString(cityAndAreaName)
        dest.writeString(licencePlateNumber)
        dest.writeString(validFromDate)
        dest.writeString(validTo)
        dest.writeString(price)
    }

    override fun describeContents(): Int = 0

    /**
     * Builds five newline-separated lines: area, plate, the valid-to label, validTo, and the price
     * label with the price. For example, price "3.20" ends the text with the label, a space and
     * "3.20".
     */
    override fun buildText(context: Context): String {
        val sb = StringBuilder()
        sb.append(cityAndAreaName).append("\n")
        sb.append(licencePlateNumber).append("\n")
        sb.append(context.getString(R.string.notif_parking_valid_to)).append(" ").append("\n")
        sb.append(validTo).append("\n")
        sb.append(context.getString(R.string.notif_parking_price)).append(" ").append(price)
        return sb.toString()
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<NotificationStart> {
            // Reads the fields in exactly the order writeToParcel wrote them. The !! on each
            // string means a null in the parcel throws.
            override fun createFromParcel(parcel: Parcel) = NotificationStart(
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

            override fun newArray(size: Int) = arrayOfNulls<NotificationStart>(size)
        }
    }
}
