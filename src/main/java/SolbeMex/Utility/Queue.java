package SolbeMex.Utility;

/**
 * Thread-safe FIFO: add, size and remove come from AQueue (a LinkedBlockingQueue).
 */
public class Queue<T> extends AQueue<T>
{
}
