/*
 * Returns the first description in this category whose id matches, or null when none does.
 */
package app.util

import pl.melsavo.app.model.pojo.publictransport.TicketCategory
import pl.melsavo.app.model.pojo.publictransport.TransportTicketDescription

fun TicketCategory.findDescriptionById(id: Int): TransportTicketDescription? {
    return transportTicketDescriptions.firstOrNull { it.id == id }
}
