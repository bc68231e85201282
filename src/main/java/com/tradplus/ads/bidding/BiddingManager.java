/*
 * Runs a header-bidding round for one ad unit and folds the results into the server waterfall. The
 * constructor initializes BiddingKit and starts a BiddingTask that reports Applovin and Facebook
 * tokens through onBidTokensReceived. hasBiddingEntry can connect the Tapjoy SDK, and a successful
 * connection stores the Tapjoy token. prepareBidders builds one bidder and one placeholder
 * BidEntry per type-9 source, arms a 10 s timeout and calls runAuction. On completion each auction
 * entry goes to the listener and its price is written into the matching waterfall setting, which
 * may move up. End requests are then pushed for every bidder.
 */
package com.tradplus.ads.bidding;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.biddingkit.auction.Auction;
import com.facebook.biddingkit.auction.AuctionListener;
import com.facebook.biddingkit.bidders.Bidder;
import com.facebook.biddingkit.bridge.BiddingKit;
import com.facebook.biddingkit.gen.AppLovinAdFormat;
import com.facebook.biddingkit.gen.Bid;
import com.facebook.biddingkit.gen.FacebookAdBidFormat;
import com.facebook.biddingkit.gen.TapjoyAdFormat;
import com.facebook.biddingkit.waterfall.Waterfall;
import com.facebook.biddingkit.waterfall.WaterfallEntry;
import com.tapjoy.TJConnectListener;
import com.tapjoy.Tapjoy;
import com.tradplus.ads.bidding.core.BidTokenListener;
import com.tradplus.ads.bidding.core.BidderAdapter;
import com.tradplus.ads.bidding.core.BiddingTask;
import com.tradplus.ads.bidding.applovin.ApplovinBidder;
import com.tradplus.ads.bidding.facebook.FacebookBidder;
import com.tradplus.ads.bidding.tapjoy.TapjoyBidder;
import com.tradplus.ads.common.util.LogUtil;
import com.tradplus.ads.network.FSAdResponse;
import com.tradplus.ads.network.FSNetWorkSetting;
import com.tradplus.ads.pushcenter.PushCenter;
import com.tradplus.ads.pushcenter.reqeust.BiddingEndRequest;
import com.tradplus.ads.pushcenter.utils.RequestUtils;
import com.tradplus.ads.pushcenter.utils.SendMessageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BiddingManager
  implements TJConnectListener, BidTokenListener
{
  /**
   * Delay in milliseconds before timeoutRunnable ends the round with onWaterfallReady(null); it is
   * static, so all instances share it.
   */
  private static int timeoutMs = 10000;
  /**
   * Holds FacebookBidder, TapjoyBidder and ApplovinBidder objects; other methods cast each element
   * to BidderAdapter, so anything added must implement it.
   */
  private List<Object> bidders;
  private Context context;
  private String adFormat;
  private String adUnitId;
  /**
   * Built by the last runAuction call that had bidders; it stays null until then, and notifyWinner
   * does nothing while it is null.
   */
  private Auction auction;
  /**
   * Set by onBidTokensReceived and read by runAuction when it creates bidders, so it is still null
   * if the auction starts before the tokens arrive.
   */
  private String applovinBidToken;
  private String facebookBidToken;
  private Handler handler;
  private BiddingListener listener;
  private Runnable listenerTimeoutRunnable;
  /**
   * Set only by timeoutRunnable and reset by prepareBidders; once it is true, a later auction
   * completion no longer calls onWaterfallReady.
   */
  private boolean timedOut;
  private String tapjoyBidToken;
  /**
   * Auction input holding one placeholder BidEntry per bidding source; prepareBidders replaces it
   * each round.
   */
  private Waterfall waterfall;
  
  public BiddingManager(Context context, String adFormat, String adUnitId)
  {
      this.context = context;
      this.adFormat = adFormat;
      this.adUnitId = adUnitId;

      // initialize must run here because it creates handler, waterfall and bidders, which every
      // other method uses.
      initialize();
  }
  
  private void initialize()
  {
    initBiddingKit();
  }
  
  private void connectTapjoySdk(Context context, TJConnectListener connectListener, FSNetWorkSetting setting)
  {
    // Copies config2 into a raw map so the SDK key can be read by name; a missing Sdk_Key passes
    // null to Tapjoy.connect.
    Map config = new HashMap<>();
    Iterator keyIterator = setting.getConfig2().keySet().iterator();
    while (keyIterator.hasNext())
    {
      String key = (String)keyIterator.next();
      config.put(key, setting.getConfig2().get(key));
    }
    Hashtable connectFlags = new Hashtable();
    // Connection flags are left empty, and the passed listener (this manager, when called from
    // connectTapjoyBidder) receives the success or failure.
    Tapjoy.connect(context,(String) config.get("Sdk_Key"),connectFlags, connectListener);
    Tapjoy.setDebugEnabled(true);
  }
  
  /**
   * Moves the entry at index up to the first earlier position whose placement id differs and whose
   * eCPM is not above the entry's; if no position qualifies, the list is unchanged. For eCPMs [5,
   * 3, 2] with the entry at index 2 raised to 4, i=0 fails (4 < 5) and i=1 passes, giving [5, 4,
   * 3].
   */
  private void promoteEntry(FSAdResponse response, int index)
  {
    for (int i = 0; i < response.getWaterfall2().size(); i++)
    {
        FSNetWorkSetting configInfo1 = response.getWaterfall2().get(i);
        FSNetWorkSetting configInfo2 = response.getWaterfall2().get(index);
        LogUtil.ownShow("getAdsource_placement_id = " + configInfo2.getAdsource_placement_id() + " info.getAdsource_placement_id() = " + configInfo1.getAdsource_placement_id());
      if ((!TextUtils.equals(configInfo2.getAdsource_placement_id(), configInfo1.getAdsource_placement_id())) && (configInfo2.getEcpm() >= configInfo1.getEcpm()) && (index > i))
      {
          // Removing first keeps position i valid because i is below index, so earlier elements do
          // not shift.
          response.getWaterfall2().remove(index);
          response.getWaterfall2().add(i, configInfo2);
        return;
      }
    }
  }
  
  /**
   * Writes a bid's price into the first type-9 setting whose id matches the entry's bidder name
   * ("1" Facebook, "6" Tapjoy, "9" Applovin), attaches the entry, updates the ec flags and
   * promotes the setting. Entries with no bid, such as the placeholders from addBidEntry, change
   * nothing, and neither do unmatched names.
   */
  private void applyBidToWaterfall(FSAdResponse response, WaterfallEntry entry)
  {
    int i = 0;
    Bid bid = entry.getBid();
    ArrayList<FSNetWorkSetting> settings = response.getWaterfall2();
    String entryName = entry.getEntryName();
    if (bid != null)
    {
      double price = bid.getPrice();
      LogUtil.ownShow("auction getBidderName = " + bid.getBidderName());
      LogUtil.ownShow("auction getCurrency = " + bid.getCurrency());
      LogUtil.ownShow("auction getPayload = " + bid.getPayload());
      LogUtil.ownShow("auction getPlacementId = " + bid.getPlacementId());
      LogUtil.ownShow("auction getPrice = " + bid.getPrice());
      while (i < settings.size())
      {
        // new_sort_type 9 marks a header bidding source
        if (settings.get(i).getNew_sort_type() == 9) {
          if ((TextUtils.equals("1", settings.get(i).getId()) && "FACEBOOK_BIDDER".equals(entryName)) || ((TextUtils.equals("6", settings.get(i).getId())) && ("TAPJOY_BIDDER".equals(entryName)) || ((TextUtils.equals("9", settings.get(i).getId())) && ("APPLOVIN_BIDDER".equals(entryName)))))
          {
            // The eCPM is overwritten with the bid price before promoteEntry compares it with
            // earlier entries.
            response.getWaterfall2().get(i).setEcpm(price);
            response.getWaterfall2().get(i).setBiddingWaterfall(entry);
            updateBidderEcFlags(entryName);
            promoteEntry(response, i);
            // Only the first matching setting is updated, so a second setting with the same id
            // keeps its configured eCPM.
            return;
          }
        }
          i++;
      }
    }
  }

  /**
   * Marks the bidder that matches bidderName with ec "1" and turns every other non-empty ec into
   * "2"; the empty ec values of other bidders stay empty. When two bids land in one round, the
   * second call demotes the first winner to "2".
   */
  private void updateBidderEcFlags(String bidderName) {
    // Atualiza o campo `ec` do objeto BiddingEndRequest dos bidders
    for (int i = 0; i < bidders.size(); i++) {
        BiddingEndRequest endRequest = ((BidderAdapter) bidders.get(i)).getBiddingEndRequest();
        if (!TextUtils.isEmpty(endRequest.getEc())) {
            endRequest.setEc("2");
        }
        boolean isMatchingBidder = false;
        if (TextUtils.equals(bidderName, "FACEBOOK_BIDDER") && bidders.get(i) instanceof FacebookBidder) {
            isMatchingBidder = true;
        } else if (TextUtils.equals(bidderName, "TAPJOY_BIDDER") && bidders.get(i) instanceof TapjoyBidder) {
            isMatchingBidder = true;
        } else if (TextUtils.equals(bidderName, "APPLOVIN_BIDDER") && bidders.get(i) instanceof ApplovinBidder) {
            isMatchingBidder = true;
        }
        if (isMatchingBidder) {
            endRequest.setEc("1");
        }
    }
}
  
  private void initBiddingKit()
  {
    LogUtil.ownShow("adFormt = " + adFormat);
    BiddingKit.init(this.context);
    
    LogUtil.ownShow("auction config = " + BiddingKit.getConfiguration());
    
    BiddingKit.setDebugBuild(true);
    
    // The no-argument Handler binds to the constructing thread's Looper, so that thread needs one,
    // and both timeouts run there.
    this.handler = new Handler();
    
    this.waterfall = new BidWaterfall();
    
    this.bidders = new ArrayList();
    // Passes this manager as the BidTokenListener, so onBidTokensReceived can store the Applovin
    // and Facebook tokens.
    new BiddingTask(this.context, this).execute();
  }
  
  /**
   * Forwards each completed auction entry to the listener, if one is attached.
   */
  private void dispatchEntry(WaterfallEntry entry)
  {
    if (this.listener != null) {
      this.listener.onEntryReady(entry);
    }
  }
  
  private void cancelTimeout()
  {
    // Cancels the 10 s runnable and the 5 s one posted by attachListener.
    this.handler.removeCallbacks(this.timeoutRunnable);
    this.handler.removeCallbacks(this.listenerTimeoutRunnable);
  }
  
  /**
   * Pushes one end request per bidder after stamping bt with the runtime counted from the
   * request's create time; the ec values set by updateBidderEcFlags are sent as they stand.
   */
  private void sendBiddingEndRequests()
  {
    for (int i = 0; i < this.bidders.size(); i++)
    {
      BiddingEndRequest endRequest = ((BidderAdapter)this.bidders.get(i)).getBiddingEndRequest();
      endRequest.setBt("" + RequestUtils.getInstance().countRuntime(endRequest.getCreateTime()));
      PushCenter.getInstance().sendMessageToCenter(this.context, endRequest);
    }
  }
  
  public void notifyWinner(WaterfallEntry entry)
  {
    if (this.auction != null) {
      this.auction.notifyDisplayWinner(entry);
    }
  }
  
  public void attachListener(BiddingListener biddingListener)
  {
    this.listener = biddingListener;
    
    // This is separate from timeoutRunnable. A later call replaces the pending onTimeout, and a
    // result cancels it.
    this.handler.removeCallbacks(this.listenerTimeoutRunnable);
    this.listenerTimeoutRunnable = new Runnable()
    {
      public void run()
      {
        if (BiddingManager.this.listener != null) {
          BiddingManager.this.listener.onTimeout();
        }
      }
    };
    // The 5 s onTimeout does not set timedOut, so an auction that finishes after it, but before
    // the 10 s timeout, still delivers onWaterfallReady.
    this.handler.postDelayed(this.listenerTimeoutRunnable, 5000L);
  }
  
  /**
   * Builds and starts an auction only when bidders exist; with none, nothing runs and the timeout
   * armed by prepareBidders later reports onWaterfallReady(null). Tokens are read at this moment,
   * so a bidder created before its token arrives gets null.
   */
  public void runAuction(final FSAdResponse response)
  {
    Auction.Builder builder = new Auction.Builder();
    if ((this.bidders != null) && (this.bidders.size() > 0))
    {
      Iterator bidderIterator = this.bidders.iterator();
      while (bidderIterator.hasNext())
      {
        Object candidate = bidderIterator.next();
        Bidder bidder;
        if ((candidate instanceof FacebookBidder)) {
            bidder = ((FacebookBidder) candidate).createBidder(facebookBidToken);
        } else if ((candidate instanceof TapjoyBidder)) {
            bidder = ((TapjoyBidder) candidate).createBidder(tapjoyBidToken);
        } else if ((candidate instanceof ApplovinBidder)) {
            bidder = ((ApplovinBidder) candidate).createBidder(applovinBidToken,context);
        } else {
            // Elements of any other type are skipped and not added.
            continue;
        }
        builder.addBidder(bidder);
      }
      this.auction = builder.build();
      
      // The callback changes the caller's response in place, so the list passed to
      // onWaterfallReady is the same reordered waterfall2.
      this.auction.startAuction(this.waterfall, new AuctionListener()
      {
        public void onAuctionCompleted(Waterfall completedWaterfall)
        {
          Log.d("Facebook Bidding", "Auction Completed");
          Iterator entryIterator = completedWaterfall.entries().iterator();
          while (entryIterator.hasNext())
          {
            WaterfallEntry entry = (WaterfallEntry)entryIterator.next();
            String entryName = entry.getEntryName();
            double cpmCents = entry.getCPMCents();
            LogUtil.ownShow("entryName = " + entryName);
            LogUtil.ownShow("entryCpm = " + cpmCents);
            BiddingManager.this.dispatchEntry(entry);
            BiddingManager.this.applyBidToWaterfall(response, entry);
          }
          // End requests are sent after all entries are applied, so each one carries the ec flag
          // left by the last matching bid.
          BiddingManager.this.sendBiddingEndRequests();
          if (BiddingManager.this.listener != null)
          {
            // Timeouts are cancelled only when a listener is attached; otherwise timeoutRunnable
            // still fires later and sets timedOut.
            BiddingManager.this.cancelTimeout();
            // If the 10 s timeout has already reported null, the waterfall is not delivered a
            // second time.
            if (!BiddingManager.this.timedOut) {
              BiddingManager.this.listener.onWaterfallReady(response.getWaterfall2());
            }
          }
        }
      });
    }
  }
  
  /**
   * Reports a bidding start for the source and inserts a placeholder entry with no Bid and the
   * configured eCPM; applyBidToWaterfall skips such entries.
   */
  public void addBidEntry(String entryName, double cpm, String networkKey, String placementId)
  {
    SendMessageUtil.getInstance().sendBiddingStart(context, adUnitId, networkKey, placementId);
    this.waterfall.insert(new BidEntry(null, entryName, cpm));
  }
  
  public void addApplovinBidder(String placementId, String networkKey)
  {
    // The format "interstitial-video" selects rewarded video, and any other value, null included,
    // selects interstitial; the Facebook and Tapjoy bidders use the same rule.
    ApplovinBidder applovinBidder = new ApplovinBidder(TextUtils.equals("interstitial-video", this.adFormat) ? AppLovinAdFormat.REWARDED_VIDEO : AppLovinAdFormat.INTERSTITIAL,this.context,placementId);
    // initEndRequest prepares the BiddingEndRequest that updateBidderEcFlags and
    // sendBiddingEndRequests later read from this bidder.
    applovinBidder.initEndRequest(this.adUnitId, placementId, networkKey);
    this.bidders.add(applovinBidder);
  }
  
  public void addFacebookBidder(String appId, String placementId, String networkKey)
  {
    FacebookBidder facebookBidder = new FacebookBidder(TextUtils.equals("interstitial-video", this.adFormat) ? FacebookAdBidFormat.REWARDED_VIDEO : FacebookAdBidFormat.INTERSTITIAL, this.context, appId, placementId);
    facebookBidder.initEndRequest(this.adUnitId, placementId, networkKey);
    this.bidders.add(facebookBidder);
  }
  
  @Override
  public void onBidTokensReceived(String applovinToken, String facebookToken)
  {
    this.applovinBidToken = applovinToken;
    this.facebookBidToken = facebookToken;
    LogUtil.ownShow("applovinBidToken = " + applovinToken);
    LogUtil.ownShow("facebookBidToken = " + facebookToken);
  }
  
  public void addTapjoyBidder(String sdkKey, String placementId, String networkKey)
  {
    TapjoyBidder tapjoyBidder = new TapjoyBidder(TextUtils.equals("interstitial-video", this.adFormat) ? TapjoyAdFormat.REWARDED_VIDEO : TapjoyAdFormat.INTERSTITIAL, placementId, this.context, sdkKey, this);
    tapjoyBidder.initEndRequest(this.adUnitId, placementId, networkKey);
    this.bidders.add(tapjoyBidder);
  }
  
  /**
   * Returns true at the first type-9 setting and false for a null response or waterfall. As a side
   * effect, it connects the Tapjoy SDK when a Tapjoy bidding source is present, which is how
   * tapjoyBidToken gets set.
   */
  public boolean hasBiddingEntry(FSAdResponse response)
  {
    if ((response != null) && (response.getWaterfall2() != null)) {
      for (int i = 0; i < response.getWaterfall2().size(); i++) {
        if (response.getWaterfall2().get(i).getNew_sort_type() == 9)
        {
          connectTapjoyBidder(response);
          return true;
        }
      }
    }
    return false;
  }
  
  public void connectTapjoyBidder(FSAdResponse response)
  {
    if ((response != null) && (response.getWaterfall2() != null)) {
      for (int i = 0; i < response.getWaterfall2().size(); i++)
      {
        // Connects only for the first type-9 setting with id "6", using that setting's config.
        if ((response.getWaterfall2().get(i).getNew_sort_type() == 9) && (TextUtils.equals(response.getWaterfall2().get(i).getId(), "6")))
        {
          connectTapjoySdk(this.context, this, response.getWaterfall2().get(i));
          return;
        }
      }
    }
  }
  
  public void prepareBidders(FSAdResponse response)
  {
    // Resets the bidders, the auction waterfall and the timeout flag for a new round.
    this.bidders.clear();
    this.waterfall = new BidWaterfall();
    this.timedOut = false;
    String networkKey;
    Map config;
    // Only type-9 settings are used; each adds a placeholder entry, and ids "1", "6" and "9" also
    // add a bidder, while other ids get only the placeholder.
    for (FSNetWorkSetting net : response.getWaterfall2()) {
      if (net.getNew_sort_type() == 9)
      {
          config = new HashMap();
        Iterator keyIterator  = net.getConfig2().keySet().iterator();
        while (keyIterator.hasNext())
        {
          String key = (String)keyIterator.next();
          config.put(key, net.getConfig2().get(key));
        }
          // networkKey joins the id and the placement id; for example, id "1" and placement "p"
          // give "1_p".
          networkKey = net.getId() + "_" + net.getAdsource_placement_id();
          // This placementId comes from the config map, not from getAdsource_placement_id, and is
          // null if the key is absent.
          String placementId = (String)config.get("placementId");
          addBidEntry(net.getName(), net.getEcpm(), networkKey, placementId);
        if (TextUtils.equals("1", net.getId()))
        {
          addFacebookBidder((String)config.get("appId"), placementId, networkKey);
        }
        else if (TextUtils.equals("6", net.getId()))
        {
          addTapjoyBidder((String)config.get("Sdk_Key"), placementId, networkKey);
        }
        else if (TextUtils.equals("9", net.getId()))
        {
          addApplovinBidder(placementId, networkKey);
        }
      }
    }
    // The 10 s timeout is armed before the auction so that it covers the whole round, including
    // the case where runAuction starts nothing.
    this.handler.postDelayed(this.timeoutRunnable, timeoutMs);
    runAuction(response);
  }
  
  /**
   * Initialized before the constructor body runs, so prepareBidders can always post it, and
   * cancelTimeout can remove it through this same instance.
   */
  private Runnable timeoutRunnable = new Runnable()
  {
    public void run()
    {
      BiddingManager.this.timedOut = true;
      if (BiddingManager.this.listener != null) {
        BiddingManager.this.listener.onWaterfallReady(null);
      }
    }
  };
  
  public void onConnectFailure()
  {
    LogUtil.ownShow("mTapjoyBidToken failed = " + tapjoyBidToken);
  }
  
  public void onConnectSuccess()
  {
    this.tapjoyBidToken = Tapjoy.getUserToken();
    LogUtil.ownShow("mTapjoyBidToken = " + this.tapjoyBidToken);
  }
  
  public interface BiddingListener
  {
    void onEntryReady(WaterfallEntry entry);
    
    void onTimeout();
    
    /**
     * Receives the reordered waterfall2 after an auction, or null when the 10 s timeout fires
     * first.
     */
    void onWaterfallReady(ArrayList<FSNetWorkSetting> waterfall);
  }
}
