package SolbeMex.Utility.Ex;

/**
 * Base of StringEx.
 */
public class StringUtil
{
}
