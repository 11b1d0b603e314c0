package app.reflect

import kotlin.jvm.internal.Reflection
import kotlin.reflect.KClass

/**
 * Maps a primitive class such as int to its boxed class; non-primitive classes pass through
 * unchanged.
 */
public val <T : Any> KClass<T>.javaObjectType: Class<T>
    get() = if (!java.isPrimitive) java else when (java.name) {
        "boolean" -> java.lang.Boolean::class.java
        "char" -> java.lang.Character::class.java
        "byte" -> java.lang.Byte::class.java
        "short" -> java.lang.Short::class.java
        "int" -> Integer::class.java
        "float" -> java.lang.Float::class.java
        "long" -> java.lang.Long::class.java
        "double" -> java.lang.Double::class.java
        "void" -> Void::class.java
        else -> java
    } as Class<T>

/**
 * Gives the KClass for a Java class through the Kotlin runtime's shared lookup.
 */
public val <T : Any> Class<T>.kotlin: KClass<T>
    get() = Reflection.getOrCreateKotlinClass(this) as KClass<T>
