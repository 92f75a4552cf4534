/*
 * Vector with query-style helpers. Where, Select, Skip, Take, Change and ToList return new lists
 * and leave this one unchanged. OrderBy sorts this list in place and returns it, and RemoveAll
 * deletes matches from it.
 */
package SolbeMex.Utility;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

    public class ListEx<T> extends Vector<T>
    {
        public int Count()
        {
            return size();
        }

        public ListEx(){}

        public ListEx(Collection<T> c)
        {
            super(c);
        }
        
        public ListEx(T[] items)
        {
            for (T i : items)
            {
                add(i);
            }
        }
        
        public void addAll(T[] items)
        {
            for (T i : items)
            {
                add(i);
            }
        }

        public ListEx<T> Where(Predicate<T> test)
        {

            ListEx<T> result = new ListEx<T>();
            for (T i : this)
            {
                if (test.Test(i))
                    result.add(i);
            }
            return result;
        }

        public void ForEach(IAction<T> action)
        {
            for (T i : this)
            {
                action.invoke(i);
            }
        }

        /**
         * Returns null when nothing matches, so a matching null element cannot be told apart from
         * no match.
         */
        public T FirstOrDefault(Predicate<T> test)
        {
            T result = null;
            for (T i : this)
            {
                if (test.Test(i))
                {
                    result = i;
                    break;
                }
            }
            return result;
        }

        /**
         * The match is found again with indexOf, so equals decides the position. With no match the
         * search is for null, which gives -1 on a list without nulls.
         */
        public int Index(Predicate<T> test)
        {
            T result = FirstOrDefault(test);
            return indexOf(result);
        }

        public boolean Exists(Predicate<T> test)
        {
            boolean result = false;
            for (T i : this)
            {
                if (test.Test(i))
                {
                    result = true;
                    break;
                }
            }
            return result;
        }

        public void RemoveAll(Predicate<T> test)
        {

            // removeAll drops every element equal to any match, so an element that fails the test
            // but equals a matched one is removed too.
            removeAll(Where(test));
        }

        public <U> ListEx<U> Select(ISelect<T, U> select)
        {
            ListEx<U> result = new ListEx<U>();
            for (T i : this)
            {
                result.add(select.Select(i));
            }
            return result;
        }

        /**
         * A count at or past the size gives an empty list; e.g. Skip(2) on [a, b, c] gives [c].
         */
        public ListEx<T> Skip(int count)
        {
            ListEx<T> result = new ListEx<T>();
            if (count < size())
                for (int i = count; i < size(); i++)
                {
                    result.add(get(i));
                }
            return result;
        }

        /**
         * Take(5) on three items returns all three, and a count of zero or less returns an empty
         * list.
         */
        public ListEx<T> Take(int count)
        {
            ListEx<T> result = new ListEx<T>();
            for (int i = 0; i < size() && i < count; i++)
            {
                result.add(get(i));
            }
            return result;
        }

        public ListEx<T> OrderBy(Comparator<T> c)
        {
            Collections.sort(this, c);
            return this;
        }

        /**
         * 将每个元素未经检查地转型为 O。
         */
        public <O> ListEx<O> Change()
        {
            ListEx<O> result = new ListEx<O>();
                for (T item : this)
                {
                    result.add((O) item);
                }
            return result;

        }

        /**
         * 返回当前元素的快照副本。
         * */
        public ListEx<T> ToList()
        {
            // toArray runs under Vector's own lock, and Change only casts the resulting Object
            // list back to T.
            return new ListEx<Object>(toArray()).Change();
        }

    }
