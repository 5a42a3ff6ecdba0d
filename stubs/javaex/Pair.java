package javaex;

/**
 * Small replacement of javaex.Pair (from a library no registry serves): two values in public
 * fields.
 */
public class Pair<A, B>
{
  public A first;
  public B second;

  public Pair(A first, B second)
  {
    this.first = first;
    this.second = second;
  }
}
