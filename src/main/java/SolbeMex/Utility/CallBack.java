/*
 * Invokes a named public no-argument method on a target object by reflection. The method is looked
 * up once in the constructor, so a missing name fails when the CallBack is built rather than when
 * it is invoked.
 */
package SolbeMex.Utility;

public class CallBack implements ICallback
{

    private Object _form = null;
    private String _methodName = null;
    private Class<? extends Object> _formType = null;
    private java.lang.reflect.Method _method = null;

    public CallBack(Object form, String methodName)
    {
        _form = form;
        _methodName = methodName;
        _formType = _form.getClass();
        try
        {
            _method = _formType.getMethod(_methodName);
            _method.setAccessible(true);
        }
        catch (Exception ex)
        {
            throw new RuntimeException(String.format("未找到%s方法,方法必须为public",
                                                     _methodName),
                                       ex);
        }
    }
    public void invoke()
    {
        try
        {
            _method.invoke(_form);
        }
        catch (Exception e)
        {
            RuntimeExceptionEx.GetStackTraceString(e);
            // Any failure of the call, including an exception thrown by the target method, is
            // rethrown with the target class and method named in the message.
            String methodName = String.format("%s.%s", _formType.getName(),_method.getName());
            throw new RuntimeExceptionEx(String.format("反射调用%s出错",methodName), e);
        }
    }

    public String GetMethodName()
    {
        return _methodName;
    }

    /**
     * Returns the target's class, not the target object.
     */
    public Class<? extends Object> GetForm()
    {
        return _formType;
    }
}
