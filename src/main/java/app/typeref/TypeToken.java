/*
 * Captures a full generic Type together with its raw class and a cached hash, using Gson's
 * internal helpers to canonicalize, compare and print it. Generic types come from an anonymous
 * subclass such as new TypeToken<List<String>>(){}, whose superclass type argument is read by
 * reflection. The of and ofType methods wrap a known Class or Type directly. Equality and hashCode
 * follow the canonical type, so tokens built either way for the same type are equal.
 */
package app.typeref;

import com.google.gson.internal.$Gson$Preconditions;
import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 类型信息载体。
 *
 * @param <T>
 */
public class TypeToken<T> {

    final Type type;

    final Class<? super T> rawType;

    final int hash;

    /**
     * Only for subclass, do not call directly.
     */
    protected TypeToken() {
        // Reads the first type argument of the runtime class's direct superclass, so the concrete
        // class must directly extend a parameterized TypeToken.
        this.type = resolveTypeArgument(this.getClass());
        this.rawType = (Class<? super T>) $Gson$Types.getRawType(this.type);
        this.hash = this.type.hashCode();
    }

    public static <T> TypeToken<T> of(Class<T> type) {
        return new TypeToken<>(type);
    }

    public static TypeToken<?> ofType(Type type) {
        return new TypeToken<Object>(type);
    }

    /**
     * Reads the type argument from the generic superclass of the given class.
     */
    static Type resolveTypeArgument(Class<?> superclass) {
        Type superclassType = superclass.getGenericSuperclass();
        // A raw subclass has a plain Class as its superclass and carries no type argument, so
        // construction fails.
        if (superclassType instanceof Class<?>) {
            throw new RuntimeException("Missing type parameter.");
        }
        ParameterizedType parameterized = (ParameterizedType) superclassType;
        Type temp = parameterized.getActualTypeArguments()[0];// 取第一个类型参数
        return $Gson$Types.canonicalize(temp);
    }

    public final Class<? super T> getRawType() {
        return rawType;
    }

    public final Type getType() {
        return type;
    }

    @Override
    public final boolean equals(Object o) {
        return (o instanceof TypeToken)
                && $Gson$Types.equals(this.type, ((TypeToken<?>) o).type);
    }

    @Override
    public final int hashCode() {
        return this.hash;
    }

    @Override
    public final String toString() {
        return $Gson$Types.typeToString(this.type);
    }

    TypeToken(Type type) {
        // Unlike the subclass path, the given type goes through a null check before it is
        // canonicalized.
        this.type = $Gson$Types.canonicalize($Gson$Preconditions.checkNotNull(type));
        this.rawType = (Class<? super T>) $Gson$Types.getRawType(this.type);
        this.hash = this.type.hashCode();
    }
}
