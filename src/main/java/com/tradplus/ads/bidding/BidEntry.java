/*
 * Holds one waterfall entry for the bidding auction: an optional Bid, the entry name and its CPM
 * in cents. Its ordering places a higher-CPM entry ahead of a lower one.
 */
package com.tradplus.ads.bidding;

import com.facebook.biddingkit.gen.Bid;
import com.facebook.biddingkit.waterfall.WaterfallEntry;

public class BidEntry
  implements WaterfallEntry, Comparable
{
  private Bid bid;
  private double cpmCents;
  private String entryName;
  
  public BidEntry(Bid bid, String entryName, double cpmCents)
  {
    this.bid = bid;
    this.cpmCents = cpmCents;
    this.entryName = entryName;
  }
  
  /**
   * Sorts by descending CPM. Equal CPMs give 0.
   */
  public int compareCpm(BidEntry other)
  {
    if (other.getCPMCents() > getCPMCents()) {
      return 1;
    }
    return other.getCPMCents() < getCPMCents() ? -1 : 0;
  }
  
  public int compareTo(Object other)
  {
    // The cast throws ClassCastException if the argument is not a BidEntry.
    return compareCpm((BidEntry)other);
  }
  
  public Bid getBid()
  {
    return this.bid;
  }
  
  public double getCPMCents()
  {
    return this.cpmCents;
  }
  
  public String getEntryName()
  {
    return this.entryName;
  }
}
