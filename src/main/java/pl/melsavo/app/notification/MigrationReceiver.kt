/*
 * Answers a migration request broadcast. When an intent with the MIGRATION action arrives, it
 * broadcasts a MIGRATION_RESULT intent restricted to one fixed package, carrying this device's id
 * under DEV_ID.
 */
package pl.melsavo.app.notification

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

// Aliased: Context has its own getDeviceId() (the virtual device id, API 34), which a plain call would reach.
import app.util.getDeviceId as readDeviceId

class MigrationReceiver : BroadcastReceiver() {

    private fun sendMigrationResult(context: Context?, packageString: String) {
        val resultIntent = Intent()
        resultIntent.setPackage(packageString)
        resultIntent.action = "pl.melsavo.app.intent.action.MIGRATION_RESULT"
        // With a null context the extra is null, and nothing is sent because sendBroadcast is
        // skipped too.
        resultIntent.putExtra(
            "DEV_ID",
            if (context != null) {context.readDeviceId()} else {null}
        )
        context?.sendBroadcast(resultIntent)
    }

    override fun onReceive(context: Context?, intent: Intent?) {

        if (intent?.action?.let { it == "pl.melsavo.app.intent.action.MIGRATION" } == true) {
            sendMigrationResult(context, "pl.melsavo.android.pl.prod")
        }
    }
}
