/*
 * Both helpers resolve the ticket's description through transportDescId, then take the first form
 * parameter whose type equals the given type.
 */
@file:JvmName("TicketFormKt")

package app.util

import pl.melsavo.app.model.pojo.publictransport.FavoritePublicTransportTicket

fun FavoritePublicTransportTicket.getFormParamName(type: String): String {
    // A missing description or parameter yields "", which looks the same as a parameter whose name
    // is empty.
    val description = ticketCategory.findDescriptionById(transportDescId) ?: return ""
    val param = description.formParams.firstOrNull { it.type.equals(type) } ?: return ""
    return param.name
}

/**
 * True only when the description exists and has a parameter of that type.
 */
fun FavoritePublicTransportTicket.hasFormParam(type: String): Boolean {
    return ticketCategory.findDescriptionById(transportDescId)?.formParams
        ?.firstOrNull { it.type.equals(type) } != null
}
