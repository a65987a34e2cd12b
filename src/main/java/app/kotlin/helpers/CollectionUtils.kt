package app.kotlin.helpers

/**
 * Adds element to the collection only when it is not null.
 */
inline fun <T : Any> MutableCollection<in T>.addIfNotNull(element: T?) {
    if (element != null) add(element)
}

/**
 * Creates hash sets whose initial capacity is derived from the expected size.
 */
fun <T> newHashSetWithCapacity(expectedSize: Int): HashSet<T> = HashSet(capacityFor(expectedSize))

fun <T> newLinkedHashSetWithCapacity(expectedSize: Int): LinkedHashSet<T> =
    LinkedHashSet(capacityFor(expectedSize))

/**
 * Pads for the hash load factor: 6 expected gives 6 + 2 + 1 = 9. Anything below 3, including zero
 * or negative, gets 3.
 */
private fun capacityFor(expectedSize: Int): Int = when {
    expectedSize < 3 -> 3
    else -> expectedSize + expectedSize / 3 + 1
}

/**
 * Returns an empty list, a single-element list, or this list trimmed to its size.
 */
fun <T> ArrayList<T>.toListOrEmpty(): List<T> = when (size) {
    0 -> emptyList()
    // A single element is copied into a new read-only list, not returned as this list.
    1 -> listOf(first())
    else -> {
        // Larger lists are returned as this same mutable instance, trimmed in place.
        trimToSize()
        this
    }
}

/**
 * Builds a LinkedHashMap that preserves iteration order while mapping each element to its index.
 */
inline fun <T> Iterable<T>.associateWithIndex(): Map<T, Int> {
    val result = LinkedHashMap<T, Int>()
    var idx = 0
    for (item in this) {
        // A duplicate element keeps its first insertion position but maps to the index of its last
        // occurrence.
        result[item] = idx++
    }
    return result
}

/**
 * Creates a HashMap whose initial capacity is derived from the expected size.
 */
fun <K, V> newHashMapWithCapacity(expectedSize: Int): HashMap<K, V> = HashMap(capacityFor(expectedSize))
