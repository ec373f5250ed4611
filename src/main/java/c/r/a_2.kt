@file:JvmName("a_2")

package c.r

import c.r.d.b_2
import c.u.c_2

@get:JvmName("a")
public val <T : Any> c_2<T>.javaObjectType: Class<T>
    @Suppress("UNCHECKED_CAST")
    get() {
        val jClass = (this as b_2).a()
        // Non-primitive classes are already object types and are returned unchanged. Only
        // primitive classes go on to the wrapper lookup.
        if (!jClass.isPrimitive) return jClass as Class<T>
        // Each primitive is matched by name and swapped for its java.lang wrapper, so int gives
        // Integer and void gives Void.
        when (jClass.name) {
            "boolean" -> return java.lang.Boolean::class.java as Class<T>
            "char" -> return java.lang.Character::class.java as Class<T>
            "byte" -> return java.lang.Byte::class.java as Class<T>
            "short" -> return java.lang.Short::class.java as Class<T>
            "int" -> return java.lang.Integer::class.java as Class<T>
            "float" -> return java.lang.Float::class.java as Class<T>
            "long" -> return java.lang.Long::class.java as Class<T>
            "double" -> return java.lang.Double::class.java as Class<T>
            "void" -> return java.lang.Void::class.java as Class<T>
            else -> return jClass as Class<T>
        }
    }
