package descriptors;

/**
 * Holds a shared key instance typed to {@link BooleanFlagBase}.
 */
public final class TypeTokenHolder  {

    /**
     * One instance is created at class load. getTypeToken returns that same object on every call.
     */
    public static final kotlin.reflect.jvm.internal.impl.descriptors.a_2.a_3<BooleanFlagBase> typeToken = new kotlin.reflect.jvm.internal.impl.descriptors.a_2.a_3<BooleanFlagBase>() {
    };

    public static final kotlin.reflect.jvm.internal.impl.descriptors.a_2.a_3<BooleanFlagBase> getTypeToken() {
        return typeToken;
    }

}
