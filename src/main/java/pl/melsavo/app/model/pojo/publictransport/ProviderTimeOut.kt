/*
 * Immutable serializable record of a provider's lock deadline, QR lock time and lock type.
 */
package pl.melsavo.app.model.pojo.publictransport

import java.io.Serializable

data class ProviderTimeOut(
        val providerId: Long,

        val lockUntil: Long,

        val qrLockTime: Int,

        val lockType: Int
) : Serializable
