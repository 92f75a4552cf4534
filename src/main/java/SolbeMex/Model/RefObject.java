package SolbeMex.Model;

/**
 * 引用值类型数据
 * <p>
 * 用于传值或传引用。
 * 
 */
public class RefObject<T>
{	
	/**
	 * Lets a method pass a result back through Value, since Java passes references by value.
	 */
	public RefObject(T value)
	{
		Value = value;
	}

	/**
	 * 获取值类型数据
	 */
	public T	Value;
}
