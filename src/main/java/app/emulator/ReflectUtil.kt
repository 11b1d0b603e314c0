package app.emulator

object ReflectUtil {

    /**
     * The value of a field declared on the object's class or any superclass, private ones
     * included.
     */
    @JvmStatic
    fun getFieldValue(target: Any, name: String): Any? {
        var type: Class<*>? = target.javaClass
        while (type != null) {
            try {
                val field = type.getDeclaredField(name)
                field.isAccessible = true
                return field.get(target)
            } catch (e: NoSuchFieldException) {
                type = type.superclass
            }
        }
        throw NoSuchFieldException(name)
    }
}
