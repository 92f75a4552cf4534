/*
 * Gives an implementing type an int value through ToValue.
 */
package SolbeMex.Utility;

public interface INumberEnum
{
    int ToValue();
}
