/*
 * Payment result for a parking ticket, extending OK; numbers start at 0 and strings empty.
 */
package pl.melsavo.app.model.pojo.parking

import java.io.Serializable

import pl.galtaza.operation.model.OK

class TicketPayDto : OK(), Serializable {
    var price = 0
    var timeToLeave = 0
    var status = 0
    var currency: String = ""
    var payTime: String = ""
}
