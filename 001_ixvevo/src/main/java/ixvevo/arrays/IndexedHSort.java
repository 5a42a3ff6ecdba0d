package ixvevo.arrays;

import java.util.function.IntBinaryOperator;

/**
 * Heap sort of a key array into ascending order, from index "from" to index "to" (both
 * included), moving the entries of an index array along with the keys.
 */
public final class IndexedHSort
{
  private interface Swap
  {
    void swap(int i, int j);
  }

  private IndexedHSort()
  {
  }

  public static void sort(double[] a, int[] index, int from, int to)
  {
    sort(from, to, (i, j) -> Double.compare(a[i], a[j]), (i, j) ->
    {
      double t = a[i];
      a[i] = a[j];
      a[j] = t;
      swap(index, i, j);
    });
  }

  public static void sort(float[] a, int[] index, int from, int to)
  {
    sort(from, to, (i, j) -> Float.compare(a[i], a[j]), (i, j) ->
    {
      float t = a[i];
      a[i] = a[j];
      a[j] = t;
      swap(index, i, j);
    });
  }

  public static void sort(String[] a, int[] index, int from, int to)
  {
    sort(from, to, (i, j) -> a[i].compareTo(a[j]), (i, j) ->
    {
      String t = a[i];
      a[i] = a[j];
      a[j] = t;
      swap(index, i, j);
    });
  }

  private static void swap(int[] index, int i, int j)
  {
    int t = index[i];
    index[i] = index[j];
    index[j] = t;
  }

  private static void sort(int from, int to, IntBinaryOperator compare, Swap swap)
  {
    int n = to - from + 1;
    for (int i = n / 2 - 1; i >= 0; i--)
    {
      siftDown(i, n, from, compare, swap);
    }
    for (int end = n - 1; end > 0; end--)
    {
      swap.swap(from, from + end);
      siftDown(0, end, from, compare, swap);
    }
  }

  /** Moves heap element root (relative to from) down until both children are smaller. */
  private static void siftDown(int root, int n, int from, IntBinaryOperator compare, Swap swap)
  {
    int child;
    while ((child = 2 * root + 1) < n)
    {
      if (child + 1 < n && compare.applyAsInt(from + child, from + child + 1) < 0)
      {
        child++;
      }
      if (compare.applyAsInt(from + root, from + child) >= 0)
      {
        return;
      }
      swap.swap(from + root, from + child);
      root = child;
    }
  }
}
