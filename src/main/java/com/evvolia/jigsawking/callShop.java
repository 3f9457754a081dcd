/*
 * Builds Android Intents that open a search or product page in one of several app stores. Where a
 * store has both an app and a web page, the choice is made by scanning the installed-package list
 * through PackageManager; for the LG store it picks between two store versions. Every builder is
 * static and only returns the Intent; the caller passes it to startActivity. Most builders catch
 * exceptions, print the stack trace and return null, so callers must check for null before
 * launching. The LG builders depend on LGMarketVersionCheck and return null when neither of its
 * two packages is installed.
 */
package com.evvolia.jigsawking;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.List;

public class callShop 
{
    /**
     * Compared exactly by LGMarketVersionCheck; the first name also prefixes the activity class
     * names in the old-version LG intents.
     */
    private static final String PRE_PACKAGENAME = "android.lgt.appstore";//베타/일반버전 패키지명
    private static final String NEW_PACKAGENAME = "com.lguplus.appstore";
    /**
     * Return codes of LGMarketVersionCheck; the LG builders switch on them, and NOT_INSTALLED has
     * no case, so their Intent stays null.
     */
    public static final int NOT_INSTALLED 		= 0;//설치되어 있지 않으면
    public static final int OLD_VERSION_INSTALLED = 1;//베타/일반버전 설치되어 있으면
    public static final int NEW_VERSION_INSTALLED = 2;//NSTORE 설치되어 있으면
    
    private boolean		_isActivity;
    private int			marketVersion;

