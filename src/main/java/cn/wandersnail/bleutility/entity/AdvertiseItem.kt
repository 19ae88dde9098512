/*
 * Holds one advertising data entry as a length, a type byte and value bytes, with equality and
 * hashing based on the bytes' content.
 */
package cn.wandersnail.bleutility.entity

data class AdvertiseItem(var len: Int, var type: Byte, var value: ByteArray) {
    // Compares the byte array by content instead of by reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AdvertiseItem) return false
        if (len != other.len) return false
        if (type != other.type) return false
        if (!value.contentEquals(other.value)) return false
        return true
    }

    /**
     * Mixes the same three fields that equals compares, so items that are equal by content always
     * hash alike.
     */
    override fun hashCode(): Int {
        var result = len
        result = 31 * result + type
        result = 31 * result + value.contentHashCode()
        return result
    }
}
