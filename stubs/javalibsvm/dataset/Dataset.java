package javalibsvm.dataset;

/**
 * Small replacement of the javalibsvm library (no registry serves it): a list of instances.
 */
public interface Dataset extends Iterable<Instance>
{
  public int size();

  public Instance getInstance(int index);
}
