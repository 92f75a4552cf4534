/*
 * Keeps key/value pairs as a list of KeyValue entries and offers map operations over it, each done
 * by a linear scan with FirstOrDefault, so lookups cost time in proportion to the number of
 * entries. HasKey, Set, Get and Remove share one match rule: a stored String key is compared with
 * StringEx.equals, and any other key by reference or equals. Set updates the first matching entry
 * in place or adds a new one, so keys stay unique as long as entries go in only through Set.
 */
package SolbeMex.Utility;

import SolbeMex.Model.KeyValue;
import SolbeMex.Utility.Ex.StringEx;

public class MapEx<TKey , TValue> extends ListEx<KeyValue<TKey , TValue>>
{
    public int Count()
    {
        return this.size();
    }

    /**
     * True when any entry matches. A stored null key is not a String, so it takes the reference
     * test and matches a null argument. The String branch casts the argument, so when entries hold
     * String keys the key passed in must be a String.
     */
    public boolean HasKey(final TKey key)
    {
        KeyValue<TKey , TValue> item = FirstOrDefault( new Predicate<KeyValue<TKey , TValue>>()
        {
            public boolean Test(KeyValue<TKey , TValue> obj)
            {
                if( obj.Key instanceof String )
                {
                    if( StringEx.equals((String) obj.Key , (String) key) )
                        return true;
                }
                else
                {
                    if (obj.Key == key || (obj.Key != null && obj.Key.equals(key)))
                        return true;
                }

                return  false;
            }
        });

        return item!=null;
    }

    /**
     * Changes the value of the first matching entry without moving it; only a key with no match
     * adds a new entry.
     */
    public void Set(final TKey key , TValue value)
    {
        KeyValue<TKey , TValue> item = FirstOrDefault(new Predicate<KeyValue<TKey, TValue>>() {
            @Override
            public boolean Test(KeyValue<TKey, TValue> obj) {
                if( obj.Key instanceof String )
                {
                    if( StringEx.equals((String) obj.Key , (String) key) )
                        return true;
                }
                else
                {
                    if (obj.Key == key || (obj.Key != null && obj.Key.equals(key)))
                        return true;
                }

                return  false;
            }
        });

        if( item!=null )
        {
            item.Value = value;
        }
        else
        {
            this.add(new KeyValue<TKey, TValue>(key, value));
        }
    }

    /**
     * Returns null both when the key is missing and when its stored value is null; use HasKey to
     * tell the two apart.
     */
    public TValue Get(final TKey key)
    {
        KeyValue<TKey , TValue> item = FirstOrDefault(new Predicate<KeyValue<TKey, TValue>>() {
            @Override
            public boolean Test(KeyValue<TKey, TValue> obj) {
                if( obj.Key instanceof String )
                {
                    if( StringEx.equals((String) obj.Key , (String) key) )
                        return true;
                }
                else
                {
                    if (obj.Key == key || (obj.Key != null && obj.Key.equals(key)))
                        return true;
                }

                return  false;
            }
        });

        if( item!=null )
            return  item.Value;
        else
            return null;
    }

    /**
     * Removes only the first matching entry; a missing key leaves the list unchanged.
     */
    public void Remove(final TKey key)
    {
        KeyValue<TKey , TValue> item = FirstOrDefault(new Predicate<KeyValue<TKey, TValue>>() {
            @Override
            public boolean Test(KeyValue<TKey, TValue> obj) {
                if( obj.Key instanceof String )
                {
                    if( StringEx.equals((String) obj.Key , (String) key) )
                        return true;
                }
                else
                {
                    if (obj.Key == key || (obj.Key != null && obj.Key.equals(key)))
                        return true;
                }

                return  false;
            }
        });

        if( item!=null )
        {
            remove(item);
        }
    }

    public ListEx<TKey> GetKeys()
    {
        return Select( new ISelect<KeyValue<TKey , TValue> , TKey>() {
            @Override
            public TKey Select(KeyValue<TKey, TValue> t) {
                return t.Key;
            }
        }).ToList();
    }

    public ListEx<TValue> GetValues()
    {
        return Select( new ISelect<KeyValue<TKey , TValue> , TValue>() {
            @Override
            public TValue Select(KeyValue<TKey, TValue> t) {
                return t.Value;
            }
        }).ToList();
    }

}
