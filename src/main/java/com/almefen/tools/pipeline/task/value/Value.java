package com.almefen.tools.pipeline.task.value;

/**
 * The Pipeline-Value is an object which encapsulates a value together with its type.
 */
public class Value<T> {




    /**
     * Creates a Value out of the classf of the value and the value object.
     * The values can be retrieved later typed by {@link Value#getType()}
     * and {@link Value#getValue()}.
     *
     * @param value The value to be used as a value. The type is  retrieved through a getClass-Call.
     * @param <ValueType> The type of the value.
     * @return A newly created value.
     */
    public static <ValueType> Value<ValueType> create(ValueType value) {
        // The recorded type is the runtime class, so an ArrayList passed as a List records
        // ArrayList. A null value throws NullPointerException here.
        return new Value<ValueType>((Class<ValueType>) value.getClass(), value);
    }


    /**
     * Factory method to generate a value wrapper around an already calculated value. The value will only be able
     * return the given type. A dummy type given to this factory method would result in the same type retrieved
     * from {@link com.almefen.tools.pipeline.task.value.Value#getType Value#getType()}.
     *
     * @param value The actual value
     * @param type The type contained
     * @param <ValueType> The type.
     * @return A valid value holding the given value.
     */
    public static <ValueType> Value<ValueType> create(Class<? extends ValueType> type, ValueType value) {
        // Use this overload when the value may be null or the stored type should be wider than the
        // value's runtime class.
        return new Value<ValueType>(type, value);
    }

    // --- Members ----------------------
    /** The type of the value */
    protected Class<? extends  T> mType;

    /** The actual value */
    protected T mValue;


    // --- Constructors ----------------------

    /**
     * Internal constructor to create a value of a given type.
     * To create a Value use {@link #create(Object)}.
     *
     * @param type     The type of the value
     * @param value    The actual value
     */
    public Value(Class<? extends T> type, T value) {
        this.mType = type;
        this.mValue = value;

    }

    // --- Methods ----------------------

    /**
     * Returns the type of the value object.
     *
     * @return The declared type
     */
    public Class<? extends T> getType() {
        return mType;
    }


    /**
     * Checks if the given class is the type of the value or a subtype of it.
     *
     * @param objectClass The class to check against
     * @return True if the object class is assignable to the type of the value.
     */
    public boolean isValueType(Class objectClass) {
        // True when objectClass equals mType or is a subtype of it; for mType Number,
        // Integer.class gives true and Object.class false.
        return mType.isAssignableFrom(objectClass);
    }


    /**
     * Returns the encapsulated value of the type.
     *
     * @return The value or <code>null</code> if the value is not present.
     */
    public T getValue() {
        return mValue;
    }

    @Override
    public String toString() {
        // Throws NullPointerException if the type was created as null.
        return "Value<"+mType.getSimpleName()+">"+"{" + mValue +
              '}';
    }


}
