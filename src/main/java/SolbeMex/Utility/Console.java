/*
 * Static logging entry point: d and t pass text, optionally formatted with String.format, to the
 * sink in CPrint, which can be replaced and defaults to standard output.
 */
package SolbeMex.Utility;

public class Console
{
    public interface IConsolePrint
    {
        public void print(String tag, Object text);
    }

    public static class SysConsole implements IConsolePrint
    {

        @Override
        public void print(String tag, Object text)
        {
            // The tag is dropped; only the text is printed, followed by a newline.
            System.out.print(text + "\n");
        }
    }

    public static IConsolePrint CPrint = new SysConsole();

    public static void d(String tag, Object text)
    {
        CPrint.print(tag, text);
    }

    public static void d(String tag, Object input, Object... objects)
    {
        d(tag, String.format(String.valueOf(input), objects));
    }

    public static void t(String input, Object... objects)
    {
        d("trace", input, objects);
    }
}
