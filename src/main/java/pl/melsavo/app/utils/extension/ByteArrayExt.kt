package pl.melsavo.app.utils.extension

// ---------- extensions ----------
fun ByteArray.toHex(): String =
    joinToString(separator = "") { "%02x".format(it) }
