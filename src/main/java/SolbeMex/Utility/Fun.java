/*
 * Calls a named public one-argument method on a target object by reflection and returns its result
 * as R. The method is found in the constructor when a parameter type is given, and otherwise on
 * the first invoke from the argument's runtime class; it is then reused.
 */
package SolbeMex.Utility;

import java.lang.reflect.Method;

	public class Fun<R,T>
	{

	    private Object	_form		= null;
	    private String	_methodName	= null;
	    private Class<? extends Object>	_formType	= null;
	    private java.lang.reflect.Method _method = null;

	    public Fun(Object form, String methodName)
	    {
	        init(form, methodName, null);
	    }

	    public Fun(Object form, String methodName,Class<T> type)
	    {
	        init(form, methodName, type);
	    }

	    private void init(Object form, String methodName,Class<T> type)
	    {
	        _form = form;
	        _methodName = methodName;
	        _formType = _form.getClass();
	        if(type!=null)
	        initMethod(type);
	    }

	    private Class<T> entityClass;
	    private void initMethod(Class<T> type)
	    {
	        Method method;
	        try
	        {
	            method = _formType.getMethod(_methodName,  type);
	        }
	        catch (Exception ex)
	        {
	            throw new RuntimeException(String.format("未找到%s方法,方法必须为public",
	                                                     _methodName),
	                                       ex);
	        }
	        _method = method;
	    }

	    public R invoke(T obj)
	    {
	        if (_method == null)
	        {
	            if (obj == null)
	                throw new RuntimeException("未找到类型");
	            initMethod((Class<T>)obj.getClass());
	        }
	        try
	        {
	            // The cast to R is unchecked, so a mismatched return type surfaces only where the
	            // caller uses the result. A primitive return value arrives boxed.
	            return (R)_method.invoke(_form, obj);
	        }
	        catch (Exception e)
	        {
	            throw new RuntimeException(String.format("反射调用%s出错",_methodName), e);
	        }
	    }
	}
