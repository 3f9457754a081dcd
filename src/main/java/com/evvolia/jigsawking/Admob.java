/*
 * Creates and manages three Google Mobile Ads slots on one Android activity: a banner and a middle
 * AdView, both laid over the existing content, and an interstitial. Each public create method
 * first builds its ad with the caller's Unit id and stores the AdmobUnit id. If building throws or
 * the first load fails, the matching protected create…Admob method rebuilds the ad once with the
 * stored id; that rebuild has no failure handler, so the chain stops there. The views start
 * hidden; the …View methods post to the UI thread to show or hide them, and request another load
 * when the middle or interstitial ad is not ready yet. The host is expected to forward pause,
 * resume and destroy, which reach only the two AdViews.
 */
package com.evvolia.jigsawking;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class Admob {
	/**
	 * Banner view; null before createBannerAd, when no banner size fits, or after a failed build
	 * or load.
	 */
	protected AdView   mAdview = null;
	protected AdView   mAdmiddleview = null;
	protected InterstitialAd  mFullview = null;
	protected Activity mAct = null;
	//Banner
	protected String   mBannerAdmobUnitId;
	/**
	 * Banner settings kept so createBannerAdmob can rebuild the same banner with the second unit
	 * id.
	 */
	protected AdSize   mBannerSize;
	protected int      mBannerGrivity;
	/**
	 * Height budget in the caller's design units; getBannerType scales it to real screen pixels
	 * using mBannerdesignHeight.
	 */
	protected int	 					mBannerlimitHeight;
	protected int	 					mBannerdesignHeight;
	//Middle
	protected String   mMiddleAdmobUnitId;
	protected AdSize   mMiddleSize;
	protected int      mMiddleGrivity; 
	/**
	 * Either 0 or 1; it lets the view methods issue at most one extra middle-ad load per created
	 * middle view, and is reset to 0 on each create.
	 */
	private int  			mRequestCount=0;
	/**
	 * Set only by the middle view's onAdLoaded listener; while false, showing the middle ad may
	 * trigger the extra load.
	 */
	private boolean		mbMiddleLoaded = false;
	protected String   mFullAdmobUnitId;
	
	/**
	 * True between an interstitial's onAdLoaded and its close; only then will show() be called
	 * instead of a new load.
	 */
	private boolean 	bInterAdReady = false;
	
	/**
	 * A null activity makes every create and view method return without doing anything.
	 */
	public Admob(Activity act){
		mAct = act;
		mAdview = null;
		mAdmiddleview = null;
		mFullview = null;
	}
	
    public interface adListenerCallback {
		public void adLoaded();
		public void adClosed();
		public void adOpened();
		public void adLeftApplication();
		public void adFailedToLoad();
	}
   
    public AdView getBannerAd() {
        return mAdview;
    }

    public AdView getMiddleAd() {
    	return mAdmiddleview;
    }
    
    public InterstitialAd getFullAd(){
    	return mFullview;
    }
    
	/**
	 * Unit is used for the first attempt and AdmobUnit only for the fallback; limitHeight and
	 * designHeight decide whether a smart banner, a standard banner or no banner is used.
	 */
	public void createBannerAd(AdSize bannerSize, int bannerGrivity, String Unit, String AdmobUnit, int limitHeight, int designHeight) {
		if (mAct == null)
			return;
		
    	mAdview = null;
    	
    	mBannerSize = bannerSize;
    	mBannerGrivity = bannerGrivity;
    	mBannerAdmobUnitId = AdmobUnit;
    	mBannerlimitHeight = limitHeight;
    	mBannerdesignHeight = designHeight;
    	
    FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT, mBannerGrivity);
        
    try {    		
    AdSize adSize;
    // Size choice: 1 = smart banner, 2 = standard banner, anything else means neither fits the
    // scaled height limit.
    switch(getBannerType(mBannerSize, mBannerlimitHeight, mBannerdesignHeight)) {
      case 1: adSize = AdSize.SMART_BANNER;
      				break;
      case 2: adSize = AdSize.BANNER;
							break;
      // With no fitting size the fallback computes the same type 0 from the same stored values and
      // returns, so mAdview stays null and no banner exists.
      default: createBannerAdmob();
      				return;
    }
    
    mAdview = new AdView(mAct);
		mAdview.setAdSize(adSize);
    mAdview.setAdUnitId(Unit);
    
    // addContentView lays the banner over the activity's current content, placed by the gravity in
    // adParams.
    mAct.addContentView(mAdview, adParams);
    
    AdRequest request = getAdRequest();
   
    mAdview.loadAd(request);
    mAdview.setVisibility(View.VISIBLE);
    // The banner ends up hidden while its load continues; it appears only through bannerOnlyView
    // or admobsView.
    mAdview.setVisibility(View.GONE);
    mAdview.setAdListener(new AdListener(){
			@Override
		  public void onAdLoaded() {
				super.onAdLoaded();
				// Raises the banner above any views added to the layout after it.
				mAdview.bringToFront();
			}
			
			@Override
		public void onAdFailedToLoad(int errorCode) {
			super.onAdFailedToLoad(errorCode);
			if(mAdview != null){
	        mAdview.destroy();
	        mAdview = null;
			}
			createBannerAdmob();
		}
    });

    } catch (Exception adError) {
    	if (mAdview != null) {
        mAdview.destroy();
        mAdview = null;
			}
    }
		// Reached both after an exception and after a normal build; only the exception path leaves
		// mAdview null here, which starts the fallback.
		if(mAdview == null){
				createBannerAdmob();
    }
	}
	
	/**
	 * Rebuilds the banner from the stored fields; its listener handles only onAdLoaded, so a
	 * second failure leaves the view in place without a banner.
	 */
	protected void createBannerAdmob() {
		mAdview = null;

    FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT, mBannerGrivity);
        
    try {    		
    AdSize adSize;
    switch(getBannerType(mBannerSize, mBannerlimitHeight, mBannerdesignHeight)) {
      case 1: adSize = AdSize.SMART_BANNER;
      				break;
      case 2: adSize = AdSize.BANNER;
							break;
      default: return;
    }
    
    mAdview = new AdView(mAct);
		mAdview.setAdSize(adSize);
    mAdview.setAdUnitId(mBannerAdmobUnitId);
    
   		mAct.addContentView(mAdview, adParams);
    
    AdRequest request = getAdRequest();
   
    mAdview.loadAd(request);
    mAdview.setVisibility(View.VISIBLE);
    mAdview.setVisibility(View.GONE);
    mAdview.setAdListener(new AdListener(){
			@Override
		  public void onAdLoaded() {
				super.onAdLoaded();
				mAdview.bringToFront();
			}
    });

    } catch (Exception adError) {
    	if (mAdview != null) {
        mAdview.destroy();
        mAdview = null;
			}
    }
	}

	/**
	 * The middle ad uses middleSize as given, without the height check the banner gets.
	 */
	public void createMiddleAd(AdSize middleSize, int middleGrivity,String Unit, String AdmobUnit) {
		if (mAct == null)
			return;
		
		mAdmiddleview = null;
		
		mMiddleSize = middleSize;
		mMiddleGrivity = middleGrivity;
		mMiddleAdmobUnitId = AdmobUnit;
		// A fresh middle view starts unloaded, with its one extra load still available.
		mRequestCount = 0;
		mbMiddleLoaded = false;

    FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT, mMiddleGrivity);
        
    try {    		
        mAdmiddleview = new AdView(mAct);
    		mAdmiddleview.setAdSize(middleSize);
    		mAdmiddleview.setAdUnitId(Unit);
	    
        mAct.addContentView(mAdmiddleview, adParams);
	    
        AdRequest request = getAdRequest();
	       
        mAdmiddleview.loadAd(request);
        mAdmiddleview.setVisibility(View.VISIBLE);
	    	mAdmiddleview.setVisibility(View.GONE);
        mAdmiddleview.setAdListener(new AdListener(){
        	@Override 
    			public void onAdLoaded(){
        		super.onAdLoaded();
        		// Marks the view as loaded, so later show requests skip the extra load.
        		mbMiddleLoaded = true;
        		mAdmiddleview.bringToFront();
        	}
        	
        	@Override
    			public void onAdFailedToLoad(int errorCode) {
    			super.onAdFailedToLoad(errorCode);
    			if(mAdmiddleview != null){
    	        mAdmiddleview.destroy();
    	        mAdmiddleview = null;
    			}
    			// One rebuild with mMiddleAdmobUnitId; that view has no failure listener.
    			createMiddleAdmob();
        	}
        });
    } catch (Exception adError) {
    	if (mAdmiddleview != null) {
    		mAdmiddleview.destroy();
	    	mAdmiddleview = null;
    	}
    }
	if(mAdmiddleview == null)
		createMiddleAdmob();
	}
	
	/**
	 * Resets the load flags because this is a new view whose load state is unknown.
	 */
	protected void createMiddleAdmob() {
		mAdmiddleview = null;
		mRequestCount = 0;
		mbMiddleLoaded = false;
		
    FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT, mMiddleGrivity);
        
    try {    		
        mAdmiddleview = new AdView(mAct);
    		mAdmiddleview.setAdSize(mMiddleSize);
    		mAdmiddleview.setAdUnitId(mMiddleAdmobUnitId);
	    
        mAct.addContentView(mAdmiddleview, adParams);
	    
        AdRequest request = getAdRequest();
	       
        mAdmiddleview.loadAd(request);
        mAdmiddleview.setVisibility(View.VISIBLE);
	    	mAdmiddleview.setVisibility(View.GONE);
        mAdmiddleview.setAdListener(new AdListener(){
        	@Override 
    			public void onAdLoaded(){
        		super.onAdLoaded();
        		mbMiddleLoaded = true;
        		mAdmiddleview.bringToFront();
        	}
        });
    } catch (Exception adError) {
    	if (mAdmiddleview != null) {
    		mAdmiddleview.destroy();
	    	mAdmiddleview = null;
    	}
    }
	}

	
	/**
	 * Unit is used for the first attempt and AdmobUnit is stored for the single fallback build.
	 */
	public void createFullAd(String Unit, String AdmobUnit) {
		if (mAct == null)
			return;
		
		mFullview = null;	    
		mFullAdmobUnitId = AdmobUnit;

		// No interstitial can be shown until the new one reports loaded.
		bInterAdReady = false;
						
		try {	    
			mFullview = new InterstitialAd(mAct);
	    mFullview.setAdUnitId(Unit);
	    	    
      AdRequest request = getAdRequest();
      mFullview.loadAd(request);
      mFullview.setAdListener(new AdListener() {
    	
        @Override
		    public void onAdClosed() {
          super.onAdClosed();
          bInterAdReady = false;
          
          AdRequest request = getAdRequest();
          // Reloads right after a close, so the next fullOnlyView or admobsView call can find a
          // fresh ad ready.
          mFullview.loadAd(request);
        } 
        
        @Override
		    public void onAdLoaded() {
          super.onAdLoaded();
          
          bInterAdReady = true;
        }

    		@Override
    		public void onAdFailedToLoad(int errorCode) {
    			super.onAdFailedToLoad(errorCode);
    			// Drops this interstitial and builds one with mFullAdmobUnitId; that one reloads
    			// on close but has no failure handler.
    			mFullview = null;
    			
    			createFullAdmob();
    		}
      });
		} catch (Exception adError) {
	      mFullview = null;
		}
		
		if(mFullview == null)
			createFullAdmob();
	}
	
	/**
	 * Same interstitial setup as createFullAd, but with the stored unit id.
	 */
	protected void createFullAdmob(){
		bInterAdReady = false;
		
		try {
			mFullview = new InterstitialAd(mAct);
      mFullview.setAdUnitId(mFullAdmobUnitId);
      	    
      AdRequest request = getAdRequest();
      mFullview.loadAd(request);
      mFullview.setAdListener(new AdListener() {
    	
       	@Override
   	    public void onAdClosed() {
       		super.onAdClosed();
       		bInterAdReady = false;
       		
       		AdRequest request = getAdRequest();
       		mFullview.loadAd(request);
       	} 
       
       	@Override
   	    public void onAdLoaded() {
       		super.onAdLoaded();
       
       		bInterAdReady = true;
       	}
      });
		} catch (Exception adError) {
      mFullview = null;     
		}
	}
	
	/**
	 * Runs on the UI thread because views may be changed only there; does nothing while no banner
	 * exists.
	 */
	public void bannerOnlyView(final boolean visible) {
		if (mAct != null) {	
       		mAct.runOnUiThread(new Runnable(){
       			public void run() {
       				if (mAdview != null) {
       					if (visible) {
       						mAdview.setVisibility(View.VISIBLE);
       					} else {
       						mAdview.setVisibility(View.GONE);
       					}
       				}
       			}
       		});
    } 
	}

	public void middleOnlyView(final boolean visible) {
		if (mAct != null) {	
       		mAct.runOnUiThread(new Runnable(){
       			public void run() {
       				if (mAdmiddleview != null) {
       					if (visible) {
       						// Shown before it has loaded: one extra load request is made
       						// (mRequestCount goes from 0 to 1) and the view is made visible
       						// anyway.
       						if (!mbMiddleLoaded){
       							if (mRequestCount == 0){
       								mRequestCount = 1;
       								AdRequest request = getAdRequest();
       								mAdmiddleview.loadAd(request);
       							}
       						}
       						mAdmiddleview.setVisibility(View.VISIBLE);
       					} else {
       						mAdmiddleview.setVisibility(View.GONE);
       					}
       				}
       			}
       		});
    } 
	}
	
	/**
	 * When the interstitial is not ready, this call only starts a load; the caller must call again
	 * after it loads to actually show it.
	 */
	public void fullOnlyView() {
		if (mAct != null) {
    		mAct.runOnUiThread(new Runnable(){
	            public void run() {
  					if (mFullview != null) {
  	              		if (bInterAdReady){
  		                			mFullview.show();
  		                } else {
  		                		AdRequest request = getAdRequest();
    		    	    	mFullview.loadAd(request);
      		        	}
  	                }
              }
           });
    	}
	}
	
	/**
	 * Applies all three settings in one UI-thread pass, in the order middle, interstitial, banner;
	 * bFull false leaves the interstitial untouched.
	 */
	public void admobsView(final boolean bBanner, final boolean bMiddle, final boolean bFull) {
		if (mAct != null) {	
       		mAct.runOnUiThread(new Runnable(){
       			public void run() {
       				if (mAdmiddleview != null) {
       					if (bMiddle) {
       						if (!mbMiddleLoaded){
       							if (mRequestCount == 0){
       								mRequestCount = 1;
       								AdRequest request = getAdRequest();
       								mAdmiddleview.loadAd(request);
       							}
       						}
       						mAdmiddleview.setVisibility(View.VISIBLE);
       					} else {
       						mAdmiddleview.setVisibility(View.GONE);
       					}
       				}
       				if (mFullview != null && bFull) {
       					    if (bInterAdReady){
       		                	mFullview.show();
       		            } else {
       		            	AdRequest request = getAdRequest();
       		    	    	mFullview.loadAd(request);
       		            }
   	            }       			
   				if (mAdview != null) {
   					if (bBanner) {
   						mAdview.setVisibility(View.VISIBLE);
   					} else {
   						mAdview.setVisibility(View.GONE);
   					}
   				}
       			}
       		});
    } 
	}
	
	/**
	 * Only the two AdViews are paused or resumed; the interstitial has no such calls here.
	 */
	public void pause() {
        if (mAdview != null) {
        		mAdview.pause();
        }
        if (mAdmiddleview != null) {
      		mAdmiddleview.pause();
        }
	}	
		
	public void resume() {
        if (mAdview != null) {
        		mAdview.resume();
        }
        if (mAdmiddleview != null) {
        		mAdmiddleview.resume();
        }
	}	
	
	/**
	 * Destroys the two AdViews but leaves their fields set; the interstitial is not touched.
	 */
	public void destroy() {
        if (mAdview != null) {
        		mAdview.destroy();
        }
        if (mAdmiddleview != null) {
        		mAdmiddleview.destroy();
        }
	}
	
	/**
	 * Each call builds a new request and marks the same fixed list of device ids as test devices
	 * through AdRequest.Builder.addTestDevice.
	 */
	protected AdRequest getAdRequest(){
		AdRequest request = new AdRequest.Builder()
        .addTestDevice("DAF00DBCD7F8A0B25CFAE72778DB0755")
        .addTestDevice("0E629C2C71F86FF8EFED705AA650316F")
		.addTestDevice("F540611B778E28FFA91543D32756A5C2")
		.addTestDevice("B6B1E15FC0A7C936A63E60DAF13146E4")
		.addTestDevice("63905A96B9DE8D9453FF5FDD0C46930A")
		.addTestDevice("42FB03CAAAA59338A6EFB763F4E4B463")
		.addTestDevice("B6C0C5F2EAF052DA477FEB43B449EC03")		
		.addTestDevice("3791C7E429FE02B909F69B4E645CA536")
		.addTestDevice("881ED572990F50D88805E576072AE698")
		.addTestDevice("C55AB0E6A321C6A8314EEECBFC49D6DD")
		.addTestDevice("372C43A4ADA91AE862B26EAF473290D2")
		.addTestDevice("3A3CF175C662E81069E2A77C2C9825CD")	
		.addTestDevice("F27EE2A8DFE55E9AD7737897D2CC4C75")
		.addTestDevice("26F93AF81CE6BF644D4B1ED996213D40")	
		.addTestDevice("62E8B63DF2DC887F5EE9D2E03557D416")
		.addTestDevice("34B4C44F063C9EA2A3D797B597157833")
		.addTestDevice("EED43FB18D8C33DE690515CB6DBA0FE9")

		.addTestDevice("1E1E7DC8455F45EA7033F2E85B545B81")
		.addTestDevice("A166ABD99FB1DD69F79D9A3983231D45")
		.addTestDevice("C8FCFD76610F1CD211E80F96F5331B79")
		.addTestDevice("7010C98BB6537FB620B55BAD48EA5AF7")
		.addTestDevice("A2D91A353BC6B2C44DBAA8E9EF87947B")
		.addTestDevice("B5F0AEAA1198AD450FE356CCEB24D5B6")
		.addTestDevice("18BBF423C08250AAB99451DE4AF78E1A")
		.addTestDevice("BE5B81063974EF320D586AEE47764DD2")
		.addTestDevice("58580C8449FD887CF31DE50F2765CAD1")
		.addTestDevice("25EBC8BF88E4AAE738F5DCAF5D2668CF")	
		.addTestDevice("EC8FCC5CB92A897F0DBE2A60F73F4508")	
		.addTestDevice("4D2B73EE084F9C62A61E400C7C67B2B3")		
		.addTestDevice("BEE8E046BE506B861904F98F68DE53EF")
		.addTestDevice("CB4EABE22E5EEB7DE9399E5465C9CB6A")
		.addTestDevice("7AB6FE016CFF760E9804E6F6F9711904")
		.addTestDevice("9CE4D5706812C05616E27B516C8DE5A0")
		.addTestDevice("43EA5BBF237884E8F245A57A54C1ABFF")
		.addTestDevice("33BF090FC1232D0F7DC9D2E8BA00D05C")
		.addTestDevice("6957376E34DB7BE27288D6D49E2FB1A6")
		.addTestDevice("220E29AE2C3989E11025ED7F8A4122C2")
		.addTestDevice("26F93AF81CE6BF644D4B1ED996213D40")
		.addTestDevice("EBA9BEF9E730A86C3FA9A56776AA5CDB")
		
        .build();
		
		return request;
	}
	
  // 1 = smart banner fits, 2 = standard banner fits, 0 = neither fits the height limit
  private int getBannerType(AdSize bannerSize, int limitHeight, int designHeight) {
      // Despite its name, scale holds the raw screen height in pixels, not a density.
      float scale = mAct.getResources().getDisplayMetrics().heightPixels;
      // Example: limitHeight 100, designHeight 1280, 1920-pixel screen gives 100 * 1.5 = 150
      // pixels. A designHeight of 0 makes the float division infinite, so any banner fits whenever
      // limitHeight is positive.
      float   limitByScale = (float)limitHeight*(scale/(float)designHeight);
      
      // Smart banner only if it fits and the caller did not pass the AdSize.BANNER instance; the
      // check compares references, not sizes.
      if ((AdSize.SMART_BANNER.getHeightInPixels(mAct) <= limitByScale)
          && (bannerSize != AdSize.BANNER))
              return 1;
      
      if (AdSize.BANNER.getHeightInPixels(mAct) <= limitByScale)
              return 2;
      else
          return 0;
  }
    
}
