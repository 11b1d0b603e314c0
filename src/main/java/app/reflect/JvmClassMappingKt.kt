/*
 * Converts between Java Class and Kotlin KClass. javaObjectType swaps a primitive class for its
 * boxed wrapper, so int maps to Integer and void to Void, and returns any other class unchanged.
 * kotlin gets the KClass for a Java class through Kotlin's Reflection lookup.
 */
package app.reflect

import kotlin.jvm.internal.Reflection
import java.lang.Boolean as JavaBoolean
import java.lang.Byte as JavaByte
import java.lang.Short as JavaShort
import java.lang.Float as JavaFloat
import java.lang.Long as JavaLong
import java.lang.Double as JavaDouble
import kotlin.reflect.KClass

public val <T : Any> KClass<T>.javaObjectType: Class<T>
    get() = if (!java.isPrimitive) java else when (java.name) {
        "boolean" -> JavaBoolean::class.java
        "char" -> Character::class.java
        "byte" -> JavaByte::class.java
        "short" -> JavaShort::class.java
        "int" -> Integer::class.java
        "float" -> JavaFloat::class.java
        "long" -> JavaLong::class.java
        "double" -> JavaDouble::class.java
        "void" -> Void::class.java
        else -> java
    } as Class<T>

public val <T : Any> Class<T>.kotlin: KClass<T>
    get() = Reflection.getOrCreateKotlinClass(this) as KClass<T>
