@file:JvmName("a_2")

package c.r

import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.reflect.KClass

@get:JvmName("a")
public val <T : Any> KClass<T>.javaObjectType: Class<T>
    @Suppress("UNCHECKED_CAST")
    get() {
        val jClass = (this as ClassBasedDeclarationContainer).jClass
        // Non-primitive classes are already object types and are returned unchanged. Only
        // primitive classes go on to the wrapper lookup.
        if (!jClass.isPrimitive) return jClass as Class<T>
        // Each primitive is matched by name and swapped for its java.lang wrapper, so int gives
        // Integer and void gives Void.
        when (jClass.name) {
            "boolean" -> return Class.forName("java.lang.Boolean") as Class<T>
            "char" -> return Class.forName("java.lang.Character") as Class<T>
            "byte" -> return Class.forName("java.lang.Byte") as Class<T>
            "short" -> return Class.forName("java.lang.Short") as Class<T>
            "int" -> return Class.forName("java.lang.Integer") as Class<T>
            "float" -> return Class.forName("java.lang.Float") as Class<T>
            "long" -> return Class.forName("java.lang.Long") as Class<T>
            "double" -> return Class.forName("java.lang.Double") as Class<T>
            "void" -> return Class.forName("java.lang.Void") as Class<T>
            else -> return jClass as Class<T>
        }
    }
