/*
 * Mutable serializable pair with public Key and Value; the empty constructor leaves both null.
 */
package SolbeMex.Model;

import java.io.Serializable;

/**
 * Key/Value对
 * 
 */
public class KeyValue<T, U> implements Serializable
{
	private static final long	serialVersionUID	= 10290893913495171L;
		
	public KeyValue(T _key, U _value)
	{
		Key = _key;
		Value = _value;
	}
	
	public KeyValue()
	{
	}

	public T	Key;

	public U	Value;
}
