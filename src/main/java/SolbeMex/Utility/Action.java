/*
 * Calls a named public one-argument method on a target object by reflection. The method is found
 * in the constructor when a parameter type is given, and otherwise on the first invoke from the
 * argument's runtime class. Every later call reuses the Method that was found, and a missing
 * method raises a RuntimeException.
 */
package SolbeMex.Utility;

import java.lang.reflect.Method;

public class Action<T> implements IAction<T>
{

    private Object	_form		= null;
    private String	_methodName	= null;
    private Class<? extends Object>	_formType	= null;
    private java.lang.reflect.Method _method = null;

    public Action(Object form, String methodName)
    {
        init(form, methodName, null);
    }

    public Action(Object form, String methodName,Class<? extends T> type)
    {
        init(form, methodName, type);
    }

    private void init(Object form, String methodName,Class<? extends T> type)
    {
        _form = form;
        _methodName = methodName;
        _formType = _form.getClass();
        if(type!=null)
        initMethod(type);
    }

    private Class<T> entityClass;
    private void initMethod(Class<? extends T> type)
    {
        Method method;
        try
        {
            // getMethod needs the exact declared parameter type, so a lazy lookup by a subclass's
            // runtime class does not find a method declared with its supertype.
            method = _formType.getMethod(_methodName,  type);
            method.setAccessible(true);
        }
        catch (Exception ex)
        {
            RuntimeExceptionEx.GetStackTraceString(ex);
            throw new RuntimeException(String.format("未找到%s方法,方法必须为public",
                                                     _methodName),
                                       ex);
        }
        _method = method;
    }

    public void invoke(T obj)
    {
        if (_method == null)
        {
            // Before the method is resolved, a null argument leaves no class to look it up by.
            if (obj == null)
                throw new RuntimeException("未找到类型");
            initMethod((Class<T>)obj.getClass());
        }
        try
        {
            _method.invoke(_form, obj);
        }
        catch (Exception e)
        {
            RuntimeExceptionEx.GetStackTraceString(e);
            throw new RuntimeExceptionEx("反射调用方法出错", e);
        }
    }
}
