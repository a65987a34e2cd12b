/*
 * Hands a transport ticket's tariff to a callback. A cached tariff is passed at once on the
 * caller's thread. Otherwise a new thread fetches the tariff by provider id, reads the cache again
 * and posts the result to the UI thread.
 */
@file:JvmName("TransportTariffLoader")

package pl.melsavo.app.fragments.public_transport

import androidx.fragment.app.FragmentActivity
import app.func.BiTransformer
import app.ticket2.TariffUpdater
import pl.melsavo.app.exceptions.MelsavoResponseException
import pl.melsavo.app.model.pojo.TransportTicket
import pl.melsavo.app.model.pojo.publictransport.TransportTariff

fun requestTariff(
    activity: FragmentActivity?,
    ticket: TransportTicket,
    callback: BiTransformer
) {
    // With a null activity the function returns and the callback is never called.
    val context = activity ?: return
    val cached: TransportTariff? = TariffUpdater.loadCachedTariff(context, ticket.providerId)
    if (cached == null) {
        // The thread is not kept, so nothing can cancel a fetch once it has started.
        Thread { fetchTariffInBackground(context, ticket, callback) }.start()
    } else {
        callback.combine(ticket, cached)
    }
}

private fun fetchTariffInBackground(
    activity: FragmentActivity,
    ticket: TransportTicket,
    callback: BiTransformer
) {
    try {
        TariffUpdater.fetchTariffById(activity, ticket.providerId)
        val refreshed: TransportTariff? =
            TariffUpdater.loadCachedTariff(activity, ticket.providerId)
        activity.runOnUiThread { deliverTariff(callback, ticket, refreshed) }
    } catch (ignored: MelsavoResponseException) {
        // A failed request leaves the callback uncalled.
    }
}

private fun deliverTariff(
    callback: BiTransformer,
    ticket: TransportTicket,
    tariff: TransportTariff?
) {
    // A null tariff throws here, on the UI thread.
    callback.combine(ticket, tariff!!)
}
