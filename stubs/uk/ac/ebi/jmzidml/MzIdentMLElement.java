// Small replacement of the jmzIdentML library (uk.ac.ebi.jmzidml), own code: no registry serves it.
package uk.ac.ebi.jmzidml;

import java.util.function.Function;

import uk.ac.ebi.jmzidml.model.XmlNode;
import uk.ac.ebi.jmzidml.model.mzidml.AnalysisProtocolCollection;
import uk.ac.ebi.jmzidml.model.mzidml.AuditCollection;
import uk.ac.ebi.jmzidml.model.mzidml.DBSequence;
import uk.ac.ebi.jmzidml.model.mzidml.DataCollection;
import uk.ac.ebi.jmzidml.model.mzidml.Peptide;
import uk.ac.ebi.jmzidml.model.mzidml.PeptideEvidence;
import uk.ac.ebi.jmzidml.model.mzidml.SpectrumIdentificationResult;

/**
 * The mzIdentML elements MzIdentMLUnmarshaller reads, each with its path from the root and its
 * model class.
 */
public enum MzIdentMLElement
{
  SpectrumIdentificationResult("/MzIdentML/DataCollection/AnalysisData/SpectrumIdentificationList/SpectrumIdentificationResult", SpectrumIdentificationResult::new),
  Peptide("/MzIdentML/SequenceCollection/Peptide", Peptide::new),
  PeptideEvidence("/MzIdentML/SequenceCollection/PeptideEvidence", PeptideEvidence::new),
  DBSequence("/MzIdentML/SequenceCollection/DBSequence", DBSequence::new),
  AnalysisProtocolCollection("/MzIdentML/AnalysisProtocolCollection", AnalysisProtocolCollection::new),
  AuditCollection("/MzIdentML/AuditCollection", AuditCollection::new),
  DataCollection("/MzIdentML/DataCollection", DataCollection::new);

  private String mXpath;
  private Function<XmlNode, Object> mMake;


  private MzIdentMLElement(String xpath, Function<XmlNode, Object> make)
  {
    mXpath = xpath;
    mMake = make;
  }


  public String getXpath()
  {
    return mXpath;
  }


  /**
   * The model object of an element of this kind.
   */
  public Object make(XmlNode node)
  {
    return mMake.apply(node);
  }
}
