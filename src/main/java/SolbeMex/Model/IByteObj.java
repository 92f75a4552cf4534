/*
 * Contract for objects that convert to and from raw byte arrays.
 */
package SolbeMex.Model;

public interface IByteObj
{
	/**
	 * 获取数据字节数
	 */
	int getSize();
	/**
	 * 设置对象数据
	 */
	void setBytes(byte[] bytes) throws Exception;
	/**
	 * 获取对象数据
	 */
	byte[] getBytes() throws Exception;
}