	/**
	 * All eight launches share one try block, so the first one that throws, for example when a
	 * store app is absent, skips every later launch and is only printed.
	 */
	public final static void Test(Activity act)
	{
		try
		{
			act.startActivity(shopSearchGoogle("examplestudio"));
			act.startActivity(shopSearchSK("examplestudio"));
			act.startActivity(shopSearchKT("examplestudio"));
			act.startActivity(shopSearchLG(act, "examplestudio" ));
			
			act.startActivity(shopProductGoogle("com.evvolia.go.act"));
			act.startActivity(shopProductSK( act, "SK_PRODUCT_ID"));
			act.startActivity(shopProductKT("KT_PRODUCT_ID"));
			act.startActivity(shopProductLG(act, "LG_PRODUCT_ID"));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
    /**
     * Matches by substring rather than equality, so any installed package whose name contains the
     * store id counts; returns false on an empty list or when the package query throws.
     */
    public final static boolean shopCheckInstallSK( Context context )
    {
    	try
		{
    		PackageManager pm = context.getPackageManager();
    		List<ApplicationInfo> packs = pm.getInstalledApplications(0);
    		int nSize = packs.size();
    		for ( int i = 0; i < nSize; i++ )
    		{
    			ApplicationInfo p = packs.get(i);
    			
    			if (p.packageName.indexOf("com.skt.skaf.A000Z00040") != -1) 
    			{
    				return true;
    			}
    		}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
    	return false;
    }
	/****************************************************/
    /* 각각의 스토어에 대하여 검색 인텐트를 돌려준다          */
    /****************************************************/
    public final static Intent shopSearchGoogle(String search) { // 안드로이드 퍼블리셔
    	Intent it;
    	
    	try
		{
    		// The pub: prefix asks the market to search by publisher name rather than free text,
    		// so search is expected to be a publisher name.
    		Uri uri = Uri.parse("market://search?q=pub:"+search );
    		it = new Intent(Intent.ACTION_VIEW,uri);	
		}
		catch(Exception e)
		{
			it = null;
			e.printStackTrace();
		}
    	
    	return it;
    }
    public final static Intent shopProductGoogle( String strPackage ){
    	Intent it;
		
    	try
		{
    		Uri uri = Uri.parse("market://details?id=" + strPackage);
    		it = new Intent(Intent.ACTION_VIEW,uri);	
		}
		catch(Exception e)
		{
			it = null;
			e.printStackTrace();
		}
		
		return it;
    }
    public final static Intent shopHomepageGoogle( Context act ){
    	Intent it;
		
    	try
		{
    		// com.android.settings 확인
    		ApplicationInfo ai = act.getPackageManager().getApplicationInfo("com.android.settings", 0);
    		// A missing package makes getApplicationInfo throw, which lands in the catch and
    		// yields null; otherwise both branches build a VIEW intent for the same web URL, the
    		// first also marking it browsable.
    		if (ai.packageName.equals("com.android.settings"))
    		{
    		    it = new Intent();
    		    it.setAction(Intent.ACTION_VIEW);
    		    it.addCategory(Intent.CATEGORY_BROWSABLE);
    		    Uri uri = Uri.parse("http://play.google.com/store/apps/dev?id=DEVELOPER_ID");
    			it.setData(uri);	
    		} 
    		else 
    		{
        		Uri uri = Uri.parse("http://play.google.com/store/apps/dev?id=DEVELOPER_ID");
        		it = new Intent(Intent.ACTION_VIEW,uri);	
			}
    		
		}
		catch(Exception e)
		{
			it = null;
			e.printStackTrace();
		}
		
		return it;
    }
    public final static Intent shopSearchAmazone(Context act, String search) { // 아마존 킨들
    	Intent it;
    	// The app URI is used only on an exact match of the store package; otherwise the web URL
    	// with the same s= query is returned. There is no try block, so a PackageManager failure
    	// reaches the caller.
    	List<PackageInfo> appinfo = act.getPackageManager().getInstalledPackages(0);
    	
    	for(int i=0; i<appinfo.size(); i++)
    	{
    		PackageInfo pi = appinfo.get(i);
    		if( pi.packageName.equals("com.amazon.venezia"))
    		{
    			it = new Intent(Intent.ACTION_VIEW, Uri.parse("amzn://apps/android?s="+search)); // Amazon - 마켓 스토어 앱이 설치된 경우
    			return it;
    		}
    	}
    	
    	it = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.amazon.com/gp/mas/dl/android?s="+search)); // Amazon - 마켓 스토어 앱이 설치되지 않은 경우
    	return it;
    }
    
    public final static Intent shopProductAmazone(Context act, String strPackage){
    	Intent it;
		// Same installed-or-web choice as shopSearchAmazone, with the p= parameter carrying the
		// package name.
		List<PackageInfo> appinfo = act.getPackageManager().getInstalledPackages(0);
		for(int i=0; i<appinfo.size(); i++)
		{
			PackageInfo pi = appinfo.get(i);
			if( pi.packageName.equals("com.amazon.venezia"))
			{
				it = new Intent(Intent.ACTION_VIEW, Uri.parse("amzn://apps/android?p=" + strPackage)); // Amazon - 마켓 스토어 앱이 설치된 경우
				return it;
			}
		}
		it = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + strPackage)); // Amazon - 마켓 스토어 앱이 설치되지 않은 경우
		
		return it;
	}
    

    public final static Intent shopSearchSamsung(Activity activity, String sellerId, String text)
	{
		Uri uri = null;

		// The installed app receives sellerId while the web fallback searches by text, so callers
		// should pass both.
		if (isInstalled(activity, "com.sec.android.app.samsungapps")) {
			uri = Uri
					.parse("samsungapps://SellerDetail/" + sellerId);
		} else {
			uri = Uri
					.parse("http://apps.samsung.com/mercury/topApps/search.as?mkt_keyword="
							+ text);
		}

		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		return it;
	}
    
    public final static Intent shopProductSamsung(Activity activity, String text)
	{
		Uri uri = null;

		// text serves as the product id in both the app URI and the web query string.
		if (isInstalled(activity, "com.sec.android.app.samsungapps")) {
			uri = Uri
					.parse("samsungapps://ProductDetail/" + text);
		} else {
			uri = Uri
					.parse("http://www.samsungapps.com/appquery/appDetail.as?appId="
							+ text);
		}
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		
		return it;
	}

    public final static Intent shopSearchSK(String search){
    	Intent it;
    	
    	try
		{
    		// The explicit component targets the store app directly, so a missing app makes
    		// startActivity throw rather than this method. The URI extra is sent as bytes in the
    		// platform default charset; for example, search "abc" gives "SEARCH_ACTION/0/abc".
    		it = new Intent();
            it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            it.setClassName("com.skt.skaf.A000Z00040","com.skt.skaf.A000Z00040.A000Z00040");
            it.setAction("COLLAB_ACTION");
            it.putExtra("com.skt.skaf.COL.URI", ("SEARCH_ACTION" + "/0/" + search).getBytes());
            it.putExtra("com.skt.skaf.COL.REQUESTER", "A000Z00040"); //App ID of Requester
		}
		catch(Exception e)
		{
			it = null;
			e.printStackTrace();
		}
    	
    	return it;
    }
    /**
	 * 설치되어 있는지 체크
	 */
	private static boolean isInstalled(Context act, String strPackage) 
	{
		try 
		{
			PackageManager pm = act.getPackageManager();
			List<ApplicationInfo> packs = pm.getInstalledApplications(0);
			int nSize = packs.size();
			for (int i = 0; i < nSize; i++) 
			{
				ApplicationInfo p = packs.get(i);
				if (p.packageName.equals(strPackage)) 
				{
					return true;
				}
			}

		} catch (Exception e) 
		{
			return false;
		}
		return false;
	}
    
    public final static Intent shopProductSK(Context act, String PID)
	{
		try
		{
			// A PID with exactly four comma-separated parts is read as product id, package name
			// and two further download fields; any other count sends the whole string as the
			// product id.
			String[] s = PID.split(",");

			Intent it = new Intent();

			if (s.length == 4) 
			{
				// Example: PID "P1,com.x,a,b" with com.x installed sends "PRODUCT_VIEW/P1/0"; if
				// com.x is absent, the else branch sends "MULTI_DOWNLOAD/1/P1/0/a/b/0/CTXX".
				if (isInstalled(act, s[1])) // 설치되어 있나 확인
				{
					it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					it.setClassName("com.skt.skaf.A000Z00040",
							"com.skt.skaf.A000Z00040.A000Z00040");
					it.setAction("COLLAB_ACTION");
					it.putExtra("com.skt.skaf.COL.URI", ("PRODUCT_VIEW" + "/"
							+ s[0] + "/" + "0").getBytes());
					it.putExtra("com.skt.skaf.COL.REQUESTER", "A000Z00040");
				} 
				else
				{
					// Fixed at one product and written into the second segment of the download
					// command.
					int nProductCount = 1;
					String strDownload = "MULTI_DOWNLOAD" + "/"
							+ nProductCount + "/" + s[0] + "/" + "0" + "/" + s[2]
							+ "/" + s[3] + "/" + "0" + "/CTXX";

					it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					it.setClassName("com.skt.skaf.A000Z00040",
							"com.skt.skaf.A000Z00040.A000Z00040");
					it.setAction("COLLAB_ACTION");
					it.putExtra("com.skt.skaf.COL.URI", strDownload.getBytes());
					it.putExtra("com.skt.skaf.COL.REQUESTER", "A000Z00040");
				}
			}
			else
			{
				it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				it.setClassName("com.skt.skaf.A000Z00040","com.skt.skaf.A000Z00040.A000Z00040");
				it.setAction("COLLAB_ACTION");
				// Example: PID "P1" gives "PRODUCT_VIEW/P1/0".
				it.putExtra("com.skt.skaf.COL.URI", ("PRODUCT_VIEW" + "/" + PID + "/0").getBytes());
				it.putExtra("com.skt.skaf.COL.REQUESTER", "A000Z00040");
			}
			return it;
		}
		catch(Exception e)
		{
			// A null PID fails at split and ends here, so the method returns null.
			e.printStackTrace();
			try
			{
				return null;
			}
			catch(Exception e2)
			{
				e.printStackTrace();
			}
		}
		
		return null;
	}

    public final static Intent shopSearchKT(String search){
    	Intent it;
    	
    	try
		{
    		// No data URI is set, so the intent resolves by action and MIME type, with the keyword
    		// carried as an extra.
    		it = new Intent(Intent.ACTION_VIEW);
            it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            it.setType("vnd.kt.olleh.storefront/search.kt.olleh.storefront");
            it.putExtra("N_ID", "A");
            it.putExtra("KEYWORD", search);
		}
		catch(Exception e)
		{
			it = null;
			e.printStackTrace();
		}
    	
    	return it;
    }
    
    public final static Intent shopSearchLG(Context act, String search){
    	Intent it=null;
    	
    	try
		{
    		// Only the two installed cases build an Intent; NOT_INSTALLED falls through the switch
    		// and null is returned.
    		switch(LGMarketVersionCheck(act))
    		{
    		case OLD_VERSION_INSTALLED: // 이전버전 앱스토어
    			it = new Intent();
    			// Targets the old store's search activity by an explicit class name built from the
    			// package prefix.
    			it.setClassName(PRE_PACKAGENAME, PRE_PACKAGENAME+".SearchResultList");
    			it.putExtra("Recognition", true);
    			it.putExtra("SearchWord", search);
    			break;
    		case NEW_VERSION_INSTALLED:// 새로운버전 앱스토어
    			String uriData = "ozstore://SEARCH/"+search;
    			it = new Intent("ozstore.external.linked");
    			it.setData(Uri.parse(uriData));
    			break;
    		}
		}
		catch(Exception e)
		{
			it = null;
			e.printStackTrace();
		}
    	
    	return it;
    }
    
    public final static Intent shopProductKT(String PID){
    	Intent it;
    	
    	try
		{
    		it = new Intent(Intent.ACTION_VIEW);
            // The product id travels in the P_ID extra; the other extras are fixed values sent
            // with every request.
            it.setType("vnd.kt.olleh.storefront/detail.kt.olleh.storefront");
            it.putExtra("CONTENT_TYPE", "APPLICATION");
            it.putExtra("P_TYPE", "c");
            it.putExtra("P_ID", PID);
            it.putExtra("N_ID", "A001");
		}
		catch(Exception e)
		{
			it = null;
			e.printStackTrace();
		}
    	
    	return it;
    }
    
    public final static Intent shopProductLG(Context act, String PID){
    	Intent it=null;
    	
    	try
		{
    		switch(LGMarketVersionCheck(act))
    		{
    		case OLD_VERSION_INSTALLED: // 이전버전 앱스토어
    			it = new Intent();
    			it.setClassName(PRE_PACKAGENAME, PRE_PACKAGENAME+".Store");
    			it.putExtra("payload", "PID="+ PID);
    			break;
    		case NEW_VERSION_INSTALLED:// 새로운버전 앱스토어
    			String uriData = "ozstore://STORE/PID="+PID;
    			it = new Intent("ozstore.external.linked");
    			it.setData(Uri.parse(uriData));
    			break;
    		}
		}
		catch(Exception e)
		{
			it = null;
			e.printStackTrace();
		}
    	
    	return it;
    }
    
    public final static Intent shopSearchNaver(String search){
    	Intent it;
    	
    	try
		{
    		String url = "http://m.nstore.naver.com/appstore/s2/web/search/appSearch.nhn?t=apps&q=" + search;
    		it = new Intent(Intent.ACTION_VIEW,Uri.parse(url));    		
		}
		catch(Exception e)
		{
			it = null;
			e.printStackTrace();
		}
    	
    	return it;
    }
    
    public final static Intent shopProductNaver(String strPid){
		// Unlike the other web builders, this one has no try block, so any exception reaches the
		// caller.
		String url = "http://m.nstore.naver.com/appstore/web/detail.nhn?originalProductId=" + strPid;
		Intent it = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
		return it;
    }
    
    /**
     * Stops at the first installed package equal to either name, so if both are installed,
     * whichever appears earlier in getInstalledPackages decides the result; an empty list leaves
     * NOT_INSTALLED.
     */
    private static int LGMarketVersionCheck(Context act)
    {
    	int maketVersion = NOT_INSTALLED;
    	List<PackageInfo> appinfo = act.getPackageManager().getInstalledPackages(0);
    	for(int i=0; i<appinfo.size(); i++)
    	{
    		PackageInfo pi = appinfo.get(i);
    		if( pi.packageName.equals(PRE_PACKAGENAME)) // 베타 앱스토어
    		{
    			maketVersion = OLD_VERSION_INSTALLED;
    			break;
    		}
    		else if(pi.packageName.equals(NEW_PACKAGENAME))
    		{
    			maketVersion = NEW_VERSION_INSTALLED;
    			break;
    		}
    		else
    			maketVersion = NOT_INSTALLED;
    	}
    	return maketVersion;
    }
}
