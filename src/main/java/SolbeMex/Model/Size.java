/*
 * Mutable width and height; the empty constructor leaves both zero.
 */
package SolbeMex.Model;

/**
 * 宽高
 * 
 */
public class Size
{
	public Size()
	{
	}
	
	public Size(int _width, int _height)
	{
		Width = _width;
		Height = _height;
	}

	/**
	 * 宽度
	 */
	public int	Width;
	
	/**
	 * 高度
	 */
	public int	Height;
}
