/*
 * Serializable value holder that bundles a parking payment confirmation, its details, the favorite
 * ticket and the plate number, each exposed through a getter. Equality, hash and string form are
 * all built from the same four fields, so two holders are equal exactly when every field is equal.
 * Serializing one succeeds only if each held object is itself serializable.
 */
package pl.melsavo.app.fragments.parking.parkfield

import java.io.Serializable
import pl.melsavo.app.model.pojo.parking.FavoriteParkingTicket
import pl.melsavo.app.model.pojo.parking.ParkfieldDetailDtoResponse
import pl.melsavo.app.model.pojo.parking.ParkfieldPaymentConfirmDtoResponse

class ParkfieldTicket(private val confirm: ParkfieldPaymentConfirmDtoResponse,
                      private val details: ParkfieldDetailDtoResponse,
                      private val ticket: FavoriteParkingTicket,
                      private val plateNumber: String): Serializable {
    fun getConfirm(): ParkfieldPaymentConfirmDtoResponse {
        return confirm
    }

    fun getDetails(): ParkfieldDetailDtoResponse {
        return details
    }

    fun getPlateNumber(): String {
        return plateNumber
    }

    fun getTicket(): FavoriteParkingTicket {
        return ticket
    }

    /**
     * Identity short-circuits; otherwise every field must match through its own equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ParkfieldTicket) return false

        if (confirm != other.confirm) return false
        if (details != other.details) return false
        if (ticket != other.ticket) return false
        if (plateNumber != other.plateNumber) return false

        return true
    }

    /**
     * Folds the field hashes with multiplier 31 in the order equals compares them. With hashes 1,
     * 2, 3 and 4 the result is ((1·31+2)·31+3)·31+4 = 31810, wrapping on Int overflow.
     */
    override fun hashCode(): Int {
        var result = confirm.hashCode()
        result = 31 * result + details.hashCode()
        result = 31 * result + ticket.hashCode()
        result = 31 * result + plateNumber.hashCode()
        return result
    }

    override fun toString(): String {
        return "ParkfieldTicket(confirm=$confirm, details=$details, ticket=$ticket, plateNumber=$plateNumber)"
    }
}
