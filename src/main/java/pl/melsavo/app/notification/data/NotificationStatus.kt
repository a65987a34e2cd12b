/*
 * The two categories a notification payload can be tagged with: parking or public transport.
 */
package pl.melsavo.app.notification.data

enum class NotificationStatus {
    PARKING, PUBLIC_TRANSPORT
}
