/*
 * Checks that loading an XML file fills the fields of an annotated configuration class from the
 * elements under its root element, for int, double, boolean, String and array fields. A value
 * outside the declared bounds leaves the field's default in place. The test subclass records what
 * its hooks see, and the final assertion shows that by the time checkParameters runs, both the
 * bound kernel name and the model count from setParameters are in place. A second test expects
 * MScanException for a file that does not exist and for a file that is not XML.
 */
package ixvevo.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MScanConfigurationTest
{
  /**
   * The root name "fdr" matches the <fdr> element that wraps the values in the test file.
   */
  @ConfigRoot(name = "fdr")
  static class Config extends MScanConfiguration
  {
    private static final long serialVersionUID = 1L;

    /**
     * With min 1 and max 10, the value 20 in the test file is rejected and the field keeps 3.
     */
    @ConfigParam(name = "boost_iter", def = "3", min = "1", max = "10")
    int mBoostIter = 3;
    @ConfigParam(name = "q_value")
    double mQValue = 0.05;
    @ConfigParam(name = "verbose")
    boolean mVerbose = false;
    @ConfigParam(name = "kernel_name")
    String mKernelName = "linear";
    @ConfigParam(name = "decoy_id")
    String[] mDecoyId = null;
    @ConfigParam(name = "gamma")
    double[] mGamma = null;
    /**
     * With auto set to false, this field is filled by setParameters through the key "fdr.models",
     * not by the binder; the file sets it to 5.
     */
    @ConfigParam(name = "models", auto = false)
    int mModels = 1;
    /**
     * Not annotated, so the loader never fills it; it shows what checkParameters saw.
     */
    String mChecked = null;

    @Override
    public void setParameters(MScanParameters parameters)
    {
      // The key is the root name and the element name joined by a dot; 1 is used when the file has
      // no models element.
      mModels = parameters.getIntValue("fdr.models", 1);
    }

    @Override
    public void checkParameters(MScanParameters parameters)
    {
      mChecked = mKernelName + " " + mModels;
    }

    @Override
    public void getParameters(MScanParameters parameters)
    {
    }
  }

  /**
   * Each test gets a fresh directory that is deleted after the test.
   */
  @Rule
  public TemporaryFolder mFolder = new TemporaryFolder();

  @Test
  public void loadConfigBindsAnnotatedFields() throws Exception
  {
    File file = mFolder.newFile("fdr.xml");
    // decoy_id uses comma-space and gamma uses bare commas; the assertions show that both split
    // into trimmed items.
    Files.writeString(file.toPath(), "<config><fdr><boost_iter>20</boost_iter><q_value>0.01</q_value><verbose>true</verbose>"
        + "<kernel_name>rbf</kernel_name><decoy_id>REV_, DECOY_</decoy_id><gamma>0.5,1,2</gamma><models>5</models></fdr></config>");
    Config config = new Config();
    config.loadConfig(file.getPath());
    // 20 is past max, so the default holds
    assertEquals(3, config.mBoostIter);
    assertEquals(0.01, config.mQValue, 0);
    assertTrue(config.mVerbose);
    assertEquals("rbf", config.mKernelName);
    assertEquals(Arrays.asList("REV_", "DECOY_"), Arrays.asList(config.mDecoyId));
    assertArrayEquals(new double[] { 0.5, 1, 2 }, config.mGamma, 0);
    // "rbf 5" holds only if the binding and setParameters both ran before checkParameters.
    assertEquals("rbf 5", config.mChecked);
  }

  @Test
  public void missingOrNonXmlConfigFails() throws Exception
  {
    File text = mFolder.newFile("text.xml");
    Files.writeString(text.toPath(), "mass.parent = 10\n");
    // One case is a path that is never created; the other is a file holding a key = value line and
    // not XML.
    for (File file : new File[] { new File(mFolder.getRoot(), "none.xml"), text })
    {
      try
      {
        new Config().loadConfig(file.getPath());
        // Reached only when loadConfig returns without throwing.
        fail(file.getName());
      }
      catch (MScanException mse)
      {
      }
    }
  }
}
