package com.zenrivio.android.utils;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.SparseArray;

import com.zenrivio.android.debug.CompositeLogTree;

/**
 * Process-local store of objects, referenced by parcelable stubs
 */
public final class RuntimeRepository {

    /**
     * Stub of object in repo
     */
    public static final class Stub implements Parcelable {

        /** Elapsed realtime at creation of the owning repository */
        public final long repoElapsedTime;

        /** Wall time at creation of the owning repository */
        public final long repoWallTime;

        /** Id of the object in the repository */
        public final int key;

        /**
         * Constructor
         * @param repoElapsedTime repo magic1 value
         * @param repoWallTime repo magic2 value
         * @param id id
         */
        public Stub(long repoElapsedTime, long repoWallTime, int id) {
            // The two creation times together identify the owning repository; key means something
            // only inside that repository.
            this.repoElapsedTime = repoElapsedTime;
            this.repoWallTime = repoWallTime;
            this.key = id;
        }

        /** @see Parcelable */
        public static final Parcelable.Creator<RuntimeRepository.Stub> CREATOR =
                new Parcelable.Creator<RuntimeRepository.Stub>() {

                    /**
                     * Create stub from parcel
                     * @param in parcel
                     * @return stub
                     */
                    @Override
                    public RuntimeRepository.Stub createFromParcel(Parcel in) {
                        // Goes through the marker constructor with a null marker, which reads the
                        // same way as Stub(Parcel).
                        return new RuntimeRepository.Stub(in, null);
                    }

                    /**
                     * Create stub array
                     * @param size array size
                     */
                    @Override
                    public RuntimeRepository.Stub[] newArray(int size) {
                        return new RuntimeRepository.Stub[size];
                    }
                };

        /**
         * Constructor
         * @param in parcel
         */
        public Stub(Parcel in) {
            // Read order must match writeToParcel: two longs, then the int key.
            repoElapsedTime = in.readLong();
            repoWallTime = in.readLong();
            key = in.readInt();
        }

        /**
         * Constructor
         * @param parcel parcel
         * @param marker access marker
         */
        public Stub(Parcel parcel, AccessMarker marker) {
            this(parcel);
        }

        /** @see Parcelable */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * to string
         */
        @Override
        public String toString() {
            return "RuntimeRepository.Stub { magic1 = " + repoElapsedTime
                    + ", magic2 = " + repoWallTime
                    + ", id = " + key + " }";
        }

        /** @see Parcelable */
        @Override
        public void writeToParcel(Parcel out, int flags) {
            // Write order must match Stub(Parcel), or the times and key come back swapped.
            out.writeLong(repoElapsedTime);
            out.writeLong(repoWallTime);
            out.writeInt(key);
        }
    }



    /**
     * Singleton instance
     */
    public static volatile RuntimeRepository INSTANCE = null;

    // Magic value of repository
    public final long elapsedCreateTime = SystemClock.elapsedRealtime();

    // wall clock time of repository creation
    public final long createdWallTime = System.currentTimeMillis();

    // Tag
    public final String tag;

    // Next key of object
    public int  nextKey = 0;

    // Objects map storage
    public final SparseArray<Object> objects = new SparseArray<Object>();

    /**
     * Gets singleton instance
     * @return instance
     */
    public static RuntimeRepository getInstance() {
        // Double-checked locking: INSTANCE is volatile, so a thread that skips the lock still sees
        // a fully built repository.
        if (null == INSTANCE) {
            synchronized (RuntimeRepository.class) {
                if (null == INSTANCE) {
                    INSTANCE = RuntimeRepository.create("RuntimeRepository");
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Create instance with specified tag
     * @param tag tag
     * @return instance
     */
    public static RuntimeRepository create(String tag) {
        return new RuntimeRepository(tag);
    }

    /**
     * Constructor
     * @param tag tag
     */
    public RuntimeRepository(String tag) {
        this.tag = tag;
    }


    /**
     * Add object to repository
     * @param object object to add
     * @param <T> object type
     * @return stub
     */
    public <T> Stub add2(T object) {
        Stub stub;
        synchronized (objects) {
            // Keys only grow, so append adds at the end of the array. Keys are never reused after
            // removal; after Integer.MAX_VALUE additions nextKey wraps to negative values.
            objects.append(nextKey, object);
            // The stub is built inside the lock so its key is the slot just appended, even under
            // concurrent adds.
            stub = new Stub(elapsedCreateTime, createdWallTime, nextKey++);
        }
        // Logging stays outside the lock to keep the critical section short.
        CompositeLogTree.INSTANCE.debug(tag, toString() + " add(" + object + ") = " + stub);
        return stub;
    }

    /**
     * Checks if this repository owns the specified stub
     * @param stub stub
     * @return true or false
     */
    public final boolean isOwnedBy(Stub stub) {
        // Both creation times must match, so a stub from another process or another repository
        // instance is rejected. A null stub throws NullPointerException.
        return stub.repoElapsedTime == elapsedCreateTime && stub.repoWallTime == createdWallTime;
    }



    /**
     * Deletes and returns the object from repo
     * @param stub stub
     * @return object or null if not in repository
     */
    @SuppressLint("NewApi")
    @SuppressWarnings({"unchecked", "SuspiciousMethodCalls"})
    public <T> T remove2(Stub stub) {
        Object result = null;
        // A foreign stub, or one already removed, yields null and leaves the map untouched.
        if (isOwnedBy(stub)) {
            synchronized (objects) {
                int index = objects.indexOfKey(stub.key);
                if (index >= 0) {
                    result = objects.valueAt(index);
                    objects.removeAt(index);
                }
            }
        }
        CompositeLogTree.INSTANCE.debug(tag, toString() + " remove(" + stub + ") = " + result);
        // Unchecked cast: a wrong T shows up as ClassCastException at the caller's assignment, not
        // here.
        return (T)result;
    }

    /**
     * Converts this to string
     */
    @Override
    public String toString() {
        synchronized (objects) {
            return "RuntimeRepository { magic1 = " + elapsedCreateTime
                    + ", magic2 = " + createdWallTime
                    + ", size = " + objects.size() + " }";
        }
    }
}
