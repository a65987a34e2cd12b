/*
 * Parking ticket state with price, article identifiers, entry and payment times and remaining
 * credit; numeric fields start at 0, strings empty.
 */
package pl.melsavo.app.model.pojo.parking

import java.io.Serializable

import pl.galtaza.operation.model.OK

class TicketVPDto : OK(), Serializable {
    var price = 0
    var status = 0
    var timeToLeave = 0
    var articleClass = 0
    var articleId = 0
    var entryTime: String = ""
    var payTime: String = ""
    var currency: String = ""
    var remainingCredit = 0
    var parkingTime: String = ""
}
