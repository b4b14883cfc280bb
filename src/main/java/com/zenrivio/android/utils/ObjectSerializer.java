package com.zenrivio.android.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Object serializer
 */
public final class ObjectSerializer {
    /**
     * Serialize an object to an array of byte
     * @param object object
     * @return byte array
     */
    public static byte[] serialize(Object object) throws Exception {
        byte[] data = null;
        ObjectOutputStream oos;
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // Uses Java serialization, so the object graph must be Serializable or writeObject
            // throws.
            oos = new ObjectOutputStream(baos);
            try {
                oos.writeObject(object);
            } finally {
                // Closing flushes the stream, so toByteArray must come after close to get every
                // byte.
                oos.close();
            }
            data = baos.toByteArray();
        } finally {
            baos.close();
        }
        return data;
    }


    /**
     * Deserialize an data to an object
     * @param data data
     * @param <T> object type
     * @return object
     */
    @SuppressWarnings("unchecked")
    public static <T> T deserialize(byte[] data) throws Exception {
        final T object;
        final ByteArrayInputStream bais = new ByteArrayInputStream(data);
        try {
            // The serialized class must be loadable in this process. Null data throws before any
            // read.
            final ObjectInputStream ois = new ObjectInputStream(bais);
            try {
                object = (T) ois.readObject();
            } finally {
                ois.close();
            }
        } finally {
            bais.close();
        }
        return object;
    }
}
