package ixvevo.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MScanNumberEditTest
{
  @Test
  public void keepsLastGoodValue() throws Exception
  {
    MScanNumberEdit edit = new MScanNumberEdit((byte) 0, 0.02, 0, 1);
    edit.setPrecision(3);
    assertEquals("0.020", edit.getText());
    edit.setText("0.5");
    assertEquals(0.5, edit.getValue(), 0);
    // out of range, then not a number
    edit.setText("2");
    assertEquals(0.5, edit.getValue(), 0);
    edit.setText("x");
    assertEquals(0.5, edit.getValue(), 0);
    MScanNumberEdit count = new MScanNumberEdit((byte) 1, 10, 0, Double.POSITIVE_INFINITY);
    count.setText("7.6");
    assertEquals(8, count.getValue(), 0);
  }
}
