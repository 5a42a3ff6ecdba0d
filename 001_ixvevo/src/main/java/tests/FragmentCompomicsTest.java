/*
 * Declares six fragment ion letters; main only creates an instance.
 */
package tests;

public class FragmentCompomicsTest {

    public static final String ION_NAMES[] = new String[]{"A", "B", "C", "X", "Y", "Z"};

    public static void main(String[] args) {
        new FragmentCompomicsTest();
    }
}
