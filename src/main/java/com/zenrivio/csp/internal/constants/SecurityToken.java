package com.zenrivio.csp.internal.constants;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This class stores a key and a value.
 * This class is used to store a security token. The token contains a pair key and a value.
 */

public class SecurityToken implements Parcelable
{
	/*
	 * Names for the token's key and value
	 */
	public static final String KEY = "key";
	public static final String VALUE = "value";
	
	/**
	 *  Creates tokens from parcels.
	 */
	public static final Parcelable.Creator<SecurityToken> CREATOR = new Parcelable.Creator<SecurityToken>()
    {
        // The system calls this to rebuild a token from a parcel; fields are read in the same
        // order writeToParcel writes them.
        public SecurityToken createFromParcel(Parcel in)
        {
            return new SecurityToken(in);
        }

        public SecurityToken[] newArray(int size)
        {
            return new SecurityToken[size];
        }
    };
    
	/**
	 *  Key of the token. 
	 */
    private String mKey;
    /**
     *  Value of the token.
     */
    private String mValue;
    
    /**
     * Null args instantiation of SecurityToken object.
     */
    public SecurityToken()
    {
    	// Empty strings rather than null, so a default token returns non-null values and toString
    	// shows empty quotes.
    	mKey = "";
    	mValue = "";
    }
    
    /**
     * Creates a SecurityToken object with the supplied key and value.
     * 
     * @param key key of the security token.
     * @param value value of the security token.
     */
    public SecurityToken(final String key, final String value)
    {
    	// No check is made here; a null key or value is stored as given.
    	mKey = key;
    	mValue = value;
    }    

    /**
     * Creates a SecurityToken object from a parcel.
     * 
     * @param in parcel holding the key and the value.
     */
    public SecurityToken(Parcel in)
    {
    	readParcel(in);
    }

    /**
     * Returns Key for the token.
     * @return Key for the token.
     */
    public String getKey()
    {
    	return mKey;
    }
    
    /**
     * Returns value of the Key for the token.
     * @return for the Key of the token.
     */
	public String getValue() 
	{
		return mValue;
	}  
    
	/**
	 * Reset key and value of the token from a parcel. 
	 * @param in parcel holding the key and the value.
	 */
	public void readParcel(Parcel in)
	{
		// Read order must match writeToParcel: key first, then value. If either side changes its
		// order, the two fields are swapped without any error.
		String key   = in.readString();
		String value = in.readString();
		
		this.setKey(key);
		this.setValue(value);				
	}
	
	/**
	 * Set(Reset) key of the SecurityToken.
	 * 
	 * @param key for the token.
	 */
	public void setKey(final String key)
	{
		mKey = key;
	}
	
	/**
	 * Set(Reset) value of the SecurityToken.
	 * 
	 * @param value for the token.
	 */
	public void setValue(final String value)
	{
		mValue = value;
	}
	
	/**
	 * Returns result info in the human readable format.
	 */
	public String toString()
	{
		String info = "Token information -- Key = \"" + getKey() + "\" -- Value = \"" + getValue() + "\" --";
		return info;
	}
	
	/**
	 * Write key and value of the token. 
	 * @param out parcel to write to.
	 */

	public void writeToParcel(Parcel out, int parcelableFlags)
	{
		// Key then value; readParcel depends on this order.
		out.writeString(getKey());
		out.writeString(getValue());
	}

	/**
	 * 0 because the token holds only strings and no file descriptors.
	 */
	public int describeContents()
	{
		return 0;
	}	
}
